/*
 * Unlike the library, whose crop window can be resized by dragging its edges and corners, this
 * window keeps its starting size, and a drag only moves it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the image cropper: shows the image with a crop rectangle, a tenth of each side
 * inside the image, that a drag moves; getCroppedImage returns that part of the bitmap.
 */
public class CropImageView extends AppCompatImageView {
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private RectF crop;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        crop = new RectF(bm.getWidth() * 0.1f, bm.getHeight() * 0.1f, bm.getWidth() * 0.9f, bm.getHeight() * 0.9f);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, Math.round(crop.left), Math.round(crop.top),
                Math.round(crop.width()), Math.round(crop.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crop != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, crop);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (crop == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] delta = {event.getX() - lastX, event.getY() - lastY};
            inverse.mapVectors(delta);
            float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, delta[0]));
            float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, delta[1]));
            crop.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
