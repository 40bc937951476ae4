/*
 * JSON-RPC 2.0 request envelope that wraps typed params under a method name and stamps an id.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonRpcRequest<T> {

    @SerializedName("jsonrpc")
    private String jsonRpcVersion = "2.0";
    @SerializedName("method")
    private String method;
    @SerializedName("id")
    private String requestId;

    @SerializedName("params")
    private T params;

    public JsonRpcRequest(String method, T params) {
        this.method = method;
        this.params = params;
        // The id joins the method and local time to the millisecond, e.g.
        // "auth.skey---14:03:07:052"; two requests for one method within the same millisecond get
        // equal ids.
        requestId = method+"---"+new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(new Date());
    }

    public String getMethod() {
        return method;
    }
}
