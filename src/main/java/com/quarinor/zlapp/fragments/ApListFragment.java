/*
 * Lists the access points the router reports, split into 2.4 GHz and 5 GHz lists that are each
 * sorted by SSID, and opens ApExpandFragment for the one tapped. initData asks
 * RouterSettingPresenter2 for a scan with enforce "0", and the refresh icon asks with "1". Results
 * arrive in onApInfo(int, ApModel.Response). That method either rebuilds both lists or, while the
 * router reports a scan in progress, schedules another request after the given wait. Each adapter
 * keeps its own copy of its list, refreshed through replaceItems after every split and sort, while
 * onItemClick reads the fragment's lists. Back, by button or by BackPressedEvent, posts an
 * AccessPointEvent with null before leaving.
 */
package com.quarinor.zlapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.AccessPointEvent;
import com.quarinor.zlapp.events.BackPressedEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.presenter.RouterSettingPresenter2;
import com.quarinor.zlapp.presenter.view.WirelessView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ScanDialog;
import com.quarinor.zlapp.views.TipDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApListFragment extends BaseFragment implements AdapterView.OnItemClickListener, WirelessView {

    private ListView list24GHz;
    private ListView list5GHz;
    private TextView hideTip;
    private LinearLayout layout24GHz;
    private LinearLayout layout5GHz;

    /**
     * splitByBand fills these lists and sortAccessPoints orders them. onItemClick indexes into
     * them, and they match the adapters' copies because both adapters are replaced right after
     * sorting.
     */
    private List<ApModel.AccessPoint> accessPoints24GHz = new ArrayList<>();
    private List<ApModel.AccessPoint> accessPoints5GHz = new ArrayList<>();

    private AccessPointAdapter adapter24GHz;
    private AccessPointAdapter adapter5GHz;

    private RouterSettingPresenter2 wispPresenter;

    private ScanDialog scanDialog;

    /**
     * Used only to delay the rescan in onApInfo.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ap_list, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        this.layout24GHz = (LinearLayout) view.findViewById(R.id.layout24);
        this.layout5GHz = (LinearLayout) view.findViewById(R.id.layout5);
        this.list24GHz = (ListView) view.findViewById(R.id.list_24);
        this.hideTip = (TextView) view.findViewById(R.id.hide_tip);
        list24GHz.setOnItemClickListener(this);

        this.list5GHz = (ListView) view.findViewById(R.id.list_5);
        list5GHz.setOnItemClickListener(this);


        wispPresenter = new RouterSettingPresenter2();


        scanDialog = new ScanDialog(getActivity());
    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(R.string.ap_list_title);
        rightImageView.setImageResource(R.mipmap.refresh);
        rightImageView.setVisibility(View.VISIBLE);

        // The adapters copy the lists, which are empty at this point. Later changes to the
        // fragment's lists show only after replaceItems.
        adapter24GHz = new AccessPointAdapter(accessPoints24GHz);
        list24GHz.setAdapter(adapter24GHz);

        adapter5GHz = new AccessPointAdapter(accessPoints5GHz);
        list5GHz.setAdapter(adapter5GHz);

        hide24GHzLayout();
        hide5GHzLayout();
        hideTip.setVisibility(View.GONE);

        // The first scan uses enforce "0"; the refresh icon sends "1".
        requestScan("0");

        // This subscribes onEventMainThread to BackPressedEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanDialog.dismiss();

        // scanDialog is null from here on, which is why requestScan and dismissLoading check
        // it.
        handler = null;
        scanDialog = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * enforce is passed through unchanged, and the answer comes back in onApInfo(int,
     * ApModel.Response).
     */
    private void requestScan(String enforce) {

        if (scanDialog != null) {
            scanDialog.show();
        }


        if (wispPresenter != null) {
            wispPresenter.scanApList(enforce, this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list that was tapped decides which band list the position indexes into.
        Object ap;
        if (parent == list5GHz) {
            ap = accessPoints5GHz.get(position);
        } else {
            ap = accessPoints24GHz.get(position);
        }
        if (ap != null) {
            String secType = ((ApModel.AccessPoint) ap).getSecurityMode();
            // Security modes "wep", "unsupport" and "wpaEnterprice" get an alert instead of the
            // next screen. Any other mode, "noEncryp" included, goes on to ApExpandFragment with
            // the access point under "router".
            if ("wep".equals(secType) || "unsupport".equals(secType) || "wpaEnterprice".equals(secType)) {
                DialogManager.getInstance().showAlertDialogWithResId((Context) getActivity(), R.string.expand_not_support_wep, R.string.i_have_know, (com.quarinor.zlapp.views.BindDialog.BindDialogListener) null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("router", (Serializable) ap);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ApExpandFragment(), bundle);
            }

        } else {
            DialogManager.getInstance().showAlertDialogWithResId((Context) getActivity(), R.string.expand_not_support_wep, R.string.i_have_know, (com.quarinor.zlapp.views.BindDialog.BindDialogListener) null);
        }

    }

    /**
     * Keeps its own copy of the items, so splitByBand clearing the fragment's lists does not touch
     * the rows on screen until replaceItems runs.
     */
    private class AccessPointAdapter extends BaseAdapter {

        private List<ApModel.AccessPoint> items = new ArrayList<>();

        public AccessPointAdapter() {
        }

        public AccessPointAdapter(List<ApModel.AccessPoint> items) {
            this.items.addAll(items);
        }

        public void replaceItems(List<ApModel.AccessPoint> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ApModel.AccessPoint ap = items.get(position);
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(ApListFragment.this.getContext(), R.layout.ap_list_cell_view, null);
                holder = new ViewHolder();
                holder.signalImage = (ImageView) convertView.findViewById(R.id.signal);
                holder.ssidText = (TextView) convertView.findViewById(R.id.ssid);
                holder.bottomLine = convertView.findViewById(R.id.bottom_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ssidText.setText(ap.getSsid());

            int[] signalResIdArray = new int[]{R.mipmap.wifi1, R.mipmap.wifi2, R.mipmap.wifi3, R.mipmap.wifi4,
                    R.mipmap.lockedwifi1, R.mipmap.lockedwifi2, R.mipmap.lockedwifi3, R.mipmap.lockedwifi4};

            int index;
            // An rssi in 1..100 maps to four strengths through (rssi - 1) / 25: 1..25 gives 0,
            // 26..50 gives 1, 51..75 gives 2 and 76..100 gives 3. For example, 60 gives 59 / 25 =
            // 2. Values outside the range also use 2.
            if (ap.getRssi() < 1 || ap.getRssi() > 100) {
                index = 2;
            } else {
                index = (ap.getRssi() - 1) / 25;
            }

            // encrypted networks use the locked icons
            if (!"noEncryp".equals(ap.getSecurityMode())) {
                // Adding 4 picks the same strength among the locked icons. For example, an
                // encrypted network at rssi 60 uses index 6, which is lockedwifi3.
                index += 4;
            }

            holder.signalImage.setImageResource(signalResIdArray[index]);

            // The last row hides its divider line.
            if (position == items.size() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView ssidText;
            ImageView signalImage;
            View bottomLine;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                EventBus.getDefault().post(new AccessPointEvent(null));
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_right:
                requestScan("1");
                break;
            default:
                break;
        }

    }

    /**
     * A system back press does the same as the back icon: it posts a null access point and leaves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackPressedEvent event) {
        EventBus.getDefault().post(new AccessPointEvent(null));
        FragmentStackUtils.goBack(getActivity());
    }


    @Override
    public void onApInfo(int what, WirelessExpandModel.Response response) {

    }

    @Override
    public void onApInfo(int what, WirelessExapndSetModel.Response response) {

    }

    /**
     * Rebuilds both band lists from scratch. Null entries and entries whose connType is neither
     * "2.4g" nor "5g" are dropped, and a null or empty input leaves both lists empty.
     */
    private void splitByBand(List<ApModel.AccessPoint> list) {
        accessPoints24GHz.clear();
        accessPoints5GHz.clear();

        if (list == null || list.isEmpty()) {
            return;
        }

        for (ApModel.AccessPoint ap : list) {
            if (ap != null) {
                if ("2.4g".equals(ap.getConnType())) {
                    accessPoints24GHz.add(ap);
                } else if ("5g".equals(ap.getConnType())) {
                    accessPoints5GHz.add(ap);
                }
            }
        }
    }

    private void hide24GHzLayout() {
        layout24GHz.setVisibility(View.GONE);
    }

    private void show24GHzLayout() {
        layout24GHz.setVisibility(View.VISIBLE);
    }

    private void hide5GHzLayout() {
        layout5GHz.setVisibility(View.GONE);
    }

    private void show5GHzLayout() {
        layout5GHz.setVisibility(View.VISIBLE);
    }

    private void sortAccessPoints() {
        // Orders by SSID ignoring case, with null SSIDs first. For example, "home", "Alpha" and
        // null sort to null, "Alpha", "home".
        Comparator<ApModel.AccessPoint> comparator = new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSsid(((ApModel.AccessPoint) lhs), (ApModel.AccessPoint) rhs);
            }

            public int compareSsid(ApModel.AccessPoint lhs, ApModel.AccessPoint rhs) {
                String l = lhs.getSsid();
                String r = rhs.getSsid();
                if (l == null || r == null) {
                    return l == null ? (r == null ? 0 : -1) : 1;
                }
                return l.compareToIgnoreCase(r);
            }
        };

        Collections.sort(accessPoints24GHz, comparator);
        Collections.sort(accessPoints5GHz, comparator);
    }

    /**
     * Ends the scan dialog through stopScan; only onDestroy calls dismiss on it.
     */
    private void dismissLoading() {
        if (scanDialog != null) {

            scanDialog.stopScan();
        }
    }

    @Override
    public void onApInfo(int what, ApModel.Response response) {
        // Only what 10 reads the response. 12 and 11 show their own failure toasts, and any other
        // value does nothing.
        if (what == 10) {
            if (response.getErrCode() == 0) {
                dismissLoading();

                splitByBand(response.getAplist());
                sortAccessPoints();
                adapter24GHz.replaceItems(accessPoints24GHz);
                adapter5GHz.replaceItems(accessPoints5GHz);


                // hideTip becomes visible when either band has entries, and stays hidden only when
                // both lists are empty.
                if (accessPoints24GHz.isEmpty()) {
                    hide24GHzLayout();
                    hideTip.setVisibility(View.GONE);
                } else {
                    show24GHzLayout();
                    hideTip.setVisibility(View.VISIBLE);
                }

                if (accessPoints5GHz.isEmpty()) {
                    hide5GHzLayout();
                } else {
                    hideTip.setVisibility(View.VISIBLE);
                    show5GHzLayout();
                }


            } else if (response.getErrCode() == 1) {// scan in progress, ask again after the wait timeout
                // A wait below 0 or above 60000 becomes 12000. For example, 90000 turns into 12000
                // while 5000 is kept. The scan dialog stays up during the wait.
                int waitTimeout = response.getWaitTimeout();
                if (waitTimeout < 0 || waitTimeout > 60000) {
                    waitTimeout = 12000;
                }

                // handler is null after onDestroy, so once the fragment is gone no further rescan
                // is scheduled.
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestScan("0");
                        }
                    }, waitTimeout);
                }
            } else {
                // Any errCode other than 0 or 1 ends the scan with a failure toast.
                DeviceUtils.showToast(getActivity(), R.string.wisp_scan_fail_2);
                dismissLoading();
            }
        } else if (what == 12) {
            dismissLoading();
            DeviceUtils.showToast(getActivity(), R.string.net_timeout);
        } else if (what == 11) {
            dismissLoading();
            DeviceUtils.showToast(getActivity(), R.string.read_fail);
        }


    }

    @Override
    public void onWirelessError(int what, String error) {

    }

    @Override
    public void onApInfo(int what, SettingNetworkTypeGetModel.Response response) {

    }
}
