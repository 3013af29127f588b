/*
 * Pushes edits of time-window rules to the router: parent-control access policies through
 * accesspolicy.asp and health-saving power-save items through powersave.asp. A window that crosses
 * midnight is stored on the router as two entries, so each public update method sends one or two
 * requests that update, add or delete entries. The callback of each request reports to
 * onRequestDone, which counts down pendingCount and tallies failures. When every request has
 * answered, it hides the loading view and picks one of four page callbacks. The counters are per
 * instance, so a new update should not start while an earlier one still has requests pending.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.HealthSavingItemAddModel;
import com.quarinor.zlapp.models.router.HealthSavingItemDeleteModel;
import com.quarinor.zlapp.models.router.HealthSavingItemUpdateModel;
import com.quarinor.zlapp.models.router.ParentControlItemAddModel;
import com.quarinor.zlapp.models.router.ParentControlItemDeleteModel;
import com.quarinor.zlapp.models.router.ParentControlItemUpdateModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.net.HealthSavingNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.ParentControlApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PageStateCallback;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.UMengUtils;

public class AccessRulePresenter {
  /**
   * Network callbacks report 10 for success. The same two values double as the mode flag in
   * ruleType: RESULT_OK marks a parent-control update and RESULT_ERROR a health-saving one.
   */
  private static final int RESULT_OK = 10;
  private static final int RESULT_ERROR = 11;
  /**
   * Number of router requests still awaiting an answer. Each public update method sets it to 1 or
   * 2 before sending, and onRequestDone fires the page callback when it reaches 0.
   */
  private int pendingCount = 1;
  /**
   * Failed requests in the current batch, reset to 0 by each public update method before it sends
   * anything.
   */
  private int failCount = 0;
  /**
   * Starts in parent-control mode. updateHealthSavingRule switches it to RESULT_ERROR and no code
   * here switches it back, so from then on this instance reports through onRetry and onSkip.
   */
  private int ruleType = RESULT_OK;
  private LoadingView view;
  private PageStateCallback callback;

  public AccessRulePresenter(LoadingView view, PageStateCallback callback) {
    this.view = view;
    this.callback = callback;
  }

  /**
   * Each request callback calls this once, whether it succeeded or failed, which is what lets
   * pendingCount reach 0. Example: with two requests and one failure, the first call leaves
   * failCount 1 and pendingCount 1; the second drops pendingCount to 0 and, in parent-control
   * mode, calls onNext.
   */
  private void onRequestDone(boolean result) {
    if (!result) {
      failCount++;
    }
    pendingCount--;
    if (pendingCount == 0) {
      view.hideLoading();
      // Parent-control mode maps all-success to onPrev and any failure to onNext; health-saving
      // mode maps them to onRetry and onSkip.
      if (ruleType == RESULT_OK) {
        if (failCount == 0) {
          callback.onPrev();
        } else {
          callback.onNext();
        }
      } else {
        if (failCount == 0) {
          callback.onRetry();
        } else {
          callback.onSkip();
        }
      }
    }
  }

  /**
   * id is either one router entry id or two ids joined by '|' for a rule already stored split
   * across midnight. Times are four-digit HHMM strings, and workDays must have at least six
   * characters because the split branches rotate it.
   */
  public void updateParentControlRule(String id, final String mac, final String workDays,
      String startValue, String endValue) {
    // Returns with no callback at all, so the page gets no answer when the session is not ready.
    if (!RouterSession.getInstance().isReady()) {
      return;
    }

    // Edge normalisation: 2359-0600 becomes 0000-0600, and 2200-0000 becomes 2200-2359, so a
    // window ending at midnight stays a single same-day entry.
    final String startTime = "2359".equals(startValue) ? "0000" : startValue;
    final String endTime = "0000".equals(endValue) ? "2359" : endValue;// about:2330-0130 is 2330-2359
    // 和 0000-0130
    if (startTime.equals(endTime)) {
      // An empty window sends nothing and goes straight to onNext, without touching the loading
      // view.
      this.callback.onNext();
      return;
    }
    UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_MODIFY");
    // Compared as integers, so 2330 > 0130 marks a window that wraps past midnight. A non-numeric
    // time throws NumberFormatException here, before the loading view is shown.
    final int int_start_time = Integer.parseInt(startTime);
    final int int_end_time = Integer.parseInt(endTime);
    view.showLoading(R.string.updating);
    failCount = 0;
    // Single id and a same-day window: one update, one pending request.
    if (!id.contains("|") && int_start_time < int_end_time) {
      pendingCount = 1;
      updateAccessPolicy(id, mac, workDays, startTime, endTime);
    } else {
      // Each of the three branches below sends two requests, matching this count.
      pendingCount = 2;
      if (!id.contains("|") && int_start_time > int_end_time) {
        // Splits a new overnight window: the existing entry keeps start-2359, and a new entry
        // covers 0000-end. The new entry's day string is rotated so everything from index 6 comes
        // first; for example, 1100000 becomes 0110000.
        updateAccessPolicy(id, mac, workDays, startTime, "2359");
        addAccessPolicy(mac, String.format("%s%s", workDays.substring(6), workDays.substring(0, 6)), "0000", endTime);
      }
      if (id.contains("|") && int_start_time < int_end_time) {
        // A formerly split rule now fits in one day, so the lower-numbered id is updated and the
        // higher one deleted: for 7|3, entry 3 is updated and 7 removed. Only the first two ids
        // are used.
        String[] ids = id.split("\\|");
        if (Integer.parseInt(ids[0]) > Integer.parseInt(ids[1])) {
          updateAccessPolicy(ids[1], mac, workDays, startTime, endTime);
          deleteAccessPolicy(ids[0]);
        } else {
          updateAccessPolicy(ids[0], mac, workDays, startTime, endTime);
          deleteAccessPolicy(ids[1]);
        }
      }
      if (id.contains("|") && int_start_time > int_end_time) {
        String[] ids = id.split("\\|");
        // Both halves already exist: ids[0] takes start-2359, and ids[1] takes 0000-end with the
        // rotated day string.
        updateAccessPolicy(ids[0], mac, workDays, startTime, "2359");
        updateAccessPolicy(ids[1], mac, String.format("%s%s", workDays.substring(6), workDays.substring(0, 6)), "0000",
            endTime);
      }
    }
  }

  /**
   * Success needs both code RESULT_OK and a router set result equal to the string 1; anything
   * else, including a failed network code, counts as a failure.
   */
  private void updateAccessPolicy(String id, String mac, String workDays, String startTime, String endTime) {
    final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    ParentControlApi.updateAccessPolicy(isEncrypt,
        RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"),
        RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
            ParentControlItemUpdateModel.getRequestParamsString(isEncrypt, id, mac, workDays, startTime, endTime)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {
            if (code == RESULT_OK) {
              ParentControlItemUpdateModel.Response response = (ParentControlItemUpdateModel.Response) result;
              if ("1".equals(response.getRetAccessPolicySetresult().getAccessPolicySetresult())) {
                onRequestDone(true);
                return;
              }
            }
            onRequestDone(false);
          }
        });
  }

  /**
   * Deletes one access-policy entry by id, using the same code-and-result-string test as the
   * update.
   */
  private void deleteAccessPolicy(String id) {
    final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    ParentControlApi.deleteAccessPolicy(isEncrypt,
        RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"),
        RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
            ParentControlItemDeleteModel.getRequestParamsString(isEncrypt, id)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {
            if (code == RESULT_OK) {
              ParentControlItemDeleteModel.Response response = (ParentControlItemDeleteModel.Response) result;
              if ("1".equals(response.getRetAccessPolicyDelresult().getAccessPolicyDelresult())) {
                onRequestDone(true);
                return;
              }
            }
            onRequestDone(false);
          }
        });
  }

  /**
   * Adds the after-midnight entry. On success it hides the loading view itself before
   * onRequestDone runs, and records a module point stamped with the current time.
   */
  private void addAccessPolicy(String mac, String workDays, String startTime, String endTime) {
    final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    ParentControlApi.addAccessPolicy(isEncrypt, RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"),
        RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
            ParentControlItemAddModel.getRequestParamsString(isEncrypt, mac, workDays, startTime, endTime)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {
            if (code == RESULT_OK) {
              ParentControlItemAddModel.Response response = (ParentControlItemAddModel.Response) result;
              if ("1".equals(response.getRetAccessPolicyAddresult().getAccessPolicyAddresult())) {
                view.hideLoading();
                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_010"));
                onRequestDone(true);
                return;
              }
            }
            onRequestDone(false);
          }
        });
  }

  /**
   * Same flow as updateParentControlRule, but for power-save items: it switches ruleType to
   * health-saving mode, and an empty window ends at onSkip.
   */
  public void updateHealthSavingRule(String id, String mac, String weekTime, String timeStart, String timeEnd) {
    if (!RouterSession.getInstance().isReady()) {
      return;
    }
    // Set before the empty-window check, so even a call that sends nothing leaves this instance in
    // health-saving mode.
    ruleType = RESULT_ERROR;
    final String startTime = "2359".equals(timeStart) ? "0000" : timeStart;
    final String endTime = "0000".equals(timeEnd) ? "2359" : timeEnd;// about:2330-0130 is 2330-2359 和
                                                                      // 0000-0130
    if (startTime.equals(endTime)) {
      this.callback.onSkip();
      return;
    }
    UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_RULE_MODIFY");
    final int int_start_time = Integer.parseInt(startTime);
    final int int_end_time = Integer.parseInt(endTime);
    view.showLoading(R.string.updating);
    failCount = 0;
    // The branches mirror the parent-control ones: one update; a split into update plus add; a
    // merge into update plus delete; or an update of both halves.
    if (!id.contains("|") && int_start_time < int_end_time) {
      pendingCount = 1;
      updatePowerSave(id, mac, weekTime, startTime, endTime);
    } else {
      pendingCount = 2;
      if (!id.contains("|") && int_start_time > int_end_time) {
        updatePowerSave(id, mac, weekTime, startTime, "2359");
        addPowerSave(mac, String.format("%s%s", weekTime.substring(6), weekTime.substring(0, 6)), "0000", endTime);
      }
      if (id.contains("|") && int_start_time < int_end_time) {
        String[] ids = id.split("\\|");
        // Keeps the lower id, as in the parent-control merge.
        if (Integer.parseInt(ids[0]) > Integer.parseInt(ids[1])) {
          updatePowerSave(ids[1], mac, weekTime, startTime, endTime);
          deletePowerSave(ids[0]);
        } else {
          updatePowerSave(ids[0], mac, weekTime, startTime, endTime);
          deletePowerSave(ids[1]);
        }
      }
      if (id.contains("|") && int_start_time > int_end_time) {
        String[] ids = id.split("\\|");
        updatePowerSave(ids[0], mac, weekTime, startTime, "2359");
        updatePowerSave(ids[1], mac, String.format("%s%s", weekTime.substring(6), weekTime.substring(0, 6)), "0000",
            endTime);
      }
    }
  }

  /**
   * Follows the access-policy helpers: success needs code RESULT_OK and a result string of 1, and
   * every answer calls onRequestDone once. The model here takes mac as its last argument.
   */
  private void updatePowerSave(String id, String mac, String weekTime, String startTime, String endTime) {
    final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    HealthSavingNet.updatePowerSaveItem(isEncrypt, RouterSession.getInstance().buildRequestUrl("powersave.asp"),
        RouterSession.getInstance().wrapRemoteParams("powersave.asp",
            HealthSavingItemUpdateModel.getRequestParamsString(isEncrypt, id, weekTime, startTime, endTime, mac)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {
            if (code == RESULT_OK) {
              HealthSavingItemUpdateModel.Response response = (HealthSavingItemUpdateModel.Response) result;
              if ("1".equals(response.getRetPowerSaveSetresult().getPowerSaveSetresult())) {
                onRequestDone(true);
                return;
              }
            }
            onRequestDone(false);
          }
        });
  }

  private void deletePowerSave(String id) {
    final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    HealthSavingNet.deletePowerSaveItem(isEncrypt, RouterSession.getInstance().buildRequestUrl("powersave.asp"),
        RouterSession.getInstance().wrapRemoteParams("powersave.asp",
            HealthSavingItemDeleteModel.getRequestParamsString(isEncrypt, id)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {
            if (code == RESULT_OK) {
              HealthSavingItemDeleteModel.Response response = (HealthSavingItemDeleteModel.Response) result;
              if ("1".equals(response.getRetPowerSaveDelresult().getPowerSaveDelresult())) {
                onRequestDone(true);
                return;
              }
            }
            onRequestDone(false);
          }
        });
  }

  /**
   * Like addAccessPolicy, this hides the loading view on success, but it records no module point.
   */
  private void addPowerSave(String mac, String weekTime, String startTime, String endTime) {
    final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    HealthSavingNet.addPowerSaveItem(isEncrypt, RouterSession.getInstance().buildRequestUrl("powersave.asp"),
        RouterSession.getInstance().wrapRemoteParams("powersave.asp",
            HealthSavingItemAddModel.getRequestParamsString(isEncrypt, weekTime, startTime, endTime, mac)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {
            if (code == RESULT_OK) {
              HealthSavingItemAddModel.Response response = (HealthSavingItemAddModel.Response) result;
              if ("1".equals(response.getRetPowerSaveAddresult().getPowerSaveAddresult())) {
                view.hideLoading();
                onRequestDone(true);
                return;
              }
            }
            onRequestDone(false);
          }
        });
  }
}
