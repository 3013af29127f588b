/*
 * Lists the user's contact backup versions from the server in pages of 15, with pull-down to
 * reload page 1 and pull-up to append the next page. Each row can be restored or deleted through
 * the adapter's listener, and each action first asks for confirmation in a dialog. Restoring
 * downloads the version to a date-named .vcf file and hands it to FileUtils.openFile. Deleting
 * calls the server and, on success, removes the version from the local list. The page field holds
 * the last requested page and is stepped back when a load-more fails.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ContactHistoryAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.ContactFileAction;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ContactHistoryVersionActivity extends BaseActivity implements ContactHistoryAdapter.ContactHistoryListener,
		PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private ContactHistoryAdapter adapter;
	private View emptyView;
	/**
	 * 1-based; raised before each load-more and reset to 1 on refresh.
	 */
	private int page = 1;
	private int pageSize = 15;
	private List<ContactVersionBean> versions = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_history_version);
		initViews();
		loadFirstPage();
	}

	private void initViews() {
		customTitle.setCenterText(getString(R.string.history_version));
		customTitle.setLeftImag(R.drawable.back);
		customTitle.leftImage.setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
		listView = (PullableListView) findViewById(R.id.lv_contact);
		emptyView=findViewById(R.id.empty_view);
		TextView mErrorText = (TextView) findViewById(R.id.empty_error_text);
		mErrorText.setText(getString(R.string.empty_content_info));
		refreshLayout.setOnRefreshListener(this);
		listView.setEnablePullDown(true);
		listView.setEnablePullUp(true);
		// The adapter is built over the empty versions list before the first request, so the list
		// exists while page 1 loads.
		adapter = new ContactHistoryAdapter(this, versions);
		adapter.setListener(this);
		listView.setAdapter(adapter);
	}

	private void loadFirstPage() {
		requestVersions(true, false, page);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_img) {
			finish();
		}
	}


	/**
	 * refresh or first load (loadMore false) replaces the rows and toggles the empty view;
	 * loadMore appends. For example, pulling up on page 2 with an empty reply calls
	 * finishLoading(2) and leaves the rows unchanged.
	 */
	private void requestVersions(final boolean refresh, final boolean loadMore, final int page) {
		ApiManager.getInstance().getPhonebookListsByType(page + "", pageSize + "", new JsonCallback(new ApiCallback() {
			@Override
			public void onSuccess(String response,  MetadataBean metadata, String message) {
				dismissProgressDialog();
				if (response != null) {
					Log.i("xu","response:"+response);
					List<ContactVersionBean> contactVersions = JsonUtils2.fromJsonArray(ContactVersionBean.class, response);
					if (!loadMore && !refresh) {
						adapter.replaceContacts(contactVersions);
						adapter.notifyDataSetChanged();
					}
					if (!loadMore) {
						adapter.replaceContacts(contactVersions);
						adapter.notifyDataSetChanged();
						refreshLayout.finishLoading(0);
						if (contactVersions.size() == 0){
							emptyView.setVisibility(View.VISIBLE);
						}else{
							emptyView.setVisibility(View.GONE);
						}
					} else {
						if (contactVersions != null && contactVersions.size() > 0) {
							adapter.appendContacts(contactVersions);
							adapter.notifyDataSetChanged();
							refreshLayout.finishLoading(0);
						} else {
							// No new items: finishLoading gets 2 here, while 0 follows a page that
							// had items.
							refreshLayout.finishLoading(2);
						}
					}
				} else {
					if (loadMore){
						refreshLayout.finishLoading(2);
					}else{
						refreshLayout.finishLoading(0);
					}
				}
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String message) {
				ToastUtils.showShortToast(message);
				dismissProgressDialog();
				if (loadMore) {
					// Undoes the page++ from onLoadMore, so the next pull-up asks for the same
					// page again; refresh and first-load failures leave page as it is.
					ContactHistoryVersionActivity.this.page--;
				}
				refreshLayout.finishLoading(1);
			}

			@Override
			public void onRequestStart(Request request, int requestCode) {
				showProgressDialog();
			}
		}));
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		requestVersions(true, false, page);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		requestVersions(false, true, page);
	}

	@Override
	public void onRestore(ContactVersionBean contact) {
		showRestoreDialog(contact);
	}

	@Override
	public void onDelete(ContactVersionBean contact) {
		showDeleteDialog(contact);
	}



	private void showRestoreDialog(final ContactVersionBean versionBean) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(v);
		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		TextView cancel = (TextView) v.findViewById(R.id.dialog_cancel_tv);
		TextView ok = (TextView) v.findViewById(R.id.dialog_ok_tv);
		String message = "确认要导入vcf文件恢复该版本联系人吗？";
		title.setText(message);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore starts before the dialog closes, and its progress dialog appears on top
				// of this one.
				restoreVersion(versionBean);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showDeleteDialog(final ContactVersionBean versionBean) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(v);
		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		TextView cancel = (TextView) v.findViewById(R.id.dialog_cancel_tv);
		TextView ok = (TextView) v.findViewById(R.id.dialog_ok_tv);
		String message = "确认要删除该版本联系人文件吗？";
		title.setText(message);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteVersion(versionBean);
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	private void deleteVersion(final ContactVersionBean version) {
		if (version == null) {
			ToastUtils.showShortToast("删除出错");
		} else {
			ApiManager.getInstance().deletePhonebookFile(version.getKey(), new JsonCallback(new ApiCallback() {
				@Override
				public void onSuccess(String response, MetadataBean metadata, String message) {
						dismissTextProgressDialog();
						// Removes by equals on the bean held by the row, then pushes the list back
						// into the adapter.
						versions.remove(version);
						adapter.setContacts(versions);
						ToastUtils.showShortToast("删除成功");
				}

				@Override
				public void onFailure(String response, MetadataBean metadata, String message) {
					dismissTextProgressDialog();
					ToastUtils.showShortToast(message);
				}

				@Override
				public void onRequestStart(Request request, int requestCode) {
					showProgressTextDialog("删除中...");
				}
			}));
		}
	}

	/**
	 * 恢复远程指定版本的备份数据到系统联系人
	 */
	private void restoreVersion(ContactVersionBean versionBean) {
		showProgressDialog();
		String fileName;
		try {
			 // The name comes only from ctime as yyyyMMdd, so two versions from the same day share
			 // one file. Non-numeric ctime stops here, before any download.
			 fileName = DateUtils.formatDate(Long.valueOf(versionBean.getCtime()).longValue(), "yyyyMMdd") + ".vcf";
		}catch (NumberFormatException e){
			e.printStackTrace();
			ToastUtils.showShortToast("恢复失败");
			return;
		}
		final String name=fileName;
		// Deletes any earlier file with this name, so the exists() check after the download sees
		// only the new copy.
		FileUtils.deleteFile(AppSettings.downloadDirectory+name);
		ContactFileAction.getInstance(this).downloadVersion(versionBean, AppSettings.downloadDirectory, name, new ApiCallback() {
			@Override
			public void onSuccess(String response, MetadataBean metadata, String message) {
				dismissProgressDialog();
				try {
					final File file = new File(AppSettings.downloadDirectory + name);
					// A successful callback alone is not trusted; the file must exist on disk
					// before it is opened.
					if (file.exists()) {
						FileUtils.openFile(ContactHistoryVersionActivity.this, file);
					} else {
						ToastUtils.showShortToast("恢复失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showShortToast("恢复失败");
				}
			}

			@Override
			public void onFailure(String response, MetadataBean metadata,String message) {
				ToastUtils.showShortToast("恢复失败");
				dismissProgressDialog();
			}

			@Override
			public void onRequestStart(Request request, int requestCode) {

			}
		});
	}


	@Override
	protected void onStop() {
		if (refreshLayout != null) {
			// Releases the pull layout when the activity stops, not only when it is destroyed.
			refreshLayout.release();
		}
		super.onStop();
	}

}
