/*
 * Shows which cloud account a router or extender is bound to, and lets the user unbind it or start
 * a new bind. initData sets the title and asks BindAccountPresenter for the accounts linked to the
 * session router's MAC. The presenter answers through onAccountsLoaded, onLoading, onEmpty and
 * onFinish, and drives the progress dialog through the LoadingView methods. Loaded accounts are
 * kept in bindAccounts and handed back to the presenter when the user unbinds. After a successful
 * unbind, unbindOtherAccounts prepares a NoteEvent that is posted only when the user presses back.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.NoteEvent;
import com.quarinor.zlapp.events.PositionEvent2;
import com.quarinor.zlapp.events.RouterModeChangedEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts.Account;
import com.quarinor.zlapp.presenter.BindAccountPresenter;
import com.quarinor.zlapp.presenter.view.BindAccountCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingUnBindAccountFragment extends BaseFragment implements LoadingView, BindAccountCallback {

    private RelativeLayout existBindedAccountLayout;
    private RelativeLayout failToGetAccountLayout;
    private LinearLayout noAccountsLayout;
    private TextView bindedAccountText;
    private Button unbindButton;
    private Button retryButton;
    private BindAccountPresenter presenter;
    /**
     * Accounts from every onAccountsLoaded call, appended rather than replaced. Both the unbind
     * request and unbindOtherAccounts read this list.
     */
    private List<Account> bindAccounts = new ArrayList<>();
    private LinearLayout addAccountsLayout;
    private TextView tipGoBindText;
    private TextView unbindSuccessText;
    private Button bindButton;
    /**
     * Event posted on back when hasUnbindEvent is set. unbindOtherAccounts either fills in its
     * note or swaps it for a fresh instance with no note.
     */
    private NoteEvent unbindOtherAccountEvent = new NoteEvent();
    /**
     * Set only by unbindOtherAccounts; it decides whether the back button posts
     * unbindOtherAccountEvent.
     */
    private boolean hasUnbindEvent = false;
    /**
     * Read from RouterSession once in initData and used to pick extender or router wording;
     * onEmpty reads the session again instead of using it.
     */
    private boolean isExtension = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bind_account_list, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        noAccountsLayout = (LinearLayout) v.findViewById(R.id.ll_no_accounts);
        unbindButton = (Button) v.findViewById(R.id.bt_unbind);
        bindedAccountText = (TextView) v.findViewById(R.id.tv_binded_account);
        existBindedAccountLayout = (RelativeLayout) v.findViewById(R.id.rl_exist_binded_account);
        failToGetAccountLayout = (RelativeLayout) v.findViewById(R.id.rl_fail_to_get_account);
        retryButton = (Button) v.findViewById(R.id.bt_setting_retry);
        addAccountsLayout = (LinearLayout) v.findViewById(R.id.ll_add_accounts);
        bindButton = (Button) v.findViewById(R.id.bt_bind);
        unbindSuccessText = (TextView) v.findViewById(R.id.tv_unbind_success);
        tipGoBindText = (TextView) v.findViewById(R.id.tv_tip_go_bind);
    }

    @Override
    protected void initData() {
        super.initData();
        isExtension = RouterSession.getInstance().isExtension();
        // A retry limit of exactly 12 selects the unbind titles, and any other value selects the
        // bind titles. onEmpty branches on the same test.
        if (RouterSession.getInstance().getRetryLimit() == 12) {
            titleView.setText(isExtension ? R.string.title_unbind_extension : R.string.title_unbind_router);
        } else {
            titleView.setText(isExtension ? R.string.title_bind_extension : R.string.title_bind_router);
        }
        presenter = new BindAccountPresenter(this, this);
        unbindButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // When the session has no router info no request is made, so the layouts stay unchanged
        // until the retry button is used.
        if (RouterSession.getInstance().getRouterInfo() != null) {
            presenter.fetchBindAccounts(RouterSession.getInstance().getRouterInfo().getMAC());
        }
    }

    @Override
    public void onAccountsLoaded(List<Account> accounts) {
        // A null or empty list counts as having no bound account.
        if (accounts != null && accounts.size() > 0) {
            existBindedAccountLayout.setVisibility(View.VISIBLE);
            failToGetAccountLayout.setVisibility(View.GONE);
            addAccountsLayout.setVisibility(View.GONE);
            bindAccounts.addAll(accounts);
            // Only the first account is shown. A phone that is null or blank falls back to showing
            // that account's email.
            if (accounts.get(0).getPhone() != null && !(accounts.get(0).getPhone().trim().equals(""))) {
                // Keeps the phone from index 7 onward, so an 11-character number yields its last 4
                // characters for the masked format string.
                String keyWord = accounts.get(0).getPhone().substring(7);
                // If the phone matches the session's login phone (ignoring case), the fixed
                // self-bound text is shown with no masked number.
                if (accounts.get(0).getPhone().equalsIgnoreCase(RouterSession.getInstance().getLoginPhone())) {
                    bindedAccountText.setText((isExtension ? R.string.extension_already_bind_account_self : R.string.already_bind_account_self));
                } else {
                    SpannableStringBuilder ssb;
                    String s = String.format((isExtension ? getString(R.string.extension_already_bind_account) : getString(R.string.already_bind_account)), keyWord);
                    ssb = new SpannableStringBuilder(s);
                    // Colours from the first "***" in the formatted text up to the start of the
                    // literal that follows it, so the format resource must contain both, in that
                    // order.
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)),
                            s.indexOf("***"), s.indexOf("绑定"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    bindedAccountText.setText(ssb);
                }
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder(accounts.get(0).getEmail());
                ssb.setSpan(new ForegroundColorSpan(ZLApplication.getInstance().getResources().getColor(R.color.warm_grey)), 0, accounts.get(0).getEmail().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // append adds the coloured email after whatever the text view already holds,
                // rather than replacing it.
                bindedAccountText.append(ssb);
            }
        } else {
            // With no accounts, the action-bar right text is disabled and only the no-accounts
            // layout is shown.
            rightTextView.setEnabled(false);
            addAccountsLayout.setVisibility(View.GONE);
            noAccountsLayout.setVisibility(View.VISIBLE);
            existBindedAccountLayout.setVisibility(View.GONE);
            failToGetAccountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoading() {
        // Disables the right text and reveals the failure layout, which holds the retry button.
        rightTextView.setEnabled(false);
        failToGetAccountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmpty() {
        // Logged as a successful unbind, so this callback marks the success of
        // presenter.unbindAccounts.
        UMengUtils.logEvent(getContext(), "SETPAGE_CLOUDUSER_UNBIND_SUCCESS");
        // Uses the accounts still held in bindAccounts, which this class never clears.
        unbindOtherAccounts(bindAccounts);
        DeviceUtils.showToast2(getView(), isExtension ? "扩展器解绑成功" : "路由器解绑成功");
        // Same retry-limit test as initData. With 12, the screen leaves at once after posting
        // PositionEvent2(10); otherwise the screen stays and switches to the re-bind prompt.
        if (RouterSession.getInstance().getRetryLimit() == 12) {
            FragmentStackUtils.goBack(getActivity());
            EventBus.getDefault().post(new PositionEvent2(10));
        } else {
            EventBus.getDefault().post(new PositionEvent2(10));
            if (bindAccounts.size() == 0) {
                existBindedAccountLayout.setVisibility(View.GONE);
                noAccountsLayout.setVisibility(View.GONE);
            }
            // Tells subscribers the router mode changed, then swaps the account layout for the
            // add-accounts layout, using extender or router text read fresh from the session.
            EventBus.getDefault().post(new RouterModeChangedEvent());
            existBindedAccountLayout.setVisibility(View.GONE);
            unbindSuccessText.setText(RouterSession.getInstance().isExtension() ? R.string.extension_unbind_success : R.string.router_unbind_success);
            tipGoBindText.setText(RouterSession.getInstance().isExtension() ? R.string.extension_tip_go_bind : R.string.router_tip_go_bind);
            addAccountsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when logged in to the cloud and the current router exists, is not in REMOTE mode,
     * and the session is ready. Each account is compared with the cloud username by phone or
     * email. A match clears the router's local rename, replaces the event with one that has no
     * note, and stops. A non-match clears the rename, tags the event UNBINDOTHERACCOUNT, and may
     * set a pending bind. Example: with [other, self], the first pass tags the event and the
     * second replaces it, so back posts an event with no note.
     */
    private void unbindOtherAccounts(List<Account> accounts) {
        if (!AppPreferences.getInstance().isCloudLoggedIn()) {
            return;
        }
        CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance()
                .getCurrentRouter();
        if (currentRouter != null && currentRouter.getMode() != RouterNetMode.REMOTE
                && RouterSession.getInstance().isReady()) {
            for (Account account : accounts) {
                if (account.getPhone().equals(AppPreferences.getInstance().getCloudUsername()) || account.getEmail().equals(AppPreferences.getInstance().getCloudUsername())) {
                    AppPreferences.getInstance().removeLocalRouterRename(currentRouter.getMacAdd());
                    unbindOtherAccountEvent = new NoteEvent();
                    hasUnbindEvent = true;
                    return;
                } else {
                    AppPreferences.getInstance().removeLocalRouterRename(currentRouter.getMacAdd());
                    unbindOtherAccountEvent.setNote("UNBINDOTHERACCOUNT");
                    hasUnbindEvent = true;
                    String mac = RouterSession.getInstance().getRouterMac();
                    // A pending bind is requested only when no device flag is stored for this
                    // router MAC and cloud username.
                    if (!AppPreferences.getInstance().isDeviceFlagSet(mac, AppPreferences.getInstance().getCloudUsername())) {
                        RouterSession.getInstance().setPendingBind(true);
                    }
                }
            }
        }
    }

    @Override
    public void onFinish() {
        // Logged as a failed unbind; the layouts are left as they were.
        UMengUtils.logEvent(getContext(), "SETPAGE_CLOUDUSER_UNBIND_FAIL");
        DeviceUtils.showToast(getActivity(), isExtension ? "扩展器解绑失败" : "路由器解绑失败");
    }

    @Override
    public void showLoading(int tip) {
        showDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Returns the field itself, so the presenter receives the same list object the fragment keeps.
     */
    private List<Account> getAccounts() {
        return bindAccounts;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The stored event is posted before leaving, and only after unbindOtherAccounts
                // has set the flag.
                if (hasUnbindEvent) {
                    EventBus.getDefault().post(unbindOtherAccountEvent);
                }
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_unbind:
                // Without router info the button does nothing. The MAC is read again inside
                // onConfirm when the user accepts.
                if (RouterSession.getInstance().getRouterInfo() != null) {
                    DialogManager.getInstance().showConfirmDialogById(getContext(),
                            isExtension ? R.string.extension_unbind_account_tip : R.string.unbind_account_tip,
                            new ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onConfirm() {
                                    UMengUtils.logEvent(getContext(), "SETPAGE_CLOUDUSER_UNBIND_START");
                                    // Unbinds every loaded account in one presenter call. onEmpty
                                    // and onFinish log the success and failure events for this
                                    // request.
                                    presenter.unbindAccounts(getAccounts(), RouterSession.getInstance().getRouterInfo().getMAC());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
            case R.id.bt_setting_retry:
                if (RouterSession.getInstance().getRouterInfo() != null) {
                    // Repeats the fetch from initData; its results are appended to bindAccounts.
                    presenter.fetchBindAccounts(RouterSession.getInstance().getRouterInfo().getMAC());
                }
                break;
            case R.id.bt_bind:
                // Starts a cloud bind with false, clears the pending-bind flag that
                // unbindOtherAccounts may have set, and closes the whole activity, not just this
                // fragment.
                CloudBindManager.getInstance().bind(false);
                RouterSession.getInstance().setPendingBind(false);
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
