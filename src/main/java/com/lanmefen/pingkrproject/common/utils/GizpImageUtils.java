/*
 * Prepares image files for upload. encryptGZIP checks that a path names a regular file and returns
 * it unchanged. image2byte reads a file fully into memory, and bytesToHexString turns bytes into
 * lowercase hex text. None of these methods compresses anything.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片上传用的处理：文件 -> byte[] -> 十六进制字符串
 */
public class GizpImageUtils {

    /**
     * 取得要上传的图片文件，交给鲁班压缩（鲁班要能按图片解码它，所以返回图片文件本身）
     */
    public static File encryptGZIP(String path) throws Exception {
        File file = new File(path);
        // Directories and missing paths both fail here, so callers get FileNotFoundException
        // before any compression starts.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return file;
    }

    /**
     * 读出整个文件，读不了时返回空数组
     */
    public static byte[] image2byte(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e("**image2byte", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * byte[]转十六进制字符串，每个字节两个小写字符
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF treats a negative byte as unsigned, so -1 becomes "ff". A byte of
            // 10 gives "a", so a leading '0' is added.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
