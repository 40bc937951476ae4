/*
 * JSON-RPC style response envelope that Gson fills from id, error and result. Callers check
 * getError first and read getResult only when it is null. ApiError reuses BaseResponse's code and
 * message and adds meeting and update details. The public constructor builds a local success
 * envelope with no error.
 */
package cn.sh.ideal.cloudmeeting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse<T> {

    /**
     * Code placed in the BaseResponse of the success envelopes that LoginRepository builds
     * locally.
     */
    public static final int SUCCESS = 512;

    @SerializedName("id")
    private String requestId;
    @SerializedName("error")
    private ApiError error;
    @SerializedName("result")
    private T result;

    /**
     * error stays null, so ApiObserver and the LoginRepository checks treat this envelope as
     * success.
     */
    public ApiResponse(T result) {
        this.result = result;
    }

    public ApiError getError() {
        return error;
    }

    public T getResult() {
        return result;
    }

    /**
     * Error payload whose message reaches the user as a toast; the extra meeting fields are filled
     * by Gson, and getMessage is their only accessor here.
     */
    public static class ApiError extends BaseResponse {
        @SerializedName("name")
        private String meetingName;
        @SerializedName("nid")
        private String nid;
        @SerializedName("respBody")
        private UpdateInfo respBody;
        @SerializedName("beginTime")
        private long beginTime;
        @SerializedName("endTime")
        private long endTime;
        @SerializedName("creatorName")
        private String creatorName;

        /**
         * Version-update details carried under the error's respBody key, marked Serializable and
         * filled entirely by Gson.
         */
        public static class UpdateInfo implements Serializable {
            @SerializedName("silentDownload")
            private boolean silentDownload;
            @SerializedName("md5")
            private String md5;
            @SerializedName("forceUpdate")
            private boolean forceUpdate;
            @SerializedName("url")
            private String url;
            @SerializedName("updateContent")
            private String updateContent;
            @SerializedName("versionName")
            private String versionName;
            @SerializedName("forbidden")
            private boolean forbidden;
            @SerializedName("autoInstall")
            private boolean autoInstall;
            @SerializedName("ignorable")
            private boolean ignorable;
            @SerializedName("size")
            private int size;
            @SerializedName("hasUpdate")
            private boolean hasUpdate;
            @SerializedName("newVersion")
            private int newVersion;
            @SerializedName("minVersion")
            private int minVersion;
        }
    }
}
