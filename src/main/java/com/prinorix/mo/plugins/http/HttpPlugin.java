/*
 * Forwards "fetch" calls from the Flutter channel "mo_http_plugin" to OkHttp and answers each call
 * with the response text or an error. registerWith creates the channel and one handler bound to
 * the registrar's activity. onMethodCall reads the method, url, headers and data arguments and
 * passes them to sendHttpRequest, which enqueues the request off the main thread. Both OkHttp
 * callbacks post their answer to the main looper before touching the Result.
 */
package com.prinorix.mo.plugins.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kaopiz.kprogresshud.KProgressHUD;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Static, so a later registerWith replaces the registrar stored by an earlier one.
     */
    private static PluginRegistry.Registrar registrar;
    private static MethodChannel channel;
    private static final String CHANNEL_NAME = "mo_http_plugin";
    private Activity activity;
    static KProgressHUD kProgressHUD;

    HttpPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        HttpPlugin.registrar = registrar;
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        HttpPlugin instance = new HttpPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
    }
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The method name is compared ignoring case, so "FETCH" also matches; every other name is
        // answered with notImplemented.
        if ("fetch".equalsIgnoreCase(call.method)) {
            String method = call.argument("method");
            String url = call.argument("url");
            Map headers = call.argument("headers");
            // A Map from Dart such as {"id": 1} is wrapped as the JSONObject {"id":1}; any other
            // value is taken as a JSONObject as it stands.
            JSONObject data = call.argument("data") instanceof Map ? new JSONObject((Map) call.argument("data")) : call.argument("data");
            sendHttpRequest(method, url, headers, data, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * A new client is built for every request, with 60 s connect and read timeouts. Each request
     * answers its own result.
     */
    private void sendHttpRequest(final String method, String url, Map headers, JSONObject data, final MethodChannel.Result result) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).
                        build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        // The JSON body is built for every call, but only the non-GET branch attaches it.
        RequestBody body = RequestBody.create(data.toString(), MediaType.parse("application/json; charset=utf-8"));
        // The comparison is case-sensitive, so "get", "PUT" or "DELETE" all go out as a POST
        // carrying the JSON body.
        if("GET".equals(method)){
            builder.method("GET", null);
        }else{
            builder.post(body);
        }
        // header() replaces any earlier value with the same name, and each value is cast to
        // String.
        for (Object key : headers.keySet()) {
            builder.header((String) key, (String) headers.get(key));
        }
        Request request = builder.build();

        Call call = httpClient.newCall(request);

        // enqueue runs the callbacks on an OkHttp worker thread, which is why both of them hop
        // back to the main looper.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                // A Flutter MethodChannel.Result has to be answered on the platform main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.error("requestfail", e.toString(), null);
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {

                    JSONObject jsonObject = null;
                    String responseStr = null;
                    // isSuccessful covers status codes 200 to 299; only those responses have their
                    // body read.
                    if (response.isSuccessful()) {
                        responseStr = response.body().string();
                        // A 2xx body that is neither an array nor a JSON object throws
                        // JSONException, which the catch below answers as a failure.
                        if(!responseStr.startsWith("[")){
                            jsonObject = new JSONObject(responseStr);
                        }
                    }else{
                        // For a non-2xx status the body is ignored, and Dart receives, for
                        // example, {"requestfailcode":404}.
                        jsonObject = new JSONObject();
                        jsonObject.put("requestfailcode", response.code());
                    }
                    final JSONObject jsonResult = jsonObject;
                    final String text = responseStr;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A body of "[1,2]" leaves jsonResult null, so the raw text is sent;
                            // an object body is sent as its re-serialized toString form.
                            result.success(jsonResult == null ? text : jsonResult.toString());
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }catch (JSONException e){
                    // The JSONException is wrapped so that a malformed body takes the same
                    // "requestfail" error path as a network failure.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Builds the HUD lazily, then dismisses any HUD already showing before showing it again, so
     * repeated calls still leave a single spinner.
     */
    private void showLoading(){
        if(kProgressHUD == null){
            kProgressHUD = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("努力加载中...")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        if(kProgressHUD.isShowing()){
            kProgressHUD.dismiss();
        }
        kProgressHUD.show();
    }

    private void hideLoading(){
        if(kProgressHUD != null && kProgressHUD.isShowing()){
            kProgressHUD.dismiss();
        }
    }
}
