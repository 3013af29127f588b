/*
 * Shows a list of posts in a RecyclerView and opens the thread detail screen when a post is
 * tapped. initViews builds PostAdapter, wraps it in a header-and-footer adapter and sets the
 * wrapper on the list. The owner pushes rows in later through setRecyclerViewData, which works on
 * the adapters created there. An empty list shows the empty-state layout instead of new rows.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.PostAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.views.BottomEndView;

import java.util.List;

public class NewPostListFragment extends BaseFragment {
    private RecyclerView postList;
    private PostAdapter adapter;
    private TextView textView;
    private LinearLayout mEmptyLayout;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_recyclerview, container, false));
    }

    @Override
    protected void initViews(View contentView) {
        textView = (TextView) contentView.findViewById(R.id.empty_tip);
        // The empty-state tip reuses the search "no post" text.
        textView.setText(R.string.search_no_post);
        postList = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        adapter = new PostAdapter(getActivity());
        // The list gets the wrapper rather than PostAdapter itself, so a footer can be appended
        // after the rows, while row data still goes to adapter.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        postList.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        postList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyLayout = (LinearLayout) contentView.findViewById(R.id.empty_post_layout);
        adapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data item) {
                // The detail screen is started with the F_THREAD_DETAIL target and gets the post
                // id under "id" and its node name under "nodeName".
                Bundle bundle = new Bundle();
                bundle.putInt("id", item.getId());
                bundle.putString("nodeName", item.getNode().getName());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
            }
        });
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
    }

    public void setRecyclerViewData(List<PostModel.Data> postData) {
        // A null list changes nothing. So does a call made before initViews has run, while
        // mEmptyLayout is still null.
        if (postData != null && mEmptyLayout != null) {
            // An empty list only shows the empty layout; rows already in the adapter are left as
            // they were.
            if (postData.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                // resetItems replaces the rows with the new list, and the footer view is then
                // added after them through the wrapper.
                adapter.resetItems(postData);
                mHeaderAndFooterRecyclerViewAdapter.addFooterView(new BottomEndView(getContext()));
            }
        }
    }
}
