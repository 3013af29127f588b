/*
 * Shows a static game-acceleration help page titled with the help text, whose only action is going
 * back to the previous fragment.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

/**
 * 游戏帮助页
 */
public class GameHelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_help, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        titleView.setText("帮助");
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled, returning through FragmentStackUtils.goBack; any other
        // click is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }
}
