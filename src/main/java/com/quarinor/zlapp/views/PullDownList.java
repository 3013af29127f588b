/*
 * A header showing a router title and a fold arrow that opens a popup list of routers when
 * clicked. Picking a router dismisses the popup and, unless the last switch is still loading,
 * reports the choice to the listener. setLoaded must be called before the next choice is accepted.
 * setItems, setLocalItem and removeLocalItem merge cloud-bound routers with the locally reached
 * one, tracking each entry's RouterNetMode (REMOTE, LOCAL or ALL), and sortRouters orders the
 * shared list. RouterAdapter draws that same list, marking the router held by RouterSession.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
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
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PullDownList extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageView arrowView;
    private PopupWindow popupWindow;

    private List<CloudBindRouterListGetModel.Router> routers = new ArrayList<CloudBindRouterListGetModel.Router>();
    private RouterAdapter adapter;
    private OnCurrentRouterChangedListener listener;
    /**
     * Chosen inside the merge methods and passed to the listener. Matching against it is by MAC
     * address, ignoring case.
     */
    private CloudBindRouterListGetModel.Router currentRouter;

    /**
     * 标记路由器切换是否正在进行
     */
    private boolean loading = true;

    public PullDownList(Context context) {
        super(context);
        initViews();
    }

    public PullDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Initial fixed views.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_pulldownlist, this);
        titleView = (TextView) findViewById(R.id.tv_current_router);
        arrowView = (ImageView) findViewById(R.id.iv_fold);
        setOnClickListener(this);
        initListView();
    }

    /**
     * Initial listview in the popup window.
     */
    private void initListView() {
        popupContentView = inflate(getContext(), R.layout.layout_listview, null);
        listView = (ListView) popupContentView.findViewById(R.id.lv);
        adapter = new RouterAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is always closed before the choice is checked, so a refused pick still
                // collapses the list.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (loading) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), R.string.loading_last_router);
                } else if (listener != null) {
                    // Set before notifying, so clicks that arrive while the listener is switching
                    // are refused until setLoaded clears it.
                    loading = true;
                    listener.onRouterSelected(routers.get(position));
                }

            }
        });
    }

    public void setOnCurrentRouterChangedListener(OnCurrentRouterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 表示路由器切换结束
     */
    public void setLoaded() {
        this.loading = false;
    }

    /**
     * 传进一个列表的实体类，直接展示到控件中
     */
    public void setRouters(List<CloudBindRouterListGetModel.Router> routerList) {
        // 显示列表中第一个路由器的标题
        routers.clear();
        // Fills the list as given, with no sorting and no change to currentRouter. An empty list
        // leaves the previous title text in place.
        routers.addAll(routerList);
        adapter.notifyDataSetChanged();

        if (routerList.size() > 0) {
            // Title rule: the other name if present, else the device type, with "(本地)" appended
            // unless the first router is remote-only.
            String title = routerList.get(0).getDevcTyp();
            if (!TextUtils.isEmpty(routerList.get(0).getOtherNm())) {
                title = routerList.get(0).getOtherNm();
            }
            //若第一个路由器不是仅远程访问，则标题加上(本地)
            if (!routerList.get(0).isRemoteAccessOnly()) {
                title = String.format("%s%s", title, "(本地)");
            }
            titleView.setText(title);
        }
    }

    /**
     * Set items of this view.
     */
    public void setItems(List<CloudBindRouterListGetModel.Router> items) {
        // Throughout this class, routers are matched by MAC address ignoring case. With no cached
        // list or no current router, the given items replace the cache as they are.
        if (routers.size() == 0 || currentRouter == null) {
            // no cached routers or no current router, then use the given
            // routers directly
            routers.clear();
            // Used when there is no cache or no current router. Note that sortRouters below moves
            // the last-managed router to the top before the first entry is chosen.
            routers.addAll(items);
            adapter.notifyDataSetChanged();
            sortRouters();
            // set the first router as current router
            if (routers.size() > 0) {
                setCurrentRouter(routers.get(0));
            } else {
                currentRouter = null;
            }
        } else {
            // merge the given routers into the cached list, keeping the
            // non-remote router and the current router if they are found
            CloudBindRouterListGetModel.Router local = null;
            // Only the first non-REMOTE entry of the old list is kept as the local router. Both
            // LOCAL and ALL entries count.
            for (CloudBindRouterListGetModel.Router cache : routers) {
                if (cache.getMode() == RouterNetMode.REMOTE) {
                    continue;
                }
                local = cache;
                break;
            }

            boolean localReturned = false;
            boolean inList = false;
            for (CloudBindRouterListGetModel.Router item : items) {
                if (local != null && item.getMacAdd().equalsIgnoreCase(local.getMacAdd())) {
                    item.setMode(RouterNetMode.ALL);
                    localReturned = true;
                }
                // currentRouter is known to be non-null in this branch, so its MAC can be read.
                // The matching new item replaces it and is also stored in RouterSession.
                if (item.getMacAdd().equalsIgnoreCase(currentRouter.getMacAdd())) {
                    // set the current router singleton to the right router
                    currentRouter = item;
                    RouterSession.getInstance().setCurrentRouter(currentRouter);
                    if (!(currentRouter.getMode() == RouterNetMode.REMOTE)) {
                        item.setMode(RouterNetMode.ALL);
                        setCurrentRouter(item);
                    }
                    inList = true;
                }
            }

            routers.clear();
            routers.addAll(items);
            // A local router that the cloud list did not include is kept as LOCAL at the end. For
            // example, a cache of A (LOCAL) and B with current B, given items B and C, gives B, C,
            // A before sorting.
            if (local != null && !localReturned) {
                local.setMode(RouterNetMode.LOCAL);
                routers.add(local);
            }
            sortRouters();
            if (!inList) {
                if (routers.size() > 0) {
                    setCurrentRouter(routers.get(0));
                } else {
                    currentRouter = null;
                }
            }
        }
        // Every path through setItems ends here, so the listener is told the current router even
        // when it is unchanged or null.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onRouterSelected(currentRouter);
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it also change what
     * the adapter shows.
     */
    public List<CloudBindRouterListGetModel.Router> getRouters() {
        return routers;
    }

    /**
     * Delete the local route from the list.
     */
    public void removeLocalItem() {
        boolean isCurRouter = false;
        for (CloudBindRouterListGetModel.Router router : routers) {
            if (router.getMode() == RouterNetMode.LOCAL) {
                isCurRouter = (currentRouter != null && currentRouter.getMacAdd().equalsIgnoreCase(router.getMacAdd()));
                // The break right after remove keeps the for-each loop from continuing over a
                // changed ArrayList, which would throw ConcurrentModificationException. Only the
                // first LOCAL entry is removed.
                routers.remove(router);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        // The listener is called only when the removed entry was the current router, and the next
        // current router is the first remaining one or null.
        if (isCurRouter) {
            if (routers.size() > 0) {
                setCurrentRouter(routers.get(0));
            } else {
                currentRouter = null;
            }

            if (listener != null) {
                listener.onRouterSelected(currentRouter);
            }
        }
    }

    /**
     * Add(Replace) local route to the router list.
     */
    public void setLocalItem(CloudBindRouterListGetModel.Router router) {
        if (routers.size() == 0 || currentRouter == null) {
            // no cached routers or no current router, then use the given
            // router directly
            routers.clear();
            routers.add(router);
            adapter.notifyDataSetChanged();
            setCurrentRouter(router);
            if (listener != null) {
                listener.onRouterSelected(currentRouter);
            }
        } else {
            // replace the previous local router with the given one
            CloudBindRouterListGetModel.Router oldRouter = null;
            boolean contain = false;
            // The loop does not stop early, so oldRouter ends as the last LOCAL entry. Any cached
            // entry with the new router's MAC is marked contain, and a REMOTE one becomes ALL.
            for (CloudBindRouterListGetModel.Router cache : routers) {
                if (cache.getMode() == RouterNetMode.LOCAL) {
                    oldRouter = cache;
                }

                if (cache.getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                    if (cache.getMode() == RouterNetMode.REMOTE) {
                        cache.setMode(RouterNetMode.ALL);
                    }
                    contain = true;
                }
            }

            // An old local router with a different MAC is dropped. If it was current,
            // currentRouter is cleared first, and the first entry after sorting takes over below.
            if (oldRouter != null && !oldRouter.getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                if (oldRouter.getMacAdd().equalsIgnoreCase(currentRouter.getMacAdd())) {
                    currentRouter = null;
                }
                routers.remove(oldRouter);
            }
            // When the MAC is already cached, the given object is not added; the cached entry,
            // possibly upgraded to ALL, stands for it.
            if (!contain) {
                routers.add(router);
                sortRouters();
                adapter.notifyDataSetChanged();
            } else {
                sortRouters();
                adapter.notifyDataSetChanged();
            }

            if (routers.size() > 0) {
                setCurrentRouter(routers.get(0));
            }

            if (listener != null) {
                listener.onRouterSelected(currentRouter);
            }

        }

    }

    public boolean hasRouters() {
        return routers.size() > 0;
    }

    public CloudBindRouterListGetModel.Router getCurrentRouter() {
        return currentRouter;
    }

    public void setCurrentRouter(CloudBindRouterListGetModel.Router router) {
    }

    /**
     * Set the first router in ALL mode back to REMOTE mode.
     */
    public void unmarkAllRouters() {
        for (CloudBindRouterListGetModel.Router routerItem : routers) {
            // Only the first ALL entry is changed, and the break also keeps the adapter from being
            // notified more than once.
            if (routerItem.getMode() == RouterNetMode.ALL) {
                routerItem.setMode(RouterNetMode.REMOTE);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Refresh the current router.
     */
    public void refresh() {
        if (null != currentRouter) {
            setCurrentRouter(currentRouter);
        }
    }

    /**
     * Order after sorting: the router whose MAC matches the last managed one from AppPreferences,
     * then the first remaining non-REMOTE router, then the rest in their old order. For example, A
     * (REMOTE), B (LOCAL), C (REMOTE) with last managed C gives C, B, A.
     */
    private void sortRouters() {
        // remove duplication of local router
        removeDuplicateLocal();

        List<CloudBindRouterListGetModel.Router> newRouters = new ArrayList<CloudBindRouterListGetModel.Router>();

        // first add the last managed router
        for (CloudBindRouterListGetModel.Router router : routers) {
            if (router.getMacAdd().equalsIgnoreCase(AppPreferences.getInstance()
                    .getLastManageRouterMac())) {
                newRouters.add(router);
                // Removing then breaking at once keeps the for-each iterator from being advanced
                // over the changed list. The same pattern is used in the next loop.
                routers.remove(router);
                break;
            }
        }

        // then add the first router that is not remote only
        for (CloudBindRouterListGetModel.Router router : routers) {
            if (router.getMode() != RouterNetMode.REMOTE) {
                newRouters.add(router);
                routers.remove(router);
                break;
            }
        }
        // add others
        for (CloudBindRouterListGetModel.Router router : routers) {
            newRouters.add(router);
        }

        routers.clear();
        routers.addAll(newRouters);
        adapter.notifyDataSetChanged();
    }

    /**
     * When a LOCAL entry and a REMOTE entry share a MAC, the remote one becomes ALL and the LOCAL
     * entry is dropped, so each router appears once.
     */
    private void removeDuplicateLocal() {
        CloudBindRouterListGetModel.Router local = null;
        for (CloudBindRouterListGetModel.Router router : routers) {
            if (router.getMode() == RouterNetMode.LOCAL) {
                local = router;
                break;
            }
        }
        for (CloudBindRouterListGetModel.Router router : routers) {
            if (local != null && local.getMacAdd().equalsIgnoreCase(router.getMacAdd())
                    && router.getMode() == RouterNetMode.REMOTE) {
                router.setMode(RouterNetMode.ALL);
                routers.remove(local);
                break;
            }
        }
    }

    private View popupContentView;

    @Override
    public void onClick(View v) {
        // The popup is built once from popupContentView, which initListView created, and is reused
        // on every later click.
        if (popupWindow == null) {
            popupWindow = createPopup(popupContentView);
        }
        popupWindow.showAsDropDown(PullDownList.this);
        // The arrow stays selected while the popup is shown, and the dismiss listener in
        // createPopup clears it however the popup closes.
        arrowView.setSelected(true);

    }

    public PopupWindow createPopup(View v) {
        final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        // A background drawable is set alongside focus and outside-touch, so touching outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setSelected(false);
            }
        });

        // The focusable popup takes the key events, so the back key is handled on its content view
        // to close it.
        v.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                boolean rep = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    rep = true;
                }

                return rep;
            }
        });

        return popupWindow;
    }

    private ListView listView;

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflate(getContext(), R.layout.item_pulldownlist, null);
                holder = new ViewHolder();
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.localTag = (TextView) convertView.findViewById(R.id.tv_local);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CloudBindRouterListGetModel.Router router = routers.get(position);
            // Name rule: a locally saved rename for this MAC wins, then the other name, then the
            // device type.
            String cacheNick = AppPreferences.getInstance().getLocalRouterRename(
                    router.getMacAdd());
            if (TextUtils.isEmpty(cacheNick)) {
                if (TextUtils.isEmpty(router.getOtherNm())) {
                    holder.nameView.setText(router.getDevcTyp());
                } else {
                    holder.nameView.setText(router.getOtherNm());
                }
            } else {
                holder.nameView.setText(cacheNick);
            }

            // The check icon follows the router in RouterSession, not this view's currentRouter
            // field.
            if (RouterSession.getInstance().getCurrentRouter() != null
                    && RouterSession.getInstance().getCurrentRouter().getMacAdd()
                    .equalsIgnoreCase(router.getMacAdd())) {
                holder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.INVISIBLE);
            }

            if (position == routers.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The local tag shows for LOCAL and ALL entries, meaning any router reachable on the
            // local network.
            if (!(router.getMode() == RouterNetMode.REMOTE)) {
                holder.localTag.setVisibility(View.VISIBLE);
            } else {
                holder.localTag.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView stateIcon;
            TextView nameView;
            TextView localTag;
            View divider;
        }
    }

    /**
     * Interface for current router changed listener.
     *
     */
    public interface OnCurrentRouterChangedListener {
        void onRouterSelected(CloudBindRouterListGetModel.Router currentRouter);
    }
}
