/*
 * Percent-encodes and decodes strings as UTF-8 for URLs. Both methods return "" for null or empty
 * input and on any exception, instead of throwing.
 */
package com.lanmefen.pingkrproject.common.utils.utilbydesign;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlencodeUtils {

    /**
     * java程序中使用UTF-8編碼
     * URL连接使用UTF-8編碼
     * 此方法進行java到URL連接的編碼
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            Log.e("****","toURLEncoded error:" + paramString);
            return "";
        }
        try {
        	// getBytes() uses the platform default charset and the bytes are then read back as
        	// UTF-8. On Android the default is UTF-8, so this leaves the text unchanged.
        	String str = new String(paramString.getBytes(), "UTF-8");
            // URLEncoder does form encoding, so a space becomes "+", and "a b&c" becomes
            // "a+b%26c".
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            Log.e("****toURLEncoded error:" + paramString,String.valueOf(localException));
        }
        return "";
    }

    /**
     * java程序中使用UTF-8編碼
     * URL连接使用UTF-8編碼
     * 此方法進行URL連接到java的解碼
     */
    public static String toURLDecoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
        	Log.e("****","toURLEncoded error:" + paramString);
            return "";
        }
        try {
        	String str = new String(paramString.getBytes(), "UTF-8");
            // Decoding also turns "+" into a space. A bad escape such as "%zz" throws
            // IllegalArgumentException, which is caught below, giving "".
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
        	Log.e("****toURLEncoded error:" + paramString,String.valueOf(localException));
        }
        return "";
    }
}
