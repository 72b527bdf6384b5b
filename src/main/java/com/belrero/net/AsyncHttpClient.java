/*
 * Sends a form-encoded POST to a URL and parses the whole response body as one JSON object. It
 * blocks the calling thread for up to the connect and read timeouts. RequestParams.toFormBody
 * supplies the body, and an empty body is sent when params is null. A body that is not valid JSON
 * also ends in null.
 */
package com.belrero.net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 客户端：同步的表单 POST，返回服务器的 JSON；请求失败时返回 null。
 * 在 AsyncTask.doInBackground 中调用。
 */
public class AsyncHttpClient {

    private static final int TIMEOUT = 30 * 1000;

    public JSONObject postToJson(String url) {
        return postToJson(url, null);
    }

    public JSONObject postToJson(String url, RequestParams params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
            // Fixes Content-Length to the encoded byte count; this must be set before
            // getOutputStream is called.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // A status of 400 or above reads the error stream, so a JSON error body still reaches
            // the caller. getErrorStream can return null, which leaves the buffer empty and makes
            // the JSON parse fail.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while (in != null && (n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            if (in != null) {
                in.close();
            }
            // Decoding the full buffer once keeps multi-byte UTF-8 characters intact even when a
            // 4096-byte read splits one.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
