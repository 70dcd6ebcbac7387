package com.melberix.yuntie.utils;

import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (firmware image, splash or share picture) on the calling thread.
 */
public class DownloadFile {

    /**
     * Saves url to path and returns the number of bytes; throws when the file cannot be had. With
     * firmware set, a finished download broadcasts "follow_up_upgrade" so the update can follow.
     */
    public static long downloadUpdateFile(Context context, String url, String path, boolean firmware) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        long total = 0;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: " + connection.getResponseCode() + " " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            }
        } finally {
            connection.disconnect();
        }
        if (firmware) {
            context.sendBroadcast(new Intent("follow_up_upgrade"));
        }
        return total;
    }
}
