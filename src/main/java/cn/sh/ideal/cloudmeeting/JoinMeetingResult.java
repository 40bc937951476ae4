/*
 * Payload of a successful anonymous or logged-in join, parsed by Gson; of its four fields only url
 * and ctoken have getters.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JoinMeetingResult extends BaseResponse implements Serializable {

    @SerializedName("vendor")
    private String vendor;
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("ctoken")
    private String ctoken;

    public String getCtoken() {
        return ctoken;
    }

    public String getUrl() {
        return url;
    }
}
