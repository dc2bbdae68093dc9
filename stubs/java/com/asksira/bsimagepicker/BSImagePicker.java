/*
 * Instead of the library's bottom sheet of thumbnails, this stub opens the system content chooser
 * when it is created. It reports the picks only through onMultiImageSelected, even in
 * single-select mode, where the library calls its single-image listener. It never calls
 * ImageLoaderDelegate.
 */
package com.asksira.bsimagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bottom-sheet image picker: asks the system gallery for images, keeps the
 * minimum and maximum counts, and hands the picked URIs to the host activity.
 */
public class BSImagePicker extends Fragment {
    private static final int REQUEST_PICK = 7301;
    private int minCount = 1;
    private int maxCount = 1;
    private boolean multiSelect;
    private boolean overSelectionMessage = true;

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(File imageFile, ImageView ivImage);
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
        startActivityForResult(Intent.createChooser(intent, "Select images"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.size() < minCount) {
            Toast.makeText(requireContext(), "Select at least " + minCount + " images", Toast.LENGTH_SHORT).show();
        } else if (uris.size() > maxCount) {
            if (overSelectionMessage) {
                Toast.makeText(requireContext(), "Select at most " + maxCount + " images", Toast.LENGTH_SHORT).show();
            }
        } else if (requireActivity() instanceof OnMultiImageSelectedListener) {
            ((OnMultiImageSelectedListener) requireActivity()).onMultiImageSelected(uris, getTag());
        }
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    public static class Builder {
        private final BSImagePicker picker = new BSImagePicker();

        /**
         * The provider authority is ignored here, while the library uses it for camera capture.
         */
        public Builder(String providerAuthority) {
        }

        public Builder isMultiSelect() {
            picker.multiSelect = true;
            return this;
        }

        public Builder setMinimumMultiSelectCount(int count) {
            picker.minCount = count;
            return this;
        }

        public Builder setMaximumMultiSelectCount(int count) {
            picker.maxCount = count;
            return this;
        }

        /**
         * This colour setter and the three after it change nothing in this stub.
         */
        public Builder setMultiSelectBarBgColor(int color) {
            return this;
        }

        public Builder setMultiSelectTextColor(int color) {
            return this;
        }

        public Builder setMultiSelectDoneTextColor(int color) {
            return this;
        }

        public Builder setOverSelectTextColor(int color) {
            return this;
        }

        public Builder disableOverSelectionMessage() {
            picker.overSelectionMessage = false;
            return this;
        }

        public BSImagePicker build() {
            return picker;
        }
    }
}
