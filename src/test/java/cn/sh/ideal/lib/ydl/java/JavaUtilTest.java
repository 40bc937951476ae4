/*
 * Unit tests for the plain-Java helpers. They cover text validation and masking, hex conversion,
 * Gson wrappers that return null on bad input, reflection helpers that work by field declaration
 * order, a bitmap LRU cache and a size-limited map, a thread pool, a latest-value-only worker
 * thread, a file-writing Handler, and ping. Each test stands alone, apart from the shared
 * ThreadPoolUtil and SingletonHolder instances.
 */
package cn.sh.ideal.lib.ydl.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import cn.sh.ideal.lib.ydl.cache.LruCacheManager;
import cn.sh.ideal.lib.ydl.ext.SizeLimitMap;
import cn.sh.ideal.lib.ydl.java.singleton.SingletonHolder;
import cn.sh.ideal.lib.ydl.util.file.WriteHandler;
import cn.sh.ideal.lib.ydl.util.thread.DropWorkThread;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavaUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The field order, name then seats, is what getFieldValues, newInstance and gson2String
     * follow.
     */
    public static class Room {
        String name;
        int seats;
    }

    /**
     * A char field followed by an int, used to show how an empty text value for the char is
     * handled.
     */
    public static class Seat {
        char row;
        int number;
    }

    static class Holder<T> {
    }

    /**
     * Fixing the type argument to Room lets getGenericClass read it from the generic superclass.
     */
    static class RoomHolder extends Holder<Room> {
    }

    @Test
    public void textRules() {
        // Digits are grouped from the right, so a shorter group lands on the left. "1234567890"
        // with groups of 3 becomes 1, 234, 567, 890.
        assertEquals("800 100 200", TextUtil.formatConferenceNum("800100200", 3));
        assertEquals("8001 0020", TextUtil.formatConferenceNum("80010020", 4));
        assertEquals("1 234 567 890", TextUtil.formatConferenceNum("1234567890", 3));
        // An eleven-digit number is accepted when it starts with 1 and rejected when it starts
        // with 2.
        assertTrue(TextUtil.isPhone("13812345678"));
        assertFalse(TextUtil.isPhone("23812345678"));
        assertTrue(TextUtil.isEmail("zhang@example.com"));
        assertTrue(TextUtil.hasEmpty("a", ""));
        assertFalse(TextUtil.isAllEmpty("", "b"));
        // The last character is a check character: the same number ending in 1 instead of X fails.
        assertTrue(TextUtil.isIdCardNumber("11010519491231002X"));
        assertFalse(TextUtil.isIdCardNumber("110105194912310021"));
        // Returns the weak substring found, here "admin" inside "myadmin1", or null when none is
        // found.
        assertEquals("admin", TextUtil.isWeakPwd("myadmin1"));
        assertNull(TextUtil.isWeakPwd("Kx9#meeting"));
        // Phone numbers keep the first three and last four digits. An email keeps up to three
        // leading and two trailing characters of the local part around "***". Short local parts
        // such as "abc" or "a" keep fewer, and text that is neither a phone nor an email comes
        // back unchanged.
        assertEquals("138****5678", UsernameUtil.getHideUsername("13812345678"));
        assertEquals("zha***an@example.com", UsernameUtil.getHideUsername("zhangsan@example.com"));
        assertEquals("ab***@ex.com", UsernameUtil.getHideUsername("abc@ex.com"));
        assertEquals("zha***an@example.com", UsernameUtil.getHideUsername("zhang.san@example.com"));
        assertEquals("a***@ex.com", UsernameUtil.getHideUsername("a@ex.com"));
        assertEquals("张三", UsernameUtil.getHideUsername("张三"));
        // hexToBytes accepts lowercase input, and toHex always writes uppercase.
        assertEquals("0AFF10", ByteUtil.toHex(ByteUtil.hexToBytes("0aff10")));
    }

    @Test
    public void jsonAndReflection() {
        Room room = GsonUtil.gson2Bean("{\"name\":\"A\",\"seats\":8}", Room.class);
        assertEquals(8, room.seats);
        // Malformed JSON, and an empty string for a list, give null instead of an exception.
        assertNull(GsonUtil.gson2Bean("{bad", Room.class));
        assertEquals("A", GsonUtil.gson2List("[{\"name\":\"A\"},{\"name\":\"B\"}]", Room.class).get(0).name);
        assertNull(GsonUtil.gson2List("", Room.class));
        Map<String, Object> map = GsonUtil.gson2Maps("{\"name\":\"A\"}");
        assertEquals("A", map.get("name"));
        assertEquals("{\"name\":\"A\",\"seats\":8}", GsonUtil.gson2String(room));

        // When the type argument Room is not a subtype of the given bound, as with CharSequence,
        // the bound itself is returned.
        assertSame(Room.class, ClassUtil.getGenericClass(RoomHolder.class, Object.class));
        assertSame(CharSequence.class, ClassUtil.getGenericClass(RoomHolder.class, CharSequence.class));
        assertEquals(java.util.Arrays.asList("A", 8), ReflectUtil.getFieldValues(room));
        // Text values are assigned to fields in declaration order and converted to each field's
        // type. The extra "x" has no field and is ignored.
        assertEquals("B", ReflectUtil.newInstance(Room.class, "B", "x").name);
        // An empty cell for a char keeps its default and the row goes on.
        assertEquals(7, ReflectUtil.newInstance(Seat.class, "", "7").number);
    }

    @Test
    public void cachesKeepTheFirstBitmapAndBothDropTheEldest() {
        // Each 32×32 ARGB_8888 bitmap holds 4096 bytes and counts as 4, so the limit of 8 fits two
        // entries.
        LruCacheManager cache = new LruCacheManager(8);
        Bitmap first = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        assertNull(cache.putCache("a", first));
        // Putting under an existing key returns the previous bitmap, and the size stays 4.
        assertSame(first, cache.putCache("a", second));
        assertEquals(4, cache.size());
        cache.putCache("b", second);
        assertEquals(8, cache.size());
        // A third entry pushes the size past 8, so the eldest entry, "a", is evicted.
        cache.putCache("c", second);
        assertEquals(8, cache.size());
        assertNull(cache.getCache("a"));
        cache.removeCache("b");
        assertNull(cache.getCache("b"));
        assertSame(second, cache.getCache("c"));
        cache.deleteCache();
        assertEquals(0, cache.size());

        SizeLimitMap<String, Integer> map = new SizeLimitMap<>(2);
        map.put("a", 1);
        map.put("b", 2);
        // The third put drops the oldest key, keeping the size at 2.
        map.put("c", 3);
        assertFalse(map.containsKey("a"));
        assertEquals(2, map.size());
    }

    @Test
    public void threadsAndFileWriter() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        ThreadPoolUtil.getInstance().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // The worker delivers only the newest pushed value, so values in between may be skipped.
        // Those that arrive must never go backwards, which the loop below checks.
        DropWorkThread<String> worker = new DropWorkThread<>();
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch last = new CountDownLatch(1);
        worker.setOnDataListener(data -> {
            seen.add(data);
            // The newest value always arrives, also one pushed while the listener runs.
            if ("8".equals(data)) worker.pushData("9");
            if ("9".equals(data)) last.countDown();
        });
        worker.start();
        for (int i = 0; i < 9; i++) worker.pushData(String.valueOf(i));
        assertTrue(last.await(5, TimeUnit.SECONDS));
        // Stopped only after "9" was seen, so the ordering check covers the full run.
        worker.stopThread();
        // Iterating a synchronizedList needs its lock held by hand.
        synchronized (seen) {
            for (int i = 1; i < seen.size(); i++) {
                assertTrue(Integer.parseInt(seen.get(i - 1)) <= Integer.parseInt(seen.get(i)));
            }
        }

        File dir = folder.newFolder("logs");
        // Messages with what 0 carry text. Each message here ends up in its own numbered file,
        // starting at 0.
        WriteHandler writer = new WriteHandler(Looper.getMainLooper(), dir.getPath(), 10);
        writer.sendMessage(Message.obtain(writer, 0, "第一行\n"));
        writer.sendMessage(Message.obtain(writer, 0, "second\n"));
        // The main looper is paused under Robolectric, so nothing is written until the queued
        // messages are run here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一行\n", new String(Files.readAllBytes(new File(dir, "logs_0.csv").toPath()), "UTF-8"));
        assertEquals("second\n", new String(Files.readAllBytes(new File(dir, "logs_1.csv").toPath()), "UTF-8"));

        assertSame(SingletonHolder.getInstance(), SingletonHolder.getInstance());
    }

    @Test
    public void pingNeedsTheDevicesPingTool() {
        // The expected result follows whether /system/bin/ping can run here, so on a host without
        // it the call must return false.
        assertEquals(new File("/system/bin/ping").canExecute(), PingUtil.pingIpAddress("127.0.0.1"));
    }
}
