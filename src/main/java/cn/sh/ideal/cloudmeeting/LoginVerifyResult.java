/*
 * Payload of the login check; LoginRepository saves the whole object under "login", and only the
 * token has a getter.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class LoginVerifyResult extends BaseResponse {
    @SerializedName("token")
    private String token;
    @SerializedName("wsaddress")
    private String wsAddress;
    @SerializedName("rtoken")
    private String rtoken;

    public String getToken() {
        return token;
    }
}
