/*
 * Deletes parental-control access policies and health power-saving rules on the router.
 * deleteAccessPolicy sends one delete request and reports to a RequestView. deleteRules sorts rule
 * names numerically and deletes them one at a time through powersave.asp. Each response triggers
 * the next request, using remainingCount, failCount and pendingNames as shared state, and only the
 * last response reports to the RequestCallback. Each constructor sets only one of the two
 * reporting views, matching deleteAccessPolicy or deleteRules respectively.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.router.HealthSavingItemDeleteModel;
import com.quarinor.zlapp.models.router.ParentControlItemDeleteModel;
import com.quarinor.zlapp.net.HealthSavingNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.ParentControlApi;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RequestCallback;
import com.quarinor.zlapp.presenter.view.RequestView;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RuleDeletePresenter {
    private LoadingView view;
    private RequestView accessPolicyView;
    private RequestCallback ruleView;
    /**
     * Counts the power-save deletions still to be answered. It also selects the next name to send,
     * which is pendingNames.get(remainingCount - 1).
     */
    private int remainingCount = 1;
    /**
     * Failures in the current batch. Any non-zero value makes the whole batch report failure.
     */
    private int failCount = 0;
    private List<String> pendingNames = new ArrayList<String>();

    public RuleDeletePresenter(LoadingView loadingView, RequestView requestView) {
        this.view = loadingView;
        this.accessPolicyView = requestView;
    }

    public RuleDeletePresenter(LoadingView loadingView, RequestCallback requestCallback) {
        this.view = loadingView;
        this.ruleView = requestCallback;
    }

    /**
     * When the router session is not ready, this does nothing: no loading indicator and no
     * callback.
     */
    public void deleteAccessPolicy(String rulename) {
        if (RouterSession.getInstance().isReady()) {
            this.view.showLoading(R.string.updating);
            this.requestDeleteAccessPolicy(rulename);
        }
    }

    private void requestDeleteAccessPolicy(String rulename) {
        // The flag is read directly from the session's Wi-Fi info, so that info must already be
        // loaded before this is called.
        final boolean isExist = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        ParentControlApi.deleteAccessPolicy(isExist,
                RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"),
                RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
                        ParentControlItemDeleteModel.getRequestParamsString(isExist, rulename)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        view.hideLoading();
                        if (statusCode == NetHelper.NetCode_OK) {
                            ParentControlItemDeleteModel.Response response = (ParentControlItemDeleteModel.Response) resultObject;
                            String requestResult = response.getRetAccessPolicyDelresult()
                                    .getAccessPolicyDelresult();
                            // Only a delete result of "1" counts as success. Any other value, or a
                            // non-OK status, calls onRequestFailed.
                            if ("1".equals(requestResult)) {// 删除成功
                                accessPolicyView.onRequestDone();
                            } else {
                                accessPolicyView.onRequestFailed();
                            }
                        } else {
                            accessPolicyView.onRequestFailed();
                        }
                    }
                });
    }

    /**
     * Called once per power-save response. It either finishes the batch or sends the next request,
     * so deletions never overlap. Example with sorted names ["1","3","7"]: the first request
     * deletes "7". Its response leaves 2 and sends "3", the next leaves 1 and sends "1", and the
     * third leaves 0 and reports once.
     */
    private void onRuleDeleted(final boolean done) {
        if (!done) {
            this.failCount++;
        }

        this.remainingCount--;
        if (0 == remainingCount) {
            this.view.hideLoading();
            // One failure anywhere in the batch turns the result into onRequestFailed, although
            // the remaining deletions still run.
            if (this.failCount == 0) {
              //成功
                this.ruleView.onRequestDone();
            } else {
            	//失败
                this.ruleView.onRequestFailed();
            }
        } else {
            String ruleName = this.pendingNames.get(remainingCount - 1);
            this.deletePowerSave(ruleName);
        }
    }

    /**
     * Sorts the caller's list in place in ascending numeric order, so every name must parse as an
     * int. For example, ["10","9"] becomes ["9","10"], whereas string order would put "10" first.
     * The sorted list object itself becomes pendingNames.
     */
    public void deleteRules(final List<String> ruleNames) {
        Collections.sort(ruleNames, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return Integer.parseInt(s1) - Integer.parseInt(s2);
            }
        });

        pendingNames = ruleNames;
        remainingCount = pendingNames.size();
        // Resetting the counters here lets one presenter run several batches in sequence.
        failCount = 0;

        // An empty list sends nothing, shows no indicator and triggers no callback.
        if (remainingCount > 0) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_RULE_DELETE");
            this.view.showLoading(R.string.deleting);
            // The largest-numbered rule is sent first, because deletions walk pendingNames from
            // the end toward index 0.
            this.deletePowerSave(pendingNames.get(remainingCount - 1));
        }
    }

    /**
     * Every outcome, including a non-OK status, goes through onRuleDeleted, so the batch keeps
     * advancing after a failure. The Wi-Fi info must already be loaded here as well.
     */
    private void deletePowerSave(final String ruleName) {
        final boolean isExist = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        HealthSavingNet.deletePowerSaveItem(isExist,
                RouterSession.getInstance().buildRequestUrl("powersave.asp"),
                RouterSession.getInstance().wrapRemoteParams("powersave.asp",
                        HealthSavingItemDeleteModel.getRequestParamsString(isExist, ruleName)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            HealthSavingItemDeleteModel.Response response = (HealthSavingItemDeleteModel.Response) resultObject;
                            String requestResult = response.getRetPowerSaveDelresult()
                                    .getPowerSaveDelresult();

                            if ("1".equals(requestResult)) {
                                onRuleDeleted(true);
                            } else {
                                onRuleDeleted(false);
                            }
                        } else {
                            onRuleDeleted(false);
                        }
                    }
                });
    }
}
