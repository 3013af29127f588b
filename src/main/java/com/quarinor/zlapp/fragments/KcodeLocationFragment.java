/*
 * Shows a static page: it only inflates its layout and passes the view to the base class's
 * initView, without adding any behaviour of its own.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;

public class KcodeLocationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kcode_location, container, false);
        return initView(view);
    }
}
