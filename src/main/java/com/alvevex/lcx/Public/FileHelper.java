package com.alvevex.lcx.Public;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files on external storage: the "LCX" folder (the voice recording; cleared as the cache) and sizes.
 */
public class FileHelper {

    public FileHelper(Context context) {
    }

    /** The external storage root, without a trailing slash. */
    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Creates name in the LCX folder if it is missing; the file is returned even if that fails. */
    public File createSDFile(String name) {
        File dir = new File(getSDCardPath() + "/LCX");
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Deletes file, or a folder with all it holds. */
    public static boolean deleteDirWihtFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirWihtFile(child);
            }
        }
        return file.delete();
    }

    /** The size in bytes of file, or of everything in a folder; 0 if it is missing. */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
