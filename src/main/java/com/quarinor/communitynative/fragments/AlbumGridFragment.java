/*
 * Shows the images from the album buckets that AlbumUtils returns for LOADIMAGE in a grid, and a
 * tap starts a square avatar crop of the chosen image into a fixed output file. initWorkers reads
 * the arguments, wires the back button and calls loadPicData. loadPicData builds one flat item
 * list on a background thread and then installs the adapter on the main thread. onItemClick reads
 * the tapped image's path from that same list, makes sure the avatar folder exists and starts the
 * crop with the options from advancedConfig. The crop reports back through onActivityResult: a
 * success posts LoadAvatarEvent and leaves the screen, and an error shows a toast.
 */
package com.quarinor.communitynative.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.AlbumGridAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.LoadAvatarEvent;
import com.quarinor.communitynative.model.AlbumBucket;
import com.quarinor.communitynative.model.AlbumItem;
import com.quarinor.communitynative.utils.AlbumUtils;
import com.quarinor.communitynative.utils.AvatarCrop;
import com.quarinor.communitynative.utils.FragmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumGridFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Load modes passed to AlbumUtils; loadPicData always asks for LOADIMAGE, whatever the
     * fragment's arguments say.
     */
    public static final int LOADALL = 0;
    public static final int LOADIMAGE = 1;
    public static final int LOADVIDEO = 2;
    /**
     * Ends with a separator, so file names can be appended directly to build the camera and crop
     * paths.
     */
    private static final String AVATAR_LOCAL_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Avatar"
            + File.separator;
    public static final String AVATAR_CAMERA_IMAGE_PATH = AVATAR_LOCAL_PATH + "AvatarCamera.jpeg";
    /**
     * Every crop writes to this one file, so each new crop overwrites the previous avatar output.
     */
    public static final String AVATAR_OUTPUT_IMAGE_PATH = AVATAR_LOCAL_PATH + "AvatarCrop.jpeg";
    public static final int REQUEST_CAMERA = 10;
    /**
     * Taken from the "loadType" argument; getInt yields 0 (LOADALL) when the key is absent.
     */
    private int mLoadType;
    private AlbumGridAdapter mAlbumGridAdapter;
    /**
     * Grid positions index straight into this list, which the adapter and onItemClick share;
     * loadPicData replaces the reference rather than filling it.
     */
    private List<AlbumItem> mAlbumItemList = new ArrayList<>();
    private GridView mGvAlbum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = init(
                inflater.inflate(R.layout.fragment_album_grid_community, container, false));
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mGvAlbum = (GridView) rootView.findViewById(R.id.gridview);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // Bundle.
        mLoadType = getArguments().getInt("loadType");
        mAlbumItemList.clear();
        mTitleTextView.setText(R.string.album_grid_title);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.exitF(getActivity());
            }
        });
        loadPicData();
        mGvAlbum.setOnItemClickListener(this);

    }

    private void loadPicData() {
        new AsyncTask<String, Void, List<AlbumItem>>() {
            @Override
            protected List<AlbumItem> doInBackground(String... params) {
                // Runs on the AsyncTask worker thread, so the media query stays off the main
                // thread.
                List<AlbumBucket> albumBucketList = AlbumUtils.getInstance()
                        .getAlbumBucketList(LOADIMAGE);
                List<AlbumItem> albumItems = new ArrayList<>();
                for (AlbumBucket albumBucket : albumBucketList) {
                    albumItems.addAll(albumBucket.mAlbumList);
                }
                // Reassigning the field lets onItemClick resolve positions against the list the
                // adapter is about to show.
                mAlbumItemList = albumItems;
                return mAlbumItemList;
            }

            @Override
            protected void onPostExecute(List<AlbumItem> albumItems) {
                // Built in onPostExecute because GridView may only be touched on the main thread;
                // before this runs the grid has no adapter and cannot be clicked.
                mAlbumGridAdapter = new AlbumGridAdapter(getContext(), mAlbumItemList);
                mGvAlbum.setAdapter(mAlbumGridAdapter);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mAlbumItemList.get(position).mSourcePath;
        // The crop output is written under this folder, so it is created first; mkdirs also
        // creates missing parent directories.
        File file = new File(AVATAR_LOCAL_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A 1:1 ratio yields a square avatar; passing this fragment routes the result to its
        // onActivityResult.
        advancedConfig(
                AvatarCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(AVATAR_OUTPUT_IMAGE_PATH))).withAspectRatio(1, 1)
        ).start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only an OK result with REQUEST_CROP counts as a finished crop. RESULT_ERROR goes to the
        // error handler whatever the request code is.
        if (resultCode == Activity.RESULT_OK && requestCode == AvatarCrop.REQUEST_CROP) {
            handleCropResult(result);
        }
        if (resultCode == AvatarCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    /**
     * JPEG at quality 90, a fixed-ratio crop box and a circular dimmed overlay with no grid or
     * frame lines.
     */
    private AvatarCrop advancedConfig(AvatarCrop uCrop) {
        AvatarCrop.Options options = new AvatarCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setFreeStyleCropEnabled(false);
        options.setCircleDimmedLayer(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);
        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        // A null output Uri means the crop produced no file, which is handled as a failure.
        final Uri resultUri = AvatarCrop.getOutput(result);
        if (resultUri != null) {
            EventBus.getDefault().post(new LoadAvatarEvent());
        } else {
            Toast.makeText(getActivity(), "无法裁剪", Toast.LENGTH_SHORT).show();
        }
        // Leaves the screen whether or not the crop produced an output.
        FragmentUtils.exitF(getActivity());
    }

    /**
     * Unlike a successful crop, an error keeps the user on the grid so another image can be
     * picked.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = AvatarCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }
}
