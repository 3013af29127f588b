/*
 * Shows a fixed layout, passed through BaseFragment's initView, and holds no state, listeners or
 * data loading of its own.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;

/**
 * 引导向导界面第四页
 *
 */

public class GuideFourthFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_guide_fourth, container, false));
    }

}
