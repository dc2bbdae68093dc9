package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stand-in for the photo-filter library: a named change of every pixel's colour. The plain
 * Filter changes nothing.
 */
public class Filter {
    public interface PixelOperation {
        int apply(int r, int g, int b);
    }

    private final String name;
    private final PixelOperation operation;

    public Filter() {
        this(null, null);
    }

    public Filter(String name, PixelOperation operation) {
        this.name = name;
        this.operation = operation;
    }

    public String getName() {
        return name;
    }

    /**
     * Filters the mutable bitmap in place and returns it.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        if (operation == null) {
            return bitmap;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (operation.apply((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff) & 0xffffff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
