/*
 * Exercises BrowserApplication startup and several helpers under Robolectric. Startup is checked
 * for ui-mode detection and log files. The tests also cover headset-plug and phone-call events
 * that reach a WebContainerActivity page as JavaScript, the debug broadcast switches, the ping and
 * shell helpers, and sharing through the chooser. Effects on the page are read from the last
 * JavaScript its shadow web view evaluated, after the main looper has been idled.
 */
package com.weldenor.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prinorix.mo.PluginChannelsTest;
import com.weldenor.browser.broadcast.DebugReceiver;
import com.weldenor.browser.platform.Platform;
import com.weldenor.browser.utils.NetworkUtils;
import com.weldenor.browser.utils.WeldenorShareUtil;
import com.weldenor.conferencesystem.WebContainerActivity;
import com.weldenor.conferencesystem.WebContainerActivityTest;
import com.weldenor.media.log.MLog;
import com.weldenor.sdk.Weldenor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserAppAndReceiversTest {

    /**
     * Robolectric creates the application before each test; the first test checks that it is a
     * BrowserApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsWithItsUiModeAndLogFile() throws Exception {
        assertTrue(app instanceof BrowserApplication);
        UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // MODE_TYPE holds the UiModeManager mode read when the application started.
        assertEquals(uiMode.getCurrentModeType(), BrowserApplication.MODE_TYPE);
        assertFalse(Platform.isTV());
        File[] logs = app.getExternalFilesDir("share/Log").listFiles();
        // Startup has already written a log file under share/Log in the external files directory,
        // and the first file there records the mode in the form "D/Browser: Browser
        // MODE_TYPE=<mode>".
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("D/Browser: Browser MODE_TYPE=" + BrowserApplication.MODE_TYPE));

        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Running init again after the mode is switched to television updates both getUiMode and
        // Platform.isTV.
        BrowserApplication.init(app);
        assertEquals(Configuration.UI_MODE_TYPE_TELEVISION, BrowserApplication.getUiMode());
        assertTrue(Platform.isTV());

        // Without shared storage the log goes to the app's own files.
        BrowserApplication.init(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        });
        assertTrue(new File(app.getFilesDir(), "share/Log").listFiles().length > 0);
    }

    private String lastJs(WebContainerActivity activity) {
        // Idled first, because the JavaScript reaches the web view through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return WebContainerActivityTest.web(activity).getLastEvaluatedJavascript();
    }

    @Test
    public void headsetPlugRoutesAudioAndTellsThePage() {
        ActivityController<WebContainerActivity> controller =
                Robolectric.buildActivity(WebContainerActivity.class, WebContainerActivity.getCallingIntent(app, "p")).setup();
        // Setting up the activity registers a headset-plug receiver on the application.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        audio.setWiredHeadsetOn(true);
        // State 1 with a wired headset plugged in tells the page "headphones", switches to
        // communication mode and turns the speakerphone off.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(lastJs(controller.get()).contains("\"type\":\"headphones\""));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        audio.setWiredHeadsetOn(false);
        // State 0 tells the page "speaker" with a speakerSelected event, goes back to normal mode
        // and turns the speakerphone on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(lastJs(controller.get()).contains("\"type\":\"speaker\""));
        assertTrue(lastJs(controller.get()).contains("event.media.speakerSelected"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void offHookTellsThePageToHangUp() {
        WebContainerActivity activity =
                Robolectric.buildActivity(WebContainerActivity.class, WebContainerActivity.getCallingIntent(app, "p")).setup().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // Ringing alone evaluates no JavaScript at all.
        assertNull(lastJs(activity));
        // Only when the call goes off-hook is the page told to hang up, with status "lost".
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        String js = lastJs(activity);
        assertTrue(js, js.contains("\"method\":\"notify.media.hangup\"") && js.contains("\"status\":\"lost\""));
    }

    private void debug(String opt, int chn) {
        // setPackage limits delivery to this app's receivers; "opt" chooses the action and "chn" a
        // channel number.
        app.sendBroadcast(new Intent(DebugReceiver.DEBUG).setPackage(app.getPackageName()).putExtra("opt", opt).putExtra("chn", chn));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugReceiverSwitchesEachOption() {
        debug("debug_start", 0);
        assertTrue(MLog.isDebug());
        debug("debug_stop", 0);
        assertFalse(MLog.isDebug());
        debug("debug_yuv_start", 0);
        assertTrue(MLog.isSaveYUV());
        debug("debug_yuv_stop", 0);
        assertFalse(MLog.isSaveYUV());
        debug("hdmi_audio_start", 0);
        assertTrue(MLog.isSave3519Audio());
        debug("hdmi_audio_stop", 0);
        assertFalse(MLog.isSave3519Audio());
        // requestI passes the channel number, 3 here, on to the video control.
        debug("requestI", 3);
        assertEquals(3, Weldenor.getIVideoControl().lastIFrameChannel);
        debug("version", 0);
        // "version" and an unknown option change no debug switch.
        debug("unknown", 0);
        assertFalse(MLog.isDebug());
    }

    @Test
    public void pingsLoopbackAndRefusesOptions() {
        assertTrue(NetworkUtils.getPingDelay("127.0.0.1") >= 0);
        // The option-like host "-c" gives exactly -1 instead of a delay.
        assertEquals(-1, NetworkUtils.getPingDelay("-c"), 0);
        assertTrue(NetworkUtils.doCommand("echo hello").contains("hello"));
    }

    @Test
    public void shareOpensTheChooser() throws Exception {
        // shareImage hands out a FileProvider URI for a cache-dir file, so the cached roots from
        // earlier tests must be dropped.
        PluginChannelsTest.forgetFileProviderRoots();
        WeldenorShareUtil.shareText(app, "会议", "join 1001", 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join 1001", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("会议", send.getStringExtra(Intent.EXTRA_SUBJECT));

        WeldenorShareUtil.shareText(app, "会议", "join 1001", WeldenorShareUtil.FLAG_SMS);
        // The SMS flag adds initial intents to the chooser.
        assertTrue(shadowOf(app).getNextStartedActivity().hasExtra(Intent.EXTRA_INITIAL_INTENTS));

        File image = new File(app.getCacheDir(), "board.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        WeldenorShareUtil.shareImage(app, image, 0);
        Intent sendImage = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image goes out as a content URI with read permission granted, and reading it through
        // the content resolver returns the bytes that were written.
        assertTrue((sendImage.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(sendImage.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }
}
