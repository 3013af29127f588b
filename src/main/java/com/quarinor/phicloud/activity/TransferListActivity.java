/*
 * Shows three transfer tabs in one container. Each tab index from 0 to 2 maps to a fragment that
 * is created only when needed and tagged with its index. onCreate binds the tab labels, picks up
 * any fragments the fragment manager already holds under tags "0" to "2", and then shows tab 0.
 * Tab clicks go to switchTab, which adds, hides and shows fragments in a single transaction and
 * then recolours the labels.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.fragment.DownloadingFragment;
import com.quarinor.phicloud.fragment.HistoryFragment;
import com.quarinor.phicloud.fragment.UploadingFragment;
import com.quarinor.phicloud.util.AppSettings;

/**
 * The transfer list: uploads (with the backup rows), downloads, and the finished history, one tab
 * each. Opening it clears the "new transfer" mark of the title icons.
 */
public class TransferListActivity extends BaseActivity {
    /**
     * The position in this array is the tab index, and fragments and tabs share that index. An
     * empty slot means that tab's fragment has not been created or found yet.
     */
    private final Fragment[] fragments = new Fragment[3];
    private final TextView[] tabs = new TextView[3];
    /**
     * -1 matches no tab, so the first switchTab(0) from onCreate always gets past the same-tab
     * check.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_list);
        customTitle.setCenterText(getString(R.string.transfer_list));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        tabs[0] = (TextView) findViewById(R.id.tv_tab_upload);
        tabs[1] = (TextView) findViewById(R.id.tv_tab_download);
        tabs[2] = (TextView) findViewById(R.id.tv_tab_history);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // After the activity is recreated, the fragment manager may already hold fragments under
        // these tags. Picking them up here keeps switchTab from adding a second copy of a tab on
        // top of the restored one.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
        }
        AppSettings.setTransferImg(false);
        switchTab(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_tab_upload) {
            switchTab(0);
        } else if (id == R.id.tv_tab_download) {
            switchTab(1);
        } else if (id == R.id.tv_tab_history) {
            switchTab(2);
        }
    }

    private void switchTab(int index) {
        // Clicking the tab already on screen does nothing, so no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A tab's fragment is created on its first visit only: index 0 gives uploads, 1 gives
        // downloads, and any other index gives history.
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new UploadingFragment()
                    : index == 1 ? new DownloadingFragment() : new HistoryFragment();
            // The tag is the index as text, which is the key onCreate looks up after recreation.
            transaction.add(R.id.sub_content, fragments[index], String.valueOf(index));
        }
        // Every other fragment that has been added is hidden rather than removed, so it keeps its
        // state across tab switches.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && i != index) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.show(fragments[index]).commit();
        currentTab = index;
        // For example, index 1 colours tabs[1] with the checked colour and tabs[0] and tabs[2]
        // with the normal colour.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index
                    ? R.color.transfer_radio_btn_checked : R.color.transfer_radio_btn_normal));
        }
    }
}
