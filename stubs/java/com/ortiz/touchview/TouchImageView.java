// Stand-in for com.ortiz.touchview.TouchImageView (the TouchImageView library, which no registry serves): an
// ImageView that fits its image in the view, zooms it with a pinch or a double tap, pans it while zoomed, and
// tells scrolling parents whether it can still scroll, so that a zoomed image keeps the drag for itself.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The zoom limits are fixed constants here. The library also has public methods to read or set the
 * zoom and its minimum and maximum, and none of them exist in this class.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;
    private static final float EDGE_TOLERANCE = 0.5f;

    // Zoom over the fitted size, and the position of the image's top left corner in the view.
    private float currentZoom = MIN_ZOOM;
    private float translateX;
    private float translateY;
    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastTouchX;
    private float lastTouchY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The zoom changes at once, whereas the library animates the double-tap zoom.
                zoomTo(currentZoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no fling: the image stops when the finger lifts, whereas the library
                // keeps it moving after a fling.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    translateX += event.getX() - lastTouchX;
                    translateY += event.getY() - lastTouchY;
                    applyZoom();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        float width = displayedWidth();
        if (width <= getWidth() + EDGE_TOLERANCE) {
            return false;
        }
        return direction < 0 ? translateX < -EDGE_TOLERANCE : translateX + width > getWidth() + EDGE_TOLERANCE;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        float height = displayedHeight();
        if (height <= getHeight() + EDGE_TOLERANCE) {
            return false;
        }
        return direction < 0 ? translateY < -EDGE_TOLERANCE : translateY + height > getHeight() + EDGE_TOLERANCE;
    }

    private void resetZoom() {
        if (imageMatrix == null) {
            return; // called from ImageView's constructor, before this class's own set-up
        }
        currentZoom = MIN_ZOOM;
        translateX = (getWidth() - displayedWidth()) / 2f;
        translateY = (getHeight() - displayedHeight()) / 2f;
        applyZoom();
    }

    // Zooms about a point of the view, keeping the image point under it in place.
    private void zoomTo(float zoom, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        float ratio = newZoom / currentZoom;
        translateX = focusX - (focusX - translateX) * ratio;
        translateY = focusY - (focusY - translateY) * ratio;
        currentZoom = newZoom;
        applyZoom();
    }

    // Keeps the image centred on an axis where it fits, and its edges outside the view where it does not.
    private void applyZoom() {
        if (imageMatrix == null) {
            return;
        }
        translateX = clamp(translateX, displayedWidth(), getWidth());
        translateY = clamp(translateY, displayedHeight(), getHeight());
        float scale = fitScale() * currentZoom;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(translateX, translateY);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    private static float clamp(float translate, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0f, translate));
    }

    private float fitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private float displayedWidth() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0f : Math.max(0, drawable.getIntrinsicWidth()) * fitScale() * currentZoom;
    }

    private float displayedHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0f : Math.max(0, drawable.getIntrinsicHeight()) * fitScale() * currentZoom;
    }
}
