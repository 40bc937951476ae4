/*
 * Rewrites outgoing OkHttp requests: headers from getMapHeader are set first, then any body is
 * read into memory, decoded as text and passed to entryRequestBody, whose non-empty result
 * replaces the body. Both hooks return null here, so an instance that overrides neither forwards
 * each request unchanged. Security exceptions from the body hook surface as IOException.
 */
package cn.sh.ideal.lib.ydl.http.Interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * ================================================
 * 描    述：拦截器
 * ================================================
 */

public  class MyInterceptor implements Interceptor {

    /**
     * Receives the whole body decoded as a string; returning null, as this default does, leaves
     * the body untouched.
     */
    protected  String entryRequestBody(String requestBody) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {return null;}


    /**
     * Each entry is applied with header(), which replaces any existing value under the same name;
     * a null map adds nothing.
     */
    protected Map<String, String> getMapHeader() {
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        Map<String, String> mapHeader = getMapHeader();
        if(mapHeader!=null) {
            for (Map.Entry<String, String> e : mapHeader.entrySet()) {
                requestBuilder.header(e.getKey(), e.getValue());
            }
        }
        RequestBody requestBody = originalRequest.body();


        if(requestBody!=null){
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            Charset charset = StandardCharsets.UTF_8;
            final MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                // A content type without a charset parameter, such as plain application/json,
                // falls back to UTF-8.
                charset = mediaType.charset(charset);
            }

            String requestParams = buffer.readString(charset);
            String s;
            try {
                s = entryRequestBody(requestParams);
            } catch (GeneralSecurityException e) {
                // Wrapped because intercept may only throw IOException.
                throw new IOException(e);
            }
            // A null or empty result keeps the original body as it is, so binary bodies go out
            // unchanged. The new body keeps the original media type, and the original method is
            // reapplied because Builder.method is how the body is swapped.
            if (!TextUtils.isEmpty(s)) {
                // create is the static RequestBody factory reached through MultipartBody, so the
                // result is a plain text body, not a multipart one.
                requestBody = MultipartBody.create(mediaType, s);
                requestBuilder = requestBuilder.method(originalRequest.method(), requestBody);
            }

        }
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    /**
     * Has the same shape as entryRequestBody: body text in, replacement text out, with the same
     * checked crypto exceptions.
     */
    public interface OnRequestEncrypt{
        String encrypt(String requestParams) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
    }
}
