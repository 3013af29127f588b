/*
 * Runs one step of a router health examination. It can fetch the router's WiFi status first, and
 * it always fetches the WiFi password strength, writing the results into rows of the inherited
 * item model, the health circle's target score and up to three sibling result items. performCheck
 * starts the chain, and the status callback calls the password request whether or not the status
 * succeeded, so both steps share itemIndex and the open and pass flags. Each network reply is also
 * logged to StatisticsStore with the inherited start time. The password step ends the item with a
 * view state change, an adapter refresh and finishItem, and showItem resets the per-run state
 * before a new run.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.StatisticsStore;
import com.quarinor.zlapp.enums.SecurityLevel;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.models.router.ExaminationWifiCheckModel;
import com.quarinor.zlapp.models.router.ExaminationWifiPwdCheckModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the WiFi status check and then the password check, filling rows of the item model in
 * order through itemIndex and adding points to the health circle.
 */
public class ExaminationPresenter2 extends BaseExaminationCheck {

    /**
     * Index of the next row to fill in the item model. The status step and the password step
     * share it, so password rows land after the status rows.
     */
    private int itemIndex = 0;
    /**
     * Item reported to the view by showItem; it is set only in the constructor, to WIFI_STATE.
     */
    private ExaminationFragment.ItemEnum currentItem;
    /**
     * When true, performCheck runs the status request and then the password request; when false,
     * only the password request runs, and updateWifiSecurityResult then treats both bands as open.
     * showItem does not reset it.
     */
    private boolean wifiCheckFirst;
    /**
     * Cleared by a failed status request or by any closed band. Combined with the password score,
     * it decides whether the item ends as CheckGood.
     */
    private boolean allChecksPassed;
    /**
     * Open state of each band as recorded by the status step; the password step reads these flags
     * to decide which password rows to fill and score.
     */
    private boolean wifi24gOpen;
    private boolean wifi5gOpen;
    /**
     * -1 means no smart-connect value has been reported in this run and selects the full per-band
     * display; 0 means off; a value above zero switches both steps to a single combined row.
     */
    private int smartConnStatus;

    /**
     * Models of sibling examination items keyed by ItemEnum, filled through putItemModel.
     * updateDisturbAndDeviceItems only writes into entries present here.
     */
    private Map<ExaminationFragment.ItemEnum, ExaminationItemModel> itemModels;

    public ExaminationPresenter2(Context context, HealthCircle circle, ExaminationAdapter examinationAdapter,
            ExaminationCallback view) {
        super(context, circle, examinationAdapter, view);
        // Uses the same defaults that showItem restores, so the first run starts from the same
        // state as later runs.
        itemIndex = 0;
        currentItem = ExaminationFragment.ItemEnum.WIFI_STATE;
        wifiCheckFirst = true;
        allChecksPassed = true;
        wifi24gOpen = false;
        wifi5gOpen = false;
        smartConnStatus = -1;
        itemModels = new HashMap<>();
    }

    /**
     * Tells the view which item is active, then resets the per-run state so rows are filled again
     * from index 0. itemModels and wifiCheckFirst keep their values across runs.
     */
    @Override
    public void showItem() {
        if (view != null) {
            view.onItemSelected(currentItem);
        }
        itemIndex = 0;
        allChecksPassed = true;
        wifi24gOpen = false;
        wifi5gOpen = false;
        smartConnStatus = -1;
    }

    @Override
    public void performCheck() {
        // Only one request is started here because requestWifiCheck chains into
        // requestWifiPasswordCheck from its own callback.
        if (wifiCheckFirst) {
            requestWifiCheck();
        } else {
            requestWifiPasswordCheck();
        }
    }

    /**
     * Must be set before performCheck; it also changes how updateWifiSecurityResult treats the
     * band flags.
     */
    public void setWifiCheckFirst(boolean wifiCheckFirst) {
        this.wifiCheckFirst = wifiCheckFirst;
    }

    /**
     * Handles a status request that failed or returned no check info. The pass flag is cleared
     * before the context check, so it is recorded even when nothing can be drawn.
     */
    private void showWifiCheckFailed() {
        allChecksPassed = false;
        if (getContext() == null) {
            return;
        }
        this.itemModel.setState(CheckItemView.CheckState.CheckBad).setShowItem1TopLine(true).setShowItem4BottomLine(
                true);
        // Writes at the current itemIndex, so the failure rows follow any rows already filled in
        // this run.
        this.itemModel.getItems().get(itemIndex).setShowLine(true)
                .setLabel(DeviceUtils.getStringById(R.string.wifi_24g_check_fail))
                .setColorId(R.color.orange);
        ++itemIndex;
        // The 5G failure row is added only when the session reports 5G support. Otherwise the
        // missing band earns 5 points, the same as the full-display path gives when 5G is absent.
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupport5G()) {
            if (this.itemModel.getItems().size() <= itemIndex) {
                this.itemModel.addItems(new ExaminationItemModel.Item());
            }
            this.itemModel.getItems().get(itemIndex).setShowLine(true)
                    .setLabel(DeviceUtils.getStringById(R.string.wifi_5g_check_fail))
                    .setColorId(R.color.orange);
            ++itemIndex;
        } else {
            getCircle().addTargetScore(5);
        }
        // Fills the sibling items with neutral values. Both 5G values are 0 rather than -1, so 5G
        // rows are added there; channel disturbance scores 5+5=10 and power level 3 scores 5 as
        // CheckGood.
        updateDisturbAndDeviceItems(0, 0, 0, 0, 3);
    }

    /**
     * Band values use 1 for open (or disturbed) and -1 for a band with no data. Each written row
     * advances itemIndex, and the 2.4G and 5G flags are left for the password step.
     */
    private void showWifiStatus(int smartConnStatus, int wifi24gOpen, int wifi5gOpen, int disturb24g, int disturb5g, int deviceNum24g,
            int deviceNum5g, int wifiPowerLevel) {
        if (getContext() == null) {
            return;
        }
        this.itemModel.setShowItem1TopLine(true).setShowItem4BottomLine(true);
        // WIFI智能互联设置
        if (smartConnStatus >= 0) {
            this.smartConnStatus = smartConnStatus;
            this.itemModel.getItems().get(itemIndex)
                    .setLabel(smartConnStatus == 0
                            ? DeviceUtils.getStringById(R.string.exam_wifi_smart_conn_closed)
                            : DeviceUtils.getStringById(R.string.exam_wifi_smart_conn_opened))
                    .setShowLine(true)
                    .setColorId(smartConnStatus == 0 ? R.color.orange : com.quarinor.communitynative.R.color.gray)
                    .setButtonText(smartConnStatus == 0 ? R.string.exam_open : -1);
            ++itemIndex;
            getCircle().addTargetScore(smartConnStatus == 0 ? 0 : 2);
        }

        // 开启智能互联时只显示WiFi总体状态
        if (this.smartConnStatus > 0) {
            if (this.itemModel.getItems().size() <= itemIndex) {
                this.itemModel.addItems(new ExaminationItemModel.Item());
            }
            // WiFi状态
            if (wifi24gOpen == 1 || wifi5gOpen == 1) {
                allChecksPassed = true;
                this.wifi24gOpen = true;
                this.wifi5gOpen = true;
                this.itemModel.getItems().get(itemIndex)
                        .setLabel(DeviceUtils.getStringById(R.string.wifi_open))
                        .setShowLine(true)
                        .setColorId(com.quarinor.communitynative.R.color.gray);
                getCircle().addTargetScore(10);
                ++itemIndex;
            } else {
                allChecksPassed = false;
                this.wifi24gOpen = false;
                this.wifi5gOpen = false;
                this.itemModel.getItems().get(itemIndex)
                        .setLabel(DeviceUtils.getStringById(R.string.wifi_not_open))
                        .setShowLine(true)
                        .setColorId(R.color.orange)
                        .setButtonText(R.string.exam_open);
                ++itemIndex;
            }
        } else { // 关闭智能互联需要完整显示
            // Full display, for example: smart connect 0, 2.4G open, 5G closed and 5G supported
            // gives rows for smart connect, 2.4G and 5G, adds 0+5+0 points, clears allChecksPassed
            // and leaves itemIndex at 3.
            if (this.itemModel.getItems().size() <= itemIndex) {
                this.itemModel.addItems(new ExaminationItemModel.Item());
            }
            // WiFi状态
            this.itemModel.getItems().get(itemIndex)
                    .setLabel(wifi24gOpen == 1
                            ? DeviceUtils.getStringById(R.string.wifi_24g_open)
                            : DeviceUtils.getStringById(R.string.wifi_24g_not_open))
                    .setShowLine(true);
            this.itemModel.getItems().get(itemIndex)
                    .setColorId(wifi24gOpen == 1 ? com.quarinor.communitynative.R.color.gray : R.color.orange)
                    .setButtonText(wifi24gOpen == 1 ? -1 : R.string.exam_open);
            getCircle().addTargetScore(wifi24gOpen == 1 ? 5 : 0);
            // Overwrites any pass value set earlier in this run, so only this status result counts
            // from here on.
            allChecksPassed = wifi24gOpen == 1;
            this.wifi24gOpen = allChecksPassed;
            ++itemIndex;
            if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupport5G()) {
                if (this.itemModel.getItems().size() <= itemIndex) {
                    this.itemModel.addItems(new ExaminationItemModel.Item());
                }
                if (wifi5gOpen == 1) {
                    this.itemModel.getItems().get(itemIndex)
                            .setLabel(DeviceUtils.getStringById(R.string.wifi_5g_open))
                            .setShowLine(true)
                            .setColorId(com.quarinor.communitynative.R.color.gray);
                    getCircle().addTargetScore(5);
                } else {
                    this.itemModel.getItems().get(itemIndex)
                            .setLabel(DeviceUtils.getStringById(R.string.wifi_5g_not_open))
                            .setShowLine(true)
                            .setButtonText(R.string.exam_open)
                            .setColorId(R.color.orange);
                }
                // The 5G result can only lower the pass flag set by the 2.4G row, never raise it.
                allChecksPassed = allChecksPassed && wifi5gOpen == 1;
                this.wifi5gOpen = wifi5gOpen == 1;
                ++itemIndex;
            } else {
                // Without 5G support the absent band gets its 5 points, so both branches can reach
                // the same total of 10.
                getCircle().addTargetScore(5);
            }

        }
        // Runs after the WiFi rows so that the sibling items are filled from the same response.
        updateDisturbAndDeviceItems(disturb24g, disturb5g, deviceNum24g, deviceNum5g, wifiPowerLevel);
    }

    /**
     * Must be called before the status reply arrives, or that item is not updated. A second call
     * with the same key replaces the earlier model.
     */
    public void putItemModel(ExaminationFragment.ItemEnum item, ExaminationItemModel itemModel) {
        itemModels.put(item, itemModel);
    }

    public void clearItemModels() {
        itemModels.clear();
    }

    /**
     * Fills the channel-disturbance, device-count and power items from one status reply. Each item
     * present has row 0 rewritten, may get a 5G row appended, and is marked as needing no further
     * update.
     */
    private void updateDisturbAndDeviceItems(int disturb24g, int disturb5g, int deviceNum24g, int deviceNum5g, int wifiPowerLevel) {
        // 信道干扰
        if (itemModels.get(ExaminationFragment.ItemEnum.CHANNEL_DISTURB) != null) {
            ExaminationItemModel itemModel = itemModels.get(ExaminationFragment.ItemEnum.CHANNEL_DISTURB);
            itemModel.setShowItem4BottomLine(true).setShowItem1TopLine(true);
            itemModel.getItems().get(0)
                    .setLabel(disturb24g == 1
                            ? DeviceUtils.getStringById(R.string.exam_channel24_has_disturb)
                            : DeviceUtils.getStringById(R.string.exam_channel24_no_disturb));
            itemModel.getItems().get(0)
                    .setColorId(disturb24g == 1 ? R.color.orange : com.quarinor.communitynative.R.color.gray)
                    .setShowLine(true);
            // Each band without disturbance is worth 5, so the score ranges from 0 to 10.
            int score = disturb24g == 1 ? 0 : 5;
            // -1 means there is no 5G data. In that case the band gets its 5 points and the state
            // depends on 2.4G alone.
            if (disturb5g != -1) {
                ExaminationItemModel.Item channel5g = new ExaminationItemModel.Item();
                channel5g.setLabel(disturb5g == 1
                        ? DeviceUtils.getStringById(R.string.exam_channel5_has_disturb)
                        : DeviceUtils.getStringById(R.string.exam_channel5_no_disturb));
                channel5g.setColorId(disturb5g == 1 ? R.color.orange : com.quarinor.communitynative.R.color.gray)
                        .setShowLine(true);
                // A new row is appended after row 0 rather than written into an existing row.
                itemModel.getItems().add(channel5g);
                itemModel.setState((disturb24g == 1 || disturb5g == 1)
                        ? CheckItemView.CheckState.CheckBad : CheckItemView.CheckState.CheckGood);
                score += disturb5g == 1 ? 0 : 5;
            } else {
                score += 5;
                itemModel.setState(disturb24g == 1
                        ? CheckItemView.CheckState.CheckBad : CheckItemView.CheckState.CheckGood);
            }
            itemModel.setScore(score).setNeedUpdateItem(false);
        }
        // 设备连接数量
        if (itemModels.get(ExaminationFragment.ItemEnum.DEVICE_NUM) != null) {
            ExaminationItemModel itemModel = itemModels.get(ExaminationFragment.ItemEnum.DEVICE_NUM);
            // The device count is always shown as CheckGood, and no score is set for this item.
            itemModel.setState(CheckItemView.CheckState.CheckGood).setShowItem4BottomLine(true).setShowItem1TopLine(true);
            itemModel.getItems().get(0)
                    .setLabel(String.format(DeviceUtils.getStringById(R.string.exam_device24_num), "" + deviceNum24g))
                    .setShowLine(true);
            if (deviceNum5g != -1) {
                ExaminationItemModel.Item device5g = new ExaminationItemModel.Item();
                device5g.setLabel(String.format(DeviceUtils.getStringById(R.string.exam_device5_num), "" + deviceNum5g))
                        .setShowLine(true);
                itemModel.getItems().add(device5g);
            }
            itemModel.setNeedUpdateItem(false);
        }
        // 设备功率
        if (itemModels.get(ExaminationFragment.ItemEnum.POWER_ADJUST) != null) {
            ExaminationItemModel itemModel = itemModels.get(ExaminationFragment.ItemEnum.POWER_ADJUST);
            // Only level 3 counts as good. Level 1 and every other value below 3 show an orange
            // label, with level 1 using its own text.
            itemModel.setState(wifiPowerLevel == 3 ? CheckItemView.CheckState.CheckGood : CheckItemView.CheckState.CheckBad);
            itemModel.setShowItem4BottomLine(true).setShowItem1TopLine(true);
            itemModel.getItems().get(0)
                    .setLabel(wifiPowerLevel == 3
                            ? DeviceUtils.getStringById(R.string.exam_router_is_through_wall)
                            : (wifiPowerLevel == 1
                            ? DeviceUtils.getStringById(R.string.exam_router_is_health)
                            : DeviceUtils.getStringById(R.string.exam_router_is_normal)))
                    .setColorId(wifiPowerLevel == 3 ? com.quarinor.communitynative.R.color.gray : R.color.orange)
                    .setShowLine(true);
            // Level 3 scores 5, level 2 scores 2, and any other level scores 0.
            itemModel.setScore(wifiPowerLevel == 3 ? 5 : (wifiPowerLevel == 2 ? 2 : 0)).setNeedUpdateItem(false);
        }
    }

    // region check

    private void requestWifiCheck() {
        // True unless the session's WiFi info exists and reports that encryption is unsupported,
        // so missing WiFi info counts as encrypted. The flag selects the request parameters.
        boolean isEncrypted = !(RouterSession.getInstance().getWifiInfo() != null
                && !RouterSession.getInstance().getWifiInfo().isSupportEncryption());
        ExaminationNet.checkWifi(isEncrypted,
                RouterSession.getInstance().buildRequestUrl("WIFICheck.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFICheck.asp",
                        ExaminationWifiCheckModel.getRequestParamsString(isEncrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, Object object) {
                        // Drops the four-character ".asp" suffix, so the statistics record uses
                        // "WIFICheck".
                        String api = "WIFICheck.asp".substring(0, "WIFICheck.asp".length() - 4);
                        String type = RouterSession.getInstance().isRemoteAccessOnly()
                                ? "remote" : "local";
                        if (errorCode == NetHelper.NetCode_OK) {
                            ExaminationWifiCheckModel.Response response = (ExaminationWifiCheckModel.Response) object;
                            String data = GsonUtils.toJson(response);
                            // The reply is stored as JSON under the inherited startTime; a failed
                            // request is stored with null data.
                            StatisticsStore.getInstance().insertRecord("examination",
                                    api, data, startTime, type);

                            ExaminationWifiCheckModel.ResponseBean responseBean = response.getRetWIFICheckinfo();
                            if (responseBean != null) {
                                // The view receives the raw values before the rows are written
                                // into the item models.
                                view.onResultsAll(responseBean.getWifi24gOpen(), responseBean.getWifi5gOpen(),
                                        responseBean.getCrowd24(), responseBean.getCrowd5(),
                                        responseBean.getDeciceNum24(), responseBean.getDeviceNum5(),
                                        responseBean.getWifiPowerLevel());
                                showWifiStatus(responseBean.getSmartConnStatus(), responseBean.getWifi24gOpen(),
                                        responseBean.getWifi5gOpen(),
                                        responseBean.getCrowd24(), responseBean.getCrowd5(), responseBean.getDeciceNum24(),
                                        responseBean.getDeviceNum5(), responseBean.getWifiPowerLevel());
                            } else {
                                view.onInit();
                                showWifiCheckFailed();
                            }
                        } else {
                            StatisticsStore.getInstance().insertRecord("examination",
                                    api, null, startTime, type);
                            // 获取WiFi状态失败认为是不合格的
                            view.onInit();
                            showWifiCheckFailed();
                        }
                        // Runs after success and failure alike, so the password rows always follow
                        // whatever status rows were written.
                        requestWifiPasswordCheck();
                    }
                });
    }

    private void requestWifiPasswordCheck() {
        // Computed the same way as in the status request, from the current session WiFi info.
        boolean isEncrypted = !(RouterSession.getInstance().getWifiInfo() != null
                && !RouterSession.getInstance().getWifiInfo().isSupportEncryption());
        ExaminationNet.checkWifiPassword(isEncrypted,
                RouterSession.getInstance().buildRequestUrl("WifiPasswordCheck.asp"),
                RouterSession.getInstance().wrapRemoteParams("WifiPasswordCheck.asp",
                        ExaminationWifiPwdCheckModel.getRequestParamsString(isEncrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, Object object) {
                        // Drops ".asp", leaving "WifiPasswordCheck" as the statistics API name.
                        String api = "WifiPasswordCheck.asp".substring(0,
                                "WifiPasswordCheck.asp".length() - 4);
                        String type = RouterSession.getInstance().isRemoteAccessOnly()
                                ? "remote" : "local";
                        if (errorCode == NetHelper.NetCode_OK) {
                            ExaminationWifiPwdCheckModel.Response response = (ExaminationWifiPwdCheckModel.Response) object;
                            String data = GsonUtils.toJson(response);
                            StatisticsStore.getInstance().insertRecord("examination",
                                    api, data, startTime, type);

                            // A successful reply without password info is handled the same way as
                            // a failed request.
                            if (response.getRetWifiPasswordCheckinfo() == null) {
                                view.onError();
                                showWifiPasswordCheckFailed();
                                return;
                            }
                            SecurityLevel level24g = parseSecurityLevel(response.getRetWifiPasswordCheckinfo().getWIFISecurity_24G());
                            // A null 5G level tells updateWifiSecurityResult that the router has
                            // no 5G, and it then scores the band as High.
                            if (RouterSession.getInstance().getWifiInfo() != null
                                    && RouterSession.getInstance().getWifiInfo().isSupport5G()) {
                                SecurityLevel level5g = parseSecurityLevel(response.getRetWifiPasswordCheckinfo().getWIFISecurity_5G());
                                updateWifiSecurityResult(level24g, level5g);
                            } else {
                                updateWifiSecurityResult(level24g, null);
                            }
                        } else {
                            StatisticsStore.getInstance().insertRecord("examination",
                                    api, null, startTime, type);
                            view.onError();
                            showWifiPasswordCheckFailed();
                        }
                    }
                });
    }

    /**
     * Maps the router codes "1", "2" and "3" to Low, Common and High; any other code falls back to
     * Low.
     */
    private SecurityLevel parseSecurityLevel(String retWiFiSecurity) {
        SecurityLevel level = SecurityLevel.Low;
        switch (retWiFiSecurity) {
            case "1":
                level = SecurityLevel.Low;
                break;
            case "2":
                level = SecurityLevel.Common;
                break;
            case "3":
                level = SecurityLevel.High;
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * type 1 picks the combined WiFi label, 2 the 2.4G label and 3 the 5G label. High sets only
     * the label, while Common and Low also set an orange color and an update button.
     */
    private void setPasswordLabel(ExaminationItemModel.Item item, SecurityLevel level, int type) {
        switch (level) {
            case High:
                item.setLabel(DeviceUtils.getStringById(type == 1
                        ? R.string.wifi_pwd_high : (type == 2 ? R.string.pwd_24g_high : R.string.pwd_5g_high))).setShowLine(true);
                break;
            case Common:
                item.setLabel(DeviceUtils.getStringById(type == 1
                        ? R.string.wifi_pwd_common : (type == 2 ? R.string.pwd_24g_common : R.string.pwd_5g_common)))
                        .setColorId(R.color.orange)
                        .setButtonText(R.string.update)
                        .setShowLine(true);
                break;
            case Low:
                item.setLabel(DeviceUtils.getStringById(type == 1
                        ? R.string.wifi_pwd_low : (type == 2 ? R.string.pwd_24g_low : R.string.pwd_5g_low)))
                        .setColorId(R.color.orange)
                        .setButtonText(R.string.update)
                        .setShowLine(true);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the password rows at itemIndex, adds password points to the circle, then sets the
     * final state and finishes the item. A null context returns before anything is drawn or
     * finished.
     */
    private void updateWifiSecurityResult(SecurityLevel level24g, SecurityLevel level5g) {
        if (getContext() == null) {
            return;
        }
        final ExaminationItemModel itemModel = this.itemModel;
        // 密码安全等级
        ExaminationItemModel.Item item24g = null;
        // 未先检测WiFi状态时按WiFi已开启处理
        if (!wifiCheckFirst) {
            this.wifi24gOpen = true;
            this.wifi5gOpen = true;
            allChecksPassed = true;
        }
        boolean isErrorWiFi24g;
        // The closed-WiFi error is detected only when no row is left at itemIndex. It is set when
        // 2.4G is off and 5G is either absent or off; otherwise a fresh row is appended for 2.4G.
        if (itemModel.getItems().size() <= itemIndex) {
            isErrorWiFi24g = !wifi24gOpen && (level5g == null || !wifi5gOpen);
            if (!isErrorWiFi24g) {
                item24g = new ExaminationItemModel.Item();
                itemModel.addItems(item24g);
            }
        } else {
            item24g = itemModel.getItems().get(itemIndex);
            isErrorWiFi24g = false;
        }
        // With no open band, no password row is written and the item ends as CheckBad.
        if (isErrorWiFi24g) { // WiFi未开启
            itemModel.setState(CheckItemView.CheckState.CheckBad);
            view.onStateChanged(false);
        } else {
            int score = 0;
            // In smart connect mode there is one combined label, and its score counts double only
            // when the status step passed. itemIndex is not advanced here.
            if (smartConnStatus > 0) {
                if (level24g != null && (level24g == SecurityLevel.High || level24g == SecurityLevel.Common)) {
                    PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_006"));
                }
                if (level5g != null && (level5g == SecurityLevel.High || level5g == SecurityLevel.Common)) {
                    PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_018"));
                }
                setPasswordLabel(item24g, level24g, 1);
                if (allChecksPassed) {
                    score += level24g.getScore() * 2;
                    getCircle().addTargetScore(level24g.getScore() * 2);
                }
            } else {
                // A closed 2.4G band gets no label or points and does not advance itemIndex, so
                // the 5G label below goes into the row prepared for 2.4G.
                if (wifi24gOpen) {
                    if (level24g != null && (level24g == SecurityLevel.High || level24g == SecurityLevel.Common)) {
                        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_006"));
                    }
                    setPasswordLabel(item24g, level24g, 2);
                    score += level24g.getScore();
                    getCircle().addTargetScore(level24g.getScore());
                    ++itemIndex;
                }
                ExaminationItemModel.Item item5g;
                if (level5g != null) {
                    if (wifi5gOpen) {
                        // Reuses the row at itemIndex when one exists, otherwise appends a new
                        // one.
                        if (itemModel.getItems().size() <= itemIndex) {
                            item5g = new ExaminationItemModel.Item();
                            itemModel.addItems(item5g);
                        } else {
                            item5g = itemModel.getItems().get(itemIndex);
                        }
                        if (level5g != null && (level5g == SecurityLevel.High || level5g == SecurityLevel.Common)) {
                            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_018"));
                        }
                        setPasswordLabel(item5g, level5g, 3);
                        score += level5g.getScore();
                        getCircle().addTargetScore(level5g.getScore());
                    }
                } else {
                    // With no 5G band, the missing band is scored as if its password were High.
                    score += SecurityLevel.High.getScore();
                    getCircle().addTargetScore(SecurityLevel.High.getScore());
                }
            }
            // Good requires both a passing status and at least 20 password points, counted only
            // from this method.
            if (allChecksPassed && score >= 20) {
                itemModel.setState(CheckItemView.CheckState.CheckGood);
                view.onStateChanged(true);
            } else {
                itemModel.setState(CheckItemView.CheckState.CheckBad);
                view.onStateChanged(false);
            }
        }
        // These steps run for both the error and the scored outcome, so the list is refreshed and
        // the item always finishes.
        itemModel.setShowItem1TopLine(true).setShowItem4BottomLine(true);
        getAdapter().notifyDataSetChanged();
        finishItem();
    }

    /**
     * Handles a failed or empty password reply. It writes fixed rows 0 and 1, ignoring itemIndex,
     * so it overwrites the first rows of the item.
     */
    private void showWifiPasswordCheckFailed() {
        if (getContext() == null) {
            return;
        }
        final ExaminationItemModel model = this.itemModel;
        model.setState(CheckItemView.CheckState.CheckBad).setShowItem1TopLine(true).setShowItem4BottomLine(
                true);
        model.getItems().get(0).setShowLine(true)
                .setLabel(DeviceUtils.getStringById(R.string.wifi_24g_check_fail))
                .setColorId(R.color.orange);
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupport5G()) {
            if (model.getItems().size() <= 1) {
                model.addItems(new ExaminationItemModel.Item());
            }
            model.getItems().get(1).setShowLine(true)
                    .setLabel(DeviceUtils.getStringById(R.string.wifi_5g_check_fail))
                    .setColorId(R.color.orange);
        } else {
            // Without 5G support, 10 points are added here, while the status failure path adds 5
            // in the same case.
            getCircle().addTargetScore(10);
        }
        getAdapter().notifyDataSetChanged();
        finishItem();
    }
    // endregion

    @Override
    public void onUpdateButtonClick(ExaminationFragment.ItemEnum item, CheckItemView.Position position) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_SET_ENTER");
        ActivityLauncher.getInstance().startActivity((FragmentActivity) getContext(), DelegateActivity.class,
                103);
    }
}
