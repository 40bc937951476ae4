/*
 * Common code and message of response payloads; the code is read from either a "code" or a
 * "status" JSON key.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName(value = "code", alternate = {"status"})
    private int code;
    @SerializedName("message")
    private String message;

    public BaseResponse() {
    }

    public BaseResponse(int errorCode) {
        code = errorCode;
    }

    public String getMessage() {
        return message;
    }
}
