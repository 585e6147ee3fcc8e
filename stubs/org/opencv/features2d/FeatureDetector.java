// Stand-in for OpenCV's older FeatureDetector factory, which the served desktop OpenCV 4.9 (the one
// with native libraries for both x86_64 and Arm64) no longer has: it hands on to that jar's BRISK.
package org.opencv.features2d;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;

public class FeatureDetector {
    public static final int BRISK = 11;

    private final Feature2D feature;

    private FeatureDetector(Feature2D feature) {
        this.feature = feature;
    }

    public static FeatureDetector create(int type) {
        if (type != BRISK) {
            throw new IllegalArgumentException("only BRISK is here: " + type);
        }
        return new FeatureDetector(org.opencv.features2d.BRISK.create());
    }

    public void detect(Mat image, MatOfKeyPoint keypoints) {
        feature.detect(image, keypoints);
    }
}
