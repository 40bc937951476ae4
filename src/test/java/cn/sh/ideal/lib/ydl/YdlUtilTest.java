/*
 * Exercises the library's start-up and diagnostics under Robolectric. The first test checks that
 * one init call sets the app context, installs CrashHandler as the default handler, makes SPUtil
 * usable, and tracks activities and fragments through their lifecycles. The second test checks
 * logging: format arguments are applied only when they are given, the tag is the caller's class,
 * and the on/off switch works. The third test checks that CrashHandler writes one report and
 * passes only the first of two quick crashes to the previous handler. These classes keep static or
 * singleton state across tests, so the crash test resets private fields by reflection first.
 */
package cn.sh.ideal.lib.ydl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.sh.ideal.lib.ydl.base.ILog;
import cn.sh.ideal.lib.ydl.crash.CrashHandler;
import cn.sh.ideal.lib.ydl.java.MethodUtil;
import cn.sh.ideal.lib.ydl.java.ThrowableUtil;
import cn.sh.ideal.lib.ydl.java.log.Log;
import cn.sh.ideal.lib.ydl.util.ActUtil;
import cn.sh.ideal.lib.ydl.util.SPUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YdlUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a private field by reflection, passing a null target for static fields. If the field
     * is renamed, getDeclaredField throws NoSuchFieldException and the test fails loudly instead
     * of passing.
     */
    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Joins every ShadowLog message recorded under the tag with newlines, so that one contains
     * check can search everything logged under that tag in this run.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void initSetsUpTheLibraryAndTracksActivities() throws Exception {
        // The activity is built only after init, so its creation and resume already happen under
        // the tracking that the asserts below read.
        YdlUtil.init(app, true);
        assertSame(app, YdlUtil.getAppContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        SPUtil.save("ready", true);
        assertEquals(true, SPUtil.get("ready", false));

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        @SuppressWarnings("unchecked")
        List<Activity> tracked = (List<Activity>) field(ActUtil.class, null, "activities");
        assertTrue(tracked.contains(activity));
        assertSame(activity, ((WeakReference<?>) field(ActUtil.class, null, "currentActivity")).get());

        // commitNow runs the transaction synchronously, so the fragment lifecycle log line exists
        // before the next assert reads it.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").commitNow();
        // The expected text includes the padding spaces before each callback name, so changing the
        // log layout breaks these matches.
        assertTrue(logs("LogActivityLifecycle").contains(" -    onActivityResumed"));
        assertTrue(logs("LogFragmentLifecycle").contains(" -   onFragmentCreated"));

        // Walking the controller to destroy must drop the activity from the same list object read
        // above.
        controller.pause().stop().destroy();
        assertFalse(tracked.contains(activity));
        assertTrue(logs("LogActivityLifecycle").contains(" -    onActivityDestroyed"));
    }

    @Test
    public void logFormatsOnlyWithArgumentsAndTagsTheCaller() {
        Log.doLog(true);
        Log.d("进度 %d%%", 50);
        Log.w("100% 完成");
        Log.e(new IllegalStateException("坏了"));
        // The tag is the simple name of the calling class, so messages logged from this test
        // appear under YdlUtilTest.
        String logs = logs("YdlUtilTest");
        assertTrue(logs, logs.contains("进度 50%") && logs.contains("100% 完成"));
        assertTrue(logs.contains("IllegalStateException: 坏了") && logs.contains("at cn.sh.ideal.lib.ydl.YdlUtilTest"));

        // An empty anonymous implementation is enough, because logInfo has a body that logs under
        // the tag ILog.
        new ILog() {
        }.logInfo("from ILog");
        assertTrue(logs("ILog").contains("from ILog"));

        // The recorded trace must name both whoCallMethod itself and the test method that called
        // it.
        MethodUtil.whoCallMethod();
        String trace = logs("MethodUtil");
        assertTrue(trace, trace.contains("YdlUtilTest.logFormatsOnlyWithArgumentsAndTagsTheCaller"));
        assertTrue(trace.contains("MethodUtil.whoCallMethod"));

        // With logging switched off, i calls write nothing. Log is static, so this test leaves
        // output off for whatever runs after it.
        Log.doLog(false);
        Log.i("不该出现");
        assertFalse(logs("YdlUtilTest").contains("不该出现"));
        // The cause chain is included, with a "Caused by:" line for the inner exception.
        assertTrue(ThrowableUtil.getStackTraceString(new RuntimeException("外层", new Exception("内层"))).contains("Caused by: java.lang.Exception: 内层"));
    }

    @Test
    public void crashWritesOneLogAndHandsOnWithinFiveSeconds() throws Exception {
        // The singleton outlives earlier tests, and the first test already called init. Its
        // registered handlers, saved default handler and last crash time are therefore cleared
        // before init runs again here.
        CrashHandler crash = CrashHandler.getInstance();
        ((HashSet<?>) field(CrashHandler.class, crash, "handlers")).clear();
        Field defaultHandler = CrashHandler.class.getDeclaredField("defaultHandler");
        defaultHandler.setAccessible(true);
        defaultHandler.set(crash, null);
        Field lastCrash = CrashHandler.class.getDeclaredField("lastCrashTime");
        lastCrash.setAccessible(true);
        // A time of -1 means the first crash below is not treated as following closely after an
        // earlier one.
        lastCrash.set(crash, -1L);
        List<Throwable> handedOn = new ArrayList<>();
        // This lambda is installed before crash.init, so it becomes the previous handler that init
        // saves and that crashes are handed to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));

        crash.init(app);
        Throwable boom = new IllegalStateException("boom", new RuntimeException("root cause"));
        crash.uncaughtException(Thread.currentThread(), boom);
        // A second crash right after the first must be neither handed on nor written to a file.
        crash.uncaughtException(Thread.currentThread(), new RuntimeException("again"));

        assertSame(boom, handedOn.get(0));
        assertEquals(1, handedOn.size());
        assertFalse(handedOn.stream().anyMatch(e -> "again".equals(e.getMessage())));
        List<File> reports = new ArrayList<>();
        // The report may go to the external or the internal files directory, so both are scanned
        // and the combined count must be exactly one.
        for (File dir : new File[]{new File(app.getExternalFilesDir(null), "crash"), new File(app.getFilesDir(), "crash")}) {
            File[] files = dir.listFiles();
            if (files != null) for (File file : files) reports.add(file);
        }
        assertEquals(1, reports.size());
        // The file name is "crash-", then four digits, a hyphen, six digits and ".log".
        assertTrue(reports.get(0).getName().matches("crash-\\d{4}-\\d{6}\\.log"));
        String report = new String(Files.readAllBytes(reports.get(0).toPath()));
        // The header line ends with two spaces followed by CRLF, so a plain "\n" layout would fail
        // this match.
        assertTrue(report.contains("versionName=1.0  \r\n") && report.contains("异常信息"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom") && report.contains("root cause"));
    }
}
