/*
 * Loads every image path from the external media store, newest first, into a three-column grid
 * whose adapter may put a camera cell first. A grid item with no image opens the camera, and a
 * photo taken there becomes the only result. In single mode a tap returns that path at once. In
 * multiple mode taps toggle paths up to the maximum, and the title-bar action returns the
 * selection. Every exit goes through finishWithResult, which puts the selected list into the
 * result intent.
 */
package com.torretro.wskcss.PhoneImage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torretro.core.activity.SampleBaseActivity;
import com.torretro.wskcss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's media store, newest first. Extras: "show_camera" (a camera cell
 * first), "max_select_count" and "select_count_mode" (0 single, 1 multiple). The chosen paths come
 * back in the "select_result" string list.
 */
public class MultiImageSelectorActivity extends SampleBaseActivity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    /**
     * Holds both the image items and their checked state, so toggle must update it alongside the
     * selected list.
     */
    private ImageGridAdapter2 adapter;
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private int mode;
    /**
     * Set just before the camera starts and checked when it returns, so the result can be matched
     * to the file it was told to write.
     */
    private File cameraFile;

    @Override
    public View createContentView() {
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        // onCreate finds the grid by this id, so the lookup relies on this view already being the
        // content view.
        gridView.setId(R.id.grid);
        return gridView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        // Multiple mode is the default, and any value other than MODE_SINGLE also behaves as
        // multiple mode.
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        adapter = new ImageGridAdapter2(this, intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true), 3);
        adapter.setSelectable(mode == MODE_MULTI);
        adapter.setItems(loadImages());
        GridView gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem2 item = adapter.getItemAt(position);
                // A null item is treated as the camera cell.
                if (item == null) {
                    openCamera();
                } else if (mode == MODE_SINGLE) {
                    // In single mode the list is still empty, so the result holds just this path.
                    selected.add(item.path);
                    finishWithResult();
                } else {
                    toggle(item);
                }
            }
        });
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done action does nothing while nothing is selected.
                if (!selected.isEmpty()) {
                    finishWithResult();
                }
            }
        });
        updateDone();
    }

    private void toggle(ImageItem2 item) {
        if (selected.contains(item.path)) {
            selected.remove(item.path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.wskcss_msg_amount_limit, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(item.path);
        }
        // Reached only when the list actually changed, so the adapter's checked state stays in
        // step with the selected list.
        adapter.toggleSelected(item);
        updateDone();
    }

    private void updateDone() {
        tvTitleRight.setText(getString(R.string.wskcss_action_done, selected.size(), maxCount));
    }

    private List<ImageItem2> loadImages() {
        List<ImageItem2> items = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order: 0 is the file path and 1 is the
                // date added.
                items.add(new ImageItem2(cursor.getString(0), cursor.getLong(1)));
            }
            // A null cursor, which can happen when the query fails, gives an empty list rather
            // than an error.
            cursor.close();
        }
        return items;
    }

    private void openCamera() {
        File dir = getExternalFilesDir(null);
        // Falls back to internal storage when external storage is not available, and names the
        // file after the current time so it does not clash with an earlier one.
        cameraFile = new File(dir == null ? getFilesDir() : dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // When no app can take the picture, nothing happens and the screen stays as it was.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires the file to exist as well as RESULT_OK, since the picture is expected at the
        // path handed to the camera.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // A new photo replaces any ticked images and becomes the only result.
            selected.clear();
            selected.add(cameraFile.getPath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
