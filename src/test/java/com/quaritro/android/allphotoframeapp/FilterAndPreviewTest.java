/*
 * Checks the filter screen and the preview screen it opens. On the filter screen, the tests check
 * the seven filter thumbnails, how a chosen filter redraws a solid red picture, and that Done
 * writes the result to the private file "previewBitmap" and starts the preview with the category
 * number. On the preview screen, they check DOWNLOAD and SHARE, the storage-permission flow, GIF
 * copies and back handling. Each screen reads its still picture from a private file that open
 * writes before the activity is built, so a test either seeds that file or deletes it to cover the
 * missing case. A GIF instead reaches the preview as a FileProvider uri in the intent.
 */
package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterAndPreviewTest extends AppTest {
    /**
     * The application context owns the private files, so a file written here is the one the
     * activity under check opens by the same name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a red image under the private name and opens the screen as the editors do.
     */
    private <T extends Activity> T open(Class<T> screen, String file, Intent intent) throws Exception {
        // A 100 by 100 image of one colour makes every pixel alike, so checks can compare single
        // pixels and widths with exact values: Invert turns it cyan, and a saved JPEG is 100 wide.
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setClass returns the same intent it changes, so extras the caller already put on it
        // stay; cat_number 3 lets the filter check see that number forwarded to the preview.
        return Robolectric.buildActivity(screen, intent.setClass(context, screen).putExtra("cat_number", 3)).setup().get();
    }

    /**
     * Finds the ClickableSpan covering the first character of the word in finalTv and calls its
     * onClick directly instead of simulating a touch; if the word is absent or no span covers it,
     * indexing [0] throws and the check fails.
     */
    private static void clickWord(Activity activity, String word) {
        TextView text = activity.findViewById(R.id.finalTv);
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(word);
        spanned.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void aFilterChangesTheImageAndDoneHandsItToThePreview() throws Exception {
        FilterActivity filter = open(FilterActivity.class, "filterimg", new Intent().putExtra("CapturedFile", "filterimg"));
        RecyclerView thumbs = filter.findViewById(R.id.add_filter_rv);
        // Waiting until all seven thumbnails exist keeps the item indexes clicked below pointing
        // at filled rows.
        waitFor(() -> thumbs.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("Normal", "Mono", "Sepia", "Invert", "Bright", "Warm", "Cool"), names(thumbs));

        // Position 3 is Invert: red (255, 0, 0) inverted is (0, 255, 255), which is exactly
        // Color.CYAN.
        clickItem(thumbs, 3);
        assertEquals(Color.CYAN, shown(filter.findViewById(R.id.gpuimage)));
        // a second filter starts again from the original, not from the inverted image
        clickItem(thumbs, 1);
        // Position 1 is Mono, and the grey expected is the one Mono gives the red original.
        assertEquals(Color.rgb(76, 76, 76), shown(filter.findViewById(R.id.gpuimage)));

        // Done must write the filtered picture to "previewBitmap" before PreviewActivity starts,
        // since the file is read once the start is seen.
        filter.findViewById(R.id.txt_done).performClick();
        waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent preview = shadowOf(filter).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("cat_number", -1));
        // the picture alone, square as filterimg, with no margin beside it
        Bitmap handed = BitmapFactory.decodeStream(filter.openFileInput("previewBitmap"));
        assertEquals(handed.getWidth(), handed.getHeight());
        assertEquals(Color.rgb(76, 76, 76), handed.getPixel(0, 0));
        assertEquals(Color.rgb(76, 76, 76), handed.getPixel(handed.getWidth() - 1, handed.getHeight() - 1));
    }

    @Test
    public void withoutAnImageTheFilterScreenOpensWithNoThumbnails() {
        // With filterimg deleted and no CapturedFile extra, the screen has no picture, and the
        // expected outcome is an empty thumbnail list rather than a crash.
        context.deleteFile("filterimg");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, new Intent(context, FilterActivity.class)).setup().get();
        // Idling the main looper runs any posted work before the thumbnails are counted, so a late
        // fill would show up as a wrong count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) filter.findViewById(R.id.add_filter_rv)).getAdapter().getItemCount());
    }

    @Test
    public void backOnTheFilterScreenSlidesBack() throws Exception {
        FilterActivity filter = open(FilterActivity.class, "filterimg", new Intent());
        // the filter pack keeps the thumbnails it builds in one static list: the next test's
        // screen must not build them at the same time
        RecyclerView thumbs = filter.findViewById(R.id.add_filter_rv);
        waitFor(() -> thumbs.getAdapter().getItemCount() == 7);
        filter.onBackPressed();
        assertTrue(filter.isFinishing());
        // Back must finish the screen and set slide_in_left as the enter animation of the screen
        // below.
        assertEquals(R.anim.slide_in_left, shadowOf(filter).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void downloadSavesTheStillImageAsAJpeg() throws Exception {
        // open stores the red picture as "previewBitmap", the name the preview reads its still
        // picture from when no GIF extra is given.
        PreviewActivity preview = open(PreviewActivity.class, "previewBitmap", new Intent());
        clickWord(preview, "DOWNLOAD");
        // Downloading waits on the storage permission, which answerPermission grants before the
        // file is checked.
        answerPermission(preview, true);
        File jpg = saved("jpg");
        // A width of 100 matches the seeded image, so the JPEG keeps the picture's own size.
        assertEquals(100, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
        // Besides being written, the saved path must be passed to the media scanner.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(jpg.getPath()));
    }

    /**
     * Opens the preview of the GIF file as the collage editor does, and taps DOWNLOAD.
     */
    private PreviewActivity downloadGif(File gif) {
        // The authority must match the app's FileProvider declaration; getUriForFile throws
        // IllegalArgumentException for an unknown authority.
        Uri uri = FileProvider.getUriForFile(context, "com.quaritro.android.allphotoframeapp.provider", gif);
        // With isGif true the preview takes previewBitmap as a uri to a GIF instead of reading the
        // private file of that name.
        Intent intent = new Intent().putExtra("isGif", true).putExtra("previewBitmap", uri);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent.setClass(context, PreviewActivity.class)).setup().get();
        preview.findViewById(R.id.txt_done).performClick();
        answerPermission(preview, true);
        return preview;
    }

    @Test
    public void downloadCopiesTheGifAsItIs() throws Exception {
        File gif = new File(Environment.getExternalStorageDirectory(), "collage.gif");
        // The GIF bytes come from the local server on port 8089 and are written to external
        // storage, so the saved copy can be compared byte for byte.
        try (InputStream in = new java.net.URL("http://127.0.0.1:8089/img/frame.gif").openStream()) {
            Files.write(gif.toPath(), in.readAllBytes());
        }
        downloadGif(gif);
        File copy = saved("gif");
        // Byte equality shows the GIF is copied unchanged, not decoded and encoded again.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(copy.toPath()));
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
    }

    @Test
    public void aGifThatCannotBeReadIsNotReportedSaved() {
        // gone.gif is never created, so reading its uri fails; the preview must show the failure
        // toast and pass nothing to the media scanner.
        downloadGif(new File(Environment.getExternalStorageDirectory(), "gone.gif"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image could not be saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void withoutItsPictureThePreviewNeitherSavesNorShares() {
        context.deleteFile("previewBitmap");
        // The permission is granted beforehand, so neither link needs answerPermission and both
        // act at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent(context, PreviewActivity.class)).setup().get();
        clickWord(preview, "DOWNLOAD");
        clickWord(preview, "SHARE");
        // Running the looper for 300 ms lets posted work finish before the latest toast and
        // started activities are checked.
        runFor(300);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheImageThroughAChooser() throws Exception {
        PreviewActivity preview = open(PreviewActivity.class, "previewBitmap", new Intent());
        clickWord(preview, "SHARE");
        answerPermission(preview, true);
        // The started activity is a chooser that carries the real share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = preview.getContentResolver().openInputStream(stream)) {
            int pixel = BitmapFactory.decodeStream(in).getPixel(50, 50);
            // The pixel is checked against a range, not equality with Color.RED, so small shifts
            // from encoding the shared file still pass.
            assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        }
    }

    @Test
    public void aPermanentlyDeniedPermissionOpensTheSettingsDialog() throws Exception {
        PreviewActivity preview = open(PreviewActivity.class, "previewBitmap", new Intent());
        preview.findViewById(R.id.txt_done).performClick();
        // The denial is then delivered straight to the DexterActivity under request code 42; after
        // the looper idles, the latest dialog must be titled Need Permissions.
        DexterActivity dexter = answerPermission(preview, false);
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Need Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backOnThePreviewClosesIt() throws Exception {
        PreviewActivity preview = open(PreviewActivity.class, "previewBitmap", new Intent());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
