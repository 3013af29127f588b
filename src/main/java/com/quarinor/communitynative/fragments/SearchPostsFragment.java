/*
 * Displays a list of post search results that is filled from outside this class, showing an
 * empty-state tip when given no data. setRecyclerViewData() replaces the rows and toggles the
 * empty layout, addData() appends, and a tap on a row opens that post's thread detail.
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
import com.quarinor.communitynative.adapters.SearchPostAdapter;
import com.quarinor.communitynative.adapters.SearchPostAdapter.OnRecyclerItemClickListener;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.model.SearchPostModel.PostData;

import java.util.List;

public class SearchPostsFragment extends BaseFragment {

    private RecyclerView postList;
    private SearchPostAdapter adapter;
    private LinearLayout mEmptyLayout;
    private String text;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        textView = (TextView) view.findViewById(R.id.empty_tip);
        textView.setText(R.string.search_no_post);
        postList = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new SearchPostAdapter(getActivity());
        postList.setAdapter(adapter);
        postList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);
        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostData data) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.getId());
                bundle.putString("nodeName", data.getNode().getName());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);

            }
        });
    }

    /**
     * Only stores the text; nothing else in this class reads it.
     */
    public void setSearchText(String input) {
        text = input;
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
    }

    /**
     * Null or empty data shows the empty layout over the list; any rows hide it. The adapter is
     * reset in both cases.
     */
    public void setRecyclerViewData(List<PostData> data) {
        if (data != null && data.size() != 0) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        adapter.resetItems(data);
    }

    /**
     * Appends without touching the empty layout, so it stays as the last setRecyclerViewData()
     * call left it.
     */
    public void addData(List<PostData> list) {
        adapter.addItems(list);
    }
}
