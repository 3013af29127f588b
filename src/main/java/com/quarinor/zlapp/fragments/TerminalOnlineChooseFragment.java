/*
 * Lets the user pick connected clients to add to the router's concern list. initData creates a
 * ClientListLoader and loads the client list. onClientsLoaded fills the shared clients list,
 * leaving out this device, and then requests the concern list. onError takes that list as a
 * comma-separated MAC string, keeps it in selectedMacs and removes those clients from the rows.
 * The add button sends the checked MACs to setConcernList with "1", limited to 50 concerns in
 * total. onEmpty then posts ConcernListChangedEvent so the screen below reloads, and closes this
 * screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ConcernListChangedEvent;
import com.quarinor.zlapp.presenter.ClientListLoader;
import com.quarinor.zlapp.presenter.view.ClientListCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TerminalOnlineChooseFragment extends BaseFragment implements LoadingView, ClientListCallback {

    /**
     * Bound in bindViews; the adapter, button and header code below all depend on these being set
     * first.
     */
    private ListView chooseListView;
    private Button addButton;

    private ClientListAdapter adapter;

    private ClientListLoader presenter;

    /**
     * The adapter is built on this same list instance, so every change is made in place (clear,
     * add, removeAll) and then shown with notifyDataSetChanged; assigning a new list would leave
     * the adapter drawing the old one.
     */
    private List<Client> clients = new ArrayList<>();
    /**
     * MACs already in the concern list, replaced on each onError call; its size is the starting
     * count for the 50-entry limit in submitAddDevices.
     */
    private List<String> selectedMacs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal_online_choose, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        chooseListView = (ListView) view.findViewById(R.id.listview_choose_terminal);
        addButton = (Button) view.findViewById(R.id.btn_add_terminal);

        titleView.setText(R.string.add_device);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Check mode makes every row checkable; the check flags live on the Client objects, which
        // getCheckedMacs reads back.
        adapter = new ClientListAdapter(getContext(), clients);
        adapter.setCheckMode(true);
        adapter.hideLastDivider();
        adapter.hideLimit();
        adapter.setOnCheckChangedListener(new ClientListAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                // The button state is recomputed from all rows on each toggle, so unchecking the
                // last checked client disables it again.
                addButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs()));
            }
        });
        chooseListView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddDevices();
            }
        });

        // clients is still empty here, so the button starts disabled until the user checks a
        // loaded row.
        addButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs()));

        addListHeaderView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The fragment is passed twice, once as the LoadingView and once as the ClientListCallback
        // that receives the results below.
        presenter = new ClientListLoader(this, this);
        presenter.loadClientList();
    }

    private void addListHeaderView() {
        // A 14dp gray spacer added as a list header, so it scrolls with the rows instead of
        // staying fixed above them.
        View space = new View(getActivity());
        space.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(getActivity(), 14.0F));
        // 设置参数
        space.setLayoutParams(param);

        chooseListView.addHeaderView(space);
    }

    public void goBack() {
        FragmentStackUtils.goBack(getActivity());
    }

    private void submitAddDevices() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_ATTENTION_ADD");
        // The limit counts existing concerns plus checked rows, e.g. 45 existing and 6 checked
        // gives 51 and shows the toast, while 45 and 5 gives 50 and submits.
        int concernNum = selectedMacs.size();
        if (concernNum > 50) {
            DeviceUtils.showToast(getContext(), getResources().getString(R.string.device_online_report_concern_reach_max));
        } else {
            for (Client client : clients) {
                if (client.isChecked()) {
                    concernNum++;
                }
            }
            if (concernNum > 50) {
                DeviceUtils.showToast(getContext(), getResources().getString(R.string
                        .device_online_report_concern_reach_max));
            } else {
                // "1" adds the MACs; the concern screen sends "0" through the same call to remove
                // them.
                presenter.setConcernList("1", getCheckedMacs());
            }
        }
    }

    @Override
    public void onEmpty() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_ATTENTION_ADD_SUCCESS");
        // Posting the event makes the concern screen, which subscribes to it, reload its list
        // before this screen returns to it.
        EventBus.getDefault().post(new ConcernListChangedEvent());
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(String value) {
        // 需要屏蔽无效的mac
        hideLoading();
        // Cleared first so the limit check and the filter below only use the latest list; an empty
        // or null value leaves it empty, and blank entries such as those from "a,,b" are skipped.
        selectedMacs.clear();
        if (!TextUtils.isEmpty(value)) {
            String[] macList = value.split(",");
            for (String macStr : macList) {
                if (!TextUtils.isEmpty(macStr.trim())) {
                    selectedMacs.add(macStr.trim());
                }
            }
        }
        List<Client> invalidClients = new ArrayList<>();
        for (Client item : clients) {
            // This device's own row is removed again here, and rows whose MAC matches a concern
            // entry are also removed, ignoring case, so only clients not yet in the list can be
            // chosen.
            if (item.isSelf()) {
                invalidClients.add(item);
            } else {
                for (String macStr : selectedMacs) {
                    if (item.getMAC().equalsIgnoreCase(macStr)) {
                        invalidClients.add(item);
                    }
                }
            }
        }
        // Matching rows are collected first and removed after the loop, because removing from
        // clients while iterating over it would fail.
        clients.removeAll(invalidClients);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        hideLoading();
        // Shows the same failure toast as onPaused; the dialog is closed first so it does not stay
        // on screen.
        DeviceUtils.showToast(getContext(), R.string.device_online_report_get_concern_fail);
    }

    @Override
    public void onClientsLoaded(List<Client> list) {
        // The concern list is requested only after clients arrive, so onError always has rows to
        // filter. This device's own row is dropped here and the list is redrawn at once.
        clients.clear();
        for (Client item : list) {
            if (!item.isSelf()) {
                clients.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        presenter.loadConcernList();
    }

    @Override
    public void onPaused() {
        hideLoading();
        DeviceUtils.showToast(getContext(), R.string.device_online_report_get_concern_fail);
    }

    private String getCheckedMacs() {
        // Joins checked MACs with commas and no trailing comma, e.g. "AA,BB"; with nothing checked
        // it returns an empty string, which the callers use to disable the add button.
        StringBuilder stringBuilder = new StringBuilder("");
        for (Client item : clients) {
            if (item.isChecked()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(item.getMAC());
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void showLoading(int msgId) {
        showDialog(msgId);
    }

    @Override
    public void updateLoadingTip(int strId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
