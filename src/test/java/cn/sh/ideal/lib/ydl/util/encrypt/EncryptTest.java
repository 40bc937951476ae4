/*
 * Checks three text-encryption helpers under Robolectric: an AES helper keyed by a 16-character
 * string, a passphrase-based AESUtil, and Base64Util's URL-safe and unwrapped encoders with its
 * lenient decoder. Each test encodes text that includes Chinese characters, decodes it back to the
 * same text, and then checks how a wrong key or stray characters are handled.
 */
package cn.sh.ideal.lib.ydl.util.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    /**
     * Sixteen ASCII characters, so the key is 16 bytes long.
     */
    private static final String KEY = "0123456789abcdef";

    @Test
    public void aesEcbRoundTripsAndRejectsAWrongKey() throws Exception {
        String secret = AES_ECB_Util.encrypt("{\"会议\":1}", KEY);
        assertNotEquals("{\"会议\":1}", secret);
        assertEquals("{\"会议\":1}", AES_ECB_Util.decrypt(secret, KEY));
        try {
            // Decrypting under a different key fails the padding check, so a BadPaddingException
            // is expected.
            AES_ECB_Util.decrypt(secret, "fedcba9876543210");
            fail("a wrong key must not decrypt");
        } catch (Exception e) {
            assertTrue(e instanceof BadPaddingException);
        }
    }

    @Test
    public void aesCbcRoundTripsUnderThePassphrase() {
        String secret = AESUtil.encrypt("口令", "会议 1001");
        assertEquals("会议 1001", AESUtil.decrypt("口令", secret));
        // AESUtil reports a wrong passphrase by returning null rather than by throwing.
        assertNull(AESUtil.decrypt("别的口令", secret));
    }

    @Test
    public void base64DecodesUrlSafeTextAndDropsOtherCharacters() {
        String urlSafe = Base64Util.encodeUrlSafe("??>>会议");
        // The input "??>>" makes the first three bytes encode to "Pz8+" in standard Base64, so the
        // URL-safe form must carry a '-'.
        assertTrue(urlSafe.contains("-") || urlSafe.contains("_"));
        assertEquals("??>>会议", Base64Util.decode(urlSafe));
        // The decoder still recovers the text when the '=' padding is stripped and a space and
        // newline are appended.
        assertEquals("??>>会议", Base64Util.decode(Base64Util.encodeNoWrap("??>>会议").replace("=", "") + " \n"));
    }
}
