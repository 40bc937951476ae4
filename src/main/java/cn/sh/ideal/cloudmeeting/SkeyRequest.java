/*
 * Params of the auth.skey call, holding a single fixed id field.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class SkeyRequest {

    @SerializedName("id")
    private String requestId = "123456";
}
