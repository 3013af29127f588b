/*
 * Shows two checkable client lists in a swipeable pager and sends the checked ones to the
 * presenter as a whitelist update. Page 0 lists offline clients passed in the "offlineList"
 * argument; page 1 is filled by WhiteListPresenter.loadWhiteList through onClientsSplit or
 * onLoadFail. One shared add button submits the checked MACs of the visible page, and the
 * top-right action clears the list after confirmation; results come back through
 * onSelect/onLevelChange and onEnd/onFinish. Data changes end in updateTabState, which sets the
 * tip, empty view, add button and clear action for the visible page. bindViews must run before
 * initData, which fills adapters built in setupPages.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ChooseClientAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.GatedBooleanEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.presenter.WhiteListPresenter;
import com.quarinor.zlapp.presenter.view.ClientSplitCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.NavBar;
import com.quarinor.zlapp.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备名单
 */
public class WhiteListManageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadingView, ClientSplitCallback {
    /**
     * Delay that scheduleRefresh waits before calling onRefresh.
     */
    private static final int REFRESH_DELAY_MS = 500;
    /**
     * Page indexes that match the order pages are added to pageViews in setupPages; they are also
     * passed to updateWhiteList, and the tabIndex given back to onSelect and onLevelChange is
     * compared against them.
     */
    public static final int TAB_OFFLINE = 0;
    public static final int TAB_APPLY = 1;
    private NavBar navBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView tipText;
    private ViewPager viewPager;
    private ListView offlineListView;
    private ListView applyListView;
    private LinearLayout offlineEmptyLayout;
    private LinearLayout applyEmptyLayout;
    private LinearLayout offlineFailLayout;
    private LinearLayout applyFailLayout;
    private Button addButton;
    /**
     * Holds the two inflated pages; the pager adapter adds and removes these same views, so each
     * page's list and state views are built only once.
     */
    private List<View> pageViews = new ArrayList<>();
    private WhiteListPresenter presenter;
    /**
     * Both lists are shared by reference with their adapters, so they are changed in place and
     * followed by notifyDataSetChanged rather than reassigned.
     */
    private List<Client> offlineClients = new ArrayList<>();
    private List<Client> applyClients = new ArrayList<>();
    private ChooseClientAdapter offlineAdapter, applyAdapter;
    /**
     * Created in initData; scheduleRefresh posts on it, so it must not be called before initData.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super.initView(inflater.inflate(R.layout.fragment_white_list_manage, container
                , false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        navBar = (NavBar) view.findViewById(R.id.nb_white_list_manage);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_white_list_manage);
        tipText = (TextView) view.findViewById(R.id.tv_white_list_manage_tip);
        viewPager = (ViewPager) view.findViewById(R.id.vp_white_list_manage);
        addButton = (Button) view.findViewById(R.id.btn_add_whitelist);

        titleView.setText(R.string.device_list);
        rightTextView.setText(R.string.clear);
        // The clear request is confirmed first; only onConfirm reaches the presenter, whose
        // outcome arrives in onEnd or onFinish.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                        R.string.whitelist_clear_make_sure, com.quarinor.communitynative.R.string.sure,
                        R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                UMengUtils.logEvent(ZLApplication.getInstance(),
                                        "WHITELIST_EMPTY_CLICK");
                                presenter.clearBlockList();
                            }

                            @Override
                            public void onCancel() {
                                UMengUtils.logEvent(ZLApplication.getInstance(),
                                        "WHITELIST_EMPTY_CANCEL");
                            }
                        });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentStackUtils.goBack(getActivity());
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single add button acts on whichever page is visible, sending that page's
                // checked MACs with the "1" flag and the matching tab index.
                if (viewPager.getCurrentItem() == TAB_OFFLINE) {
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "WHITELIST_ADD_CLICK_OFFLINE_LIST");
                    presenter.updateWhiteList("1", getCheckedMacs(offlineClients), TAB_OFFLINE);
                } else {
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "WHITELIST_ADD_CLICK_APPLY_LIST");
                    presenter.updateWhiteList("1", getCheckedMacs(applyClients), TAB_APPLY);
                }
            }
        });

        // Starts disabled because nothing is checked yet; the check listeners and updateTabState
        // enable it again.
        addButton.setEnabled(false);
        setupPages();
    }

    /**
     * Both pages come from the same layout, so each lookup of lv_white_list and the state views is
     * made against its own inflated page, not the fragment view.
     */
    private void setupPages() {
        View page1 = LayoutInflater.from(getContext()).inflate(R.layout
                .layout_listview_white_list, null);
        offlineListView = (ListView) page1.findViewById(R.id.lv_white_list);
        offlineEmptyLayout = (LinearLayout) page1.findViewById(R.id.ll_white_list_no_device);
        offlineFailLayout = (LinearLayout) page1.findViewById(R.id.ll_white_list_load_fail);

        View page2 = LayoutInflater.from(getContext()).inflate(R.layout
                .layout_listview_white_list, null);
        applyListView = (ListView) page2.findViewById(R.id.lv_white_list);
        applyEmptyLayout = (LinearLayout) page2.findViewById(R.id.ll_white_list_no_device);
        applyFailLayout = (LinearLayout) page2.findViewById(R.id.ll_white_list_load_fail);

        offlineAdapter = new ChooseClientAdapter(getContext(), offlineClients);
        applyAdapter = new ChooseClientAdapter(getContext(), applyClients);

        // 客户端勾选回调
        offlineAdapter.setCheckListener(new ChooseClientAdapter.OnItemCheckListener() {
            @Override
            public void onCheckClick(int checkedCount) {
                // Enablement is derived from the checked flags in this page's list rather than
                // from checkedCount: an empty MAC string means nothing is checked here.
                addButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs(offlineClients)));
            }
        });
        applyAdapter.setCheckListener(new ChooseClientAdapter.OnItemCheckListener() {
            @Override
            public void onCheckClick(int checkedCount) {
                addButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs(applyClients)));
            }
        });

        offlineListView.setAdapter(offlineAdapter);
        applyListView.setAdapter(applyAdapter);
        // Pull-to-refresh is allowed only while the apply list sits at its very top, with position
        // 0 visible and its top not above the list padding. Returning false leaves the touch to
        // the list, and an empty list (no children) leaves the refresh state unchanged.
        applyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent
                        .ACTION_MOVE) {
                    if (applyListView.getChildCount() > 0) {
                        if (applyListView.getFirstVisiblePosition() == 0 && applyListView
                                .getChildAt(0).getTop() >= applyListView
                                .getListPaddingTop()) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                }
                return false;
            }
        });

        // Insertion order fixes the page indexes: page1 is TAB_OFFLINE and page2 is TAB_APPLY.
        pageViews.add(page1);
        pageViews.add(page2);
        viewPager.setAdapter(new WhiteListPagerAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Zero offsets, reported when a page is at rest, are not forwarded to the nav bar
                // indicator.
                if (positionOffsetPixels != 0) {
                    navBar.setBarX(positionOffsetPixels);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Value 10 stands for the offline page and 11 for the apply page, matching what
                // the nav bar reports in onNavChanged.
                if (position == TAB_OFFLINE) {
                    navBar.setLeftTextViewSelected();
                    updateTabState(10);
                } else {
                    navBar.setRightTextViewSelected();
                    updateTabState(11);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is possible only on the apply page and only once a swipe has settled; on
                // the offline page it stays off.
                if (viewPager.getCurrentItem() == TAB_APPLY) {
                    refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        navBar.setOnNavChangeListener(new NavBar.OnNavChangeListener() {
            @Override
            public void onNavChanged(int which) {
                // A nav bar value of 10 selects the offline page with a smooth scroll; any other
                // value selects the apply page.
                if (which == 10) {
                    viewPager.setCurrentItem(TAB_OFFLINE, true);
                } else {
                    viewPager.setCurrentItem(TAB_APPLY, true);
                }
                updateTabState(which);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments must be non-null here. The payload is cast unchecked to List<Client>; when
        // it is missing, the offline page shows its load-failure view instead of an empty list.
        BundleObj offlineDevice = (BundleObj) getArguments().getSerializable("offlineList");
        if (offlineDevice != null) {
            offlineClients.addAll((List<Client>) offlineDevice.getObject());
            offlineAdapter.notifyDataSetChanged();
        } else {
            offlineFailLayout.setVisibility(View.VISIBLE);
        }
        // Starts on the offline page with refresh off, the same rule onPageScrollStateChanged
        // applies to that page.
        updateTabState(10);
        refreshLayout.setEnabled(false);
        handler = new Handler();
        // The presenter exists only from here on, so the add and clear actions wired in bindViews
        // depend on initData having run; the apply page fills asynchronously through
        // onClientsSplit.
        presenter = new WhiteListPresenter(this, this);
        presenter.loadWhiteList();
    }

    /**
     * Page 10 (offline) never shows the clear action; page 11 shows it only when its list is
     * non-empty. An empty list hides the tip and add button and shows the empty view; otherwise
     * the shared add button is enabled from this page's checks alone, so switching pages never
     * carries over the other page's selection.
     */
    private void updateTabState(int currentTab) {
        // 此处currentTab可能是新状态，也可能是旧状态
        // 通过viewPager 获取当前状态
        currentTab = viewPager.getCurrentItem() == TAB_OFFLINE ? 10 : 11;
        if (currentTab == 10) {
            rightTextView.setVisibility(View.GONE);
            tipText.setText(R.string.offline_device_tip);
            if (offlineClients.size() == 0) {
                offlineEmptyLayout.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            } else {
                offlineEmptyLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                addButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs(offlineClients)));
            }
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            tipText.setText(R.string.block_device_tip);
            if (applyClients.size() == 0) {
                rightTextView.setVisibility(View.GONE);
                applyEmptyLayout.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            } else {
                rightTextView.setVisibility(View.VISIBLE);
                applyEmptyLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                addButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs(applyClients)));
            }
        }
    }

    /**
     * Appends each checked MAC followed by "|": checked clients with MACs a and b give "a|b|", and
     * none checked gives "", which callers treat as nothing selected.
     */
    private String getCheckedMacs(List<Client> clients) {
        StringBuilder sb = new StringBuilder("");
        for (Client c : clients) {
            if (c.isChecked()) {
                sb.append(c.getMAC()).append("|");
            }
        }
        return sb.toString();
    }

    /**
     * Collects first and removes afterwards, because removing inside the for-each would throw
     * ConcurrentModificationException; the given list is changed in place.
     */
    private void removeCheckedClients(List<Client> clients) {
        List<Client> removing = new ArrayList<Client>();
        for (Client c : clients) {
            if (c.isChecked()) {
                removing.add(c);
            }
        }
        clients.removeAll(removing);
    }

    /**
     * Serves the prebuilt views from pageViews; destroyItem only detaches a view, which stays in
     * pageViews so instantiateItem can add it again.
     */
    private class WhiteListPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Goes through onRefresh after REFRESH_DELAY_MS, so a reload happens only if the apply page is
     * showing when the delay ends.
     */
    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, REFRESH_DELAY_MS);
    }

    @Override
    public void onRefresh() {
        // Only the apply page reloads; its failure view is hidden first so a retry starts without
        // it. On the offline page no request is made.
        if (viewPager.getCurrentItem() == TAB_APPLY) {
            applyFailLayout.setVisibility(View.GONE);
            presenter.loadWhiteList();
        }
    }

    @Override
    public void showLoading(int tipResId) {
        showDialog(tipResId);
    }

    /**
     * Left empty: tip changes while loading are not shown.
     */
    @Override
    public void updateLoadingTip(int tipResId) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Only the disables list is used; it replaces the apply page's contents in place. The
     * pull-to-refresh spinner is stopped too, since this load may have come from a pull.
     */
    @Override
    public void onClientsSplit(int tabIndex, List<Client> enables, List<Client> disables) {
        refreshLayout.setRefreshing(false);
        applyClients.clear();
        applyClients.addAll(disables);
        applyAdapter.notifyDataSetChanged();
        updateTabState(viewPager.getCurrentItem() == 0 ? 10 : 11);
    }

    /**
     * Whatever the apply list already held is kept, with the failure view shown over it; onRefresh
     * hides it again.
     */
    @Override
    public void onLoadFail() {
        refreshLayout.setRefreshing(false);
        applyFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clear succeeded: the apply list is emptied locally rather than reloaded, tab state is
     * recomputed, and a GatedBooleanEvent(true, false) is posted on the default EventBus for other
     * subscribers.
     */
    @Override
    public void onEnd() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_EMPTY_SUCCESS");
        applyClients.clear();
        applyAdapter.notifyDataSetChanged();
        updateTabState(11);
        EventBus.getDefault().post(new GatedBooleanEvent(true, false));
    }

    /**
     * Clear failed: both lists are left as they were and only a toast is shown.
     */
    @Override
    public void onFinish() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_EMPTY_FAIL");
        ToastUtil.show(getActivity(), "clearBlockListFail", 0);
    }

    /**
     * Add succeeded: posts the same event as onEnd, logs which page the add came from, then leaves
     * this screen.
     */
    @Override
    public void onSelect(int tabIndex) {
        EventBus.getDefault().post(new GatedBooleanEvent(true, false));
        if (tabIndex == TAB_OFFLINE) {
            UMengUtils.logEvent(ZLApplication.getInstance(),
                    "WHITELIST_ADD_SUCCESS_OFFLINE_LIST");
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(),
                    "WHITELIST_ADD_SUCCESS_APPLY_LIST");
        }
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * Add failed: the checked items stay checked, so the add button can be pressed again.
     */
    @Override
    public void onLevelChange(int tabIndex) {
        if (tabIndex == TAB_OFFLINE) {
            UMengUtils.logEvent(ZLApplication.getInstance(),
                    "WHITELIST_ADD_FAIL_OFFLINE_LIST");
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(),
                    "WHITELIST_ADD_FAIL_APPLY_LIST");
        }
        DeviceUtils.showToast(getContext(), "添加白名单失败！");
    }

}
