/*
 * Builds query strings and performs one synchronous HttpURLConnection exchange, returning the
 * status code together with the whole body decoded as UTF-8. The call blocks its thread for up to
 * the connect and read timeouts, so it has to run off the main thread, as VtcConnection does.
 * Transport problems surface as IOException, while HTTP error statuses do not throw and come back
 * inside HttpResult with their body.
 */
package com.dorbetor.intecom.vtc.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// Stands for the SDK's HTTP layer: query strings and one blocking request to the account server.
public class VtcHttpConnection {

    /**
     * Milliseconds: 15 s to connect and 30 s per read; going over either throws a
     * SocketTimeoutException, which is an IOException.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** Status code and body of one answer. */
    public static class HttpResult {
        public final int code;
        public final String body;

        HttpResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * "?k=v&k2=v2" with keys and values URL-encoded in UTF-8; a null value is sent empty.
     */
    public static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The first entry gets "?" and later ones "&"; {a=1, b="x y"} gives "?a=1&b=x+y", an
            // empty map gives "" with no "?", and entries follow the map's own iteration order.
            sb.append(sb.length() == 0 ? "?" : "&");
            sb.append(urlEncodeUTF8(String.valueOf(entry.getKey())));
            sb.append("=");
            sb.append(entry.getValue() == null ? "" : urlEncodeUTF8(entry.getValue().toString()));
        }
        return sb.toString();
    }

    static String urlEncodeUTF8(String s) {
        try {
            // URLEncoder turns a space into "+".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * GET url, or POST jsonBody as application/json when jsonBody is not null. authorization, when
     * not empty, goes in the "Authorization" header. The body is read for error codes too.
     */
    public static HttpResult execute(String url, String jsonBody, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            if (authorization != null && !authorization.isEmpty()) {
                conn.setRequestProperty("Authorization", authorization);
            }
            if (jsonBody != null) {
                // Encoded before the length is set so the length counts bytes, not characters; "é"
                // is one char but two bytes.
                byte[] data = jsonBody.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The declared length must match exactly the bytes written below, or the request
                // fails.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            // For 4xx and 5xx getInputStream throws, so the error stream is read instead; it can
            // be null, which readAll turns into "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResult(code, readAll(in));
        } finally {
            // Runs on both success and exception, releasing the connection.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
