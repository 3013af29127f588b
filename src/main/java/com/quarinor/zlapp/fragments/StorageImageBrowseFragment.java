/*
 * Shows a swipeable pager of phone images passed in the arguments, opening at the given index.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.PhotoPagerAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;

import java.util.ArrayList;
import java.util.List;

public class StorageImageBrowseFragment extends BaseFragment  {

    private ViewPager viewPager;
    private List<PhoneFile> files;
    private int position;
    private PhotoPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_image_browse, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        viewPager = (ViewPager) view.findViewById(R.id.vp_image);
    }

    @Override
    protected void initData() {
        super.initData();
        // Arguments are required: files must be a serialized List of PhoneFile and position an
        // index into it. A missing bundle throws NullPointerException.
        Bundle bundle = getArguments();
        files = (List<PhoneFile>) bundle.getSerializable("files");
        position = bundle.getInt("position");
        // Only phone files are supplied; the router-file list is an empty ArrayList.
        adapter = new PhotoPagerAdapter(getContext(), 1, files, new ArrayList<RouterSmbFile>());
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the index is resolved against the adapter's pages.
        viewPager.setCurrentItem(position);
    }
}
