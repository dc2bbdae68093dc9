/*
 * Drives the single-frame editor as reached from the home screen. A picked photo is cropped into
 * image1, and Done writes the framed picture to the private file "filterimg" before starting the
 * filter screen with the category number. A GIF frame gives the preview a GIF with as many frames
 * as the served one. Frame lists are cached in preferences per category, and a flag the home
 * screen sets forces one new fetch.
 */
package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.quaritro.android.allphotoframeapp.giflib.GifDecoder;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameEditActivityTest extends AppTest {

    /**
     * Taps the second Single Art category and opens the editor it starts.
     */
    static FrameEditActivity openFromHome() {
        // Tab 0 and item position 1, so the editor receives cat_number 1.
        return openEditor(FrameEditActivity.class, 0, 1);
    }

    static void addPhoto(FrameEditActivity editor) {
        // A blue 200-pixel photo is picked through gallery_relative and cropped; the wait ends
        // only when image1 actually shows blue.
        finishCrop(editor, pickPhotos(editor, R.id.gallery_relative, photo(Color.BLUE, 200)));
        ImageView photo = editor.findViewById(R.id.image1);
        waitFor(() -> shown(photo) == Color.BLUE);
    }

    @Test
    public void framesAPickedPhotoAndHandsItToTheFilterScreen() throws Exception {
        FrameEditActivity editor = openFromHome();
        addPhoto(editor);
        // the frame has faded in when the user taps Done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.txt_done).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent filter = shadowOf(editor).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(1, filter.getIntExtra("cat_number", -1));
        Bitmap framed = BitmapFactory.decodeStream(editor.openFileInput("filterimg"));
        int width = framed.getWidth();
        // The centre of the framed picture must hold the photo, while the pixel at (2, 2) must
        // hold the frame's own colour, so the photo sits inside the frame.
        assertEquals(Color.BLUE, framed.getPixel(width / 2, width / 2));
        assertEquals(0xFF43A047, framed.getPixel(2, 2));
    }

    @Test
    public void aGifFrameGivesAFramedGifOfAsManyFramesToThePreview() throws Exception {
        FrameEditActivity editor = openFromHome();
        addPhoto(editor);
        // The expected count comes from decoding the served GIF with the app's decoder, so the
        // check follows the served file rather than a fixed number.
        GifDecoder served = new GifDecoder();
        try (InputStream in = new URL("http://127.0.0.1:8089/img/frame.gif").openStream()) {
            served.read(in.readAllBytes());
        }
        assertEquals(served.getFrameCount(), CollageEditActivityTest.gifFramesHandedToThePreview(editor));
    }

    @Test
    public void framesAreCachedPerCategoryAndFetchedAgainOnceAfterTheHomeScreenRefreshed() {
        Context context = RuntimeEnvironment.getApplication();
        openFromHome();
        // The first open clears loadsingleframes and stores category 1's frame list under
        // "frame_1".
        assertFalse(Utils.getPref(context, Constants.loadsingleframes, true));
        assertNotNull(Utils.getPref(context, "frame_1", (String) null));

        // Replacing the cached list with a one-frame one shows the next open reads the cache:
        // frameList holds 1 entry instead of the served 3.
        Utils.setPref(context, "frame_1", "{\"FrameList\":[{\"Frame_Profile\":\"http://127.0.0.1:8089/img/frame6.png\"}],\"GifList\":[]}");
        Intent intent = new Intent(context, FrameEditActivity.class).putExtra("cat_number", 1).putExtra("cat_id", "1");
        FrameEditActivity cached = Robolectric.buildActivity(FrameEditActivity.class, intent).setup().get();
        assertEquals(1, cached.frameList.size());

        // Setting the flag back to true makes the next open fetch from the server again, so
        // frameList returns to 3.
        Utils.setPref(context, Constants.loadsingleframes, true);
        FrameEditActivity refreshed = Robolectric.buildActivity(FrameEditActivity.class, intent).setup().get();
        waitFor(() -> refreshed.frameList.size() == 3);
    }

    @Test
    public void doneWithoutAPhotoAsksForOne() {
        FrameEditActivity editor = openFromHome();
        // Without a photo, Done must only show the toast and start nothing.
        editor.findViewById(R.id.txt_done).performClick();
        assertEquals("Please select an image from gallery to proceed further", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
