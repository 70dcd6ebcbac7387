/*
 * createFile first clears the success flag. When external storage is mounted, it ensures the
 * "yuntie" directory and the .apk file exist and stores both outcomes in static fields that
 * UpdateService reads. When storage is not mounted, updateFile keeps whatever it held before.
 */
package com.melberix.yuntie.service;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The file UpdateService downloads a new app version into: <external storage>/yuntie/<app name>.apk.
 */
class AppUpdateFileUtil {

    static boolean isCreateFileSucess;
    static File updateFile;

    static void createFile(String appName) {
        isCreateFileSucess = false;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "yuntie");
        updateFile = new File(dir, appName + ".apk");
        try {
            // True only when the directory exists or was made and the file exists or was created;
            // an existing file is left as it is, not emptied.
            isCreateFileSucess = (dir.isDirectory() || dir.mkdirs()) && (updateFile.exists() || updateFile.createNewFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
