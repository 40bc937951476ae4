/*
 * Meeting settings built with setters and serialized by Gson into nested JSON sections: meeting id
 * and password, join device options, UI options, user identity and server address. Each section
 * starts null and holds whatever object its setter was last given. The nested option classes bring
 * their own defaults, so a freshly built section already carries values for fields that have no
 * setter.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class MeetingSettings {

	@SerializedName("meetingOptions")
	private MeetingIdOptions meetingOptions;
	@SerializedName("joinMeetingOptions")
	private JoinOptions joinMeetingOptions;
	@SerializedName("meetingUIOptions")
	private UiOptions meetingUIOptions;
	@SerializedName("userInfo")
	private UserInfo userInfo;
	@SerializedName("meetingServerOptions")
	private ServerOptions meetingServerOptions;

	public void setJoinMeetingOptions(JoinOptions options){
		this.joinMeetingOptions = options;
	}

	public void setMeetingOptions(MeetingIdOptions options){
		this.meetingOptions = options;
	}

	public void setMeetingUIOptions(UiOptions options){
		this.meetingUIOptions = options;
	}

	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
	}

	public void setMeetingServerOptions(ServerOptions options){
		this.meetingServerOptions = options;
	}

	/**
	 * Server address section; the port is kept as a String, so it is written as a JSON string and
	 * not as a number.
	 */
	public static class ServerOptions {

		@SerializedName("domain")
		private String domain;
		@SerializedName("port")
		private String port;

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public void setPort(String port) {
			this.port = port;
		}
	}

	/**
	 * Join device options, defaulting to camera on, mic muted, speaker on and network toasts
	 * shown; only mute and camera have setters, so the three device ids stay null.
	 */
	public static class JoinOptions {

		@SerializedName("micId")
		private String micId;
		@SerializedName("cameraId")
		private String cameraId;
		@SerializedName("speakerId")
		private String speakerId;
		/**
		 * These true defaults differ from MeetingConfigResponse.JoinConfig, where missing values
		 * parse as false.
		 */
		@SerializedName("openCamera")
		private boolean openCamera = true;
		@SerializedName("muteMic")
		private boolean muteMic = true;
		@SerializedName("speakerStatus")
		private boolean speakerStatus = true;
		@SerializedName("isShowNetToast")
		private boolean isShowNetToast = true;

		public void setMuteMic(boolean b) {
			this.muteMic = b;
		}

		public void setOpenCamera(boolean b) {
			this.openCamera = b;
		}
	}

	/**
	 * User identity section; ctoken, nickname and nid start null and are each written only through
	 * their setters.
	 */
	public static class UserInfo {

		@SerializedName("ctoken")
		private String ctoken;
		@SerializedName("nickname")
		private String nickname;
		@SerializedName("nid")
		private String nid;

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setNid(String nid) {
			this.nid = nid;
		}

		public void setCtoken(String ctoken) {
			this.ctoken = ctoken;
		}
	}

	/**
	 * UI options defaulting to language "cn", style "default" and shareType false; only the
	 * language can be changed.
	 */
	public static class UiOptions {

		@SerializedName("language")
		private String language = "cn";
		@SerializedName("style")
		private String style = "default";
		@SerializedName("shareType")
		private boolean shareType = false;

		public void setLanguage(String language){
			this.language = language;
		}
	}

	/**
	 * Meeting id section, using the same cid and meetPasswd keys as JoinMeetingRequest.
	 */
	public static class MeetingIdOptions {

		@SerializedName("cid")
		private String cid;
		@SerializedName("meetPasswd")
		private String meetPasswd;

		public void setCid(String cid) {
			this.cid = cid;
		}

		public void setMeetPasswd(String meetPasswd) {
			this.meetPasswd = meetPasswd;
		}
	}
}
