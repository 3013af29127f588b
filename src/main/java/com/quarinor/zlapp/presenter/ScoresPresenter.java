/*
 * Drives the scores page: it checks in, queries check-in status, loads total scores and asks
 * whether a reward is claimable, then maps each reply onto a LargeCallback method. checkIn and
 * loadCheckInStatus go through the manager field, which setManager can replace. loadTotalScores
 * and queryRewardStatus always call ScoresNetManager.getInstance(), so setManager does not affect
 * them. A null reply counts as a network error everywhere except queryRewardStatus, which then
 * stays silent.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.CheckInResponse;
import com.quarinor.zlapp.models.scores.CheckStatusResponse;
import com.quarinor.zlapp.models.scores.TotalScoresResponse;
import com.quarinor.zlapp.presenter.view.LargeCallback;

/**
 * 积分页面presenter.
 */

public class ScoresPresenter {

    private LargeCallback view;
    private ScoresNetManager manager;

    /**
     * The view receives every result; the singleton manager is the default.
     */
    public ScoresPresenter(LargeCallback view) {
        this.view = view;
        manager = ScoresNetManager.getInstance();
    }

    /**
     * setManager.
     */
    public void setManager(ScoresNetManager manager) {
        // Only checkIn and loadCheckInStatus use the manager set here.
        this.manager = manager;
    }

    /**
     * 用户签到网络请求，并对返回的数据进行判断.
     */
    public void checkIn() {
        // The same manager call serves both requests: 1 here and 0 in loadCheckInStatus, and both
        // return a CheckInResponse.
        manager.checkIn(1, new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    CheckInResponse response = (CheckInResponse) data;
                    // All three fields must match. Check-in status 0 passes the earned scores to
                    // onSelect, and status 1 calls onQuit; any other mix, such as token status 1,
                    // falls to onFinish.
                    if (response.getError() == 0 && response.getCheckInStatus() == 0
                            && response.getTokenStatus() == 0) {
                        // 签到成功
                        view.onSelect(response.getScores());
                    } else if (response.getError() == 0 && response.getCheckInStatus() == 1
                            && response.getTokenStatus() == 0) {
                        // 今日已签到
                        view.onQuit();
                    } else {
                        // 未登录或发生异常
                        view.onFinish();
                    }
                } else {
                    // 网络错误
                    view.onFinish();
                }
            }
        });
    }

    /**
     * 用户签到状态查询网络请求，并对返回的数据进行判断.
     */
    public void loadCheckInStatus() {
        manager.checkIn(0, new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    CheckInResponse response = (CheckInResponse) data;
                    // With error and token status both 0, status 1 calls onToggle(true) and status
                    // 2 calls onToggle(false); any other status value produces no callback.
                    if (response.getError() == 0 && response.getTokenStatus() == 0) {
                        if (response.getCheckInStatus() == 1) {
                            // 已签到
                            view.onToggle(true);
                        } else if (response.getCheckInStatus() == 2) {
                            // 未签到
                            view.onToggle(false);
                        }
                    } else {
                        // 未登录或获取签到状态失败
                        view.onStopped();
                    }
                } else {
                    // 网络错误
                    view.onStopped();
                }
            }
        });
    }

    /**
     * 用户总积分信息网络请求，并对返回的数据进行判断.
     */
    public void loadTotalScores() {
        // Bypasses the manager field, so a manager injected with setManager is not used here.
        ScoresNetManager.getInstance().getTotalScores(new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    TotalScoresResponse response = (TotalScoresResponse) data;
                    // Success is judged by the HTTP-style status 200, not by the error or token
                    // fields used above.
                    if (response.getStatus() == 200) {
                        view.onLevelChange(response.getData().getScore());
                    } else {
                        // 加载用户总积分失败
                        view.onPaused();
                    }
                } else {
                    // 网络请求失败
                    view.onPaused();
                }
            }
        });
    }

    /**
     * 奖励领取状态查询网络请求，并对返回的数据进行判断.
     */
    public void queryRewardStatus() {
        ScoresNetManager.getInstance().checkStatus(new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    CheckStatusResponse response = (CheckStatusResponse) data;
                    // Only status 1 calls onRestart; other values give no callback.
                    if (response.getData().getStatus() == 1) {
                        view.onRestart();
                    }
                }
            }
        });
    }
}
