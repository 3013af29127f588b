/*
 * Lets the user search games by keyword and start or stop acceleration for one of them. A typed or
 * submitted keyword is sent to the presenter, and the results are copied into the games list that
 * the list adapter shows. Tapping a row sets selectedGame and labels the action button as start or
 * stop. Pressing the button saves the keyword to the search history kept in preferences, then
 * either checks qualification (which can lead to startAccelerate) or stops acceleration. After a
 * successful status change the presenter callback opens the effective page and this screen
 * finishes.
 */
package com.quarinor.zlapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.GameListAdapter;
import com.quarinor.zlapp.adapter.SearchRecordAdapter;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.GameActionClickEvent;
import com.quarinor.zlapp.presenter.view.GameListView;
import com.quarinor.zlapp.presenter.view.GameQualificationView;
import com.quarinor.zlapp.presenter.view.GameStatusSetView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.GameAccelerationPresenter;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.game.GameListInfo;
import com.quarinor.zlapp.models.game.GameQualificationGet;
import com.quarinor.zlapp.models.router.GameAccelerateGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.StatusBarUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 游戏查询页面
 */
public class GameSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GameListView, GameQualificationView, GameStatusSetView,
        LoadingView {

    private static final String TAG = "GameSearchActivity";
    private EditText searchEdit;
    private TextView cancelText;
    private ListView gameListView;
    private LinearLayout emptyLayout;
    /**
     * Shared with gameListAdapter and refilled in place with clear and addAll, so the adapter
     * always reads the current results from the same list object.
     */
    private List<GameListInfo.Game> games = new ArrayList<GameListInfo
            .Game>();
    private GameListAdapter gameListAdapter;
    private GameAccelerationPresenter accelerationPresenter;
    /**
     * Game the caller says is already accelerating, taken from the "game" intent extra; null when
     * none. It decides whether a tapped row gets the start or the stop label.
     */
    private GameAccelerateGetModel.ResponseBean acceleratingGame;
    /**
     * Last non-empty text seen by the text watcher; the action button copies it to the front of
     * the search history.
     */
    private String searchKeyword;
    private Button actionButton;
    private Button buyButton;
    private GameListInfo.Game selectedGame;
    private static final String ENABLE_COLOR = "#24aa5c";
    private static final String DISABLE_COLOR = "#ff2a00";
    private boolean hasPendingGame = false;
    private ListView recordsListView;
    private SearchRecordAdapter historyAdapter;
    /**
     * Replaced in initData by the list read from preferences; the history adapter is built over
     * that object, so later edits must be made on it.
     */
    private List<String> historyList = new ArrayList<>();
    private RelativeLayout clearRecordsLayout;
    private TextView wantedGameText;
    private LinearLayout recordsLayout;
    private LinearLayout accelerateAndPayLayout;
    private boolean canAccelerate = false;
    private String deadDate = "";
    /**
     * Taken from the intent (0 when absent) and only handed back to saveLeftChances when
     * acceleration starts or stops.
     */
    private int leftChances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);
        // Registered here and unregistered in onDestroy. The listeners set up in initViews use the
        // presenter and adapters created in initData, but they only run on user input after
        // onCreate returns.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        UMengUtils.logEvent(this, "GAME_SEARCHPAGE_ENTER");
        recordsLayout = (LinearLayout) findViewById(R.id.ll_search_records);
        clearRecordsLayout = (RelativeLayout) findViewById(R.id.rl_clear);
        recordsListView = (ListView) findViewById(R.id.lv_records);
        buyButton = (Button) findViewById(R.id.bt_buy);
        actionButton = (Button) findViewById(R.id.bt_action);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        gameListView = (ListView) findViewById(R.id.lv);
        searchEdit = (EditText) findViewById(R.id.et_search);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        wantedGameText = (TextView) findViewById(R.id.tv_wanted_game);
        accelerateAndPayLayout = (LinearLayout) findViewById(R.id.ll_accelerate_and_pay);
        if (null != cancelText) {
            cancelText.setOnClickListener(this);
        }
        actionButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // On the keyboard search action the keyword moves to the front of the history and the list
        // is capped at six. Example: [a,b,c,d,e,f] plus "x" gives [x,a,b,c,d,e]; plus "c" gives
        // [c,a,b,d,e,f] with nothing dropped.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        for (String e : historyList) {
                            if (e.equals(keyword)) {
                                historyList.remove(e);
                                // Leaving the for-each loop right after remove keeps it from
                                // advancing its iterator over the changed list, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        historyList.add(0, keyword);
                        if (historyList.size() > 6) {
                            historyList.remove(historyList.size() - 1);
                        }
                        historyAdapter.notifyDataSetChanged();
                        AppPreferences.getInstance().setGameSearchRecords(historyList);
                        accelerationPresenter.getGameList(AppPreferences.getInstance()
                                .getAuthorizationCode(), keyword);
                    }

                    // Consumes the search action even when the text is empty, so nothing is
                    // searched; any other action returns false and gets default handling.
                    handled = true;
                }
                return handled;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, on every keystroke, hides the history and sends a new list
                // request, with no delay or merging of requests.
                if (null != s && s.length() > 0) {
                    searchKeyword = s.toString();
                    recordsLayout.setVisibility(View.GONE);
                    String keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        accelerationPresenter.getGameList(AppPreferences.getInstance()
                                .getAuthorizationCode(), keyword);
                    }
                } else {
                    // Cleared text empties the results and shows the history if it has entries;
                    // otherwise it shows the wanted-game hint.
                    emptyLayout.setVisibility(View.GONE);
                    accelerateAndPayLayout.setVisibility(View.VISIBLE);
                    wantedGameText.setVisibility(View.VISIBLE);
                    games.clear();
                    gameListAdapter.notifyDataSetChanged();
                    if (historyList.size() > 0) {
                        recordsLayout.setVisibility(View.VISIBLE);
                        wantedGameText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void initData() {
        setStatusBarColor2(R.color.search_bg);
        StatusBarUtils.applyStatusBarMode(this, true);
        gameListAdapter = new GameListAdapter(this, games);
        gameListView.setAdapter(gameListAdapter);

        // This activity serves as all four view callbacks: list, qualification, status set and
        // loading.
        accelerationPresenter = new GameAccelerationPresenter(this, this, this, this);

        try {
            // If the cast or a read throws, the remaining extras are skipped and keep their
            // defaults: canAccelerate false, deadDate "" and leftChances 0.
            acceleratingGame = (GameAccelerateGetModel.ResponseBean) getIntent()
                    .getSerializableExtra("game");
            canAccelerate = getIntent().getBooleanExtra("canAccelerate", false);
            deadDate = getIntent().getStringExtra("deadDate");
            leftChances = getIntent().getIntExtra("leftChances", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gameListView.setOnItemClickListener(this);

        // The adapter built below wraps this exact list, so the clicks and searches that edit
        // historyList are seen by it.
        historyList = AppPreferences.getInstance().getGameSearchRecords();
        if (historyList.size() == 0) {
            recordsLayout.setVisibility(View.GONE);
            wantedGameText.setVisibility(View.VISIBLE);
        } else {
            recordsLayout.setVisibility(View.VISIBLE);
            wantedGameText.setVisibility(View.GONE);
        }
        historyAdapter = new SearchRecordAdapter(this, historyList);
        recordsListView.setAdapter(historyAdapter);

        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText also fires the text watcher, which hides the history and requests the
                // list. Moving the record to the front keeps the size unchanged, so no trimming is
                // needed.
                String record = historyList.get(position);
                searchEdit.setText(record);
                historyList.remove(record);
                historyList.add(0, record);
                AppPreferences.getInstance().setGameSearchRecords(historyList);
                accelerationPresenter.getGameList(AppPreferences.getInstance()
                        .getAuthorizationCode(), record);
            }
        });

        clearRecordsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the same list object the adapter holds, then stores an empty list in
                // preferences.
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                AppPreferences.getInstance().setGameSearchRecords(new ArrayList<String>());
                recordsLayout.setVisibility(View.GONE);
                wantedGameText.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void showLoading(int resId) {
        showLoadingDialog(getString(resId));
    }

    @Override
    public void updateLoadingTip(int resId) {

    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * An empty result shows the empty layout and hides the accelerate and pay bar; a non-empty one
     * does the reverse. The accelerating game is then marked among the new rows.
     */
    @Override
    public void getGameListOk(List<GameListInfo.Game> gameList) {
        wantedGameText.setVisibility(View.GONE);
        emptyLayout.setVisibility(gameList.size() == 0 ? View.VISIBLE : View.GONE);
        accelerateAndPayLayout.setVisibility(gameList.size() != 0 ? View.VISIBLE : View.GONE);
        games.clear();
        games.addAll(gameList);
        gameListAdapter.notifyDataSetChanged();
        markAcceleratingGame();
    }

    /**
     * Disables the action button first, so it stays disabled unless a row matches
     * acceleratingGame. Example: accelerating id "12" matches the row at index 3, so
     * onItemClick(3) re-enables the button and, since the ids match, labels it stop.
     */
    private void markAcceleratingGame() {
        if (acceleratingGame != null) {
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.color.accelerate_disable);
            for (GameListInfo.Game game : games) {

                if (game.getGame_id().equals(acceleratingGame.getGameId())) {
                    game.setAccelerating(true);
                    gameListAdapter.notifyDataSetChanged();
                    // Reuses the tap handler on this game's list position, so the button label, the
                    // checked row and selectedGame are set by the same rules as a user tap.
                    onItemClick(null, null, games.indexOf(game), 0);
                    // Only the first row with a matching id is marked and selected.
                    return;
                }
            }
        }
    }

    @Override
    public void getGameListFail() {
        emptyLayout.setVisibility(View.VISIBLE);
        wantedGameText.setVisibility(View.GONE);
        accelerateAndPayLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Hides the keyboard before finishing, so it does not stay on screen over the
                // previous page.
                DeviceUtils.hideSoftInput(this, searchEdit);
                finish();
                break;
            case R.id.bt_buy:
                startActivity(new Intent(this, GameServicePurchaseActivity.class));
                UMengUtils.logEvent(this, "GAME_BUY_PAGE_ENTER");
                UMengUtils.logEvent(this, "GAME_BUY_PAGE_ENTER_FROM_SEARCHPAGE_BUY_BUTTON");
                break;
            case R.id.bt_action:
                // Posted on every press, before the history update and whatever the button label
                // says.
                EventBus.getDefault().post(new GameActionClickEvent());
                // Moves the current keyword to the front of the history, dropping its earlier
                // copy.
                if (!(searchKeyword.isEmpty())) {
                    for (String e : historyList) {
                        if (e.equals(searchKeyword)) {
                            historyList.remove(e);
                            break;
                        }
                    }
                    historyList.add(0, searchKeyword);
                    historyAdapter.notifyDataSetChanged();
                    AppPreferences.getInstance().setGameSearchRecords(historyList);
                }

                // The button label picks the action: start first asks for qualification, and stop
                // calls the presenter directly. With any other label only the event and the
                // history update happen.
                if ("开始加速".equals(actionButton.getText().toString())) {
                    accelerationPresenter.getQualification(
                            AppPreferences.getInstance().getAccessToken(),
                            RouterSession.getInstance().getRouterInfo(),
                            RouterSession.getInstance().getRouterMac()
                    );
                    UMengUtils.logEvent(this, "GAME_START_ACCELERATE_CLICK");
                    UMengUtils.logEvent(this, "GAME_SEARCHPAGE_START_ACCELERATE_CLICK");
                } else if ("停止加速".equals(actionButton.getText().toString())) {
                    accelerationPresenter.stopAccelerate();
                    UMengUtils.logEvent(this, "GAME_STOP_ACCELERATE_CLICK");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.applyStatusBarMode(this, true);
    }

    @Override
    public void gameStatusSetOk(int waittingTime) {
        // The label still shows which request was made, so type 10 marks a start and 11 a stop.
        // The wait time goes to the next page as rebootTime.
        if ("开始加速".equals(actionButton.getText().toString())) {
            goToEffectivePage(waittingTime, 10);
        } else {
            UMengUtils.logEvent(this, "GAME_STOP_ACCELERATE_SUCCESS");
            goToEffectivePage(waittingTime, 11);
            AppPreferences.getInstance().saveLeftChances(leftChances, false);
        }
        FileLogger.verbose("game", "gameStatusSetOk:" + waittingTime);
    }

    private void goToEffectivePage(int time, int type) {
        // Without a selected game there is no navigation and this screen stays open.
        if (selectedGame != null) {
            Intent intent = new Intent(this, GameEffectiveActivity.class);
            intent.putExtra("id", selectedGame.getGame_id());
            intent.putExtra("rebootTime", time);
            intent.putExtra("type", type);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void gameStatusSetFail() {
        // Failure only logs an analytics event chosen by the label, then a log line; the screen
        // state does not change.
        if ("开始加速".equals(actionButton.getText().toString())) {
            UMengUtils.logEvent(this, "GAME_ACCELERATE_FAIL");
        } else {
            UMengUtils.logEvent(this, "GAME_STOP_ACCELERATE_FAIL");
        }
        FileLogger.verbose("game", "gameStatusSetFail");
    }

    @Override
    public void gameQualificationOK(final GameQualificationGet qualification) {
        // Qualification codes: "1" offers a purchase dialog, "4" shows the router-binding limit
        // message, "2" or "3" shows a toast saying this account can't accelerate on this router,
        // and "0" goes on toward starting. Any other code does nothing.
        if (qualification.getQualification().equals("1")) { // 未购买套盒
            DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(this,
                    false, R.string.no_service_to_use, R.string.buy_now, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(GameSearchActivity.this,
                                    GameServicePurchaseActivity.class);
                            startActivity(intent);
                            UMengUtils.logEvent(GameSearchActivity.this, "GAME_BUY_PAGE_ENTER");
                            UMengUtils.logEvent(GameSearchActivity.this,
                                    "GAME_BUY_PAGE_ENTER_FROM_NOSERVICE_POPUP_BUY_BUTTON");
                        }
                    });
        } else if (qualification.getQualification().equals("4")) {
            DialogManager.getInstance().showFlaggedMessageDialog(this, false,
                    R.string.three_at_most_bind_router, new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
        } else if (qualification.getQualification().equals("2") ||
                qualification.getQualification().equals("3")) {
            DeviceUtils.showToast(GameSearchActivity.this, "当前帐号无法在这台路由器上加速");
        } else if (qualification.getQualification().equals("0")) { // 可用
            // With no accelerating game the start happens at once. If one exists with status "2"
            // or "3", the user must confirm switching first; other statuses do nothing.
            if (acceleratingGame == null || acceleratingGame.getGameId() == null) {
                startAccelerate(qualification);
            } else if (acceleratingGame != null &&
                    (acceleratingGame.getStatus().equals("2") ||
                            acceleratingGame.getStatus().equals("3"))) {
                DialogManager.getInstance().showFlaggedConfirmDialog(this, false,
                        R.string.to_shift_accelerating_game,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                startAccelerate(qualification);
                            }
                        });

            }
        }
    }

    /**
     * A start needs a selected game and user info; with no user info nothing is sent. Use status 1
     * passes the free time and no dead date, and statuses 0 and 2 pass no free time plus a dead
     * date. Any other status sends nothing.
     */
    private void startAccelerate(GameQualificationGet qualification) {
        if (selectedGame == null) {
            DeviceUtils.showToast(GameSearchActivity.this, "请选择需要加速的游戏");
        } else {
            final String id = selectedGame.getGame_id();
            if (qualification.getUserInfo() != null) {
                final String key = qualification.getUserInfo().getVpnAccount();
                final String pwd = qualification.getUserInfo().getVpnPwd();
                if (qualification.getUserInfo().getCurrentUseStatus() == 1) { // 体验时长
                    accelerationPresenter.startAccelerate(
                            key,
                            pwd,
                            id,
                            "0",
                            qualification.getUserInfo().getFreeTime(),
                            null
                    );
                    AppPreferences.getInstance().saveLeftChances(leftChances, true);
                } else if (qualification.getUserInfo().getCurrentUseStatus() == 0 ||
                        qualification.getUserInfo().getCurrentUseStatus() == 2) {
                    // A missing dead date is replaced by the fixed fallback string; a present one
                    // has each "-" replaced by "." before it is sent.
                    if (qualification.getUserInfo().getDeadDate() == null) {
                        accelerationPresenter.startAccelerate(
                                key,
                                pwd,
                                id,
                                "0",
                                null,
                                "1970.01.01"
                        );
                    } else {
                        accelerationPresenter.startAccelerate(
                                key,
                                pwd,
                                id,
                                "0",
                                null,
                                qualification.getUserInfo().getDeadDate().replace("-", ".")
                        );
                    }
                    // Saved with false on this path, while the free-time path above saves with
                    // true.
                    AppPreferences.getInstance().saveLeftChances(leftChances, false);
                }
            }
        }
    }

    @Override
    public void gameQualificationFail() {
        DeviceUtils.showToast(GameSearchActivity.this, "加速资格获取失败");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tap first re-enables the button, which markAcceleratingGame may have disabled.
        actionButton.setEnabled(true);
        actionButton.setBackgroundResource(R.color.accelerate_enable);
        actionButton.setTextColor(getResources().getColor(R.color.accelerate_text_enable));
        // 将所有游戏勾选去掉
        gameListAdapter.clearChecked();
        // The position indexes games directly; markAcceleratingGame passes indexOf for the matched
        // row.
        selectedGame = games.get(position);
        selectedGame.setChecked(true);
        gameListAdapter.notifyDataSetChanged();
        // The label is stop only when the tapped game has the accelerating id; with no
        // accelerating game, or a different one, it is start.
        if (acceleratingGame == null || acceleratingGame.getGameId() == null) {
            actionButton.setText("开始加速");
            actionButton.setBackgroundResource(R.color.accelerate_enable);
        } else if (acceleratingGame.getGameId().equals(selectedGame.getGame_id())) {
            actionButton.setText("停止加速");
            actionButton.setBackgroundResource(R.color.accelerate_enable);
            // The accelerating row is left unchecked after being selected, while selectedGame
            // still points to it for the stop request.
            selectedGame.setChecked(false);
        } else {
            actionButton.setText("开始加速");
            actionButton.setBackgroundResource(R.color.accelerate_enable);
        }
    }
}
