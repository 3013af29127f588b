/*
 * Shared base for the app's fragments: initView binds the optional action-bar and reload-panel
 * views by id, then runs the subclass hooks initData and initExtraViews, and sends each bound
 * click to onClick. The show and hide methods switch the reload panel between its loading, retry
 * and error states, and most of them null-check the views a layout may lack. One lazily created
 * loading dialog is reused by showDialog and showBlockingDialog, dismissed by the error and hide
 * methods, and dropped in onDestroy. Lifecycle hooks report page start and end to the analytics
 * agent, and helper methods launch the delegate and main activities with intent extras.
 */
package com.quarinor.zlapp.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.activities.RouterGuideActivity;
import com.quarinor.zlapp.fragments.ExtenderWirelessExtendFragment;
import com.quarinor.zlapp.fragments.StorageManageFragment;
import com.quarinor.zlapp.fragments.TransferListFragment;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.PullDownList;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.views.ViiLoadingDialog2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Base class for all fragments.
 *
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * One loading dialog, reused by showDialog and showBlockingDialog. It is created on first use
     * and set to null in onDestroy, so the next show builds a new one for the current activity.
     */
    protected ViiLoadingDialog2 loadingDialog;
    /**
     * Nothing here assigns this dialog; subclasses set it. hidePopups hides it and onDestroy
     * dismisses it.
     */
    protected TipDialog2 hideableDialog;
    /**
     * isPopupShowing checks only this popup, and hidePopups hides it without dismissing it.
     */
    protected ConfirmDialog2 popupWindow;
    protected TextView titleView;
    protected ImageView backButton;
    protected TextView leftTextView;
    protected TextView rightAnotherTextView;
    protected TextView rightTextView;
    protected ImageView rightImageView;
    protected PullDownList pullDownList;
    protected RelativeLayout actionBar;
    protected ImageView errorImage;
    /**
     * showDialog resets this to false each time it shows the dialog, and the dialog's cancel
     * listener sets it to true. isDialogCancelled therefore reports on the most recent showDialog
     * only.
     */
    private boolean dialogCancelled = false;

    private TextView errorInfoText;

    private ImageView loadingImage;

    private LinearLayout loadingLayout;

    private LinearLayout retryLayout;
    private TextView loginButton;
    private TextView loadingText;
    /**
     * Outer container of the loading/retry panel; every panel-state method toggles it.
     */
    private RelativeLayout reloadLayout;

    /**
     * Initialize the main interface of the fragment.
     */
    protected View initView(View fragmentView) {
        // Tells the push agent the app has started each time a fragment view is set up, before any
        // view work.
        PushAgent.getInstance(getContext()).onAppStart();

        // Views are bound before initData so that subclass data loading can already write to the
        // title, action-bar and reload views. initExtraViews runs last and can use both.
        bindViews(fragmentView);
        initData();

        initExtraViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, so each subclass is tracked
        // separately. It pairs with the matching onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Adds the delta to the view's current layout height, e.g. 120 plus 48 gives 168. The view
     * must already have layout params, and the stored height should be a pixel value rather than a
     * match-parent or wrap-content constant, because the delta is added to it directly.
     */
    protected void adjustHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        FileLogger.verbose("params.height", "params.height = " + params.height);
        params.height += height;
        view.setLayoutParams(params);
    }

    /**
     * Whether the dialog has been cancelled
     */
    public boolean isDialogCancelled() {
        return dialogCancelled;
    }

    /**
     * Bind the internal view model, optional method.
     */
    protected void bindViews(View view) {
        // Any of these ids may be missing from a subclass layout. The field then stays null and
        // the guards below skip wiring it.
        actionBar = view.findViewById(R.id.actionbar);
        titleView = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.iv_back);
        leftTextView = view.findViewById(R.id.tv_actionbar_left);
        rightTextView = view.findViewById(R.id.tv_actionbar_right);
        rightAnotherTextView = view.findViewById(R.id.tv_actionbar_right_another);
        rightImageView = view.findViewById(R.id.iv_right);

        // Each bound action-bar control reports to this fragment's onClick. Subclasses override
        // onClick and tell the controls apart by view.
        if (null != backButton) {
            backButton.setOnClickListener(this);
        }

        if (null != leftTextView) {
            leftTextView.setOnClickListener(this);
        }

        if (null != rightTextView) {
            rightTextView.setOnClickListener(this);
        }

        if (null != rightAnotherTextView) {
            rightAnotherTextView.setOnClickListener(this);
        }

        if (null != rightImageView) {
            rightImageView.setOnClickListener(this);
        }
        // The reload views are bound in the same pass. An override of bindViews must call super to
        // keep both the action-bar clicks and the reload panel.
        bindReloadViews(view);
    }

    /**
     * bind the reload view model.
     */
    private void bindReloadViews(View view) {
        // Optional binding for the reload panel. The retry area and the login button also forward
        // their clicks to onClick.
        reloadLayout = view.findViewById(R.id.rl_reload);
        loadingLayout = view.findViewById(R.id.ll_loading);
        retryLayout = view.findViewById(R.id.ll_retry);
        loadingText = view.findViewById(R.id.tv_load);
        errorImage = view.findViewById(R.id.tv_error_image);
        errorInfoText = view.findViewById(R.id.tv_error_info);
        loadingImage = view.findViewById(R.id.iv_loading);
        loginButton = view.findViewById(R.id.tv_login);

        if (null != retryLayout) {
            retryLayout.setOnClickListener(this);
        }

        if (null != loginButton) {
            loginButton.setOnClickListener(this);
        }

    }

    /**
     * Hides only the outer panel and leaves the inner states and the loading dialog as they are.
     * hideLoading2 also hides the spinner image and dismisses the dialog.
     */
    public void hideReloadView() {
        if (null != reloadLayout) {
            reloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show loading view.
     */
    protected void showLoading2() {
        // Loading state: container, loading layout and spinner are shown; the retry area and login
        // button are hidden.
        if (null != reloadLayout) {
            reloadLayout.setVisibility(View.VISIBLE);
        }
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (null != retryLayout) {
            retryLayout.setVisibility(View.GONE);
        }
        if (null != loadingImage) {
            loadingImage.setVisibility(View.VISIBLE);
        }
        if (null != loginButton) {
            loginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Show loading text.
     */
    protected void showLoadingText(int executeId) {
        // The text view is used directly, so the layout must contain tv_load. The text is set
        // before the panel is shown.
        this.loadingText.setText(executeId);
        showLoading2();
    }

    /**
     * Show retry view.
     */
    protected void showRetryView() {
        // Switches to the retry state without touching the login button or the error text, so both
        // keep whatever a previous showError set.
        if (null != reloadLayout) {
            reloadLayout.setVisibility(View.VISIBLE);
        }
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (null != retryLayout) {
            retryLayout.setVisibility(View.VISIBLE);
        }
        if (null != loadingImage) {
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Show retry view with error info.
     */
    protected void showErrorInfo(int executeId) {
        // Same retry state as showRetryView, plus the error message. It also hides the login
        // button and dismisses any loading dialog, so one call ends both the inline and the dialog
        // loading indicators.
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
        // This view is used without a check, so the layout must contain rl_reload.
        reloadLayout.setVisibility(View.VISIBLE);
        if (null != retryLayout) {
            retryLayout.setVisibility(View.VISIBLE);
        }
        if (null != errorInfoText) {
            errorInfoText.setText(executeId);
        }
        if (null != loadingImage) {
            loadingImage.setVisibility(View.GONE);
        }
        if (null != loginButton) {
            loginButton.setVisibility(View.GONE);
        }

        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Show error info.
     */
    protected void showError(int executeId, boolean isHasLoginBtn) {
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
        reloadLayout.setVisibility(View.VISIBLE);
        if (null != retryLayout) {
            retryLayout.setVisibility(View.VISIBLE);
        }
        if (null != errorImage) {
            // The no-managed-routers message gets its own image; every other message id uses the
            // generic load-failure image.
            if (executeId == R.string.no_manage_routers) {
                errorImage.setImageResource(R.mipmap.icon_no_router);
            } else {
                errorImage.setImageResource(R.mipmap.icon_load_fail);
            }
        }
        if (null != errorInfoText) {
            errorInfoText.setText(executeId);
        }
        if (null != loadingImage) {
            loadingImage.setVisibility(View.GONE);
        }
        if (null != loginButton) {
            // The button is shown only when isHasLoginBtn is false and is gone when it is true.
            loginButton.setVisibility(isHasLoginBtn ? View.GONE : View.VISIBLE);
        }

        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hide reload layout.
     */
    protected void hideLoading2() {
        // Ends both loading indicators in one call: the panel and spinner are hidden and the
        // dialog is closed.
        if (null != reloadLayout) {
            reloadLayout.setVisibility(View.GONE);
        }
        if (null != loadingImage) {
            loadingImage.setVisibility(View.GONE);
        }
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Set left title in action bar.
     */
    protected void setLeftText2(int executeId) {
        // Also makes the left text visible. setRightText2 below changes only the text and keeps
        // the view's current visibility.
        if (null != leftTextView) {
            leftTextView.setText(executeId);
            leftTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set right title in action bar.
     */
    protected void setRightText2(int executeId) {
        if (null != rightTextView) {
            rightTextView.setText(executeId);
        }
    }

    /**
     * Initialize the way of getting data info, optional method.
     */
    protected void initData() {
    }

    /**
     * click callback.Optional method.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Show loading dialog.
     */
    protected void showDialog(int messageId) {
        // Does nothing while the fragment is detached, because the dialog needs the activity as
        // its context.
        if (null != getActivity()) {
            // The instance is reused. The key and cancel listeners below are replaced on every
            // call, so they always test the messageId passed to the latest showDialog.
            if (loadingDialog == null) {
                loadingDialog = new ViiLoadingDialog2(getActivity());
            }
            // Returning true consumes the key event, including back, and calling show again keeps
            // the dialog on screen. Returning false leaves the key to the dialog, so back cancels
            // it when the dialog is cancelable.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean flag = true;
                    if (getActivity() instanceof DelegateActivity) {
                        final Fragment topFragment = FragmentStackUtils
                                .getTopFragment(getActivity());
                        // Case: a delegate activity with storage management or the transfer list
                        // on top. Keys are swallowed unless the message is loading or linking;
                        // those two stay cancellable so the cancel listener can react to them.
                        if ((topFragment instanceof StorageManageFragment
                                || topFragment instanceof TransferListFragment)
                                && messageId != R.string.loading && messageId != R.string.linking) {
                            loadingDialog.show();
                            return flag;
                        }
                        // With the wireless-extend fragment on top of a delegate activity, keys
                        // are always swallowed, whatever the message.
                        if (topFragment instanceof ExtenderWirelessExtendFragment) {
                            loadingDialog.show();
                            return flag;
                        }
                    }
                    // The same applies to the wireless-extend fragment inside the
                    // first-configuration activity. Every other combination returns false.
                    if (getActivity() instanceof RouterFirstConfigActivity
                            && FragmentStackUtils.getTopFragment(getActivity())
                            instanceof ExtenderWirelessExtendFragment) {
                        loadingDialog.show();
                    } else {
                        flag = false;
                    }

                    return flag;
                }
            });
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Set before any navigation, so callers checking isDialogCancelled see the
                    // cancel.
                    dialogCancelled = true;
                    // In the main, guide and first-configuration activities a cancel never
                    // navigates; the dialog just closes.
                    if (getActivity() != null
                            && !(getActivity() instanceof MainActivity)
                            && !(getActivity() instanceof RouterGuideActivity)
                            && !(getActivity() instanceof RouterFirstConfigActivity)) {
                        if (getActivity() instanceof DelegateActivity) {
                            final Fragment topFragment = FragmentStackUtils
                                    .getTopFragment(getActivity());
                            // With storage management or the transfer list on top, loading only
                            // closes the dialog and linking pops the fragment stack. Any other
                            // message or top fragment leaves the screen where it is.
                            if (topFragment instanceof StorageManageFragment
                                    || topFragment instanceof TransferListFragment) {
                                if (messageId == R.string.loading) {
                                    loadingDialog.dismiss();
                                } else if (messageId == R.string.linking) {
                                    FragmentStackUtils.goBack(getActivity());
                                }
                            }
                        } else {
                            // Any other host activity goes back one step when the dialog is
                            // cancelled.
                            FragmentStackUtils.goBack(getActivity());
                        }
                    }

                }
            });
            // The R.string.empty id shows the spinner with no label.
            if (messageId == R.string.empty) {
                loadingDialog.hideLabel();
            } else {
                loadingDialog.setLabel(messageId);
            }
            // Cleared just before showing, so the flag refers only to this showing.
            dialogCancelled = false;
            loadingDialog.show();
        }
    }

    /**
     * Show blocking dialog
     *
     * @param resId resource id
     */
    protected void showBlockingDialog(int resId) {
        if (null != getActivity()) {
            if (loadingDialog == null) {
                loadingDialog = new ViiLoadingDialog2(getActivity());
            }
            // The shared dialog stays non-cancelable after this, because showDialog does not reset
            // it. Call setDialogCancelable(true) before using the dialog as a cancellable one
            // again.
            loadingDialog.setCancelable(false);
            loadingDialog.setLabel(resId);
            loadingDialog.show();
        }
    }

    /**
     * Set whether the dialog can be canceled.
     */
    protected void setDialogCancelable(boolean flag) {
        if (null != getActivity() && loadingDialog != null) {
            loadingDialog.setCancelable(flag);
        }
    }

    /**
     * Check whether the dialog is showing.
     */
    public boolean isDialogShowing() {
        // Reads the dialog directly, so showDialog or showBlockingDialog must have run since the
        // last onDestroy.
        return loadingDialog.isShowing();
    }

    /**
     * Dismiss loading dialog.
     */
    protected void dismissDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dismiss loading dialog when destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing keeps the dialog window from outliving the activity. Setting the field to
        // null makes the next showDialog build a new dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (hideableDialog != null) {
            hideableDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The back button only supplies a view for hiding the soft keyboard; fragments without one
        // skip this step.
        if (backButton != null) {
            DeviceUtils.hideSoftInput(getActivity(), backButton);
        }
    }

    /**
     * Hide back button.
     */
    public void hideBackButton() {
        // The layout must contain iv_back.
        backButton.setVisibility(View.GONE);
    }

    /**
     * Start delegate activity with the type.
     *
     * @param type Fragment Type in DelegateActivity.
     */
    public void startDelegateActivity(int type) {
        if (null != getActivity()) {
            Intent intent = new Intent(getActivity(), DelegateActivity.class);
            // The fragment type goes under the "type" extra key, the same key the other delegate
            // starters use.
            intent.putExtra("type", type);
            startActivity(intent);
        }

    }

    /**
     * Start delegate activity with the type and flags.
     *
     * @param type Fragment Type in DelegateActivity.
     * @param byWebview if start from webView.
     * @param byCommunity if start from community.
     */
    public void startDelegateActivityWithFlags(int type, boolean byWebview, boolean byCommunity) {
        if (null != getActivity()) {
            Intent intent = new Intent(getActivity(), DelegateActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("byWebview", byWebview);
            intent.putExtra("byCommunity", byCommunity);
            startActivity(intent);
        }

    }

    /**
     * Start delegate activity with the type.
     *
     * @param type Fragment Type in DelegateActivity.
     */
    public void startDelegateActivityWithBundle(int type, Bundle bundle) {
        if (null != getActivity()) {
            Intent intent = new Intent(getActivity(), DelegateActivity.class);
            intent.putExtra("type", type);
            // The caller's bundle goes whole under the "bundle" key, next to the type.
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * Start main activity.
     */
    public void startMainActivity(boolean fromNetworkSetting) {
        if (null != getActivity()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("reload", fromNetworkSetting);
            startActivity(intent);
        }
    }

    /**
     * Like startMainActivity, but also passes the delay in milliseconds under
     * "refreshDelayMillis". The intent is built from the application context, while the fragment
     * still starts it.
     */
    public void startMainActivityWithDelay(boolean fromNetworkSetting, int millis) {
        if (null != getActivity()) {
            Intent intent = new Intent(ZLApplication.getInstance().getApplicationContext(),
                    MainActivity.class);
            intent.putExtra("refreshDelayMillis", millis);
            intent.putExtra("reload", fromNetworkSetting);
            startActivity(intent);
        }
    }

    public void hidePopups() {
        if (null != popupWindow) {
            // Uses hide rather than dismiss, so both can be shown again later.
            popupWindow.hide();
        }
        if (null != hideableDialog) {
            hideableDialog.hide();
        }
    }

    public boolean isPopupShowing() {
        // Only popupWindow counts here; a visible hideableDialog does not.
        return null != popupWindow && popupWindow.isShowing();
    }

    protected void setStatusBarColor3(int color) {
        // Takes a colour value, unlike setStatusBarColorRes, which takes a resource id. Status-bar
        // colouring needs Lollipop (API 21) or later; older devices skip it.
        if (null != getActivity() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color);
        }
    }

    public void setActionBarColor(int id) {
        // id is a colour resource, resolved here. The action bar must have been bound.
        actionBar.setBackgroundColor(getResources().getColor(id));
    }

    /**
     * Initialize the other important ui, optional method.
     */
    protected void initExtraViews(View view) {
    }

    /**
     * Set the color of status bar. The color value was got by resource.
     */
    protected void setStatusBarColorRes(int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            getActivity().getWindow()
                    .setStatusBarColor(getResources().getColor(colorResId));
        }
    }
}
