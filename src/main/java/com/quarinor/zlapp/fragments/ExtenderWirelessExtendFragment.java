/*
 * Lets the user pick at most one access point per band (2.4G and 5G) from a scan. The scan is
 * requested through WifiExpandPresenter, and its results come back through showApList. Results are
 * sorted by signal strength and split into all24gAps and all5gAps. A prefix of up to three entries
 * per band is copied into the shown lists that back the WifiListAdapter instances, and each
 * adapter is wrapped in a HeaderFooterAdapter that may carry a "more" footer. Item clicks, band
 * switches and footer clicks update the all lists, shown lists and selected fields together, then
 * call updateNextButton to choose between the active and gray Next buttons.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.WifiListAdapter;
import com.quarinor.zlapp.adapter.HeaderFooterAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.e.ListDividerDecoration;
import com.quarinor.zlapp.presenter.view.ApListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.WifiExpandPresenter;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.wifi.QueryOperationModeModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扩展器Wifi扩展
 */
public class ExtenderWirelessExtendFragment extends BaseFragment implements ApListView,LoadingView {
    /**
     * Both tags are compared against the "enterPage" argument; either one means the page shows a
     * back button instead of the skip action.
     */
    public static final String TAG_TOOLS_FRAGMENT="TOOLS_FRAGMENT";
    /**
     * Passed to WifiListAdapter and to updateMoreFooter, which treats any value other than
     * BAND_24G as the 5G band.
     */
    public static final int BAND_24G=11;
    public static final int BAND_5G=12;
    public static final String TAG_HOME_FRAGMENT="HOME_FRAGMENT";
    /**
     * The all lists hold a band's full sorted scan, and the shown lists hold what the adapter
     * displays: either all of it or its first three entries. The adapters are built on the shown
     * lists, so those are cleared and refilled in place and never reassigned.
     */
    private List<ApModel.AccessPoint> all24gAps= new ArrayList<>();
    private List<ApModel.AccessPoint> all5gAps= new ArrayList<>();
    private List<ApModel.AccessPoint> shown24gAps= new ArrayList<>();
    private List<ApModel.AccessPoint> shown5gAps= new ArrayList<>();
    private String enterPage;
    private WifiExpandPresenter presenter;

    private SettingBar switch24g;
    private SettingBar switch5g;
    private RecyclerView recyclerView24g;
    private RecyclerView recyclerView5g;
    private LinearLayout layout24g;
    private LinearLayout layout5g;
    private Button nextButton,nextGrayButton, retryButton;
    private RelativeLayout wifiListLayout;
    private LinearLayout loadFailedLayout;


    private WifiListAdapter adapter24g,adapter5g;


    private HeaderFooterAdapter wrapper24g,wrapper5g;
    /**
     * Null until the user clicks an item in that band; the refresh and retry actions reset both to
     * null.
     */
    private ApModel.AccessPoint selected24gAp =null,selected5gAp=null;
    /**
     * The enable flags mirror the switches and make item clicks in a switched-off band do nothing;
     * the expanded flags record whether a band's list currently shows every entry.
     */
    private  boolean enable24g=true,enable5g=true,expanded24g=true,expanded5g=true;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_extender_expand_wifi, container, false));
    }
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        switch24g=(SettingBar)rootView.findViewById(R.id.sb_24g_switch);
        switch5g=(SettingBar)rootView.findViewById(R.id.sb_5g_switch);
        recyclerView24g=(RecyclerView)rootView.findViewById(R.id.rv_24g_expandable_wifi);
        recyclerView5g=(RecyclerView)rootView.findViewById(R.id.rv_5g_expandable_wifi);
        layout24g=(LinearLayout)rootView.findViewById(R.id.ll_24g_wifi);
        layout5g=(LinearLayout)rootView.findViewById(R.id.ll_5g_wifi);


        nextButton=(Button)rootView.findViewById(R.id.bt_next);
        wifiListLayout=(RelativeLayout)rootView.findViewById(R.id.ll_wifi_list);
        loadFailedLayout=(LinearLayout)rootView.findViewById(R.id.ll_load_failed);
        retryButton=(Button)rootView.findViewById(R.id.bt_retry);
        nextGrayButton=(Button)rootView.findViewById(R.id.bt_next_gray);

        // Without arguments enterPage stays null, which leads to the skip branch below.
        Bundle bundle=getArguments();
        if (bundle!=null) {
            enterPage=bundle.getString("enterPage");
        }
        titleView.setText(R.string.please_select_expandable_wifi);
        // Entry from tools or home gets a back button; any other entry shows a "skip" text whose
        // click opens the confirm dialog in onClick.
        if (TAG_TOOLS_FRAGMENT.equals(enterPage)|| TAG_HOME_FRAGMENT.equals(enterPage)) {
            backButton.setVisibility(View.VISIBLE);
              leftTextView.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setText(R.string.skip);
        }
        leftTextView.setTextColor(getResources().getColor(R.color.white));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.refresh);
        rightTextView.setTextColor(getResources().getColor(R.color.white));

        nextButton.setOnClickListener(this);
        nextGrayButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        recyclerView24g.setNestedScrollingEnabled(false);
        recyclerView5g.setNestedScrollingEnabled(false);
        switch24g.setSwitchStatus(10);
        switch5g.setSwitchStatus(10);


        // Copies the new switch state into every 2.4G access point, recolors the footer, collapses
        // the list back to three entries (isExpanded is false), and re-checks Next.
        // updateMoreFooter ignores a null footer view, so for a band without a footer only the
        // flags and Next change.
        switch24g.setOnSwitchStatusChangeListener(new SwitchView.OnSwitchStatusChangeListener() {
            @Override
            public void onSwitchStatusChange(SwitchView switchView, int
                    currentStatus) {
                enable24g = switch24g.isSwitchOn();
                for (ApModel.AccessPoint accessPoint : all24gAps) {
                    accessPoint.setEnable(switch24g.isSwitchOn());
                }
                updateMoreFooter(wrapper24g.getLastFooterView(), BAND_24G, switch24g
                        .isSwitchOn() ? R.color.theme_orange : R.color.warm_grey, false);
                updateNextButton();

            }
        });
        // Same steps as the 2.4G listener, applied to the 5G lists, footer and flags.
        switch5g.setOnSwitchStatusChangeListener(new SwitchView.OnSwitchStatusChangeListener() {
            @Override
            public void onSwitchStatusChange(SwitchView switchView, int
                    currentStatus) {
                enable5g = switch5g.isSwitchOn();
                for (ApModel.AccessPoint accessPoint : all5gAps) {
                    accessPoint.setEnable(switch5g.isSwitchOn());
                }
                updateMoreFooter(wrapper5g.getLastFooterView(), BAND_5G, switch5g
                        .isSwitchOn() ? R.color.theme_orange : R.color.warm_grey, false);
                updateNextButton();
            }
        });


    }

    @Override
    protected void initData() {
        super.initData();
        // The fragment serves as both the list view and the loading view of the presenter.
        presenter=new WifiExpandPresenter(this,this);
        LinearLayoutManager manager24g = new LinearLayoutManager(getContext());
        LinearLayoutManager manager5g = new LinearLayoutManager(getContext());
        setup24gList(manager24g);
        setup5gList(manager5g);


        // Runs after both adapters exist, because showApList and showApName write into their lists
        // and wrappers.
        presenter.scanApList("1");
    }
    /**
     * Builds the 5G adapter on shown5gAps, wraps it, and attaches it. Refresh calls this again,
     * which replaces the adapter and wrapper for the next scan.
     */
    private void setup5gList(LinearLayoutManager manager5g) {
        adapter5g = new WifiListAdapter(BAND_5G,getContext(), shown5gAps, new WifiListAdapter
                .OnWifiItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection is exclusive within a band: every flag is cleared, the clicked entry
                // is marked, and it moves to the front of both lists. For example, with shown
                // [A,B,C] and all [A,B,C,D], clicking C (position 2) gives shown [C,A,B] and all
                // [C,A,B,D]. Removing from all at the same position depends on shown being a
                // same-order prefix of all.
                if (enable5g) {
                    for (ApModel.AccessPoint ap : all5gAps) {
                        ap.setSelected(false);
                    }
                    ApModel.AccessPoint accessPoint = shown5gAps.get(position);

                    accessPoint.setSelected(true);
                    if (shown5gAps.contains(accessPoint)) {
                        shown5gAps.remove(position);
                        shown5gAps.add(0, accessPoint);
                    }
                    if (all5gAps.contains(accessPoint)) {
                        all5gAps.remove(position);
                        all5gAps.add(0, accessPoint);
                    }
                    // An expanded list collapses to its first three entries, which now begin with
                    // the selection, and its footer reads "more" again.
                    if (expanded5g) {
                        updateMoreFooter(wrapper5g.getLastFooterView(), BAND_5G, R.color
                                .theme_orange, false);
                    }
                    adapter5g.notifyDataSetChanged();
                    wrapper5g.notifyDataSetChanged();
                    selected5gAp =accessPoint;
                    updateNextButton();
                }
            }
        });

        wrapper5g = new HeaderFooterAdapter<>(adapter5g, new HeaderFooterAdapter.OnFooterClickListener() {
            @Override
            public void onFooterClick(View view, int footerPosition) {
            }
        }, new HeaderFooterAdapter.OnHeaderClickListener() {
            // Passing null when the switch is off makes updateMoreFooter do nothing, so the list
            // of a disabled band can be neither expanded nor collapsed.
            @Override
            public void onHeaderClick(View view, int adapterPosition) {
                // the footer reads "more" while collapsed, so a click on it expands the list
                updateMoreFooter(switch5g.isSwitchOn()?view:null,BAND_5G,R.color.theme_orange,
                       getResources().getString(R.string.more).contentEquals(((TextView)view.findViewWithTag(getString(R.string.tag_extender_footview))).getText()));
            }
        });
        recyclerView5g.setLayoutManager(manager5g);
        recyclerView5g.addItemDecoration(new ListDividerDecoration(getContext(),
                1,DeviceUtils.dpToPx(getContext(),20)));
        recyclerView5g.setAdapter(wrapper5g);
    }

    /**
     * Mirror of setup5gList for the 2.4G band, using its own lists, flags and views.
     */
    private void setup24gList(LinearLayoutManager manager24g) {
        adapter24g = new WifiListAdapter(BAND_24G,getContext(), shown24gAps, new WifiListAdapter
                .OnWifiItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // See the 5G handler: the pick moves to index 0 of both lists. For example,
                // clicking B at position 1 turns all [A,B,C,D] into [B,A,C,D].
                if (enable24g) {
                    for (ApModel.AccessPoint ap : all24gAps) {
                        ap.setSelected(false);
                    }
                    ApModel.AccessPoint accessPoint = shown24gAps.get(position);
                    accessPoint.setSelected(true);
                    if (shown24gAps.contains(accessPoint)) {
                        shown24gAps.remove(position);
                        shown24gAps.add(0, accessPoint);
                    }
                    if (all24gAps.contains(accessPoint)) {
                        all24gAps.remove(position);
                        all24gAps.add(0, accessPoint);
                    }
                    if (expanded24g) {
                        updateMoreFooter(wrapper24g.getLastFooterView(), BAND_24G, R.color
                                .theme_orange, false);
                    }
                    adapter24g.notifyDataSetChanged();
                    wrapper24g.notifyDataSetChanged();
                    selected24gAp =accessPoint;
                    updateNextButton();
                }
            }
        });
        wrapper24g = new HeaderFooterAdapter<>(adapter24g, new HeaderFooterAdapter.OnFooterClickListener() {
            @Override
            public void onFooterClick(View view, int footerPosition) {
            }
        }, new HeaderFooterAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View view, int adapterPosition) {
                // the footer reads "more" while collapsed, so a click on it expands the list
                updateMoreFooter(switch24g.isSwitchOn()?view:null,BAND_24G,R.color.theme_orange,
                        getResources().getString(R.string.more).contentEquals(((TextView)view.findViewWithTag(getString(R.string.tag_extender_footview))).getText()));
            }
        });
        recyclerView24g.setLayoutManager(manager24g);
        recyclerView24g.addItemDecoration(new ListDividerDecoration(getContext(),
                1,DeviceUtils.dpToPx(getContext(),20)));
        recyclerView24g.setAdapter(wrapper24g);
    }

    private void updateNextButton() {
        // The gray button replaces Next when a switched-on, shown band has no pick or when both
        // bands are off or hidden. For example, 2.4G on with a pick and 5G off enables Next; both
        // on with only a 2.4G pick does not.
        boolean on24g = switch24g.isSwitchOn() && layout24g.getVisibility() == View.VISIBLE;
        boolean on5g = switch5g.isSwitchOn() && layout5g.getVisibility() == View.VISIBLE;
        if ((on24g&&selected24gAp ==null)||(on5g&&selected5gAp==null)||(!on24g&&!on5g)) {
            nextButton.setVisibility(View.GONE);
            nextGrayButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextGrayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the footer label and color, records the expanded state, and rebuilds the band's shown
     * list from its all list, either in full or as the first three entries. A null view skips all
     * of this, including the state change. Collapsing needs at least three entries; the footer is
     * only added to a band that has that many.
     */
    private void updateMoreFooter(View wrapperFooterView,int band,int colorId, boolean isExpanded){
        if (wrapperFooterView!=null) {
            TextView footTextView = ((TextView)wrapperFooterView.findViewWithTag(getString(R.string.tag_extender_footview)));
            footTextView.setText(isExpanded ? R.string.hide_list : R.string.more);
            footTextView.setTextColor(getResources().getColor(colorId));
            if (band==BAND_24G) {
                expanded24g=isExpanded;
                shown24gAps.clear();
                shown24gAps.addAll(isExpanded ? all24gAps : all24gAps.subList(0,3));
                adapter24g.notifyDataSetChanged();
                wrapper24g.notifyDataSetChanged();

            } else {
                expanded5g=isExpanded;
                shown5gAps.clear();
                shown5gAps.addAll(isExpanded ? all5gAps : all5gAps.subList(0,3));
                adapter5g.notifyDataSetChanged();
                wrapper5g.notifyDataSetChanged();
            }

        }
    }

    /**
     * Builds a 51dp-high row holding one TextView. The text carries the tag_extender_footview tag,
     * which is how updateMoreFooter and the click handlers find the label again.
     */
    @NonNull
    private LinearLayout createMoreFooter(int stringId) {
        LinearLayout layout=new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(getContext(),51)));
       TextView tv=new TextView(getContext());
        tv.setTextSize(15);

        tv.setTag(getString(R.string.tag_extender_footview));
        tv.setText(stringId);
        tv.setTextColor(getResources().getColor(R.color.theme_orange));
        layout.addView(tv);
        // Layout params exist only after addView. The cast holds because a LinearLayout parent
        // generates LinearLayout.LayoutParams for a child added without params.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.setMargins(DeviceUtils.dpToPx(getContext(),20),0,0,0);
        lp.gravity= Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(lp);
        return layout;
    }



    @Override
    public void onClick(View v) {
        // Refresh and retry clear both picks, rebuild both adapters, start a new scan, and reset
        // both switches.
        if (v.getId() == R.id.tv_actionbar_right||v.getId() == R.id.bt_retry) {
            selected24gAp=null;
            selected5gAp=null;
            LinearLayoutManager manager24g = new LinearLayoutManager(getContext());
            LinearLayoutManager manager5g = new LinearLayoutManager(getContext());
            setup24gList(manager24g);
            setup5gList(manager5g);
            presenter.scanApList("1");
            switch24g.setSwitchStatus(10);
            switch5g.setSwitchStatus(10);
        } else if (v.getId() == R.id.tv_actionbar_left) {
            // Confirming the dialog finishes the whole activity; cancelling leaves the page as it
            // is.
            DialogManager.setLocked(false);
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.skip_expander_restart_again_manual, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                   if (getActivity()!=null) {
                       getActivity().finish();
                   }
                }
                @Override
                public void onCancel() {

                }
            });

        } else if(v.getId()==R.id.iv_back ){
            FragmentStackUtils.goBack(getActivity());
        }else{
            if (v.getId() == R.id.bt_next) {
                // A true result from the presenter's security check stops here, before the null
                // check.
                boolean unSupportedSecurity=presenter.checkUnsupportedSecurity(selected24gAp, selected5gAp,this);
                if (unSupportedSecurity) {
                    return;
                }
                if (selected24gAp == null && selected5gAp == null) {
                    DeviceUtils.showToast(getContext(),getString(R.string.wifi_cannot_be_null_if_on));
                    return;
                }
                Bundle bundle=new Bundle();
                // The pick of a band whose switch is off is sent as null, so an earlier pick in a
                // now-disabled band is not passed on.
                bundle.putSerializable("selected24gWifi",switch24g
                        .isSwitchOn() ? selected24gAp : null);
                bundle.putSerializable("selected5gWifi",switch5g
                        .isSwitchOn() ? selected5gAp : null);
                FragmentStackUtils.pushFragment(getActivity(),R.id.rootView,this,new UpperWifiConfirmFragment(),bundle);
            }else if (v.getId() == R.id.bt_next_gray) {
                // The gray button explains why Next is blocked: no band switched on, otherwise a
                // switched-on band has no pick.
                if (!switch24g.isSwitchOn()&&!switch5g.isSwitchOn()) {
                    DeviceUtils.showToast(getContext(),getString(R.string.open_one_wifi_at_least));
                    return;
                }
                DeviceUtils.showToast(getContext(),getString(R.string.wifi_cannot_be_null_if_on));
            }
        }

    }


    /**
     * Does nothing while a loading dialog is showing or when the page was entered from any page
     * other than tools or home.
     */
    public void backToPrevious() {
        if (isDialogShowing()) {
            return;
        }
        if (TAG_TOOLS_FRAGMENT.equals(enterPage)|| TAG_HOME_FRAGMENT.equals(enterPage)) {
            FragmentStackUtils.goBack(getActivity());
        }
    }
    @Override
    public void showRootApList(String mode, List<QueryOperationModeModel.RootAp> rootAps) {

    }
    @Override
    public void showMessage(String msg) {

    }

    /**
     * Returns early if the fragment is detached. A null or empty result shows the failure layout
     * with its retry button. Otherwise all lists and footers are reset before refilling, so
     * repeated scans neither duplicate entries nor stack footers.
     */
    @Override
    public void showApList(List<ApModel.AccessPoint> accessPoints) {
        if (getActivity()==null) {
            return;
        }
        if (accessPoints == null || accessPoints.size()==0) {
            wifiListLayout.setVisibility(View.GONE);
            loadFailedLayout.setVisibility(View.VISIBLE);
        } else{
            wifiListLayout.setVisibility(View.VISIBLE);
            loadFailedLayout.setVisibility(View.GONE);
            all24gAps.clear();
            all5gAps.clear();
            shown24gAps.clear();
            shown5gAps.clear();
            wrapper24g.clearFooters();
            wrapper5g.clearFooters();
            try {
                // Sorts the caller's list in place, strongest first: for rssi -40 and -70, compare
                // returns -70 - (-40) = -30, so -40 comes first. If sorting throws, the stack
                // trace is printed and the list is split in whatever order it is left in.
                Collections.sort(accessPoints, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        ApModel.AccessPoint ap1 = (ApModel.AccessPoint) o1;
                        ApModel.AccessPoint ap2 = (ApModel.AccessPoint) o2;
                        return ap2.getRssi() - ap1.getRssi();
                    }
                });
            }catch  (Exception e) {
                e.printStackTrace();
            }
            splitAccessPoints(accessPoints);
            // Must follow splitAccessPoints, because updateNextButton reads the section visibility
            // that the split sets.
            updateNextButton();
            adapter24g.notifyDataSetChanged();
            adapter5g.notifyDataSetChanged();
            wrapper24g.notifyDataSetChanged();
            wrapper5g.notifyDataSetChanged();
        }
    }

    /**
     * Null entries are skipped. An entry whose connType matches name_24g, ignoring case, goes to
     * 2.4G, and every other entry goes to 5G.
     */
    private void splitAccessPoints(List<ApModel.AccessPoint> accessPoints) {
        for (ApModel.AccessPoint ap : accessPoints) {
            if (ap==null) {
                continue;
            }
            if (getString(R.string.name_24g).equalsIgnoreCase(ap.getConnType())) {
                all24gAps.add(ap);
            } else{
                all5gAps.add(ap);
            }
        }
        // A band with no entries is hidden, which also removes it from the checks in
        // updateNextButton.
        layout24g.setVisibility(all24gAps.size()>0? LinearLayout.VISIBLE:LinearLayout.GONE);
        layout5g.setVisibility(all5gAps.size()>0?LinearLayout.VISIBLE:LinearLayout.GONE);
        // A band with three or more entries gets a "more" footer and shows its first three. With
        // exactly three, expanding shows no extra rows. With fewer than three, the band shows
        // every entry and has no footer.
        if (all24gAps.size()>= 3) {
            LinearLayout footerView24g = createMoreFooter(R.string.more);
            wrapper24g.addFooter(footerView24g);
            shown24gAps.addAll(all24gAps.subList(0, 3));
        } else {
            shown24gAps.addAll(all24gAps);
        }
        if (all5gAps.size()>=3) {
            LinearLayout footerView5g = createMoreFooter(R.string.more);
            wrapper5g.addFooter(footerView5g);
            shown5gAps.addAll(all5gAps.subList(0, 3));
        } else {
            shown5gAps.addAll(all5gAps);
        }


    }

    /**
     * Reached when the presenter reports an AP name instead of a list; this page shows the failure
     * layout and does not use apName.
     */
    @Override
    public void showApName(String apName) {
        if (getActivity()==null) {
            return;
        }
        wifiListLayout.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Uses the base fragment's dialog, whose state backToPrevious reads through isDialogShowing.
     */
    @Override
    public void showLoading(int stringId) {
        showDialog(stringId);
    }
    @Override
    public void updateLoadingTip(int stringId) {

    }
    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
