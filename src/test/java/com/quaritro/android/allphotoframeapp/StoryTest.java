/*
 * Checks the story editor, reached from the Story Art tab of the home screen. The tests cover the
 * category and posters it receives, how one to four picked photos are laid out, the text and
 * sticker sheets, and replacing the poster and previewing its full image. They also cover the
 * three upload choices: album, Instagram and share chooser. Every check starts through
 * openFromHome, so the editor is built from the exact intent the home screen started.
 */
package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.quaritro.android.allphotoframeapp.request.StoryResponse;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoryTest extends AppTest {

    /**
     * On the Story Art tab, taps the "Love" category and then its first poster, and opens the
     * editor that starts.
     */
    static StoryActivity openFromHome() {
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Fragment 1 is the Story Art tab; it holds the category list "list" and the poster list
        // "listRv".
        View page = home.getSupportFragmentManager().getFragments().get(1).requireView();
        RecyclerView categories = page.findViewById(R.id.list);
        RecyclerView posters = page.findViewById(R.id.listRv);
        waitFor(() -> categories.getChildCount() > 0);
        assertEquals(Arrays.asList("Cute", "Love", "Quotes"), names(categories));
        // Tapping category 1 ("Love") fills the poster list, and tapping poster 0 starts the
        // editor; that recorded intent is then used to build StoryActivity.
        clickItem(categories, 1);
        clickItem(posters, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
    }

    /**
     * Waits until the view shows the image served at the URL, told by the colour at its left edge
     * halfway down, where the placeholder has another.
     */
    private static void waitForServedImage(ImageView view, String url) throws IOException {
        Bitmap served;
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // The colour is sampled at x = 1, half way down, relative to each bitmap's own height, so
        // the served bitmap and the shown one can differ in size.
        int color = served.getPixel(1, served.getHeight() / 2);
        waitFor(() -> {
            // A drawable that is not a BitmapDrawable counts as not yet showing the image.
            Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
            return shown != null && shown.getPixel(1, shown.getHeight() / 2) == color;
        });
    }

    @Test
    public void aPosterOfTheTappedCategoryOpensTheEditorWithThatCategorysPosters() throws IOException {
        StoryActivity story = openFromHome();
        assertEquals("Love", story.catName);
        // The half-size URL must name a poster<digit>_half.png file, and the full URL is the same
        // path with _full.
        assertTrue(story.halfImgURL.matches(".*/img/poster\\d_half.png"));
        assertEquals(story.halfImgURL.replace("_half", "_full"), story.fullImgURL);
        // Love's seven posters, with an ad cell at the sixth position
        assertEquals(8, story.posterList.size());
        // getShowAds() == 1 marks the ad cell; every other entry must have an id starting with
        // "2", so only that category's posters were passed.
        assertEquals(1, story.posterList.get(6).getShowAds());
        for (StoryResponse.PosterList_ poster : story.posterList) {
            assertTrue(poster.getShowAds() == 1 || poster.getImagesId().startsWith("2"));
        }
        waitForServedImage(story.findViewById(R.id.centerImg), story.halfImgURL);
    }

    @Test
    public void photosAreLaidOutByTheirCountInThePickedOrder() {
        StoryActivity story = openFromHome();
        // Indexes 0 to 3 are image1 to image4, so the checks below read by layout slot.
        ImageView[] images = {story.findViewById(R.id.image1), story.findViewById(R.id.image2), story.findViewById(R.id.image3), story.findViewById(R.id.image4)};
        // One photo goes into image2 (index 1), and image1 must be hidden.
        finishCrop(story, pickPhotos(story, R.id.galleryLayout, photo(Color.RED, 150)));
        waitFor(() -> shown(images[1]) == Color.RED);
        assertEquals(View.GONE, images[0].getVisibility());

        // a large photo, picked first, loads last
        finishCrop(story, pickPhotos(story, R.id.galleryLayout, photo(Color.RED, 1600), photo(Color.GREEN, 150)));
        // Two photos fill image1 and image4 in pick order, even though the large red one finishes
        // loading after the green one; image2 is hidden.
        waitFor(() -> shown(images[0]) == Color.RED && shown(images[3]) == Color.GREEN);
        assertEquals(View.GONE, images[1].getVisibility());

        finishCrop(story, pickPhotos(story, R.id.galleryLayout, photo(Color.RED, 1600), photo(Color.GREEN, 150), photo(Color.BLUE, 150)));
        // Three photos fill indexes 0, 1 and 3, and index 2 is hidden.
        waitFor(() -> shown(images[0]) == Color.RED && shown(images[1]) == Color.GREEN && shown(images[3]) == Color.BLUE);
        assertEquals(View.GONE, images[2].getVisibility());

        View area = story.findViewById(R.id.final_relative);
        finishCrop(story, pickPhotos(story, R.id.galleryLayout, photo(Color.RED, 150), photo(Color.GREEN, 150), photo(Color.BLUE, 150), photo(Color.YELLOW, 150)));
        waitFor(() -> shown(images[2]) == Color.BLUE && shown(images[3]) == Color.YELLOW);
        // Each pair is {column, row} in a 2 by 2 grid of half-size cells. For example, with a 1000
        // by 800 area, index 3 is 500 by 400 with left margin 500 and top margin 400.
        int[][] margins = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
        for (int i = 0; i < 4; i++) {
            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) images[i].getLayoutParams();
            assertEquals(View.VISIBLE, images[i].getVisibility());
            assertEquals(area.getMeasuredWidth() / 2, params.width);
            assertEquals(area.getMeasuredHeight() / 2, params.height);
            assertEquals(margins[i][0] * area.getMeasuredWidth() / 2, params.leftMargin);
            assertEquals(margins[i][1] * area.getMeasuredHeight() / 2, params.topMargin);
        }

        // one photo after four fills the story again
        finishCrop(story, pickPhotos(story, R.id.galleryLayout, photo(Color.GREEN, 150)));
        waitFor(() -> shown(images[1]) == Color.GREEN);
        LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) images[1].getLayoutParams();
        // After the four-photo grid, the single photo's layout params must be reset to
        // MATCH_PARENT with zero margins, or it would keep a grid cell's size.
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.topMargin);
    }

    @Test
    public void theTextSheetCyclesFontsAndAddsATextSticker() {
        StoryActivity story = openFromHome();
        story.findViewById(R.id.editLayout).performClick();
        // editLayout opens the text sheet, found through popup.
        View sheet = popup();
        TextView font = sheet.findViewById(R.id.fontStyleTv);
        EditText text = sheet.findViewById(R.id.add_text_edit_text);
        Typeface first = text.getTypeface();
        // One tap on fontStyleTv must switch the edit text to fontArr entry 1.
        font.performClick();
        assertNotSame(first, text.getTypeface());
        assertEquals(story.fontArr.get(1), text.getTypeface());
        text.setText("Hello story");
        // Done must add a TextSticker holding the typed text as the first sticker.
        sheet.findViewById(R.id.add_text_done_tv).performClick();
        StickerView stickers = story.findViewById(R.id.sticker_view);
        assertEquals("Hello story", ((TextSticker) stickers.getStickers().get(0)).getText());
    }

    @Test
    public void theStickerSheetShowsCategory25AndAddsTheTappedSticker() {
        StoryActivity story = openFromHome();
        // The sheet is opened only once stickerArr holds the three served stickers, so item 0
        // exists to tap.
        waitFor(() -> story.stickerArr.size() == 3);
        story.findViewById(R.id.stickerLayout).performClick();
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.stickerRv), 0);
        StickerView stickers = story.findViewById(R.id.sticker_view);
        waitFor(() -> stickers.getStickers().size() == 1);
        // The tapped sticker is loaded as an image, so it must arrive as a DrawableSticker.
        assertTrue(stickers.getStickers().get(0) instanceof DrawableSticker);
    }

    @Test
    public void thePosterListReplacesThePosterAndThePreviewShowsTheFullImage() throws IOException {
        StoryActivity story = openFromHome();
        story.findViewById(R.id.list_fb).performClick();
        RecyclerView list = popup().findViewById(R.id.listRv);
        // list_fb opens the poster list, with the ad cell at 6; tapping the poster at 7 must
        // replace both the half and the full URL with that poster's.
        assertEquals("Ad", names(list).get(6));
        clickItem(list, 7);
        assertEquals(story.posterList.get(7).getHalfImage(), story.halfImgURL);
        assertEquals(story.posterList.get(7).getOriginalImage(), story.fullImgURL);

        story.findViewById(R.id.view_fab).performClick();
        View preview = popup();
        // view_fab opens the preview, which must put an AdView first in adViewLayout and load the
        // full-size image.
        assertTrue(((LinearLayout) preview.findViewById(R.id.adViewLayout)).getChildAt(0) instanceof AdView);
        waitForServedImage(preview.findViewById(R.id.centerImg), story.fullImgURL);
    }

    /**
     * Taps uploadLayout, then the given option in the dialog, then grants the storage permission.
     */
    private static void upload(StoryActivity story, int option) {
        story.findViewById(R.id.uploadLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        answerPermission(story, true);
    }

    @Test
    public void albumSavesTheStoryAsAJpeg() {
        StoryActivity story = openFromHome();
        upload(story, R.id.album_layout);
        View area = story.findViewById(R.id.final_relative);
        // The saved JPEG must be as wide as final_relative, so the story area is saved at its
        // on-screen width.
        assertEquals(area.getWidth(), BitmapFactory.decodeFile(saved("jpg").getPath()).getWidth());
    }

    @Test
    public void anAlbumSaveThatFailsSaysSo() throws IOException {
        StoryActivity story = openFromHome();
        // a file where the album folder goes
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "All Photo Frame");
        // A plain file named like the album folder stops the folder being created, so the save
        // must fail and show the toast.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        upload(story, R.id.album_layout);
        waitFor(() -> "Image could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void instagramGetsTheImageWhenInstalledElseItsStorePageOpens() {
        StoryActivity story = openFromHome();
        upload(story, R.id.insta_layout);
        // With no Instagram launcher activity registered, the app opens Instagram's market page
        // instead.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(story).getNextStartedActivity().getData());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.instagram.android";
        launcher.activityInfo.name = "Main";
        // Registering a launcher activity for Instagram's package makes the next upload send an
        // ACTION_SEND addressed to that package, with the image as EXTRA_STREAM.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        shadowOf(story.getPackageManager()).addResolveInfoForIntent(main, launcher);
        upload(story, R.id.insta_layout);
        Intent share = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOpensAChooserWithTheStory() {
        StoryActivity story = openFromHome();
        upload(story, R.id.other_layout);
        Intent chooser = shadowOf(story).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backClosesTheEditor() {
        StoryActivity story = openFromHome();
        // Back must finish the editor.
        story.onBackPressed();
        assertTrue(story.isFinishing());
    }
}
