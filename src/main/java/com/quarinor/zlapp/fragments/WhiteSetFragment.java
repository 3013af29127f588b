/*
 * Edits one client received as the "editClient" argument. originalClient keeps the values as
 * received, while editingClient is the object the views write into. The name, the band-control
 * switch, the two rate seek bars and the removal switch all feed applyEditedValues.
 * refreshSaveState then enables the save text only while isClientChanged finds a difference or
 * removal is checked. Saving sends the edited fields and the removal flag through
 * WhiteListPresenter, and a new host name comes in through updateHostName after ClientNameFragment
 * is pushed. All other presenter and view callbacks are empty except the two save-success ones,
 * which show a toast.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.view.WhiteListCallback;
import com.quarinor.zlapp.presenter.view.ClientListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.ClientListPresenter;
import com.quarinor.zlapp.presenter.WhiteListPresenter;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.TimeFormatter;
import com.quarinor.zlapp.views.CustomSeekBar;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TitleField;
import com.quarinor.zlapp.views.ToastUtil;

import java.util.List;

@Deprecated
public class WhiteSetFragment extends BaseFragment implements WhiteListCallback, ClientListView, LoadingView {

    /**
     * String flags: the removal flag sent on save uses both values, and STATUS_OFF also marks a
     * rate limit as switched off.
     */
    public static final String STATUS_ON = "1";
    public static final String STATUS_OFF = "0";

    private SettingBar hostNameBar;
    private SettingBar bandControlBar;
    private LinearLayout upRateLayout;
    private CustomSeekBar upRateSeekBar;
    private LinearLayout downRateLayout;
    private CustomSeekBar downRateSeekBar;
    private SettingBar removeWhiteListBar;

    private TitleField ipAddressField;
    private TitleField macAddressField;
    private TitleField connectTimeField;

    private String hostNameCache;
    private String macCache;
    private WhiteListPresenter whiteListPresenter;
    private ClientListPresenter clientListPresenter;
    /**
     * Baseline for change detection; this class never writes to it.
     */
    private Client originalClient;
    /**
     * Result of originalClient.cloneClient(); applyEditedValues writes into it and isClientChanged
     * compares it against originalClient.
     */
    private Client editingClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_white_list_set, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        hostNameBar = (SettingBar) view.findViewById(R.id.sb_whitelist_name);
        bandControlBar = (SettingBar) view.findViewById(R.id.sb_whitelist_band_control);
        upRateLayout = (LinearLayout) view.findViewById(R.id.ll_whitelist_up_rate_max);
        upRateSeekBar = (CustomSeekBar) view.findViewById(R.id.seek_bar_whitelist_up_max);
        downRateLayout = (LinearLayout) view.findViewById(R.id.ll_whitelist_down_rate_max);
        downRateSeekBar = (CustomSeekBar) view.findViewById(R.id.seek_bar_whitelist_down_max);
        removeWhiteListBar = (SettingBar) view.findViewById(R.id.sb_remove_whitelist);
        ipAddressField = (TitleField) view.findViewById(R.id.tf_whitelist_ip_address);
        macAddressField = (TitleField) view.findViewById(R.id.tf_whitelist_mac_address);
        connectTimeField = (TitleField) view.findViewById(R.id.tf_whitelist_connect_time);

        titleView.setText(R.string.edit_device);
        rightTextView.setText(R.string.save);
        // Disabled until refreshSaveState finds a change.
        rightTextView.setEnabled(false);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveClient();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentStackUtils.goBack(getActivity());
            }
        });
        // Precondition: the fragment's arguments must hold a Client under "editClient".
        originalClient = (Client) getArguments().get("editClient");
        editingClient = originalClient.cloneClient();
        hostNameBar.setDetailResult(editingClient.getHOSTNAME());
        ipAddressField.setTextContent(originalClient.getIP());
        macAddressField.setTextContent(originalClient.getMAC());
        // An ONLINE value of "0" shows the no-connect-time text; any other value is formatted as
        // days by TimeFormatter.
        if ("0".equals(originalClient.getONLINE())) {
            connectTimeField.setTextContent(getString(R.string.no_connect_time));
        } else {
            connectTimeField.setTextContent(TimeFormatter.formatDays(originalClient.getONLINE()));
        }
        // Band control and the rate bars start from the client's own limits, so a save keeps them.
        String downMax = editingClient.getDownMax();
        String upMax = editingClient.getUpMax();
        // && binds tighter than ||, so the switch turns on when either limit is non-empty and not
        // "0". For example, down "0" with up "512" turns it on, while both limits null leave the
        // bar as inflated.
        if (!TextUtils.isEmpty(downMax) && !STATUS_OFF.equals(downMax) || !TextUtils.isEmpty(upMax) && !STATUS_OFF.equals(upMax)) {
            bandControlBar.setSwitchStatus(10);
        }
        if (!TextUtils.isEmpty(downMax)) {
            // parseIntSafe is used so that a non-numeric stored limit does not throw while the bar
            // is being filled.
            downRateSeekBar.setProgress(StringUtils2.parseIntSafe(downMax));
        }
        if (!TextUtils.isEmpty(upMax)) {
            upRateSeekBar.setProgress(StringUtils2.parseIntSafe(upMax));
        }
        hostNameBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The current name is passed both as the editable content and as the hint.
                bundle.putString("clientNameContent", hostNameBar.getDetailResult());
                bundle.putString("clientNameHint", hostNameBar.getDetailResult());
                // The name chosen in ClientNameFragment comes back through updateHostName.
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, WhiteSetFragment.this,new  ClientNameFragment(), bundle);
            }
        });
        // Toggling band control or removal re-evaluates the save button.
        SwitchView.OnSwitchStatusChangeListener switchListener = new SwitchView.OnSwitchStatusChangeListener() {
            @Override
            public void onSwitchStatusChange(SwitchView view, int status) {
                refreshSaveState();
            }
        };
        bandControlBar.setOnSwitchStatusChangeListener(switchListener);
        removeWhiteListBar.setOnSwitchStatusChangeListener(switchListener);
        // These listeners re-evaluate the save button when a drag ends. Seek-bar positions are
        // read only when refreshSaveState or saveClient runs.
        downRateSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartDrag(SeekBar seekBar) {

            }

            @Override
            public void onStopDrag(SeekBar seekBar) {
                refreshSaveState();
            }
        });
        upRateSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartDrag(SeekBar seekBar) {

            }

            @Override
            public void onStopDrag(SeekBar seekBar) {
                refreshSaveState();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        whiteListPresenter = new WhiteListPresenter(this, this);
        clientListPresenter = new ClientListPresenter(this, this);
    }
    /**
     * Shows the new name, then re-evaluates the save button, because the name alone can make the
     * client differ from the original.
     */
    public void updateHostName(String hostName){
        hostNameBar.setDetailResult(hostName);
        refreshSaveState();
    }

    @Override
    public void showLoading(int action) {

    }

    @Override
    public void updateLoadingTip(int action) {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Applies the view state first, so the comparison sees the current name, switch and bar
     * positions.
     */
    private void refreshSaveState(){
        applyEditedValues();
        if (isClientChanged()){
            rightTextView.setEnabled(true);
        }else {
            rightTextView.setEnabled(false);
        }
    }

    private boolean isClientChanged(){
        // Limits are compared with TextUtils.equals, which treats two nulls as equal. A checked
        // removal switch counts as a change even when every field matches, so it alone enables
        // saving.
        if (!editingClient.getHOSTNAME().equals(originalClient.getHOSTNAME()) || !TextUtils.equals(editingClient.getDownMax(), originalClient.getDownMax()) || !TextUtils.equals(editingClient.getUpMax(), originalClient.getUpMax()) || removeWhiteListBar.isChecked()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * A limit is overwritten only when the client already has a non-null value for it, so a null
     * limit stays null and never registers as a change. For example, original down "200" with the
     * switch off becomes "0"; with the switch on and the bar at 300 it becomes "300".
     */
    private void applyEditedValues(){
        editingClient.setHOSTNAME(hostNameBar.getDetailResult());
        if (this.bandControlBar.isChecked()){
            if (editingClient.getDownMax() != null){
                editingClient.setDownMax(String.valueOf(downRateSeekBar.getProgress()));
            }
            if (editingClient.getUpMax() != null){
                editingClient.setUpMax(String.valueOf(upRateSeekBar.getProgress()));
            }
        }else {
            if (editingClient.getDownMax() != null){
                editingClient.setDownMax(STATUS_OFF);
            }
            if (editingClient.getUpMax() != null){
                editingClient.setUpMax(STATUS_OFF);
            }
        }
    }

    private void saveClient(){
        applyEditedValues();
        // Applies the views once more so the save uses current positions even if no drag or switch
        // event preceded it; removal is sent as "1" or "0", and the client's MAC travels with the
        // values.
        whiteListPresenter.saveWhiteList(editingClient.getHOSTNAME(),editingClient.getDownMax(),editingClient.getUpMax(),removeWhiteListBar.isChecked() ? STATUS_ON : STATUS_OFF, editingClient.getMAC());
    }


    @Override
    public void onSaveSuccess() {
        ToastUtil.show(getActivity(),"setWhiteListOk",Toast.LENGTH_SHORT);
    }

    @Override
    public void showSaveSuccess() {
        ToastUtil.show(getActivity(),"setWhiteListOk",Toast.LENGTH_SHORT);
    }

    @Override
    public void onWhiteListLoaded(int currentPage, List<Client> clients, List<Client> onlineClients, int totalCount) {

    }

    @Override
    public void onWhiteListError(int error) {

    }

    @Override
    public void onNoClients() {

    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClientsUpdated(List<Client> clients) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onClientsPage(List<Client> clients, int page) {

    }

    @Override
    public void onClientsUpdated(boolean isNew, List<Client> clientList) {

    }

    @Override
    public void onLoadFail() {

    }
}
