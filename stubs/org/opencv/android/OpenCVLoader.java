// Stand-in for OpenCV's Android loader (org.opencv.android is in no served jar): loads the native
// library shipped in the org.openpnp:opencv jar the app depends on.
package org.opencv.android;

public class OpenCVLoader {
    /** Loads the OpenCV native library; true on success, false when it cannot be loaded here. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
