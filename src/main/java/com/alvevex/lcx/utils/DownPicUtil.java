/*
 * Loads remote images through one cache file per URL in FileUtils.getRootDir(), named by
 * AppMD5.getSignMD5String of the URL, and builds the path part of file-download URLs. A cached
 * file is decoded at once. Otherwise Net.downFile fetches it, and the bitmap is decoded when the
 * download reports completion and is handed to KanpicInterface.downLoadPicSu. One shared instance
 * keeps the last Context given to intance.
 */
package com.alvevex.lcx.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.baidu.platform.comjni.util.AppMD5;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.PhotoView.PhotoView;
import com.alvevex.lcx.Tools.TouchImageView;
import com.alvevex.lcx.shuqian.KanpicsActivity;

import java.io.File;

/**
 * 图片下载与加载类
 */

public class DownPicUtil {
    static DownPicUtil downPicUtil = null;
    Context context;

    /**
     * Creates the shared instance on first use and replaces its context on every call, so
     * getImgUrlStr reads with whichever context was passed last.
     */
    public static DownPicUtil intance(Context context) {
        if (downPicUtil == null) {
            downPicUtil = new DownPicUtil();
        }

        downPicUtil.context = context;
        return downPicUtil;
    }

    public void loadRmoteImage(String urlpath, final TouchImageView imageView, final KanpicsActivity.KanpicInterface kanpicInterface) {
        try {
            String filename = AppMD5.getSignMD5String(urlpath);
            File file = new File(FileUtils.getRootDir() + filename);
            // A cache hit decodes synchronously on the calling thread; BitmapFactory.decodeFile
            // gives null for a file it cannot decode, and that null is passed straight to the
            // callback.
            if (file.exists()) {
                if (imageView != null)
                    imageView.setProgress(100);

                kanpicInterface.downLoadPicSu(BitmapFactory.decodeFile(FileUtils.getRootDir() + filename));
            } else {
                Net.downFile(urlpath, FileUtils.getRootDir(), filename, new Net.NetInterface() {
                    @Override
                    public void downLoadSU(boolean isDownd, int pro) {
                        if (imageView != null) {
                            imageView.setProgress(pro);
                        }

                        // The callback fires repeatedly with progress, and the file is decoded
                        // only on the call that reports the download finished.
                        if (isDownd) {
                            kanpicInterface.downLoadPicSu(BitmapFactory.decodeFile(FileUtils.getRootDir() + filename));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown while starting the work reach this handler and answer the
            // caller with null; ones raised later inside the download callback are outside this
            // try.
            kanpicInterface.downLoadPicSu(null);
        }
    }

    public void loadRmoteImage1(String urlpath, final PhotoView imageView, final KanpicsActivity.KanpicInterface kanpicInterface) {
        try {
            String filename = AppMD5.getSignMD5String(urlpath);
            File file = new File(FileUtils.getRootDir() + filename);
            if (file.exists()) {
                kanpicInterface.downLoadPicSu(BitmapFactory.decodeFile(FileUtils.getRootDir() + filename));
            } else {
                Net.downFile(urlpath, FileUtils.getRootDir(), filename, new Net.NetInterface() {
                    @Override
                    public void downLoadSU(boolean isDownd, int pro) {
                        if (imageView != null) {
                        }

                        if (isDownd) {
                            kanpicInterface.downLoadPicSu(BitmapFactory.decodeFile(FileUtils.getRootDir() + filename));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            kanpicInterface.downLoadPicSu(null);
        }
    }

    public String getImgUrlStr() {
        String urlstr = "";

        if (WifiUtil.getNetworkStatus(context) == 1) {
            urlstr = "/api/file/get?thum=0&fid=";
        } else {
            int n = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("downPic", 1);

            // When WifiUtil reports a status other than 1, the stored downPic choice picks thum: 0
            // gives 0, 1 (also the default) gives 2, and any other value gives 1. For example,
            // with nothing stored the result is "/api/file/get?thum=2&fid=".
            urlstr = "/api/file/get?thum=" + (n == 0 ? 0 : (n == 1 ? 2 : 1)) + "&fid=";
        }

        return urlstr;
    }
}
