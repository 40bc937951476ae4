/*
 * Fields shared by request params; Gson writes devID, IP and clientType with these fixed defaults
 * into each request.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

public class BaseRequest {

    @SerializedName("devID")
    private String devId = "123456";
    @SerializedName("IP")
    private String ip = "0.0.0.0";
    @SerializedName("clientType")
    private String clientType = "Android";
}
