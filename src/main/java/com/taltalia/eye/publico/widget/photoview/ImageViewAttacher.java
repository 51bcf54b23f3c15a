/*
 * Registers itself as the image view's touch listener and feeds each event to a
 * ScaleGestureDetector. Pinches scale a Matrix between 1x and 4x around the fingers, and
 * one-finger drags pan it while zoomed. The scale type switches to MATRIX on the first zoom and is
 * restored at 1x, and each change tells the callback fragment's grid whether it may page. cleanup
 * undoes this and detaches, after which touches are not handled.
 */
package com.taltalia.eye.publico.widget.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;

/**
 * Pinch zoom and drag on one ImageView (digital zoom of a window, photo viewer). While zoomed in,
 * the grid of the callback fragment stops paging.
 */
public class ImageViewAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    private ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType;
    private boolean zoomable = true;
    private float scale = 1f;
    private float lastX, lastY;
    private PlayWindowBaseFragment callback;

    public ImageViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        this.scaleType = imageView.getScaleType();
        this.scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setOnTouchListener(this);
    }

    public void setCallback(PlayWindowBaseFragment callback) {
        this.callback = callback;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // Applied at once only at 1x; while zoomed, MATRIX stays until resetZoom restores this
        // type.
        if (imageView != null && scale == 1f) imageView.setScaleType(scaleType);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) resetZoom();
    }

    /** Restores the picture and detaches from the view. */
    public void cleanup() {
        if (imageView == null) return;
        resetZoom();
        imageView.setOnTouchListener(null);
        imageView = null;
        callback = null;
    }

    private void resetZoom() {
        scale = 1f;
        matrix.reset();
        if (imageView != null) imageView.setScaleType(scaleType);
        notifyZoom();
    }

    private void notifyZoom() {
        if (callback != null && callback.getGridView() != null) {
            callback.getGridView().setScrollAble(scale <= 1f);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || imageView == null) return false;
        // Fed first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While zoomed in, a drag pans the picture instead of paging the parent.
                if (scale > 1f && v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    // Pans by the movement since the last event, so a 30 px move right shifts the
                    // picture 30 px.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                // Updated on every move, even when not panning, so panning after a pinch does not
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Keep the gesture (a pinch may follow the first finger).
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // Clamped to 1..4 and the factor recomputed from it: at 3.5x a factor of 1.5 would give
        // 5.25, is clamped to 4 and applied as 4/3.5, about 1.14.
        float target = Math.max(1f, Math.min(4f, scale * factor));
        factor = target / scale;
        scale = target;
        if (scale == 1f) {
            // At 1x the matrix is dropped and the original scale type restored instead of applying
            // a last factor.
            resetZoom();
            return true;
        }
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // The first step starts from the matrix the old scale type computed, so the switch to
            // MATRIX does not make the picture jump.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        imageView.setImageMatrix(matrix);
        notifyZoom();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
