package com.quaritro.android.allphotoframeapp.util;

/**
 * Hands a picked quote back to the text popup.
 */
public interface MyInterface {
    void onSuccess(String quote);
}
