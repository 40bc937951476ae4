/*
 * A WebViewClient that sends every resource load through the cache interceptor and shows an
 * SVProgressHUD while pages load. It reports page start, page finish and HTTP errors to Dart over
 * FlutterWebviewPlugin.channel. It also answers TLS client-certificate requests. For such a
 * request it lists the scanned .pfx files in a picker; if the scan has not finished, a 1 s polling
 * runnable waits for it first. Otherwise it opens the system file chooser. The chosen path reaches
 * loaded(), the FileLoadedListener callback, which asks for a password, loads the PKCS12 key pair,
 * and then proceeds with or cancels the stored request.
 */
package com.prinorix.mo.plugins.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.widget.WheelView;

import com.bigkoo.svprogresshud.SVProgressHUD;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import pub.devrel.easypermissions.EasyPermissions;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class BrowserClient extends WebViewClient implements FileLoadedListener {
    /**
     * The pending client-certificate request. Each new request replaces it, and the password
     * dialog proceeds with or cancels whichever request is stored at that moment.
     */
    ClientCertRequest handler;
    private X509Certificate[] mCertificates;
    private PrivateKey mPrivateKey;
    private SSLContext sslContext;
    /**
     * The same code is used both for the file chooser and for the storage permission request.
     */
    static int REQUESTCODE_FROM_ACTIVITY = 1000;
    /**
     * Created in onPageStarted. onPageFinished, onReceivedClientCertRequest and the polling
     * runnable use it without a null check, so they rely on a page start having happened first.
     */
    static SVProgressHUD svProgressHUD;

    private Handler mHandler = new Handler();
    Activity activity;

    /**
     * While this is false, onPageStarted does not show the HUD; it starts out true.
     */
    static Boolean showLoading = true;

    public BrowserClient(Activity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // Both overloads hand the request to the shared cache interceptor; returning null lets the
        // WebView load the resource normally.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }


    @Override
    public void onPageStarted(WebView webView, String uri, Bitmap favicon) {
        super.onPageStarted(webView, uri, favicon);

        // The scanner stores a list only when it finds at least one file. A scan that found
        // nothing therefore leaves this null, and the next page start triggers another scan.
        if(Singleton.fileInfos == null){
            //首次启动文件扫描
            Singleton.getInstance().startFileScannWork();
        }
        if(svProgressHUD == null){
            svProgressHUD = new SVProgressHUD(activity);
        }
        // The HUD is shown only when it is not already up and the showLoading flag allows it.
        if(!svProgressHUD.isShowing() && showLoading){
            svProgressHUD.show();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("url", uri);
        params.put("type", "startLoad");
        // Dart receives onState with {url, type: "startLoad"}.
        FlutterWebviewPlugin.channel.invokeMethod("onState", params);
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(svProgressHUD.isShowing()){
            svProgressHUD.dismissImmediately();
        }
        String title = view.getTitle();
        title = TextUtils.isEmpty(title) ? "" : title;

        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("title", title);
        // The same map is reused, so onUrlChanged receives url and title, and the following
        // onState receives url, title and type "finishLoad".
        FlutterWebviewPlugin.channel.invokeMethod("onUrlChanged", params);

        params.put("type", "finishLoad");
        FlutterWebviewPlugin.channel.invokeMethod("onState", params);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // The spinner is hidden so that the picker or the password dialog is not covered.
        if(svProgressHUD.isShowing()){
            svProgressHUD.dismissImmediately();
        }
        //每次请求都要选证书: the key pair of an earlier request is dropped, so loaded() asks again
        handler = request;
        mCertificates = null;
        mPrivateKey = null;
        // If a scan list exists, the picker opens at once. Otherwise the user sees a toast, a scan
        // is started, and the runnable polls every second until the scan flag clears.
        if(Singleton.fileInfos != null){
            onConstellationPicker();
        }else{
            Toast.makeText(this.activity, "正在扫描VPN证书，请耐心等待...", Toast.LENGTH_LONG).show();
            Singleton.getInstance().startFileScannWork();
            mHandler.post(runnable);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if(svProgressHUD != null && svProgressHUD.isShowing()){
            svProgressHUD.dismissImmediately();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", request.getUrl().toString());
        // The status code is sent as a decimal string, for example "404".
        params.put("code", Integer.toString(errorResponse.getStatusCode()));
        FlutterWebviewPlugin.channel.invokeMethod("onHttpError", params);
    }

    /**
     * Opens the file as a PKCS12 store and uses the same password for both the store and the key.
     * If the store fails to load, the user sees a toast and loaded() opens the password dialog
     * again. If the first entry's key is not a PrivateKey, both fields stay null; other exceptions
     * are only logged.
     */
    private void loadCertificateAndPrivateKey(String p12FilePath, String pwd) {
        try {
            InputStream inputStream = new FileInputStream(p12FilePath);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try{
                // An empty dialog entry reaches this point as null, so the store is loaded without
                // a password.
                keyStore.load(inputStream, pwd != null ? pwd.toCharArray() : null);
            }catch (Exception e){
                Toast.makeText(this.activity, "密码不正确，请重新输入", Toast.LENGTH_LONG).show();
                loaded(p12FilePath);
                return;
            }
            // Only the first alias in the store is used; any other entries are ignored.
            String alias = keyStore.aliases().nextElement();
            Key key = keyStore.getKey(alias, pwd != null ? pwd.toCharArray() : null);
            if (key instanceof PrivateKey) {
                mPrivateKey = (PrivateKey) key;
                Certificate cert = keyStore.getCertificate(alias);
                mCertificates = new X509Certificate[1];
                mCertificates[0] = (X509Certificate) cert;
            }
            inputStream.close();
        } catch (Exception e) {
            Log.e(BrowserClient.class.toString(), e.getMessage());
        }
    }



    @Override
    public void loaded(String url) {
        Log.d("回调返回", "回调返回：" + url);
        // The dialog appears only while no key pair is loaded for the current request.
        if(mCertificates == null || mPrivateKey == null){
            SuperDialog dialog = new SuperDialog(this.activity);
            dialog.setTitle("请输入证书导入密码")
                    .setContent("若未设置密码请直接点击确定按钮")
                    .setButtonTexts("取消", "确定")
                    .setInputListener(new SuperDialog.onDialogInputListener() {

                        @Override
                        public void onInitEditText(EditText editText) {
                            editText.setHint("请输入密码");
                        }

                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onComplete(int btnIndex, String editText) {
                            // Index 0 is the first button, which cancels the stored request, so
                            // the page continues without a client certificate.
                            if(btnIndex == 0){
                                Log.d("点击了:","0");
                                handler.cancel();
                            }else{
                                Log.d("点击了:","1");
                                // An empty entry becomes null, which means no password.
                                String ps = TextUtils.isEmpty(editText) ? null : editText;
                                loadCertificateAndPrivateKey(url, ps);
                                // After a wrong password, the load has already opened a fresh
                                // dialog and returned with both fields still null, so this failure
                                // toast is shown as well.
                                if((mPrivateKey != null) && (mCertificates != null)){
                                    // The chain sent to the server holds only the single
                                    // certificate taken from the first alias.
                                    X509Certificate[] certChain = new X509Certificate[] {
                                            mCertificates[0]
                                    };
                                    handler.proceed(mPrivateKey, certChain);
                                } else {
                                    Toast.makeText(BrowserClient.this.activity, "处理失败，请检查证书或密码是否正确", Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    }).show();
            dialog.setOnCancelListener(null);
        }

    }

    /**
     * Index i of the wheel maps to Singleton.fileInfos index i, and an extra final entry opens the
     * file chooser. For example, with two scanned files, indexes 0 and 1 load those files and
     * index 2 opens the chooser.
     */
    private void onConstellationPicker() {
        List<String> vpns = new ArrayList<>();
        for (FileInfo fileInfo : Singleton.fileInfos) {
            vpns.add(fileInfo.getDisplayName());
        }
        vpns.add("其它证书");
        OptionPicker picker = new OptionPicker(this.activity, vpns);
        picker.setCycleDisable(true);
        picker.setBackgroundColor(0xFFFFFFFF);
        picker.setHeight(750);
        picker.setTopBackgroundColor(0xFFFFFFFF);
        picker.setTopHeight(60);
        picker.setTopLineColor(0xFFFFFFFF);
        picker.setTopLineHeight(1);
        picker.setTitleText("请选择VPN证书");
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(18);
        picker.setTextSize(20);
        picker.setCancelTextColor(0xFFEE0000);
        picker.setCancelTextSize(18);
        picker.setSubmitTextColor(0xFFEE0000);
        picker.setSubmitTextSize(18);
        picker.setTextColor(0xFFEE0000, 0xFF999999);
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setColor(0xFFEE0000);//线颜色
        config.setAlpha(140);//线透明度
        // Divider ratio 1/8, which is 0.125.
        config.setRatio((float) (1.0 / 8.0));//线比率
        picker.setDividerConfig(config);

        picker.setSelectedIndex(0);
        picker.setCanceledOnTouchOutside(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                Log.d("选择器结果", "index=" + index + ", item=" + item);
                if(index != vpns.size()-1){
                    //加载选择的证书
                    loaded(Singleton.fileInfos.get(index).getPath());
                }else{
                    openSystemFileExplorer();
                }
            }
        });
        picker.show();

    }

    /**
     * Each tick first re-posts itself one second later and re-shows the HUD. Once the scanner has
     * cleared fileScannBegin, removeCallbacks drops the tick that was just queued, and the UI
     * thread opens the picker, or the file chooser if nothing was found.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this,1000); //每隔1s执行
            Log.e("定时任务","开始执行");
            svProgressHUD.show();
            if(!Singleton.fileScannBegin){
                mHandler.removeCallbacks(runnable);
                BrowserClient.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Singleton.fileInfos == null){
                            Toast.makeText(BrowserClient.this.activity, "没有扫描到VPN证书，请手动选择", Toast.LENGTH_LONG).show();
                            openSystemFileExplorer();
                        }else{
                            onConstellationPicker();
                        }
                    }
                });

            }
        }
    };

    private void openSystemFileExplorer() {
        // Without storage read permission, this call requests the permission under the same
        // request code and does not open a chooser.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this.activity, permissions)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            this.activity.startActivityForResult(intent, REQUESTCODE_FROM_ACTIVITY);
        } else {
            EasyPermissions.requestPermissions(this.activity, "访问手机文件，以便导入证书", REQUESTCODE_FROM_ACTIVITY, permissions);
        }
    }
}
