package com.quaritro.android.allphotoframeapp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper {
    public static final String AUTHORITY = "com.quaritro.android.allphotoframeapp.provider";

    /**
     * Writes the bitmap as a JPEG into the cache and returns a content URI of the app's
     * FileProvider for it, or null when it can't be written.
     */
    public static Uri convertbitmaptoUri(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
