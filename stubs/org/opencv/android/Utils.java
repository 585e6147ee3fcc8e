// Stand-in for OpenCV's Android Bitmap/Mat converters (org.opencv.android is in no served jar):
// pixel copies between an android.graphics.Bitmap and a CV_8UC4 Mat in RGBA order.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Fills mat (re-created as rows x cols CV_8UC4) with the bitmap's pixels as R,G,B,A bytes. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] b = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            b[4 * i] = (byte) (c >> 16);
            b[4 * i + 1] = (byte) (c >> 8);
            b[4 * i + 2] = (byte) c;
            b[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, b);
    }

    /** Writes a CV_8UC4 RGBA mat into a mutable bitmap of the same size (ARGB_8888 or RGB_565). */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows();
        if (mat.type() != CvType.CV_8UC4 || bmp.getWidth() != w || bmp.getHeight() != h) {
            throw new IllegalArgumentException("matToBitmap needs a CV_8UC4 Mat the size of the Bitmap");
        }
        byte[] b = new byte[w * h * 4];
        mat.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (b[4 * i + 3] & 0xff) << 24 | (b[4 * i] & 0xff) << 16
                    | (b[4 * i + 1] & 0xff) << 8 | (b[4 * i + 2] & 0xff);
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
