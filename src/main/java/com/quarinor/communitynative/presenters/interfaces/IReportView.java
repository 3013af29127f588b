/*
 * Outcome of a report: a success message, a failure ErrorModel, or one of four deleted callbacks
 * that names the kind of content and its uid.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.ErrorModel;

/**
 * 问答举报反馈
 *
 */

public interface IReportView {
    void reportSuccess(String msg);

    void reportFail(ErrorModel error);

    void threadDeleted(ErrorModel error, int threadUid);

    void replyDeleted(ErrorModel error, int replyUid);

    void questionDeleted(ErrorModel error, int questionUid);

    void answerDeleted(ErrorModel error, int answerUid);


}
