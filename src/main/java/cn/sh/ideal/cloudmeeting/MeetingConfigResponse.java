/*
 * Meeting configuration parsed from JSON: a token, join settings for mic and camera, the meeting
 * id, password and nickname, and a UI style. Getters expose every section except the UI config,
 * whose style field has no accessor. A section missing from the JSON stays null, and a missing
 * boolean reads as false.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class MeetingConfigResponse {

	@SerializedName("token")
	private String token;
	@SerializedName("joinMeetingConfig")
	private JoinConfig joinMeetingConfig;
	@SerializedName("meetingConfig")
	private MeetingInfo meetingConfig;
	@SerializedName("meetingUIConfig")
	private UiConfig meetingUIConfig;

	public JoinConfig getJoinMeetingConfig() {
		return joinMeetingConfig;
	}

	public MeetingInfo getMeetingConfig() {
		return meetingConfig;
	}

	public String getToken() {
		return token;
	}

	public static class JoinConfig {

		/**
		 * A missing key leaves the mic unmuted and the camera off, the opposite of
		 * MeetingSettings.JoinOptions' defaults, so copy both flags explicitly when moving values
		 * across.
		 */
		@SerializedName("muteMic")
		private boolean muteMic;
		@SerializedName("openCamera")
		private boolean openCamera;

		public boolean isMuteMic() {
			return muteMic;
		}

		public boolean isOpenCamera() {
			return openCamera;
		}
	}

	public static class MeetingInfo {

		@SerializedName("meetingId")
		private String meetingId;
		@SerializedName("meetingPassword")
		private String meetingPassword;
		@SerializedName("nickName")
		private String nickName;

		public String getMeetingId() {
			return meetingId;
		}

		public String getMeetingPassword() {
			return meetingPassword;
		}

		public String getNickName() {
			return nickName;
		}
	}

	public static class UiConfig {

		@SerializedName("style")
		private String style;
	}
}
