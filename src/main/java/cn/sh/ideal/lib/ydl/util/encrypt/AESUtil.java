/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, turning a passphrase into a
 * 256-bit key by hashing it with SHA-256. The String overloads wrap the byte-array ones. encrypt
 * Base64-encodes the cipher output and decrypt Base64-decodes its input first, both through
 * Base64Util with its no-wrap default. Both use the same class-level IV, so text encrypted here
 * decrypts with the same passphrase. Failures in the String overloads are printed and become a
 * null result.
 */
package cn.sh.ideal.lib.ydl.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * desc   : AES加解密
 */
public class AESUtil {

    private static final byte[] zeroIv = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * The SHA-256 digest is always 32 bytes, so a passphrase of any length gives an AES-256 key;
     * the passphrase is taken as UTF-8 bytes.
     */
    private static SecretKeySpec deriveKey(String passphrase) throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        byte[] bb = passphrase.getBytes(StandardCharsets.UTF_8);
        digester.update(bb, 0, bb.length);
        byte[] key = digester.digest();
        return new SecretKeySpec(key, "AES");
    }

    public static String decrypt(String password, String by) {
        try {
            byte[] decrypt = decrypt(password, zeroIv, by);
            // Bytes become text with the platform default charset, the same one msg.getBytes()
            // uses in encrypt.
            String result = new String(decrypt);
            return result;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions. A wrong passphrase or altered text
        // usually shows up as BadPaddingException, and the caller gets null.
        return null;
    }

    public static byte[] decrypt(String password, byte[] iv, String by) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input must be Base64 without line breaks, because Base64Util.decode uses flag 2.
        byte[] bytes = Base64Util.decode(by.getBytes());
        SecretKeySpec secretKeySpec = deriveKey(password);
        // A new Cipher is created on every call, so no cipher state is shared between calls.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        // doFinal also strips the PKCS5 padding; for example, 48 decoded bytes give 32 to 47 bytes
        // of plaintext.
        byte[] decrypt = cipher.doFinal(bytes);
        return decrypt;
    }

    public static String encrypt(String password, String msg) {
        try {
            byte[] bytes = encrypt(password, zeroIv, msg.getBytes());
            // The Base64 output carries no line breaks, because Base64Util's default flag is 2.
            byte[] bytesEnc = Base64Util.encode(bytes);
            String s = new String(bytesEnc);
            return s;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encrypt(String password, byte[] iv, byte[] msg) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = deriveKey(password);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        // The output is the message length rounded up to a multiple of 16, plus a whole block when
        // the length is already aligned: a 5-byte message gives 16 bytes, and a 16-byte message
        // gives 32.
        byte[] encrypted = cipher.doFinal(msg);
        return encrypted;
    }

    public static void main(String[] args) {
        String str = "我是说我ifdasfffffff";
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        String s1 = new String(bytes, StandardCharsets.US_ASCII);
    }
}
