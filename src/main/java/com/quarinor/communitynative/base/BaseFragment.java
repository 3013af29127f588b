/*
 * Base fragment that binds a common set of action-bar views, routes their clicks to onClick, and
 * manages one shared loading dialog. Subclasses call init(view) on their inflated layout. That
 * call binds the views, then runs the initWorkers and initActionBar hooks. The loading variants
 * reuse the same dialog instance: loading() and loading(int) leave the screen through
 * FragmentUtils.exitF when the user cancels, and lockLoading makes the dialog non-cancelable.
 * onDestroy dismisses the dialogs, and gotoCommuntiyActivity opens CommunityDelegateActivity with
 * a "type" extra and an optional "args" bundle.
 */
package com.quarinor.communitynative.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.TipDialog;
import com.quarinor.communitynative.views.ViiLoadingDialog;

/**
 * 用于标准化fragment .
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected RelativeLayout mActionBarRelativeLayout;
    protected TextView mTitleTextView;
    protected ImageView mBackImageView;
    protected TextView mLeftTextView;
    protected TextView mRightTextView;
    protected ImageView mRightImageView;
    protected TextView mRightAnotherTextView;
    protected TextView mLeftAnotherTextView;
    protected ViiLoadingDialog mLoadingDialog;
    protected ConfirmDialog mConfirmDialog;
    protected TipDialog mTipDialog;
    protected ImageView mErrorImage;

    /**
     * Returns the same view it was given, so onCreateView can return init(inflatedView) directly.
     * Views are bound before the workers and the action-bar hook run.
     */
    protected View init(View view) {
        initViews(view);
        initWorkers();
        initActionBar(view);
        return view;
    }

    protected void initActionBar(View view) {
    }

    /**
     * findViewById returns null for ids a layout lacks, so each listener is set only when the view
     * exists. A layout can carry any subset of these action-bar items. The title and the bar
     * container get no click listener.
     */
    protected void initViews(View view) {
        mActionBarRelativeLayout = (RelativeLayout) view.findViewById(R.id.actionbar);
        mTitleTextView = (TextView) view.findViewById(R.id.tv_title);
        mBackImageView = (ImageView) view.findViewById(R.id.iv_back);
        mLeftTextView = (TextView) view.findViewById(R.id.tv_actionbar_left);
        mRightTextView = (TextView) view.findViewById(R.id.tv_actionbar_right);
        mRightAnotherTextView = (TextView) view.findViewById(R.id.tv_actionbar_right_another);
        mLeftAnotherTextView = (TextView) view.findViewById(R.id.tv_actionbar_left_another);
        mRightImageView = (ImageView) view.findViewById(R.id.iv_right);
        if (mBackImageView != null) {
            mBackImageView.setOnClickListener(this);
        }
        if (mLeftTextView != null) {
            mLeftTextView.setOnClickListener(this);
        }
        if (mRightTextView != null) {
            mRightTextView.setOnClickListener(this);
        }
        if (mRightAnotherTextView != null) {
            mRightAnotherTextView.setOnClickListener(this);
        }
        if (mRightImageView != null) {
            mRightImageView.setOnClickListener(this);
        }
        if (mLeftAnotherTextView != null) {
            mLeftAnotherTextView.setOnClickListener(this);
        }
    }

    protected void initWorkers() {

    }

    /**
     * Empty default; subclasses override it and switch on the clicked view's id.
     */
    @Override
    public void onClick(View view) {
    }

    protected void loading(int msgId) {
        if (getActivity() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new ViiLoadingDialog(getActivity());
            }
            // The cancel listener is replaced on every call. Cancelling the dialog runs
            // FragmentUtils.exitF on the host activity as it is when the cancel happens.
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FragmentUtils.exitF(getActivity());
                }
            });
            mLoadingDialog.setLabel(msgId);
            mLoadingDialog.show();
        }
    }

    /**
     * Same as loading(int) but keeps whatever label the shared dialog last had.
     */
    protected void loading() {
        if (getActivity() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new ViiLoadingDialog(getActivity());
            }
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FragmentUtils.exitF(getActivity());
                }
            });
            mLoadingDialog.show();
        }
    }

    /**
     * setCancelable(false) stays on the shared dialog instance; loading() and loading(int) do not
     * set it back.
     */
    protected void lockLoading(int msgId) {
        if (getActivity() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new ViiLoadingDialog(getActivity());
            }
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setLabel(msgId);
            mLoadingDialog.show();
        }
    }

    /**
     * The loading dialog is also set to null, so any later loading call builds a fresh dialog. The
     * confirm dialog is only dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
    }

    /**
     * Keeps the dialog instance so the next loading call reuses it.
     */
    protected void loaded() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Does nothing while the fragment is detached and getActivity() is null. activityType goes
     * under the extra key "type".
     */
    public void gotoCommuntiyActivity(int activityType) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CommunityDelegateActivity.class);
            intent.putExtra("type", activityType);
            startActivity(intent);
        }
    }

    public void gotoCommuntiyActivity(int activityType, Bundle bundle) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CommunityDelegateActivity.class);
            intent.putExtra("type", activityType);
            // The bundle is nested under the single extra "args", not merged into the intent's own
            // extras.
            intent.putExtra("args", bundle);
            startActivity(intent);
        }
    }
}
