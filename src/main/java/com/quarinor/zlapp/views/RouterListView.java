/*
 * Shows the currently managed router in a header with a connection-state suffix, and opens a
 * drop-down PopupWindow listing every known router to pick from. The shared routers list backs
 * RouterAdapter, and each public update method rebuilds it through RouterSorter, then calls
 * setCurrentRouter. That method stores the last managed MAC, redraws the header through
 * updateStateDisplay with the remembered state and notifies OnCurrentRouterChangedListener.
 * Tapping a list row moves that router to the front and makes it current, unless the loading flag
 * is set, in which case the listener is asked to handle it. setOnListClickListener must be called
 * before the popup is opened or dismissed, because both paths call that listener without a null
 * check.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 主频顶部路由器选择列表.
 *
 */
public class RouterListView extends RelativeLayout implements View.OnClickListener {

    /* 连接中 */
    public static final int STATE_CONNECTING = 10;
    /* 已连接 */
    public static final int STATE_CONNECTED = 11;
    /* 连接失败 */
    public static final int STATE_CONNECT_FAILED = 12;
    /* 网络异常 */
    public static final int STATE_NETWORK_ERROR = 13;

    /**
     * 最近一次ping的结果.
     */
    private boolean pingSucceeded;
    /**
     * 最近一次显示的路由器设备类型.
     */
    private String deviceType;

    /**
     * Created lazily on the first click that is not on the diagnose text and reused afterwards;
     * the row-click handler dismisses it, since rows can only be tapped while it is showing.
     */
    private PopupWindow popupWindow;
    // 切换路由器
    private TextView tvCurrentRouter;
    /**
     * Fold arrow in the header; selected while the popup is showing and cleared again by the
     * popup's dismiss listener.
     */
    private ImageView ivFold;
    /**
     * Inflated without a parent so it can become the popup's content view rather than a child of
     * this layout.
     */
    private View listContainer;

    /**
     * Receives router changes, deferred taps while loading, and popup-opening events; it may be
     * null, and every call site checks for that.
     */
    private OnCurrentRouterChangedListener currentRouterListener;
    /**
     * Optional anchor for the drop-down; when it is null the popup is anchored below this view
     * itself.
     */
    private View popupMarkView;
    /**
     * Header "local" label, made visible only in STATE_CONNECTED when the current router is not
     * remote-only.
     */
    private TextView tvLocal;
    private ImageView ivRouterTypeIcon;
    /**
     * Diagnose link, visible only in STATE_NETWORK_ERROR; tapping it is handled in onClick.
     */
    private TextView tvDiagnose;
    /**
     * Notified when the popup opens and when it is dismissed; it has no null check, so it must be
     * set before the first click.
     */
    private OnListClickListener listClickListener;

    /**
     * Ordered list shared with the adapter, where index 0 is normally the current router.
     * getRouters hands out this same list, and every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<CloudBindRouterListGetModel.Router> routers = new ArrayList<>();
    /**
     * 防止快速切换逻辑异常
     */
    private boolean loading = true;
    // 当前选中的路由器
    private CloudBindRouterListGetModel.Router currentRouter;
    /**
     * Last state given to updateStateDisplay; setCurrentRouter reuses it, so a new router keeps
     * the current connection suffix. It starts as connecting.
     */
    private int state = STATE_CONNECTING;


    /**
     * Programmatic constructor; builds the header and the popup list through initViews.
     */
    public RouterListView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor used for XML inflation; it performs the same setup as the single-argument one.
     */
    public RouterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the header as children of this layout. Clicks on the whole view open the popup, and
     * clicks on the diagnose text are sent to the same onClick, which tells them apart by view id.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_router_list, this);
        tvCurrentRouter = (TextView) findViewById(R.id.tv_current_router);
        tvLocal = (TextView) findViewById(R.id.tv_local);
        ivFold = (ImageView) findViewById(R.id.iv_fold);
        ivRouterTypeIcon = (ImageView) findViewById(R.id.iv_router_type_icon);
        tvDiagnose = (TextView) findViewById(R.id.tv_diagnose);
        tvDiagnose.setOnClickListener(this);
        setOnClickListener(this);
        initListView();
        sorter = new RouterSorter();
    }

    /**
     * The list lives inside listContainer, which is shown only inside the popup and is never part
     * of this view's hierarchy.
     */
    private ListView listView;
    private RouterAdapter adapter;
    private RouterSorter sorter;

    /**
     * Builds the popup's list and its row-click logic; the popup itself is created later in
     * onClick.
     */
    private void initListView() {
        listContainer = inflate(getContext(), R.layout.layout_listview, null);
        listView = (ListView) listContainer.findViewById(R.id.lv);
        adapter = new RouterAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the popup closes even when the tap is then ignored or
                // deferred.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Positions index routers directly, because the adapter's getItem mirrors that
                // list.
                CloudBindRouterListGetModel.Router router = routers.get(position);
                // A tap on the router that is already current (same MAC) changes nothing.
                if (currentRouter != null && currentRouter.getMacAdd().equals(router.getMacAdd()))
                    return;

                // 加载中时交给监听器处理
                if (loading && currentRouterListener != null) {
                    // Only deferred when a listener is set; with no listener the switch goes ahead
                    // even while loading.
                    currentRouterListener.onLoadingRequired();
                    return;
                }

                // Blocks further switches until a caller calls setLoading(false) after this switch
                // has finished loading.
                loading = true;
                // Moves the chosen router to index 0 so that it heads the list and becomes
                // current.
                routers.remove(router);
                routers.add(0, router);
                // Then moves the first router that is not remote-only, other than the chosen one,
                // to index 1. Example: [A, B, L(local)] choosing B gives [B, A, L], then [B, L,
                // A]. The loop breaks right after changing the list, so its iterator is not
                // advanced over the modified list.
                for (CloudBindRouterListGetModel.Router r : routers) {
                    if (r.isRemoteAccessOnly() || r == router)
                        continue;

                    routers.remove(r);
                    routers.add(1, r);
                    break;
                }
                // Redraws the rows before the listener hears of the switch in setCurrentRouter.
                adapter.notifyDataSetChanged();
                setCurrentRouter(router);
            }
        });
    }

    public void setOnCurrentRouterChangedListener(OnCurrentRouterChangedListener listener) {
        this.currentRouterListener = listener;
    }

    /**
     * Callers clear this after a switch has finished loading, so the next row tap switches again
     * instead of calling onLoadingRequired.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Shows the current router as connecting while it is loaded again. */
    public void startRefreshAnimation() {
        // updateStateDisplay returns without change when no router is current; otherwise it also
        // stores STATE_CONNECTING as the state.
        updateStateDisplay(STATE_CONNECTING);
    }

    /**
     * 用本地路由器和远端路由器列表更新列表.
     *
     * @param localRouter  localRouter
     * @param remoteRouter remoteRouter
     */
    public void updateRouters(CloudBindRouterListGetModel.Router localRouter, List<CloudBindRouterListGetModel.Router> remoteRouter) {
        // sortWithCurrent removes the local router's cloud twin from remoteRouter, so the caller's
        // list is changed too; the result puts the local router first.
        List<CloudBindRouterListGetModel.Router> finalRouters = sorter.sortWithCurrent(localRouter, remoteRouter);
        routers.clear();
        routers.addAll(finalRouters);
        adapter.notifyDataSetChanged();
        // Makes whichever router ended up at index 0 current, or clears the current router if the
        // list is empty.
        updateVisibility();
    }

    /**
     * 把本地路由器合并进列表.
     *
     * @param localRouter localRouter
     */
    public void setLocalRouter(CloudBindRouterListGetModel.Router localRouter) {
        // The sorter returns a new list, which is why clearing routers before adding it back keeps
        // the entries. With a non-empty list the local router lands at index 1, so
        // updateVisibility keeps index 0 current.
        List<CloudBindRouterListGetModel.Router> finalRouter = sorter.mergeLocalRouter(localRouter, routers);

        routers.clear();
        routers.addAll(finalRouter);
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    /**
     * Same merge as setLocalRouter, but the passed localRouter object becomes current even when an
     * existing entry with its MAC was only marked ALL instead of being replaced.
     */
    public void setAndAndLoadLocalRouter(CloudBindRouterListGetModel.Router localRouter) {
        List<CloudBindRouterListGetModel.Router> finalRouter = sorter.mergeLocalRouter(localRouter, routers);

        routers.clear();
        routers.addAll(finalRouter);
        adapter.notifyDataSetChanged();
        updateVisibilityFor(localRouter);
    }

    public void setRemoteRouters(List<CloudBindRouterListGetModel.Router> cloudRouters) {
        // When routers is not empty, currentRouter must be non-null, because mergeRouters reads
        // its MAC. When routers is empty, cloudRouters itself is reordered in place.
        List<CloudBindRouterListGetModel.Router> finalRouters = sorter.mergeRouters(routers, cloudRouters, currentRouter);

        routers.clear();
        routers.addAll(finalRouters);
        adapter.notifyDataSetChanged();

        // Index 0 of the merged list becomes current and the listener is notified again.
        updateVisibility();

    }


    /**
     * 把ALL状态的路由器改为REMOTE，并去掉一个非当前的本地路由器.
     */
    public void refreshRouterModes() {
        // The loop ends at the first removal, so ALL entries after the removed local router keep
        // mode ALL. The break is also what keeps the for-each iterator from continuing over the
        // changed list.
        for (CloudBindRouterListGetModel.Router router : routers) {
            if (router.getMode() == RouterNetMode.ALL) {
                router.setMode(RouterNetMode.REMOTE);
            }
            if (router.getMode() == RouterNetMode.LOCAL && router != currentRouter) {
                routers.remove(router);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        // Called even though the router is unchanged, so the header is redrawn with the current
        // state and the listener is notified once more.
        setCurrentRouter(currentRouter);
    }

    /**
     * Rows prefer a stored local rename for the MAC, so the new name may show only in the header.
     */
    public void renameCurrentRouter(String name) {
        if (currentRouter != null) {
            currentRouter.setOtherNm(name);
        }
        adapter.notifyDataSetChanged();
        // Rebuilds the header from the renamed otherNm using the remembered state, and notifies
        // the listener.
        setCurrentRouter(currentRouter);
    }


    /**
     * 当前路由器为ALL状态时改为LOCAL，并刷新当前路由器显示.
     */
    public void refreshCurrentRouterMode() {
        // Requires a current router; it is read here without a null check.
        if (currentRouter.getMode() == RouterNetMode.ALL) {
            currentRouter.setMode(RouterNetMode.LOCAL);
        }

        setCurrentRouter(currentRouter);
    }

    /**
     * The stored result decides whether the diagnose link does anything. Only two transitions
     * happen: NETWORK_ERROR goes to CONNECTED on success, and CONNECTED goes to NETWORK_ERROR on
     * failure; CONNECTING and CONNECT_FAILED are left alone.
     */
    public void setPingResult(boolean success) {
        pingSucceeded = success;
        if (state == STATE_NETWORK_ERROR) {
            if (success) {
                state = STATE_CONNECTED;
                updateStateDisplay(state);
            }
        } else if (state == STATE_CONNECTED) {
            if (!success) {
                state = STATE_NETWORK_ERROR;
                updateStateDisplay(state);
            }
        }
    }

    /**
     * With an empty list the name and arrow are hidden and the current router becomes null, which
     * is also passed to the listener; otherwise index 0 becomes current.
     */
    private void updateVisibility() {
        if (routers.size() == 0) {
            ivFold.setVisibility(View.INVISIBLE);
            tvCurrentRouter.setVisibility(View.INVISIBLE);
            setCurrentRouter(null);
        } else {
            ivFold.setVisibility(View.VISIBLE);
            tvCurrentRouter.setVisibility(View.VISIBLE);
            setCurrentRouter(routers.get(0));
        }
    }


    /**
     * Same as updateVisibility, except that the given router, which need not be an entry of the
     * list, becomes current; the parameter hides the field of the same name.
     */
    private void updateVisibilityFor(CloudBindRouterListGetModel.Router currentRouter) {
        if (routers.size() == 0) {
            ivFold.setVisibility(View.INVISIBLE);
            tvCurrentRouter.setVisibility(View.INVISIBLE);
            setCurrentRouter(null);
        } else {
            ivFold.setVisibility(View.VISIBLE);
            tvCurrentRouter.setVisibility(View.VISIBLE);
            setCurrentRouter(currentRouter);
        }
    }

    /**
     * 设置路由器.
     *
     * @param router router
     */
    private void setCurrentRouter(CloudBindRouterListGetModel.Router router) {
        // Logged on every call, including calls with null.
        FileLogger.verbose("extenderWifi", "setCurrentRouter====");
        currentRouter = router;
        if (currentRouter != null) {
            // The stored MAC is what orderRouters later uses to place this router right after the
            // local one.
            AppPreferences.getInstance().setLastManageRouterMac(currentRouter.getMacAdd());
            String name;
            if (!currentRouter.isRemoteAccessOnly()) {
                name = String.format("%s%s", currentRouter.getOtherNm(), "(本地)");
            } else {
                name = currentRouter.getOtherNm();
            }
            // For a local-only router, the stored display name is overwritten with the device
            // type, so both the header and the list rows show the device type.
            if (currentRouter.isLocalAccessOnly()) {
                name = String.format("%s%s", currentRouter.getDevcTyp(), "(本地)");
                currentRouter.setOtherNm(currentRouter.getDevcTyp());

            }
            // Redraws using the remembered state, so a connected suffix or an error suffix
            // survives a router change.
            updateStateDisplay(state);
        }
        // The listener is told even when the router is null or is the same one as before.
        if (currentRouterListener != null) {
            currentRouterListener.onCurrentRouterChanged(currentRouter);
        }
    }

    /**
     * 替换列表，以第一个路由器为当前路由器并显示给定的名称.
     *
     * @param currentName String
     */
    public void setRoutersWithCurrent(List<CloudBindRouterListGetModel.Router> newRouters, String currentName) {
        // Replaces the contents of the shared list with the given routers; the given list itself
        // is left as it is.
        routers.clear();
        routers.addAll(newRouters);
        adapter.notifyDataSetChanged();
        if (newRouters.size() > 0) {

            // Assigned directly, so the last managed MAC is not stored, the listener is not told
            // and the state text is replaced by currentName as given. An empty list leaves the
            // current router and text unchanged.
            currentRouter = newRouters.get(0);

            tvCurrentRouter.setText(currentName);
        }
    }

    /**
     * Returns the header text as displayed, including any truncation and state suffix, such as the
     * text set by setRoutersWithCurrent.
     */
    public String getCurrentName() {
        return tvCurrentRouter.getText().toString();
    }


    /**
     * Returns the live list, not a copy; a caller that changes it must make the adapter redraw.
     */
    public List<CloudBindRouterListGetModel.Router> getRouters() {
        return routers;
    }

    /**
     * With no current router, neither the state nor the text changes. Otherwise the name is cut to
     * a length limit per state before the suffix is added: 12 characters while connecting, 20 when
     * connected, 10 on failure or network error.
     */
    public void updateStateDisplay(int state) {
        if (currentRouter == null)
            return;

        this.state = state;
        String newName = currentRouter.getOtherNm();
        switch (state) {
            case STATE_CONNECTING:
                // Example: the 14-character name "ABCDEFGHIJKLMN" becomes "ABCDEFGHIJKL...(连接中)",
                // while a 12-character name gets the suffix with no ellipsis.
                if (newName != null && newName.length() > 12) {
                    String substring = newName.substring(0, 12);
                    newName = String.format("%s%s", substring, "...(连接中)");
                } else {
                    newName = String.format("%s%s", currentRouter.getOtherNm(), "(连接中)");
                }
                tvDiagnose.setVisibility(View.GONE);
                tvLocal.setVisibility(View.GONE);
                break;
            case STATE_CONNECTED:
                // The connected state adds no suffix; a name longer than 20 characters is cut to
                // 20 characters plus "...".
                if (newName != null && newName.length() > 20) {
                    String substring = newName.substring(0, 20);
                    newName = String.format("%s%s", substring, "...");
                }
                tvDiagnose.setVisibility(View.GONE);
                // The local label is shown only for routers reachable on the local network,
                // meaning any that are not remote-only.
                tvLocal.setVisibility(currentRouter.isRemoteAccessOnly() ? View.GONE : View.VISIBLE);
                break;
            case STATE_CONNECT_FAILED:
                if (newName != null && newName.length() > 10) {
                    String substring = newName.substring(0, 10);
                    newName = String.format("%s%s", substring, "...(连接失败)");
                } else {
                    newName = String.format("%s%s", currentRouter.getOtherNm(), "(连接失败)");
                }
                tvDiagnose.setVisibility(View.GONE);
                tvLocal.setVisibility(View.GONE);
                break;
            case STATE_NETWORK_ERROR:
                if (newName != null && newName.length() > 10) {
                    String substring = newName.substring(0, 10);
                    newName = String.format("%s%s", substring, "...(网络异常)");
                } else {
                    newName = String.format("%s%s", currentRouter.getOtherNm(), "(网络异常)");
                }
                // The diagnose link appears only in this state; setPingResult moves into and out
                // of it.
                tvDiagnose.setVisibility(View.VISIBLE);
                tvLocal.setVisibility(View.GONE);
                break;
            // An unknown state is still stored, and the raw name is shown with the labels left as
            // they were.
            default:
                break;
        }
        tvCurrentRouter.setText(newName);
    }

    /**
     * A null argument reuses the device type from the previous call, so the icon is recomputed for
     * the last router shown. Checks run in order: K3, then K2 (with "mini" checked before "K2T"),
     * then session RE support, then E1, and K1 is the fallback; for example, "K2T mini" gets the
     * mini icon.
     */
    public void updateRouterIcon(CloudBindRouterListGetModel.Router currentRouter) {
        if (currentRouter != null) {
            deviceType = currentRouter.getDevcTyp();
        }
        if (!TextUtils.isEmpty(deviceType)) {
            if (deviceType.contains("K3")) {
                ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_k_3);
            } else if (deviceType.contains("K2")) {
                if (deviceType.contains("mini"))
                    ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_k_2_mini);
                else {
                    if (deviceType.contains("K2T")) {
                        ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_k_2_t);

                    } else {
                        ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_k_2);
                    }
                }
            } else if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
                ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_ka);
            } else if (deviceType.contains("E1")) {
                ivRouterTypeIcon.setImageResource(R.mipmap.icon_extender_main_e_1);
            } else {
                ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_k_1);
            }

        } else {
            ivRouterTypeIcon.setImageResource(R.mipmap.icon_router_main_k_1);
        }
    }

    @Override
    public void onClick(View v) {
        // The diagnose text has its own id; every other click comes from this view as a whole and
        // opens the popup.
        switch (v.getId()) {
            case R.id.tv_diagnose:
                // After a successful ping the diagnose link does nothing.
                if (!pingSucceeded) {
                    RouterSession session = RouterSession.getInstance();
                    if (!session.isReady()) {
                        return;
                    }
                    SettingRouterInfoGetModel.ResponseBean info = session.getRouterInfo();
                    // In WISP mode only a toast reports whether the wireless uplink is connected;
                    // in any other mode the fault-diagnosis screen is opened through
                    // DelegateActivity with its type extra.
                    if (info != null && info.isWisp()) {
                        if (session.isWispConnected()) {
                            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.expand_success_topology);
                        } else {
                            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.expand_fail_topology);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), DelegateActivity.class);
                        intent.putExtra("type", DelegateActivity.F_FAULT_DIAGNOSIS);
                        getContext().startActivity(intent);
                    }
                }
                break;
            default:
                if (popupWindow == null) {
                    popupWindow = createPopupWindow(listContainer);
                }
                // Notifies the listener before the popup is shown; the dismiss listener later
                // sends false.
                listClickListener.onPopupVisibilityChanged(true);
                if (popupMarkView != null) {
                    popupWindow.showAsDropDown(popupMarkView);
                } else {
                    popupWindow.showAsDropDown(this);
                }
                // The arrow stays selected until the dismiss listener clears it.
                ivFold.setSelected(true);
                if (currentRouterListener != null) {
                    currentRouterListener.onPopupOpening();
                }
                break;
        }
    }

    /**
     * Used as the drop-down anchor on the next opening; null falls back to this view.
     */
    public void setPopupMarkView(View markView) {
        this.popupMarkView = markView;
    }

    /**
     * The popup spans the full width, its height wraps the list, and it is focusable, so it takes
     * key events such as Back.
     */
    public PopupWindow createPopupWindow(View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because older Android PopupWindow versions only dismiss on
        // outside touches when one is present.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 聚焦
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow_anim_style);
        // Runs however the popup closes (row tap, outside touch or Back), so the arrow and the
        // listener are always reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 改变箭头 和 阴影布局
                listClickListener.onPopupVisibilityChanged(false);
                ivFold.setSelected(false);
            }
        });
        // Refers to the local popup built here, which onClick stores in the field; Back closes it
        // and the key is consumed.
        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
        return popupWindow;
    }

    public void setOnListClickListener(OnListClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }

    /**
     * Reads the outer routers list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class RouterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return routers.size();
        }

        @Override
        public Object getItem(int position) {
            return routers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they change whenever routers are reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views and keeps their child views in a ViewHolder tag, so findViewById
            // runs only once per row view.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_pulldownlist, null);
                holder = new ViewHolder();
                holder.ivTypeIcon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
                holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvLocalLabel = (TextView) convertView.findViewById(R.id.tv_local);
                holder.lineView = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CloudBindRouterListGetModel.Router router = routers.get(position);
            // A rename stored for this MAC takes priority over the cloud name; both are cut to 20
            // characters plus "...".
            String localRouterRename = AppPreferences.getInstance().getLocalRouterRename(router.getMacAdd());
            if (TextUtils.isEmpty(localRouterRename)) {
                // With no name, the device type is shown instead.
                if (TextUtils.isEmpty(router.getOtherNm())) {
                    holder.tvName.setText(router.getDevcTyp());
                } else {
                    if (router.isLocalAccessOnly()) {
                        holder.tvName.setText(router.getDevcTyp());
                        // Like setCurrentRouter, a local-only router's name is overwritten with
                        // its device type.
                        router.setOtherNm(router.getDevcTyp());
                    } else {
                        String newName = router.getOtherNm();
                        if (newName != null && newName.length() > 20) {
                            String substring = newName.substring(0, 20);
                            newName = String.format("%s%s", substring, "...");
                        }
                        holder.tvName.setText(newName);
                    }
                }
            } else {
                String newName = localRouterRename;
                if (newName != null && newName.length() > 20) {
                    String substring = newName.substring(0, 20);
                    newName = String.format("%s%s", substring, "...");
                }
                holder.tvName.setText(newName);
            }

            // The highlighted row is the router whose MAC matches RouterSession's current router,
            // ignoring case, not this view's currentRouter. It gets orange text, a coloured icon
            // and a visible state mark.
            if (RouterSession.getInstance().getCurrentRouter() != null
                    && RouterSession.getInstance().getCurrentRouter().getMacAdd()
                    .equalsIgnoreCase(router.getMacAdd())) {

                // Same icon order as updateRouterIcon, so header and row show matching device
                // types.
                if (router.getDevcTyp().contains("K3")) {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_3);
                } else if (router.getDevcTyp().contains("K2")) {
                    if (router.getDevcTyp().contains("mini"))
                        holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_2_mini);
                    else {
                        if (router.getDevcTyp().contains("K2T")) {
                            holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_2_t);
                        } else
                            holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_2);
                    }
                } else if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_ka);
                } else if (router.getDevcTyp().contains("E1")) {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_extender_list_e_1_new);
                } else {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_1);
                }
                holder.tvName.setTextColor(getResources().getColor(R.color.theme_orange));
                holder.tvLocalLabel.setTextColor(getResources().getColor(R.color.theme_orange));
                holder.ivState.setVisibility(View.VISIBLE);

            } else {
                // Rows that are not highlighted use the grey icon set, black text and a hidden
                // state mark.
                if (router.getDevcTyp().contains("K3")) {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_3_g);
                } else if (router.getDevcTyp().contains("K2")) {
                    if (router.getDevcTyp().contains("mini"))
                        holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_2_mini_g);
                    else {
                        if (router.getDevcTyp().contains("K2T")) {
                            holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_2_t_g);
                        } else
                            holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_2_g);
                    }
                } else if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_ka_g);
                } else if (router.getDevcTyp().contains("E1")) {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_extender_list_e_1_g);
                } else {
                    holder.ivTypeIcon.setImageResource(R.mipmap.icon_router_list_k_1_g);
                }
                holder.tvName.setTextColor(getResources().getColor(R.color.black));
                holder.tvLocalLabel.setTextColor(getResources().getColor(R.color.black));
                holder.ivState.setVisibility(View.INVISIBLE);
            }
            if (position == routers.size() - 1) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // The local label shows for any mode other than REMOTE, such as LOCAL and ALL.
            if (router.getMode() != RouterNetMode.REMOTE)
                holder.tvLocalLabel.setVisibility(View.VISIBLE);
            else
                holder.tvLocalLabel.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            ImageView ivTypeIcon;
            ImageView ivState;
            TextView tvName;
            TextView tvLocalLabel;
            View lineView;
        }
    }

    /**
     * Merges and orders router lists; its methods may change the lists they are given and the
     * modes of the Router objects in them.
     */
    private class RouterSorter {

        /**
         * Example: local L with MAC M and cloud list [A, M', B] gives [M'(ALL), A, B] before
         * ordering, so the cloud entry with its cloud fields replaces L. When no MAC matches, L
         * itself goes first; with a null local router only the cloud list is ordered.
         */
        public List<CloudBindRouterListGetModel.Router> sortWithCurrent(CloudBindRouterListGetModel.Router router, List<CloudBindRouterListGetModel.Router> routerList) {
            List<CloudBindRouterListGetModel.Router> tempRouters = new ArrayList<>();
            if (router != null) {
                CloudBindRouterListGetModel.Router deleted = null;
                // delete the same one in remote router list
                for (CloudBindRouterListGetModel.Router remote : routerList) {
                    if (router.getMacAdd().equals(remote.getMacAdd())) {
                        deleted = remote;
                        // Removing from the list being iterated is followed at once by break, so
                        // iteration does not continue over the changed list.
                        routerList.remove(deleted);
                        break;
                    }
                }

                // add the current router to the first
                if (deleted != null) {
                    deleted.setMode(RouterNetMode.ALL);
                    tempRouters.add(deleted);
                } else {
                    tempRouters.add(router);
                }
            }

            // add remain routers
            tempRouters.addAll(routerList);
            // The final order still follows orderRouters' rules, so the list from this method
            // comes back already sorted.
            return orderRouters(tempRouters);
        }

        /**
         * 列表中已有同一路由器时把它标记为ALL，否则插入到第二位.
         *
         * @param localRouter localRouter
         * @param remotes     @NonNull List<CloudBindRouterListGetModel.Router>
         * @return List<CloudBindRouterListGetModel.Router>
         */
        public List<CloudBindRouterListGetModel.Router> mergeLocalRouter(CloudBindRouterListGetModel.Router localRouter, List<CloudBindRouterListGetModel.Router> remotes) {
            // An empty list gives just the local router. Example with no MAC match: [A, B] plus L
            // gives [A, L, B]. The given list is changed as well as copied into the returned one.
            List<CloudBindRouterListGetModel.Router> finalRouter = new ArrayList<>();
            if (remotes.size() == 0) {
                finalRouter.add(localRouter);
                return finalRouter;

            }
            boolean has = false;
            for (CloudBindRouterListGetModel.Router r : remotes) {
                // On a MAC match, the existing entry is kept and marked ALL, and the passed local
                // object is not added.
                if (localRouter.getMacAdd().equals(r.getMacAdd())) {
                    r.setMode(RouterNetMode.ALL);
                    has = true;
                    break;
                }
            }

            if (!has) {
                if (remotes.size() > 0) {
                    remotes.add(1, localRouter);
                } else {
                    remotes.add(localRouter);
                }
            }


            finalRouter.addAll(remotes);
            return finalRouter;

        }


        /**
         * 把现有列表和云端在线路由器列表合并.
         * <p>
         * 现有列表中的第一个本地路由器如果就是当前路由器，修改状态，合并，
         * 否则，把它标记为LOCAL（云端也有时为ALL）并放在当前路由器之后.
         *
         * @param remotes      @NonNull
         * @param onlineRemote @NonNull
         * @return List<Router>
         */
        public List<CloudBindRouterListGetModel.Router> mergeRouters(List<CloudBindRouterListGetModel.Router> remotes, List<CloudBindRouterListGetModel.Router> onlineRemote, CloudBindRouterListGetModel.Router currentRouter) {
            // An empty existing list just orders the online list in place. Otherwise currentRouter
            // must be non-null, and the online list loses any entries that are moved to the front.
            List<CloudBindRouterListGetModel.Router> finalRouter;
            if (remotes.size() == 0) {
                finalRouter = orderRouters(onlineRemote);
                return finalRouter;

            }

            CloudBindRouterListGetModel.Router local;
            finalRouter = new ArrayList<>();
            boolean isCurrent = false;

        /*当前的路由器是否是在线路由*/
            for (CloudBindRouterListGetModel.Router r : onlineRemote) {
                if (currentRouter.getMacAdd().equals(r.getMacAdd())) {
                    isCurrent = true;
                    onlineRemote.remove(r);
                    currentRouter = r;
                    break;
                }
            }

            CloudBindRouterListGetModel.Router r = null;
            // The first entry that is not remote-only is treated as the local router.
            for (CloudBindRouterListGetModel.Router tempR : remotes) {
                if (!tempR.isRemoteAccessOnly()) {
                    r = tempR;
                    break;
                }
            }
            // Example: the local router is current and also online: [current(ALL), rest of
            // online]; if it is offline, its mode becomes LOCAL.
            if (r != null && r.getMacAdd().equals(currentRouter.getMacAdd())) {
                currentRouter.setMode(isCurrent ? RouterNetMode.ALL : RouterNetMode.LOCAL);
                finalRouter.add(currentRouter);
                finalRouter.addAll(onlineRemote);
            } else {
                // The local router is not current: it is marked LOCAL, or its online cloud twin is
                // marked ALL and used instead. The order is then current (only if online), local,
                // then remaining online routers.
                if (r != null) {
                    r.setMode(RouterNetMode.LOCAL);
                    local = r;

                    for (CloudBindRouterListGetModel.Router router : onlineRemote) {
                        if (r.getMacAdd().equals(router.getMacAdd())) {
                            router.setMode(RouterNetMode.ALL);
                            onlineRemote.remove(router);
                            local = router;
                            break;
                        }
                    }
                    // A current router that is neither online nor the local router is dropped from
                    // the result.
                    if (isCurrent) {
                        finalRouter.add(currentRouter);
                    }
                    finalRouter.add(local);
                    finalRouter.addAll(onlineRemote);
                    return finalRouter;
                }
                // With no local router, the result is the online current router followed by the
                // rest of the online list.
                if (isCurrent) {
                    finalRouter.add(currentRouter);
                }
                finalRouter.addAll(onlineRemote);
            }
            return finalRouter;
        }

        /**
         * Writes the new order back into the given list and returns that same list, so callers see
         * their list reordered. Example: [A offline, B online, L local, C last-managed] gives [L,
         * C, B, A].
         */
        private List<CloudBindRouterListGetModel.Router> orderRouters(List<CloudBindRouterListGetModel.Router> finalRouterList) {
            // 本地路由器排第一，其次是上次管理的路由器，然后是在线的，最后是离线的
            final List<CloudBindRouterListGetModel.Router> newRemoteRouters = new ArrayList<>();

            CloudBindRouterListGetModel.Router localRouter = null;
            for (CloudBindRouterListGetModel.Router r : finalRouterList) {
                if (!r.isRemoteAccessOnly()) {
                    newRemoteRouters.add(r);
                    localRouter = r;
                    break;
                }
            }
            if (localRouter != null) {
                finalRouterList.remove(localRouter);
            }

            for (CloudBindRouterListGetModel.Router r : finalRouterList) {
                // MACs are compared ignoring case; a null stored MAC matches nothing, since
                // equalsIgnoreCase(null) returns false.
                if (r.getMacAdd().equalsIgnoreCase(AppPreferences.getInstance().getLastManageRouterMac())) {
                    newRemoteRouters.add(r);
                    finalRouterList.remove(r);
                    break;
                }
            }

            // The local and last-managed routers were removed above, so these two passes cannot
            // add them twice; online means the string "1".
            for (CloudBindRouterListGetModel.Router router : finalRouterList) {
                if ("1".equals(router.getOnline())) {
                    newRemoteRouters.add(router);
                }
            }


            for (CloudBindRouterListGetModel.Router router : finalRouterList) {
                if (!"1".equals(router.getOnline())) {
                    newRemoteRouters.add(router);
                }
            }
            // Fills the caller's list with the new order, so the returned reference and the
            // argument are the same list.
            finalRouterList.clear();
            finalRouterList.addAll(newRemoteRouters);
            return finalRouterList;
        }
    }

    /**
     * 切换路由器接口.
     */
    public interface OnCurrentRouterChangedListener {
        /**
         * Also receives null when the list becomes empty, and is called again when the same router
         * is refreshed or renamed.
         */
        void onCurrentRouterChanged(CloudBindRouterListGetModel.Router router);

        /**
         * Called when a different row is tapped while a switch is still loading; the tap is
         * otherwise ignored.
         */
        void onLoadingRequired();

        /**
         * Called after the popup has been shown.
         */
        void onPopupOpening();
    }

    /**
     * 下压菜单展示接口.
     */
    public interface OnListClickListener {
        /**
         * Receives true just before the popup is shown and false from its dismiss listener.
         */
        void onPopupVisibilityChanged(boolean visible);
    }
}
