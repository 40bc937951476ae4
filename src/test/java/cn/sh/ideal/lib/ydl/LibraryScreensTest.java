/*
 * Exercises the library's screen-level pieces under Robolectric, mostly on a fresh
 * AppCompatActivity from host(). The areas are RecyclerView and pager adapters, loading and
 * progress dialogs, the PermissionActivity round trip, the scheme activity, device admin, floating
 * views, custom views, long press and Glide image binding. Tests drive views by direct calls,
 * synthetic MotionEvents and idling the main looper, since posted work runs only when the looper
 * is idled. Where work may finish off the main thread, as with filtering and image loading,
 * PluginChannelsTest.await polls a condition until it holds or the time runs out.
 */
package cn.sh.ideal.lib.ydl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sh.ideal.lib.ydl.adapter.common.BaseFilterRvAdapter;
import cn.sh.ideal.lib.ydl.adapter.common.BaseRvAdapter;
import cn.sh.ideal.lib.ydl.adapter.common.BaseViewHolder;
import cn.sh.ideal.lib.ydl.adapter.viewPage.BaseFragmentPagerAdapter;
import cn.sh.ideal.lib.ydl.adapter.viewPage.ItemFragment;
import cn.sh.ideal.lib.ydl.base.dialog.BaseProgressDialog;
import cn.sh.ideal.lib.ydl.databinding.BindUtil;
import cn.sh.ideal.lib.ydl.device.DeviceAdminUtil;
import cn.sh.ideal.lib.ydl.device.MyDeviceAdminReceiver;
import cn.sh.ideal.lib.ydl.dialog.LoadingDialogUtil;
import cn.sh.ideal.lib.ydl.dialog.UnShowDialog;
import cn.sh.ideal.lib.ydl.permission.PermissionActivity;
import cn.sh.ideal.lib.ydl.permission.PermissionCallback;
import cn.sh.ideal.lib.ydl.permission.PermissionUtil;
import cn.sh.ideal.lib.ydl.util.ToastUtil;
import cn.sh.ideal.lib.ydl.util.apptask.AppTaskHelper;
import cn.sh.ideal.lib.ydl.util.dialog.DialogUtil;
import cn.sh.ideal.lib.ydl.util.floatview.FloatUtil;
import cn.sh.ideal.lib.ydl.util.scheme.SchemeActivity;
import cn.sh.ideal.lib.ydl.util.view.LongClickUtil;
import cn.sh.ideal.lib.ydl.view.FaceRectView;
import cn.sh.ideal.lib.ydl.view.StrokeTextView;

import com.prinorix.mo.PluginChannelsTest;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import androidx.recyclerview.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds and fully sets up a new activity, so tests do not share dialogs, fragments
     * or started intents.
     */
    private AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Filters by substring. It reuses the library's loading dialog layout only because that layout
     * has a tvTip TextView to bind into.
     */
    static class Names extends BaseFilterRvAdapter<String> {
        Names(List<String> names) {
            super(names);
        }

        @Override
        public void bindData(BaseViewHolder holder, String data) {
            holder.setText(R.id.tvTip, data);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.ydl_loading_dialog_bg;
        }

        @Override
        protected boolean isNeed(String data, String filter) {
            return data.contains(filter);
        }
    }

    /**
     * Measures and lays the list out at exactly 400x400 so that view holders exist for the visible
     * rows. findViewHolderForAdapterPosition needs this, and a second call after an insert rebinds
     * the rows.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
    }

    /** Lays the rows out, adds an item at the top, then clicks the row that was second: what it reports. */
    private static String clickAfterInsertAbove(BaseRvAdapter<String> adapter) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // With no item animator, the insert is applied directly on the next layout, without
        // animation holders.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        String[] clicked = new String[1];
        // Records the position followed by the item, e.g. a row at position 2 showing 会议一 reports
        // "2会议一".
        adapter.setOnItemClickListener((v, position, bean) -> clicked[0] = position + bean);
        layOut(list);
        // The row view is taken before the insert; after it the same view sits one position lower.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        adapter.addItem(0, "早会");
        layOut(list);
        row.performClick();
        return clicked[0];
    }

    @Test
    public void adaptersBindClickAndFilter() throws Exception {
        AppCompatActivity activity = host();
        RecyclerView list = new RecyclerView(activity);
        List<String> names = new ArrayList<>(Arrays.asList("会议一", "周会", "会议二"));
        BaseRvAdapter<String> adapter = new BaseRvAdapter<String>(names) {
            @Override
            public void bindData(BaseViewHolder holder, String data) {
                ((TextView) holder.itemView).setText(data);
            }

            @Override
            protected int getLayoutResId() {
                // The layout id is 0 because getLayoutView supplies a plain TextView, which
                // onCreateViewHolder then uses as the row.
                return 0;
            }

            @Override
            protected View getLayoutView(Context context, android.view.ViewGroup viewGroup) {
                return new TextView(context);
            }
        };
        String[] clicked = new String[1];
        adapter.setOnItemClickListener((v, position, bean) -> clicked[0] = position + bean);
        BaseViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("周会", ((TextView) holder.itemView).getText().toString());
        adapter.addItem(0, "新会");
        // Index 9 is past the end of the three-item list, so this add is dropped. The count grows
        // only by the earlier insert, from 3 to 4.
        adapter.addItem(9, "越界");
        assertEquals(4, adapter.getItemCount());

        // Built over the same names list, which now holds four items. Filtering for 会议 keeps 会议一
        // and 会议二, so position 1 binds 会议二, and an empty filter brings all four back.
        Names filtered = new Names(names);
        filtered.getFilter().filter("会议");
        // The filter publishes its results through the main looper, so the count changes only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, filtered.getItemCount());
        BaseViewHolder row = filtered.onCreateViewHolder(new LinearLayout(activity), 0);
        filtered.onBindViewHolder(row, 1);
        assertEquals("会议二", ((TextView) row.getView(R.id.tvTip)).getText().toString());
        filtered.getFilter().filter("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, filtered.getItemCount());

        // A row keeps reporting the item it shows after an item is added above it.
        assertEquals("2会议一", clickAfterInsertAbove(filtered));
        assertEquals("2新会", clickAfterInsertAbove(adapter));
        // Under a filter, an added or removed item shows once the filter has run again.
        filtered.getFilter().filter("会议");
        // Waits for the count rather than idling once, as the filter may finish its work on
        // another thread.
        PluginChannelsTest.await(5000, () -> filtered.getItemCount() == 2);
        filtered.addItem(0, "会议零");
        // The added item matches 会议, so it shows after refiltering: 2 becomes 3. Removing index 0
        // brings it back to 2.
        PluginChannelsTest.await(5000, () -> filtered.getItemCount() == 3);
        assertEquals(3, filtered.getItemCount());
        filtered.removeItem(0);
        PluginChannelsTest.await(5000, () -> filtered.getItemCount() == 2);
        assertEquals(2, filtered.getItemCount());

        Fragment first = new Fragment();
        // Each ItemFragment pairs a title with a fragment. getItem returns that exact fragment
        // instance and getPageTitle its title.
        BaseFragmentPagerAdapter pages = new BaseFragmentPagerAdapter(activity.getSupportFragmentManager(),
                Arrays.asList(new ItemFragment("一", first), new ItemFragment("二", new Fragment())));
        assertEquals(2, pages.getCount());
        assertSame(first, pages.getItem(0));
        assertEquals("二", pages.getPageTitle(1));
    }

    @Test
    public void dialogsShowAndDismiss() throws Exception {
        AppCompatActivity activity = host();
        // show returns an UnShowDialog whose get() gives the shown DialogFragment, with the given
        // text in tvTip.
        UnShowDialog loading = LoadingDialogUtil.show(activity.getSupportFragmentManager(), "加载中");
        assertTrue(loading.get().getDialog().isShowing());
        assertEquals("加载中", ((TextView) loading.get().getDialog().findViewById(R.id.tvTip)).getText().toString());
        // A second show without text replaces the first: after idling, the first fragment is no
        // longer added and tvTip is GONE. dismiss then clears the reference, so get() returns
        // null.
        UnShowDialog second = LoadingDialogUtil.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.get().isAdded());
        assertEquals(View.GONE, second.get().getDialog().findViewById(R.id.tvTip).getVisibility());
        second.dismiss();
        assertNull(second.get());

        BaseProgressDialog progress = BaseProgressDialog.newInstance(activity);
        progress.show();
        // The progress dialog's content view holds the progress bar as its first child.
        assertSame(progress.getProgressBar(), ((android.view.ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0));
        // getResId looks a resource up by name, type and package. The app's colorAccent resolves
        // to #FF1E88E5, and in the android package "ok" resolves to the framework string id.
        assertEquals(app.getColor(cn.sh.ideal.lib.ydl.util.ResourceUtil.getResId(app, "colorAccent", "color", app.getPackageName())), Color.parseColor("#FF1E88E5"));
        assertEquals(android.R.string.ok, cn.sh.ideal.lib.ydl.util.ResourceUtil.getResId(app, "ok", "string", "android"));

        // Shown from a worker thread, then again: one dismiss closes what is on screen.
        Throwable[] failed = {null};
        Thread worker = new Thread(() -> DialogUtil.Loading.showProgress(activity, "请稍候"));
        // Any exception on the worker thread is kept in failed and asserted null, since an
        // uncaught one would not fail the test by itself.
        worker.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        worker.start();
        worker.join();
        assertNull(failed[0]);
        // The dialog appears only after idling, so a call from the worker thread shows it through
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = DialogUtil.Loading.getDialog();
        assertTrue(first.isShowing());
        DialogUtil.Loading.showProgress(activity, "请稍候");
        shadowOf(Looper.getMainLooper()).idle();
        DialogUtil.Loading.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        // The second show happened while the first dialog was up, yet a single dismiss hides both
        // the first dialog and the current one.
        assertFalse(first.isShowing());
        assertFalse(DialogUtil.Loading.getDialog().isShowing());

        // The loading dialog comes back with its text when the screen is recreated.
        ActivityController<AppCompatActivity> rotating = Robolectric.buildActivity(AppCompatActivity.class).setup();
        LoadingDialogUtil.show(rotating.get().getSupportFragmentManager(), "加载中");
        rotating.recreate();
        // The restored fragment is found by its "fm_loading" tag and still shows the text after
        // recreate, so the text survives in the fragment's saved state.
        DialogFragment restored = (DialogFragment) rotating.get().getSupportFragmentManager().findFragmentByTag("fm_loading");
        assertEquals("加载中", ((TextView) restored.getDialog().findViewById(R.id.tvTip)).getText().toString());
    }

    /**
     * Records callbacks as strings in call order, so tests can assert both which callbacks fired
     * and how many.
     */
    static class Recorder implements PermissionCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAllPermissionGranted() {
            events.add("granted");
        }

        @Override
        public void onPermissionReject(List<String> permissions) {
            events.add("reject " + permissions);
        }

        @Override
        public void onShouldShowRational(List<String> permissions, boolean permanentDenied) {
            events.add("rational " + permissions);
        }
    }

    @Test
    public void permissionsAreRequestedThroughPermissionActivity() {
        AppCompatActivity activity = host();
        Recorder recorder = new Recorder();
        PermissionActivity.request(activity, new String[]{Manifest.permission.CAMERA}, recorder);
        // request starts PermissionActivity with the permission array under KEY_PERMISSIONS. The
        // activity asks the system for them as soon as it is set up.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(intent.getStringArrayExtra(PermissionActivity.KEY_PERMISSIONS)));
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        // Request code 100 with a denial reports one reject carrying the denied list, and the
        // screen finishes.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("reject [android.permission.CAMERA]"), recorder.events);
        assertTrue(screen.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.isGranted(app, Manifest.permission.CAMERA));
        PermissionActivity.request(activity, new String[]{Manifest.permission.CAMERA}, recorder);
        // With the permission already granted, setup alone reports granted as the second event,
        // without any results callback.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("granted", recorder.events.get(1));

        // An interrupted request comes back with empty arrays and reports nothing.
        PermissionActivity.request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, recorder);
        PermissionActivity asked = Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Empty arrays leave the events at two, and the screen still finishes.
        asked.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(2, recorder.events.size());
        assertTrue(asked.isFinishing());

        try {
            // The overlay permission is refused with a RuntimeException rather than being
            // requested at run time.
            PermissionUtil.request(activity, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, null);
            fail("the overlay permission is not requested at run time");
        } catch (RuntimeException expected) {
        }

        // With null, the message lists the missing permissions numbered from 1 and ends with a
        // pointer to settings.
        PermissionUtil.showGoSettingDialog(activity, null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("以下权限未开启：\n1、存储（读写文件）\n") && message.endsWith("请在设置中手动打开权限"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings;
        // Other activities may have been started on the application earlier, so intents are
        // skipped until the app details settings one, which must carry this app's package URI.
        do {
            settings = shadowOf(app).getNextStartedActivity();
        } while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
    }

    @Test
    public void schemeActivityOpensFromOutsideTheAppAndTakesANewUri() throws Exception {
        YdlUtil.init(app);
        ActivityController<SchemeActivity> controller = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mo://meeting?cid=1"))).setup();
        SchemeActivity scheme = controller.get();
        // inApp is a field of the superclass, read by reflection. It is false when the activity is
        // opened from a VIEW intent.
        Field inApp = scheme.getClass().getSuperclass().getDeclaredField("inApp");
        inApp.setAccessible(true);
        assertFalse((Boolean) inApp.get(scheme));
        // The cid query parameter is read from the URI the activity was launched with.
        assertEquals("1", scheme.getIntent().getData().getQueryParameter("cid"));

        // Android relaunches the activity with the intent it holds; Robolectric's recreate would
        // reattach the one it was built with, so the held intent is checked.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mo://meeting?cid=2")));
        assertEquals("2", scheme.getIntent().getData().getQueryParameter("cid"));

        // An app with no task of its own has nothing to bring to the front.
        AppTaskHelper.moveToFront(app);
    }

    @Test
    public void deviceAdminActivatesLocksAndDeactivates() {
        AppCompatActivity activity = host();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);

        // active asks the system to add MyDeviceAdminReceiver as device admin, through an
        // ACTION_ADD_DEVICE_ADMIN intent naming that component.
        DeviceAdminUtil.active(activity);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Once the shadow marks the admin active, isAdminActive agrees, lockScreen locks the
        // keyguard and unActive removes the admin again.
        shadowOf(dpm).setActiveAdmin(admin);
        assertTrue(DeviceAdminUtil.isAdminActive(app));
        DeviceAdminUtil.lockScreen(app);
        assertTrue(((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        DeviceAdminUtil.unActive(app);
        assertFalse(DeviceAdminUtil.isAdminActive(app));

        // ToastUtil is initialised before onEnabled, whose toast text is then checked.
        ToastUtil.init(app);
        new MyDeviceAdminReceiver().onEnabled(app, new Intent());
        assertEquals("激活了", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both the down time and the event time are now, and the meta state is 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void floatingViewFollowsTheFingerLeavesAndAsksForTheOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View floating = new View(activity);
        FloatUtil.addToActivity(activity, floating);
        assertTrue(floating.isAttachedToWindow());
        floating.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 130, 40));
        floating.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 90));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floating.getLayoutParams();
        // Moving from (130, 40) to (200, 90) shifts the margins by the finger's travel: 70 across
        // and 50 down.
        assertEquals(70, params.leftMargin);
        assertEquals(50, params.topMargin);
        FloatUtil.removeViewFromWindow(floating);
        assertNull(floating.getParent());

        // Without overlay permission, adding to the application window opens the overlay settings
        // instead. NEW_TASK is set because the start comes from outside an activity.
        FloatUtil.addViewToApplicationWindow(new View(app));
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertTrue((overlay.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the overlay allowed, a view shown in the activity moves over to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        FloatUtil.addToActivity(activity, floating);
        // The view is first in the activity and then moves to the window manager, so its layout
        // params change type.
        FloatUtil.addViewToApplicationWindow(floating);
        assertTrue(floating.getLayoutParams() instanceof WindowManager.LayoutParams);
    }

    @Test
    public void viewsTakeTheirAttributesDrawFacesAndLongPressWaits() {
        AppCompatActivity activity = host();
        // innnerColor is the attribute name as declared. After a draw, the paint holds the inner
        // colour.
        StrokeTextView stroke = new StrokeTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.innnerColor, "#FF112233").addAttribute(R.attr.outerColor, "#FF445566").build());
        stroke.setText("描边");
        stroke.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.parseColor("#FF112233"), stroke.getPaint().getColor());

        FaceRectView faces = new FaceRectView(activity);
        // Camera.Face rects span -1000..1000 on both axes. On a 200x100 view the rect -500..0 maps
        // to x 50..100 and y 25..50, so the edge pixels at x 50 and x 100 are green. The inside
        // point (75, 37) and the outside point (150, 40) stay clear.
        faces.layout(0, 0, 200, 100);
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(-500, -500, 0, 0);
        faces.setRect(new Camera.Face[]{face});
        Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        faces.draw(new Canvas(drawn));
        assertEquals(Color.GREEN, drawn.getPixel(50, 40));
        assertEquals(Color.GREEN, drawn.getPixel(100, 40));
        assertEquals(0, drawn.getPixel(75, 37));
        assertEquals(0, drawn.getPixel(150, 40));

        View view = new View(activity);
        int[] longClicks = {0};
        // The long press fires after 800 ms of holding. A move of 90 px cancels it, a still press
        // held for a second fires once, and a cancel stops the pending one.
        LongClickUtil.setLongClick(new Handler(Looper.getMainLooper()), view, 800, v -> ++longClicks[0] > 0);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 10));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, longClicks[0]);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, longClicks[0]);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, longClicks[0]);
    }

    /**
     * Encodes a solid-colour bitmap of the given size as PNG bytes, for serving or for Base64
     * text.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits for Glide to set the image, then reads its size and colour back. */
    private static void assertShows(ImageView view, int width, int height, int color) throws Exception {
        PluginChannelsTest.await(10000, () -> view.getDrawable() != null);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
        // The centre pixel is checked, so the whole image only has to be the expected colour at
        // its middle.
        assertEquals(color, shown.getPixel(width / 2, height / 2));
    }

    @Test
    public void imagesBindFromAUrlAndFromBase64() throws Exception {
        AppCompatActivity activity = host();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(24, 16, Color.RED))));
        // Binds to loopback on port 0, so the system picks a free port. The single queued response
        // serves the one request Glide makes.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            ImageView fromUrl = new ImageView(activity);
            fromUrl.setLayoutParams(new FrameLayout.LayoutParams(24, 16));
            BindUtil.loadImageUrl(fromUrl, server.url("/red.png").toString());
            assertShows(fromUrl, 24, 16, Color.RED);
        } finally {
            // The server is shut down even when the assertion fails.
            server.shutdown();
        }

        ImageView fromBase64 = new ImageView(activity);
        fromBase64.setLayoutParams(new FrameLayout.LayoutParams(10, 20));
        // DEFAULT encoding wraps its output with line breaks, which loadImageBase64 must decode
        // through.
        BindUtil.loadImageBase64(fromBase64, android.util.Base64.encodeToString(png(10, 20, Color.BLUE), android.util.Base64.DEFAULT));
        assertShows(fromBase64, 10, 20, Color.BLUE);
    }
}
