/*
 * Keeps the picture's whole placement in one Matrix: fit() resets it to the centred, fitted
 * picture with scale 1, zoomTo() scales it about a point, and single-finger moves translate it,
 * with zoom and drag changes passing through keepInView(). onTouchEvent feeds the pinch and tap
 * detectors that call zoomTo, fit and performClick, and canScrollHorizontally reads the mapped
 * picture rect so the parent can tell whether a pan has room left.
 */
package com.alvevex.lcx.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and zooms it: pinch or double tap to zoom, drag
 * to pan. While it is not zoomed, or is panned to an edge, a ViewPager around it takes the swipe.
 * A single tap is a click. setProgress shows a download's progress over the picture; it may be
 * called from any thread.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    /**
     * Scale a double tap jumps to from the unzoomed picture, about the tap point.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Zoom relative to the fitted picture; 1 = not zoomed. */
    private float scale = 1f;
    private float lastX, lastY;
    /**
     * Volatile because setProgress may run off the UI thread while onDraw reads it.
     */
    private volatile int progress = 100;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous onScale call, so it multiplies
                // the current scale; zoomTo then clamps the product to 1..4.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout passes with no second tap, so a double
                // tap never also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 toggles back to the fitted picture; only from scale 1 does it
                // zoom in.
                if (scale > 1f) {
                    fit();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
        // Runs once the fields exist; the view has no size yet, so this only resets the matrix and
        // scale.
        fit();
    }

    /** Download progress 0..100; below 100 it is drawn over the picture. Any thread. */
    public void setProgress(int pro) {
        // Clamped to 0..100: 150 becomes 100 and hides the overlay, -5 becomes 0; postInvalidate
        // is the redraw request usable from any thread.
        progress = Math.max(0, Math.min(100, pro));
        postInvalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Back to the whole picture, centred (fitCenter). */
    private void fit() {
        if (matrix == null) {
            return; // called by ImageView's constructor, before the fields exist
        }
        matrix.reset();
        scale = 1f;
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // With no drawable, no size yet, or a drawable without an intrinsic size, the matrix stays
        // the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // The smaller ratio keeps the whole picture visible: a 1000×500 picture in a 500×800
            // view gets s = 0.5, is drawn 500×250 and is moved down (800-250)/2 = 275.
            float s = Math.min((float) vw / dw, (float) vh / dh);
            matrix.setScale(s, s);
            matrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        }
        setImageMatrix(matrix);
    }

    private void zoomTo(float newScale, float fx, float fy) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // The matrix already holds the old zoom, so only the ratio is applied: going from 2 to 3
        // posts a factor of 1.5 about the focus point.
        float f = newScale / scale;
        scale = newScale;
        matrix.postScale(f, f, fx, fy);
        keepInView();
    }

    /** Where the picture is drawn now, in view coordinates; false if there is no picture. */
    private boolean pictureRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return true;
    }

    /** Centres a picture smaller than the view and keeps a larger one covering it. */
    private void keepInView() {
        if (pictureRect()) {
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                    correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int size) {
        // Picture no larger than the view on this axis: shift it to the centre. With start 50, end
        // 350 and size 500 the shift is (500-300)/2-50 = 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // Larger picture: a gap at the start is closed by moving back by start, a gap at the end
        // by moving forward, otherwise no shift. With start -300, end 400 and size 500 the shift
        // is 100.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f || !pictureRect()) {
            return false;
        }
        // The 1 px slack stops rounding from reporting room to pan at an edge, so the pager gets
        // the swipe there.
        return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a pinch is ours, not the pager's
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the pan continues from the remaining one; without
                // this the next move would jump by the distance between them.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger, while zoomed and not pinching; the last position is
                // still updated on every move, so the end of a pinch causes no jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int p = progress;
        if (p < 100) {
            // A 4dp bar along the bottom: a grey track and a white fill p percent wide, so 60 on a
            // 1080 px view fills 648 px.
            float h = 4 * getResources().getDisplayMetrics().density;
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, getHeight() - h, getWidth() * p / 100f, getHeight(), paint);
            paint.setShadowLayer(3, 0, 0, Color.BLACK);
            canvas.drawText("加载中 " + p + "%", getWidth() / 2f, getHeight() / 2f, paint);
            paint.clearShadowLayer();
        }
    }
}
