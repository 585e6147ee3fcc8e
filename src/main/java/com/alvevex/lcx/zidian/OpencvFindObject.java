package com.alvevex.lcx.zidian;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;
import org.opencv.imgproc.Imgproc;

/**
 * Finds the first bitmap inside the second using BRISK features and a RANSAC homography, then
 * draws the match on the scene as a box aligned to the axes.
 */
public class OpencvFindObject {

    /**
     * bt is the small reference image and bt2 is the scene. Returns a new scene bitmap with a red
     * box, or null when there are fewer than four usable matches, no homography fits them, or the
     * box is under 50 px in both directions.
     */
    public Bitmap findzi(Bitmap bt, Bitmap bt2){
        Mat mRgba = new Mat();
        Mat mGray = new Mat();
        MatOfKeyPoint matchsKey = new MatOfKeyPoint();
        MatOfKeyPoint matchsKey2 = new MatOfKeyPoint();
        MatOfDMatch matchs = new MatOfDMatch();
        Mat mSceneCorners = new Mat(4, 1, CvType.CV_32FC2);
        Mat descriptors = new Mat();
        Mat descriptors2 = new Mat();
        Mat mReferenceCorners = new Mat(4, 1, CvType.CV_32FC2);
        // Multiplier on the best match distance. With minDist 20, only matches whose distance is
        // below 60 are kept; a perfect match (minDist 0) counts as 1, so below 3.
        double leng = 3.0;

        FeatureDetector detector = FeatureDetector
                .create(FeatureDetector.BRISK);
        DescriptorExtractor descriptorExtractor = DescriptorExtractor
                .create(DescriptorExtractor.BRISK);
        DescriptorMatcher descriptorMatcher = DescriptorMatcher
                .create(DescriptorMatcher.BRUTEFORCE_HAMMING);
        Utils.bitmapToMat(bt, mGray);

        Utils.bitmapToMat(bt2, mRgba);

        // Corners of the reference image in the order top-left, top-right, bottom-right,
        // bottom-left. The box snapping below depends on this order.
        mReferenceCorners.put(0, 0, new double[] { 0.0, 0.0 });
        mReferenceCorners.put(1, 0, new double[] { mGray.cols(), 0.0 });
        mReferenceCorners.put(2, 0,
                new double[] { mGray.cols(), mGray.rows() });
        mReferenceCorners.put(3, 0, new double[] { 0.0, mGray.rows() });
        List<DMatch> matchesList ;
        detector.detect(mRgba, matchsKey); // 大图像关键点提取
        detector.detect(mGray, matchsKey2);// 小图像关键点提取
        descriptorExtractor.compute(mRgba, matchsKey, descriptors); //大图片描述符提取
        descriptorExtractor.compute(mGray, matchsKey2, descriptors2);//小图片描述符提取
        // The reference is the query and the scene is the train set, so queryIdx indexes
        // matchsKey2 and trainIdx indexes matchsKey.
        descriptorMatcher.match(descriptors2, descriptors, matchs);// 匹配开始
        matchesList = matchs.toList();
        // A homography needs at least four point pairs.
        if(matchesList.size() < 4){
            return null;
        }
        List<KeyPoint> referenceKeypointsList = matchsKey2.toList();
        List<KeyPoint> sceneKeypointsList = matchsKey.toList();

        double maxDist = 0.0;
        double minDist = Double.MAX_VALUE;
        for (DMatch dMatch : matchesList) {
            double dist = dMatch.distance;
            if (dist < minDist) {
                minDist = dist;
            }
            if (dist > maxDist) {
                maxDist = dist;
            }
        }

        if (minDist > 50) {
            mSceneCorners.create(0, 0, mSceneCorners.type());
        }
        ArrayList<Point> goodReferencePointsList = new ArrayList<Point>();
        ArrayList<Point> goodScenePointsList = new ArrayList<Point>();

        double minDistCoeff = leng * Math.max(minDist, 1);
        for (DMatch dMatch : matchesList) {
            if (dMatch.distance < minDistCoeff) {
                goodReferencePointsList.add(referenceKeypointsList
                        .get(dMatch.queryIdx).pt);
                goodScenePointsList.add(sceneKeypointsList.get(dMatch.trainIdx).pt);
            }
        }
        if (goodReferencePointsList.size() < 4 || goodScenePointsList.size() < 4) {
            return null;
        }
        MatOfPoint2f goodReferencePoints = new MatOfPoint2f();
        goodReferencePoints.fromList(goodReferencePointsList);
        MatOfPoint2f goodScenePoints = new MatOfPoint2f();
        goodScenePoints.fromList(goodScenePointsList);

        // RANSAC treats a pair as an inlier only if its reprojection error is within 3 pixels.
        Mat homography = Calib3d.findHomography(goodReferencePoints,
                goodScenePoints, Calib3d.RANSAC, 3);
        // Empty when the points are degenerate (all on one line or at one place).
        if (homography.empty()) {
            return null;
        }
        Mat mCandidateSceneCorners = new Mat(4, 1, CvType.CV_32FC2);
        MatOfPoint mMatOfCandidateSceneCorners = new MatOfPoint();
        Core.perspectiveTransform(mReferenceCorners, mCandidateSceneCorners,
                homography);

        mCandidateSceneCorners.copyTo(mSceneCorners);
        Point p1 = new Point(mSceneCorners.get(0, 0));
        Point p2 = new Point(mSceneCorners.get(1, 0));
        Point p3 = new Point(mSceneCorners.get(2, 0));
        Point p4 = new Point(mSceneCorners.get(3, 0));

        mSceneCorners.size();

        // 将四个角点规整为与坐标轴对齐的矩形
        if(Math.abs(p1.x - p2.x) < Math.abs(p1.y - p2.y)){
            // When p1-p2 is more vertical than horizontal, the projected quad is taken as turned a
            // quarter. Each side snaps outward to the min or max coordinate so the box encloses
            // both of its corners. Turned clockwise, p1-p2 is the right side and p2-p3 the
            // bottom; turned the other way, they are the left side and the top.
            boolean clockwise = p1.x > p3.x;
            p1.x = clockwise ? Math.max(p1.x, p2.x) : Math.min(p1.x, p2.x);
            p2.x = p1.x;
            p2.y = clockwise ? Math.max(p2.y, p3.y) : Math.min(p2.y, p3.y);
            p3.y = p2.y;
            p3.x = clockwise ? Math.min(p3.x, p4.x) : Math.max(p3.x, p4.x);
            p4.x = p3.x;
            p1.y = clockwise ? Math.min(p1.y, p4.y) : Math.max(p1.y, p4.y);
            p4.y = p1.y;

            // The box is rejected only when both sides are under 50 px. One side of 50 px or more
            // is enough to keep it.
            if(Math.abs(p1.y - p2.y) < 50 && Math.abs(p1.x - p4.x) < 50)
                return null;
        }else{
            // Unturned case: the top takes the smaller y, the left the smaller x, the right the
            // larger x, and the bottom the larger y.
            p1.y = p1.y < p2.y ? p1.y : p2.y;
            p2.y = p1.y;
            p1.x = p1.x < p4.x ? p1.x : p4.x;
            p4.x = p1.x;
            p2.x = p2.x > p3.x ? p2.x : p3.x;
            p3.x = p2.x;
            p3.y = p3.y > p4.y ? p3.y : p4.y;
            p4.y = p3.y;

            if(Math.abs(p1.x - p2.x) < 50 && Math.abs(p1.y - p4.y) < 50)
                return null;
        }

        // Draws into the scene Mat. bitmapToMat gives RGBA, so Scalar(255,0,0) is red.
        Imgproc.line(mRgba, p1, p2, new Scalar(255, 0, 0),5);
        Imgproc.line(mRgba, p2, p3, new Scalar(255, 0, 0),5);
        Imgproc.line(mRgba, p3, p4, new Scalar(255, 0, 0),5);
        Imgproc.line(mRgba, p4, p1, new Scalar(255, 0, 0),5);

        // RGB_565 drops the alpha channel. matToBitmap accepts this config as well as ARGB_8888.
        Bitmap bitmap3=Bitmap.createBitmap(mRgba.cols(), mRgba.rows(),
                Bitmap.Config.RGB_565);
        Utils.matToBitmap(mRgba, bitmap3);
        return bitmap3;
    }
}
