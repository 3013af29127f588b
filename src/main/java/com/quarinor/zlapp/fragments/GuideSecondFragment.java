/*
 * Static second guide page: it inflates its layout without attaching it to the container and
 * returns whatever BaseFragment.initView makes of that view.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;

public class GuideSecondFragment extends BaseFragment {

    private LinearLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_guide_second, container, false));
    }

}
