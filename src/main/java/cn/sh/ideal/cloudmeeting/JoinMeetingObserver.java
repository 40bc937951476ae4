/*
 * Second step of a join for a logged-in user: when the preceding call succeeds, onSuccess sends
 * meeting.join with the stored meeting id and password and passes the JoinMeetingResult to the UI
 * callback. The preceding response's content is not read. A transport or API error at either step
 * shows a short toast, and the callback is then not called.
 */
package cn.sh.ideal.cloudmeeting;

import cn.sh.ideal.lib.ydl.http.HttpMgr;
import cn.sh.ideal.lib.ydl.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class JoinMeetingObserver extends ApiObserver<BaseResponse> {

	public final String meetingId;
	public final String password;
	public final MeetingUICallback callback;

	public JoinMeetingObserver(String meetingId, String password, MeetingUICallback callback) {
		this.meetingId = meetingId;
		this.password = password;
		this.callback = callback;
	}

	@Override
	public void onSuccess(BaseResponse response) {
		// Built only after the first step succeeds, so the nid that JoinMeetingRequest reads from
		// storage is the one saved at that moment.
		JoinMeetingRequest request = new JoinMeetingRequest(meetingId,password);
		// The join result arrives on the main thread.
		HttpMgr.getInstance().createApi(MeetingApi.class)
				.joinMeeting(new JsonRpcRequest<>("meeting.join", request))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ApiObserver() {
					@Override
					public void onSuccess(BaseResponse response) {
						// The cast expects the meeting.join result to be a JoinMeetingResult, as
						// MeetingApi declares.
						JoinMeetingResult result = (JoinMeetingResult) response;
						callback.onJoinResult(result);
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showShortToast(e.getMessage());
					}

					@Override
					public void onApiError(ApiResponse.ApiError error) {
						ToastUtil.showShortToast(error.getMessage());
					}
				});
	}

	@Override
	public void onError(Throwable e) {
		ToastUtil.showShortToast(e.getMessage());
	}

	@Override
	public void onApiError(ApiResponse.ApiError error) {
		ToastUtil.showShortToast(error.getMessage());
	}
}
