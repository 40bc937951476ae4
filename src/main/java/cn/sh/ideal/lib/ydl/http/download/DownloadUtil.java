/*
 * Downloads a file asynchronously, writes it to disk and reports through an OnDownloadListener.
 * Each call builds its own OkHttpClient carrying a DownloadInterceptor made from the listener,
 * then a Retrofit instance for DownloadApi, and enqueues the request. Transport failures and
 * responses outside 200-299 go to onFailed. A successful response goes to a ThreadPoolUtil task,
 * which writes the streamed body into the target file and then calls onComplete.
 */
package cn.sh.ideal.lib.ydl.http.download;

import cn.sh.ideal.lib.ydl.java.ThreadPoolUtil;
import cn.sh.ideal.lib.ydl.java.file.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载文件的工具类
 */
public class DownloadUtil {

    /**
     * Eagerly created singleton; the class has no other fields, so the one instance is shared by
     * all callers.
     */
    private static final DownloadUtil INSTANCE = new DownloadUtil();

    public static DownloadUtil getInstance() {
        return INSTANCE;
    }

    private DownloadUtil() {
    }

    /**
     * 下载文件
     * @param baseUrl
     * @param fileUrl
     * @param file 保存到的文件
     * @param listener
     */
    public void downloadFile(String baseUrl, String fileUrl, final File file, final OnDownloadListener listener) {
        // A new client and Retrofit instance are built for every download, so each request gets an
        // interceptor bound to its own listener.
        DownloadInterceptor downloadInterceptor = new DownloadInterceptor(listener);
        OkHttpClient okHttpClient =
                new OkHttpClient.Builder().addInterceptor(downloadInterceptor)
                        //连接失败时重试
                        .retryOnConnectionFailure(true)
                        //连接超时
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        DownloadApi downloadApi = retrofit.create(DownloadApi.class);
        Call<ResponseBody> call = downloadApi.download(fileUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // An HTTP error status writes nothing and is reported as a failure.
                if (!response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFailed(new HttpException(response));
                    }
                    return;
                }
                final ThreadPoolUtil threadPoolUtil = ThreadPoolUtil.getInstance();
                // The body is streamed, so it is read here on a pool thread and the file write
                // stays off the thread that delivered the callback.
                threadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.body() != null) {
                            InputStream inputStream = response.body().byteStream();
                            FileUtil.writeFile(inputStream, file);
                        }
                        // onComplete is called after the write step even when the body is null and
                        // nothing was written.
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }
}
