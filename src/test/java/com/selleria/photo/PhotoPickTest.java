/*
 * Drives the photo picker under Robolectric. MediaStoreProvider is registered for the media store
 * authority and answers the picker's image query with three rows. Building a PhotoPickConfig
 * starts the picker for a result from a host activity, and openPicker rebuilds that picker from
 * the started intent and waits for its grid to fill. Each test then taps grid cells, presses done
 * and reads the list of paths the picker returns.
 */
package com.selleria.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.quarinor.cloud.soho.router.ReadOnlyProvider;
import com.selleria.photo.photopick.controller.PhotoPickConfig;
import com.selleria.photo.photopick.ui.PhotoPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    /** The device's media store, with three photos in two folders, newest first. */
    public static class MediaStoreProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns, so each row's three values
            // (a path, a number shared by photos of one folder, the folder name) are matched to
            // those columns by position. Any URI other than the external images one gets an empty
            // cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/c3.jpg", "1", "Camera"});
                cursor.addRow(new Object[]{"/sdcard/Pictures/Shots/s1.png", "2", "Shots"});
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/c1.jpg", "1", "Camera"});
            }
            return cursor;
        }
    }

    private PhotoPickActivity openPicker(int maxPickSize) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the config is what starts the picker; the started intent is then read from the
        // host's for-result log.
        new PhotoPickConfig.Builder(host).pickMode(PhotoPickConfig.MODE_MULTIP_PICK).maxPickSize(maxPickSize)
                .showCamera(false).clipPhoto(false).spanCount(3).build();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The picker must be started under exactly this request code.
        assertEquals(10507, started.requestCode);

        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, started.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        // The grid fills asynchronously. This polls up to 100 times at 20 ms, about 2 s, and idles
        // the main looper each time so posted results reach the adapter.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picker;
    }

    @Test
    public void listsMediaStorePhotosAndReturnsTheChosenOnes() throws Exception {
        PhotoPickActivity picker = openPicker(15);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        assertEquals(3, grid.getAdapter().getCount());
        // Positions follow the provider's row order, so cells 0 and 2 are c3.jpg and c1.jpg, and
        // the result keeps that order.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.tv_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c3.jpg", "/sdcard/DCIM/Camera/c1.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("extra_string_array_list"));
    }

    @Test
    public void choiceStopsAtTheMaximum() throws Exception {
        PhotoPickActivity picker = openPicker(1);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        // With a maximum of 1, the tap on cell 2 is refused once s1.png at cell 1 is chosen, so
        // only s1.png comes back.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.tv_done).performClick();

        assertEquals(Arrays.asList("/sdcard/Pictures/Shots/s1.png"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("extra_string_array_list"));
    }
}
