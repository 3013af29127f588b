/*
 * Shows the "more" settings menu and routes its four rows through onClick. The FAQ row first pings
 * the network, then opens one of two FAQ pages depending on which callback fires. The update row
 * delegates to AppUpdateManager, and the help row requires a nickname before it opens the help
 * page. The fragment is registered with EventBus from initData until onDestroy. During that time,
 * onResume posts a FlagHolderEvent built from the cached update response, and this same fragment's
 * subscriber turns it into the update row's hint text.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.AppUpdateManager;
import com.quarinor.zlapp.events.HelpRequestEvent;
import com.quarinor.zlapp.events.FlagHolderEvent;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.configs.RouterSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreSettingFragment extends BaseFragment {

    private SettingBar checkUpdateBar;
    private SettingBar oneKeySpeakBar;
    private SettingBar aboutUsBar;
    private SettingBar frequentQuestionBar;


    private boolean checkingUpdate = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_more_setting, container, false));
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        checkUpdateBar = (SettingBar) root.findViewById(R.id.sb_check_update);
        oneKeySpeakBar = (SettingBar) root.findViewById(R.id.sb_one_key_speak);
        aboutUsBar = (SettingBar) root.findViewById(R.id.sb_about_us);
        frequentQuestionBar = (SettingBar) root.findViewById(R.id.frequent_question);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registering here lets the subscribers below receive both the FlagHolderEvent that this
        // fragment posts in onResume and any HelpRequestEvent.
        EventBus.getDefault().register(this);

        titleView.setText(R.string.more);
        checkUpdateBar.setOnClickListener(this);
        oneKeySpeakBar.setOnClickListener(this);
        aboutUsBar.setOnClickListener(this);
        frequentQuestionBar.setOnClickListener(this);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.frequent_question:
                // A dialog is shown while the ping runs. Both page-opening callbacks dismiss it
                // first; onStart leaves it up.
                showDialog(R.string.empty);

                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_019"));


                // The onProgress callback opens the hosted FAQ page, and onFinish opens
                // WebViewUtils2.FAQ_PAGE_URL instead. Both use the same title.
                NetworkPinger.getInstance().ping(1, 1,
                        new ThreeStepCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress() {
                                dismissDialog();
                                WebViewUtils2.openUrl(getContext(), "https://files.example/apph5/embed/FandQ.html", "常见问题");
                            }

                            @Override
                            public void onFinish() {
                                dismissDialog();
                                WebViewUtils2
                                        .openUrl(getContext(), WebViewUtils2.FAQ_PAGE_URL, "常见问题");
                            }
                        });

                break;
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getContext(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_about_us:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new AccountAboutUsFragment(), null);
                break;
            case R.id.sb_check_update:
                Log.d("SY","手动检查APP升级打点");
                UMengUtils.logEvent(MoreSettingFragment.this.getContext(), "APP_UPDATE_CHECK");
                // The result arrives asynchronously. The update row's hint is set only by the
                // FlagHolderEvent subscriber, not here.
                AppUpdateManager.getInstance().checkUpdate(getContext());
                break;
            case R.id.sb_one_key_speak:
                // An empty nickname leads to a confirm dialog. Confirming starts the delegate
                // activity with isFromHelp set to true; otherwise the help page is pushed
                // directly.
                if (TextUtils.isEmpty(AppPreferences.getInstance().getUserName())) {
                    DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.set_nickname_first, R.string.go_to_set, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onConfirm() {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromHelp", true);
                            startDelegateActivityWithBundle(134, bundle);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                            new HelpAndSuggestionFragment(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pings the network first. In onProgress it attaches the last login router's description to
     * the feedback extra info, when that description is not blank, and opens the feedback screen.
     * In onFinish it shows a network-unavailable toast, writes a log line and records a failure
     * event.
     */
    private void openFeedback() {
        NetworkPinger.getInstance().ping(1, 1,
                new ThreeStepCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {
                        JSONObject extInfo = new JSONObject();
                        if (!StringUtils2.isBlank(RouterSession.getInstance().loadLastLoginRouter().describe())) {
                            try {
                                // A JSONException is only printed. In that case the extra info is
                                // not attached, but the feedback screen still opens.
                                extInfo.put(ZLApplication.getInstance().getString(R.string.feedback_router_info), RouterSession.getInstance().loadLastLoginRouter().describe());
                                FeedbackAPI.setAppExtInfo(extInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        FeedbackAPI.openFeedbackActivity();
                    }

                    @Override
                    public void onFinish() {
                        DeviceUtils.showToast(ZLApplication.getInstance(),
                                R.string.feedback_network_unavailable);
                        FileLogger.debug(MoreSettingFragment.this.getTag(), "APP意见反馈失败打点");
                        UMengUtils.logEvent(ZLApplication.getInstance(), "APP_ONE_KEY_SPEAK_FAIL");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagHolderEvent event) {
        // A true flag shows the new-version hint and false shows the up-to-date hint.
        int hint_id = event.flag ? R.string.update_app_tip_has_new_version : R.string.update_app_tip_no_new_version;
        checkUpdateBar.setDetailResult(getString(hint_id));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HelpRequestEvent event) {
        FragmentStackUtils
                .pushFragment(getActivity(), R.id.rootView, this,
                        new HelpAndSuggestionFragment(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkingUpdate = false;
        // When no update response has been cached, nothing is posted and the update row keeps
        // whatever hint it already has.
        BussinessCheckUpdateModel.Response response = AppPreferences.getInstance().getAppUpdateQueryResponse();
        if (response != null) {
            EventBus.getDefault().post(new FlagHolderEvent(AppUpdateManager.shouldPromptUpdate(response, getContext())));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so events posted after destruction do not reach
        // this fragment's views.
        EventBus.getDefault().unregister(this);
    }
}
