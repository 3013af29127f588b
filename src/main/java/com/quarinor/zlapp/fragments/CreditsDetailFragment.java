/*
 * Shows the user's credits log as a list that grows page by page through ScoresPresenter2. Loading
 * starts in initData, runs again whenever scrolling stops with the last row visible, and restarts
 * from the retry view. Each result is appended, and the page number the presenter passes back is
 * kept for the next request. Each state change shows exactly one of the list, the loading view and
 * the retry layout.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ScoresLogAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.ScoresPresenter2;
import com.quarinor.zlapp.presenter.view.ScoresLogView;
import com.quarinor.zlapp.models.scores.ScoresLogResponse;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class CreditsDetailFragment extends BaseFragment implements ScoresLogView, com.quarinor.zlapp.presenter.view.LoadingView {

    private ListView creditsListView;
    private ScoresLogAdapter adapter;
    private ScoresPresenter2 presenter;
    /**
     * Backing list shared with ScoresLogAdapter; rows are only ever appended.
     */
    private List<ScoresLogResponse.ScoresLog> creditsLogs = new ArrayList<>();
    /**
     * Page argument for the next loadScores call; it starts at 0 and is replaced by the value
     * passed to onScoresLoaded.
     */
    private int page = 0;
    private LoadingView loadingView;
    private RelativeLayout detailLayout;
    private LinearLayout retryLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_credits_detail, container, false));
    }

    @Override
    protected void bindViews(View view) {
        creditsListView = (ListView) view.findViewById(R.id.credits_detail);
        loadingView = (LoadingView) view.findViewById(R.id.iv_loading);
        detailLayout = (RelativeLayout) view.findViewById(R.id.detail);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_retry);
        presenter = new ScoresPresenter2(this,this);
        super.bindViews(view);
    }

    @Override
    protected void initData() {
        super.initData();
        presenter = new ScoresPresenter2(this, this);
        titleView.setText(R.string.credits_detail);
        adapter = new ScoresLogAdapter(getContext(), creditsLogs);
        creditsListView.setAdapter(adapter);
        detailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        presenter.loadScores(page);
        // When scrolling settles with the last item visible, the current page is requested again
        // through the presenter.
        creditsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        presenter.loadScores(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * These loading callbacks are empty; this screen shows progress with its own loading view
     * instead.
     */
    @Override
    public void showLoading(int messageId) {

    }

    @Override
    public void updateLoadingTip(int messageId) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onScoresLoaded(List<ScoresLogResponse.ScoresLog> scoresLogs, int scorePage) {
        // New entries go after the existing ones, so pages build up in load order before the list
        // is redrawn.
        for (int i = 0; i < scoresLogs.size(); i++) {
            creditsLogs.add(scoresLogs.get(i));
        }
        adapter.notifyDataSetChanged();
        page = scorePage;
        detailLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onEmpty() {
        // An empty result hides the list and the loading view and shows only the retry layout.
        detailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_retry:
                // Retry returns to the loading state and requests the same page as the last
                // request.
                detailLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                presenter.loadScores(page);
                break;
            default:
                break;
        }
    }
}
