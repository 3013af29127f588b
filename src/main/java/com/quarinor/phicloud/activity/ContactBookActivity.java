/*
 * Shows a contact list taken either from the device (intent extra "type" 0) or from the first
 * backup version the server returns (any other value). The local path runs InitContactsTask to
 * read every device contact off the main thread and bind it. The remote path fetches the version
 * list and compares the first key with the static AppConstants.selectedFlag. A new key triggers a
 * download and a parse in LoadLocalContactsTask into both this activity's contacts and
 * AppConstants.contactInfoList. A known key reuses that shared list, or polls once a second
 * through handler while AppConstants.isScanning is set.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ContactAdapter;
import com.quarinor.phicloud.adapter.ContactInfoAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.ContactFileAction;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.SlideBar;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ContactBookActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ContactAdapter.OnItemCallListener,SlideBar.OnTouchingLetterChangedListener,
		PullToRefreshLayout.OnRefreshListener{
	private final String TAG = ContactBookActivity.class.getSimpleName();
	private ContactAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private SlideBar slideBar;
	private TextView letterDialog;
	private int type;
	private Dialog dialog;
	private List<ContactInfoBean> contacts = new ArrayList<>();
	private int page = 1;
	private View emptyView;
	/**
	 * Polls until a parse has cleared AppConstants.isScanning, then binds the shared static list;
	 * onDestroy drops pending messages so polling stops with the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!AppConstants.isScanning){
				adapter=new ContactAdapter(ContactBookActivity.this, AppConstants.contactInfoList);
				adapter.setOnItemCallListener(ContactBookActivity.this);
				listView.setAdapter(adapter);
				customTitle.rightImage2.setVisibility(View.VISIBLE);
				dismissProgressDialog();
			}else{
				handler.sendEmptyMessageDelayed(0,1000);
			}
		}
	};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_book);
		readIntentType();
		initViews();
		loadData();
	}
	private void initViews() {
		if (type == 0) {
			customTitle.setCenterText(getString(R.string.local_contracts_book));
		} else {
			customTitle.setCenterText(getString(R.string.remote_contracts));
		}
		customTitle.setLeftImag(R.drawable.back);
		customTitle.setRightImag2(R.drawable.ic_search_white);
		customTitle.leftImage.setOnClickListener(this);
		customTitle.rightImage2.setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.lv_contact);
		listView.setEnablePullDown(true);
		listView.setEnablePullUp(true);
		emptyView=findViewById(R.id.empty_view);
		TextView mErrorText = (TextView) findViewById(R.id.empty_error_text);
		mErrorText.setText(getString(R.string.empty_content_info));
		listView.setOnItemClickListener(this);
		slideBar = (SlideBar) findViewById(R.id.slidebar);
		letterDialog = (TextView) findViewById(R.id.letter_dialog);
		slideBar.setTextView(letterDialog);
		slideBar.setOnTouchingLetterChangedListener(this);
		// The search button stays hidden until a list has been bound, so search opens only after
		// loading.
		customTitle.rightImage2.setVisibility(View.GONE);
	}
	private void readIntentType() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);

	}
	private void loadData() {
		if (type == 0) {//本地通讯录
			// Raw AsyncTask casts its params array to String[], so the call must pass a String
			// array, even an empty one.
			new InitContactsTask(page).execute(new String[0]);
		} else {//远程
			loadRemoteContacts();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img) {
			finish();
		} else if (id == R.id.title_right_img2) {
			// Passes type on, so search looks in the same source as this list.
			startActivity(new Intent(this, SearchContactActivity.class).putExtra("type", type));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		DialogUtils.dismissDialog();
		if (refreshLayout != null) {
			refreshLayout.release();
		}
		if (handler != null) {
			// Stops the one-second isScanning poll from firing on a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
	}


	// 异步读取本地联系人并设置到adapter
	private class InitContactsTask extends AsyncTask {

		boolean keepAdapter;
		int page;

		public InitContactsTask(int page) {
			this.page = page;
			// Because this is set to true, an adapter that already exists receives the freshly
			// read list.
			this.keepAdapter = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadFromDb((String[])params);
		}


		protected Integer loadFromDb(String...args){
			// Runs on a worker thread and replaces the contacts field that onResult and
			// showContactDialog read later.
			contacts = ContactUtils.getInstance().getAllContacts(BasePhiboxApp.getApplication());
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			onResult((Integer)result);
		}

		protected void onResult(Integer result){
			super.onPostExecute(result);
			dismissProgressDialog();
			// The first result creates the adapter and reveals search; later results only push the
			// new list into it.
			if (adapter == null) {
				adapter = new ContactAdapter(ContactBookActivity.this, contacts);
				adapter.setOnItemCallListener(ContactBookActivity.this);
				listView.setAdapter(adapter);
				customTitle.rightImage2.setVisibility(View.VISIBLE);
			} else {
				if (keepAdapter) {
					adapter.setContacts(contacts);
				}
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int position = 0;
		if (adapter != null) {
			// Returns -1 when no contact starts with the touched letter.
			position = adapter.getPositionForSection(s.charAt(0));
		}
		if (position != -1) {
			listView.setSelection(position);
		} else {
			// No match: "#" jumps to the top, any other letter jumps to contacts.size(), just past
			// the last row. For example, touching "Z" with no Z names scrolls to the end.
			if (s.contains("#")) {
				listView.setSelection(0);
			} else {
				listView.setSelection(contacts.size());
			}

		}
	}

	private void loadRemoteContacts() {
		// Requests page "1" with no page size and reads only the first version returned.
		ApiManager.getInstance().getPhonebookListsByType(""+1, null , new JsonCallback(new ApiCallback() {
			@Override
			public void onSuccess(String response,  MetadataBean metadata, String message) {
				if (response != null) {
					List<ContactVersionBean> versions = JsonUtils2.fromJsonArray(ContactVersionBean.class, response);
					if (versions != null && versions.size() > 0) {
						emptyView.setVisibility(View.GONE);
						// A different key means a different backup: the key is stored and
						// isScanning set before the download, so another instance opened meanwhile
						// polls instead of downloading again.
						if (!AppConstants.selectedFlag.equals(versions.get(0).getKey())) {
							AppConstants.selectedFlag = versions.get(0).getKey();
							AppConstants.isScanning = true;
							downloadVersion(versions.get(0));
						} else {
							if (AppConstants.isScanning){
								// The same file is still being parsed elsewhere, so wait for that
								// parse instead of starting a second one.
								handler.sendEmptyMessageDelayed(0,1000);
							}else{
								adapter=new ContactAdapter(ContactBookActivity.this, AppConstants.contactInfoList);
								adapter.setOnItemCallListener(ContactBookActivity.this);
								listView.setAdapter(adapter);
								customTitle.rightImage2.setVisibility(View.VISIBLE);
								dismissProgressDialog();
							}
						}
					} else {
						dismissProgressDialog();
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String message) {
				ToastUtils.showShortToast(message);
				dismissProgressDialog();
			}

			@Override
			public void onRequestStart(Request request, int requestCode) {
				showProgressDialog();
			}
		}));
	}


	private void downloadVersion(ContactVersionBean versionBean) {
		// Deletes the previous file so the parse reads only the new download.
		FileUtils.deleteFile(AppSettings.downloadDirectory+ ContactFileAction.defaultName);
		ContactFileAction.getInstance(this).downloadVersion(versionBean, AppSettings.downloadDirectory, ContactFileAction.defaultName, new ApiCallback() {
			@Override
			public void onSuccess(String response,  MetadataBean metadata, String message) {
				new LoadLocalContactsTask().execute(new String[0]);
			}

			@Override
			public void onFailure(String response,  MetadataBean metadata, String message) {
				Log.i("xu", "下载失败");
				// Clears the shared key and flag so the next open tries the download again instead
				// of polling forever.
				AppConstants.selectedFlag = "";
				AppConstants.isScanning = false;
				ToastUtils.showShortToast("获取数据失败");
				dismissProgressDialog();
			}

			@Override
			public void onRequestStart(Request request, int requestCode) {

			}
		});
	}

	public void openFile(Context context, File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShortToast("找不到打开此文件的应用！");
		}
	}

	/**
	 * 异步解析下载的联系人文件
	 */
	private class LoadLocalContactsTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadContacts((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer)result);
		}

		protected Integer loadContacts(String... params) {
			Log.i("xuu", "time1:" + System.currentTimeMillis());
			// Fills both the activity's list and the static list, so a later open of the same
			// version can bind AppConstants.contactInfoList without parsing again.
			contacts = ContactUtils.getInstance().importContacts(AppSettings.downloadDirectory + ContactFileAction.defaultName);
			AppConstants.contactInfoList.clear();
			AppConstants.contactInfoList.addAll(contacts);
			Log.i("xuu", "time2:" + System.currentTimeMillis());
			return null;
		}

		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			// Cleared whether or not parsing gave contacts, so handler polling always ends.
			AppConstants.isScanning = false;
			if (contacts != null) {
				adapter = new ContactAdapter(ContactBookActivity.this, contacts);
				adapter.setOnItemCallListener(ContactBookActivity.this);
				listView.setAdapter(adapter);
				customTitle.rightImage2.setVisibility(View.VISIBLE);
			} else {
				// A failed parse forgets the key, so the next open downloads again.
				AppConstants.selectedFlag = "";
				ToastUtils.showShortToast("获取数据失败");
			}

			dismissProgressDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showContactDialog(position);
	}


	private void showContactDialog(int position){
		dialog = new Dialog(context, R.style.my_dialog);
		View main = LayoutInflater.from(context).inflate(R.layout.dialog_contact_info, null);
		TextView tv_motification = (TextView) main.findViewById(R.id.tv_firstname);
		TextView tv_name = (TextView) main.findViewById(R.id.tv_name);
		ListView listView = (ListView) main.findViewById(R.id.lv_contact);
		ContactInfoBean bean;
		// An empty contacts list means the list came from the shared static list (the reuse or
		// poll path), so the tapped position indexes AppConstants.contactInfoList instead.
		if (contacts.size() == 0) {
			bean = ContactUtils.getInstance().fillContactDetails(this, AppConstants.contactInfoList.get(position));
		} else {
			bean = ContactUtils.getInstance().fillContactDetails(this, contacts.get(position));
		}
		if (!TextUtils.isEmpty(bean.getName())) {
			// The first character of the name fills the avatar text view.
			tv_motification.setText(bean.getName().substring(0, 1));
			tv_name.setText(bean.getName());
		}
		ContactInfoAdapter contactInfoAdapter = new ContactInfoAdapter(ContactBookActivity.this, bean);
		listView.setAdapter(contactInfoAdapter);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
		dialog.setContentView(main);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog spans the full screen width and sits at the bottom.
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	//响应拨打电话
	private void callContact(ContactInfoBean bean) {
		// Details are filled in before the call dialog shows, because list rows may hold only
		// partial data.
		DialogUtils.showCallDialog(this, ContactUtils.getInstance().fillContactDetails(this, bean));
	}

	@Override
	public void onItemCall(ContactInfoBean contact) {
		callContact(contact);
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (pullToRefreshLayout != null) {
			// Neither pull gesture reloads anything; each just ends the animation at once.
			pullToRefreshLayout.finishLoading(0);
		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.finishLoading(0);
		}
	}
}
