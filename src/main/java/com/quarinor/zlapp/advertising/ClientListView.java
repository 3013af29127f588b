/*
 * Drives a pull-to-refresh list of router clients inside an outer ScrollView. ClientListLoader2
 * polls the clients and calls back into this object, which fills the shared clients list in place
 * and notifies ClientListAdapter4. A long press remembers the row and opens a dialog that sets the
 * block flag on that client. A touch listener decides per move whether the outer ScrollView may
 * take the gesture. Refreshes run as delayed tasks on a Handler that is created with this object.
 */
package com.quarinor.zlapp.advertising;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter4;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.ParentControlFragment;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.presenter.ClientListLoader2;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.NavDialog;
import com.quarinor.zlapp.views.XListView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ClientListView extends BaseView implements com.quarinor.zlapp.presenter.view.ClientListView, ClientListLoader2.ClientListListener,
        XListView.RefreshListener {
    private Context context;

    private XListView clientListView;
    private ClientListAdapter4 clientAdapter;
    private ClientListLoader2 clientLoader;
    private NavDialog blockDialog;

    /**
     * clients is changed only with clear and addAll, so the list object handed to the adapter in
     * initViews stays the same instance.
     */
    private List<Client> clients = new ArrayList<>();
    private List<Client> pendingClients = new ArrayList<>();

    private Handler handler = new Handler();

    private int selectedPosition;
    private int touchStartY = -1;
    private ScrollView scrollView;

    public ClientListView(Context context, ScrollView scrollView) {
        this.context = context;
        this.scrollView = scrollView;
    }

    @Override
    protected void initViews() {
        clientListView = (XListView) rootView.findViewById(R.id.lv_client_list);
        clientAdapter = new ClientListAdapter4(context, clients);
        clientListView.setAdapter(clientAdapter);
        // The loader gets this object both as its view and as its listener, so its callbacks land
        // in the methods below.
        clientLoader = new ClientListLoader2(this);
        clientLoader.setListener(this);

        blockDialog = new NavDialog(context);
        blockDialog.setClickListener(new NavDialog.ClickListener() {
            @Override
            public void onClick() {
                DeviceUtils.showToast(context, "拉黑！");
                // Uses the index saved by the last long press, so the dialog acts on the row that
                // opened it.
                clients.get(selectedPosition).setBlockUser("1");
            }
        });
        clientListView.addHeaderViews(null);
        clientListView.setPullRefreshEnable(true);
        clientListView.setXListViewListener(this);
        clientListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position. For example, a long press on position 3
                // marks clients.get(2).
                selectedPosition = position - 1;
                blockDialog.show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        clientListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The Y value at touch-down is the reference that each move event is
                        // compared against.
                        touchStartY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int currentY = (int) event.getY();
                        // While the outer ScrollView is scrolled down, it may always intercept the
                        // gesture.
                        if (scrollView.getScrollY() != 0) {// 父视图滑动没到顶
                            scrollView.requestDisallowInterceptTouchEvent(false);
                            FileLogger.verbose("pullll","不拦截");
                        } else {
                            FileLogger.verbose("pullll", touchStartY + ":::" + currentY);
                            // At the top, a finger moving up lets the ScrollView intercept, and a
                            // pull down keeps the gesture in the list. For example, a start of 300
                            // and a current Y of 250 gives 50, which is greater than 0, so the
                            // parent may intercept.
                            if((touchStartY-currentY)>0) {//上拉
                                scrollView.requestDisallowInterceptTouchEvent(false);
                                FileLogger.verbose("pullll","不拦截");
                            }else{//下拉
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                FileLogger.verbose("pullll","拦截");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resets the start point to -1 when the touch is released.
                        touchStartY = -1;
                        break;
                }
                // Returning false keeps the list's own touch handling, including pull to refresh.
                return false;
            }
        });
    }

    public void scheduleRefresh() {
        // Polls 500 ms later, and only if the context and router info still exist at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && RouterSession.getInstance().getRouterInfo() != null) {
                    clientLoader.pollClients(false);
                }
            }
        }, 500);
    }

    private void postEmptyTask() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);
    }

    @Override
    public void onClientsUpdated(boolean updated, List<Client> clients) {
        FileLogger.verbose("clients", "getClientList ok.");
        if (context != null) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
            // A null or empty result skips both the device-name saving and the loader update.
            if (clients != null && clients.size() != 0) {
                for (Client client : clients) {
                    // Stores each client's rename under its MAC address before the loader handles
                    // the list.
                    AppPreferences.getInstance().setControlRuleDeviceName(client.getMAC(), client.getDeviceRename());
                }
                clientLoader.updateClients(updated, clients);
                FileLogger.verbose("clients", "getClientList ok. size : " + this.clients.size());
            }
        }
    }

    @Override
    public void onLoadStart() {
        FileLogger.verbose("clients", "getClientList fail.");
        if (context != null) {
            ((FragmentActivity) context).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The failure event name depends on whether ParentControlFragment is
                            // the top fragment.
                            if (FragmentStackUtils.getTopFragment((FragmentActivity) context) instanceof ParentControlFragment) {
                                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_FAIL");
                            } else {
                                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_FAIL");
                            }
                            DeviceUtils.showToast(context, R.string.get_client_list_fail);
                        }
                    }
            );
        }
    }

    @Override
    public void onLoadFail() {
        if (context != null) {
           ((FragmentActivity) context).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }
            );
        }
    }

    @Override
    public void onClientsUpdated(List<Client> clients) {
        if (context != null && clients != null) {
            // Replaces the pending copy with the incoming list. A null list leaves the old
            // contents.
            pendingClients.clear();
            pendingClients.addAll(clients);
        }
    }

    @Override
    public void onFamilyClientsUpdated(List<Client> familyClients) {
        if (context != null && familyClients != null) {
            // Family clients replace the whole displayed list, which removes any non-family
            // entries added earlier.
            this.clients.clear();
            this.clients.addAll(familyClients);
            clientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNonFamilyClientsUpdated(final List<Client> nonFamilyClients) {
        if (context != null) {
            // Non-family clients are appended 100 ms later through a new Handler. When the family
            // update comes first, they appear after the family entries. The new Handler needs a
            // Looper on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clients.addAll(nonFamilyClients);
                    clientAdapter.notifyDataSetChanged();
                }
            }, 100);
        }
    }

    @Override
    public void bindReloadViews(View view) {
        // The 2500 ms delay plus the 500 ms delay in scheduleRefresh means the poll runs about
        // 3000 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleRefresh();
            }
        }, 2000 + 500);
    }
}
