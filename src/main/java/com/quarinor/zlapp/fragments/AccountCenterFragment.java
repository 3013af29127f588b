/*
 * bindViews finds the header views and builds each row through bar(), which titles the row and
 * routes its clicks to onClick. initData registers on EventBus and fills the header and the unread
 * dot, and onResume fills them again. Every row click goes through open(), which replaces the
 * target with the login page when no cloud account is logged in, except for more settings.
 * EventBus events refresh the header or the dot, and a sticky OpenMessageEvent opens the message
 * center. Registration in initData is paired with unregistration in onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.AvatarUploadedEvent;
import com.quarinor.zlapp.events.CountEvent;
import com.quarinor.zlapp.events.LogoutEvent;
import com.quarinor.zlapp.events.MessageChangedEvent;
import com.quarinor.zlapp.events.OpenMessageEvent;
import com.quarinor.zlapp.events.TextValueEvent;
import com.quarinor.zlapp.events.UserInfoUpdatedEvent;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.views.ImageField;
import com.quarinor.zlapp.views.SettingBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "me" tab of MainActivity (page 4). The header shows the cloud account's avatar, nickname
 * and user name and opens the profile, or the login when no cloud account is logged in. The rows
 * open the account pages in DelegateActivity. Back on this tab returns to the home tab.
 */
public class AccountCenterFragment extends BaseFragment {

    /**
     * Set in bindViews. Both refresh methods null-check a view first, so they are harmless if
     * called before the views exist.
     */
    private View userInfoLayout;
    private ImageField avatarField;
    private TextView nicknameText;
    private TextView accountText;
    private SettingBar messageBar;
    private SettingBar creditsBar;
    private SettingBar scoreRulesBar;
    private SettingBar giftBar;
    private SettingBar marketBar;
    private SettingBar boughtServiceBar;
    private SettingBar accountSettingBar;
    private SettingBar moreSettingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_account_center, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        userInfoLayout = view.findViewById(R.id.rl_user_info);
        avatarField = view.findViewById(R.id.if_avatar);
        nicknameText = view.findViewById(R.id.tv_nickname);
        accountText = view.findViewById(R.id.tv_account);
        // Each row's id is also its case in onClick, so a new row needs both a bar() call here and
        // a case there.
        messageBar = bar(view, R.id.sb_message_center, R.string.title_message_center);
        creditsBar = bar(view, R.id.sb_credits_detail, R.string.credits_detail);
        scoreRulesBar = bar(view, R.id.sb_score_rules, R.string.score_rules);
        giftBar = bar(view, R.id.sb_my_gift, R.string.my_gift);
        marketBar = bar(view, R.id.sb_my_market, R.string.my_market);
        boughtServiceBar = bar(view, R.id.sb_bought_service, R.string.purchase_service);
        accountSettingBar = bar(view, R.id.sb_account_setting, R.string.account_settings);
        moreSettingBar = bar(view, R.id.sb_more_setting, R.string.more_settings);
    }

    private SettingBar bar(View view, int id, int titleId) {
        SettingBar settingBar = view.findViewById(id);
        settingBar.setTitle(getString(titleId));
        settingBar.setOnClickListener(this);
        return settingBar;
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.main_center);
        // The page is a tab, so it hides the back button, and handleBack deals with the back key
        // instead.
        backButton.setVisibility(View.GONE);
        userInfoLayout.setOnClickListener(this);
        // EventBus rejects a second register of the same subscriber, so the check keeps a repeated
        // initData from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshUserInfo();
        refreshUnread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing again on resume shows changes made on the pages opened from here when the
        // user comes back.
        refreshUserInfo();
        refreshUnread();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in initData, so the destroyed fragment receives no further
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshUserInfo() {
        if (nicknameText == null) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance();
        if (preferences.isCloudLoggedIn()) {
            String nickname = preferences.getUserName();
            // An empty stored nickname shows the "unsetting" text instead of a blank.
            nicknameText.setText(TextUtils.isEmpty(nickname) ? getString(R.string.unsetting) : nickname);
            accountText.setText(preferences.getCloudUsername());
            accountText.setVisibility(View.VISIBLE);
            String avatarUrl = preferences.getAvatarDownloadInfo();
            // The avatar is loaded only for a non-empty URL. Otherwise the field keeps whatever it
            // already shows.
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarField.loadAvatar(avatarUrl);
            }
        } else {
            nicknameText.setText(R.string.not_login_right_now);
            accountText.setVisibility(View.GONE);
        }
    }

    private void refreshUnread() {
        if (messageBar == null) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance();
        // The dot is on if any of the three unread flags is set, and off only when all three are
        // clear.
        messageBar.setMessageUnread(preferences.isMessageUnread()
                || preferences.isNotificationUnread() || preferences.isPrivateMessageUnread());
    }

    /**
     * MainActivity hands the back key to this tab: it goes back to the home tab.
     */
    public void handleBack() {
        EventBus.getDefault().post(new CountEvent(0));
    }

    /**
     * Pages other than settings need a logged-in cloud account; without one the login opens.
     */
    private void open(int type) {
        // For example, account settings without a login opens the login page, while more settings
        // opens either way.
        if (type != DelegateActivity.F_MORE_SETTING && !AppPreferences.getInstance().isCloudLoggedIn()) {
            startDelegateActivity(DelegateActivity.F_ACCOUNT_LOGIN);
        } else {
            startDelegateActivity(type);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info:
                open(DelegateActivity.F_ACCOUNT_DETAIL);
                break;
            case R.id.sb_message_center:
                open(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER);
                break;
            case R.id.sb_credits_detail:
                open(DelegateActivity.F_CREDITS_DETAIL);
                break;
            case R.id.sb_score_rules:
                open(DelegateActivity.F_SCORE_RULES);
                break;
            case R.id.sb_my_gift:
                // Logged out, open() turns this into the login page. Logged in, the gift page
                // opens with a type argument.
                if (!AppPreferences.getInstance().isCloudLoggedIn()) {
                    open(DelegateActivity.F_MYGIFT);
                } else {
                    Bundle gift = new Bundle();
                    gift.putInt("type", 2); // the gift list, as FunctionDispatcher opens it for FUNC_11
                    startDelegateActivityWithBundle(DelegateActivity.F_MYGIFT, gift);
                }
                break;
            case R.id.sb_my_market:
                open(DelegateActivity.F_MY_MARKET);
                break;
            case R.id.sb_bought_service:
                open(DelegateActivity.F_ME_BOUGHT_SERVICE);
                break;
            case R.id.sb_account_setting:
                open(DelegateActivity.F_ACCOUNT_SETTING);
                break;
            case R.id.sb_more_setting:
                open(DelegateActivity.F_MORE_SETTING);
                break;
            default:
                break;
        }
    }

    /**
     * Sticky, so an OpenMessageEvent posted before this fragment registered is still delivered
     * when it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(OpenMessageEvent event) {
        // Removing the sticky event makes it act once, so a later registration does not open the
        // message center again.
        EventBus.getDefault().removeStickyEvent(event);
        open(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageChangedEvent event) {
        refreshUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdatedEvent event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextValueEvent event) {
        // NicknameEditFragment posts this after saving a name. The refresh then reads the new name
        // from AppPreferences.
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AvatarUploadedEvent event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        // The logged-out flag is cleared before the refresh, so the header switches to the
        // not-logged-in text and the dot is recomputed.
        AppPreferences.getInstance().setCloudLoggedIn(false);
        startDelegateActivity(DelegateActivity.F_ACCOUNT_LOGIN);
        refreshUserInfo();
        refreshUnread();
    }
}
