/*
 * Request parameters for joining a meeting anonymously by meeting id, password and nickname,
 * serialized by Gson under the given keys along with the inherited device fields.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnonymousJoinRequest extends BaseRequest implements Serializable {

    @SerializedName("cid")
    public String cid;
    @SerializedName("passwd")
    public String passwd;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("verfcode")
    private String verifyCode;
    @SerializedName("nickname")
    public String nickname;

    public AnonymousJoinRequest(String cid, String passwd, String nickname) {
        this.cid = cid;
        this.passwd = passwd;
        this.nickname = nickname;
    }
}
