/*
 * Wraps Glide's StandardGifDecoder for GIF bytes already in memory. read loads the data,
 * getFrameCount reports how many frames there are, and each frame is obtained by calling advance
 * and then getNextFrame. The BitmapProvider allocates new buffers on every request and frees
 * nothing itself.
 */
package com.quaritro.android.allphotoframeapp.giflib;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes a whole GIF held in memory frame by frame, with Glide's decoder.
 */
public class GifDecoder {
    /**
     * Every request gets a new bitmap or array, and the release methods do nothing, so freed
     * buffers are left to the garbage collector.
     */
    private final StandardGifDecoder decoder = new StandardGifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    });

    /**
     * Stays false until non-null data has been read, and later null data does not reset it.
     */
    private boolean read;

    /**
     * Null data, such as a failed download, gives no frames.
     */
    public void read(byte[] data) {
        if (data != null) {
            decoder.read(data);
            read = true;
        }
    }

    public int getFrameCount() {
        // Reports zero frames before any data is read, so a loop bounded by this count runs no
        // times.
        return read ? decoder.getFrameCount() : 0;
    }

    public void advance() {
        // Glide's decoder starts before the first frame, so advance must be called before each
        // getNextFrame, including the first.
        decoder.advance();
    }

    public Bitmap getNextFrame() {
        // Decodes the frame the decoder currently points at.
        return decoder.getNextFrame();
    }
}
