/*
 * save trims and length-checks the typed name, keeps it in a field, and sends it through
 * AccountPresenter. The presenter answers through the callback interfaces: onToggled for success,
 * onCode with a string resource to toast, and the LoadingView methods to show or hide the progress
 * dialog. On success the name is stored in AppPreferences and announced on EventBus, and then the
 * page either pushes the help page or closes. The arguments read in initData decide how it closes.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.TextValueEvent;
import com.quarinor.zlapp.events.UserInfoUpdatedEvent;
import com.quarinor.zlapp.models.cloudv1.CloudV1UserInfo;
import com.quarinor.zlapp.presenter.AccountPresenter;
import com.quarinor.zlapp.presenter.view.CloudUserCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets the cloud account nickname (DelegateActivity type 134, or pushed from the profile page).
 * The name is sent with AccountPresenter.updateUserInfo; on success it is stored as the user's
 * nickname and posted as a TextValueEvent, which the profile page shows. Opened from the help
 * entry ("isFromHelp"), the help page follows; opened from a web view or the community
 * ("byWebview", "byCommunity"), the activity closes.
 */
public class NicknameEditFragment extends BaseFragment implements LoadingView, CloudUserCallback {

    /** Same bounds as the community nickname: 2 to 13 UTF-16 units. */
    private static final int MIN_LENGTH = 2;
    private static final int MAX_LENGTH = 13;

    private EditText nicknameEdit;
    private AccountPresenter presenter;
    /**
     * Holds the name sent by save, because onToggled receives only a flag and must store and post
     * this value.
     */
    private String nickname;
    private boolean closeActivity;
    private boolean fromHelp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_nickname_edit, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nicknameEdit = view.findViewById(R.id.et_nickname);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.set_nickname);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        if (args != null) {
            // Either flag makes close() finish the whole activity instead of popping the fragment
            // stack.
            closeActivity = args.getBoolean("byWebview", false) || args.getBoolean("byCommunity", false);
            fromHelp = args.getBoolean("isFromHelp", false);
        }
        // The field is prefilled with the stored nickname, so saving unchanged text sends the same
        // name again.
        nicknameEdit.setText(AppPreferences.getInstance().getUserName());
        // The fragment is passed twice, as the LoadingView and as the CloudUserCallback that
        // receives the result.
        presenter = new AccountPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                close();
                break;
            case R.id.tv_actionbar_right:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        // The name is trimmed before checking. For example, "  ab " becomes "ab" and passes, "a"
        // fails, and 14 characters fail.
        String name = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast(R.string.community_nickname_is_null);
        } else if (name.length() < MIN_LENGTH || name.length() > MAX_LENGTH) {
            toast(R.string.nickname_is_invalidate);
        } else {
            // The name is kept before the request is sent so that onToggled can read it.
            nickname = name;
            presenter.updateUserInfo(name);
        }
    }

    private void toast(int resId) {
        // getActivity is null once the fragment is detached, and then the toast is skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    private void close() {
        if (closeActivity && getActivity() != null) {
            getActivity().finish();
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onToggled(boolean enabled) {
        // updateUserInfo reports a saved name with onToggled(true).
        AppPreferences.getInstance().setUserName(nickname);
        // The TextValueEvent carries the new name to the profile page, and the
        // UserInfoUpdatedEvent makes AccountCenterFragment refresh its header.
        TextValueEvent event = new TextValueEvent();
        event.setText(nickname);
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new UserInfoUpdatedEvent());
        // The enabled flag is not read here. The help page is pushed only when opened from help
        // and not from a web view or the community.
        if (fromHelp && !closeActivity) {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                    new HelpAndSuggestionFragment(), null);
        } else {
            close();
        }
    }

    @Override
    public void onCode(int index) {
        // The presenter's index is used directly as a string resource id for the toast.
        toast(index);
    }

    @Override
    public void showLoading(int resId) {
        // Both show and update call showDialog, so a new tip replaces the dialog's text the same
        // way.
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        showDialog(resId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onUserInfoLoaded(CloudV1UserInfo cloudV1UserInfo) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFinishWithFlag(boolean success) {
    }

    @Override
    public void onLevelChange(int level) {
    }
}
