/*
 * Drives the shared Wi-Fi screen: reward tiers and earnings come from a service, while the sharing
 * state, network name and speed limit come from the router, and a switch turns sharing on or off.
 * SharedWiFiPresenter performs every request and answers through the callback methods here, which
 * update the views and the fields later handed to the settings screen. onResume starts the loads.
 * onParamsLoaded and onCodeError re-post refreshRunnable after 3 s while the switch is on and the
 * fragment is resumed, and onPause or a switch click cancels it. EventBus events from the settings
 * screens update the speed limit and network name, and the loading dialog closes only once three
 * ready flags are set.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.SharedEndTimeBean;
import com.quarinor.zlapp.beans.SharedWiFiBean;
import com.quarinor.zlapp.beans.SharedWiFiEarningsBean;
import com.quarinor.zlapp.beans.SharedWiFiParamsFromRouterBean;
import com.quarinor.zlapp.beans.SharedWiFiParasBean;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.events.ProgressEvent;
import com.quarinor.zlapp.events.TokenEvent;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.presenter.SharedWiFiPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedWifiFullCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DecimalMathUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SwitchView2;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharedWiFiFragment extends BaseFragment implements View.OnClickListener,
        LoadingView, SharedWifiFullCallback, SwitchView2.OnSwitchClickListener {
    private TextView earningsTodayText;
    private TextView accumulatedEarningsText;
    private SwitchView2 switchView;
    private TextView networkNameText;
    private String networkName;
    private TextView rewardParamsOneText;
    private TextView rewardParamsTwoText;
    private TextView rewardParamsThreeText;
    /**
     * Tier parameters keyed by online_time_type 1, 2 and 3. onWifiLoaded only ever assigns them,
     * so a tier missing from a later response keeps its earlier value, and a tier never received
     * goes into the settings bundle as null.
     */
    private SharedWiFiParasBean paras1;
    private SharedWiFiParasBean paras2;
    private SharedWiFiParasBean paras3;
    /**
     * Speed limit from the router or from a ProgressEvent. 0 means no limit and is shown with the
     * no_seek_limit text; any other value is shown as the number followed by the unit text, so 5
     * becomes "5" plus that unit.
     */
    private int seekLimit;
    private String seekLimitString;
    private TextView seekLimitText;
    private TextView ratioText;
    private GridLayout settingLayout;
    private LinearLayout availableLayout;
    private GridLayout unavailableLayout;
    private TextView tvFailInfo;

    private SharedWiFiPresenter presenter;
    /**
     * Created without a Looper argument, so it posts to the thread that built the fragment. It
     * runs refreshRunnable for the router poll, and pending posts are removed in onPause and
     * onSwitchClick.
     */
    private Handler handler = new Handler();
    /**
     * True until the first router result (onParamsLoaded or onCodeError) has been handled. While
     * true, router errors go to a toast; afterwards they are written into tvFailInfo, so each
     * later poll replaces the inline text rather than showing a new toast.
     */
    private boolean firstRequest = true;
    /**
     * Cleared in onPause and set again in onResume. A router result only re-posts the poll while
     * this is true, so a response that arrives after pausing does not restart polling.
     */
    private boolean resumed = true;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes firstRequest as it stands when the runnable runs, which is false once the
            // first router result has been handled.
            presenter.loadRouterSharedWiFiParams(firstRequest);
        }
    };

    /**
     * Set by onDone, onOpen and onSwitchReady and never cleared. hideLoading closes the dialog
     * only after all three are true, and from then on every hideLoading call closes it.
     */
    private boolean earningsReady = false;
    private boolean paramsReady = false;
    private boolean switchReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_shared_wifi, container, false));
    }

    @Override
    public void onDestroy() {
        // Removes the EventBus registration made in bindViews, so the two event handlers stop
        // receiving once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI__FRAGMENT");
        super.bindViews(view);
        // Paired with the unregister in onDestroy. From here on, ProgressEvent and TokenEvent are
        // delivered on the main thread to the handlers near the end of the class.
        EventBus.getDefault().register(this);
        tvFailInfo = (TextView) view.findViewById(R.id.tv_fail_info);
        earningsTodayText = (TextView) view.findViewById(R.id.tv_earnings_in_today);
        accumulatedEarningsText = (TextView) view.findViewById(R.id.tv_accumulated_earnings);
        switchView = (SwitchView2) view.findViewById(R.id.switch_view);
        networkNameText = (TextView) view.findViewById(R.id.tv_network_name);
        rewardParamsOneText = (TextView) view.findViewById(R.id.tv_reward_parameters_one);
        rewardParamsTwoText = (TextView) view.findViewById(R.id.tv_reward_parameters_two);
        rewardParamsThreeText = (TextView) view.findViewById(R.id.tv_reward_parameters_three);
        unavailableLayout = (GridLayout) view.findViewById(R.id.gl_unavailable);
        ratioText = (TextView) view.findViewById(R.id.tv_ratio);
        availableLayout = (LinearLayout) view.findViewById(R.id.ll_available);
        seekLimitText = (TextView) view.findViewById(R.id.tv_seek_limit);
        settingLayout = (GridLayout) view.findViewById(R.id.gl_setting);
    }

    @Override
    protected void initData() {
        super.initData();
        // After the first launch, if the preference still marks shared Wi-Fi as new, posts a
        // FunctionStateEvent with false for this function. It then clears the preference, so later
        // visits skip this block.
        if (!RouterSession.getInstance().isFirstLaunch()
                && AppPreferences.getInstance().isSharedWifiNew()) {
            EventBus.getDefault().post(
                    new FunctionStateEvent(FunctionModule.FunctionType.SharedWiFi, false));
            AppPreferences.getInstance().setSharedWifiNew(false);
        }
        // Starts with the unavailable layout shown; onParamsLoaded switches to the available
        // layout once the router reports sharing on.
        onResult(true);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.shared_wifi);
        titleView.setTextColor(getResources().getColor(R.color.white));
        setRightText2(R.string.wallet);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        switchView.setOnSwitchClickListener(this);
        // The presenter is created last here and is used by onResume, loadData and
        // refreshRunnable, so all of those depend on this having run first.
        presenter = new SharedWiFiPresenter(this, this);
    }

    /**
     * Requests the service-side tier parameters and earnings, whose answers arrive in onWifiLoaded
     * and onEarnings. firstResume is true only during the first onResume.
     */
    private void loadData() {
        presenter.loadSharedWiFiParams(firstResume);
        presenter.loadSharedWiFiEarnings(firstResume);
    }

    private boolean firstResume = true;


    @Override
    public void onResume() {
        super.onResume();
        // loadData reads firstResume before it is cleared, so only the first resume passes true to
        // the presenter.
        loadData();
        firstResume = false;
        resumed = true;
        // Starts the router poll directly; later rounds are scheduled by onParamsLoaded or
        // onCodeError.
        presenter.loadRouterSharedWiFiParams(firstRequest);

    }

    @Override
    public void onPause() {
        // Removing the queued poll and clearing resumed together stop polling: nothing stays
        // queued, and a result still in flight will not re-post.
        handler.removeCallbacks(refreshRunnable);
        resumed = false;
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                UMengUtils.logEvent(getActivity(), "SHARED_WALLET");
                startDelegateActivity(241);
                break;
            // Hands the current tier beans, network name, speed limit with its display text, and
            // the switch state to the settings screen started with 238. Values not yet loaded are
            // sent as null or 0.
            case R.id.gl_setting:
                Bundle bundle = new Bundle();
                bundle.putSerializable("sharedWiFiParasBean1", paras1);
                bundle.putSerializable("sharedWiFiParasBean2", paras2);
                bundle.putSerializable("sharedWiFiParasBean3", paras3);
                bundle.putString("networkName", networkName);
                bundle.putInt("seekLimit", seekLimit);
                bundle.putString("seekLimitString", seekLimitString);
                bundle.putBoolean("buttonState", switchView.isChecked());
                startDelegateActivityWithBundle(238, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Appended in parentheses after the generic error text when onWifiLoaded receives no bean,
     * giving "(-62003)".
     */
    private static final int SHARED_WIFI_SERVICE_FAIL = -62003;//共享wifi详情返回数据为空


    @Override
    public void onWifiLoaded(SharedWiFiBean sharedWiFiBean) {
        // Presenter callbacks can arrive after the fragment is detached, when getActivity() and
        // resources are unavailable, so each callback returns early in that case.
        if (!isAdded()) {
            return;
        }
        if (sharedWiFiBean != null) {
            Log.e("=======", "getParamsSuccess: " + sharedWiFiBean.toString());
            if (sharedWiFiBean.getRet_code() == 0) {
                // Items are sorted into paras1 to paras3 by online_time_type; null items and types
                // other than 1 to 3 are ignored.
                List<SharedWiFiParasBean> list = sharedWiFiBean.getUserParas();
                if (list != null) {
                    for (SharedWiFiParasBean item : list) {
                        if (item != null) {
                            switch (item.getOnline_time_type()) {
                                case 1:
                                    paras1 = item;
                                    break;
                                case 2:
                                    paras2 = item;
                                    break;
                                case 3:
                                    paras3 = item;
                                    break;
                            }
                        }
                    }
                    // Each tier text is the online time formatted by DecimalMathUtils.formatFloat
                    // with 1, then 小时/, then the cost formatted with 2, then 元. Tiers two and
                    // three are made visible only when present; tier one's visibility is not
                    // changed here.
                    if (paras1 != null) {
                        String result = DecimalMathUtils.formatFloat(1, paras1.getOnline_time()) + "小时/" + DecimalMathUtils.formatFloat(2, paras1.getOnline_time_cost()) + "元";
                        rewardParamsOneText.setText(result);
                    }
                    if (paras2 != null) {
                        String result = DecimalMathUtils.formatFloat(1, paras2.getOnline_time()) + "小时/" + DecimalMathUtils.formatFloat(2, paras2.getOnline_time_cost()) + "元";
                        rewardParamsTwoText.setVisibility(View.VISIBLE);
                        rewardParamsTwoText.setText(result);
                    }
                    if (paras3 != null) {
                        String result = DecimalMathUtils.formatFloat(1, paras3.getOnline_time()) + "小时/" + DecimalMathUtils.formatFloat(2, paras3.getOnline_time_cost()) + "元";
                        rewardParamsThreeText.setVisibility(View.VISIBLE);
                        rewardParamsThreeText.setText(result);
                    }
                } else {
                    // A success code with no list is reported with the same -62004 suffix as a
                    // non-zero return code.
                    DeviceUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(" + SHARED_WIFI_SERVICE_ERROR + ")");
                }
            } else {
                // A non-zero ret_code shows the service's own message when it has one, otherwise
                // the generic text with -62004.
                if (TextUtils.isEmpty(sharedWiFiBean.getRet_msg())) {
                    DeviceUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(" + SHARED_WIFI_SERVICE_ERROR + ")");
                } else {
                    DeviceUtils.showToast(getActivity(), sharedWiFiBean.getRet_msg());
                }
            }
        } else {
            DeviceUtils.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(" + SHARED_WIFI_SERVICE_FAIL + ")");
        }

    }
    private static final String SHARED_WIFI_SERVICE_ERROR = "-62004";//共享wifi出错,返回码错误或参数列表为空

    @Override
    public void onFailure(int code, String error) {
        if (!isAdded()) {
            return;
        }
        // A minus sign is prepended to the code in the text, so code 500 shows as "(-500)".
        if (TextUtils.isEmpty(error)) {
            DeviceUtils.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(-" + code + ")");
        } else {
            DeviceUtils.showToast(getActivity(), error);
        }

    }

    private static final int SHARED_WIFI_EARNINGS_SERVICE_FAIL = -63003;//共享wifi收益为空报错
    private static final String SHARED_WIFI_EARNINGS_ERROR = "-63004";//共享wifi收益出错,返回码错误

    @Override
    public void onEarnings(SharedWiFiEarningsBean sharedWiFiEarningsBean) {
        if (!isAdded()) {
            return;
        }
        if (sharedWiFiEarningsBean != null) {
            if (sharedWiFiEarningsBean.getRet_code() == 0) {
                // Empty today or total income is shown as "0.00". A null fall ratio is shown as an
                // empty string; an empty one is shown as is.
                String today_income = sharedWiFiEarningsBean.getToday_income();
                String total_income = sharedWiFiEarningsBean.getTotal_income();
                String fall_ratio = sharedWiFiEarningsBean.getFall_ratio();
                earningsTodayText.setText(TextUtils.isEmpty(today_income) ? "0.00" : today_income);
                accumulatedEarningsText.setText(TextUtils.isEmpty(total_income) ? "0.00" : total_income);
                ratioText.setText(fall_ratio == null ? "" : fall_ratio);
            } else {
                if (TextUtils.isEmpty(sharedWiFiEarningsBean.getRet_msg())) {
                    DeviceUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(" + SHARED_WIFI_EARNINGS_ERROR + ")");
                } else {
                    DeviceUtils.showToast(getActivity(), sharedWiFiEarningsBean.getRet_msg());
                }
            }
        } else {
            DeviceUtils.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(" + SHARED_WIFI_EARNINGS_SERVICE_FAIL + ")");
        }

    }

    @Override
    public void onWarning(int code, String message) {
        if (!isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            DeviceUtils.showToast(getActivity(), message);
        } else {
            DeviceUtils.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.shared_wifi_service_error) + "(-" + code + ")");

        }
    }
    private static final int ROUTER_DATA_NULL = -64003;//路由器数据为空
    private static final String SERVER_ERROR = "-64007";//路由器连接中或连接失败且无原因
    private static final String TIME_OUT = "-64008";//路由器返回未知状态
    @Override
    public void onParamsLoaded(SharedWiFiParamsFromRouterBean sharedWiFiParamsFromRouterBean) {
        if (!isAdded()) {
            return;
        }
        if (sharedWiFiParamsFromRouterBean != null) {
            // Sharing counts as off when scheduleClose is 1, or when scheduleClose is 0 and enable
            // is 0. Every other combination, including scheduleClose values other than 0 and 1,
            // takes the on branch.
            if (1 == sharedWiFiParamsFromRouterBean.getScheduleClose() || (0 == sharedWiFiParamsFromRouterBean.getScheduleClose() && 0 == sharedWiFiParamsFromRouterBean.getEnable())) {
                unavailableLayout.setVisibility(View.VISIBLE);
                availableLayout.setVisibility(View.GONE);
                // In this class 10 is the status used for on and 11 for off, as the result
                // callbacks below also show.
                switchView.setSwitchStatus(11);
                onResult(true);
                tvFailInfo.setVisibility(View.GONE);
            } else {
                unavailableLayout.setVisibility(View.GONE);
                availableLayout.setVisibility(View.VISIBLE);
                switchView.setSwitchStatus(10);
                onResult(false);
                // 路由器连接失败信息
                if ("normal".equals(sharedWiFiParamsFromRouterBean.getStatus())) {
                    // Status "normal" hides the inline error. "connecting" or "fail" reports the
                    // router's reason, or -64007 when there is none; any other status, including
                    // null, reports -64008.
                    tvFailInfo.setVisibility(View.GONE);
                } else if ("connecting".equals(sharedWiFiParamsFromRouterBean.getStatus())
                        || "fail".equals(sharedWiFiParamsFromRouterBean.getStatus())) {
                    if (TextUtils.isEmpty(sharedWiFiParamsFromRouterBean.getReason())) {
                        String result = String.format("%s%s%s%s"
                                , getActivity().getResources().getString(R.string.shared_wifi_service_error)
                                , "("
                                , SERVER_ERROR
                                , ")");
                        // Example: a poll after the first with status "fail" and an empty reason
                        // writes the generic text plus "(-64007)" into tvFailInfo. On the first
                        // request the same text appears as a toast and tvFailInfo stays hidden.
                        if (firstRequest) {
                            tvFailInfo.setVisibility(View.GONE);
                            DeviceUtils.showToast(getActivity(), result);
                        } else {
                            tvFailInfo.setVisibility(View.VISIBLE);
                            tvFailInfo.setText(result);
                        }
                    } else {
                        String result = sharedWiFiParamsFromRouterBean.getReason();
                        if (firstRequest) {
                            tvFailInfo.setVisibility(View.GONE);
                            DeviceUtils.showToast(getActivity(), result);
                        } else {
                            tvFailInfo.setVisibility(View.VISIBLE);
                            tvFailInfo.setText(result);
                        }
                    }
                } else {
                    String result = String.format("%s%s%s%s"
                            , getActivity().getResources().getString(R.string.shared_wifi_service_error)
                            , "("
                            , TIME_OUT
                            , ")");
                    if (firstRequest) {
                        tvFailInfo.setVisibility(View.GONE);
                        DeviceUtils.showToast(getActivity(), result);
                    } else {
                        tvFailInfo.setVisibility(View.VISIBLE);
                        tvFailInfo.setText(result);
                    }
                }
            }
            // SSID and rate are taken from any non-null response, whether sharing is on or off; a
            // null or empty SSID becomes "".
            networkName = TextUtils.isEmpty(sharedWiFiParamsFromRouterBean.getSsid()) ? "" : sharedWiFiParamsFromRouterBean.getSsid();
            networkNameText.setText(networkName);
            // Formatted the same way as in the ProgressEvent handler: rate 0 reads as no limit.
            seekLimit = sharedWiFiParamsFromRouterBean.getRate();
            if (seekLimit == 0) {
                seekLimitString = getString(R.string.no_seek_limit);
            } else {
                seekLimitString = seekLimit + getString(R.string.seek_limit_unit);
            }
            seekLimitText.setText(seekLimitString);
        } else {
            // A null router response leaves the previous network name and speed limit in place and
            // reports -64003.
            String result = String.format("%s%s%s%s"
                    , getActivity().getResources().getString(R.string.shared_wifi_service_error)
                    , "("
                    , ROUTER_DATA_NULL
                    , ")");
            if (firstRequest) {
                tvFailInfo.setVisibility(View.GONE);
                DeviceUtils.showToast(getActivity(), result);
            } else {
                tvFailInfo.setVisibility(View.VISIBLE);
                tvFailInfo.setText(result);
            }
        }
        // 路由器查询，开关打开时3s后请求,切屏和退出界面后不再请求
        if (switchView.isChecked() && isAdded() && resumed) {
            handler.postDelayed(refreshRunnable, 3000);
        }
        // Cleared after every router result, so from the second result on, errors use tvFailInfo.
        firstRequest = false;
    }

    @Override
    public void onCodeError(int code, String message) {
        if (!isAdded()) {
            return;
        }
        // A failed router request is reported like the onParamsLoaded errors: a toast on the first
        // request, inline text later. The poll is re-posted under the same conditions, so an error
        // response alone does not end polling.
        if (TextUtils.isEmpty(message)) {
            String result = String.format("%s%s%s%s"
                    , getActivity().getResources().getString(R.string.shared_wifi_service_error)
                    , "(-"
                    , code
                    , ")");
            if (firstRequest) {
                tvFailInfo.setVisibility(View.GONE);
                DeviceUtils.showToast(getActivity(), result);
            } else {
                tvFailInfo.setVisibility(View.VISIBLE);
                tvFailInfo.setText(result);
            }
        } else {
            if (firstRequest) {
                tvFailInfo.setVisibility(View.GONE);
                DeviceUtils.showToast(getActivity(), message);
            } else {
                tvFailInfo.setVisibility(View.VISIBLE);
                tvFailInfo.setText(message);
            }
        }
        // 路由器查询，开关打开时3s后请求,切屏和退出界面后不再请求
        if (switchView.isChecked() && isAdded() && resumed) {
            handler.postDelayed(refreshRunnable, 3000);
        }
        firstRequest = false;
    }

    @Override
    public void onResult(boolean r) {
        // true shows the unavailable layout and hides the available one; false does the opposite.
        if (r) {
            unavailableLayout.setVisibility(View.VISIBLE);
            availableLayout.setVisibility(View.GONE);
        } else {
            unavailableLayout.setVisibility(View.GONE);
            availableLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onParamsUpdated(SharedWiFiParamsFromRouterBean sharedWiFiParamsFromRouterBean) {
        if (!isAdded()) {
            return;
        }
        // A successful enable records the module event and analytics before the returned state is
        // checked.
        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_027"));
        UMengUtils.logEvent(getActivity(), "SHARED_OPEN_SUCCESS");
        if (sharedWiFiParamsFromRouterBean != null) {
            // Only a response with scheduleClose 0 and enable 1 turns the switch on, shows the
            // available layout and posts refreshRunnable at once. That restarts the poll
            // onSwitchClick cancelled; any other response leaves the screen unchanged.
            if (sharedWiFiParamsFromRouterBean.getScheduleClose() == 0 && 1 == sharedWiFiParamsFromRouterBean.getEnable()) {
                if (!switchView.isChecked()) {
                    switchView.setSwitchStatus(10);
                }
                onResult(false);
                if (isAdded()) {
                    handler.post(refreshRunnable);
                }
            }
        }
    }

    @Override
    public void onDoneError(int code, String error) {
        if (!isAdded()) {
            return;
        }
        // Enable failed: the code is logged as the reason, the switch is set back to off and the
        // unavailable layout shown. The toast shows the server text, or open_fail when there is
        // none.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("reason", String.valueOf(code));
        UMengUtils.logEvent(getActivity(), "SHARED_OPEN_FAIL", map);
        if (switchView.isChecked()) {
            switchView.setSwitchStatus(11);
        }
        if (!TextUtils.isEmpty(error)) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), error);
        } else {
            DeviceUtils.showToast(getActivity(), R.string.open_fail);
        }
        onResult(true);
    }

    @Override
    public void onPaused() {
        if (!isAdded()) {
            return;
        }
        // Successful-disable callback, not the lifecycle onPause: it turns the switch off and
        // shows the unavailable layout. With the switch off, later router results no longer
        // re-post the poll.
        UMengUtils.logEvent(getActivity(), "SHARED_CLOSE_SUCCESS");
        if (switchView.isChecked()) {
            switchView.setSwitchStatus(11);
        }
        onResult(true);
    }

    @Override
    public void onExtraError(int code, String error) {
        if (!isAdded()) {
            return;
        }
        // Disable failed: the reason is logged and the switch is set back to on. The layout is
        // left unchanged.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("reason", String.valueOf(code));
        UMengUtils.logEvent(getActivity(), "SHARED_CLOSE_FAIL", map);
        if (!switchView.isChecked()) {
            switchView.setSwitchStatus(10);
        }
        if (!TextUtils.isEmpty(error)) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                            error);
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.close_fail);

        }
    }

    @Override
    public void onFinish() {
        if (!isAdded()) {
            return;
        }
        // Sets the switch on, then asks the presenter for the end time, whose answer arrives in
        // onEndTime.
        if (!switchView.isChecked()) {
            switchView.setSwitchStatus(10);
        }
        presenter.loadFinalEndTime();
    }

    @Override
    public void onFieldError(int code, String error) {
        if (!isAdded()) {
            return;
        }
        // Same as onExtraError, except the toast is always close_fail.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("reason", String.valueOf(code));
        UMengUtils.logEvent(getActivity(), "SHARED_CLOSE_FAIL", map);
        if (!switchView.isChecked()) {
            switchView.setSwitchStatus(10);
        }
        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                R.string.close_fail);
    }

    @Override
    public void onEndTime(SharedEndTimeBean sharedEndTimeBean) {
        if (!isAdded()) {
            return;
        }
        // When an end time is present, asks for confirmation in a non-cancelable dialog.
        // Confirming repeats the disable request with argument 1 instead of the 0 sent from
        // onSwitchClick; cancel only dismisses. A null bean or empty end time is reported as a
        // close failure through onGroupError.
        if (sharedEndTimeBean != null && !TextUtils.isEmpty(sharedEndTimeBean.getEnd_time())) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
            dialog.setContent(getString(R.string.have_user_warn_p)
                            + sharedEndTimeBean.getEnd_time()
                            + getString(R.string.have_user_warn_b)
            );
            dialog.setCallback(new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    presenter.disableSharedWiFi(1);
                }
            });
            dialog.reserved(View.GONE);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            onGroupError(0, null);
        }
    }

    @Override
    public void onGroupError(int code, String error) {
        if (!isAdded()) {
            return;
        }
        // Shows close_fail whatever the code and error are, which is why onEndTime can call it
        // with 0 and null.
        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                R.string.close_fail);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        //限速改变回调
        seekLimit = event.getProgress();
        if (seekLimit == 0) {
            seekLimitString = getString(R.string.no_seek_limit);
        } else {
            seekLimitString = seekLimit + getString(R.string.seek_limit_unit);
        }
        seekLimitText.setText(seekLimitString);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TokenEvent event) {
        //网络名称改变回调
        networkName = event.getToken();
        // A null token stays null in the field, and that null is what the settings bundle then
        // receives; only the label shows "".
        networkNameText.setText(networkName == null ? "" : networkName);
    }
    @Override
    public void onDone() {
        // onDone, onOpen and onSwitchReady each mark one of the three readiness flags that
        // hideLoading waits for.
        earningsReady = true;
    }

    @Override
    public void onOpen() {
        paramsReady = true;
    }

    @Override
    public void onSwitchReady() {
        switchReady = true;
    }

    @Override
    public void onSwitchClick(SwitchView2 view) {
        // Cancels the queued poll so no router refresh runs during the toggle. A checked switch
        // sends a disable request and an unchecked one an enable request, both with argument 0;
        // the result callbacks then set the switch to match the outcome.
        handler.removeCallbacks(refreshRunnable);
        if (view.isChecked()) {
            UMengUtils.logEvent(getActivity(), "SHARED_CLOSE");
            presenter.disableSharedWiFi(0);
        } else {
            UMengUtils.logEvent(getActivity(), "SHARED_OPEN");
            presenter.enableSharedWiFi(0);
        }
    }

    @Override
    public void showLoading(int stringResource) {
        showDialog(stringResource);
    }

    /**
     * Does nothing, so the dialog keeps the text set in showLoading.
     */
    @Override
    public void updateLoadingTip(int stringResource) {
    }

    @Override
    public void hideLoading() {
        // Keeps the dialog up until all three ready flags are set, so an earlier hideLoading call
        // from a single request leaves it open.
        if (earningsReady && paramsReady && switchReady) {
            dismissDialog();
        }
    }

}
