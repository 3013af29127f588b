/*
 * Shows one image whose path arrives in the "photoPath" argument, with the file name (minus
 * extension) as the title. Paths ending in ".gif" load into the GIF view and all others into the
 * plain image view. Click and long-click listeners are attached only to imageView. A tap toggles
 * full screen by hiding the action bar and setting the window's full-screen flag. A long press
 * opens a confirmation dialog that saves the image to SAVE_PATH. onStop always leaves full screen,
 * because the window belongs to the activity.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.views.ClickDialog;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;

import pl.droidsonroids.gif.GifImageView;

public class PhotoShowFragment extends BaseFragment implements View.OnLongClickListener {

    /**
     * Set once in initData from the arguments and read again by the save dialog, so the argument
     * must be present; a null path fails at the first string call.
     */
    public String photoPath;
    private ImageView imageView;
    private GifImageView gifView;
    /**
     * Holds the state before the current tap; onClick reads it to choose enter or exit, then flips
     * it.
     */
    private boolean isFullScreen = false;
    /**
     * Created on the first long press and reused afterwards; its listener is replaced on every
     * show.
     */
    private ClickDialog clickDialog;

    /**
     * A fixed file name, so every save targets the same path.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/ZLApp/Images/deviceCode.jpg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_photo_show, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        imageView = (ImageView) rootView.findViewById(R.id.iv_show_photo);
        gifView = (GifImageView) rootView.findViewById(R.id.giv_show_photo);
    }

    @Override
    protected void initData() {
        super.initData();
        photoPath = getArguments().getString("photoPath");
        titleView.setText(getFileNameWithoutExtension(photoPath));
        // The check is case-sensitive, so "x.GIF" goes to the plain image loader.
        if (photoPath.endsWith(".gif")) {
            ImageLoader2.loadImageNoCache(getActivity(), photoPath, gifView, R.mipmap.icon_unknow_photo);
        } else {
            ImageLoader2.loadImageWithPlaceholder(getActivity(), photoPath, imageView, R.mipmap.icon_unknow_photo);
        }
        // The fragment itself is the click listener; onClick tells the views apart by id.
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
    }

    /**
     * Strips the directory and the last extension, e.g. "/sdcard/a/cat.v2.jpg" gives "cat.v2". A
     * file name with no "." is returned whole.
     */
    public String getFileNameWithoutExtension(String loader) {
        // lastIndexOf keeps only the final segment, so "/a/b/c.png" becomes "c.png"; a path ending
        // in "/" leaves "" and returns "". A name like ".hidden" also returns "".
        if (loader.contains("/")) {
            loader = loader.substring(loader.lastIndexOf("/") + 1);
        }
        return loader.contains(".") ? loader.substring(0, loader.lastIndexOf(".")) : loader;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_show_photo:
                if (isFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                // Flipped after the call so that the branch above sees the state from before this
                // tap.
                isFullScreen = !isFullScreen;
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        showSaveDialog();
        // Consumed, so the release does not also deliver onClick and toggle full screen.
        return true;
    }

    private void showSaveDialog() {
        if (clickDialog == null) {
            clickDialog = new ClickDialog(getContext());
        }
        // The listener is set on each show, so the save uses the photoPath current at that moment.
        clickDialog.setClickListener(new ClickDialog.ClickListener() {
            @Override
            public void OnSure() {
                // Uses the application instance rather than the fragment's context. The toast on
                // the next line follows immediately and takes no result from this call.
                ImageLoader2.loadImageAndSave(ZLApplication.getInstance(), photoPath, imageView, SAVE_PATH);
                DeviceUtils.showToast(getContext(), R.string.save_photo_to_folder);
            }
        });
        clickDialog.show();
    }

    /**
     * 进入全屏模式
     */
    public void enterFullScreen() {
        actionBar.setVisibility(View.GONE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * 退出全屏模式
     */
    public void exitFullScreen() {
        actionBar.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        // Masks out only FLAG_FULLSCREEN and writes the attributes back, so other window flags
        // keep their values.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attr);
        // Also clears FLAG_LAYOUT_NO_LIMITS, which enterFullScreen does not set.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the action bar and the window flags so the next screen in the same activity is
        // not left in full screen.
        exitFullScreen();
    }
}
