/*
 * Session-key payload; LoginRepository.fetchAuthKey saves getSkey's value under "key".
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class SkeyResponse extends BaseResponse {

    @SerializedName("skey")
    private String skey;

    public String getSkey() {
        return skey;
    }
}
