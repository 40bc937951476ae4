/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, using the key string's
 * bytes directly as the AES key. Cipher text travels as Base64 without line breaks. encrypt
 * declares its checked exceptions. decrypt rethrows every failure unchecked through sneakyThrow,
 * except malformed Base64 input, which yields null.
 */
package cn.sh.ideal.lib.ydl.util.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES_ECB_Util {

    public static String decrypt(String content, String key) {
        try {
            // The key bytes are used as they are, so the key's UTF-8 form must be 16, 24 or 32
            // bytes long; otherwise init throws InvalidKeyException, which is rethrown unchecked.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            try {
                // 2 = NO_WRAP
                byte[] result = cipher.doFinal(Base64.decode(content.getBytes(StandardCharsets.UTF_8), 2));
                return new String(result, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        } catch (Throwable t) {
            // sneakyThrow always throws, so the throw keyword only tells the compiler that the
            // method ends here.
            throw sneakyThrow(t);
        }
    }

    public static String encrypt(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The same key-length rule as in decrypt applies: the key bytes must number 16, 24 or 32.
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] s = content.getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        byte[] encrypt = cipher.doFinal(s);
        // 2 = NO_WRAP
        return Base64.encodeToString(encrypt, 2);
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged, whether checked or not.
        throw (T) thrown;
    }
}
