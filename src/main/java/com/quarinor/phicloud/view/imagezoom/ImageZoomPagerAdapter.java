/*
 * Backs a pager of pictures. getItem builds a fresh fragment for a position and stores that
 * position's path or URL in the fragment's arguments under the key "image". The fragment reads the
 * key back when its view is made and has Glide load the picture into an ImageView fitted to the
 * page. The list is kept as given, and getCount reads its size on every call.
 */
package com.quarinor.phicloud.view.imagezoom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per image path or URL, each shown fitted in its own fragment.
 */
public class ImageZoomPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> images;

    public ImageZoomPagerAdapter(FragmentManager fm, List<String> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView below.
        args.putString("image", images.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public static class ImageFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The arguments come from getItem; a fragment created without them would fail here on
            // the null bundle.
            Glide.with(this).load(getArguments().getString("image")).into(iv);
            return iv;
        }
    }
}
