/*
 * Opens EntryActivity on a fixed URL before every test and reaches its WebView through the static
 * webView container. It then drives the shadow web view's chrome client, hit-test result and
 * long-click listener directly. The tests check progress and title display, the back and close
 * buttons, the image long-press dialog, and teardown when the activity stops.
 */
package com.prinorix.mo.x5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorix.mo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    private ActivityController<EntryActivity> controller;
    private EntryActivity activity;
    private WebView page;

    @Before
    public void open() {
        // Static, so it must be set before the activity is built, because the page is loaded
        // during setup.
        EntryActivity.url = "http://127.0.0.1:8080/notice.html";
        controller = Robolectric.buildActivity(EntryActivity.class).setup();
        activity = controller.get();
        // The WebView is the first child of the static container.
        page = (WebView) EntryActivity.webView.getChildAt(0);
    }

    @Test
    public void loadsTheUrlAndShowsProgressAndTitle() {
        assertEquals("http://127.0.0.1:8080/notice.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        ProgressBar bar = activity.findViewById(R.id.mprogress);
        // Progress 100 hides the bar; any lower value, such as 40, shows it and sets its progress.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());

        TextView title = activity.findViewById(R.id.tv_title);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "一二三四五六七八九十一二三四五");
        // The 15-character title keeps its first 12 characters plus "..."; the 4-character title
        // is shown whole.
        assertEquals("一二三四五六七八九十一二...", title.getText().toString());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "会议通知");
        assertEquals("会议通知", title.getText().toString());
    }

    @Test
    public void backIconGoesBackInHistoryThenFinishes() {
        ShadowWebView shadow = shadowOf(page);
        shadow.setCanGoBack(true);
        // With history available, the back icon calls goBack instead of finishing.
        activity.findViewById(R.id.image_close).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadow.setCanGoBack(false);
        activity.findViewById(R.id.image_close).performClick();
        // Once there is no history, the count stays at 1 and the click finishes the activity.
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeTextFinishes() {
        shadowOf(page).setCanGoBack(true);
        // The close text finishes even when the page could still go back.
        activity.findViewById(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnAnImageOpensTheDialogOnly() {
        WebView.HitTestResult text = new WebView.HitTestResult();
        text.setType(WebView.HitTestResult.EDIT_TEXT_TYPE);
        shadowOf(page).setHitTestResult(text);
        // A long press on anything other than an image is not consumed and opens no dialog.
        assertFalse(shadowOf((View) page).getOnLongClickListener().onLongClick(page));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        WebView.HitTestResult image = new WebView.HitTestResult();
        image.setType(WebView.HitTestResult.IMAGE_TYPE);
        image.setExtra("http://127.0.0.1:8080/a.png");
        shadowOf(page).setHitTestResult(image);
        // On an image hit, the press is consumed and a two-item dialog is shown.
        assertTrue(shadowOf((View) page).getOnLongClickListener().onLongClick(page));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void stoppingDestroysThePageAndFinishes() {
        // Pausing and then stopping is enough to destroy the WebView and finish the activity.
        controller.pause().stop();
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertTrue(activity.isFinishing());
    }
}
