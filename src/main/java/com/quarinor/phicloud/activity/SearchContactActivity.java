/*
 * A contact search screen. Each edit to the search box clears one shared result list and refills
 * it. When the launch extra "type" is 0 the list comes from ContactUtils, and otherwise from a
 * substring match over AppConstants.contactInfoList. The list is then handed to ContactAdapter.
 * Tapping a row fills in the contact's details and shows a bottom-anchored dialog with them. The
 * adapter's call callback opens a call dialog instead.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ContactAdapter;
import com.quarinor.phicloud.adapter.ContactInfoAdapter;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.PinyinHelper;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.SlideBar;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends BaseActivity implements AdapterView.OnItemClickListener,ContactAdapter.OnItemCallListener{

	private ListView listView;
	/**
	 * One list instance is shared with the adapter and the watcher. It is cleared and refilled in
	 * place, so a row position from onItemClick indexes straight into it.
	 */
	private List<ContactInfoBean> searchResults;
	private MyEditText searchEdit;
	private TextView cancelView;
	private ContactAdapter adapter;
	/**
	 * A value of 0 (also the default when the extra is absent) selects the ContactUtils lookup.
	 * Any other value selects filterContacts over the cached list.
	 */
	private int searchType;
	private List<ContactInfoBean> allContacts;
	private SlideBar slideBar;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		// initData has to run first, because the list it creates is captured by the text watcher
		// and passed to the adapter in initAdapter.
		initData();
		initViews();
		initAdapter();
	}

	private void initData() {
		searchResults = new ArrayList<>();
		searchType = getIntent().getIntExtra("type", 0);
	}

	private void initViews() {
		customTitle.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_contact);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		searchEdit = (MyEditText) findViewById(R.id.et_serch);
		
		cancelView.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The list is cleared before the empty check, so erasing the query leaves an empty
				// list on screen rather than the previous matches.
				searchResults.clear();
				if(!TextUtils.isEmpty(s.toString())){
					if(searchType == 0){
						searchResults.addAll(ContactUtils.getInstance().searchContacts(SearchContactActivity.this, s.toString()));
					} else {
						searchResults.addAll(filterContacts(s.toString()));
					}
				}
				// The refresh runs on empty input too, which is what makes the cleared list
				// visible.
				adapter.refreshContacts(searchResults);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		// Asks for the soft keyboard to be shown when the window opens, alongside the focus
		// request above, so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void initAdapter(){
		// The adapter receives the same list reference that the watcher refills.
		adapter = new ContactAdapter(this, searchResults);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.setOnItemCallListener(this);
	}
	
	/** Matches the input against the pinyin or name of the cached contacts. */
	private List<ContactInfoBean> filterContacts(String input){
		List<ContactInfoBean> results = new ArrayList<ContactInfoBean>();
		if(!TextUtils.isEmpty(input)){
			PinyinHelper.toPinyin(input);
			// Each cached contact is tested by case-sensitive substring against its pinyin, then
			// its name. Because of the short-circuiting or, a contact matching both is added once.
			// For example, "li" matches a pinyin of "zhangli".
			for(int i=0;i<AppConstants.contactInfoList.size();i++) {
				if((AppConstants.contactInfoList.get(i).getPinyin().contains(input))
							||(AppConstants.contactInfoList.get(i).getName().contains(input))){
						results.add(AppConstants.contactInfoList.get(i));
					}
			}
		}
		return results;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tv_cancel){
			finish();
		}
	}

	@Override
	public void onItemCall(ContactInfoBean bean) {
		// With type 0, beans come from the ContactUtils search and get their details filled before
		// the call dialog. Cached beans are passed on as they are.
		if(searchType == 0){
			DialogUtils.showCallDialog(this, ContactUtils.getInstance().fillContactDetails(this, bean));
		} else {
			DialogUtils.showCallDialog(this,bean);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showContactDialog(position);
	}
	private Dialog contactDialog;
	private void showContactDialog(int position){
		// A new Dialog is built on every tap. The field only keeps the most recent one.
		contactDialog = new Dialog(context, R.style.my_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_info,
				null);
		TextView firstTv = (TextView) view.findViewById(R.id.tv_firstname);
		TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
		
		// The position is valid for searchResults because the adapter draws its rows from that
		// same list.
		ContactInfoBean item = ContactUtils.getInstance().fillContactDetails(this, searchResults.get(position));
		// The initial and name are set only for a non-empty name. substring(0, 1) takes the first
		// UTF-16 char, e.g. the first character of a Chinese name.
		if(!TextUtils.isEmpty(item.getName())){
			firstTv.setText(item.getName().substring(0, 1));
			nameTv.setText(item.getName());
		}
		ListView contactInfoLv = (ListView) view.findViewById(R.id.lv_contact);
		ContactInfoAdapter adapter =new ContactInfoAdapter(this, item);
		contactInfoLv.setAdapter(adapter);
		Window dialogWindow = contactDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
		contactDialog.setContentView(view);
		WindowManager.LayoutParams lp = contactDialog.getWindow().getAttributes();
		// The dialog spans the full screen width and wraps its height, so with bottom gravity it
		// sits as a sheet along the lower edge.
		lp.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		contactDialog.getWindow().setAttributes(lp);
		// Tapping outside the sheet dismisses it.
		contactDialog.setCanceledOnTouchOutside(true);
		contactDialog.show();
	}
}
