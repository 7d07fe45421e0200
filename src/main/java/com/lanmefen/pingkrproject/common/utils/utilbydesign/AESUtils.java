/*
 * Encrypts and decrypts strings with a fixed built-in key, using AES in ECB mode with PKCS5
 * padding, and exchanges the ciphertext as hex. encrypt writes uppercase hex. decrypt parses hex
 * of either case before decrypting. Both methods treat the text as UTF-8.
 */
package com.lanmefen.pingkrproject.common.utils.utilbydesign;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密，和服务端约定：AES/ECB/PKCS5Padding，16位密钥，密文为大写十六进制字符串
 */
public class AESUtils {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    /**
     * The key's UTF-8 bytes must number 16, 24 or 32, or init fails.
     */
    private static final String KEY = "LanmefenPingKr16";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密，返回大写十六进制
     */
    public static String encrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        byte[] result = cipher.doFinal(content.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder(result.length * 2);
        for (byte b : result) {
            // Each byte gives two digits, high nibble first, so byte 0x3C gives "3C". Padding
            // makes the output a multiple of 32 characters.
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    /**
     * 解密十六进制密文（大小写都可以）
     */
    public static String decrypt(String content) throws Exception {
        if (content.length() % 2 != 0) {
            throw new IllegalArgumentException("hex length: " + content.length());
        }
        byte[] bytes = new byte[content.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(content.charAt(2 * i), 16);
            int low = Character.digit(content.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex character, so any such character rejects
            // the input before decryption.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + content);
            }
            bytes[i] = (byte) ((high << 4) + low);
        }
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        return new String(cipher.doFinal(bytes), UTF_8);
    }
}
