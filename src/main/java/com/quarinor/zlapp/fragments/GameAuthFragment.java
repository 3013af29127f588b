/*
 * Drives the game-acceleration authorization screen through GameAuthPresenter. initData shows the
 * cloud user's avatar, nickname and account, then asks the presenter for the current authorization
 * status. The presenter answers through the GameAuthView callbacks and shows or hides progress
 * through the LoadingView ones. Depending on the answer, the screen reveals the authorize content,
 * replaces itself with GameListFragment, or shows a failure area whose retry button repeats the
 * status request.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.game.GameAuthGet;
import com.quarinor.zlapp.models.game.GameAuthSet;
import com.quarinor.zlapp.presenter.GameAuthPresenter;
import com.quarinor.zlapp.presenter.view.GameAuthView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.CircleCropTransformation;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;

/**
 * 游戏加速授权页
 */
public class GameAuthFragment extends BaseFragment implements View.OnClickListener, GameAuthView, LoadingView {

    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView accountText;
    private Button authButton;
    private RelativeLayout authContentLayout;
    private RelativeLayout failLayout;
    private LinearLayout failLinearLayout;
    private Button retryButton;
    /**
     * Created in initData, which must run before the auth or retry buttons are used, since their
     * handlers call it.
     */
    private GameAuthPresenter authPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_auth, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        titleView.setText("游戏加速");
        avatarImage = view.findViewById(R.id.iv_avatar);
        nicknameText = view.findViewById(R.id.tv_nickname);
        accountText = view.findViewById(R.id.tv_account);
        authButton = view.findViewById(R.id.bt_auth);
        authContentLayout = view.findViewById(R.id.rl_auth_content);
        failLayout = view.findViewById(R.id.rl_fail);
        failLinearLayout = view.findViewById(R.id.ll_fail);
        retryButton = view.findViewById(R.id.bt_retry);
        authButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String url = AppPreferences.getInstance().getAvatarDownloadInfo();
        // The avatar is loaded circle-cropped, with R.mipmap.avatar as the placeholder.
        ImageLoader2.loadImageWithTransform(getActivity(), url, avatarImage, R.mipmap.avatar, null, new CircleCropTransformation(getActivity()));

        String nickname = AppPreferences.getInstance().getUserName();
        // An empty or null stored user name falls back to the generic nickname string.
        if (!TextUtils.isEmpty(nickname)) {
            nicknameText.setText(nickname);
        } else {
            nicknameText.setText(getString(R.string.nickname));
        }

        accountText.setText(AppPreferences.getInstance().getCloudUsername());

        // The fragment is passed twice: as GameAuthView for results and as LoadingView for the
        // progress dialog.
        authPresenter = new GameAuthPresenter(this, this);
        // Sends the access token, the current router info and the cloud username; the outcome
        // comes back through the view callbacks below.
        authPresenter.getGameAuthStatus(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), AppPreferences.getInstance().getCloudUsername());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_auth:
                authPresenter.submitGameAuth(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
                break;
            case R.id.bt_retry:
                // The outer failure layout is hidden before the status is asked for again, so a
                // new failure can show it afresh.
                failLayout.setVisibility(View.GONE);
                authPresenter.getGameAuthStatus(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), AppPreferences.getInstance().getCloudUsername());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int msgId) {
        showDialog(msgId);
    }

    @Override
    public void updateLoadingTip(int msgId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onAuthLoaded(GameAuthGet model) {
        // Status is compared as a string. "2" shows the authorize content, "1" swaps this page for
        // the game list, and any other value, null included, shows the inner failure area.
        if ("2".equals(model.getAuthStatus())) { //进入授权页
            authContentLayout.setVisibility(View.VISIBLE);
            UMengUtils.logEvent(getActivity(), "GAME_AUTHORIZE_PAGE_ENTER");
        } else if ("1".equals(model.getAuthStatus())) { //进入游戏页
            FragmentStackUtils.replaceTopFragment(getActivity(), R.id.rootView, this, new GameListFragment(), null);
        } else {
            failLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAuthStart() {
        // Makes the outer failure layout visible; the retry button hides it again before
        // re-querying.
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthSaved(GameAuthSet model) {
        // Either "1" or "2" counts as success and opens the game list in this page's place. Any
        // other result only shows a try-again message whose button does nothing extra.
        if ("2".equals(model.getAuthRes()) || "1".equals(model.getAuthRes())) { //进入游戏页
            FragmentStackUtils.replaceTopFragment(getActivity(), R.id.rootView, this, new GameListFragment(), null);
        } else {
            DialogManager.getInstance().showMessageDialogById(getContext(), R.string.auto_fail_please_try_again, new TipDialog2.ClickListener() {
                @Override
                public void onClick() {

                }
            });
        }
    }

    @Override
    public void onAuthFail() {
        // Confirming repeats submitGameAuth with a freshly read token and router info; cancelling
        // leaves the page as it is.
        DialogManager.getInstance().showFlaggedConfirmDialog(getContext(), false, R.string.auto_fail_please_try_again, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onConfirm() {
                authPresenter.submitGameAuth(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
