/*
 * Collects a short free-text report about one community item and sends it through ReportPresenter.
 * The target id and an integer type are read from the fragment arguments. The type values 0 to 4
 * line up with the declaration order of ReportType, and onClick uses that type to choose the
 * presenter call. The presenter answers through the IReportView callbacks: success posts a
 * ReportSuccessEvent on the EventBus and leaves the screen, while failure only shows a toast. Each
 * deleted-item callback posts its own event and leaves.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.ReportAnswerDeletedEvent;
import com.quarinor.communitynative.events.ReportAnswerDeletedWithIdEvent;
import com.quarinor.communitynative.events.ReportQuestionDeletedEvent;
import com.quarinor.communitynative.events.ReportReplyDeletedEvent;
import com.quarinor.communitynative.events.ReportSuccessEvent;
import com.quarinor.communitynative.events.ReportThreadDeletedEvent;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.presenters.ReportPresenter;
import com.quarinor.communitynative.presenters.interfaces.IReportView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;

import org.greenrobot.eventbus.EventBus;

public class ReportFragment extends BaseFragment implements IReportView {
    // 被举报的id
    private int reportTargetId;
    // 举报类型
    private int type;
    /**
     * Holds the report text. Its length enables the submit action and is checked against the
     * 50-character limit in onClick.
     */
    private EditText mReportEdit;
    // 举报的presenter
    private ReportPresenter mReportPresenter;

    /**
     * 举报類型
     */
    public enum ReportType {
        // 帖子
        THREAD,
        // 评论
        THREAD_REPLY,
        // 问题
        QUESTION,
        // 回答
        ANSWER,
        // 回答的评论
        ANSWER_REPLY
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        return init(view);
    }

    /**
     * mTitleTextView and mRightTextView come from BaseFragment. The right-hand text view acts as
     * the submit button.
     */
    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mReportEdit = (EditText) v.findViewById(R.id.et_report);

        mTitleTextView.setText(R.string.report_other);
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText(R.string.submit);
        // Submit starts disabled because the text box is empty; the TextWatcher in initWorkers
        // turns it on.
        mRightTextView.setEnabled(false);
        mRightTextView.setOnClickListener(this);
    }

    /**
     * The fragment must be given an arguments Bundle. Bundle.getInt returns 0 for a missing key,
     * so a missing "type" behaves like a thread report (case 0).
     */
    @Override
    protected void initWorkers() {
        super.initWorkers();
        reportTargetId = getArguments().getInt("id");
        type = getArguments().getInt("type");
        mReportPresenter = new ReportPresenter(this);

        // mReportEdit is assigned in initViews, so that method must already have run when this
        // listener is attached.
        mReportEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked, so a single space is enough to enable submit.
                if (s.length() > 0) {
                    mRightTextView.setEnabled(true);
                } else {
                    mRightTextView.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Submit path: text of 51 or more characters shows the hint toast and sends nothing, while
        // exactly 50 characters goes through.
        if (view.getId() == R.id.tv_actionbar_right) {
            // 举报
            if (mReportEdit.getText().length() > 50) {
                CommonUtils.showToast(getContext(), R.string.hint_report);
                return;
            }
            // 0 thread, 1 thread reply, 2 question, 3 answer, 4 answer reply. Any other value
            // sends nothing and shows no message.
            switch (type) {
                case 0:
                    mReportPresenter.reportThread(reportTargetId, mReportEdit
                            .getText().toString());
                    break;
                case 1:
                    mReportPresenter.reportThreadReply(reportTargetId,
                            mReportEdit.getText().toString());
                    break;
                case 2:
                    mReportPresenter.reportQuestion(reportTargetId, mReportEdit
                            .getText().toString());
                    break;
                case 3:
                    mReportPresenter.reportAnswer(reportTargetId, mReportEdit
                            .getText().toString());
                    break;
                case 4:
                    mReportPresenter.reportAnswerReply(reportTargetId, mReportEdit
                            .getText().toString());
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.iv_back) {
            // 返回
            CommonUtils.hideSoftInputFromWindow(getContext(), mReportEdit);
            FragmentUtils.exitF(getActivity());
        }
    }

    // 举报成功回调
    @Override
    public void reportSuccess(String info) {
        // The server-supplied text is shown as is. The event carries both id and type so receivers
        // can tell which kind of item was reported.
        CommonUtils.showToast(getContext(), info);
        CommonUtils.hideSoftInputFromWindow(getContext(), mReportEdit);
        EventBus.getDefault().post(new ReportSuccessEvent(reportTargetId, type));
        FragmentUtils.exitF(getActivity());
    }

    // 举报失败回调
    @Override
    public void reportFail(ErrorModel result) {
        // A null result, or a result with an empty message, falls back to the network_exception
        // string. The screen stays open, so the user can submit again.
        if (null != result) {
            if (TextUtils.isEmpty(result.getMsg())) {
                CommonUtils.showToast(getContext(), R.string.network_exception);
            } else {
                CommonUtils.showToast(getContext(), result.getMsg());
            }
        } else {
            CommonUtils.showToast(getContext(), R.string.network_exception);
        }
    }

    @Override
    public void questionDeleted(ErrorModel result, int issueId) {
        CommonUtils.hideSoftInputFromWindow(getContext(), mReportEdit);
        // Unlike the thread and reply events, this event carries no id.
        EventBus.getDefault().post(new ReportQuestionDeletedEvent());
        FragmentUtils.exitF(getActivity());
    }

    @Override
    public void answerDeleted(ErrorModel result, int answerId) {
        CommonUtils.hideSoftInputFromWindow(getContext(), mReportEdit);
        // The answer id is attached only for answer reports (type 3). For any other type, such as
        // an answer reply (type 4), the event has no id.
        if (type == 3) {
            EventBus.getDefault().post(new ReportAnswerDeletedWithIdEvent(answerId));
        } else {
            EventBus.getDefault().post(new ReportAnswerDeletedEvent());
        }
        FragmentUtils.exitF(getActivity());
    }

    @Override
    public void replyDeleted(ErrorModel result, int threadId) {
        CommonUtils.hideSoftInputFromWindow(getContext(), mReportEdit);
        // replyDeleted is the only deleted-item callback that shows a toast before leaving.
        CommonUtils.showToast(getContext(), R.string.is_deleted);
        EventBus.getDefault().post(new ReportReplyDeletedEvent(threadId));
        FragmentUtils.exitF(getActivity());

    }

    @Override
    public void threadDeleted(ErrorModel result, int threadId) {
        CommonUtils.hideSoftInputFromWindow(getContext(), mReportEdit);
        EventBus.getDefault().post(new ReportThreadDeletedEvent(threadId));
        FragmentUtils.exitF(getActivity());
    }
}
