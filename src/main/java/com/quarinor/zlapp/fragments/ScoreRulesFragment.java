package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.RulesAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.view.RulesCallback;
import com.quarinor.zlapp.presenter.ScoreRulesPresenter;
import com.quarinor.zlapp.models.scores.RulesResponse;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Points rules fragment
 *
 * Displays the rules for earning points, loaded from the server
 * through the presenter.
 */
public class ScoreRulesFragment extends BaseFragment implements RulesCallback {

    private LoadingView loadingView;
    private ScoreRulesPresenter presenter;
    private RulesAdapter adapter;
    // Full rules layout (shown on success)
    private RelativeLayout rulesLayout;
    // RecyclerView displaying the rules list
    private RecyclerView rulesList;
    // Retry layout (shown on failure)
    private LinearLayout retryLayout;
    // List of rules loaded from server
    private List<RulesResponse.Rule> rules = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_rules, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        loadingView = (LoadingView) view.findViewById(R.id.iv_loading);
        rulesList = (RecyclerView) view.findViewById(R.id.score_rules);
        rulesLayout = (RelativeLayout) view.findViewById(R.id.rl_rules);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_retry);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.score_rules);
        // Set click listener for retry button
        retryLayout.setOnClickListener(this);
        // Configure RecyclerView with linear layout manager
        rulesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Initialize adapter with empty list, will be updated when data loads
        adapter = new RulesAdapter(getContext(), rules);
        // The adapter is built on rules, and onRulesLoaded appends into that same list before
        // notifying.
        rulesList.setAdapter(adapter);
        // Initialize presenter and request rules data from server
        presenter = new ScoreRulesPresenter(this);
        presenter.loadRules();
    }

    @Override
    public void onRulesLoaded(final List<RulesResponse.Rule> responseRules) {
        // Add loaded rules to the list and update the adapter
        rules.addAll(responseRules);
        // Loaded rules are added after any existing entries, not in place of them.
        adapter.notifyDataSetChanged();
        // Show the rules layout, hide loading and retry
        rulesLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoading() {
        // Show retry layout on failure, hide rules and loading
        rulesLayout.setVisibility(View.GONE);
        // The loading indicator is hidden too, so only the retry layout remains. The whole layout
        // is the click target.
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_retry:
                // Hide rules, show loading, hide retry, and retry data loading
                rulesLayout.setVisibility(View.GONE);
                // The retry layout is hidden while reloading, and a gone view receives no clicks,
                // so it cannot be tapped twice for one request.
                loadingView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                // Reload rules data after retry
                presenter.loadRules();
                break;
        }
    }
}
