/*
 * Shows the game-acceleration screen: a pageable, pull-to-refresh list of games, a header for the
 * chosen game with its delay and packet-loss figures, a start/stop button, and an account status
 * line with a buy or coupon link. The fragment is the view for GameListPresenter: each request
 * goes out through the presenter, and the result comes back through one of the Ok/Fail, task or
 * coupon callbacks here, which redraw the views. A Handler polls game status every six seconds.
 * Each status reply can reload page one, pin the accelerating game at index 0 and restart a
 * countdown shown on that entry. Button and link texts double as state, since the text on the
 * action button and on the buy link picks what a tap does. EventBus events from other screens
 * reset the list, stop acceleration or refresh the account line.
 */
package com.quarinor.zlapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.GameEffectiveActivity;
import com.quarinor.zlapp.activities.GameSearchActivity;
import com.quarinor.zlapp.activities.GameServicePurchaseActivity;
import com.quarinor.zlapp.adapter.GameListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.AcceleratorEvent;
import com.quarinor.zlapp.events.CloseButtonEvent;
import com.quarinor.zlapp.events.IndexEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.GameListInfo;
import com.quarinor.zlapp.models.game.GameQualificationGet;
import com.quarinor.zlapp.models.game.UserAuthInfoGetModel;
import com.quarinor.zlapp.models.router.GameAccelerateGetModel;
import com.quarinor.zlapp.presenter.GameListPresenter;
import com.quarinor.zlapp.presenter.view.GameCouponView;
import com.quarinor.zlapp.presenter.view.GameListView;
import com.quarinor.zlapp.presenter.view.GameQualificationView;
import com.quarinor.zlapp.presenter.view.GameStatusSetView;
import com.quarinor.zlapp.presenter.view.GameStatusView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TaskProgressView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.CircleCropTransformation;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.LoadMoreListView;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment implements every callback interface the presenter reports to, and initData passes
 * this one instance for each of them.
 */
public class GameListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, TaskProgressView,
        GameCouponView, GameListView, GameQualificationView,
        GameStatusView, GameStatusSetView, LoadingView,
        LoadMoreListView.OnLoadMoreListener {
    private static final String TAG = "GameListFragment";

    private SwipeRefreshLayout mSrl;
    private Button mBuy;
    private LoadMoreListView mLv;
    private ImageView mIvGame;
    private TextView mTvGameName;
    private Button mBtAction;
    private TextView mTvDelay;
    private TextView mTvDrop;

    private TextView mTvLeftStatus;
    private TextView mTvBuyNow;

    /**
     * Next page to request, one-based; getGameListOk advances it after a full page, and every full
     * reload sets it back to 1.
     */
    private int mPageIndex = 1;
    /**
     * A reply with at least this many games means another page may exist.
     */
    private int mPageSize = 10;

    /**
     * Backing list shared with mAdapter; after a status reply, index 0 holds the game being
     * accelerated, which refreshAccelerateInfo and onItemClick rely on.
     */
    private List<GameListInfo.Game> mGameList = new ArrayList<>();
    private GameListAdapter mAdapter;
    /**
     * Game whose details fill the header and which the start button will accelerate; when it is
     * null the button is disabled.
     */
    private GameListInfo.Game mSelectedGame;

    private GameListPresenter mPresenter;

    private String mPendingGameId = "";
    private boolean mCanAccelerate = true;
    /**
     * True while a load-more request is outstanding, so getGameListOk keeps the current selection
     * instead of dropping it.
     */
    private boolean mIsReloading = false;
    private TextView mTvAccelerateState;
    private TextView mTvDelayLabel;
    private TextView mTvDropLabel;
    private LinearLayout mLlSearch;
    private Button mBtRetry;
    private LinearLayout mLlLoadFail;
    /**
     * Latest status reply; null until the first poll returns, and null again after an IndexEvent.
     */
    private GameAccelerateGetModel.ResponseBean mGameStatus;
    /**
     * Entry built from the status reply for the accelerating game and pinned at the head of
     * mGameList; null means the next status reply must rebuild it.
     */
    private GameListInfo.Game mCurrentGame;
    /**
     * Status string of the previous reply; the starting "-1" makes the first reply always count as
     * a change.
     */
    private String mCurrentStatus = "-1";
    /**
     * Polls since the countdown was last built. Starting at 5 lets the first accelerating reply
     * build it at once; it is then reset to 0, so a new timer is built only after five more polls.
     */
    private int mMaxCount = 5;
    /**
     * Cleared in onDestroyView to end the polling loop.
     */
    private boolean mIsContinue = true;
    /**
     * Whether the previous status reply was "2" or "3"; requestFreeCouponIfNeeded reads it before
     * getGameStatusOk recomputes it.
     */
    private boolean mIsAF = false;
    private TextView mLeftChancesCountdown;
    private int mLeftChances = 0;
    private String mDeadDate = "";
    /**
     * Base polling interval in milliseconds; the handler adds 1000, so polls run 6000 ms apart.
     */
    private static final int AUTO_REFRESH_DURATION = 5 * 1000;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mMaxCount++;
            mPresenter.getGameStatus(AppPreferences.getInstance().getAuthorizationCode());
            if (mIsContinue) {
                mHandler.sendEmptyMessageDelayed(0, AUTO_REFRESH_DURATION + 1000);
            }
        }
    };

    private String mFreeTimeE = "";

    /**
     * Countdown length in seconds, taken from the latest status reply's game info.
     */
    private int mTimeOut = 0;

    /**
     * Built while mTimeOut is still 0, so this first timer has a zero duration; getGameStatusOk
     * cancels it and builds a new one from the server timeout.
     */
    CountDownTimer mLeftChanceTimer = new CountDownTimer(mTimeOut * 1000, 1000L) {
        @Override
        public void onTick(long l) {
            if (mGameList == null || mGameList.size() == 0) {
                return;
            }
            // The countdown is drawn on the first list entry, which is where the accelerating game
            // is pinned.
            mGameList.get(0).setShowCountDown(true);
            StringBuilder text = new StringBuilder();
            // Formats the remaining milliseconds with integer division: 125000 gives 2分5秒, 120000
            // gives 2分 because the seconds part is 0, and 45000 gives 45秒 because the minutes part
            // is 0.
            if (l / 1000 / 60 == 0) {
                text.append(l / 1000 % 60).append("秒");
            } else if (l / 1000 % 60 == 0) {
                text.append(l / 1000 / 60).append("分");
            } else {
                text.append(l / 1000 / 60).append("分").append(l / 1000 % 60).append("秒");
            }
            mGameList.get(0).setTimeout(text.toString());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish() {
            // Clears the stored flag so the preference no longer asks for a countdown.
            AppPreferences.getInstance().setNeedCountdownForLeftChance(false);
            mGameList.get(0).setShowCountDown(false);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_list, container, false);
        return initView(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void bindViews(View view) {
        UMengUtils.logEvent(getActivity(), "GAME_ACCELERATOR_PAGE_ENTER");
        super.bindViews(view);
        titleView.setText("游戏加速");
        rightImageView.setImageResource(R.mipmap.game_help);
        rightImageView.setVisibility(View.VISIBLE);
        mBuy = (Button) view.findViewById(R.id.bt_buy);
        mBtAction = (Button) view.findViewById(R.id.bt_action);
        mLv = (LoadMoreListView) view.findViewById(R.id.lv);
        mLlSearch = (LinearLayout) view.findViewById(R.id.ll_search);
        mIvGame = (ImageView) view.findViewById(R.id.iv_game);
        mTvGameName = (TextView) view.findViewById(R.id.tv_game_name);
        mTvAccelerateState = (TextView) view.findViewById(R.id.tv_accelerate_state);
        mTvDelay = (TextView) view.findViewById(R.id.tv_delay);
        mTvDrop = (TextView) view.findViewById(R.id.tv_drop);
        mTvDelayLabel = (TextView) view.findViewById(R.id.tv_delay_label);
        mTvDropLabel = (TextView) view.findViewById(R.id.tv_drop_label);
        mSrl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        mTvLeftStatus = (TextView) view.findViewById(R.id.tv_left_status);
        mTvBuyNow = (TextView) view.findViewById(R.id.tv_buy_now);
        mLlLoadFail = (LinearLayout) view.findViewById(R.id.ll_list_loaded_fail);
        mBtRetry = (Button) view.findViewById(R.id.bt_retry);
        mLeftChancesCountdown = (TextView) view.findViewById(R.id.tv_left_chances_countdown);
        mLlSearch.setOnClickListener(this);
        mBtAction.setOnClickListener(this);
        mBuy.setOnClickListener(this);
        mLv.setOnItemClickListener(this);
        mSrl.setOnRefreshListener(this);
        mTvBuyNow.setOnClickListener(this);
        mBtRetry.setOnClickListener(this);
        mSrl.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Enables swipe-to-refresh only while the first row sits fully at the top, so a downward
        // drag in the middle of the list scrolls the list instead of starting a refresh.
        mLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mLv.getChildCount() > 0) {
                        if (mLv.getFirstVisiblePosition() == 0
                                && mLv.getChildAt(0).getTop() >= mLv.getListPaddingTop()) {
                            mSrl.setEnabled(true);
                        } else {
                            mSrl.setEnabled(false);
                        }

                    }
                }
                // Returning false leaves the event to the list's own scrolling.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy, not onDestroyView, so events keep arriving for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        mAdapter = new GameListAdapter(getActivity(), mGameList);
        mLv.setAdapter(mAdapter);
        mLv.setOnLoadMoreListener(this);

        // The same fragment serves as each of the seven view arguments the presenter takes.
        mPresenter = new GameListPresenter(this, this, this, this, this, this, this,getContext());
        // The first load, the retry button and IndexEvent pass true as the first argument;
        // refresh, load-more and status-driven reloads pass false.
        mPresenter.getGameList(true, AppPreferences.getInstance().getAuthorizationCode(), mPageIndex, mPageSize);
        // Update the account information
        mPresenter.getUserAuthInfo(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), mTvLeftStatus, true);
        // Starts the status poll loop at once; after that, the handler queues each later message
        // itself.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                WebViewUtils2.openUrl(getContext(), WebViewUtils2.SPEEDUP_HELP_URL, "帮助");
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_search:
                Intent i = new Intent(getActivity(), GameSearchActivity.class);
                // The search screen receives the latest status reply (null before the first poll),
                // the accelerate permission, the dead date and the remaining chances.
                i.putExtra("game", mGameStatus);
                i.putExtra("canAccelerate", mCanAccelerate);
                i.putExtra("deadDate", mDeadDate);
                i.putExtra("leftChances", mLeftChances);
                startActivity(i);
                break;
            case R.id.bt_buy:
                startActivity(new Intent(getActivity(), GameServicePurchaseActivity.class));
                UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER");
                UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER_FROM_FIRSTPAGE_BUY_BUTTON");
                break;
            case R.id.bt_retry:
                // Retry reloads the page mPageIndex points at, which is page 1 unless an earlier
                // page had already loaded.
                mPresenter.getGameList(true, AppPreferences.getInstance().getAuthorizationCode(), mPageIndex, mPageSize);
                break;
            case R.id.bt_action:
                toggleAccelerate();
                break;
            // The link's text, set by onTaskUpdate, onTaskDone, onCouponsLoaded and
            // showLeftChances, selects the action. The retry text refetches account info and
            // blanks the link, and the use-now text opens the coupon fragment. Any other text
            // opens the purchase screen, with an extra analytics event for the buy and renew
            // labels.
            case R.id.tv_buy_now:
                if (mTvBuyNow.getText().equals(getResources().getString(R.string.obtain_again))) {
                    mPresenter.getUserAuthInfo(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), mTvLeftStatus, true);
                    mTvBuyNow.setText("");
                } else if (mTvBuyNow.getText().equals(getString(R.string.use_instantly))) {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new GameTrailCouponFragment(), null);
                } else {
                    startActivity(new Intent(getActivity(), GameServicePurchaseActivity.class));
                    UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER");
                    if (mTvBuyNow.getText().equals("立即购买")) {
                        UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER_FROM_FIRSTPAGE_UPSIDE_BUY_BUTTON");
                    } else if (mTvBuyNow.getText().equals("立即续费")) {
                        UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER_FROM_FIRSTPAGE_UPSIDE_RENEW_BUTTON");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Start or stop AF
     */
    private void toggleAccelerate() {

        // With the start label, the presenter first checks qualification and gameQualificationOK
        // carries on; with the stop label it stops at once; any other label only triggers the
        // account refresh below.
        if ("开始加速".equals(mBtAction.getText().toString())) {
            mPresenter.getQualification(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), RouterSession.getInstance().getRouterMac(), true);
            UMengUtils.logEvent(getActivity(), "GAME_START_ACCELERATE_CLICK");
        } else if ("停止加速".equals(mBtAction.getText().toString())) {
            mPresenter.stopAccelerate(true);
            UMengUtils.logEvent(getActivity(), "GAME_STOP_ACCELERATE_CLICK");
        }
        // Update the account information
        mPresenter.getUserAuthInfo(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), mTvLeftStatus, false);
    }

    /**
     * Branches on the action button's label, which it assumes has not changed since the tap. The
     * start label saves the selected game as last accelerated and opens the result screen with
     * type 10. Any other label opens it with type 11 and saves the remaining chances with false.
     * second is passed on as the reboot time.
     */
    @Override
    public void gameStatusSetOk(int second) {
        // Replies can arrive after the fragment has left its activity; without an activity the
        // intents below cannot be built.
        if (getActivity() == null) {
            return;
        }
        if ("开始加速".equals(mBtAction.getText().toString())) {
            if (mSelectedGame != null) {
                AppPreferences
                        .getInstance()
                        .saveGameAccelerated(mSelectedGame.getGame_id(), mSelectedGame.getGame_name(),
                                mSelectedGame.getGame_icon_url());
            }

            Intent intentSuccess = new Intent(getActivity(), GameEffectiveActivity.class);
            intentSuccess.putExtra("rebootTime", second);
            intentSuccess.putExtra("type", 10);
            startActivity(intentSuccess);
        } else {
            Intent stopIntent = new Intent(getActivity(), GameEffectiveActivity.class);
            stopIntent.putExtra("rebootTime", second);
            stopIntent.putExtra("type", 11);
            startActivity(stopIntent);
            AppPreferences.getInstance().saveLeftChances(mLeftChances, false);
        }
        FileLogger.verbose("game", "gameStatusSetOk:" + second);
    }

    /**
     * Picks the failure toast and analytics event from the same button label that gameStatusSetOk
     * reads.
     */
    @Override
    public void gameStatusSetFail() {
        if (getActivity() == null) {
            return;
        }

        if ("开始加速".equals(mBtAction.getText().toString())) {
            UMengUtils.logEvent(getActivity(), "GAME_ACCELERATE_FAIL");
            DeviceUtils.showToast(getActivity(), "开启加速失败");
        } else {
            UMengUtils.logEvent(getActivity(), "GAME_STOP_ACCELERATE_FAIL");
            DeviceUtils.showToast(getActivity(), "停止加速失败");
        }
        FileLogger.verbose("game", "gameStatusSetFail");
    }

    @Override
    public void showLoading(int string) {
        showDialog(string);
    }

    @Override
    public void updateLoadingTip(int percent) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }


    @Override
    public void onDestroyView() {
        // Stops the poll handler from queueing further messages; a message already queued still
        // runs once.
        mIsContinue = false;
        super.onDestroyView();
    }

    @Override
    public void getGameStatusOk(GameAccelerateGetModel.ResponseBean game) {
        if (getActivity() == null) {
            return;
        }

        mGameStatus = game;
        FileLogger.verbose("GameListFragment", "getGameStatusOk===currentGameBean: " + mGameStatus);

        if (mGameStatus != null) {
            // A status that differs from the previous one clears the pinned entry, reloads page 1
            // without the dialog, asks for status again and may start the out-of-chances check.
            if (!mGameStatus.getStatus().equals(mCurrentStatus)) {
                needRefreshGameEntry = true;
                mCurrentGame = null;
                mPageIndex = 1;
                mPresenter.getGameList(false, AppPreferences.getInstance().getAuthorizationCode(), mPageIndex, mPageSize);
                mPresenter.getGameStatus(AppPreferences.getInstance().getAuthorizationCode());
                // Runs before mIsAF is recomputed below, so it sees the previous reply's
                // accelerating flag; the popup path fires only on a move from "2" or "3" to "0".
                requestFreeCouponIfNeeded();
            }
            mCurrentStatus = mGameStatus.getStatus();
            FileLogger.verbose("GameListFragment", String.format("%s%s", "lastCurrentGameStatus: ", mCurrentStatus));

            refreshAccelerateInfo();
            // Only statuses "2" and "3" count as accelerating; any other status stops the
            // countdown below.
            mIsAF = ((mGameStatus.getStatus().equals("2") || mGameStatus.getStatus().equals("3"))) ? true : false;

            FileLogger.verbose("GameListFragment", "isNeedCountdownForLeftChance: " + AppPreferences.getInstance().isNeedCountdownForLeftChance() + "===== isLastAccelerateWorked: " + mIsAF);
            if (!mIsAF) {
                mLeftChanceTimer.cancel();
            } else {
                // Rebuilds the countdown at most once per five polls; for example, right after a
                // start mMaxCount is 0, and the next rebuild waits until the handler has raised it
                // back to 5.
                if (mMaxCount >= 5) {
                    if (mGameStatus.getGameInfo() != null)
                        mTimeOut = mGameStatus.getGameInfo().getTimeout();
                    FileLogger.verbose("GameListFragment", "leftChanceSeconds: " + mTimeOut);
                    if (mTimeOut > 0) {
                        mLeftChanceTimer.cancel();
                        // Replacement timer with the same text format; its onFinish also returns
                        // early when the list is empty.
                        mLeftChanceTimer = new CountDownTimer(mTimeOut * 1000, 1000) {
                            @Override
                            public void onTick(long l) {
                                if (mGameList == null || mGameList.size() == 0) {
                                    return;
                                }
                                mGameList.get(0).setShowCountDown(true);
                                StringBuilder text = new StringBuilder();
                                if (l / 1000 / 60 == 0) {
                                    text.append(l / 1000 % 60).append("秒");
                                } else if (l / 1000 % 60 == 0) {
                                    text.append(l / 1000 / 60).append("分");
                                } else {
                                    text.append(l / 1000 / 60).append("分").append(l / 1000 % 60).append("秒");
                                }
                                mGameList.get(0).setTimeout(text.toString());
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFinish() {
                                AppPreferences.getInstance().setNeedCountdownForLeftChance(false);
                                if (mGameList == null || mGameList.size() == 0) {
                                    return;
                                }
                                mGameList.get(0).setShowCountDown(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        };
                        // Reset after each start so the handler's increments count polls since
                        // this timer began.
                        mMaxCount = 0;
                        mLeftChanceTimer.start();
                    }
                }
            }
        }
    }

    /**
     * Arms showOutOfChancesPopup and asks the presenter to check the account. onCouponCount then
     * either fetches account info, whose onTaskUpdate shows the dialog once, or disarms the flag.
     */
    private void requestFreeCouponIfNeeded() {
        if (mIsAF && mGameStatus.getStatus().equals("0")) {
            showOutOfChancesPopup = true;
            mPresenter.checkAccelerateStatus(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
        }
    }

    private boolean isResumed;

    /**
     * True while the accelerating game still has to be merged into the list; set on resume, on
     * IndexEvent and on a status change, and cleared once a matching server entry is found.
     */
    private boolean needRefreshGameEntry = true;
    /**
     * One-shot flag that onTaskUpdate consumes to show an out-of-chances dialog; the coupon
     * callbacks clear it when no dialog is due.
     */
    private boolean showOutOfChancesPopup = false;

    /**
     * Redraws the header from mGameStatus, then merges the accelerating game into the list as a
     * pinned entry.
     */
    private void refreshAccelerateInfo() {
        if (mSelectedGame != null) {
            if (mGameStatus != null && mGameStatus.getGameId() != null && mGameStatus.getGameInfo() != null &&
                    mGameStatus.getGameId().equals(mSelectedGame.getGame_id())) {
                // An id of -999 marks a programmatic pick of index 0: it selects that entry and
                // redraws the header without ticking it as a user choice.
                onItemClick(null, null, 0, -999);
                /* Reduce packet loss rate and delay */
                mTvDelay.setText(String.format("%s%%", mGameStatus.getGameInfo().getDelay()));
                mTvDrop.setText(String.format("%s%%", mGameStatus.getGameInfo().getPacket()));
                /* Turned on */
                mTvAccelerateState.setText("已开启");
                /* Acceleration effect */
                mTvDelayLabel.setText("降低延迟：");
                mTvDropLabel.setText("降低丢包：");
            } else {
                /* Reduce packet loss rate and delay */
                mTvDelay.setText("--%");
                mTvDrop.setText("--%");
                /* Not turned on */
                mTvAccelerateState.setText("未开启");
                /* Acceleration effect */
                mTvDelayLabel.setText("降低延迟：");
                mTvDropLabel.setText("降低丢包：");
            }
        } else {
            // With no selection, the header shows the first list entry only when a status reply
            // with a game id and game info exists; otherwise it shows the placeholder icon and
            // name.
            if (mGameStatus != null && mGameStatus.getGameInfo() != null
                    && mGameList.size() > 0 && mGameStatus.getGameId() != null) {
                onItemClick(null, null, 0, -999);
                ImageLoader2.loadImageWithTransform(getActivity(),
                        mGameList.get(0).getGame_icon_url(), mIvGame, R.mipmap.game_show, null,
                        new CircleCropTransformation(getActivity()));
                mTvGameName.setText(mGameList.get(0).getGame_name());
                /* Reduce packet loss rate and delay */
                mTvDelay.setText(String.format("%s%%", mGameStatus.getGameInfo().getDelay()));
                mTvDrop.setText(String.format("%s%%", mGameStatus.getGameInfo().getPacket()));
                /* Turned on */
                mTvAccelerateState.setText("已开启");
                /* Acceleration effect */
                mTvDelayLabel.setText("降低延迟：");
                mTvDropLabel.setText("降低丢包：");
            } else {
                /* Game Icon */
                ImageLoader2.loadResourceWithTransform(getActivity(), R.mipmap.game_show, mIvGame, R.mipmap.game_show, null,
                        new CircleCropTransformation(getActivity()));
                /* Game Name */
                mTvGameName.setText("游戏名称");
                /* Reduce packet loss rate and delay */
                mTvDelay.setText("--%");
                mTvDrop.setText("--%");
                /* Not turned on */
                mTvAccelerateState.setText("未开启");
                /* Acceleration effect */
                mTvDelayLabel.setText("降低延迟：");
                mTvDropLabel.setText("降低丢包：");
            }
        }

        /* Game Status */
        if (mGameStatus != null && mGameStatus.getGameId() != null
                && mGameStatus.getGameInfo() != null && needRefreshGameEntry) {

            // The pinned entry is built from the reply's id, name and icon and is marked as
            // accelerating.
            if (mCurrentGame == null) {
                mCurrentGame = new GameListInfo.Game(mGameStatus.getGameId(), mGameStatus.getGameInfo().getGameName(),
                        mGameStatus.getGameInfo().getGameIcon());
                mCurrentGame.setHot(mGameStatus.getGameInfo().isHot() ? "1" : "0");
                mCurrentGame.setAccelerating(true);
            }

            for (GameListInfo.Game g : mGameList) {
                // The check g != mCurrentGame skips the pinned object itself, so only a separate
                // server copy counts as a match.
                if (g.getGame_id().equals(mCurrentGame.getGame_id()) && g != mCurrentGame) {
                    // A match copies the server's name and icon onto the pinned entry, and onto
                    // the selection when it is the same game, then removes the server copy so the
                    // game is listed once.
                    needRefreshGameEntry = false;
                    mCurrentGame.setGame_name(g.getGame_name());
                    mCurrentGame.setGame_icon_url(g.getGame_icon_url());

                    if (mSelectedGame != null && mSelectedGame.getGame_id().equals(mCurrentGame.getGame_id())) {
                        mSelectedGame.setGame_name(g.getGame_name());
                        mSelectedGame.setGame_icon_url(g.getGame_icon_url());
                        ImageLoader2.loadImageWithTransform(getActivity(),
                                mSelectedGame.getGame_icon_url(), mIvGame, R.mipmap.game_show, null,
                                new CircleCropTransformation(getActivity()));
                        mTvGameName.setText(mSelectedGame.getGame_name());
                    }

                    // If the pinned entry is not yet in the list, it takes the server copy's place
                    // at index 0 and is reselected.
                    if (!mGameList.contains(mCurrentGame)) {
                        mGameList.remove(g);
                        mGameList.add(0, mCurrentGame);
                        mAdapter.notifyDataSetChanged();
                        onItemClick(null, null, 0, -999);
                    } else {
                        mGameList.remove(g);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            // If no server copy was found, the pinned entry is still prepended;
            // needRefreshGameEntry stays true, so later calls keep looking for the server copy,
            // and the contains check prevents a second insert.
            if (needRefreshGameEntry && !mGameList.contains(mCurrentGame)) {
                mGameList.add(0, mCurrentGame);
                mAdapter.notifyDataSetChanged();
                onItemClick(null, null, 0, -999);
            }
        }
    }

    @Override
    public void getGameStatusFail() {
        FileLogger.verbose("game", "getGameStatusFail");
    }

    @Override
    public void getGameListOk(List<GameListInfo.Game> GameList) {
        if (getActivity() == null) {
            return;
        }
        mSrl.setVisibility(View.VISIBLE);
        mLlLoadFail.setVisibility(View.GONE);
        // Page 1 replaces the list and puts the pinned entry back first.
        if (mPageIndex == 1) {
            mGameList.clear();
            if (mCurrentGame != null) {
                mGameList.add(mCurrentGame);
            }
        }
        // With mPageSize 10, a reply of 10 games enables load-more and moves mPageIndex to 2; a
        // reply of 7 marks the end.
        if (GameList.size() >= mPageSize) {
            mLv.setLoadMoreEnable(true);
            mPageIndex++;
        } else {
            mLv.setNoMoreData();
        }
        GameListInfo.Game currentGameToRemove = null;
        // The server's copy of the pinned game is taken out of the incoming list, so the game is
        // not listed twice; if several entries match, only the last one is removed.
        for (GameListInfo.Game g : GameList) {
            if (mCurrentGame != null && g.getGame_id().equals(mCurrentGame.getGame_id())) {
                currentGameToRemove = g;
            }
        }

        if (currentGameToRemove != null) {
            GameList.remove(currentGameToRemove);
        }
        mGameList.addAll(GameList);
        FileLogger.verbose("RealGameList: ", mGameList.toString());
        mAdapter.notifyDataSetChanged();
        mLv.setLoadMoreFinish();
        mSrl.setRefreshing(false);
        // Outside load-more, a selection that is not the accelerating game is dropped after a
        // reload.
        if (mSelectedGame != null && !mIsReloading) {
            if (mGameStatus == null
                    || mGameStatus.getGameId() == null
                    || !mGameStatus.getGameId().equals(mSelectedGame.getGame_id())) {

                mSelectedGame = null;
            }
        }
        dismissDialog();

        // Runs after the list changes so the header and pinned entry match the new data; it may
        // reselect index 0.
        refreshAccelerateInfo();
        mIsReloading = false;

        // With no selection left there is nothing to accelerate, so the button is greyed out and
        // reset to the start label.
        if (mSelectedGame == null) {
            mBtAction.setEnabled(false);
            mBtAction.setBackgroundResource(R.color.accelerate_disable);
            mBtAction.setText("开始加速");
        }
    }

    @Override
    public void getGameListFail() {
        // Closes any dialog even when the fragment is already detached.
        dismissDialog();
        if (getActivity() == null) {
            return;
        }
        mLv.setLoadMoreFinish();
        // Swaps the list for the failure panel and its retry button.
        mSrl.setVisibility(View.GONE);
        mLlLoadFail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // Requests the page mPageIndex points at, already advanced by the last full page;
        // mIsReloading keeps the selection during this load.
        mIsReloading = true;
        mPresenter.getGameList(false, AppPreferences.getInstance().getAuthorizationCode(), mPageIndex, mPageSize);
    }

    /**
     * Called by the list for taps and by this class with id -999. Every call enables the action
     * button and clears all ticks. With a non-empty list it selects the entry at position, and
     * ticks it only for a real tap on a game other than the accelerating one. An empty list leaves
     * mSelectedGame as it was.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mBtAction.setEnabled(true);
        mBtAction.setBackgroundResource(R.color.accelerate_enable);
        mAdapter.clearChecked();
        if (mGameList != null && mGameList.size() > 0) {
            mSelectedGame = mGameList.get(position);
            if (id != -999
                    && (mGameStatus == null || mGameStatus.getGameId() == null
                    || !mGameStatus.getGameId().equals(mSelectedGame.getGame_id()))) {
                mSelectedGame.setChecked(true);
            }
        }
        mAdapter.notifyDataSetChanged();

        updateSelectedGameView();
    }

    /**
     * Chooses one of three header states: no selection; a selection while no game id is reported,
     * which shows the start label; or a selection compared with the accelerating game id, which
     * shows the stop label on a match and the start label otherwise.
     */
    private void updateSelectedGameView() {
        if (mSelectedGame == null) {
            /*Reduce packet loss rate and delay*/
            mTvDelay.setText("--%");
            mTvDrop.setText("--%");
            /*Not turned on*/
            mTvAccelerateState.setText("未开启");
            // The button is disabled here only when no game id is reported; otherwise it keeps its
            // previous label and state.
            if (mGameStatus == null || mGameStatus.getGameId() == null) {
                mBtAction.setText("开始加速");
                mBtAction.setEnabled(false);
                mBtAction.setBackgroundResource(R.color.accelerate_disable);
            }
            /*Acceleration effect*/
            mTvDelayLabel.setText("降低延迟：");
            mTvDropLabel.setText("降低丢包：");
        } else {
            /* Game Icon */
            ImageLoader2.loadImageWithTransform(getActivity(),
                    mSelectedGame.getGame_icon_url(), mIvGame, R.mipmap.game_show, null,
                    new CircleCropTransformation(getActivity()));
            /* Game Name */
            mTvGameName.setText(mSelectedGame.getGame_name());

            if (mGameStatus == null || mGameStatus.getGameId() == null) {
                /* Reduce packet loss rate and delay */
                mTvDelay.setText("--%");
                mTvDrop.setText("--%");
                /* Not turned on */
                mTvAccelerateState.setText("未开启");
                /* Start acceleration */
                mBtAction.setText("开始加速");
                mBtAction.setBackgroundResource(R.color.accelerate_enable);
                /* Acceleration effect */
                mTvDelayLabel.setText("降低延迟：");
                mTvDropLabel.setText("降低丢包：");

            } else {
                // A matching game id shows the stop label even when game info is missing; only the
                // figures fall back to "--%".
                if (mGameStatus.getGameId().equals(mSelectedGame.getGame_id())) {
                    if (mGameStatus.getGameInfo() != null) {
                        /* Reduce packet loss rate and delay */
                        mTvDelay.setText(String.format("%s%%", mGameStatus.getGameInfo().getDelay()));
                        mTvDrop.setText(String.format("%s%%", mGameStatus.getGameInfo().getPacket()));
                        /* Turned on */
                        mTvAccelerateState.setText("已开启");
                        /* Acceleration effect */
                        mTvDelayLabel.setText("降低延迟：");
                        mTvDropLabel.setText("降低丢包：");
                    } else {
                        /* Reduce packet loss rate and delay */
                        mTvDelay.setText("--%");
                        mTvDrop.setText("--%");
                        /* Not turned on */
                        mTvAccelerateState.setText("未开启");
                        /* Acceleration effect */
                        mTvDelayLabel.setText("降低延迟：");
                        mTvDropLabel.setText("降低丢包：");
                    }
                    /* Stop accelerating */
                    mBtAction.setText("停止加速");
                    mBtAction.setBackgroundResource(R.color.accelerate_enable);
                } else {
                    /* Reduce packet loss rate and delay */
                    mTvDelay.setText("--%");
                    mTvDrop.setText("--%");
                    /* Not turned on */
                    mTvAccelerateState.setText("未开启");
                    /* Start acceleration */
                    mBtAction.setText("开始加速");
                    mBtAction.setBackgroundResource(R.color.accelerate_enable);
                    /* Acceleration effect */
                    mTvDelayLabel.setText("降低延迟：");
                    mTvDropLabel.setText("降低丢包：");

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Resets the header, list, pinned entry and status, then reloads page 1 with the dialog and
     * asks for status again.
     */
    @Subscribe
    public void onEventMainThread(IndexEvent event) {
        FileLogger.verbose("gameEff", "event");
        mTvDelay.setText("--%");
        mTvDrop.setText("--%");
        /*Not turned on*/
        mTvAccelerateState.setText("未开启");
        /*Acceleration effect*/
        mTvDelayLabel.setText("降低延迟：");
        mTvDropLabel.setText("降低丢包：");

        mBtAction.setText("开始加速");
        mBtAction.setEnabled(false);
        mBtAction.setBackgroundResource(R.color.accelerate_disable);

        needRefreshGameEntry = true;
        mLv.setLoadMoreEnable(false);
        mGameList.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentGame = null;
        mGameStatus = null;
        mPageIndex = 1;
        mPresenter.getGameList(true, AppPreferences.getInstance().getAuthorizationCode(), mPageIndex, mPageSize);
        mPresenter.getGameStatus(AppPreferences.getInstance().getAuthorizationCode());

        // Index 12 asks for the countdown only when the account uses left chances; index 11 clears
        // the request and stops any running countdown; other indexes leave it unchanged.
        if (event.getIndex() == 12 && AppPreferences.getInstance().isUseLeftChances()) {
            AppPreferences.getInstance().setNeedCountdownForLeftChance(true);
        } else if (event.getIndex() == 11) {
            AppPreferences.getInstance().setNeedCountdownForLeftChance(false);
            mLeftChanceTimer.cancel();
        }
    }

    @Subscribe
    public void onEventMainThread(CloseButtonEvent event) {
        FileLogger.verbose("GameListFragment", "GameFailAccelerateEvent and stopGameAccelerate");
        // Stops acceleration with false, while the button path passes true.
        mPresenter.stopAccelerate(false);
    }

    @Subscribe
    public void onRefreshUseState(AcceleratorEvent event) {
        // Refreshes the account line whenever an AcceleratorEvent is posted.
        mPresenter.getUserAuthInfo(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), mTvLeftStatus, true);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the selection only if it is the accelerating game, reloads page 1
        // without the dialog and refetches account info.
        mPageIndex = 1;
        if (mSelectedGame != null && (
                mGameStatus == null
                        || mGameStatus.getGameId() == null
                        || !mGameStatus.getGameId().equals(mSelectedGame.getGame_id()))) {
            mSelectedGame = null;
        }

        mPresenter.getGameList(false, AppPreferences.getInstance().getAuthorizationCode(), mPageIndex, mPageSize);
        mPresenter.getUserAuthInfo(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), mTvLeftStatus, false);
    }

    /**
     * Account info reply. It stores the chances and dead date for the search screen and the popup.
     * Purchased users see remaining days and experience users see experience days. Any other state
     * asks for experience coupons, whose reply lands in onCouponsLoaded or onCouponMessage.
     */
    @Override
    public void onTaskUpdate(String daysLeft, int chances, int experienceDays, int useState) {
        if (getActivity() == null) {
            return;
        }
        mLeftChances = chances;
        mDeadDate = daysLeft;

        // Only this branch sets mCanAccelerate to true; showLeftChances is where it becomes false.
        if (useState == UserAuthInfoGetModel.UseState.PURCHASE.state) {
            //购买用户
            mCanAccelerate = true;
            mTvLeftStatus.setText(String.format(getString(R.string.left_days), daysLeft));
            mTvBuyNow.setText(R.string.buy_instantly);
        } else if (useState == UserAuthInfoGetModel.UseState.EXPERIENCE.state) {
            //体验用户
            mTvLeftStatus.setText(
                    String.format(getString(R.string.left_experience_days), String.valueOf(experienceDays)));
            mTvBuyNow.setText(R.string.buy_now);
        } else {
            mPresenter.getCouponList(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), GameCouponGetModel.CouponType.EXPERIENCE.type);
        }

        // Shows the out-of-chances dialog once per arming: a daysLeft of "0" offers a purchase,
        // and a positive value shows the accelerate-again message.
        if (showOutOfChancesPopup) {
            showOutOfChancesPopup = false;
            if (daysLeft != null && daysLeft.equals("0")) {
                DialogManager.getInstance().showFlaggedConfirmDialogTextDefault(getContext()
                        , false
                        , String.format(getString(R.string.out_of_chances_buy_now), mLeftChances)
                        , R.string.buy_now
                        , R.string.cancel
                        , new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(getActivity(), GameServicePurchaseActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else if (Integer.valueOf(daysLeft) > 0) {
                DialogManager.getInstance().showMessageDialogFlaggedWithTwoIds(getContext(), false
                        , R.string.out_of_chances_accelerate_again
                        , R.string.me_have_know
                        , new TipDialog2.ClickListener() {
                            @Override
                            public void onClick() {

                            }
                        });
            }

        }
    }


    /**
     * Shows the remaining-chances text with the buy link; zero or fewer chances also clear
     * mCanAccelerate, which the search screen receives.
     */
    private void showLeftChances(int left) {
        mTvLeftStatus.setText(String.format(getString(R.string.left_chances), String.valueOf(left)));
        mTvBuyNow.setText(R.string.buy_now);
        if (left <= 0) {
            mCanAccelerate = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the pinned entry to be rebuilt on the next status reply.
        needRefreshGameEntry = true;
        isResumed = true;
        mCurrentGame = null;
        // Posts a poll only when none is queued, so a second loop is not started alongside the one
        // from initData.
        if (!mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessage(0);
        }

        mPresenter.getGameStatus(AppPreferences.getInstance().getAuthorizationCode());
        mPresenter.getUserAuthInfo(AppPreferences.getInstance().getAccessToken(),
                RouterSession.getInstance().getRouterInfo(),
                mTvLeftStatus, true);

    }

    /**
     * Account info could not be loaded, so the link switches to the retry text, which onClick
     * turns back into an account fetch.
     */
    @Override
    public void onTaskDone() {
        if (getActivity() == null) {
            return;
        }
        Log.d(TAG, "getFreeChancesFail: 获取免费次数失败");
        mTvLeftStatus.setText(R.string.service_get_fail);
        mTvBuyNow.setText(R.string.obtain_again);
    }

    /**
     * Qualification "1" offers a purchase, "0" goes on to start acceleration, "4" shows the
     * three_at_most_bind_router message, "2" and "3" show a toast, and other values do nothing.
     */
    @Override
    public void gameQualificationOK(GameQualificationGet qualification) {
        FileLogger.verbose("GameListFragment", "startGame--gameQualificationGet:" + qualification.toString());

        switch (qualification.getQualification()) {
            case "1":
                DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(getContext(), false
                        , R.string.no_service_to_use
                        , R.string.buy_now
                        , R.string.cancel
                        , new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(getActivity(), GameServicePurchaseActivity.class);
                                startActivity(intent);
                                UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER");
                                UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER_FROM_NOSERVICE_POPUP_BUY_BUTTON");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case "0":
                // A game id with status "2" or "3" means a game is already accelerating, so
                // switching needs confirmation. With a game id and any other status, or with no
                // game id, acceleration starts at once.
                if (mGameStatus != null && mGameStatus.getGameId() != null) {
                    if (mGameStatus != null && (mGameStatus.getStatus().equals("2") || mGameStatus.getStatus().equals("3"))) {
                        DialogManager.getInstance().showFlaggedConfirmDialog(getContext(), false
                                , R.string.to_shift_accelerating_game
                                , new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onConfirm() {
                                        startAccelerate(qualification);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        startAccelerate(qualification);
                    }
                } else {
                    startAccelerate(qualification);
                }
                break;
            case "4":
                DialogManager.getInstance().showFlaggedMessageDialog(getContext(), false
                        , R.string.three_at_most_bind_router
                        , new TipDialog2.ClickListener() {
                            @Override
                            public void onClick() {

                            }
                        });
                break;
            case "2":
            case "3":
                DeviceUtils.showToast(getContext(), "当前帐号无法在这台路由器上加速");
                break;
            default:
                break;
        }
    }

    /**
     * Needs a selected game, whose id is sent with the VPN credentials from the qualification. Use
     * status 1 sends the free time and saves the left chances with true. Use status 0 or 2 sends
     * the dead date with hyphens turned into dots, or a fixed fallback string when it is absent,
     * and saves with false. Any other use status, or missing user info, sends nothing.
     */
    private void startAccelerate(GameQualificationGet qualification) {
        if (mSelectedGame == null) {
            DeviceUtils.showToast(getContext(), "请选择需要加速的游戏");
            return;
        }

        String gameApp = mSelectedGame.getGame_id();
        mPendingGameId = gameApp;

        if (qualification.getUserInfo() != null) {
            mFreeTimeE = qualification.getUserInfo().getFreeTime();
            String vpnAccount = qualification.getUserInfo().getVpnAccount();
            String vpnPwd = qualification.getUserInfo().getVpnPwd();
            if (qualification.getUserInfo().getCurrentUseStatus() == 1) {
                mPresenter.startAccelerate(vpnAccount, vpnPwd, gameApp, "0",
                        qualification.getUserInfo().getFreeTime(), null);
                AppPreferences.getInstance().saveLeftChances(mLeftChances, true);
            } else if (qualification.getUserInfo().getCurrentUseStatus() == 0 || qualification.getUserInfo().getCurrentUseStatus() == 2) {
                mPresenter.startAccelerate(vpnAccount, vpnPwd, gameApp, "0", null,
                        qualification.getUserInfo().getDeadDate() == null ?
                                "1970.01.01" :
                                qualification.getUserInfo().getDeadDate().replace("-", "."));
                AppPreferences.getInstance().saveLeftChances(mLeftChances, false);
            }
        }

    }

    @Override
    public void gameQualificationFail() {
        DeviceUtils.showToast(getContext(), "加速资格获取失败");
    }

    /**
     * Continues the popup path: only s == 1 with left chances in use fetches account info, whose
     * onTaskUpdate shows the dialog; anything else disarms it.
     */
    @Override
    public void onCouponCount(int s) {
        FileLogger.verbose("GameListFragment", "isUseLeftChances: " + AppPreferences.getInstance().isUseLeftChances() + "status: " + s);
        if ((s == 1) && AppPreferences.getInstance().isUseLeftChances()) {
            //show times left
            mPresenter.getUserAuthInfo(
                    AppPreferences.getInstance().getAccessToken(),
                    RouterSession.getInstance().getRouterInfo(),
                    mTvLeftStatus, false);
        } else {
            showOutOfChancesPopup = false;
        }
    }

    @Override
    public void onCouponError(String message) {
        // A coupon error cancels the pending popup.
        showOutOfChancesPopup = false;
    }

    /**
     * If any coupon is in the AVAILABLE state, the link switches to use-now, which onClick maps to
     * the coupon fragment. A null or empty list, or no available coupon, falls back to the
     * remaining-chances text.
     */
    @Override
    public void onCouponsLoaded(List<GameCouponGetModel.GameCouponInfo> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            showLeftChances(mLeftChances);
            return;
        }

        boolean hasAvailable = false;
        for (GameCouponGetModel.GameCouponInfo coupon : coupons) {
            if (coupon.getUseStatus() == GameCouponGetModel.UseState.AVAILABLE.state) {
                hasAvailable = true;
            }
        }

        if (hasAvailable) {
            mTvLeftStatus.setText(R.string.you_have_free_coupon_to_use);
            mTvBuyNow.setText(R.string.use_instantly);
        } else {
            showLeftChances(mLeftChances);
        }
    }

    @Override
    public void onCouponMessage(String message) {
        // A coupon message also falls back to showing the remaining chances.
        showLeftChances(mLeftChances);
    }

}
