/*
 * Observer for a join call: hands the JoinMeetingResult to the UI callback and shows any transport
 * or API error as a short toast.
 */
package cn.sh.ideal.cloudmeeting;

import cn.sh.ideal.lib.ydl.util.ToastUtil;

public final class SdkCallbackObserver extends ApiObserver {

	public final MeetingUICallback callback;

	public SdkCallbackObserver(MeetingUICallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(BaseResponse response) {
		// The cast expects the observed call's result to be a JoinMeetingResult, as the MeetingApi
		// endpoints declare.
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
}
