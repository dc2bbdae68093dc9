package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo-filter library's ready-made filters.
 */
public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Mono", (r, g, b) -> gray((r * 30 + g * 59 + b * 11) / 100)));
        filters.add(new Filter("Sepia", (r, g, b) -> rgb(
                (r * 393 + g * 769 + b * 189) / 1000, (r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000)));
        filters.add(new Filter("Invert", (r, g, b) -> rgb(255 - r, 255 - g, 255 - b)));
        filters.add(new Filter("Bright", (r, g, b) -> rgb(r + 40, g + 40, b + 40)));
        filters.add(new Filter("Warm", (r, g, b) -> rgb(r + 30, g + 10, b - 20)));
        filters.add(new Filter("Cool", (r, g, b) -> rgb(r - 20, g + 5, b + 30)));
        return filters;
    }

    private static int gray(int v) {
        return rgb(v, v, v);
    }

    private static int rgb(int r, int g, int b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
