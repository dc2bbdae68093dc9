/*
 * Drives the collage editor under Robolectric, from its entry on the home screen through to
 * saving. The helpers build on one another: openFromHome opens the editor, addTwoPhotos picks a
 * red and a blue photo through the crop screen, and gifDone chooses a GIF frame and taps Done. The
 * tests then check which screen each save starts, the per-category frame cache, failed requests
 * and failed writes, text and image stickers, and how the crop screen keeps photos in picked
 * order.
 */
package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritro.android.allphotoframeapp.giflib.GifDecoder;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs against the backend that AppTest starts before the class, except inside a withBackend call.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageEditActivityTest extends AppTest {

    /**
     * Taps the third Collage Art category (id "2") and opens the editor it starts.
     */
    static CollageEditActivity openFromHome() {
        // Tab index 2 is the third tab, which is Collage Art in the order that
        // CategoryActivityTest checks.
        return openEditor(CollageEditActivity.class, 2, 2);
    }

    /**
     * Red is picked first and blue second. The wait checks each slot by the colour at its centre,
     * so it passes only when image1 shows the first pick and image2 the second.
     */
    static void addTwoPhotos(CollageEditActivity editor) {
        finishCrop(editor, pickPhotos(editor, R.id.gallery_relative, photo(Color.RED, 200), photo(Color.BLUE, 200)));
        ImageView image1 = editor.findViewById(R.id.image1);
        ImageView image2 = editor.findViewById(R.id.image2);
        waitFor(() -> shown(image1) == Color.RED && shown(image2) == Color.BLUE);
    }

    @Test
    public void collageWithAStillFrameReachesTheFilterScreen() throws Exception {
        CollageEditActivity editor = openFromHome();
        addTwoPhotos(editor);
        // Moves the main looper's clock forward a second, so that messages the editor posted with
        // a delay run before Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.txt_done).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent filter = shadowOf(editor).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The default is true, so this passes only when the editor puts the extra as false.
        assertFalse(filter.getBooleanExtra("isGIFIMAGE", true));
        Bitmap collage = BitmapFactory.decodeStream(editor.openFileInput("filterimg"));
        int size = collage.getWidth();
        // Sampled on the row at half the width: for a collage 1000 pixels wide, x=250 must be red
        // and x=750 blue, so the first photo fills the left half and the second the right.
        assertEquals(Color.RED, collage.getPixel(size / 4, size / 2));
        assertEquals(Color.BLUE, collage.getPixel(size * 3 / 4, size / 2));
    }

    /**
     * Saves the collage with a GIF frame and returns the number of frames of the GIF that the
     * preview is handed.
     */
    static int gifFramesHandedToThePreview(CollageEditActivity editor) throws Exception {
        gifDone(editor);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default is false, so the extra must be present and true.
        assertTrue(preview.getBooleanExtra("isGif", false));
        Uri gif = preview.getParcelableExtra("previewBitmap");
        // The GIF reaches the preview through the app's FileProvider authority and is read back
        // with the content resolver.
        assertEquals("com.quaritro.android.allphotoframeapp.provider", gif.getAuthority());
        GifDecoder decoder = new GifDecoder();
        try (InputStream in = editor.getContentResolver().openInputStream(gif)) {
            decoder.read(in.readAllBytes());
        }
        return decoder.getFrameCount();
    }

    /**
     * Chooses the first GIF frame in the editor's frame popup, once its frames have loaded, and
     * taps Done.
     */
    private static void gifDone(CollageEditActivity editor) {
        editor.findViewById(R.id.frame_layout).performClick();
        popup().findViewById(R.id.gifTV).performClick();
        clickItem(popup().findViewById(R.id.frame_Rv), 0);
        waitFor(() -> !editor.imgList.isEmpty());
        editor.findViewById(R.id.txt_done).performClick();
    }

    @Test
    public void aGifThatCannotBeWrittenOpensNoPreview() throws Exception {
        CollageEditActivity editor = openFromHome();
        addTwoPhotos(editor);
        // a file where the GIF's folder goes
        assertTrue(new File(Environment.getExternalStorageDirectory(), "All Photo Frame").createNewFile());
        gifDone(editor);
        waitFor(() -> "Image could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        // Half a second more gives a late start of the preview time to show up before the check
        // that none happened.
        runFor(500);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void collageWithAGifFrameGivesAGifOfAsManyFramesToThePreview() throws Exception {
        CollageEditActivity editor = openFromHome();
        addTwoPhotos(editor);
        // The saved GIF must have as many frames as the chosen GIF frame, which is three for the
        // first GIF of category 2.
        assertEquals(3, gifFramesHandedToThePreview(editor));
    }

    @Test
    public void aGifThatCannotBeDownloadedClosesTheEditor() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the cache for category 7 under collage_ plus its cat_id: one still frame and one
        // GIF whose file the backend doesn't serve.
        Utils.setPref(context, "collage_7", "{\"College_FrameList\":[{\"College_Frame_Profile\":\"http://127.0.0.1:8089/img/frame1.png\"}],"
                + "\"College_GifList\":[{\"College_Gif_Profile\":\"http://127.0.0.1:8089/img/missing.gif\"}]}");
        Intent intent = new Intent(context, CollageEditActivity.class).putExtra("cat_id", "7");
        CollageEditActivity editor = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
        editor.findViewById(R.id.frame_layout).performClick();
        popup().findViewById(R.id.gifTV).performClick();
        clickItem(popup().findViewById(R.id.frame_Rv), 0);
        waitFor(editor::isFinishing);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesAreCachedPerCategoryAndFetchedAgainOnceAfterTheHomeScreenRefreshed() {
        Context context = RuntimeEnvironment.getApplication();
        openFromHome();
        // Read with a default of true, so false means the editor wrote it after fetching, not
        // merely that it was never set.
        assertFalse(Utils.getPref(context, Constants.loadcollageframes, true));
        assertNotNull(Utils.getPref(context, "collage_2", (String) null));

        // Replaces the cached list of category 2 with a single frame, so a count of 1 below shows
        // that the editor read the cache and didn't fetch.
        Utils.setPref(context, "collage_2", "{\"College_FrameList\":[{\"College_Frame_Profile\":\"http://127.0.0.1:8089/img/frame6.png\"}],\"College_GifList\":[]}");
        Intent intent = new Intent(context, CollageEditActivity.class).putExtra("cat_number", 2).putExtra("cat_id", "2");
        assertEquals(1, Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get().frameList.size());

        // With the refresh flag set, the next editor fetches again and gets the backend's three
        // frames.
        Utils.setPref(context, Constants.loadcollageframes, true);
        CollageEditActivity refreshed = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
        waitFor(() -> refreshed.frameList.size() == 3);
    }

    @Test
    public void serverErrorsLeaveTheEditorEmptyAndAreNotRequestedAgainAndAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger stickerRequests = new AtomicInteger();
        // Every request gets a 500 with no body (a length of -1 tells HttpServer there is none),
        // and only sticker list requests are counted.
        withBackend(ex -> {
            if (ex.getRequestURI().getPath().endsWith("category_wise_sticker_list")) {
                stickerRequests.incrementAndGet();
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }, () -> {
            Intent intent = new Intent(context, CollageEditActivity.class).putExtra("cat_id", "2");
            CollageEditActivity editor = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
            Robolectric.buildActivity(StoryActivity.class, new Intent(context, StoryActivity.class)).setup();
            runFor(1000);
            // The story screen asks for stickers too, so two requests means one for each screen
            // and no retries within the second.
            assertEquals(2, stickerRequests.get());
            assertTrue(editor.frameList.isEmpty());
        });
    }

    @Test
    public void doneNeedsTwoPhotos() {
        CollageEditActivity editor = openFromHome();
        // With no photo picked, Done only shows a toast.
        editor.findViewById(R.id.txt_done).performClick();
        assertEquals("Please select 2 images from gallery to processed further", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aQuoteBecomesATextStickerAndEmptyTextAddsNone() {
        CollageEditActivity editor = openFromHome();
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        editor.findViewById(R.id.text_layout).performClick();
        // Kept because the quote list opens another popup, and after that popup() returns the new
        // one, not this one.
        android.view.View textPopup = popup();
        textPopup.findViewById(R.id.line_img).performClick();
        RecyclerView quotes = popup().findViewById(R.id.quoteListRv);
        // names binds cell 0 the way the list does, so it must match the first quote by id, which
        // is the first non-blank line of quotes.txt.
        assertEquals(editor.databaseAccess.getQuotes().get(0), names(quotes).get(0));
        clickItem(quotes, 0);
        // Done is tapped on the text popup that was kept, after the quote tap has handed the quote
        // to it.
        textPopup.findViewById(R.id.add_text_done_tv).performClick();
        assertEquals(1, stickers.getStickers().size());
        assertEquals("Every picture tells a story.", ((TextSticker) stickers.getStickers().get(0)).getText());

        editor.findViewById(R.id.text_layout).performClick();
        ((EditText) popup().findViewById(R.id.add_text_edit_text)).setText("");
        popup().findViewById(R.id.add_text_done_tv).performClick();
        assertEquals(1, stickers.getStickers().size());
    }

    @Test
    public void aTappedStickerIsAddedAndDrawnIntoTheCollage() {
        CollageEditActivity editor = openFromHome();
        // Waits until the sticker categories have arrived before the sticker popup is opened.
        waitFor(() -> !editor.catList.isEmpty());
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        editor.findViewById(R.id.sticker_layout).performClick();
        clickItem(popup().findViewById(R.id.sticker_Rv), 0);
        waitFor(() -> stickers.getStickers().size() == 1);
        assertTrue(stickers.getStickers().get(0) instanceof DrawableSticker);
    }

    @Test
    public void cropKeepsThePickedOrderReplacesTheSelectedPhotoAndBackCancels() {
        CollageEditActivity editor = openFromHome();
        // the large photo, picked first, loads last
        MultipleCropActiivty crop = pickPhotos(editor, R.id.gallery_relative, photo(Color.RED, 1600), photo(Color.BLUE, 150));
        // Slot 0 still holds the 1600-pixel photo, so slots follow the picked order and not the
        // load order.
        Bitmap first = Constants.bitmapArray.get(0);
        assertEquals(1600, first.getWidth());
        crop.findViewById(R.id.image2).performClick();
        assertTrue(crop.findViewById(R.id.image2).isSelected());
        assertFalse(crop.findViewById(R.id.image1).isSelected());
        // Only the selected second photo is cropped: its 150-pixel bitmap comes back 120 wide and
        // still blue at its centre (60, 60), while slot 0 is left unchanged.
        crop.findViewById(R.id.crop_img).performClick();
        popup().findViewById(R.id.txt_done).performClick();
        assertEquals(120, Constants.bitmapArray.get(1).getWidth());
        assertEquals(Color.BLUE, Constants.bitmapArray.get(1).getPixel(60, 60));
        assertEquals(first, Constants.bitmapArray.get(0));
        finishCrop(editor, crop);
        ImageView image1 = editor.findViewById(R.id.image1);
        waitFor(() -> shown(image1) == Color.RED);

        MultipleCropActiivty again = pickPhotos(editor, R.id.gallery_relative, photo(Color.GREEN, 150), photo(Color.YELLOW, 150));
        // A second pick is abandoned: back must answer RESULT_CANCELED and finish the crop screen.
        again.findViewById(R.id.back_txt).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToLoadOrIsStillLoadingLeavesTheOthersInPlace() {
        CollageEditActivity editor = openFromHome();
        Uri missing = Uri.fromFile(new File(editor.getCacheDir(), "missing.png"));
        MultipleCropActiivty crop = pickPhotos(editor, R.id.gallery_relative, missing, photo(Color.BLUE, 150));
        // The failed photo leaves a null in slot 0, and the blue photo stays in slot 1 instead of
        // moving forward; pickPhotos waits only for the one loadable photo.
        assertNull(Constants.bitmapArray.get(0));
        assertEquals(Color.BLUE, Constants.bitmapArray.get(1).getPixel(75, 75));
        crop.findViewById(R.id.image2).performClick();
        // Selecting the second slot shows its photo in the crop view even though slot 0 is empty.
        assertEquals(Color.BLUE, shown(crop.findViewById(R.id.cropImageView)));

        // taps before the photos have loaded
        Intent intent = new Intent(crop.getIntent()).putStringArrayListExtra("imgArr",
                new ArrayList<>(Arrays.asList(photo(Color.GREEN, 160).toString(), photo(Color.YELLOW, 160).toString())));
        // Only created, neither started nor resumed, and the looper is not run before the taps.
        MultipleCropActiivty loading = Robolectric.buildActivity(MultipleCropActiivty.class, intent).create().get();
        loading.findViewById(R.id.image2).performClick();
        loading.findViewById(R.id.crop_img).performClick();
        loading.findViewById(R.id.txt_done).performClick();
        // Selecting, cropping and Done on photos that haven't loaded yet still end with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());
    }
}
