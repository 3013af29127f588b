/*
 * Runs the router-password step of the examination as two chained requests.
 * RouterPasswordCheck.asp returns the security level and the last change time; alreadylogin.asp
 * then returns the stored admin password. The first response is saved to StatisticsStore under
 * this run's startTime whether the request succeeds or fails, so uploadExamination can find the
 * record. On success, updatePasswordResult rewrites the item model, adds the level's score to the
 * health circle, refreshes the adapter and calls finishItem. On failure, showCheckFailed does the
 * same work but adds no score.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.StatisticsStore;
import com.quarinor.zlapp.enums.SecurityLevel;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationAdminPwdCheckModel;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RouterPasswordCheckItem extends BaseExaminationCheck {
    private ExaminationFragment.ItemEnum passwordItem = ExaminationFragment.ItemEnum.ROUTER_PASSWORD;

    public RouterPasswordCheckItem(Context context, HealthCircle circle, ExaminationAdapter adapter,
            ExaminationCallback callback) {
        super(context, circle, adapter, callback);
    }

    @Override
    public void showItem() {
        if (view != null) {
            view.onItemSelected(passwordItem);
        }
    }

    @Override
    public void performCheck() {
        checkRouterPassword();
    }

    /**
     * Needs itemModel to already hold at least one row, because row 0 is edited in place. It
     * appends a second row unless the admin name matches.
     */
    private void updatePasswordResult(SecurityLevel securityLevel, String updateTime, String adminName) {
        // When the context is gone, this returns before any UI work, so finishItem is not called
        // either.
        if (getContext() == null) {
            return;
        }
        itemModel.setShowItem1TopLine(true).setShowItem4BottomLine(true)
                .getItems().get(0).setShowLine(true);
        // Each of High, Low and Common sets the label of the first row. Low and Common also colour
        // it orange and show an update button. High and Common record module point "1_005"; Low
        // does not.
        switch (securityLevel) {
            case High:
                itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.pwd_high));
                PointUploader.recordModule(
                        new ModuleInfo(System.currentTimeMillis(), "1_005"));
                break;

            case Low:
                itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.pwd_low))
                        .setColorId(R.color.orange).setButtonText(R.string.update);
                break;

            case Common:
                itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.pwd_common))
                        .setColorId(R.color.orange).setButtonText(R.string.update);
                PointUploader.recordModule(
                        new ModuleInfo(System.currentTimeMillis(), "1_005"));
                break;
            default:
                break;
        }
        if (securityLevel.getScore() < 10) {
            itemModel.setState(CheckItemView.CheckState.CheckBad);
        } else {
            itemModel.setState(CheckItemView.CheckState.CheckGood);
        }
        // the default "admin" password overrides the security level label
        if ("admin".equalsIgnoreCase(adminName)) {
            itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.pwd_is_admin))
                    .setColorId(com.quarinor.communitynative.R.color.red);
        } else {

            // An empty time, which formatTime returns for an empty timestamp, shows the "null"
            // text after the last-update prefix instead of a date.
            if (TextUtils.isEmpty(updateTime)) {
                ExaminationItemModel.Item item = new ExaminationItemModel.Item();
                item.setShowLine(true);
                item.setLabel(String.format("%s%s", DeviceUtils.getStringById(R.string.last_update_time),
                        DeviceUtils.getStringById(R.string.last_update_time_null)));
                itemModel.getItems().add(item);
            } else {
                ExaminationItemModel.Item item = new ExaminationItemModel.Item();
                item.setShowLine(true)
                        .setLabel(String.format("%s%s", DeviceUtils.getStringById(R.string.last_update_time),
                                updateTime));
                itemModel.getItems().add(item);
            }

        }
        // The circle gets the raw level score even when the admin override has replaced the label.
        getCircle().addTargetScore(securityLevel.getScore());
        getAdapter().notifyDataSetChanged();
        finishItem();
    }

    /**
     * Marks the item bad, puts check_fail text on the first row and on an appended last-update
     * row, and adds no score to the circle.
     */
    private void showCheckFailed() {
        if (getContext() == null) {
            return;
        }
        itemModel.setState(CheckItemView.CheckState.CheckBad)
                .setShowItem1TopLine(true).setShowItem4BottomLine(true)
                .getItems().get(0).setShowLine(true).setLabel(DeviceUtils.getStringById(R.string.check_fail))
                .setColorId(R.color.orange);
        ExaminationItemModel.Item item = new ExaminationItemModel.Item();
        item.setShowLine(true).setColorId(R.color.orange)
                .setLabel(String.format("%s%s", DeviceUtils.getStringById(R.string.last_update_time),
                        DeviceUtils.getStringById(R.string.check_fail)));
        itemModel.getItems().add(item);
        getAdapter().notifyDataSetChanged();
        finishItem();
    }

    private void checkRouterPassword() {
        // Encryption defaults to on when the session has no Wi-Fi info yet.
        boolean needEncryption = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        ExaminationNet.checkRouterPassword(needEncryption, RouterSession.getInstance()
                        .buildRequestUrl("RouterPasswordCheck.asp"),
                RouterSession.getInstance().wrapRemoteParams("RouterPasswordCheck.asp",
                        ExaminationAdminPwdCheckModel.getRequestParamsString(needEncryption)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        // Strips the 4-character ".asp" suffix: "RouterPasswordCheck.asp" becomes
                        // "RouterPasswordCheck", which is used as the stored record's name.
                        String interfaceName = "RouterPasswordCheck.asp"
                                .substring(0, "RouterPasswordCheck.asp".length() - 4);
                        String accessMode = RouterSession.getInstance().isRemoteAccessOnly() ? "remote" : "local";
                        if (statusCode == NetHelper.NetCode_OK) {
                            ExaminationAdminPwdCheckModel.Response response = (ExaminationAdminPwdCheckModel.Response) resultObject;
                            String resultJson = GsonUtils.toJson(response);
                            // The record is written before verifyLoginStatus starts, so it exists
                            // even if the later steps fail.
                            StatisticsStore.getInstance()
                                    .insertRecord("examination", interfaceName, resultJson, startTime, accessMode);
                            String updateTime = formatTime(
                                    response.getRetRouterPasswordCheckinfo().getRouterPasswordTime());
                            SecurityLevel level = levelFromCode(
                                    response.getRetRouterPasswordCheckinfo().getRouterSecurity());
                            verifyLoginStatus(level, updateTime);
                        } else {
                            // A null result is still stored under startTime, so uploadExamination
                            // still finds a record for this run.
                            StatisticsStore.getInstance().insertRecord("examination", interfaceName, null, startTime,
                                    accessMode);
                            showCheckFailed();
                            view.onFail();
                        }
                    }
                });
    }

    /**
     * Whatever the status request returns, updatePasswordResult and view.onSecurityChanged each
     * run once with the given level. Only the admin string depends on the outcome.
     */
    private void verifyLoginStatus(final SecurityLevel level, final String updateTime) {
        boolean needEncryption = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LoginApi.getLoginStatus(needEncryption,
                RouterSession.getInstance().buildRequestUrl("alreadylogin.asp"),
                RouterSession.getInstance().wrapRemoteParams("alreadylogin.asp",
                        SettingRouterAdminGetModel.getRequestParamsString(needEncryption)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        // An empty admin string never matches "admin", so the last-update row is
                        // shown.
                        String admin = "";
                        if (statusCode == NetHelper.NetCode_OK) {
                            LoginStatusModel.Response response = (LoginStatusModel.Response) resultObject;
                            String pwd = response.getRetLoginstatus().getPASSWORD();
                            if (!TextUtils.isEmpty(pwd)) {
                                // The password arrives Base64-encoded and is decoded into a String
                                // with the platform default charset.
                                admin = new String(Base64Codec.decode(pwd));
                            }
                        } else {
                            // fall back to the cached login status
                            LoginStatusModel.ResponseBean statusBean = RouterSession.getInstance().getLoginStatus();
                            if (statusBean != null && !TextUtils.isEmpty(statusBean.getPASSWORD())) {
                                admin = new String(Base64Codec.decode(statusBean.getPASSWORD()));
                            }
                        }
                        // The model is updated before the view is told, so the view sees the
                        // finished item.
                        updatePasswordResult(level, updateTime, admin);
                        view.onSecurityChanged(level, updateTime, admin);
                    }
                });
    }

    /**
     * "1" maps to Low, "2" to Common and "3" to High; any other code also falls back to Low.
     */
    private SecurityLevel levelFromCode(String code) {
        SecurityLevel level = SecurityLevel.Low;
        switch (code) {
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
     * Example: "12345.67" keeps "12345", which is read as milliseconds and formatted as yyyy-MM-dd
     * HH:mm in the default time zone. A non-numeric part makes Long.parseLong throw
     * NumberFormatException.
     */
    private String formatTime(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        long time;
        // only the integer part of a fractional timestamp is used
        if (timestamp.contains(".")) {
            String[] strings = timestamp.split("\\.");
            if (strings.length > 0) {
                time = Long.parseLong(strings[0]);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return formatter.format(new Date(time));
            }
        }
        time = Long.parseLong(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(time));
    }

    @Override
    public void onUpdateButtonClick(ExaminationFragment.ItemEnum item, CheckItemView.Position position) {
        // Opens DelegateActivity with request code 110; this cast requires the context to be a
        // FragmentActivity.
        ActivityLauncher.getInstance().startActivity((FragmentActivity) getContext(), DelegateActivity.class,
                110);
    }

}
