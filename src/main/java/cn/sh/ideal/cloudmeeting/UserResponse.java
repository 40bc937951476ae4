/*
 * Payload of the user lookup; LoginRepository.saveUserInfo saves the user detail, and UserSession
 * reads it back.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserResponse extends BaseResponse {
    @SerializedName("user")
    public UserDetail user;

    /**
     * Saved whole by SPUtil under "user" in store "d"; only nid has a getter, and it becomes the
     * nid of JoinMeetingRequest.
     */
    public static class UserDetail implements Serializable {
        @SerializedName("nid")
        private String nid;
        @SerializedName("level")
        private int level;
        @SerializedName("name")
        private String name;
        @SerializedName("email")
        private String email;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("grp_id")
        private int groupId;
        @SerializedName("grp_name")
        private String groupName;
        @SerializedName("usr_attr")
        private int userAttr;
        @SerializedName("paytype")
        private int payType;
        @SerializedName("origin")
        private int origin;
        @SerializedName("origin_name")
        private String originName;

        public String getNid() {
            return nid;
        }
    }
}
