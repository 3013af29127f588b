/*
 * Lists the photos from the media store helper in a grid and returns the chosen paths to the
 * caller as a string list extra. The intent picks the mode, the maximum count and the column
 * count. In single mode the first tap finishes the screen with that one path. In multiple mode
 * taps toggle paths in the selected list up to the maximum, and the done button, which is shown
 * only in this mode, returns the list. The grid adapter reads both the photos list and the
 * selected list, so each change to the selection is followed by a refresh of the adapter.
 */
package com.selleria.photo.photopick.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selleria.photo.Awen;
import com.selleria.photo.R;
import com.selleria.photo.photopick.bean.PhotoDirectory;
import com.selleria.photo.photopick.controller.PhotoPickConfig;
import com.selleria.photo.photopick.loader.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker: every photo of the media store, newest first, in a grid. In multiple mode
 * photos are ticked up to the maximum and sent with the done button; in single mode a tap sends
 * the photo at once.
 */
public class PhotoPickActivity extends Activity {

    /**
     * Filled only on the UI thread once the media store helper reports back; empty until then.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Ordered by tap time; this exact list is what is returned to the caller.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int pickMode;
    private int maxSize;
    private TextView doneView;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selleria_activity_photo_pick);
        Intent intent = getIntent();
        // Any value other than the multiple-pick constant behaves as single pick.
        pickMode = intent.getIntExtra(PhotoPickConfig.EXTRA_PICK_MODE, PhotoPickConfig.MODE_SINGLE_PICK);
        // Defaults to 9 when the caller passes no maximum.
        maxSize = intent.getIntExtra(PhotoPickConfig.EXTRA_MAX_SIZE, 9);
        findViewById(R.id.title_bar).setBackgroundResource(Awen.getToolbarBackGround());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView = (TextView) findViewById(R.id.tv_done);
        doneView.setVisibility(pickMode == PhotoPickConfig.MODE_MULTIP_PICK ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button does nothing while nothing is selected.
                if (!selected.isEmpty()) {
                    finishWithResult();
                }
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gv_photos);
        gridView.setNumColumns(intent.getIntExtra(PhotoPickConfig.EXTRA_SPAN_COUNT, 3));
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(photos.get(position));
            }
        });
        // Shows the count before any photo has loaded, with 0 selected against maxSize.
        updateDone();
        MediaStoreHelper.getPhotoDirs(this, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(final List<PhotoDirectory> dirs) {
                // The helper's callback thread is not known here, so the list and the adapter are
                // changed on the UI thread, keeping them in step with the grid.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photos.clear();
                        // Only the first directory the helper returns is shown; the old contents
                        // are cleared first, so a repeated callback does not duplicate entries.
                        photos.addAll(dirs.get(0).getPhotos());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void onPhotoClick(String path) {
        // Single mode replaces any earlier selection with this one path and finishes at once.
        if (pickMode != PhotoPickConfig.MODE_MULTIP_PICK) {
            selected.clear();
            selected.add(path);
            finishWithResult();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxSize) {
            Toast.makeText(this, getString(R.string.selleria_pick_limit, maxSize), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // Redraws the grid so the checkboxes match the new selection.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneView.setText(getString(R.string.selleria_pick_done, selected.size(), maxSize));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Sends the selected paths in the order they were ticked.
        data.putStringArrayListExtra(PhotoPickConfig.EXTRA_STRING_ARRAYLIST, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one, so every field of the cell is set
            // again below.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.selleria_item_photo_pick, parent, false);
            String path = photos.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
            Glide.with(PhotoPickActivity.this).load(new File(path)).centerCrop().into(imageView);
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_photo);
            check.setVisibility(pickMode == PhotoPickConfig.MODE_MULTIP_PICK ? View.VISIBLE : View.GONE);
            // The check state is recomputed from the selected list each time, because a recycled
            // cell still holds the state of the photo it showed before.
            check.setChecked(selected.contains(path));
            return view;
        }
    }
}
