/*
 * Unlike the library, this stub has no pinch gesture that scales or rotates a sticker. A second
 * finger is not tracked, so moves follow the first pointer as a one-finger drag.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library: a layer over its children that draws stickers, selects the
 * touched one, drags it, and runs the corner icons (delete, zoom, flip) of the selected one.
 */
public class StickerView extends FrameLayout {
    private static final long DOUBLE_TAP_MS = 300;
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private boolean moved;
    private float downX, downY, lastX, lastY;
    private long lastClickTime;
    private OnStickerOperationListener listener;

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Adds the sticker in the middle of the view, at most half the view's width, and selects it.
     */
    public StickerView addSticker(@NonNull Sticker sticker) {
        float scale = getWidth() > 0 ? Math.min(1f, getWidth() / 2f / sticker.getWidth()) : 1f;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    /**
     * Puts the given sticker in the selected one's place.
     */
    public boolean replace(Sticker sticker) {
        if (handlingSticker == null || sticker == null) {
            return false;
        }
        if (sticker != handlingSticker) {
            sticker.matrix.set(handlingSticker.matrix);
            stickers.set(stickers.indexOf(handlingSticker), sticker);
            handlingSticker = sticker;
        }
        invalidate();
        return true;
    }

    /**
     * The library's method returns whether a sticker was removed, but this one returns nothing.
     */
    void removeCurrentSticker() {
        if (handlingSticker != null) {
            Sticker removed = handlingSticker;
            stickers.remove(removed);
            handlingSticker = null;
            if (listener != null) {
                listener.onStickerDeleted(removed);
            }
            invalidate();
        }
    }

    /**
     * The library's flip takes a direction argument and can also flip vertically, but here it only
     * mirrors horizontally.
     */
    void flipCurrentSticker() {
        if (handlingSticker != null) {
            RectF bound = handlingSticker.getMappedBound();
            handlingSticker.matrix.postScale(-1, 1, bound.centerX(), bound.centerY());
            if (listener != null) {
                listener.onStickerFlipped(handlingSticker);
            }
            invalidate();
        }
    }

    /**
     * Scales the selected sticker about its centre by how much farther the finger is from it
     * than at the last move.
     */
    void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker != null) {
            RectF bound = handlingSticker.getMappedBound();
            double before = Math.hypot(lastX - bound.centerX(), lastY - bound.centerY());
            double now = Math.hypot(event.getX() - bound.centerX(), event.getY() - bound.centerY());
            if (before > 0) {
                float factor = (float) (now / before);
                handlingSticker.matrix.postScale(factor, factor, bound.centerX(), bound.centerY());
                invalidate();
            }
        }
    }

    void onZoomFinished() {
        if (handlingSticker != null && listener != null) {
            listener.onStickerZoomFinished(handlingSticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && handlingSticker != null) {
            RectF bound = handlingSticker.getMappedBound();
            canvas.drawRect(bound, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                float x = icon.position == BitmapStickerIcon.LEFT_TOP || icon.position == BitmapStickerIcon.LEFT_BOTTOM ? bound.left : bound.right;
                float y = icon.position == BitmapStickerIcon.LEFT_TOP || icon.position == BitmapStickerIcon.RIGHT_TOP ? bound.top : bound.bottom;
                icon.draw(canvas, x, y);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionDown(this, event);
                } else {
                    handlingSticker = findSticker(x, y);
                    if (handlingSticker == null) {
                        invalidate();
                        return false;
                    }
                    if (listener != null) {
                        listener.onStickerTouchedDown(handlingSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > 10;
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (handlingSticker != null) {
                    handlingSticker.matrix.postTranslate(x - lastX, y - lastY);
                    if (constrained) {
                        keepInside(handlingSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (handlingSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(handlingSticker);
                    } else if (event.getEventTime() - lastClickTime < DOUBLE_TAP_MS) {
                        listener.onStickerDoubleTapped(handlingSticker);
                    } else {
                        lastClickTime = event.getEventTime();
                        listener.onStickerClicked(handlingSticker);
                    }
                }
                currentIcon = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                if (icon.contains(x, y)) {
                    return icon;
                }
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Moves the sticker back so that its centre stays within the view.
     */
    private void keepInside(Sticker sticker) {
        RectF bound = sticker.getMappedBound();
        float dx = Math.max(0, -bound.centerX()) - Math.max(0, bound.centerX() - getWidth());
        float dy = Math.max(0, -bound.centerY()) - Math.max(0, bound.centerY() - getHeight());
        sticker.matrix.postTranslate(dx, dy);
    }
}
