package com.quarinor.communitynative.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.events.SetNickOkEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.presenters.CommunityNickPresenter;
import com.quarinor.communitynative.presenters.interfaces.CommunityNickListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 社区设置昵称
 */
public class CommunityNickFragment extends BaseFragment implements CommunityNickListener {

    private EditText mNickEditText;
    private LinearLayout mNickLayout;
    private Button commitButton;

    private CommunityNickPresenter mCommunityNickPresenter;
    private boolean mSoftInputFlag;
    /**
     * The default 120px is the keyboard-detection threshold. It is replaced by the navigation bar
     * height when that height exceeds 20px.
     */
    private int virtualBarHeight = 120;
    private boolean isNestedInfragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_nick_layout, container, false));
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        // 友盟记录
        CommunityUmengUtil.record("FORUM_NICKNAME_SHOW");
        Bundle bundle = getArguments();
        // When nested, the action bar is hidden, and on success the page stays open instead of
        // exiting.
        if (bundle != null && bundle.getBoolean("from_nested_fragment")) {
            isNestedInfragment = true;
            mActionBarRelativeLayout.setVisibility(View.GONE);
        }
        mTitleTextView.setText(R.string.community_nick_title);

        mNickLayout = contentView.findViewById(R.id.nick_layout);
        mNickEditText = contentView.findViewById(R.id.nick);
        commitButton = contentView.findViewById(R.id.commit);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        initActionEvent();
        mCommunityNickPresenter = new CommunityNickPresenter(this);
    }

    private void initActionEvent() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before validation, so surrounding spaces do not count toward the 2–13
                // length.
                final String nick = mNickEditText.getText().toString().trim();
                if (!isNickLegal(nick)) {
                    return;
                }

                // A phone-number-like nick is only submitted after the user confirms. Cancel drops
                // it.
                if (StringUtil.isPhoneNum(nick)) {
                    CommunityDialogManager.getInstance().showConfirmDialogWithOrangeButton(getContext(),
                            R.string.community_nick_cannot_be_phone,
                            R.color.orange, R.color.text, new ConfirmDialog.OnConfirmButtonClickListener() {

                                @Override
                                public void onSure() {
                                    CommunityUmengUtil.record("FORUM_NICKNAME_SUBMIT_CLICK");
                                    mCommunityNickPresenter.setUserName(nick);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    return;
                }

                CommunityUmengUtil.record("FORUM_NICKNAME_SUBMIT_CLICK");
                mCommunityNickPresenter.setUserName(nick);
            }
        });
        if (CommonUtils.getVirtualBarHeigh(getContext()) > 20) {
            virtualBarHeight = CommonUtils.getVirtualBarHeigh(getContext());
        }

        mNickLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mNickLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mNickLayout.getRootView().getHeight();
                // A gap between the root bottom and the visible frame larger than the threshold
                // means the keyboard is up. Example: root 1920, frame bottom 1100 gives a diff of
                // 820. With the button bottom at 1300, the layout scrolls by 200.
                int heightDiff = screenHeight - r.bottom;
                if (heightDiff > virtualBarHeight && !mSoftInputFlag) {
                    int[] location = new int[2];
                    commitButton.getLocationInWindow(location);
                    int buttomOfCommitButton = location[1] + commitButton.getHeight();
                    // mSoftInputFlag makes the scroll happen once per keyboard show. The reset to
                    // 0 happens once the gap is back within the threshold.
                    mSoftInputFlag = true;
                    mNickLayout.scrollTo(0, buttomOfCommitButton - r.bottom);
                } else {
                    if (mSoftInputFlag && heightDiff <= virtualBarHeight) {
                        mSoftInputFlag = false;
                        mNickLayout.scrollTo(0, 0);
                    }
                }
            }
        });
    }

    private boolean isNickLegal(final String nick) {
        if (TextUtils.isEmpty(nick)) {
            CommonUtils.showToast(getContext(), R.string.community_nickname_is_null);
            return false;
        }
        // Length is counted in UTF-16 units.
        if (nick.length() < 2 || nick.length() > 13) {
            CommonUtils.showToast(getContext(), R.string.community_username_from_2_to_13);
            return false;
        }

        // A true result rejects the nick.
        if (StringUtil.isContainNoSpecialNickStr(nick)) {
            CommonUtils.showToast(getContext(), R.string.nickname_is_invalidate);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            CommonUtils.hideSoftInputFromWindow(getContext(), v);
            FragmentUtils.exitF(getActivity());
        }
    }

    @Override
    public void setNickOk() {
        // mCommunityConfigListener must already be set when the server confirms the nick.
        CommunityConfig.mCommunityConfigListener.addSetNicknamePointUpload();
        CommunityUmengUtil.record("FORUM_NICKNAME_SUBMIT_SUCCESS");
        CommonUtils.hideSoftInputFromWindow(getContext(), commitButton);
        // Nested pages post SetNickOkEvent without an argument and stay open. Otherwise the event
        // carries 1 and the activity exits.
        if (isNestedInfragment) {
            EventBus.getDefault().post(new SetNickOkEvent());
        } else {
            EventBus.getDefault().post(new SetNickOkEvent(1));
            FragmentUtils.exitF(getActivity());
        }
    }

    @Override
    public void setNickFail(String message) {
        CommonUtils.showToast(getContext(), message);
    }

}
