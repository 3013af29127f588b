/*
 * Shows one image from an ImageItem passed in the arguments under "showimage". The right title-bar
 * icon toggles the item's selected flag, and tapping the image toggles full-screen mode. initData
 * reads the item, sets the title to its file name and picks the GIF view or the plain image view
 * by the ".gif" suffix, using the views that bindViews looked up. Pressing back posts an
 * ImageSelectedEvent carrying the same item object, so the screen it returns to gets the selection
 * as it now stands. onStop always calls exitFullScreen so the window flag does not outlive this
 * screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ImageSelectedEvent;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

public class AlbumShowFragment extends BaseFragment {

    private ImageView imageView;
    private GifImageView gifImageView;

    public ImageItem imageItem;
    /**
     * Records whether enterFullScreen was the last call made; onClick flips it on each tap of the
     * image.
     */
    private boolean fullScreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_show, container, false);
        return initView(view);
    }

    @Override
    protected void initData() {
        super.initData();
        // Precondition: the caller must put a Serializable ImageItem under "showimage". Without it
        // imageItem is null and the next line cannot read sourcePath.
        imageItem = (ImageItem) getArguments().getSerializable("showimage");
        String name = getNameWithoutExtension(imageItem.sourcePath);
        titleView.setText(name);

        rightImageView.setVisibility(View.VISIBLE);
        // The icon starts from the selection state that came in with the item: orange when
        // selected, grey otherwise.
        if (imageItem.isSelected) {
            rightImageView.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_orange);
        } else {
            rightImageView.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_grey);
        }
        rightImageView.setOnClickListener(
                this
        );
        // Only a lowercase ".gif" suffix picks the GIF view. Every other path, including ".GIF",
        // goes to the plain ImageView.
        if (imageItem.sourcePath.endsWith(".gif")) {
            ImageLoader2.loadImageNoCache(getActivity(), imageItem.sourcePath, gifImageView, R.mipmap.icon_unknow_photo);
        } else {
            FileLogger.verbose("zj", "load Image : " + imageItem.sourcePath);
            ImageLoader2.loadImageWithPlaceholder(getActivity(), imageItem.sourcePath, imageView, R.mipmap.icon_unknow_photo);
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        imageView = (ImageView) view.findViewById(R.id.iv_show_album);
        gifImageView = (GifImageView) view.findViewById(R.id.giv_show_album);
        imageView.setOnClickListener(this);
    }

    /**
     * Strips any directory and the last extension, e.g. "/a/b/photo.1.jpg" gives "photo.1". A
     * file name without a dot is returned whole.
     */
    public String getNameWithoutExtension(String name) {
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1);
        }
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return name;
        }
        return name.substring(0, index);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                // Posted before leaving, so the listener gets the item with whatever isSelected
                // value toggleSelected left on it.
                EventBus.getDefault().post(new ImageSelectedEvent(imageItem));
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_right:
                toggleSelected();
                break;
            case R.id.iv_show_album:
                // The flag flips only after the call, so this branch reads the state from before
                // this tap.
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                fullScreen = !fullScreen;
                break;
            default:
                break;
        }
    }

    /**
     * Sets the icon for the state the flag is about to take, then flips the flag. The change lives
     * only on this ImageItem object until back posts it.
     */
    public void toggleSelected() {
        if (imageItem.isSelected) {
            rightImageView.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_grey);
        } else {
            rightImageView.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_orange);
        }
        imageItem.isSelected = !imageItem.isSelected;
    }


    public void enterFullScreen() {
        actionBar.setVisibility(View.GONE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Clears FLAG_FULLSCREEN by masking it out of the window attributes and also clears
     * FLAG_LAYOUT_NO_LIMITS. Clearing bits that are not set changes nothing, so this can also run
     * when the screen is not in full-screen mode.
     */
    public void exitFullScreen() {
        actionBar.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, whatever fullScreen holds, so leaving the screen brings back the
        // action bar and the normal window flags.
        exitFullScreen();
    }
}
