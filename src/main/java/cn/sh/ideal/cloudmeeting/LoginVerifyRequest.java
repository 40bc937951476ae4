/*
 * Params of the contact.loginVerirf call: the caller's login key plus the shared device fields.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class LoginVerifyRequest extends BaseRequest {

    @SerializedName("loginKey")
    private String loginKey;

    public LoginVerifyRequest(String loginKey) {
        this.loginKey = loginKey;
    }
}
