/*
 * Lists blocked clients passed in under the "blacklist" argument and lets the user unblock them. A
 * single row can be unblocked from the adapter's delete action, or several at once in an edit mode
 * where rows are checked. Both paths call the presenter's deleteClients. The result arrives in
 * onClientsLoaded, which removes the client from the list, posts a ClientEvent, resets edit mode
 * and shows the empty layout when nothing is left. The title bar views and the back button come
 * from BaseFragment.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.BlackListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ClientEvent;
import com.quarinor.zlapp.presenter.view.ClientView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.ClientBatchDeletePresenter;
import com.quarinor.zlapp.manager.PollingManager;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.configs.RouterSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClientBlackListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, ClientView, LoadingView {

    /**
     * Shared with the adapter, so changes made here show after notifyDataSetChanged.
     */
    private List<Client> clients = new ArrayList<>();
    private BlackListAdapter adapter;
    private ListView listView;
    private LinearLayout emptyLayout;
    private ClientBatchDeletePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_client_black_list, container, false));
    }

    @Override
    protected void bindViews(View root) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_LIST_DENY_SHOW");
        super.bindViews(root);
        listView = (ListView) root.findViewById(R.id.lv);
        emptyLayout = (LinearLayout) root.findViewById(R.id.ll_no_devices);
    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(R.string.black_users);
        rightTextView.setText(R.string.edit);
        leftTextView.setText(R.string.cancel);

        // This fragment is passed in both as the ClientView and as the LoadingView.
        presenter = new ClientBatchDeletePresenter(this, this);

        adapter = new BlackListAdapter(getActivity(), clients);
        adapter.setDeleteListener(new BlackListAdapter.OnItemDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                // A single-row delete sends a one-item list, the same form the batch path uses.
                List<Client> clientList = new ArrayList<Client>();
                clientList.add(clients.get(position));
                presenter.deleteClients(clientList);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // Without this argument the list stays empty, but the empty layout is not shown.
        if (getArguments() != null && getArguments().getSerializable("blacklist") != null) {
            BundleObj bundleObj = (BundleObj) getArguments().getSerializable("blacklist");
            clients.clear();
            // The BundleObj payload is cast to a Client list without a check.
            clients.addAll((List<Client>) bundleObj.getObject());
            adapter.notifyDataSetChanged();

            // With no clients, editing is disabled and the empty layout is shown.
            if (clients.size() == 0) {
                rightTextView.setEnabled(false);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showLoading(int titleId) {
        showDialog(titleId);
    }

    @Override
    public void updateLoadingTip(int titleId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    private int countChecked() {
        int count = 0;
        for (final Client client : clients) {
            // ++count increments before the value is assigned back, so each checked client adds
            // one.
            count = client.isChecked() ? ++count : count;
        }

        return count;
    }

    private List<Client> getCheckedClients() {
        List<Client> list = new ArrayList<>();

        for (final Client client : clients) {
            if (client.isChecked()) {
                list.add(client);
            }
        }

        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.tv_actionbar_left:
                // The left button cancels edit mode: selection is turned off and the bar goes back
                // to Edit with the back button.
                adapter.setSelectable(false);

                leftTextView.setVisibility(View.GONE);
                rightTextView.setText(R.string.edit);
                rightTextView.setEnabled(true);
                backButton.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_actionbar_right:
                if (adapter.isSelectable()) {
                    // Without router info the tap does nothing and edit mode stays on.
                    if (RouterSession.getInstance().getRouterInfo() != null) {
                        presenter.deleteClients(getCheckedClients());
                    }
                } else {
                    // Entering edit mode: the right button becomes Unfreeze and stays disabled
                    // until a row is checked.
                    leftTextView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);

                    rightTextView.setText(R.string.unfreeze);
                    rightTextView.setEnabled(false);
                    adapter.setSelectable(true);
                }

                break;

            default:
                break;
        }
    }

    private void updateUnfreezeButton(int count) {
        String text;
        // Example: two checked clients give the unfreeze label followed by "(2)" and an enabled
        // button; zero gives the bare label with the button disabled.
        if (count == 0) {
            text = getResources().getString(R.string.unfreeze);
            rightTextView.setEnabled(false);
        } else {
            text = String.format("%s(%s)", getResources().getString(R.string.unfreeze), count);
            rightTextView.setEnabled(true);
        }

        rightTextView.setText(text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Rows toggle only in edit mode; otherwise taps are ignored.
        if (adapter.isSelectable()) {
            final Client client = clients.get(position);
            client.setChecked(!client.isChecked());

            adapter.notifyDataSetChanged();
            updateUnfreezeButton(countChecked());
        }
    }

    @Override
    public void onClientsLoaded(List<Client> clients) {
        if (clients != null && clients.size() > 0) {
            // Only the first returned client is matched by MAC. The break leaves the loop right
            // after the remove, so the for-each iterator never steps over the changed list, which
            // would throw ConcurrentModificationException.
            for (final Client client : this.clients) {
                if (clients.get(0).getMAC().equals(client.getMAC())) {
                    this.clients.remove(client);
                    break;
                }
            }

            // The client is marked as no longer blocked before it is posted with the flag true.
            clients.get(0).setBlockUser("0");
            EventBus.getDefault().post(new ClientEvent(clients.get(0), true));
        }

        FileLogger.verbose("剩余", "count=" + this.clients.size());
        adapter.notifyDataSetChanged();

        // 重置本页
        adapter.setSelectable(false);

        leftTextView.setVisibility(View.GONE);
        rightTextView.setText(R.string.edit);
        rightTextView.setEnabled(true);
        backButton.setVisibility(View.VISIBLE);

        if (this.clients.size() == 0) {
            rightTextView.setEnabled(false);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Polling is switched back on after every result, even an empty one.
        PollingManager.getInstance().setEnabled(true);
    }

    @Override
    public void onClientAdded(Client client) {
        DeviceUtils.showToast(getContext(), R.string.can_not_delete);
    }
}
