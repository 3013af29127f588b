/*
 * Collects the outcome of each health-check step into a map of status codes and uploads it,
 * together with the stored examination record, as one log. beginChecks must run first: it stamps
 * one start time on every check item and resets the map. That same start time later selects the
 * stored record in uploadExamination. Each ExaminationCallback event that arrives in between
 * overwrites one key with "0" or "1", so the last event for a key wins. Subclasses supply the
 * selection and lifecycle callbacks that are left abstract.
 */
package com.quarinor.zlapp.examination;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.StatisticsStore;
import com.quarinor.zlapp.enums.SecurityLevel;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.presenter.AppDataReporter;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.presenter.view.StartEndCallback;
import com.quarinor.zlapp.utils.StatsParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseExaminationCheck2 implements ExaminationCallback {

    /**
     * Set by beginChecks. uploadExamination uses it as the key of the stored record and, on a
     * retry, as the value matched in the wheel column.
     */
    private long startTime;
    /**
     * Keys are status names. Values are "0" or "1", the empty strings seeded in beginChecks, or
     * the PublicNet codes "100" and "101". The whole map is uploaded as ProblemCheck.
     */
    private Map<String, Object> checkStatusMap = new HashMap<>();

    public void beginChecks(List<BaseExaminationCheck> items) {
        startTime = System.currentTimeMillis();
        for (BaseExaminationCheck item : items) {
            item.setStartTime(startTime);
        }
        // Clearing before seeding drops the results of an earlier run. RemoteStatus and
        // InternetCheckStatus start as empty strings, so they are present in the upload even if no
        // event sets them.
        checkStatusMap.clear();
        checkStatusMap.put("RemoteStatus", "");
        checkStatusMap.put("InternetCheckStatus", "");
    }

    @Override
    public void onInit() {
        checkStatusMap.put("WiFiCheckStatus", "0");
    }

    @Override
    public void onStateChanged(boolean canChange) {
        if (canChange) {
            checkStatusMap.put("WiFiCheckStatus", "1");
        } else {
            checkStatusMap.put("WiFiCheckStatus", "0");
        }

    }

    @Override
    public void onSecurityChanged(SecurityLevel level, String updaTime, String name) {
        // A score below 10 counts as a failed password check. RouterPasswordCheckItem uses the
        // same threshold to mark its item CheckBad.
        if (level.getScore() < 10) {
            checkStatusMap.put("RouterPasswordCheckStatus", "0");
        } else {
            checkStatusMap.put("RouterPasswordCheckStatus", "1");
        }
    }

    @Override
    public void onEnabled(boolean ischange) {
        if (ischange) {
            checkStatusMap.put("WanCheckStatus", "1");
        } else {
            checkStatusMap.put("WanCheckStatus", "0");
        }

    }

    @Override
    public void onDisabled(boolean ischange) {
        if (!ischange) {
            checkStatusMap.put("InternetCheckStatus", "0");
        } else {
            checkStatusMap.put("InternetCheckStatus", "1");
        }

    }

    @Override
    public void onToggle(int index, boolean isOpen) {
        // The mapping is inverted: isOpen true records "0" and false records "1".
        checkStatusMap.put("RouterUpdateStatus", isOpen ? "0" : "1");
    }

    @Override
    public void onConfigChanged(boolean canChange, int reminder, int savedConfig, int type, int status,
            boolean changed) {
        // Example: status 4 with type 3 gives RemoteStatus "0" and PublicNet "100". Status 4 with
        // type 1 overwrites RemoteStatus to "1". Any other status leaves PublicNet untouched.
        if (status == 4) {
            checkStatusMap.put("RemoteStatus", "0");
            if (type == 4) {
                checkStatusMap.put("PublicNet", "101");
            } else if (type == 3) {
                checkStatusMap.put("PublicNet", "100");
            } else if (type == 1) {
                checkStatusMap.put("RemoteStatus", "1");
            }
        } else {
            checkStatusMap.put("RemoteStatus", "0");
        }

    }

    /**
     * Left to subclasses, as are onItemSelected, onStart, onEnd, onDone and onClose; none of them
     * writes to checkStatusMap here.
     */
    @Override
    public abstract void onSelect(int index);

    @Override
    public abstract void onItemSelected(ExaminationFragment.ItemEnum item);

    @Override
    public void onFail() {
        checkStatusMap.put("RouterPasswordCheckStatus", "0");
    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onEnd();

    @Override
    public void onGrant() {
        checkStatusMap.put("WanCheckStatus", "0");

    }

    @Override
    public abstract void onDone();

    @Override
    public void onHide() {
        checkStatusMap.put("InternetCheckStatus", "0");

    }

    @Override
    public void onResultsAll(int WifiManage, int WifiPwdDefault, int WifiPwdSimple, int RouterPwdSimple, int checkAll,
            int checkdirect, int checkWonderful) {
        checkStatusMap.put("WiFiCheckStatus", "1");
    }

    @Override
    public void onError() {
        checkStatusMap.put("WiFiCheckStatus", "0");

    }

    @Override
    public abstract void onClose();

    /**
     * Uploads only if StatisticsStore holds an examination record keyed by this run's startTime.
     * The record gains the score passed as wheel and the ProblemCheck map before it is sent. With
     * no matching record, nothing is sent or stored.
     */
    protected void uploadExamination(String wheel) {
        try {
            Map<Long, Map<String, Object>> map = StatisticsStore.getInstance().queryByModule("examination");
            if (map.size() > 0) {
                Map<String, Object> stringObjectMap = map.get(startTime);
                if (stringObjectMap != null) {
                    stringObjectMap.put("score", wheel);
                    stringObjectMap.put("ProblemCheck", checkStatusMap);
                    String module = "examination";
                    // The nesting is {examination: {info: base params, interface: record}},
                    // serialised and sent as the single "log" parameter.
                    Map<String, Object> interlog = new HashMap<>();
                    interlog.put("info", StatsParams.buildBaseParams());
                    interlog.put("interface", new JSONObject(stringObjectMap));
                    Map<String, Object> resultlog = new HashMap<>();
                    resultlog.put(module, new JSONObject(interlog));
                    String log = StatsParams.toJson(resultlog);
                    Map<String, String> params = new HashMap<>();
                    params.put("log", log);
                    AppDataReporter appDataReporter = new AppDataReporter();
                    appDataReporter.reportLog(params, new StartEndCallback() {
                        @Override
                        public void onStart() {
                            // A successful upload deletes every stored examination record, not
                            // only the one for this run.
                            Log.e("upload_ok", "upload_ok");
                            StatisticsStore.getInstance().deleteByModule(module);
                        }

                        @Override
                        public void onEnd() {
                            // upload failed: keep the record locally for a later retry
                            Log.e("upload_ok", "responseFail");
                            // On failure, the status map is saved as its own ProblemCheck record
                            // under the same startTime and access mode, and the score is written
                            // onto the matching stored row so a later upload can include it.
                            String param = StatsParams.toJson(checkStatusMap);
                            String mode = RouterSession.getInstance().isRemoteAccessOnly() ? "remote" : "local";
                            if (!TextUtils.isEmpty(param)) {
                                StatisticsStore.getInstance()
                                        .insertRecord("examination", "ProblemCheck", param, startTime, mode);
                            }

                            StatisticsStore.getInstance()
                                    .updateRecord("score", wheel, "module = ? and wheel = ?",
                                            new String[] { "examination", String.valueOf(startTime) });

                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception while building or sending the log is only printed; the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

}
