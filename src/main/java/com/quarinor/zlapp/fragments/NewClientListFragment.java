/*
 * Displays the router's client devices in a swipe-to-refresh ViewPager whose pages come from
 * pageViews: a stranger list, and a second list driven by the blacklist adapter. Data arrives in
 * two ways. The first is ClientListLoader2 callbacks (onClientsUpdated, onNonFamilyClientsUpdated
 * and the rest). The second is EventBus events handled on the main thread. Both edit the shared
 * lists strangeClients, familyClients and blacklistClients in place and then notify the adapters.
 * A refresh goes autoRefresh, then onRefresh, then a delayed pollClients call. initData registers
 * with EventBus and builds the presenters before it prompts for binding or refreshes, and
 * onDestroy unregisters.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.BlackListAdapter;
import com.quarinor.zlapp.adapter.ClientListAdapter3;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.ClientDao;
import com.quarinor.zlapp.events.ClientEvent;
import com.quarinor.zlapp.events.ClientListEvent;
import com.quarinor.zlapp.events.ClientHolderEvent;
import com.quarinor.zlapp.presenter.ClientBatchDeletePresenter;
import com.quarinor.zlapp.presenter.ClientListLoader2;
import com.quarinor.zlapp.presenter.view.ClientView;
import com.quarinor.zlapp.presenter.view.ClientListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.PollingManager;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.NavBar;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新的客户端列表页面，分家庭成员和陌生人
 */
public class NewClientListFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ClientView, ClientListView, LoadingView,
        ClientListLoader2.ClientListListener, NavBar.OnNavChangeListener {

    /**
     * Used twice in a chain: autoRefresh waits 500 ms before calling onRefresh, which waits
     * another 500 ms, so the first poll starts about 1000 ms after initData.
     */
    public static final int REFRESH_DELAY_MS = 500;

    private ListView strangeListView;
    /**
     * Backed by blacklistAdapter, not by a family adapter; see initData.
     */
    private ListView familyListView;
    private LinearLayout strangeEmptyView;
    private LinearLayout familyEmptyView;
    /**
     * Wraps strangeClients; created in initData.
     */
    private ClientListAdapter3 strangeAdapter;
    private BlackListAdapter blacklistAdapter;

    /**
     * Does the polling and reports back through the ClientListListener methods of this fragment,
     * registered with setListener in initData.
     */
    private ClientListLoader2 clientPresenter;
    /**
     * Receives this fragment for both constructor arguments; its results come back through the
     * view callbacks at the end of this class.
     */
    private ClientBatchDeletePresenter clientLoader;
    private ClientListAdapter3 listAdapter;
    //首次加载标记
    private boolean firstLoad = true;

    /**
     * The adapters keep references to these list objects, so the lists are only ever changed in
     * place (clear, addAll, add, remove) and never reassigned. Reassigning one would leave its
     * adapter showing stale data.
     */
    private List<Client> strangeClients = new ArrayList<>();
    private List<Client> familyClients = new ArrayList<>();
    private List<Client> blacklistClients = new ArrayList<>();
    private List<Client> pendingClients = new ArrayList<>();
    // 被点击到的client
    private Client selectedClient = null;

    /**
     * Created with no arguments in initData, so it runs posted work on the looper of the thread
     * that calls initData. Both refresh delays go through it.
     */
    private Handler handler;
    // ViewPager容器
    private List<View> pageViews = new ArrayList<>();
    // 页面容器
    private ViewPager pager;
    // 导航栏
    private NavBar navBar;
    //加载失败后重新加载
    private TextView reloadView;
    /**
     * Its spinner is switched off in every load callback. Its enabled state is switched by the
     * list touch listeners and by onPageScrollStateChanged.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates with attachToRoot false, because the returned view is attached by the fragment
        // machinery, not by this call.
        return initView(
                lInflater.inflate(R.layout.fragment_client_list_layout, viewGroup, false)
        );
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // initViews and initData read pager, navBar and refreshLayout, so these lookups must have
        // run before them.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        pager = (ViewPager) view.findViewById(R.id.vp_client_list);
        navBar = (NavBar) view.findViewById(R.id.nb_client_list);
    }

    @Override
    protected void initData() {
        super.initData();
        handler = new Handler();
        // Paired with unregister in onDestroy, not onDestroyView. EventBus rejects a second
        // register of the same subscriber, so this must run once per instance.
        EventBus.getDefault().register(this);
        // The title depends on whether a ParentControlFragment is on top of the stack. In the
        // normal case the blacklist button starts disabled and is enabled by onClientsUpdated,
        // onLoadStart or onLoadFail.
        if (FragmentStackUtils.getTopFragment(getActivity()) instanceof ParentControlFragment) {
            //家长页面
            titleView.setText(R.string.add_device);
            rightTextView.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.main_client_management);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(R.string.black_users);
            rightTextView.setEnabled(false);
        }
        // Must run before the adapters are attached, because it creates both ListViews.
        initViews();
        clientPresenter = new ClientListLoader2(this);
        clientPresenter.setListener(this);
        clientLoader = new ClientBatchDeletePresenter(this, this);

        // Each adapter shares its list instance with this fragment; that is why the lists are only
        // mutated in place.
        strangeAdapter = new ClientListAdapter3(getActivity(), strangeClients);
        blacklistAdapter = new BlackListAdapter(getActivity(), blacklistClients);
        strangeListView.setAdapter(strangeAdapter);
        familyListView.setAdapter(blacklistAdapter);
        strangeListView.setOnItemClickListener(this);
        familyListView.setOnItemClickListener(this);

        // Reads clientPresenter, so it must follow the presenter's construction. On first entry it
        // may show the family binding dialog.
        checkDeviceBinding();

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Starts the first load after the delay, with the spinner shown.
        autoRefresh();

        strangeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //只有列表滚动到顶部时才允许下拉刷新
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        && strangeListView.getChildCount() > 0) {
                    boolean firstItemVisible = strangeListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = strangeListView.getChildAt(0).getTop() >= strangeListView.getListPaddingTop();
                    refreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                }
                return false;
            }
        });
        familyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //只有列表滚动到顶部时才允许下拉刷新
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        && familyListView.getChildCount() > 0) {
                    boolean firstItemVisible = familyListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = familyListView.getChildAt(0).getTop() >= familyListView.getListPaddingTop();
                    refreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                }
                return false;
            }
        });
    }

    private void initViews() {
        // Strange View初始化
        View strangeView = View.inflate(getActivity(), R.layout.layout_listview_strange,
                null);
        strangeListView = (ListView) strangeView.findViewById(R.id.listview_strange);
        strangeEmptyView = (LinearLayout) strangeView.findViewById(R.id.ll_no_devices_strange);
        // The spacer becomes adapter position 0, which is why onItemClick subtracts one from the
        // position.
        addHeaderSpacer(strangeListView);

        // family View初始化
        View familyView = View.inflate(getActivity(), R.layout.layout_listview_family,
                null);
        familyListView = (ListView) familyView.findViewById(R.id.listview_family);
        familyEmptyView = (LinearLayout) familyView.findViewById(R.id.ll_no_devices_family);
        addHeaderSpacer(familyListView);
        // Shown by onFamilyClientsUpdated when it receives null. A tap hides it again and starts a
        // new refresh through onClick.
        reloadView = (TextView) familyView.findViewById(R.id.tv_reload);
        reloadView.setOnClickListener(this);

        // PageListAdapter reads pageViews for its count and views, so only pages added here appear
        // in the pager.
        pageViews.add(strangeView);
        // Sets the nav labels for parental-control mode. The nav bar ends up hidden in both
        // branches.
        if (FragmentStackUtils.getTopFragment(getActivity()) instanceof ParentControlFragment) {
            navBar.setLeftText(getString(R.string.strange_device));
            navBar.setRightText(getString(R.string.black_users));
            rightTextView.setVisibility(View.GONE);
            titleView.setText(R.string.add_device);
            navBar.setVisibility(View.GONE);
        } else {
            navBar.setVisibility(View.GONE);
        }

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The nav bar and pager listen to each other: onNavChanged moves the pager, and
        // onPageScrolled and onPageSelected update the bar.
        pager.setAdapter(new PageListAdapter());
        pager.addOnPageChangeListener(this);
        navBar.setOnNavChangeListener(this);
    }

    /**
     * 为指定ListView增加Header
     */
    private void addHeaderSpacer(ListView listView) {
        // Builds a spacer row of 14 dp height (converted with DeviceUtils.dpToPx) wrapped in a
        // LinearLayout and added as a header view, so the list has top padding that scrolls with
        // it.
        LinearLayout headerLayout = new LinearLayout(getActivity());
        View v = new View(getActivity());
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(getActivity(), 14.0F)));
        headerLayout.addView(v);
        listView.addHeaderView(headerLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Polling runs only while the fragment is started. onStop halts it.
        PollingManager.getInstance().startManualPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        PollingManager.getInstance().stopManualPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initData, so events keep arriving while the view exists and stop
        // only when the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the base title bar buttons, the reload text and the blacklist button.
        switch (v.getId()) {
            //重新登录
            case R.id.bt_go_login:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                    getActivity().finish();
                }
                break;
            //返回按钮
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                //黑名单
                Bundle bundle = new Bundle();
                // Passes the current blacklist wrapped in a BundleObj so the blacklist page can
                // show it.
                bundle.putSerializable("blacklist", new BundleObj(blacklistClients));
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ClientBlackListFragment(), bundle);
                break;
            case R.id.tv_reload:
                reloadView.setVisibility(View.GONE);
                autoRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header spacer, so a data row maps to position - 1. For example,
        // tapping the first client (position 1) reads strangeClients.get(0). Taps on
        // listview_family return without navigating. The destination depends on the root fragment:
        // OperateRuleFragment with type 10 in parental-control mode, otherwise
        // ClientSettingFragment.
        Bundle bundle = new Bundle();
        //list默认有个空的headerView
        if (position != 0) {
            if (parent.getId() == R.id.listview_strange) {
                //陌生人
                selectedClient = strangeClients.get(position - 1);
                bundle.putSerializable("client", selectedClient);
            } else if (parent.getId() == R.id.listview_family) {
                return;
            } else {
                //家庭成员
                selectedClient = familyClients.get(position - 1);
                bundle.putSerializable("client", selectedClient);
            }
            bundle.putSerializable("client", selectedClient);
            if (FragmentStackUtils.getRootFragment(getActivity())
                    instanceof ParentControlFragment) {
                bundle.putInt("type", 10);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        this, new OperateRuleFragment(), bundle);
            } else {
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new ClientSettingFragment(), bundle);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientEvent event) {
        // A true flag means a new client: it is appended to the family or stranger list according
        // to isFamily. A false flag means an update to the client last tapped in onItemClick.
        if (event.getFlag()) {
            Client client = event.getClient();
            if (!client.isFamily()) {
                strangeClients.add(client);
            } else {
                familyClients.add(client);
            }
        } else {
            if (event.getClient() != null && selectedClient != null) {
                // The rename is copied onto selectedClient first, so the name also changes when
                // the client is then moved to the blacklist.
                selectedClient.setDeviceRename(event.getClient()
                        .getDeviceRename());
                //操作是加入/移除黑名单
                if ("1".equals(event.getClient().getBlockUser())) {
                    // The move happens only when the block state goes from not "1" to "1". The
                    // client is taken out of whichever list its isFamily flag names and appended
                    // to the blacklist.
                    if (!"1".equals(selectedClient.getBlockUser())) {
                        //如果原来不在黑名单，那么移到黑名单里面
                        if (selectedClient.isFamily()) {
                            familyClients.remove(selectedClient);
                        } else {
                            strangeClients.remove(selectedClient);
                        }
                        blacklistClients.add(selectedClient);
                    }
                } else {
                    // A changed family flag moves the entry: selectedClient is removed from its
                    // old list and the event's client object is appended to the other list.
                    if (event.getClient().isFamily() != selectedClient.isFamily()) {
                        //说明需要调换家庭成员和陌生人列表之间的
                        if (event.getClient().isFamily()) {
                            //如果调换之后是家庭成员，则从陌生人列表删除，加入家庭成员列表
                            strangeClients.remove(selectedClient);
                            familyClients.add(event.getClient());
                        } else {
                            //反之则从家庭成员列表删除，加入陌生人列表
                            familyClients.remove(selectedClient);
                            strangeClients.add(event.getClient());
                        }
                    } else {
                        //既然只是在同一层级里面进行了更新
                        if (event.getClient().isFamily()) {
                            //既然是家庭成员，就在原来的家庭成员list里面
                            familyClients.add(familyClients.indexOf(selectedClient), event.getClient());
                            familyClients.remove(selectedClient);
                        } else {
                            //既然是陌生人，就在原来的陌生人list里面
                            strangeClients.add(strangeClients.indexOf(selectedClient), event.getClient());
                            strangeClients.remove(selectedClient);
                        }
                    }
                }
            }
        }
        // Every path ends here: both adapters are refreshed and a quiet poll is started to resync
        // with the router.
        strangeAdapter.notifyDataSetChanged();
        blacklistAdapter.notifyDataSetChanged();
        clientPresenter.pollClients(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientListEvent event) {
        // ClientListManager sorts the event's clients into the three shared lists passed by
        // reference.
        ClientListManager.getInstance().categorize(event.getClients(),
                strangeClients, familyClients, blacklistClients);
        refreshLayout.setRefreshing(false);
        // The stranger page's empty view follows strangeClients, while familyEmptyView follows the
        // blacklist, because that page lists blacklisted devices.
        if (strangeClients == null || strangeClients.size() == 0) {
            strangeEmptyView.setVisibility(View.VISIBLE);
        } else {
            strangeEmptyView.setVisibility(View.GONE);
        }
        if (blacklistClients == null || blacklistClients.size() == 0) {
            familyEmptyView.setVisibility(View.VISIBLE);
        } else {
            familyEmptyView.setVisibility(View.GONE);
        }
        strangeAdapter.notifyDataSetChanged();
        blacklistAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    /**
     * 更新页面
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientHolderEvent event) {
        // Any client-carrying holder event triggers a quiet re-poll. Events with a null client are
        // ignored.
        if (event.getClient() != null) {
            clientPresenter.pollClients(false);
        }
    }

    /**
     * 开始加载
     */
    private void autoRefresh() {
        // SwipeRefreshLayout.setRefreshing(true) does not call its listener, so onRefresh is
        // invoked directly to start the load while the spinner shows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, REFRESH_DELAY_MS);
    }

    /**
     * 拉新客户端列表
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The runnable can fire after the fragment has left its activity, so it does
                // nothing without one. The analytics event name depends on which page is on top.
                if (getActivity() != null) {
                    clientPresenter.pollClients(false);
                    //区分一下某个页面获取了客户端列表，某个页面显示了客户端列表
                    if (FragmentStackUtils.getTopFragment(getActivity()) instanceof ParentControlFragment) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST");
                    } else {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_ENTER");
                    }
                }
            }
        }, REFRESH_DELAY_MS);
    }

    /**
     * 提示家庭成员绑定设备
     */
    private void checkDeviceBinding() {
        // Shows the binding prompt at most once per fragment instance: firstLoad is cleared before
        // the dialog opens. It is called from initData and again from onPageSelected, and shows
        // only when logged in to the cloud and the presenter reports clients.
        if (AppPreferences.getInstance().isCloudLoggedIn() && firstLoad && clientPresenter.hasClients()) {
            firstLoad = false;
            DialogManager.getInstance().showFamilyBindDialog(getContext(), new ConfirmDialog2.ConfirmCheckedCallback() {
                @Override
                public void onConfirm(final boolean checked) {
                    // Uploads the family devices under the current router MAC and user id, with a
                    // blocking dialog until the callback arrives.
                    String macAddress = RouterSession.getInstance().getRouterMac();
                    String uid = AppPreferences.getInstance().getUid();
                    showBlockingDialog(R.string.binding);
                    clientPresenter.uploadFamilyDevices(macAddress, uid,
                            new ClientListLoader2.OperationCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    dismissDialog();
                                    // On success the stored clients are cleared and re-polled. On
                                    // failure they are cleared only if the dialog's checkbox was
                                    // ticked. A success or failure toast follows either way.
                                    if (success) {
                                        ClientDao.getInstance().clearClients();
                                        clientPresenter.pollClients(false);
                                    } else {
                                        if (checked) {
                                            ClientDao.getInstance().clearClients();
                                        }
                                    }
                                    DeviceUtils.showShortToast(getActivity(),
                                            success ? R.string.bind_ok : R.string.bind_fail);
                                }
                            });

                }

                @Override
                public void onCancel(boolean checked) {
                    // Cancelling also clears the stored clients when the checkbox is ticked.
                    if (checked) {
                        ClientDao.getInstance().clearClients();
                    }
                }
            });
        }
    }

    /**
     * 更新黑名单列表
     *
     * @param clients 黑名单设备列表
     */
    @Override
    public void onClientsUpdated(List<Client> clients) {
        if (getActivity() != null) {
            if (clients != null && clients.size() > 0) {
                // A non-empty result replaces the blacklist and an empty one clears it. On null
                // input the old entries stay in the list and only the empty view is shown.
                blacklistClients.clear();
                blacklistClients.addAll(clients);
                familyEmptyView.setVisibility(View.GONE);
            } else {
                if (clients != null) {
                    blacklistClients.clear();
                }
                familyEmptyView.setVisibility(View.VISIBLE);
            }
            // The blacklist is now loaded, so the button that opens the blacklist page (see
            // onClick) becomes usable.
            rightTextView.setEnabled(true);
            blacklistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFamilyClientsUpdated(List<Client> clients) {
        // Acts only when logged in to the cloud. A non-null list just stops the spinner and
        // changes nothing else, while null offers the reload text.
        if (getActivity() != null && AppPreferences.getInstance().isCloudLoggedIn()) {
            refreshLayout.setRefreshing(false);
            if (clients == null) {
                //无数据，提示重新加载
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNonFamilyClientsUpdated(List<Client> clients) {
        if (getActivity() != null) {
            refreshLayout.setRefreshing(false);
            // Replaces the stranger list in place and updates the nav label with the count. For
            // example, 3 clients give the strange_device text followed by "(3)". The label goes on
            // the right in parental-control mode and on the left otherwise.
            if (clients != null) {
                strangeClients.clear();
                strangeClients.addAll(clients);
                strangeAdapter.notifyDataSetChanged();
                if (FragmentStackUtils.getRootFragment(getActivity()) instanceof ParentControlFragment) {
                    String strangerTitle = String.format("%s(%s)", getString(R.string.strange_device), clients.size());
                    navBar.setRightText(strangerTitle);
                } else {
                    String strangerTitle = String.format("%s(%s)", getString(R.string.strange_device), clients.size());
                    navBar.setLeftText(strangerTitle);
                }
            }
        }
    }

    @Override
    public void onClientsUpdated(boolean cloudSuccessed, List<Client> clients) {
        if (getActivity() != null) {
            if (FragmentStackUtils.getTopFragment(getActivity()) instanceof ParentControlFragment) {
                // Logs a load-success event named by the current page.
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_SUCCESS");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
            }
            refreshLayout.setRefreshing(false);
            if (clients != null && clients.size() != 0) {
                //保存一下mac地址与名字
                for (Client c : clients) {
                    AppPreferences.getInstance().setControlRuleDeviceName(c
                            .getMAC(), c.getDeviceRename());
                }
                clientPresenter.updateClients(cloudSuccessed, clients);
            } else {
                // A null or empty result shows both pages' empty views.
                strangeEmptyView.setVisibility(View.VISIBLE);
                familyEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadStart() {
        if (getActivity() != null) {
            // Handles a failed load: it logs a failure event for the current page and shows the
            // get_client_list_fail toast.
            if (FragmentStackUtils.getTopFragment(getActivity()) instanceof ParentControlFragment) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_FAIL");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_FAIL");
            }
            // 加载失败
            DeviceUtils.showToast(getActivity(), R.string.get_client_list_fail);
            refreshLayout.setRefreshing(false);
            // Re-enabled even without blacklist data, so the button never stays disabled after a
            // failure.
            rightTextView.setEnabled(true);
        }
    }

    @Override
    public void onLoadFail() {
        if (getActivity() != null) {
            // Stops the spinner and re-enables the blacklist button without a toast.
            refreshLayout.setRefreshing(false);
            rightTextView.setEnabled(true);
        }
    }

    /**
     * Serves the prebuilt views in pageViews. instantiateItem adds the view and returns it as the
     * page key, so isViewFromObject compares by identity. destroyItem only detaches the view,
     * which stays in pageViews for reuse.
     */
    private class PageListAdapter extends PagerAdapter {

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

    @Override
    public void onNavChanged(int type) {
        // Nav type 10 selects the first page. Any other value selects the second page, with smooth
        // scrolling.
        if (type == 10) {
            pager.setCurrentItem(0, true);
        } else {
            pager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the scroll offset in pixels to the nav indicator. A zero offset is skipped, so a
        // page that has settled does not move the bar.
        if (positionOffsetPixels != 0) {
            navBar.setBarX(positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the matching nav label. Reaching a later page also re-runs the binding check,
        // which still shows at most once because of firstLoad.
        if (position == 0) {
            navBar.setLeftTextViewSelected();
        } else {
            navBar.setRightTextViewSelected();
            checkDeviceBinding();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh is disabled while the pager is dragging or settling, so a horizontal
        // swipe does not start a refresh. The list touch listeners can switch it back on later.
        refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onClientsLoaded(List<Client> blacks) {
        if (blacks.size() > 0) {
            for (Client client : blacks) {
                // For each returned client, removes the first blacklist entry with the same MAC.
                // The break is required: continuing a for-each over blacklistClients after remove
                // would normally throw ConcurrentModificationException.
                for (Client black : blacklistClients) {
                    //从黑名单中移除
                    if (client.getMAC().equals(black.getMAC())) {
                        blacklistClients.remove(black);
                        break;
                    }
                }
            }
        }
        blacklistAdapter.notifyDataSetChanged();
        // Restarts polling and posts a ClientEvent, which this fragment also receives; its handler
        // refreshes the adapters and polls again.
        PollingManager.getInstance().startManualPolling();
        EventBus.getDefault().post(new ClientEvent());
    }

    @Override
    public void onClientAdded(Client client) {
        //不支持的操作
        DeviceUtils.showToast(getContext(), R.string.can_not_delete);
    }

    @Override
    public void showLoading(int resourceId) {
        // Maps the presenter's loading states onto the base fragment's dialog. updateLoadingTip
        // does nothing.
        showDialog(resourceId);
    }

    @Override
    public void updateLoadingTip(int resourceId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
