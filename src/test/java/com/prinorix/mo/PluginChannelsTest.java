/*
 * Drives MainActivity's Flutter method channels from the JVM the way Dart would. Each MethodCall
 * is sent through the FlutterView, and its reply is collected in a one-element array. into() turns
 * success, error and notImplemented into a value in that slot. call() sends a call and then has
 * await() run the main looper until the slot no longer holds NOTHING. The tests cover cache
 * clearing, notification status, HTTP fetches against a MockWebServer, a loading dialog and
 * opening other apps. The helpers are public and static so that Start and other test classes can
 * reuse them.
 */
package com.prinorix.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import androidx.core.content.FileProvider;


import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginChannelsTest {

    /** What a channel answered; NOTHING until it answers. */
    static final Object NOTHING = new Object();
    /**
     * Stored when the channel calls notImplemented; it is compared by identity, so no real reply
     * can equal it.
     */
    static final Object NOT_IMPLEMENTED = new Object();

    /**
     * Rebuilt by start() before every test, so each test begins with a fresh activity.
     */
    private MainActivity activity;
    private Application app;
    /**
     * Created only by the HTTP tests and null in all others, so stop() shuts down only a server
     * that exists.
     */
    private MockWebServer server;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        // A test that has already shut its server down sets this field to null, so the server is
        // not shut down a second time.
        if (server != null) server.shutdown();
    }

    /** A reply that lands in reply[0]. */
    static MethodChannel.Result into(Object[] reply) {
        // Every callback writes into the same slot, so a single call's outcome is always one
        // value.
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // The error message and details are dropped; an error with code "requestfail" is
                // stored as "error requestfail".
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        };
    }

    /** Sends a call as Dart would and waits up to 10 s for the reply. */
    public static Object call(MainActivity activity, String channel, String method, Object arguments) throws Exception {
        // The slot is an array so that both the Result callback and the await lambda can see a
        // change to it.
        Object[] reply = {NOTHING};
        activity.getFlutterView().send(channel, new MethodCall(method, arguments), into(reply));
        // If no reply arrives within 10 s, the result is still NOTHING rather than a failure;
        // Start prints it as "(no reply)".
        await(10000, () -> reply[0] != NOTHING);
        return reply[0];
    }

    /** Runs the main looper until condition holds or millis have passed. */
    public static void await(long millis, BooleanSupplier condition) throws Exception {
        // The condition is checked before each pass, so one that already holds returns at once;
        // otherwise each pass drains the main looper and then sleeps 10 ms, which lets replies
        // posted to the main thread from other threads arrive.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** FileProvider keeps the roots it first reads, but Robolectric gives each test new app directories. */
    public static void forgetFileProviderRoots() throws Exception {
        // Reads the private static field by name through reflection and clears its map, so the
        // next FileProvider lookup reads the roots again from the current test's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Expects an even number of arguments: alternating String keys and values. No arguments
        // give an empty map, an odd count throws ArrayIndexOutOfBoundsException, and a repeated
        // key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void clearCacheEmptiesTheCacheDir() throws Exception {
        File nested = new File(app.getCacheDir(), "web/page.html");
        nested.getParentFile().mkdirs();
        assertTrue(nested.createNewFile());

        // clearCache replies with the empty string and removes the nested "web" directory as well,
        // so the deletion is recursive.
        assertEquals("", call(activity, "flutter_clear_cache_plugin", "clearCache", null));
        assertFalse(nested.exists());
        assertFalse(new File(app.getCacheDir(), "web").exists());
        // A method name the channel does not know is answered with notImplemented.
        assertEquals(NOT_IMPLEMENTED, call(activity, "flutter_clear_cache_plugin", "clear", null));
    }

    @Test
    public void noticeStatusFollowsNotificationsAndOpensTheirSettings() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The status is the string "2" while notifications are enabled and "1" while they are
        // disabled.
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals("2", call(activity, "flutter_get_notice_status_plugin", "GetNoticeStatus", null));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("1", call(activity, "flutter_get_notice_status_plugin", "GetNoticeStatus", null));

        // OpenSetting replies with "" and starts the app's notification settings screen as a new
        // task.
        assertEquals("", call(activity, "flutter_get_notice_status_plugin", "OpenSetting", null));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fetchSendsGetAndPostAndAnswersTheBody() throws Exception {
        server = new MockWebServer();
        // Binding to port 0 on loopback lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        server.enqueue(new MockResponse().setBody("[1,2]"));
        // Queued responses are served in order, so the third fetch below receives the 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/api").toString();

        // Entries in the headers map are sent as request headers; an empty data map leaves the GET
        // without a body.
        assertEquals("{\"ok\":1}", call(activity, "mo_http_plugin", "fetch",
                map("method", "GET", "url", url, "headers", map("token", "t1"), "data", map())));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("t1", get.getHeader("token"));

        assertEquals("[1,2]", call(activity, "mo_http_plugin", "fetch",
                map("method", "POST", "url", url, "headers", map(), "data", map("name", "会议"))));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"name\":\"会议\"}", post.getBody().readUtf8());
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));

        // A non-2xx status still succeeds, with a JSON object that carries the status code, not
        // with an error.
        assertEquals("{\"requestfailcode\":404}", call(activity, "mo_http_plugin", "fetch",
                map("method", "GET", "url", url, "headers", map(), "data", map())));
        assertEquals(NOT_IMPLEMENTED, call(activity, "mo_http_plugin", "get", null));
    }

    @Test
    public void fetchAnswersEachCallAndItsFailures() throws Exception {
        server = new MockWebServer();
        // Answers by path rather than by queue order, so each concurrent call can be matched to
        // its own response.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Holding back the /slow headers for 300 ms lets /fast finish first; both replies
                // must still land in their own slots.
                if (request.getPath().equals("/slow")) return new MockResponse().setBody("{\"a\":1}").setHeadersDelay(300, TimeUnit.MILLISECONDS);
                return new MockResponse().setBody(request.getPath().equals("/text") ? "plain text" : "{\"b\":2}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Two calls in flight at once: each gets its own answer.
        Object[] slow = {NOTHING};
        Object[] fast = {NOTHING};
        activity.getFlutterView().send("mo_http_plugin", new MethodCall("fetch", map("method", "GET", "url", server.url("/slow").toString(), "headers", map(), "data", map())), into(slow));
        activity.getFlutterView().send("mo_http_plugin", new MethodCall("fetch", map("method", "GET", "url", server.url("/fast").toString(), "headers", map(), "data", map())), into(fast));
        await(10000, () -> slow[0] != NOTHING && fast[0] != NOTHING);
        assertEquals("{\"a\":1}", slow[0]);
        assertEquals("{\"b\":2}", fast[0]);

        // A 2xx body that is not JSON and a refused connection both answer with an error.
        assertEquals("error requestfail", call(activity, "mo_http_plugin", "fetch",
                map("method", "GET", "url", server.url("/text").toString(), "headers", map(), "data", map())));
        // The URL is captured before shutdown so the last fetch targets a port with nothing
        // listening.
        String closed = server.url("/").toString();
        server.shutdown();
        // Cleared so that stop() does not shut the server down again.
        server = null;
        assertEquals("error requestfail", call(activity, "mo_http_plugin", "fetch",
                map("method", "GET", "url", closed, "headers", map(), "data", map())));
    }

    @Test
    public void loadingShowsAndDismissesTheDialog() throws Exception {
        // show and dismiss succeed with a null result; null differs from NOTHING, so call()
        // returns at once.
        assertNull(call(activity, "mo_loading_plugin", "show", null));
        // The dialog that show opened is the most recent one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(call(activity, "mo_loading_plugin", "dismiss", null));
        assertFalse(dialog.isShowing());
        assertEquals(NOT_IMPLEMENTED, call(activity, "mo_loading_plugin", "hide", null));
    }

    @Test
    public void appSchemeOpensPackagesAndUris() throws Exception {
        // With "scheme", the argument is a package name: the app's own package launches
        // MainActivity and replies true, while an unknown package replies false and starts
        // nothing.
        assertEquals(true, call(activity, "mo_appscheme_plugin", "open", map("scheme", app.getPackageName())));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, call(activity, "mo_appscheme_plugin", "open", map("scheme", "no.such.app")));
        assertNull(shadowOf(app).getNextStartedActivity());

        Uri handled = Uri.parse("meeting://join?id=1");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.meeting";
        info.activityInfo.name = "JoinActivity";
        // Registering a ResolveInfo for the URI makes the package manager report a handler for it,
        // so opening it by "data" succeeds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(handled), info);
        assertEquals(true, call(activity, "mo_appscheme_plugin", "open", map("data", handled.toString())));
        // The view intent is started from the activity rather than the application, so it is read
        // from the activity's shadow.
        assertEquals(handled, shadowOf(activity).getNextStartedActivity().getData());
        // A URI that no registered activity resolves gives false.
        assertEquals(false, call(activity, "mo_appscheme_plugin", "open", map("data", "nothing://here")));
        assertEquals(NOT_IMPLEMENTED, call(activity, "mo_appscheme_plugin", "close", map()));
    }
}
