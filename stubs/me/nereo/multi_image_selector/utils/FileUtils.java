// Stand-in for the multi-image-selector library's file helper (the library is not served by any
// registry).
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * Creates a new empty .jpg in the app's external Pictures folder
     * (getExternalFilesDir(DIRECTORY_PICTURES)), or in the cache folder when there is no external
     * storage.
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
