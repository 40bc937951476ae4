/*
 * Robolectric tests for joining a meeting from start to finish. Before each test a MeetingServer
 * stub starts from a JSON fixture, and the meeting.server system property points at it, so the
 * join code talks to the stub. Each test starts a join through the Flutter channel or through
 * MeetingUISDKManager, waits for the intent that opens WebContainerActivity, builds that activity
 * and decodes the Base64 settings from the page URL to check their fields. The failure cases check
 * the toast text and that no activity is started and no request is sent.
 */
package cn.sh.ideal.cloudmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import cn.sh.ideal.cloudmeeting.support.MeetingUISDKManager;
import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.util.SPUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinorix.mo.MainActivity;
import com.prinorix.mo.PluginChannelsTest;
import com.weldenor.conferencesystem.WebContainerActivity;
import com.weldenor.conferencesystem.WebContainerActivityTest;

import java.io.File;

import meetingserver.MeetingServer;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingJoinTest {

    /**
     * Created again before every test and stopped after it.
     */
    private MeetingServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the stub pick a free port, and url() then carries the port it got.
        server = MeetingServer.start(new File("stubs/meetingserver/meetings.json"), 0);
        System.setProperty("meeting.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps one test's server address from carrying over into the next
        // test.
        System.clearProperty("meeting.server");
    }

    private Intent awaitStartedActivity() throws Exception {
        Intent[] started = new Intent[1];
        // Waits through PluginChannelsTest.await, with a limit of 10000, until the shadow
        // application reports a started activity; the one-element array lets the lambda store the
        // intent.
        PluginChannelsTest.await(10000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The settings that the conference page was opened with, decoded from its URL. */
    private JsonObject settingsOnThePage(Intent intent) {
        WebContainerActivity activity = Robolectric.buildActivity(WebContainerActivity.class, intent).setup().get();
        String url = WebContainerActivityTest.web(activity).getLastLoadedUrl();
        // Everything after params= is the settings JSON in URL-safe Base64, so decoding it gives
        // exactly what the page received.
        String params = url.substring(url.indexOf("params=") + "params=".length());
        return JsonParser.parseString(new String(Base64.decode(params, Base64.URL_SAFE))).getAsJsonObject();
    }

    @Test
    public void tokenJoinThroughTheChannelOpensTheConference() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls open on the video_meeting_plugin channel with a meeting id and a login token, and
        // the call must return true.
        assertEquals(true, PluginChannelsTest.call(main, "video_meeting_plugin", "open",
                PluginChannelsTest.map("meetingId", "800200", "token", "login-zhangsan")));

        Intent intent = awaitStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), intent.getComponent().getClassName());
        JsonObject settings = settingsOnThePage(intent);
        assertEquals("800200", settings.getAsJsonObject("meetingOptions").get("cid").getAsString());
        JsonObject user = settings.getAsJsonObject("userInfo");
        assertEquals("10001", user.get("nid").getAsString());
        // Only the token's length, 24, is asserted, not its content.
        assertEquals(24, user.get("ctoken").getAsString().length());
        JsonObject serverOptions = settings.getAsJsonObject("meetingServerOptions");
        // The server options must point at the local stub, including the port it was given at
        // start.
        assertEquals("127.0.0.1", serverOptions.get("domain").getAsString());
        assertEquals(String.valueOf(Uri.parse(server.url()).getPort()), serverOptions.get("port").getAsString());
        assertTrue(settings.getAsJsonObject("joinMeetingOptions").get("openCamera").getAsBoolean());
    }

    @Test
    public void anonymousJoinWithNicknameAndPassword() throws Exception {
        MeetingUISDKManager.joinMeeting(app, "{\"meetingConfig\":{\"meetingId\":\"800100\",\"meetingPassword\":\"123456\",\"nickName\":\"访客\"}}");

        Intent intent = awaitStartedActivity();
        // Joining from the application context, which is not an activity, must set
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        JsonObject settings = settingsOnThePage(intent);
        assertEquals("800100", settings.getAsJsonObject("meetingOptions").get("cid").getAsString());
        assertEquals("123456", settings.getAsJsonObject("meetingOptions").get("meetPasswd").getAsString());
        assertEquals("访客", settings.getAsJsonObject("userInfo").get("nickname").getAsString());
        assertTrue(settings.getAsJsonObject("userInfo").get("ctoken").getAsString().length() > 0);
    }

    @Test
    public void anonymousJoinWithoutNicknameSendsNothing() throws Exception {
        MockWebServer silent = new MockWebServer();
        silent.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Replaces the address set in startServer with a MockWebServer that counts requests, so
        // any request the join sends would show up.
        System.setProperty("meeting.server", silent.url("/").toString());
        MeetingUISDKManager.joinMeeting(app, "{\"meetingConfig\":{\"meetingId\":\"800200\"}}");
        // Running the main looper lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("匿名入会 昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Waits 200 ms so that a late request would still be counted; none is expected.
        Thread.sleep(200);
        assertEquals(0, silent.getRequestCount());
        silent.shutdown();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndOpensNothing() throws Exception {
        MeetingUISDKManager.joinMeeting(app, "{\"meetingConfig\":{\"meetingId\":\"800100\",\"meetingPassword\":\"000000\",\"nickName\":\"访客\"}}");
        // Waits for the server's message to appear as a toast, then checks that no activity was
        // started.
        PluginChannelsTest.await(10000, () -> "会议密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("会议密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aKeyTooShortFromItsWeightOrWithOneDigitGivesNoSessionKey() {
        // Initialises YdlUtil with the application before SPUtil is used.
        YdlUtil.init(app);
        SPUtil.save("key", "abcdefghijklmn5q7");
        // Each stored key must produce an empty session key; the second save replaces the first
        // under the same name.
        assertEquals("", LoginRepository.getSessionKey());
        SPUtil.save("key", "abcdefghijklmnopq1");
        assertEquals("", LoginRepository.getSessionKey());
    }
}
