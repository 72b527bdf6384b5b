/*
 * Collects form fields in insertion order and renders them as a URL-encoded UTF-8 body for
 * AsyncHttpClient.
 */
package com.belrero.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数；值为 null 的字段不发送
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Putting a key again replaces its value but keeps the key in its first position.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * application/x-www-form-urlencoded, UTF-8
     */
    String toFormBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // For example, putting a=1 and then b="x y" gives a=1&b=x+y.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
