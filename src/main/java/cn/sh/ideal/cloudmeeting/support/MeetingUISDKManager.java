/*
 * Joins a conference from a JSON configuration. joinMeeting parses the configuration and builds
 * MeetingSettings with the meeting id, password, nickname, and the media and UI options. It then
 * logs in through LoginRepository, either with a token or anonymously. Both login paths end in one
 * MeetingUICallback, which adds the server address and ctoken from the join result and hands the
 * serialized settings to the com.weldenor.conferencesystem SDK. initHttp must run before any login
 * request, because it configures the shared HttpMgr with getHeaders, session-key encryption and a
 * global RxJava error handler.
 */
package cn.sh.ideal.cloudmeeting.support;

import android.content.Context;
import android.text.TextUtils;

import cn.sh.ideal.cloudmeeting.LoginRepository;
import cn.sh.ideal.cloudmeeting.JoinMeetingObserver;
import cn.sh.ideal.cloudmeeting.MeetingConfigResponse;
import cn.sh.ideal.cloudmeeting.MeetingSettings;
import cn.sh.ideal.cloudmeeting.MeetingUICallback;
import cn.sh.ideal.cloudmeeting.JsonRpcRequest;
import cn.sh.ideal.cloudmeeting.JoinMeetingResult;
import cn.sh.ideal.cloudmeeting.LoginVerifyResult;
import cn.sh.ideal.cloudmeeting.UserResponse;
import cn.sh.ideal.cloudmeeting.AnonymousJoinRequest;
import cn.sh.ideal.cloudmeeting.SdkCallbackObserver;
import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.http.HttpMgr;
import cn.sh.ideal.lib.ydl.java.GsonUtil;
import cn.sh.ideal.lib.ydl.java.TextUtil;
import cn.sh.ideal.lib.ydl.java.log.Log;
import cn.sh.ideal.lib.ydl.util.APPUtil;
import cn.sh.ideal.lib.ydl.util.DateUtil;
import cn.sh.ideal.lib.ydl.util.MultiLanguageUtil;
import cn.sh.ideal.lib.ydl.util.SPUtil;
import cn.sh.ideal.lib.ydl.util.ToastUtil;
import cn.sh.ideal.lib.ydl.util.encrypt.AES_ECB_Util;

import com.google.gson.GsonBuilder;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MeetingUISDKManager {

    /**
     * Built fresh on each call, so "time" is the current epoch milliseconds. A "token" header is
     * added only when a stored "login" result holds a non-empty token.
     */
    public static Map getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("time", System.currentTimeMillis() + "");
        headers.put("zone", DateUtil.getZoneOffset() + "");
        headers.put("vendor", "95");
        headers.put("sourceID", "1");
        headers.put("clientType", "Android");
        LoginVerifyResult loginVerifyResult = SPUtil.get("d", "login", LoginVerifyResult.class);
        String token = loginVerifyResult == null ? null : loginVerifyResult.getToken();
        if (!TextUtil.isEmpty(token)) {
            headers.put("token", token);
        }
        // The version name is URL-encoded, so "1.2 beta" is sent as "1.2+beta". If encoding fails,
        // the version header is left out.
        try {
            headers.put("version", URLEncoder.encode(APPUtil.getVersionName(), StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String lng = MultiLanguageUtil.getSavedLocaleString();
        // A saved "zh_TW" is sent as "zh-TW". With nothing saved, the default "zh_CN" is sent
        // unchanged.
        headers.put("lng", lng == null ? "zh_CN" : lng.replace("_", "-"));
        return headers;
    }

    /**
     * Joins without a result callback, so null is passed on to the SDK.
     */
    public static void joinMeeting(Context activity, String jsonConfig) {
        joinMeeting(activity, jsonConfig, null);
    }

    public static void joinMeeting(Context activity, String jsonConfig, MeetingCallback callback) {
        // Both run on every join, so the utilities and the HTTP client are ready before
        // LoginRepository is used.
        YdlUtil.init(activity);
        initHttp();
        MeetingConfigResponse config = new GsonBuilder().create().fromJson(jsonConfig, MeetingConfigResponse.class);
        String cid = config.getMeetingConfig().getMeetingId();
        String meetPasswd = config.getMeetingConfig().getMeetingPassword();
        String nickname = config.getMeetingConfig().getNickName();
        MeetingSettings meetingSettings = new MeetingSettings();
        // json配置入会
        MeetingSettings.MeetingIdOptions meetingIdOptions = new MeetingSettings.MeetingIdOptions();
        meetingIdOptions.setCid(cid);
        meetingIdOptions.setMeetPasswd(meetPasswd);
        MeetingSettings.UserInfo userInfo = new MeetingSettings.UserInfo();
        userInfo.setNickname(nickname);
        meetingSettings.setMeetingOptions(meetingIdOptions);
        meetingSettings.setUserInfo(userInfo);
        MeetingConfigResponse.JoinConfig joinMeetingConfig = config.getJoinMeetingConfig();
        if (joinMeetingConfig != null) {
            MeetingSettings.JoinOptions joinOptions = new MeetingSettings.JoinOptions();
            joinOptions.setOpenCamera(joinMeetingConfig.isOpenCamera());
            joinOptions.setMuteMic(joinMeetingConfig.isMuteMic());
            meetingSettings.setJoinMeetingOptions(joinOptions);
        }
        MeetingSettings.UiOptions uiOptions = new MeetingSettings.UiOptions();
        // Any locale whose language is "zh", simplified or traditional, gives "cn". Every other
        // language gives "en".
        uiOptions.setLanguage(MultiLanguageUtil.getLocaleByContent(activity).getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) ? "cn" : "en");
        meetingSettings.setMeetingUIOptions(uiOptions);
        // Captures meetingSettings and userInfo and completes them only when the login result
        // arrives, so the SDK receives the settings after login.
        MeetingUICallback internalCallback = new MeetingUICallback() {
            @Override
            public void onJoinResult(JoinMeetingResult jmr) {
                //设置服务器地址
                String url = jmr.getUrl();
                if (!TextUtil.isEmpty(url)) {
                    url = url.replaceAll("http://", "")
                            .replaceAll("https://", "");
                    MeetingSettings.ServerOptions serverOptions = new MeetingSettings.ServerOptions();
                    String[] strings = url.split(":");
                    serverOptions.setDomain(strings[0]);
                    if (strings.length == 2) {
                        serverOptions.setPort(strings[1]);
                    }
                    meetingSettings.setMeetingServerOptions(serverOptions);
                }
                //设置ctoken
                String ctoken = jmr.getCtoken();
                userInfo.setCtoken(ctoken);
                UserResponse.UserDetail userDetail = SPUtil.get("d", "user", UserResponse.UserDetail.class);
                // nid comes from the stored "user" detail and stays null when none is stored.
                userInfo.setNid(userDetail == null ? null : userDetail.getNid());
                String settingsJson = new GsonBuilder().create().toJson(meetingSettings);
                Log.w(settingsJson);
                com.weldenor.conferencesystem.MeetingUISDKManager.joinMeeting(activity, settingsJson, callback);
                // Runs after the SDK call and wipes every entry in the app's "d"
                // shared-preferences file.
                YdlUtil.getAppContext().getSharedPreferences("d", Context.MODE_PRIVATE).edit().clear().apply();
            }
        };

        //token字段获取到，那么走token登录。如果没有token字段，走匿名登录
        String token = config.getToken();
        // No token means an anonymous join, which needs a nickname. Without a nickname a toast is
        // shown and the method returns, so the callback is never called.
        if (TextUtil.isEmpty(token)) {
            //匿名登录
            if (TextUtils.isEmpty(nickname)) {
                ToastUtil.showShortToast("匿名入会 昵称不能为空");
                return;
            }
            LoginRepository.anonymousJoin(new AnonymousJoinRequest(cid, meetPasswd, nickname))
                    .subscribe(new SdkCallbackObserver(internalCallback));
        } else {
            //token登录
            LoginRepository.verifyLogin(token)
                    .subscribe(new JoinMeetingObserver(cid, meetPasswd, internalCallback));
        }
    }


    public static void initHttp() {
        HttpMgr.getInstance()
                .withLog(false)
                .withBaseUrl(System.getProperty("meeting.server", "https://meeting-server.example:17306"))
                .withSetHeader(MeetingUISDKManager::getHeaders)
                .withRequestEncrypt(innerRequest -> {
                    Log.d("#加密前#\t%s", innerRequest);
                    //列表中的接口不加密
                    JsonRpcRequest jsonRpcRequest = GsonUtil.gson2Bean(innerRequest, JsonRpcRequest.class);
                    List<String> urls = Arrays.asList(new String[]{"auth.skey"});
                    if (urls.contains(jsonRpcRequest.getMethod())) {
                        return innerRequest;
                    } else {
                        return AES_ECB_Util.encrypt(innerRequest, LoginRepository.getSessionKey());
                    }
                })
                .withResponseDecrypt(innerResponse -> {
                    // A body containing no "{" is treated as ciphertext and decrypted with the
                    // session key. JSON bodies pass through unchanged.
                    if (!innerResponse.contains("{")) {
                        Log.d("#解密前#\t%s", innerResponse);
                        innerResponse = AES_ECB_Util.decrypt(innerResponse, LoginRepository.getSessionKey());
                        Log.d("#解密后#\t%s", innerResponse);
                    }
                    return innerResponse;
                });
        // Installs a process-wide RxJava handler that logs errors which cannot reach a subscriber,
        // instead of RxJava rethrowing them. It replaces any handler set earlier.
        RxJavaPlugins.setErrorHandler(Log::e);
    }
}
