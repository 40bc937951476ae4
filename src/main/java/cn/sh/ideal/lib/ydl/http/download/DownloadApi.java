/*
 * Retrofit GET call that takes its full URL per request; @Streaming leaves the body unbuffered so
 * large files can be read in pieces.
 */
package cn.sh.ideal.lib.ydl.http.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

    /**
     * 文件下载
     * @param fileUrl
     * @return
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String fileUrl);

}
