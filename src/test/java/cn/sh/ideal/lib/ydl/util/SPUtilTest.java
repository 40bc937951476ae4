/*
 * Tests SPUtil's typed storage. Primitives are stored as they are, while strings are stored
 * AES-encrypted with a key taken from the app's signing MD5 and decrypted on read. Objects and
 * lists go through JSON, saving null removes a key, and clear removes all keys. The DialogUtil
 * settings helpers, which sit on the same storage, are also checked. SPUtil.init runs before every
 * test because each test reads and writes through it.
 */
package cn.sh.ideal.lib.ydl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sh.ideal.lib.ydl.util.dialog.DialogUtil;
import cn.sh.ideal.lib.ydl.util.encrypt.AES_ECB_Util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

    public static class Member {
        String name;
        int level;

        public Member() {
        }

        Member(String name, int level) {
            this.name = name;
            this.level = level;
        }
    }

    @Before
    public void init() {
        SPUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savesTypedValuesPlainAndTextEncrypted() throws Exception {
        // Each primitive is read back with a default of the same type, and that default's type
        // decides which getter is used.
        SPUtil.save("count", 3);
        SPUtil.save("time", 5L);
        SPUtil.save("on", true);
        SPUtil.save("ratio", 0.5f);
        assertEquals(3, (int) SPUtil.get("count", 0));
        assertEquals(5L, (long) SPUtil.get("time", 0L));
        assertEquals(true, SPUtil.get("on", false));
        assertEquals(0.5f, SPUtil.get("ratio", 0f), 0);

        SPUtil.save("name", "会议室");
        // getString returns the raw stored text, which must differ from the plain value.
        String stored = SPUtil.getString("name");
        assertNotEquals("会议室", stored);
        // The AES key is the signing MD5 from index 16 onward, and it must match what SPUtil used
        // when saving.
        String key = APPUtil.getSelfSignMd5(RuntimeEnvironment.getApplication()).substring(16);
        assertEquals("会议室", AES_ECB_Util.decrypt(stored, key));
        assertEquals("会议室", SPUtil.get("name", "默认"));
        // A null default still yields the decrypted string.
        assertEquals("会议室", SPUtil.get("name", null));
    }

    @Test
    public void objectsAndListsGoThroughJson() {
        // The extra first argument "d" must be passed again on read to find the value.
        SPUtil.save("d", "member", new Member("张三", 2));
        Member member = SPUtil.get("d", "member", Member.class);
        assertEquals("张三", member.name);
        assertEquals(2, member.level);

        SPUtil.save("members", Arrays.asList(new Member("a", 1), new Member("b", 2)));
        // The element class is needed to rebuild each list entry from JSON, and a missing key
        // gives null, not an empty list.
        List<Member> members = SPUtil.getList("members", Member.class);
        assertEquals("b", members.get(1).name);
        assertNull(SPUtil.getList("none", Member.class));
    }

    @Test
    public void missingValuesGiveTheDefaultAndNullRemoves() {
        // A missing key gives null when a class is asked for, and the default when a default value
        // is given.
        assertNull(SPUtil.get("absent", Member.class));
        assertEquals("默认", SPUtil.get("absent", "默认"));
        assertEquals(7, (int) SPUtil.get("absent", 7));
        SPUtil.save("gone", "x");
        // Saving null removes the key, so the default comes back.
        SPUtil.save("gone", null);
        assertEquals("默认", SPUtil.get("gone", "默认"));
        SPUtil.save("kept", "y");
        // clear removes every key, not only those saved in this test.
        SPUtil.clear();
        assertEquals("默认", SPUtil.get("kept", "默认"));
    }

    @Test
    public void dialogSettingsReadBackWhatWasSaved() {
        // Before anything is saved, the filter reads back as true, true, true, false.
        assertArrayEquals(new boolean[]{true, true, true, false}, DialogUtil.FilterUserType.getFilter());
        DialogUtil.FilterUserType.saveFilter(new boolean[]{false, true, false, true});
        assertArrayEquals(new boolean[]{false, true, false, true}, DialogUtil.FilterUserType.getFilter());
        assertTrue(DialogUtil.FilterUserType.needShow(10001));
        assertTrue(DialogUtil.FilterUserType.needShow(99));

        assertNull(DialogUtil.FilterDevice.getShowDevice());
        // getShowDevice reads the string set stored under this key and gives null until it is
        // saved.
        SPUtil.save("KEY_LAST_ARRAY_SHOW", new HashSet<>(Arrays.asList("d1", "d2")));
        assertEquals(new HashSet<>(Arrays.asList("d1", "d2")), DialogUtil.FilterDevice.getShowDevice());

        DialogUtil.ServiceIp.saveServiceAddress("10.0.0.5:8888/api");
        assertEquals("http://10.0.0.5:8888/api", DialogUtil.ServiceIp.getServiceAddress());
        assertEquals("10.0.0.5", DialogUtil.ServiceIp.getServiceApiIp());
        assertEquals(8888, DialogUtil.ServiceIp.getServiceApiPort());
        DialogUtil.ServiceIp.saveServiceAddress("https://meeting.local");
        // An https address without a port gives 443.
        assertEquals(443, DialogUtil.ServiceIp.getServiceApiPort());
    }
}
