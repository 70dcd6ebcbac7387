/*
 * Stand-in for the Qiniu upload SDK, whose uploads go only to its maker's hosts. It posts the file with its
 * upload token to the storage the "yuntie.server" setting points at (POST /upload?key=..., header
 * "Authorization: UpToken <token>"), which then serves it under the domain that issued the token.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class UploadManager {

    public UploadManager(Configuration config) {
    }

    public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
                    final UploadOptions options) {
        new Thread(() -> {
            int code = -1;
            JSONObject response = null;
            try {
                byte[] file = Files.readAllBytes(Paths.get(filePath));
                URL url = new URL(System.getProperty("yuntie.server") + "/upload?key=" + URLEncoder.encode(key, "UTF-8"));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Authorization", "UpToken " + token);
                c.setRequestProperty("Content-Type", options == null ? "application/octet-stream" : options.mimeType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(file);
                }
                code = c.getResponseCode();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    response = new JSONObject(body.toString("UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final ResponseInfo info = new ResponseInfo(code);
            final JSONObject res = response;
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, info, res));
        }).start();
    }
}
