/*
 * Returns the saved user's nid, or null when no user detail has been saved yet.
 */
package cn.sh.ideal.cloudmeeting;

import cn.sh.ideal.lib.ydl.util.SPUtil;

public class UserSession {

	public static String getUserId() {
		UserResponse.UserDetail userDetail = SPUtil.get("d","user", UserResponse.UserDetail.class);
		return userDetail == null ? null : userDetail.getNid();
	}
}
