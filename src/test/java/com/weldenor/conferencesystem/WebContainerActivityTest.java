/*
 * Starts WebContainerActivity with intents from getCallingIntent and checks, through the shadow of
 * the HiWebLayout's web view, which URL it loads and which JavaScript it evaluates. The tests
 * cover params, the share/url override file with its reload broadcast, and forwarding the back
 * key. They also cover push messages written to the system calendar through a fake provider, new
 * intents, locale, notification settings, orientation and module lookup. setUp turns notifications
 * on, so only the test that turns them off sees the settings screen open.
 */
package com.weldenor.conferencesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldenor.browser.ui.HiWebLayout;
import com.weldenor.media.web.module.Camera;
import com.weldenor.media.web.module.General;
import com.weldenor.media.web.module.Mic;
import com.weldenor.media.web.module.Speaker;
import com.weldenor.media.web.module.Wnd;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebContainerActivityTest {

    /**
     * With no url file present, the loaded URL is this page followed by "#/?params=" and the
     * params.
     */
    static final String PAGE = "file:///android_asset/weldenor_web/index.html";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications stay enabled unless a test turns them off, so starting the activity does
        // not open the settings screen.
        shadowOf(nm).setNotificationsEnabled(true);
    }

    /**
     * Public and static so that BrowserAppAndReceiversTest can read the same web view.
     */
    public static ShadowWebView web(WebContainerActivity activity) {
        HiWebLayout layout = activity.findViewById(R.id.web_container_layout);
        return shadowOf((WebView) layout.getWebView());
    }

    private ActivityController<WebContainerActivity> start(Intent intent) {
        return Robolectric.buildActivity(WebContainerActivity.class, intent).setup();
    }

    @Test
    public void loadsThePageWithPlainOrBase64Params() {
        String params = "{\"cid\":\"1001\"}";
        assertEquals(PAGE + "#/?params=" + params,
                web(start(WebContainerActivity.getCallingIntent(app, params)).get()).getLastLoadedUrl());

        // The expected value is built with the same Base64 flags, so the activity must encode the
        // params exactly this way when passed true.
        String encoded = Base64.encodeToString(params.getBytes(), Base64.URL_SAFE);
        assertEquals(PAGE + "#/?params=" + encoded,
                web(start(WebContainerActivity.getCallingIntent(app, params, true, null)).get()).getLastLoadedUrl());
        assertTrue(encoded.indexOf('+') < 0 && encoded.indexOf('/') < 0);
    }

    @Test
    public void urlFileReplacesThePageAndReloadBroadcastReadsItAgain() throws Exception {
        // The first line of this file replaces the default page, and the params are still appended
        // to it.
        File urlFile = new File(app.getExternalFilesDir("share"), "url");
        write(urlFile, "http://127.0.0.1:8080/meeting.html");
        WebContainerActivity activity = start(WebContainerActivity.getCallingIntent(app, "p")).get();
        assertEquals("http://127.0.0.1:8080/meeting.html#/?params=p", web(activity).getLastLoadedUrl());

        write(urlFile, "http://127.0.0.1:8080/other.html");
        // The broadcast makes the activity read the url file again and reload with the new
        // address.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.weldenor.conferenceystem.ACTION_RELOAD_WEBVIEW"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8080/other.html#/?params=p", web(activity).getLastLoadedUrl());
    }

    @Test
    public void backKeyIsPushedToThePage() {
        WebContainerActivity activity = start(WebContainerActivity.getCallingIntent(app, "p")).get();
        // The key-down event reaches the page as event.keyEvent, with the key code's name and
        // action 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        String js = web(activity).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"method\":\"event.keyEvent\"") && js.contains("\"keyCode\":\"KEYCODE_BACK\"") && js.contains("\"action\":0"));
    }

    /** The system calendar: it has no calendar yet and numbers what is inserted. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance created by Robolectric recorded;
         * the lists are kept in insertion order.
         */
        static final List<Uri> uris = new ArrayList<>();
        static final List<ContentValues> values = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null cursor means every query finds nothing, so the code under test inserts a
            // calendar before its event.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues contentValues) {
            uris.add(uri);
            values.add(contentValues);
            // Returns the URI without any query string, with the running count as its id: the
            // first insert gets 1, the second 2 and the third 3.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), uris.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues contentValues, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pushMessageAddsCalendarEventAndReachesThePageOnceLoaded() {
        // Registers the fake provider under the calendar authority so the activity's inserts reach
        // it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Intent intent = WebContainerActivity.getCallingIntent(app, "p")
                .putExtra("PUSH_MSG", "{\"name\":\"周会\",\"cid\":\"1001\",\"duration\":\"3600\",\"beginTime\":\"1790000000\",\"moderator\":\"张三\"}");
        WebContainerActivity activity = start(intent).get();
        // Nothing is written before the page has finished loading.
        assertTrue(CalendarProvider.uris.isEmpty());

        HiWebLayout layout = activity.findViewById(R.id.web_container_layout);
        // Finishing the page triggers handling of the pending push message.
        web(activity).getWebViewClient().onPageFinished(layout.getWebView(), PAGE);

        // Three inserts, in order: a local calendar, the event and its reminder.
        assertEquals(3, CalendarProvider.uris.size());
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, CalendarProvider.values.get(0).getAsString(CalendarContract.Calendars.ACCOUNT_TYPE));
        ContentValues event = CalendarProvider.values.get(1);
        assertEquals(CalendarContract.Events.CONTENT_URI, CalendarProvider.uris.get(1));
        assertEquals(1L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        // The title joins the name and the cid: "周会" plus "1001".
        assertEquals("周会1001", event.getAsString(CalendarContract.Events.TITLE));
        // beginTime is in seconds: 1790000000 × 1000 gives the start in milliseconds, and adding
        // 3600 s of duration gives 1790003600000.
        assertEquals(1790000000000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1790003600000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        ContentValues reminder = CalendarProvider.values.get(2);
        // The event was the second insert, so the provider gave it id 2; the reminder fires 10
        // minutes ahead.
        assertEquals(2L, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(10, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        String js = web(activity).getLastEvaluatedJavascript();
        // The push message's fields are also passed to the page as
        // event.sys.didReceiveNotification.
        assertTrue(js, js.contains("event.sys.didReceiveNotification") && js.contains("\"beginTime\":\"1790000000\"") && js.contains("\"moderator\":\"张三\""));
    }

    @Test
    public void newIntentReloadsWithItsParams() {
        ActivityController<WebContainerActivity> controller = start(WebContainerActivity.getCallingIntent(app, "old"));
        // A new intent reloads the same page with the new params.
        controller.newIntent(WebContainerActivity.getCallingIntent(app, "new"));
        assertEquals(PAGE + "#/?params=new", web(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void savedLocaleIsAppliedAndChineseIsTheDefault() {
        WebContainerActivity plain = start(WebContainerActivity.getCallingIntent(app, "p")).get();
        // Without a saved locale, the activity shows Chinese.
        assertEquals("zh", plain.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // With the device qualifiers set to US English, the locale follows and the page shows
        // English.
        RuntimeEnvironment.setQualifiers("en-rUS");
        WebContainerActivity english = start(WebContainerActivity.getCallingIntent(app, "p", false, null)).get();
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void disabledNotificationsOpenTheirSettingsOnce() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        start(WebContainerActivity.getCallingIntent(app, "p"));
        // Starting the activity creates the notification channel; with notifications enabled, no
        // settings screen opens.
        assertNotNull(nm.getNotificationChannel("com.weldenor.conferencesystem_update_notification"));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<WebContainerActivity> controller = start(WebContainerActivity.getCallingIntent(app, "p"));
        // When notifications are off, startup opens the app's notification settings.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // A pause and resume does not open the settings screen a second time.
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void orientationChangeTellsThePageToResize() {
        WebContainerActivity activity = start(WebContainerActivity.getCallingIntent(app, "p")).get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration change makes the page run JavaScript that contains "resize".
        activity.onConfigurationChanged(landscape);
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("resize"));
    }

    @Test
    public void findsTheFiveModulesByName() {
        WebContainerActivity activity = start(WebContainerActivity.getCallingIntent(app, "p")).get();
        assertTrue(activity.onFindModule("camera") instanceof Camera);
        assertTrue(activity.onFindModule("mic") instanceof Mic);
        assertTrue(activity.onFindModule("speaker") instanceof Speaker);
        assertTrue(activity.onFindModule("general") instanceof General);
        assertTrue(activity.onFindModule("wnd") instanceof Wnd);
        // A name with no matching module returns null.
        assertNull(activity.onFindModule("screen"));
    }

    /**
     * FileWriter replaces the file's contents and uses the platform default charset.
     */
    static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
