/*
 * A name search over locally recorded files. The right-hand button reads "确定" while the box has
 * text and "取消" when it is empty, and onClick reads that label to decide between searching and
 * closing. A search hides the keyboard, queries WXFileItemManager with the typed text, sorts the
 * matches by name, and shows them through WxFileAdapter or the empty view. Tapping a result
 * dispatches on its mime value: images open in a photo pager, videos in VideoPlayActivity, and
 * anything else through BrowseFileByTypeTools. Pull-to-refresh and load-more only end their
 * gesture.
 */
package com.quarinor.phicloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileAdapter;
import com.quarinor.phicloud.adapter.WxFileAdapter;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchLocalWxActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener{
	
	private MyEditText searchEdit;
	private TextView cancelButton;
	private WxFileAdapter searchAdapter;
	private FileAdapter localAdapter;
	private String keyword;
	private PullToRefreshLayout refreshLayout;
	private PullableListView fileListView;
	private View emptyView;
	private BrowseFileByTypeTools fileDownloader;
	/**
	 * Reused across searches and cleared at the start of each one. onItemClick positions index
	 * into it, and the adapter is handed this same list.
	 */
	private ArrayList<WXFileItem> searchResults=new ArrayList<>();
	private int pageIndex=1;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		customTitle.setVisibility(View.GONE);
		initViews();
		bindListeners();
		// This must come after initViews, which looks up cancelButton.
		setSearchTvListener();
	}
	
	private void initViews(){
		searchEdit = (MyEditText) findViewById(R.id.et_serch_myfile);
		cancelButton = (TextView) findViewById(R.id.searchfile_tv_cancel);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		fileListView = (PullableListView) findViewById(R.id.myfile_search_listView);
		emptyView = findViewById(R.id.empty_view);
		TextView emptyErrorTv = (TextView) findViewById(R.id.empty_error_text);
		emptyErrorTv.setText(getString(R.string.empty_content_info));
		fileListView.setOnItemClickListener(this);
		fileDownloader = new BrowseFileByTypeTools(this);
	}
	
	private void bindListeners(){
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length()>0){
					// The label doubles as state. onClick compares against these exact strings, so
					// any change to them must be made in both places.
					cancelButton.setText("确定");
				}else {
					cancelButton.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void setSearchTvListener(){
		// Routes the button's clicks to this activity's onClick override.
		cancelButton.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.searchfile_tv_cancel){
			// The label text is "确定" only while the box holds text and no search has reset it. In
			// that case a click searches; otherwise it closes the screen.
			if(cancelButton.getText().toString().equals("确定")){
				doSearch();
			} else {
				finish();
			}
		}
	}
	
	private void doSearch(){
		// Clearing first means a search with no matches also empties the rows, through setData in
		// the else branch.
		searchResults.clear();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if( imm.isActive()){
			// Uses the root view's window token to close the keyboard so the results are not
			// covered.
			imm.hideSoftInputFromWindow(refreshLayout.getRootView().getApplicationWindowToken(), 0);
		}
		// The typed text is passed to the query unchanged.
		List<WXFileItem> results= WXFileItemManager.getInstance().queryByNameLike(searchEdit.getText().toString());
		if(results.size()>0){
			emptyView.setVisibility(View.GONE);
			searchResults.addAll(results);
			// Orders by String.compareTo on names, which compares UTF-16 code units. Uppercase
			// therefore sorts before lowercase, e.g. "Zed" comes before "apple".
			Collections.sort(searchResults, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByName((WXFileItem) o1, (WXFileItem) o2);
				}
				public int compareByName(WXFileItem o1,WXFileItem o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			try {
				// The adapter is created on the first search that finds something and reused
				// afterwards through setData.
				if(searchAdapter == null){
					searchAdapter = new WxFileAdapter(this, searchResults);
					fileListView.setAdapter(searchAdapter);
				}else {
					searchAdapter.setData(searchResults);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			emptyView.setVisibility(View.VISIBLE);
			// Before any adapter exists there are no rows to clear, and only the empty view is
			// shown.
			if(searchAdapter != null){
				searchAdapter.setData(searchResults);
			}
		}
		// Resetting the label to "取消" makes the next click close the screen unless the text is
		// edited again.
		cancelButton.setText("取消");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(searchResults.get(position).getMime().equals("image")){
			ArrayList<String> imgUrls = new ArrayList<String>();
			imgUrls.add(searchResults.get(position).getPath());
			PhotoInfoBean photoInfoBean = null;
			// Size and modification time are parsed as longs. If parsing fails, photoInfoBean
			// stays null and the pager is still built with it.
			try {
				photoInfoBean = new PhotoInfoBean(searchResults.get(position).getName(),
						FileUtils.formatByteSize(Long.valueOf(searchResults.get(position).getSize())),
						searchResults.get(position).getMime(),
						DateUtils.formatDateMinute(Long.valueOf(searchResults.get(position).getmTime())));
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
			// Opens a one-image pager at position 0 with saving turned off.
			new PhotoPagerConfig.Builder(this)
					.setBigImageUrls(imgUrls)
					.setSavaImage(false)
					.setPhotoInfoBean(photoInfoBean)
					.setPosition(0).build();
		}else if(searchResults.get(position).getMime().equals("video")){
			Intent intent = new Intent(this,VideoPlayActivity.class);
			intent.putExtra("video_path", searchResults.get(position).getPath());
			intent.putExtra("video_name", searchResults.get(position).getName());
			intent.putExtra("video_size",searchResults.get(position).getSize());
			// The video's time is formatted as "yyyy-MM-dd HH:mm" before being passed on.
			intent.putExtra("video_time", DateUtils.formatDate(searchResults.get(position).getMTime(), "yyyy-MM-dd HH:mm"));
			startActivityForResult(intent, 1001);
		}else{
			// Any mime value other than "image" or "video" opens the file by path, along with the
			// item converted by BrowseFileByTypeTools.
			fileDownloader.openLocalFile(searchResults.get(position).getPath(),fileDownloader.toFileItem(searchResults.get(position)));
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if(pullToRefreshLayout!=null){
			// Nothing is reloaded here. Each gesture is ended at once with the status value given.
			pullToRefreshLayout.finishLoading(0);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if(pullToRefreshLayout !=null){
			pullToRefreshLayout.finishLoading(2);
		}
	}
}
