package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the app's tests share: views drawn for real, so that snapshots hold pixels (one graphics
 * mode for all, so that all share one sandbox and one backend), the stand-in backend, waiting for
 * the main looper, picking photos, Dexter's permission screen, and the texts a list shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start(BackendServer.PORT);
    }

    /**
     * FileProvider keeps the folders of the first test's app in a static cache; each test has
     * its own.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds. The clock moves
     * on meanwhile, so that delayed messages of background loopers run too.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs the main looper for the given time, as waitFor does.
     */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the steps while the handler answers every request on the backend's port instead of
     * the stand-in backend.
     */
    public static void withBackend(HttpHandler handler, Runnable steps) throws IOException {
        BackendServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
        server.createContext("/", handler);
        server.start();
        try {
            steps.run();
        } finally {
            server.stop(0);
            BackendServer.start(BackendServer.PORT);
        }
    }

    /**
     * Taps the category at the position on the home screen's tab, opens the frame editor it
     * starts, and waits for its first frame.
     */
    public static <T extends Activity> T openEditor(Class<T> editor, int tab, int position) {
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView rv = home.getSupportFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.catRv);
        waitFor(() -> rv.getChildCount() > 0);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        T screen = Robolectric.buildActivity(editor, shadowOf(home).getNextStartedActivity()).setup().get();
        ImageView frame = screen.findViewById(R.id.frame_image);
        waitFor(() -> frame.getDrawable() != null);
        return screen;
    }

    /**
     * A photo in the gallery: a square PNG of one colour.
     */
    public static Uri photo(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + Integer.toHexString(color) + "_" + size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /**
     * Taps the editor's gallery button, picks the photos in the gallery and returns the crop
     * screen that opens for them, once it has loaded them.
     */
    public static MultipleCropActiivty pickPhotos(Activity editor, int gallery, Uri... photos) {
        editor.findViewById(gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photo", photos[0]));
        for (int i = 1; i < photos.length; i++) {
            picked.getClipData().addItem(new ClipData.Item(photos[i]));
        }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        crop = shadowOf(editor).getNextStartedActivityForResult();
        MultipleCropActiivty screen = Robolectric.buildActivity(MultipleCropActiivty.class, crop.intent).setup().get();
        // a photo whose file is missing never loads
        long loadable = Arrays.stream(photos).filter(photo -> new File(photo.getPath()).exists()).count();
        waitFor(() -> Constants.bitmapArray.stream().filter(Objects::nonNull).count() == loadable);
        return screen;
    }

    private static ShadowActivity.IntentForResult crop;

    /**
     * The colour at the centre of the picture that the image view shows, 0 while it shows none.
     */
    public static int shown(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Taps Done on the crop screen and hands its result back to the editor.
     */
    public static void finishCrop(Activity editor, MultipleCropActiivty screen) {
        screen.findViewById(R.id.txt_done).performClick();
        shadowOf(editor).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clearNextStartedActivities();
    }

    /**
     * Taps the list's cell at the position, laying the list out first where its window hasn't.
     */
    public static void clickItem(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 470);
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the permission check that Dexter starts, with the storage permission granted or not.
     */
    public static DexterActivity answerPermission(Activity activity, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ComponentName next = shadowOf(activity).peekNextStartedActivity().getComponent();
        if (next == null || !DexterActivity.class.getName().equals(next.getClassName())) {
            return null; // granted before: Dexter answers without its screen
        }
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (granted) {
            // Dexter has finished its screen; the system destroys it
            dexter.pause().stop().destroy();
        }
        return dexter.get();
    }

    /**
     * The one picture saved in Pictures/<app_name>, once it is there.
     */
    public static File saved(String extension) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "All Photo Frame");
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        File file = dir.listFiles()[0];
        assertTrue(file.getName().matches("\\d+\\." + extension));
        return file;
    }

    /**
     * The content of the popup window shown last.
     */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * The name each cell of the list shows, "Ad" for an ad cell, bound the way the list binds it.
     */
    public static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View name = holder.itemView.findViewById(R.id.item_name);
            names.add(name == null ? ((TextView) holder.itemView).getText().toString() : ((TextView) name).getText().toString());
        }
        return names;
    }
}
