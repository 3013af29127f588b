/*
 * Inflates fragment_pick_photos through BaseFragment's init. initViews and initWorkers only call
 * the base versions, so the fragment adds no views, listeners or data loading of its own.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;

public class PickPhotosFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_pick_photos, container, false));
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
    }
}
