/*
 * Shows the devices connected to the router on two swipeable pages, strange devices and family
 * devices, with a nav bar that switches pages and shows each page's count. Pull-to-refresh, the
 * reload link and EventBus update events ask ClientPresenter to load the clients, and the
 * presenter's callbacks refill the two lists and the blacklist and update the labels. When the
 * previous fragment on the stack is ParentControlFragment, the family page comes first and tapping
 * a device opens OperateRuleFragment; otherwise the strange page comes first and tapping opens
 * ClientSettingFragment. DeviceMonitor is started 3 seconds after onStart and stopped in onStop
 * and onDestroy. A logged-in user may be asked once to bind the router.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.managers.LoginManager;
import com.quarinor.zlapp.events.DeviceRenameEvent;
import com.quarinor.zlapp.events.DeviceUpdateEvent;
import com.quarinor.zlapp.managers.DeviceMonitor;
import com.quarinor.zlapp.presenter.view.ClientListView;
import com.quarinor.zlapp.presenters.ClientPresenter;
import com.quarinor.zlapp.presenters.ClientPresenter.BindResultCallback;
import com.quarinor.zlapp.presenters.ClientPresenter.ClientPresenterCallback;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.AppManager;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.views.NavBar;
import com.quarinor.zlapp.views.BindDialog;
import com.quarinor.zlapp.views.dialogs.BindDialogCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 连接管理/亲情账户
 *
 */
public class ClientListFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ClientListView,
        ClientPresenterCallback, NavBar.OnNavChangeListener {

    /**
     * Created in initData and used by onStart and refreshDelayed, so initData must run before
     * either of them.
     */
    private Handler handler;
    /**
     * Kept in a field so that onStop can cancel this same instance with removeCallbacks before it
     * runs.
     */
    private final Runnable monitorStartRunnable = new Runnable() {
        @Override
        public void run() {
            deviceMonitor.getInstance().start(presenter);
        }
    };
    private ClientPresenter presenter;
    private ListView strangeListView, familyListView;
    private SwipeRefreshLayout refreshLayout;
    private DeviceMonitor deviceMonitor;
    private ClientListAdapter strangeAdapter, familyAdapter;
    private LinearLayout strangeEmptyView, familyEmptyView, notLoginView;
    private NavBar navBar;
    private ViewPager viewPager;
    private Button loginButton;
    private TextView reloadView;

    /**
     * Cleared just before the bind dialog is first shown, so each fragment instance prompts at
     * most once, even if the user cancels.
     */
    private boolean bindPending = true;

    /**
     * Both adapters hold these lists by reference, so they are cleared and refilled in place and
     * never replaced; each change needs notifyDataSetChanged before the list view shows it.
     */
    private List<Client> strangeClients = new ArrayList<>();
    private List<Client> familyClients = new ArrayList<>();
    /**
     * Filled by onBlacklistLoaded and by devices blocked through a rename event, and handed to the
     * blacklist screen on demand.
     */
    private List<Client> blacklist = new ArrayList<>();

    // pager view
    private List<View> pageViews = new ArrayList<>();

    /**
     * Set when a row is tapped; rename events change the lists only while this is non-null.
     */
    private Client selectedClient = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_client_list, container, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pairs with the register call in initData; without it the bus would keep delivering
        // events to a destroyed fragment.
        deviceMonitor.getInstance().stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The monitor starts 3000 ms after the fragment becomes visible; a stop within that window
        // cancels it in onStop.
        handler.postDelayed(monitorStartRunnable, 3000);
        // Hides the login prompt once a login has happened, for example after coming back from
        // AccountActivity.
        if (AppManager.getInstance().isLoggedIn()) {
            notLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a start that has not fired yet, so a stop within 3 seconds of onStart cannot start
        // the monitor later.
        handler.removeCallbacks(monitorStartRunnable);
        deviceMonitor.getInstance().stop();
    }

    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        navBar = (NavBar) view.findViewById(R.id.navbar);
    }

    private void initViews() {
        // 陌生设备列表
        View strangeView = View.inflate(getActivity(), R.layout.layout_listview_strange, null);
        strangeListView = (ListView) strangeView.findViewById(R.id.listview_strange);
        strangeEmptyView = (LinearLayout) strangeView.findViewById(R.id.ll_no_devices_strange);
        // 亲情设备列表
        View familyView = View.inflate(getActivity(), R.layout.layout_listview_family, null);
        familyListView = (ListView) familyView.findViewById(R.id.listview_family);
        familyEmptyView = (LinearLayout) familyView.findViewById(R.id.ll_no_devices_family);
        notLoginView = (LinearLayout) familyView.findViewById(R.id.ll_not_login);
        loginButton = (Button) familyView.findViewById(R.id.bt_go_login);
        reloadView = (TextView) familyView.findViewById(R.id.tv_reload);

        loginButton.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        // Page order depends on the previous fragment: family then strange in parent-control mode,
        // strange then family otherwise. The left nav label always names page 0.
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
            pageViews.add(familyView);
            pageViews.add(strangeView);
            navBar.setLeftText(getString(R.string.family_device));
            navBar.setRightText(getString(R.string.strange_device));
            // In parent-control mode the blacklist action is hidden and the title replaced. This
            // overrides the defaults that initData sets just before it calls initViews.
            rightTextView.setVisibility(View.GONE);
            titleView.setText(R.string.add_device);
        } else {
            pageViews.add(strangeView);
            pageViews.add(familyView);
        }
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        viewPager.setAdapter(new ClientPagerAdapter());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        deviceMonitor = DeviceMonitor.getInstance();
        handler = new Handler();
        EventBus.getDefault().register(this);
        // These defaults must be set before initViews, which changes them in parent-control mode.
        titleView.setText(R.string.main_client_management);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.black_users);
        initViews();
        navBar.setOnNavChangeListener(this);
        // Labels start at a count of 0, for example "name(0)", and follow the same left/right
        // order as the pages until the lists arrive.
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
            String leftText = String.format("%s(0)", getString(R.string.family_device));
            navBar.setLeftText(leftText);
            String rightText = String.format("%s(0)", getString(R.string.strange_device));
            navBar.setRightText(rightText);
        } else {
            String leftText = String.format("%s(0)", getString(R.string.strange_device));
            navBar.setLeftText(leftText);
            String rightText = String.format("%s(0)", getString(R.string.family_device));
            navBar.setRightText(rightText);
        }
        // 绑定设备列表adapter
        strangeAdapter = new ClientListAdapter(getActivity(), strangeClients);
        familyAdapter = new ClientListAdapter(getActivity(), familyClients);
        strangeListView.setAdapter(strangeAdapter);
        familyListView.setAdapter(familyAdapter);
        strangeListView.setOnItemClickListener(this);
        familyListView.setOnItemClickListener(this);

        presenter = new ClientPresenter(this);
        presenter.setCallback(this);
        // In parent-control mode the family page is page 0, and onPageSelected reports no initial
        // page, so binding is checked here instead.
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
            checkBinding();
        }

        // The first load starts about 1000 ms from now: 500 ms here plus 500 ms inside onRefresh.
        refreshDelayed();

        // 列表滑到顶部时才允许下拉刷新
        strangeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    // With no rows there is no child to measure, so the refresh setting is left as
                    // it was.
                    if (strangeListView.getChildCount() > 0) {
                        // The list is at the top when row 0 is the first visible row and its top
                        // edge has not scrolled above the list padding.
                        boolean atTop = strangeListView.getFirstVisiblePosition() == 0
                                && strangeListView.getChildAt(0).getTop() >= strangeListView
                                .getListPaddingTop();
                        if (atTop) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                }
                // Returning false lets the ListView go on handling the event and scrolling.
                return false;
            }
        });
        familyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    if (familyListView.getChildCount() > 0) {
                        boolean atTop = familyListView.getFirstVisiblePosition() == 0
                                && familyListView.getChildAt(0).getTop() >= familyListView
                                .getListPaddingTop();
                        if (atTop) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClientsLoaded(final boolean force, final List<Client> clients) {
        // The callback can arrive after the fragment has been detached; in that case nothing is
        // updated.
        if (getActivity() != null) {
            if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_SUCCESS");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
            }
            refreshLayout.setRefreshing(false);
            if (clients != null && clients.size() != 0) {
                // 缓存这些设备的设备名
                for (Client client : clients) {
                    // Stores each device name under its MAC before handing the list to the
                    // presenter's updateClients.
                    AppManager.getInstance().saveDeviceName(client.getMAC(), client.getDeviceRename());
                }
                // 更新列表
                presenter.updateClients(force, clients);
            } else {
                // 如果返回列表为空，则显示提示信息
                familyEmptyView.setVisibility(View.VISIBLE);
                strangeEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadFailed(final boolean background) {
        if (getActivity() != null) {
            // The failure may be reported from a worker thread, so the UI changes are posted to
            // the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_FAIL");
                    } else {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_FAIL");
                    }
                    // Background loads fail without a toast; they still log the analytics event
                    // and stop the spinner.
                    if (!background) {
                        ToastUtils.showToast(getActivity(), "获取防蹭网列表失败");
                    }
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    @Override
    public void stopRefreshing() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onBlacklistLoaded(final List<Client> clients) {
        if (getActivity() != null) {
            // A null list leaves the previous blacklist unchanged.
            if (clients != null) {
                blacklist.clear();
                blacklist.addAll(clients);
            }
        }
    }

    @Override
    public void onFamilyListLoaded(final List<Client> clients) {
        if (getActivity() != null) {
            // When the user is not logged in, only the login prompt is shown, and the family list
            // and its count are left unchanged.
            if (!AppManager.getInstance().isLoggedIn()) {
                notLoginView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setRefreshing(false);
                // A null list means the fetch failed and shows the reload link. Any non-null list,
                // even an empty one, hides the link and replaces the contents.
                if (clients != null) {
                    reloadView.setVisibility(View.GONE);
                    familyClients.clear();
                    // The new count goes to the presenter before the list is refilled.
                    presenter.setFamilyCount(clients.size());
                    familyClients.addAll(clients);
                    if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
                        // With 3 family devices the label becomes "name(3)": on the left in
                        // parent-control mode, on the right otherwise.
                        String text = String.format("%s(%s)", getString(R.string.family_device), clients.size());
                        navBar.setLeftText(text);
                    } else {
                        String text = String.format("%s(%s)", getString(R.string.family_device), clients.size());
                        navBar.setRightText(text);
                    }
                    familyAdapter.notifyDataSetChanged();
                    if (clients.size() == 0) {
                        familyEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        familyEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStrangeListLoaded(final List<Client> clients) {
        if (getActivity() != null) {
            // The spinner stops even when the list is null; a null list leaves the strange page
            // unchanged.
            refreshLayout.setRefreshing(false);
            // 更新陌生设备列表
            if (clients != null) {
                strangeClients.clear();
                strangeClients.addAll(clients);
                strangeAdapter.notifyDataSetChanged();
                // The strange count goes on the right in parent-control mode and on the left
                // otherwise, matching the page order.
                if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
                    String text = String.format("%s(%s)", getString(R.string.strange_device), clients.size());
                    navBar.setRightText(text);
                } else {
                    String text = String.format("%s(%s)", getString(R.string.strange_device), clients.size());
                    navBar.setLeftText(text);
                }
                if (clients.size() == 0) {
                    strangeEmptyView.setVisibility(View.VISIBLE);
                } else {
                    strangeEmptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                // 跳转到黑名单
                Bundle bundle = new Bundle();
                // The list is wrapped in BundleObj so that it can travel in the Bundle as one
                // Serializable.
                bundle.putSerializable("blacklist", new BundleObj(blacklist));
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ClientBlackListFragment(),
                        bundle);
                break;
            case R.id.bt_go_login:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                }
                break;
            case R.id.tv_reload:
                // Hides the link before reloading, so it shows again only if the family list comes
                // back null.
                reloadView.setVisibility(View.GONE);
                refreshDelayed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNavChanged(final int id) {
        // An id of 10 selects page 0; any other id selects page 1.
        if (id == 10) {
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
        // Zero offsets are skipped, so the nav bar indicator keeps its last position instead of
        // moving to 0.
        if (positionOffsetPixels != 0) {
            navBar.setBarX(positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Page 0 is always the left tab, whichever list it holds.
        if (position == 0) {
            navBar.setLeftTextViewSelected();
        } else {
            navBar.setRightTextViewSelected();
            // Only page 1 checks binding: the family page in normal mode and the strange page in
            // parent-control mode.
            checkBinding();
        }
    }

    private void checkBinding() {
        // A prompt needs all three: a logged-in user, no earlier prompt from this instance, and
        // the presenter reporting that a bind is needed.
        if (AppManager.getInstance().isLoggedIn() && this.bindPending && presenter.needBind()) {
            this.bindPending = false;
            showBindDialog(new BindDialogCallback() {
                @Override
                public void onCancel(boolean show) {
                    if (show) {
                        LoginManager.getInstance().refresh();
                    }
                }

                @Override
                public void onConfirm(final boolean show) {
                    // The router MAC and user ID are read when the user confirms, not when the
                    // dialog opens.
                    final String mac = RouterSession.getInstance().getRouterMac();
                    final String userId = AppManager.getInstance().getUserId();
                    showDialog(R.string.binding);
                    presenter.bind(mac, userId,
                            new BindResultCallback() {
                                @Override
                                public void onResult(boolean succ) {
                                    dismissDialog();
                                    // On success the login state is refreshed and the clients are
                                    // reloaded. On failure the login is refreshed only when the
                                    // dialog was shown. A result toast appears either way.
                                    if (succ) {
                                        LoginManager.getInstance().refresh();
                                        presenter.loadClients(false);
                                    } else {
                                        if (show) {
                                            LoginManager.getInstance().refresh();
                                        }
                                    }
                                    ToastUtils.showToastById(getActivity(), succ ? R.string.bind_ok : R.string.bind_fail);
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Pull-to-refresh works only while the pager is idle, so a sideways swipe cannot also
        // start a refresh.
        refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        Bundle bundle = new Bundle();
        // The tapped list is found by its view id. The position indexes the same backing list that
        // the adapter shows.
        if (parent.getId() == R.id.listview_family) {
            selectedClient = familyClients.get(position);
            bundle.putSerializable("client", selectedClient);
        } else {
            selectedClient = strangeClients.get(position);
            bundle.putSerializable("client", selectedClient);
        }
        // Parent-control mode opens OperateRuleFragment with type 10; otherwise
        // ClientSettingFragment receives only the client.
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
            bundle.putInt("type", 10);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new OperateRuleFragment(), bundle);
        } else {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ClientSettingFragment(),
                    bundle);
        }
    }

    @Subscribe
    public void onEventMainThread(final DeviceRenameEvent event) {
        // The lists change only when the event carries a client and a row was tapped before, but
        // the reload at the end runs in every case.
        if (event.getClient() != null) {
            if (selectedClient != null) {
                // 更新当前选择用户的设备名
                selectedClient.setDeviceRename(event.getClient().getDeviceRename());
                // A blockUser of "1" removes the client from both lists and adds it to the
                // blacklist. MACs are compared case-insensitively, so "AA:bb" matches "aa:BB".
                if ("1".equals(event.getClient().getBlockUser())) { // 拉黑
                    for (Iterator<Client> it = strangeClients.iterator(); it.hasNext();) {
                        Client item = it.next();
                        if (item.getMAC().equalsIgnoreCase(event.getClient().getMAC())) {
                            // The loop breaks right after removing from the list, so the iterator
                            // is never advanced after the change.
                            strangeClients.remove(item);
                            blacklist.add(item);
                            break;
                        }
                    }
                    for (Iterator<Client> it = familyClients.iterator(); it.hasNext();) {
                        Client item = it.next();
                        if (item.getMAC().equalsIgnoreCase(event.getClient().getMAC())) {
                            familyClients.remove(item);
                            blacklist.add(item);
                            break;
                        }
                    }
                } else {
                    // Moves the client between lists only when its family flag differs from the
                    // tapped client's. The move uses the event's flag to choose the direction.
                    if (event.getClient().isFamily() != selectedClient.isFamily()) {
                        // 更新列表，亲情用户变为陌生用户或反之
                        if (event.getClient().isFamily()) {
                            for (Iterator<Client> it = strangeClients.iterator(); it.hasNext();) {
                                Client item = it.next();
                                if (item.getMAC().equalsIgnoreCase(event.getClient().getMAC())) {
                                    strangeClients.remove(item);
                                    familyClients.add(item);
                                    break;
                                }
                            }
                        } else {
                            for (Iterator<Client> it = familyClients.iterator(); it.hasNext();) {
                                Client item = it.next();
                                if (item.getMAC().equalsIgnoreCase(event.getClient().getMAC())) {
                                    familyClients.remove(item);
                                    strangeClients.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Both labels are rebuilt from the current list sizes, in the same left/right
                // order as the pages.
                if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
                    String rightText = String.format("%s(%s)", getString(R.string.strange_device), strangeClients.size());
                    navBar.setRightText(rightText);
                    String leftText = String.format("%s(%s)", getString(R.string.family_device), familyClients.size());
                    navBar.setLeftText(leftText);
                } else {
                    String leftText = String.format("%s(%s)", getString(R.string.strange_device), strangeClients.size());
                    navBar.setLeftText(leftText);
                    String rightText = String.format("%s(%s)", getString(R.string.family_device), familyClients.size());
                    navBar.setRightText(rightText);
                }
                strangeAdapter.notifyDataSetChanged();
                familyAdapter.notifyDataSetChanged();

            }
        }
        // Always reloads from the router, so a local change that is wrong gets replaced by fresh
        // data.
        presenter.loadClients(false);
    }

    private void refreshDelayed() {
        // Shows the spinner after 500 ms. onRefresh then waits another 500 ms before loading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
    }

    @Override
    public void onRefresh() {

        // The load is delayed, so the fragment may be detached when it runs; the activity check
        // then skips it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    FileLogger.log("family", "onRefresh");
                    presenter.loadClients(false);
                    if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ParentControlFragment) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST");
                    } else {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_ENTER");
                    }
                }
            }
        }, 500);
    }

    /**
     * pager adapter
     */
    private class ClientPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // There are two pages once initViews has run.
            return ClientListFragment.this.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // The page key returned by instantiateItem is the view itself, so identity is the
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Page views are built once in initViews and reused, so the same view is added again
            // each time the page is instantiated.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

    }

    @Subscribe
    public void onEventMainThread(final DeviceUpdateEvent event) {
        // Events with null data are ignored.
        if (event.getData() != null) {
            presenter.loadClients(false);
        }
    }

    /**
     * Shows the bind dialog. Both buttons report that the dialog was shown to the user.
     */
    private void showBindDialog(final BindDialogCallback callback) {
        // Without an activity no dialog is shown and neither callback method is called.
        if (getActivity() == null) {
            return;
        }
        BindDialog bindDialog = new BindDialog(getActivity());
        bindDialog.setOnBindDialogListener(new BindDialog.BindDialogListener() {
            @Override
            public void onSure() {
                callback.onConfirm(true);
            }

            @Override
            public void onCancel() {
                callback.onCancel(true);
            }
        });
        bindDialog.show();
    }

    /** ClientListLoader2: the client list request failed. */
    @Override
    public void onLoadStart() {
        // Passes background=false, so a failure toast is shown as well as the spinner being
        // stopped.
        onLoadFailed(false);
    }

    /** ClientListLoader2: a pull-to-refresh came while a request was running. */
    @Override
    public void onLoadFail() {
        stopRefreshing();
    }

    /** ClientListLoader2: a new client list. */
    @Override
    public void onClientsUpdated(boolean isNew, List<Client> clientList) {
        // The isNew flag is passed on as the force argument of onClientsLoaded.
        onClientsLoaded(isNew, clientList);
    }
}
