/*
 * Holds the update-check and new-package download URLs and resolves the download directory on
 * external storage.
 */
package com.alvevex.lcx.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String checkVersionUrl="https://www.update-host.example/download/app.json";

    public static String downloadNewVersion = "https://www.update-host.example/download/app.apk";

    /**
     * Creates the directory on demand on each call; the returned path ends with a slash, so
     * callers such as DownPicUtil append a file name directly.
     */
    public static String getRootDir() {
        String Path=Environment.getExternalStorageDirectory() + File.separator
                + "Lcx/down/";

        File file = new File(Path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return Path;
    }

    public static boolean isSD() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
