/*
 * Shows a finished frame image and lets the user save it to Pictures/<app name> or share it. A
 * still image is decoded from the app's private file "previewBitmap", while a GIF arrives as a Uri
 * in the same-named extra and is shown by Glide; the isGif extra chooses the path and is checked
 * again on every save and share. Both the prompt text spans and the toolbar buttons route through
 * requestStoragePermission, which asks for write permission before sharing or saving. Saving a
 * still image runs in SaveTask, and a GIF is copied on the calling thread and then scanned in
 * SaveGifTask. Both tasks show the progress dialog while running and, once the media scan
 * completes, post back to the main thread to show an interstitial ad followed by a success toast.
 */
package com.quaritro.android.allphotoframeapp;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseActivity;
import com.quaritro.android.allphotoframeapp.library.Helper;
import com.quaritro.android.allphotoframeapp.util.Config;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.RatingViewDialog;
import com.quaritro.android.allphotoframeapp.util.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreviewActivity extends BaseActivity {
    ImageView previewimage;
    RelativeLayout app_bar;
    String TAG ="previewActivity";
    int cat_number;
    TextView finalTv;
    Bitmap previewBitmap;
    Uri file;
    /**
     * Chooses between the GIF path (Uri in file) and the still-image path (decoded previewBitmap)
     * throughout the activity.
     */
    boolean isGIFIMAGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        // Indexes the colorArr resource below, so it must lie within that array; a missing extra
        // defaults to the first color.
        cat_number = getIntent().getIntExtra("cat_number",0);
        isGIFIMAGE =  getIntent().getBooleanExtra("isGif",false);
        int[] colors = getResources().getIntArray(R.array.colorArr);
        TextView txt_title = findViewById(R.id.txt_title);
        app_bar = findViewById(R.id.app_bar);
        finalTv = findViewById(R.id.finalTv);
        previewimage = findViewById(R.id.previewimage);

        LinearLayout adViewLayout = findViewById(R.id.adViewLayout);
        AdView mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.BANNER);
        // The banner unit id is read from preferences under Config.ADMOBBANNERID.
        mAdView.setAdUnitId(pref.getString(Config.ADMOBBANNERID));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adViewLayout.addView(mAdView);

        txt_title.setTypeface(getSensationBold());
        finalTv.setTypeface(getSensationLight());
        app_bar.setBackgroundColor(colors[cat_number]);
        finalTv.setTextColor(colors[cat_number]);

        SpannableString ss = new SpannableString("Please DOWNLOAD or SHARE your photo");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                requestStoragePermission(false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                requestStoragePermission(true);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The span offsets match the fixed prompt text: 7 to 15 covers the 8 letters of "DOWNLOAD"
        // and 19 to 24 the 5 letters of "SHARE". Changing the text means recomputing them.
        ss.setSpan(clickableSpan, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan1, 19, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalTv.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight hides the press color.
        finalTv.setMovementMethod(LinkMovementMethod.getInstance());
        finalTv.setHighlightColor(Color.TRANSPARENT);

        if (isGIFIMAGE) {
            file = getIntent().getParcelableExtra("previewBitmap");
            showDialog();
            Glide.with(PreviewActivity.this)
                    .asGif()
                    .load(file)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            dismissDialog();
                            // Returning false in both callbacks lets Glide carry on and set the
                            // result or error on previewimage; the listener only hides the dialog.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            dismissDialog();
                            return false;
                        }
                    })
                    .into(previewimage);
        }else{
            // Try-with-resources closes the stream. On an IOException, or if decodeStream cannot
            // decode the data and returns null, previewBitmap stays null and
            // requestStoragePermission later refuses with a toast.
            try (InputStream in = openFileInput("previewBitmap")) {
                previewBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            previewimage.setImageBitmap(previewBitmap);
        }
        ImageView txt_done = findViewById(R.id.txt_done);
        ImageView txt_share = findViewById(R.id.txt_share);

        // findViewById returns null when the inflated layout has no such view, so the optional
        // share and back buttons are wired only if present.
        if (txt_share != null) {
            txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestStoragePermission(true);
                }
            });
        }
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission(false);
            }
        });

        ImageView back_txt = findViewById(R.id.back_txt);

        if (back_txt != null) {
            back_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The cast holds only when a bitmap was set on the view, as in the still-image branch; a GIF
     * shows a GifDrawable, so both callers use this only when isGIFIMAGE is false.
     */
    private Bitmap getfinalBitmap(){
        return ((BitmapDrawable) previewimage.getDrawable()).getBitmap();
    }
    private void requestStoragePermission(boolean isShare) {
        // A still image whose file could not be read has nothing to save or share.
        if (!isGIFIMAGE && previewBitmap == null) {
            Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
            return;
        }
        // Dexter delivers the outcome through the listener below, so sharing or saving happens
        // only in onPermissionGranted.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // permission is granted, share or save the image
                        if (isShare) {
                            String mkt = "Make personalized frames on your Android with Frame Maker. \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mkt);
                            if (isGIFIMAGE) {
                                // A GIF is shared by its original Uri, while a still image is
                                // first turned into a Uri by Helper from the bitmap currently on
                                // screen.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, file);
                            }else{
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Helper.convertbitmaptoUri(PreviewActivity.this, getfinalBitmap()));
                            }
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }else{
                            if (isGIFIMAGE){
                                File storagePath = android.os.Environment.getExternalStoragePublicDirectory(
                                        android.os.Environment.DIRECTORY_PICTURES);
                                // The GIF goes to Pictures/<app name>/<current millis>.gif; the
                                // millisecond timestamp keeps repeated saves from overwriting each
                                // other.
                                String path = getResources().getString(R.string.app_name)+"/" + System.currentTimeMillis() + ".gif";
                                File gifFile = new File(storagePath, path);
                                // Creates the app-named folder on the first save; the copy below
                                // fails if the folder does not exist.
                                gifFile.getParentFile().mkdirs();
                                try (InputStream in = getContentResolver().openInputStream(file);
                                     FileOutputStream out = new FileOutputStream(gifFile)) {
                                    // Copies in 500 KB chunks until read returns -1 at end of
                                    // stream, writing only the bytes actually read in each pass.
                                    byte[] buffer = new byte[500 * 1024];
                                    int length = in.read(buffer);
                                    while(length != -1) {
                                        out.write(buffer, 0, length);
                                        length = in.read(buffer);
                                    }
                                } catch (IOException e) {
                                    // A failed copy is neither kept nor scanned.
                                    gifFile.delete();
                                    Toast.makeText(PreviewActivity.this, "Image could not be saved!", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                String imgSaved = gifFile.toString();

                                // By this point the file is fully written, so the task only runs
                                // the media scan and the completion messages.
                                new SaveGifTask(imgSaved).execute();

                            }else {
                                String filename = System.currentTimeMillis() + ".jpg";

                                String folderName = getResources().getString(R.string.app_name);

                                // SaveTask takes its bitmap from the preview view when it is
                                // constructed, so it is built here on the main thread.
                                new SaveTask(folderName, filename, null).execute();
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // check for permanent denial of permission
                        if (response.isPermanentlyDenied()) {
                            // A one-time denial does nothing; only a permanent denial sends the
                            // user to the settings dialog.
                            showSettingsDialog();
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the request makes the system show the permission prompt
                        // again.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

@Override
public void onResume(){
        super.onResume();
        }

@Override
public void onPause() {
    super.onPause();
}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so leaving the screen depends entirely on
        // showAdsOnBack.
        showAdsOnBack();
    }

    /**
     * Works in minutes since the stored start time. When nothing is stored (zero or less) the
     * start becomes now, so diff is 0 and the dialog shows. With a stored start of 100 and a
     * current time of 100 the dialog also shows; at 101 it shows only if 1 exceeds
     * RATE_TIME_DIFF_MIN.
     */
    private void showRateusDialoge(){
        long startTime = Utils.getPref(this, Constants.RATE_TIME_DIFF_KEY, 0L);
        if(startTime<=0){
            startTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        long diff = Utils.convertMillToMinutes(System.currentTimeMillis()) - startTime;
        if (diff == 0 || diff > Constants.RATE_TIME_DIFF_MIN){
            RatingViewDialog dialog = new RatingViewDialog();
            dialog.showDialog(this);
        }
    }


    /**
     * Writes the displayed bitmap as a JPEG in the background. onPreExecute and onPostExecute run
     * on the main thread around it. The dialog is dismissed when the write returns, which can be
     * before the media scan completes and the success toast appears.
     */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {

        private final String mFileName, mFolderName;
        private final Bitmap finalbm;
        private final Handler mHandler;

        @Override
        protected void onPreExecute(){
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            dismissDialog();
        }

        public SaveTask(String folderName, String fileName, Bitmap bitmap) {
            this(folderName, fileName, 0,0, bitmap);
        }

        public SaveTask(String folderName, String fileName, int width, int height, Bitmap bitmap) {
            this.mFolderName = folderName;
            this.mFileName = fileName;
            // The view is read on the thread that builds the task (the main thread here);
            // doInBackground must not touch previewimage itself.
            this.finalbm = getfinalBitmap();

            // The Handler is bound to the constructing thread's looper, so runnables posted from
            // the background thread and the scan callback run on the main thread, where toasts and
            // ads must be shown.
            mHandler = new Handler();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            saveImage(mFolderName,mFileName,finalbm);
            return 0;
    }

        private void saveImage(String folderName, String fileName, Bitmap bitmap) {
            File storagePath = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES);
            File imageFile = new File(storagePath, folderName + "/" + fileName);
            try {
                imageFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(imageFile);
                // Quality 100 asks for the highest JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The stream is closed before scanning so the scanner sees the complete file; an
                // exception before this point leaves the stream unclosed.
                out.close();
                MediaScannerConnection.scanFile(PreviewActivity.this,
                        new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        InterstrialUtils.getSharedInstance().showInterstrialAd(PreviewActivity.this, true, new InterstrialUtils.AdCloseListener() {
                                            @Override
                                            public void onAdClosed() {
                                                Toast.makeText(getBaseContext(),"Image saved successfully!",Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                // Posted through the Handler because this code runs on the background thread and
                // cannot show a toast directly.
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "Image could not be saved!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Runs the media scan for a GIF that requestStoragePermission has already copied; filename is
     * the full path of that copy.
     */
    private class SaveGifTask extends AsyncTask<Void, Void, Integer> {

        private final String mFileName;
        private final Handler mHandler;

        @Override
        protected void onPreExecute(){
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            dismissDialog();
        }

        public SaveGifTask(String fileName) {
            this.mFileName = fileName;
            mHandler = new Handler();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            saveImage(mFileName);
            return 0;
        }

        private void saveImage(String filename) {
            // scanFile returns immediately, so doInBackground finishes and the dialog is dismissed
            // before this callback runs and the ad and toast are posted.
            MediaScannerConnection.scanFile(PreviewActivity.this,
                    new String[]{filename}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    InterstrialUtils.getSharedInstance().showInterstrialAd(PreviewActivity.this, true, new InterstrialUtils.AdCloseListener() {
                                        @Override
                                        public void onAdClosed() {
                                            Toast.makeText(getBaseContext(), "Gif saved successfully!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }
}
