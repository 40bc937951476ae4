/*
 * Params of the meeting.join call for a logged-in user: the caller gives meeting id and password,
 * and nid is read from the stored user when the object is built.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JoinMeetingRequest extends BaseRequest implements Serializable {

    @SerializedName("cid")
    private String cid;
    @SerializedName("meetPasswd")
    private String meetPasswd;
    @SerializedName("nid")
    private String nid = UserSession.getUserId();
    @SerializedName("platform")
    private String platform = "mobile";
    /**
     * Not set here, so it is sent as 0.
     */
    @SerializedName("joinSource")
    private int joinSource;

    public JoinMeetingRequest(String cid, String meetPasswd) {
        this.cid = cid;
        this.meetPasswd = meetPasswd;
    }
}
