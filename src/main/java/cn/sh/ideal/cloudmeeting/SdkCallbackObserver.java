package cn.sh.ideal.cloudmeeting;

import cn.sh.ideal.cloudmeeting.support.MeetingUISDKManager;
import cn.sh.ideal.lib.ydl.util.ToastUtil;

/**
 * Failures only toast their message; the callback is called on success alone.
 */
public final class SdkCallbackObserver extends ApiObserver {

	public final MeetingUICallback callback;

	public SdkCallbackObserver(MeetingUICallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(BaseResponse response) {
		// Throws ClassCastException unless the callback implements
		// MeetingUISDKManager.JoinMeetingCallback.
		JoinMeetingResult result = (JoinMeetingResult) response;
		((MeetingUISDKManager.JoinMeetingCallback) callback).onJoinMeetingResult(result);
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
