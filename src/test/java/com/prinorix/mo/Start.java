/*
 * Runs as a single Robolectric test used as a manual driver. It points the app at a local meeting
 * server through the meeting.server system property, builds MainActivity, and opens EntryActivity
 * if a URL is given. It then replays each call in the calls property through
 * PluginChannelsTest.call and prints the replies, toasts and started activities to standard
 * output. Arguments are parsed with org.json, and toDart turns them into the plain maps and lists
 * the channels receive.
 */
package com.prinorix.mo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.prinorix.mo.x5.EntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meetingserver.MeetingServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example: does the Flutter engine's part. It starts the meeting server
 * stand-in and the app as a device would, then delivers the calls of -Dcalls ("channel method {json}", separated by " | ") as Dart would
 * and prints each reply and each activity the app started. -Durl opens the X5 page screen on that URL.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // The file path is relative to the working directory, and port 0 lets the server pick a
        // free port.
        MeetingServer server = MeetingServer.start(new File("stubs/meetingserver/meetings.json"), 0);
        // Set before MainActivity is built, so any code that reads it during startup sees this
        // server.
        System.setProperty("meeting.server", server.url());
        System.out.println("meeting server " + server.url() + " (stubs/meetingserver/meetings.json)");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getName() + " and " + activity.getComponentName().getClassName());
        if (System.getProperty("url") != null) {
            // As the Flutter app's caller does: set the page, then start the X5 page screen.
            EntryActivity.url = System.getProperty("url");
            Robolectric.buildActivity(EntryActivity.class).setup();
            System.out.println("opened " + EntryActivity.class.getName() + ", loading " + shadowOf((WebView) EntryActivity.webView.getChildAt(0)).getLastLoadedUrl());
        }
        // For example, "mo_loading_plugin show | mo_loading_plugin dismiss" gives two calls. With
        // no calls property there is one empty segment, which is skipped like any segment with
        // fewer than two words.
        for (String line : System.getProperty("calls", "").split("\\|")) {
            // A limit of three parts keeps the JSON argument whole, even when it contains spaces.
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) continue;
            // nextValue accepts an object, an array or a bare scalar.
            Object arguments = parts.length == 3 ? toDart(new JSONTokener(parts[2]).nextValue()) : null;
            Object reply = PluginChannelsTest.call(activity, parts[0], parts[1], arguments);
            System.out.println(parts[0] + " " + parts[1] + " -> " + (reply == PluginChannelsTest.NOTHING ? "(no reply)"
                    : reply == PluginChannelsTest.NOT_IMPLEMENTED ? "(not implemented)" : reply));
            Intent[] started = new Intent[1];
            // Waits up to 5 s for the first started activity, because a start can follow the
            // reply. That intent is taken off the queue, so the loop below starts with it.
            PluginChannelsTest.await(5000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            Intent intent = started[0];
            // Toasts are checked only after the wait, so any toast shown alongside a started
            // activity is also printed.
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            for (; intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                System.out.println("  started activity " + intent.getComponent() + " action=" + intent.getAction() + " data=" + intent.getData());
                if (intent.getExtras() != null) {
                    for (String key : intent.getExtras().keySet()) {
                        System.out.println("    " + key + " = " + intent.getExtras().get(key));
                    }
                }
            }
            // Resetting here stops the next call from printing this toast again.
            ShadowToast.reset();
        }
        server.stop();
    }

    /** JSON as Dart's standard codec hands it over: maps and lists. */
    private static Object toDart(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toDart(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toDart(((JSONArray) json).get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null, and other scalars pass through as org.json produced
        // them; a HashMap does not keep the JSON key order.
        return json == JSONObject.NULL ? null : json;
    }
}
