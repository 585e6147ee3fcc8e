// Stand-in for OpenCV's older DescriptorExtractor factory, which the served desktop OpenCV 4.9 no
// longer has: it hands on to that jar's BRISK.
package org.opencv.features2d;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;

public class DescriptorExtractor {
    public static final int BRISK = 5;

    private final Feature2D feature;

    private DescriptorExtractor(Feature2D feature) {
        this.feature = feature;
    }

    public static DescriptorExtractor create(int type) {
        if (type != BRISK) {
            throw new IllegalArgumentException("only BRISK is here: " + type);
        }
        return new DescriptorExtractor(org.opencv.features2d.BRISK.create());
    }

    public void compute(Mat image, MatOfKeyPoint keypoints, Mat descriptors) {
        feature.compute(image, keypoints, descriptors);
    }
}
