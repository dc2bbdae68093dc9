package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo-filter library: turns queued thumbnails into small filtered images.
 */
public class ThumbnailsManager {
    private static final int SIZE = 160;
    private static final List<ThumbnailItem> queue = new ArrayList<>();

    public static void addThumb(ThumbnailItem item) {
        queue.add(item);
    }

    public static void clearThumbs() {
        queue.clear();
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> done = new ArrayList<>();
        for (ThumbnailItem item : queue) {
            Bitmap small = Bitmap.createScaledBitmap(item.image, SIZE, SIZE, true).copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(small);
            done.add(item);
        }
        queue.clear();
        return done;
    }
}
