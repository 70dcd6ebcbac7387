/*
 * Encrypts and decrypts strings with a key string. Both directions go through cipher(), so they
 * derive the same 16-byte key from the same key text, and decrypt expects exactly the layout that
 * encrypt produces.
 */
package com.melberix.yuntie.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the socket messages: AES-128/CBC/PKCS5 with the first 16 bytes of SHA-256(key) as the key,
 * a random IV before the cipher text, all in Base64 on one line. Null when it fails.
 */
public class AES {

    public static String encrypt(String content, String key) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV per call makes the same text and key give a different output each time.
            // For example, 5 bytes of UTF-8 pad to 16 bytes of cipher text, 32 bytes with the IV,
            // and 44 Base64 characters.
            new SecureRandom().nextBytes(iv);
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes("UTF-8"));
            byte[] all = Arrays.copyOf(iv, 16 + out.length);
            System.arraycopy(out, 0, all, 16, out.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("AES", "加密失败：" + e);
            return null;
        }
    }

    public static String decrypt(String content, String key) {
        try {
            byte[] all = Base64.decode(content, Base64.NO_WRAP);
            // Input shorter than 16 bytes makes the length negative, so doFinal throws and the
            // method returns null.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, 16))
                    .doFinal(all, 16, all.length - 16);
            return new String(out, "UTF-8");
        } catch (Exception e) {
            LogUtil.e("AES", "解密失败：" + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
