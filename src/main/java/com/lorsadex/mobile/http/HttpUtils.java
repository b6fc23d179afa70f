/*
 * One shared instance sends each request on a new background thread through HttpURLConnection and
 * parses the body with Gson. It posts the callback through a Handler on the main looper, so
 * callbacks always run on the main thread. Nothing is cached or retried, and every request opens
 * and closes its own connection.
 */
package com.lorsadex.mobile.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorsadex.mobile.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the SDK's request messages to the platform server.
 */
public class HttpUtils {
    private static final HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    /**
     * POSTs msg, the JSON text from ReqMsgUtil, to url off the main thread, reads the answer into
     * beanClass and calls back on the main thread with the message's "uri" as the type. onFailed
     * gets the reason: a connection error, a non-2xx answer or an unreadable body.
     */
    public <T> void post(String url, String msg, IHttpCallBack callBack, Class<T> beanClass) {
        // The Handler is bound to the main looper, not to the caller's thread, so post may be
        // called from any thread.
        Handler main = new Handler(Looper.getMainLooper());
        // The uri is read before the thread starts. A msg that is not a JSON object gives the type
        // "".
        String type = uriOf(msg);
        new Thread(() -> {
            try {
                // Gson returns null for an empty body, which becomes "empty answer". A body of the
                // wrong shape throws JsonSyntaxException, a RuntimeException caught below.
                T bean = new Gson().fromJson(send(url, msg), beanClass);
                if (bean == null) {
                    throw new IOException("empty answer");
                }
                main.post(() -> callBack.onSuccess(type, bean));
            } catch (IOException | RuntimeException e) {
                LogUtil.e(type + " failed: " + e);
                // String.valueOf turns a null exception message into the text "null".
                main.post(() -> callBack.onFailed(type, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    private static String send(String url, String msg) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each get 10 s. A timeout arrives as SocketTimeoutException, which
            // is an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(msg.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // 204 passes, 301 becomes "HTTP 301", and -1 for a response that is not valid HTTP
            // also fails.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The whole body is buffered, then decoded as UTF-8 at once, so no multibyte
                // character is split across reads.
                return body.toString("UTF-8");
            }
        } finally {
            // The connection is released on the error paths as well.
            connection.disconnect();
        }
    }

    private static String uriOf(String msg) {
        try {
            // optString gives "" when the message has no uri key.
            return new JSONObject(msg).optString("uri");
        } catch (JSONException e) {
            return "";
        }
    }
}
