/*
 * The public get and post variants differ only in whether they send the token and whether failures
 * toast, and all of them call request. request reads the token on the caller's thread and runs
 * send on a cached thread pool. It then parses status and msg, and maps the body into a bean only
 * when status is 1. Every callback is posted to the main looper. Toasts appear only for network or
 * parse failures and only when enabled; status failures and bean mapping failures never toast.
 */
package com.melberix.yuntie.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melberix.yuntie.utils.ProcessJson;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: GET and form POST off the main thread. The whole body is parsed into the class given and
 * handed back on the main thread: onSuccess when status is 1, else onFailure(status, msg) (the raw
 * body for -1), and onFailure(650, …) when the request cannot be made. The stored token goes in the
 * "token" header. The system property "yuntie.server" replaces scheme and host of every URL.
 */
public class HttpManager {

    /**
     * Client-side code for a failed request, not an HTTP status.
     */
    public static final int NO_NETWORK = 650;

    private static HttpManager instance;
    /**
     * Each concurrent request gets a thread, and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void get(Context context, String url, IJSONCallback callback, Class<?> clazz) {
        request(context, url, true, null, callback, clazz, true);
    }

    public void getNoAuth(Context context, String url, IJSONCallback callback, Class<?> clazz) {
        request(context, url, false, null, callback, clazz, true);
    }

    public void post(Context context, String url, boolean auth, Map<String, ?> params, IJSONCallback callback, Class<?> clazz) {
        request(context, url, auth, form(params), callback, clazz, true);
    }

    /**
     * Same as the other post, with the parameters in a different order.
     */
    public void post(Context context, String url, Map<String, ?> params, IJSONCallback callback, Class<?> clazz, boolean auth) {
        request(context, url, auth, form(params), callback, clazz, true);
    }

    /**
     * Network and parse failures still reach onFailure, but without a toast.
     */
    public void postNoToast(Context context, String url, boolean auth, Map<String, ?> params, IJSONCallback callback, Class<?> clazz) {
        request(context, url, auth, form(params), callback, clazz, false);
    }

    /**
     * Skips entries whose value is null and URL-encodes keys and values as UTF-8. For example, {a:
     * "x y", b: null} gives "a=x+y". A null map gives an empty string, which still makes the
     * request a POST.
     */
    private static String form(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    if (e.getValue() == null) continue;
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }

    /** body null means GET. */
    private void request(Context context, final String url, boolean auth, final String body,
                         final IJSONCallback callback, final Class<?> clazz, final boolean toast) {
        // The background job holds the application context rather than an activity when one is
        // available.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // With auth false the token is null, so send adds no token header.
        final String token = auth ? SPUtil.getString(context, SPUtil.TOKEN, "") : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = send(url, token, body);
                } catch (IOException e) {
                    deliver(appContext, callback, NO_NETWORK, "网络连接失败，请检查网络", toast);
                    return;
                }
                int status;
                String msg;
                try {
                    JsonObject json = new JsonParser().parse(text).getAsJsonObject();
                    // A body without status counts as status 0, a failure.
                    status = json.has("status") ? json.get("status").getAsInt() : 0;
                    msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
                } catch (RuntimeException e) {
                    deliver(appContext, callback, 0, "数据解析失败", toast);
                    return;
                }
                if (status != 1) {
                    // For -1 the whole body goes to onFailure, so a caller can read data such as
                    // the account_id and type in UserBean.
                    deliver(appContext, callback, status, status == -1 ? text : msg, false);
                    return;
                }
                final Object bean;
                try {
                    bean = ProcessJson.processMyJson(text, clazz);
                } catch (RuntimeException e) {
                    // A body that says success but cannot be mapped into the bean still ends in
                    // onFailure, with code 1.
                    deliver(appContext, callback, 1, msg, false);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(bean);
                    }
                });
            }
        });
    }

    private void deliver(final Context context, final IJSONCallback callback, final int code, final String desc, final boolean toast) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast is shown before the callback runs.
                if (toast) ToastUtils.makeText(context, desc);
                callback.onFailure(code, desc);
            }
        });
    }

    private static String send(String url, String token, String body) throws IOException {
        String server = System.getProperty("yuntie.server");
        // For a URL whose path is /api/login?x=1, the result is the property value followed by
        // /api/login?x=1. A URL with no slash after the host becomes the property value alone.
        if (server != null && url.contains("://")) {
            int path = url.indexOf('/', url.indexOf("://") + 3);
            url = server + (path < 0 ? "" : url.substring(path));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 15 s to read; a timeout is an IOException and is reported as
            // NO_NETWORK.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (token != null) conn.setRequestProperty("token", token);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Error statuses are read from the error stream, so a JSON body the server sends with
            // them is still parsed. A null stream becomes an IOException and is reported as
            // NO_NETWORK.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) throw new IOException("HTTP " + conn.getResponseCode());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return bos.toString("UTF-8");
        } finally {
            // Runs on every path, including after an exception.
            conn.disconnect();
        }
    }
}
