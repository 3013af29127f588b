/*
 * Runs a paged file-name search against the server. The cancel button also starts the search: it
 * reads "search" while there is text and closes the screen when the box is empty. A search from
 * the button fixes the keyword and resets to page 1. Pulling up runs the same request for the next
 * page. Results build up in one list shared with the adapter, and the empty view is refreshed
 * after every response.
 */
package com.quarinor.phicloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.SearchFileAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.SearchFileItem;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Searches the cloud by file name below the folder in extra "path" (all of it by default), page by
 * page; pulling up loads the next page and a tap opens the file.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener {
    private MyEditText searchEdit;
    private TextView cancelButton;
    private PullToRefreshLayout refreshLayout;
    private View emptyView;
    private TextView emptyText;
    private SearchFileAdapter adapter;
    private BrowseFileByTypeTools fileOpener;
    /**
     * Shared with the adapter, which is told of changes after each response.
     */
    private final ArrayList<SearchFileItem> results = new ArrayList<>();
    private String path;
    private String keyword;
    /**
     * The page that was last requested, counted from 1. onLoadMore raises it before the request,
     * and onFailure lowers it again.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        customTitle.setVisibility(View.GONE);
        path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            // With no folder given, the search covers the whole file tree.
            path = "root/file";
        }
        searchEdit = (MyEditText) findViewById(R.id.et_serch_myfile);
        cancelButton = (TextView) findViewById(R.id.searchfile_tv_cancel);
        cancelButton.setText(R.string.cancel);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        PullableListView listView = (PullableListView) findViewById(R.id.myfile_search_listView);
        // Pull-down refresh is off; only pulling up to load more is used.
        listView.setEnablePullDown(false);
        emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView) findViewById(R.id.empty_error_text);
        adapter = new SearchFileAdapter(this, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        fileOpener = new BrowseFileByTypeTools(this);
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text in the box turns the cancel button into a search button.
                cancelButton.setText(s.length() > 0 ? R.string.search : R.string.cancel);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchfile_tv_cancel) {
            // With text, the button searches; with an empty box, it closes the screen.
            if (searchEdit.getText().length() > 0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // The keyword is fixed here, so editing the box later does not change later pages
                // until the button is pressed again.
                keyword = searchEdit.getText().toString();
                // Resetting to page 1 makes onSuccess replace the old results instead of adding to
                // them.
                page = 1;
                search();
            } else {
                finish();
            }
        }
    }

    private void search() {
        ApiManager.getInstance().filenameSearch(path, keyword, String.valueOf(page), "1", new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                List<SearchFileItem> items = JsonUtils2.fromJsonArray(SearchFileItem.class, data);
                // Page 1 replaces the list; later pages are added to the end.
                if (page == 1) {
                    results.clear();
                }
                results.addAll(items);
                adapter.notifyDataSetChanged();
                // An empty later page ends loading with NO_MORE, for example page 3 returning
                // nothing. An empty page 1 ends with SUCCEED and shows the empty view instead.
                refreshLayout.finishLoading(items.isEmpty() && page > 1 ? PullToRefreshLayout.NO_MORE : PullToRefreshLayout.SUCCEED);
                // The empty view shows only when the list as a whole is empty, not merely this
                // page.
                showEmpty(getString(R.string.empty_content_info));
            }

            @Override
            public void onFailure(String data, MetadataBean meta, String message) {
                if (page > 1) {
                    // Rolling back means the next pull-up asks for the same page again; page 1
                    // stays at 1.
                    page--;
                }
                refreshLayout.finishLoading(PullToRefreshLayout.FAIL);
                ToastUtils.showShortToast(message);
                // The error text is shown as the empty message, but only if no results are listed.
                showEmpty(message);
            }
        }));
    }

    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchFileItem item = results.get(position);
        fileOpener.browseFile(item.getPath(), item);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down is disabled, so this only ends any refresh the layout may start.
        pullToRefreshLayout.finishLoading(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (TextUtils.isEmpty(keyword)) {
            // Before the first search there is nothing to page through.
            pullToRefreshLayout.finishLoading(PullToRefreshLayout.NO_MORE);
            return;
        }
        // Raised before the request, so search and its callbacks see the new page; onFailure rolls
        // it back.
        page++;
        search();
    }
}
