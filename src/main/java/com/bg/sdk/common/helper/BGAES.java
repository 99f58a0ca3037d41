/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV built
 * into the class, and carries the ciphertext as Base64. Because the key and IV never change, the
 * same plaintext always yields the same ciphertext. Errors are caught and turned into a null
 * result instead of an exception.
 */
package com.bg.sdk.common.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地存储（密码、Token、帐号记录）的AES加解密，固定密钥。
 * 密文为不换行的Base64，不含','（帐号记录以','拼接）。
 */
public class BGAES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "bgSdkLocalStore1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "bgSdkLocalIv0001".getBytes(StandardCharsets.UTF_8);

    /**
     * 加密失败返回null
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // A null content throws here and is caught, so encrypt(null) returns null.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line, and the standard Base64 alphabet (letters, digits, '+',
            // '/', '=') contains no comma.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 空串解密为空串；不是本类密文的内容返回null
     */
    public static String decrypt(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // Input that is not valid Base64, or ciphertext that fails the padding check, throws
            // here and ends as null.
            byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
