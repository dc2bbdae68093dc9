/*
 * Shows a picture read from the private file "filterimg", lets the user pick a photo filter from a
 * horizontal thumbnail strip, and passes the result on to PreviewActivity. The thumbnails are
 * built on a worker thread and posted back on the UI thread into the list the adapter already
 * holds. Each selection filters a fresh copy of originalImage, so effects never pile up. Done runs
 * SaveTask, which snapshots the visible final_relative layout, writes it as PNG to the private
 * file "previewBitmap", and opens PreviewActivity once an interstitial ad closes.
 */
package com.quaritro.android.allphotoframeapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaritro.android.allphotoframeapp.adaptor.FilterAdaptor;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseActivity;
import com.quaritro.android.allphotoframeapp.util.Config;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity {
    ImageView mGPUImageView;
    RelativeLayout final_relative;
    Bitmap originalImage, finalImage;
    Bitmap filterbitmap;
    RecyclerView add_filter_rv;
    List<ThumbnailItem> thumbnailItemList;
    FilterAdaptor mAdapter;
    Bitmap filteredImage;
    int cat_number;
    RelativeLayout app_bar;
    boolean isGIFIMAGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);
        // cat_number picks the app bar colour from colorArr, so it must be a valid index into that
        // array; it is also passed on to PreviewActivity. Missing extras give category 0 and a
        // non-GIF image.
        cat_number = getIntent().getIntExtra("cat_number", 0);
        isGIFIMAGE = getIntent().getBooleanExtra("isGIFIMAGE", false);
        TextView title = findViewById(R.id.txt_title);
        title.setTypeface(getSensationBold());
        int[] colorArr = getResources().getIntArray(R.array.colorArr);

        // If the file cannot be opened, the IOException is only printed and filterbitmap stays
        // null; BitmapFactory.decodeStream also returns null for data it cannot decode. In that
        // case the thumbnail thread returns without adding any items.
        try (InputStream in = openFileInput("filterimg")) {
            filterbitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mGPUImageView = findViewById(R.id.gpuimage);
        final_relative = findViewById(R.id.final_relative);
        app_bar = findViewById(R.id.app_bar);

        add_filter_rv = findViewById(R.id.add_filter_rv);

        LinearLayout lay = findViewById(R.id.adViewLayout);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        // The banner ad unit ID comes from pref under Config.ADMOBBANNERID rather than being fixed
        // in code.
        adView.setAdUnitId(pref.getString(Config.ADMOBBANNERID)); //Admob Banner ID
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        lay.addView(adView);
        mGPUImageView.setImageBitmap(filterbitmap);
        app_bar.setBackgroundColor(colorArr[cat_number]);
        // originalImage refers to the same bitmap as filterbitmap; the ARGB_8888 copies are
        // mutable and are only made when an image was actually loaded.
        originalImage = filterbitmap;
        if (originalImage != null) {
            filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            finalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        thumbnailItemList = new ArrayList<>();
        mAdapter = new FilterAdaptor(FilterActivity.this, thumbnailItemList, new FilterAdaptor.filter_adaptorListener() {
            @Override
            public void onFilterSelected(Filter filter) {
                // Starting again from a new copy of the unfiltered original means that picking
                // filter B after filter A shows only B; the view shows whatever processFilter
                // returns, and finalImage is then copied from filteredImage.
                filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
                mGPUImageView.setImageBitmap(filter.processFilter(filteredImage));
                finalImage = filteredImage.copy(Bitmap.Config.ARGB_8888, true);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        add_filter_rv.setLayoutManager(llm);
        add_filter_rv.setItemAnimator(new DefaultItemAnimator());
        add_filter_rv.setAdapter(mAdapter);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (filterbitmap == null)
                    return;

                // ThumbnailsManager is used only through static calls, so its list outlives this
                // activity and is cleared first to drop items from an earlier visit.
                ThumbnailsManager.clearThumbs();

                //add normal bitmap first
                ThumbnailItem thumbnailItem = new ThumbnailItem();
                // The Normal item has no filter set, so it stands for the unfiltered image and
                // always comes first in the strip.
                thumbnailItem.image = filterbitmap;
                thumbnailItem.filterName = "Normal";
                ThumbnailsManager.addThumb(thumbnailItem);

                List<Filter> filters = FilterPack.getFilterPack(FilterActivity.this);

                for (Filter filter : filters) {
                    ThumbnailItem tI = new ThumbnailItem();
                    tI.image = filterbitmap;
                    tI.filter = filter;
                    tI.filterName = filter.getName();
                    ThumbnailsManager.addThumb(tI);
                }

                // processThumbs runs here on the worker thread; its result then replaces the
                // contents of thumbnailItemList in place, so mAdapter keeps the same list object.
                final List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(FilterActivity.this);

                // The adapter's list is filled and notified on the UI thread, because RecyclerView
                // changes must happen there.
                FilterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailItemList.clear();
                        thumbnailItemList.addAll(thumbs);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        new Thread(r).start();

        ImageView back_txt = findViewById(R.id.back_txt);
        ImageView txt_done = findViewById(R.id.txt_done);
        if (back_txt != null)
            back_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        if (txt_done != null)
            txt_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEffectBitmap();
                }
            });
    }

    /**
     * Captures what final_relative currently draws, that is the filtered image as laid out,
     * through the view drawing cache; createBitmap makes the result from the cached bitmap before
     * the cache is released. It needs the UI thread, which is why SaveTask calls it from
     * onPreExecute.
     */
    private Bitmap getfinalBitmap() {
        final_relative.setDrawingCacheEnabled(true);
        final_relative.buildDrawingCache();
        Bitmap sourcebitmap = final_relative.getDrawingCache();
        Bitmap finalbitmap = Bitmap.createBitmap(sourcebitmap, 0, 0,
                sourcebitmap.getWidth(), sourcebitmap.getHeight());
        final_relative.destroyDrawingCache();
        Canvas canvas = new Canvas(finalbitmap);
        canvas.drawBitmap(finalbitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return finalbitmap;
    }


    /**
     * Assumes the image view holds a BitmapDrawable, which setImageBitmap installs; any other
     * drawable type would fail the cast.
     */
    private Bitmap getBitmap() {
        Drawable drawable = mGPUImageView.getDrawable();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        return bitmapDrawable.getBitmap();
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output. On a write error the
     * dialog is dismissed, a toast is shown and no navigation happens; otherwise PreviewActivity
     * is started only from the ad close callback, with the file name passed as the previewBitmap
     * extra.
     */
    private void gotopreview(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try (FileOutputStream fo = openFileOutput("previewBitmap", Context.MODE_PRIVATE)) {
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            dismissDialog();
            Toast.makeText(this, "Image could not be saved!", Toast.LENGTH_LONG).show();
            return;
        }
        InterstrialUtils.getSharedInstance().showInterstrialAd(getApplicationContext(), false, new InterstrialUtils.AdCloseListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(FilterActivity.this, PreviewActivity.class);
                intent.putExtra("isGif", isGIFIMAGE);
                intent.putExtra("previewBitmap", "previewBitmap");
                intent.putExtra("cat_number", cat_number);
                startActivity(intent);
                dismissDialog();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    private void saveEffectBitmap() {
        new SaveTask().execute();
    }

    /**
     * Shows the progress dialog and takes the snapshot before the work, and hands it to
     * gotopreview afterwards. These steps run on the UI thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set in onPreExecute and read in onPostExecute.
         */
        private Bitmap finalbm;

        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();
            finalbm = getfinalBitmap();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            gotopreview(finalbm);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The slide-in-left and slide-out-right pair reverses the forward transition used when the
     * preview is opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
