// Stand-in for pinchtozoom's ImageMatrixTouchHandler (not served by any registry): a two-finger pinch scales the ImageView's image matrix.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix startMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private float startDistance;
    private float startScale = 1f;
    private float scale = 1f;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                        startMatrix.set(imageView.getImageMatrix());
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        imageView.setImageMatrix(startMatrix);
                        scale = 1f;
                    } else {
                        startMatrix.set(imageView.getImageMatrix());
                    }
                    startScale = scale;
                    startDistance = distance(event);
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            // This stub only scales: a one-finger drag never moves the image, unlike the library's
            // handler, which also pans.
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float target = startScale * distance(event) / startDistance;
                    target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, target));
                    float factor = target / startScale;
                    matrix.set(startMatrix);
                    matrix.postScale(factor, factor,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    imageView.setImageMatrix(matrix);
                    scale = target;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startDistance = 0;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
