/*
 * Sends report requests for threads, thread replies, questions, answers and answer replies, and
 * forwards the outcome to a single IReportView. Each public method passes the message text to the
 * matching net-manager call. On success, only the message from the returned ReportModel reaches
 * reportSuccess. On failure, the result is cast to ErrorModel and sent to handleError together
 * with the reported item's id. The id parameters are final because the anonymous callbacks capture
 * them.
 */
package com.quarinor.communitynative.presenters;

import android.support.annotation.NonNull;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.net.ThreadDetailNetManager;
import com.quarinor.communitynative.presenters.interfaces.IReportView;

public class ReportPresenter  {
    private IReportView mIReportView;

    public ReportPresenter(IReportView iReportView) {
        mIReportView = iReportView;
    }

    /**
     * Threads and thread replies go through ThreadDetailNetManager, and the other three kinds go
     * through QuestionAndAnswerNetManager.
     */
    public void reportThread(final int threadId, String reportMessage){
        ThreadDetailNetManager.reportThread(threadId, reportMessage, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ReportModel reportModel = (ReportModel) object;
                    mIReportView.reportSuccess(reportModel.getMsg());
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    // The thread id rides along so handleError can pass it to whichever deleted
                    // callback matches the code.
                    handleError(errorModel,threadId);
                }
            }
        });
    }

    public void reportThreadReply(final int replyId, String reportMessage){
        ThreadDetailNetManager.reportReply(replyId,  reportMessage,new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    ReportModel reportModel = (ReportModel) object;
                    mIReportView.reportSuccess(reportModel.getMsg());
                }else{
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,replyId);
                }
            }
        });
    }

    /**
     * Reuses the same question-report request as QuestionDetailPresenter, but reports only the
     * message text and keys failures by the question id.
     */
    public void reportQuestion(final int questionId,String reportMessage){
        QuestionAndAnswerNetManager.reportQuestion(questionId, reportMessage, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ReportModel reportModel = (ReportModel) object;
                    mIReportView.reportSuccess(reportModel.getMsg());
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,questionId);
                }
            }
        });
    }

    public void reportAnswer(final int answerId, String reportMessage) {
        QuestionAndAnswerNetManager.reportAnswer(answerId, reportMessage, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ReportModel reportModel = (ReportModel) object;
                    mIReportView.reportSuccess(reportModel.getMsg());
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,answerId);
                }
            }
        });
    }

    public void reportAnswerReply(final int replyId,String reportMessage){
        QuestionAndAnswerNetManager.reportAnswerReply(replyId,reportMessage, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK) {
                    ReportModel reportModel = (ReportModel) object;
                    mIReportView.reportSuccess(reportModel.getMsg());
                }else{
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,replyId);
                }
            }
        });
    }

    /**
     * Chooses the view callback by error code: 3000 goes to questionDeleted, 4000 to
     * answerDeleted, 5000 to replyDeleted, and anything else to reportFail. The id passed along is
     * whatever item was reported. For example, a 3000 from reportAnswer(42, ...) calls
     * questionDeleted with 42, which is an answer id. A null error object is replaced by a fresh
     * ErrorModel, sent to reportFail with no id.
     */
    private void handleError(@NonNull ErrorModel errorModel, int id){
        if(errorModel!=null){
            switch (errorModel.getCode()){
                case 3000 :
                    mIReportView.questionDeleted(errorModel,id);
                    break;
                case 4000 :
                    mIReportView.answerDeleted(errorModel,id);
                    break;
                case 5000 :
                    mIReportView.replyDeleted(errorModel,id);
                    break;
                default:
                    mIReportView.reportFail(errorModel);
                    break;
            }

        }else{
            mIReportView.reportFail(new ErrorModel());
        }
    }
}
