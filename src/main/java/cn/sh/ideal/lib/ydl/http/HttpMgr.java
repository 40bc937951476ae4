/*
 * Builds Retrofit API clients from one global configuration held in a singleton. Callers chain the
 * with... setters, then call createApi, which builds a new OkHttpClient and Retrofit each time.
 * Base URL, timeouts, log level and response decryptor are fixed when createApi runs. The request
 * encryptor and header listener are read from the fields on every request, so later changes to
 * them also reach clients already created. commonRequest runs any Observable on the IO pool and
 * delivers its results on the main thread.
 */
package cn.sh.ideal.lib.ydl.http;

import cn.sh.ideal.lib.ydl.http.Interceptor.MyInterceptor;
import cn.sh.ideal.lib.ydl.http.converter.MyGsonFactory;
import cn.sh.ideal.lib.ydl.java.TextUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;


import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpMgr {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static HttpMgr instance = new HttpMgr();

    private HttpMgr() {
    }

    private MyInterceptor.OnRequestEncrypt encryptor;
    private MyGsonFactory.OnResponseDecrypt responseDecryptor;
    private OnHeaderSetListener headerSetListener;

    /**
     * Both timeouts are in seconds and default to 10.
     */
    private int connectTimeout = 10;
    private int readTimeout = 10;
    private boolean logEnabled = false;
    private boolean ignoreHttps;
    private String baseUrl;

    private OkHttpClient buildClient() {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new MyInterceptor() {
                    @Override
                    protected String entryRequestBody(String params) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                        // Reads the field at each request; with no encryptor set, null goes back
                        // to MyInterceptor.
                        return encryptor == null ? null : encryptor.encrypt(params);
                    }

                    @Override
                    protected Map<String, String> getMapHeader() {
                        // Also read at each request; without a listener, MyInterceptor's own
                        // default headers are used.
                        if (headerSetListener != null) {
                            return headerSetListener.getHeader();
                        } else {
                            return super.getMapHeader();
                        }
                    }
                })
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(logEnabled ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)
                );
        return b.build();
    }

    public static <T> void commonRequest(Observable<T> request, Observer<T> observer) {
        // Network work and disposal run on IO threads, and the observer's callbacks arrive on the
        // main thread, so it may touch views.
        request
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static HttpMgr getInstance() {
        return instance;
    }

    public <T> T createApi(Class<T> cls) {
        String baseUrl = null;
        try {
            // Reads a public static BASE_URL field declared on the API interface, where constants
            // are implicitly public static. A missing field or a non-String value is swallowed and
            // leaves baseUrl null.
            baseUrl = (String) cls.getField("BASE_URL").get(cls);
        } catch (Exception ignored) {
        }
        //API未定义BASE_URL时使用全局设置
        if (TextUtil.isEmpty(baseUrl)) {
            baseUrl = this.baseUrl;
            // Neither the interface nor withBaseUrl gives a URL, so creation fails at once.
            if (TextUtil.isEmpty(baseUrl)) throw new RuntimeException("必须设置BASE_URL");
        }
        // An interface that declares BASE_URL overrides the global value even when withBaseUrl was
        // set.
        Retrofit.Builder b = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MyGsonFactory.create().withResponseDecrypt(responseDecryptor))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(buildClient());
        return b.build().create(cls);
    }

    public HttpMgr withBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public HttpMgr withConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpMgr withIgnoreHttps(boolean ignoreHttps) {
        this.ignoreHttps = ignoreHttps;
        return this;
    }

    public HttpMgr withLog(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public HttpMgr withReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpMgr withRequestEncrypt(MyInterceptor.OnRequestEncrypt encryptor) {
        this.encryptor = encryptor;
        return this;
    }

    public HttpMgr withResponseDecrypt(MyGsonFactory.OnResponseDecrypt responseDecryptor) {
        this.responseDecryptor = responseDecryptor;
        return this;
    }

    public HttpMgr withSetHeader(OnHeaderSetListener listener) {
        this.headerSetListener = listener;
        return this;
    }

    /**
     * Supplies the header map on each request, in place of MyInterceptor's default headers.
     */
    public interface OnHeaderSetListener {
        Map<String, String> getHeader();
    }
}
