/*
 * Sends form fields as a URL-encoded POST body and returns the whole response as text, blocking
 * the calling thread. The body is built first, so its length can go into Content-Length. After the
 * body is written, the reply is read from the normal stream, or from the error stream for status
 * 400 and above. This way HTTP error replies come back as text rather than as exceptions.
 */
package com.lanmefen.pingkrproject.common.utils.utilbydesign;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的表单POST（在子线程调用）
 */
public class HttpUtils {

    /**
     * @param strUrlPath 地址
     * @param params     表单参数
     * @param encode     参数和返回内容的编码，如"utf-8"
     * @return 服务端返回的内容
     */
    public static String submitPostData(String strUrlPath, Map<String, Object> params, String encode) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            Object value = entry.getValue();
            // Keys and values are each encoded, and a null value is sent as an empty field. For
            // example, {a=1, b=null} gives "a=1&b=" in the map's iteration order.
            body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), encode));
        }
        byte[] data = body.toString().getBytes(encode);

        HttpURLConnection connection = (HttpURLConnection) new URL(strUrlPath).openConnection();
        try {
            // The connect and read limits are 5 seconds each; exceeding either throws out of the
            // method.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            // For status 400 and above, getInputStream would throw, so the error stream is read.
            // That stream can be null, which gives an empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                in.close();
            }
            return new String(result.toByteArray(), encode);
        } finally {
            // disconnect runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
