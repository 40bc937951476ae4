/*
 * Wraps an OkHttp response body so that every read from its source reports the download percentage
 * to an OnDownloadListener. Content type and length pass straight through, while source() wraps
 * the inner source once in a counting ForwardingSource and caches the buffered result.
 */
package cn.sh.ideal.lib.ydl.http.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 带下载进度回调的响应体
 */
public class DownloadResponseBody extends ResponseBody {

    //实际的待包装响应体
    private ResponseBody responseBody;

    //下载进度监听
    private OnDownloadListener listener;

    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    private Source wrapWithProgress(Source source) {
        return new ForwardingSource(source) {
            // Running total across all reads of this wrapped source; it is never reset, so the
            // reported percentage only rises.
            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // A length that is unknown (-1) or 0 gives no percentage.
                if (listener != null && responseBody.contentLength() > 0) {
                    bytesRead += read != -1 ? read : 0;
                    // Example: 512 bytes read of a 2048-byte body gives 512*100/2048 = 25; at end
                    // of stream read is -1, nothing is added and the last percentage is reported
                    // again.
                    int process = (int) (bytesRead * 100 / responseBody.contentLength());
                    listener.onProgress(process);
                }
                return read;
            }
        };
    }

    /**
     * 构造
     */
    public DownloadResponseBody(ResponseBody responseBody, OnDownloadListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once so every caller reads through the same counter; wrapping again would start a
        // fresh count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapWithProgress(responseBody.source()));
        }
        return bufferedSource;
    }
}
