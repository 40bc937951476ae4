/*
 * Runs under Robolectric against the application from RuntimeEnvironment, covering one area of the
 * library's static helpers per test. The areas are camera size and face choice, bitmap compression
 * and rotation, share intents, system information with a USB permission round trip, asset copying,
 * APK metadata read through aapt, and FileProvider content URIs. Each test calls the helpers
 * directly. It then checks the value returned, or the Intent the shadowed activity or application
 * recorded as started. The APK test needs the aapt tool on the path, the framework resources APK
 * at the fixed path, and a target/resources.ap_ file relative to the working directory.
 */
package cn.sh.ideal.lib.ydl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import cn.sh.ideal.lib.ydl.camera.CameraUtil;
import cn.sh.ideal.lib.ydl.java.apk.ApkInfoBean;
import cn.sh.ideal.lib.ydl.java.apk.ApkInfoUtil;
import cn.sh.ideal.lib.ydl.root.SystemPropertiesUtil;
import cn.sh.ideal.lib.ydl.util.ProcessUtil;
import cn.sh.ideal.lib.ydl.util.UsbUtil;
import cn.sh.ideal.lib.ydl.util.display.DisplayUtil;
import cn.sh.ideal.lib.ydl.util.face.CameraFaceUtil;
import cn.sh.ideal.lib.ydl.util.file.AssetsUtil;
import cn.sh.ideal.lib.ydl.util.img.ImgCompressUtil;
import cn.sh.ideal.lib.ydl.util.img.ImgUtil;
import cn.sh.ideal.lib.ydl.util.screen.ScreenUtil;
import cn.sh.ideal.lib.ydl.util.service.AM;
import cn.sh.ideal.lib.ydl.util.service.PM;
import cn.sh.ideal.lib.ydl.util.share.SystemShareUtil;
import cn.sh.ideal.lib.ydl.util.share.WechatShareUtil;

import com.prinorix.mo.PluginChannelsTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryDeviceTest {

    /**
     * One Robolectric application serves every test in the class, and each test reads its files
     * dir, cache dir and system services from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraPicksThePreviewSizeAndTheNearestFace() {
        // The shadowed Camera is needed only as the outer instance for Camera.Size, which is a
        // non-static inner class.
        Camera camera = Camera.open();
        java.util.List<Camera.Size> sizes = Arrays.asList(camera.new Size(640, 480), camera.new Size(1280, 720), camera.new Size(1920, 1080));
        // A 1280x760 target picks 1280x720. A 1000x1000 target picks the largest size, 1920x1080,
        // rather than 1280x720.
        assertSame(sizes.get(1), CameraUtil.getBestPreviewSize(sizes, 1280, 760));
        assertSame(sizes.get(2), CameraUtil.getBestPreviewSize(sizes, 1000, 1000));
        // The video fills the container's width when it is wider than the container, else its height.
        assertEquals(new Point(1000, 562), CameraUtil.getBestSurfaceViewSize(new Point(1920, 1080), new Point(1000, 1000)));
        // Worked numbers: 640/480 is about 1.33, narrower than 1000/500 = 2, so the height is 500
        // and the width is 500*640/480 = 666.7, truncated to 666.
        assertEquals(new Point(666, 500), CameraUtil.getBestSurfaceViewSize(new Point(640, 480), new Point(1000, 500)));

        // The eye offsets differ: far has its right eye 10 across and 40 down from the left, near
        // 30 across and 5 down. Each value of the flag picks a different face, and an empty array
        // gives null.
        Camera.Face far = new Camera.Face();
        far.leftEye = new Point(0, 0);
        far.rightEye = new Point(10, 40);
        Camera.Face near = new Camera.Face();
        near.leftEye = new Point(0, 0);
        near.rightEye = new Point(30, 5);
        assertSame(near, CameraFaceUtil.getMaxFace(new Camera.Face[]{far, near}, true));
        assertSame(far, CameraFaceUtil.getMaxFace(new Camera.Face[]{far, near}, false));
        assertNull(CameraFaceUtil.getMaxFace(new Camera.Face[0], true));
    }

    @Test
    public void imagesShrinkAndRotate() {
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The factor 2 halves each side, so the 100x80 PNG decodes back as 50x40.
        byte[] half = ImgCompressUtil.compress(png.toByteArray(), 2);
        Bitmap decoded = BitmapFactory.decodeByteArray(half, 0, half.length);
        assertEquals(50, decoded.getWidth());
        assertEquals(40, decoded.getHeight());
        try {
            // A null source throws. The catch takes any RuntimeException, so the exact type is not
            // fixed here.
            ImgCompressUtil.compress(null, 2);
            fail("no source is refused");
        } catch (RuntimeException expected) {
        }
        // A 90 degree turn swaps the sides, so the 100x80 bitmap becomes 80x100.
        Bitmap turned = ImgUtil.rotatingBitmap(source, 90, 0);
        assertEquals(80, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }

    @Test
    public void sharingOpensTheSystemChooser() throws Exception {
        // Called before any content URI is built, in this test and in the FileProvider test.
        PluginChannelsTest.forgetFileProviderRoots();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemShareUtil.shareText(activity, "会议", "加入 800100", 0);
        // shareText starts a chooser whose EXTRA_INTENT carries the send intent, so the text is
        // read from that inner intent and not from the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("加入 800100", send.getStringExtra(Intent.EXTRA_TEXT));

        // The WeChat share also starts a chooser, but this one carries EXTRA_INITIAL_INTENTS
        // besides the default target list.
        WechatShareUtil.shareText(activity, "加入 800200");
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, wechat.getAction());
        assertNotNull(wechat.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));

        File image = new File(app.getFilesDir(), "board.png");
        Files.write(image.toPath(), new byte[]{4, 5, 6});
        // The image lives in the app's files dir. The shared stream is a content URI, and reading
        // it through the content resolver gives back the three bytes written.
        SystemShareUtil.shareImage(activity, image, 0);
        Intent sendImage = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sendImage.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[]{4, 5, 6}, in.readAllBytes());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void systemInformation() {
        // init must come first, since PM.get and ScreenUtil.getScreenOrientation are called with
        // no context of their own.
        YdlUtil.init(app);
        assertNotNull(AM.get(app));
        assertSame(app.getPackageManager(), PM.get());
        assertEquals(app.getPackageName(), ProcessUtil.getMainProcessName(app));
        // The configuration qualifier sets a 360x640dp portrait screen, which is why the
        // orientation is portrait and the height exceeds the width.
        assertEquals(ScreenUtil.SCREEN_ORIENTATION_PORTRAIT, ScreenUtil.getScreenOrientation());
        Point size = DisplayUtil.getSize(app);
        assertTrue(size.y > size.x);
        // The property read through SystemPropertiesUtil holds the API level as a decimal string,
        // equal to Build.VERSION.SDK_INT.
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), SystemPropertiesUtil.get("ro.build.version.sdk"));
        // No USB device is registered yet, so the list is empty and a lookup by vendor id and
        // product id gives null.
        assertTrue(UsbUtil.getUsbDevices(app).isEmpty());
        assertNull(UsbUtil.getDevice(app, 0x1234, 0x5678));

        // A device without permission is asked for, and the system's answer, here a refusal, is
        // told once.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        // A UsbDevice made through Shadow.newInstanceOf has no device name, so mName is set by
        // reflection. The false argument registers the device without permission, which forces
        // openDevice to ask for it.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        List<String> answers = new ArrayList<>();
        UsbUtil.openDevice(app, 0, 0, new UsbUtil.OnOpenCallback() {
            @Override
            public void onOpenSuccess(UsbDeviceConnection usbDeviceConnection) {
                answers.add("open");
            }

            @Override
            public void onOpenFail(int erroCode, String error) {
                answers.add("fail " + erroCode);
            }
        });
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when there is
        // none. A non-null result therefore shows that openDevice registered one for this action
        // and package.
        Intent answer = new Intent("cn.sh.ideal.lib.ydl.USB_PERMISSION").setPackage(app.getPackageName());
        assertNotNull(PendingIntent.getBroadcast(app, 0, answer, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // The answer is sent twice, idling the main looper each time so the receiver runs. It
        // carries no grant extra, which is read as a refusal and reported as code -1, and only
        // once.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(answer);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("fail -1"), answers);
    }

    @Test
    public void assetsAreCopiedOut() throws Exception {
        File dest = new File(app.getFilesDir(), "web");
        // cpAssetsDir copies the whole asset folder into dest. getByteByFile reads a single asset,
        // and its bytes must equal the copied index.html.
        AssetsUtil.cpAssetsDir(app, "weldenor_web", dest.getPath());
        byte[] page = AssetsUtil.getByteByFile(app, "weldenor_web/index.html");
        assertArrayEquals(page, Files.readAllBytes(new File(dest, "index.html").toPath()));
        assertTrue(new String(page, "UTF-8").contains("onNativeEvent"));
        // A missing asset yields null rather than an exception.
        assertNull(AssetsUtil.getByteByFile(app, "none.html"));
    }

    @Test
    public void apkInfoIsReadWithAapt() throws Exception {
        // readInfo runs aapt over the packaged resources and fills the bean with the application
        // id, both SDK levels and the launchable activity. Its toString also lists the requested
        // permissions.
        ApkInfoBean bean = ApkInfoUtil.readInfo(new File("target/resources.ap_"));
        assertEquals("com.prinorix.mo", bean.getApplicationId());
        assertEquals("21", bean.getSdkVersion());
        assertEquals("34", bean.getTargetSdkVersion());
        assertEquals("com.prinorix.mo.MainActivity", bean.getLaunchableActivity());
        assertTrue(bean.toString().contains("android.permission.CAMERA"));
        try {
            // A path that does not exist fails with FileNotFoundException before any parsing.
            ApkInfoUtil.readInfo(new File("target/none.apk"));
            fail("a missing apk is reported");
        } catch (FileNotFoundException expected) {
        }

        // Builds a minimal APK whose launcher label is a string resource reference rather than
        // literal text. readInfo must resolve that reference to "Lobby Screen", and aapt must exit
        // with 0 for the package to exist.
        File lobby = new File("target/lobby");
        new File(lobby, "res/values").mkdirs();
        Files.write(new File(lobby, "res/values/strings.xml").toPath(),
                "<resources><string name=\"label\">Lobby Screen</string></resources>".getBytes("UTF-8"));
        Files.write(new File(lobby, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"a.lobby\"><application><activity android:name=\".Main\" android:label=\"@string/label\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                + "</intent-filter></activity></application></manifest>").getBytes("UTF-8"));
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", lobby + "/AndroidManifest.xml", "-S", lobby + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", lobby + "/lobby.apk").inheritIO().start().waitFor());
        assertEquals("Lobby Screen", ApkInfoUtil.readInfo(new File(lobby, "lobby.apk")).getAppName());

        ApkInfoBean parsed = new ApkInfoBean();
        // parsePackage2ApkInfo takes a single "package:" line of key='value' pairs and fills the
        // given bean in place.
        ApkInfoUtil.parsePackage2ApkInfo("package: name='a.b' versionName='2.0'", parsed);
        assertEquals("a.b", parsed.getApplicationId());
    }

    @Test
    public void fileProviderSharesAppFiles() throws Exception {
        PluginChannelsTest.forgetFileProviderRoots();
        // Each of the two CJK characters takes three bytes in UTF-8, so the file is 6 bytes long,
        // the SIZE the provider reports below.
        File file = new File(app.getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("纪要".getBytes("UTF-8"));
        }
        Uri uri = FileProvider.getUriForFile(app, "com.prinorix.mo.dhprovider", file);
        // The cache dir is served under the "cache" path segment of the dhprovider authority.
        assertEquals("content://com.prinorix.mo.dhprovider/cache/minutes.txt", uri.toString());
        try (android.database.Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("minutes.txt", cursor.getString(cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(6, cursor.getLong(cursor.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
        // The type is derived from the .txt extension, giving text/plain.
        assertEquals("text/plain", app.getContentResolver().getType(uri));
    }
}
