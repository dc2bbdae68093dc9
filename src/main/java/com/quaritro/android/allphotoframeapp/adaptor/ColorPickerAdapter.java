/*
 * A row of colour swatches. The colour list given to the constructor is shown as plain coloured
 * tiles, and a tap passes the colour value to a listener that can be set later.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A row of colour swatches for text.
 */
public class ColorPickerAdapter extends ItemAdaptor<Integer> {
    /**
     * Optional and null until setOnColorPickerClickListener is called.
     */
    private OnColorPickerClickListener listener;

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    public ColorPickerAdapter(Context context, List<Integer> colors) {
        super(context, colors);
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, Integer item, int position) {
        holder.name.setVisibility(View.GONE);
        // The swatch is the image view's background colour itself, with no image loaded into it.
        holder.image.setBackgroundColor(item);
    }

    @Override
    void onItemClick(Integer item, int position) {
        // A tap before any listener is set is ignored.
        if (listener != null) {
            listener.onColorPickerClickListener(item);
        }
    }
}
