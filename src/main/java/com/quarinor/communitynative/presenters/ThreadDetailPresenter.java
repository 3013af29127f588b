/*
 * Drives a forum thread's detail screen, relaying each user action to ThreadDetailNetManager or
 * PostThreadNetManager and each outcome to IThreadDetailView. Only getThreadDetail records a visit
 * event and drives the loading view. Posting a reply with pictures uses two calls.
 * uploadImageSuccess receives the uploaded image strings together with the content, reply flag and
 * reply id given to uploadImage, which matches the arguments submitReply takes. Every failure path
 * in the shown callbacks that reaches the view hands it a non-null ErrorModel. getThreadDetail,
 * getThreadReply, collectThread, likeThread, reportThread and getReplyDetail send codes of 410 and
 * above to goDeletedLayout instead of their own fail callback.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.CollectThreadModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.LikeThreadModel;
import com.quarinor.communitynative.model.PostReplyModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.model.ShareModel;
import com.quarinor.communitynative.model.ThreadDetailModel;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.model.VoteModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.PostThreadNetManager;
import com.quarinor.communitynative.net.ThreadDetailNetManager;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.presenters.interfaces.IThreadDetailView;
import com.quarinor.communitynative.utils.CommunityUmengUtil;

import java.util.HashMap;
import java.util.List;

public class ThreadDetailPresenter {
    private ILoadingView mILoadingView;
    private IThreadDetailView mIThreadDetailView;

    public ThreadDetailPresenter(ILoadingView iLoadingView, IThreadDetailView iThreadDetailView) {
        this.mILoadingView = iLoadingView;
        this.mIThreadDetailView = iThreadDetailView;
    }

    /**
     * Records a FORUM_THREADS_VISIT event with the thread id under POST_ID before the request
     * starts, so the event is recorded even when the load then fails. isVote is not sent to the
     * server; the callback carries it through to getThreadDetailSuccess.
     */
    public void getThreadDetail(final int threadId,final boolean isVote){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("POST_ID", String.valueOf(threadId));
        CommunityUmengUtil.record("FORUM_THREADS_VISIT", hashMap);

        mILoadingView.showLoading(R.string.loading);
        ThreadDetailNetManager.getThreadDetail(threadId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                // Hiding the indicator before branching dismisses it on both success and failure.
                mILoadingView.hideLoading();
                if (code == BaseNetManager.NetCode_OK) {
                    ThreadDetailModel threadDetailModel = (ThreadDetailModel) object;
                    mIThreadDetailView.getThreadDetailSuccess(threadDetailModel,isVote);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        // Threshold check: a code of 404 goes to getThreadDetailFail, while 410 or
                        // 500 opens the deleted layout without passing the error model.
                        if(errorModel.getCode()>=410) {
                            mIThreadDetailView.goDeletedLayout();
                        }else{
                            mIThreadDetailView.getThreadDetailFail(errorModel);
                        }
                    } else {
                        // A null error object is replaced with a new ErrorModel, so the fail
                        // callback never receives null.
                        mIThreadDetailView.getThreadDetailFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * Loads replies for an id string. Success hands over the whole ThreadReplyModel; failures use
     * the same 410 threshold as the detail load.
     */
    public void getThreadReply(String id){
        ThreadDetailNetManager.getThreadReply(id, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ThreadReplyModel threadReplyModel = (ThreadReplyModel) object;
                    mIThreadDetailView.getThreadReplySuccess(threadReplyModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        if(errorModel.getCode()>=410) {
                            mIThreadDetailView.goDeletedLayout();
                        }else{
                            mIThreadDetailView.getThreadReplyFail(errorModel);
                        }
                    } else {
                        mIThreadDetailView.getThreadReplyFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * Follow failures have no deleted-layout check. Any error, or a new ErrorModel when none came
     * back, goes to followUserFail.
     */
    public void followUser(int userId){
        ThreadDetailNetManager.followUser(userId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    FollowUserModel followUserModel = (FollowUserModel) object;
                    mIThreadDetailView.followUserSuccess(followUserModel);
                }else {
                    ErrorModel errorModel = (ErrorModel) object;
                    mIThreadDetailView.followUserFail(errorModel ==null? new ErrorModel():errorModel);
                }
            }
        });
    }

    /**
     * Sends the collect request and forwards the CollectThreadModel. Failures at or above 410 open
     * the deleted layout, and lower codes go to collectThreadFail.
     */
    public void collectThread(int threadId){
        ThreadDetailNetManager.collectThread(threadId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    CollectThreadModel collectThreadModel = (CollectThreadModel) object;
                    mIThreadDetailView.collectThreadSuccess(collectThreadModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        if(errorModel.getCode()>=410) {
                            mIThreadDetailView.goDeletedLayout();
                        }else{
                            mIThreadDetailView.collectThreadFail(errorModel);
                        }
                    } else {
                        mIThreadDetailView.collectThreadFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * Sends the like request and forwards the LikeThreadModel. Failures follow the same 410 rule,
     * falling back to likeThreadFail.
     */
    public void likeThread(int threadId){
        ThreadDetailNetManager.likeThread(threadId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    LikeThreadModel likeThreadModel = (LikeThreadModel) object;
                    mIThreadDetailView.likeThreadSuccess(likeThreadModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        if(errorModel.getCode()>=410) {
                            mIThreadDetailView.goDeletedLayout();
                        }else{
                            mIThreadDetailView.likeThreadFail(errorModel);
                        }
                    } else {
                        mIThreadDetailView.likeThreadFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * Reports the thread and passes the whole ReportModel to reportThreadSuccess. A code of 410 or
     * more opens the deleted layout instead of reportThreadFail.
     */
    public void reportThread(int threadId, String reportMessage){
        ThreadDetailNetManager.reportThread(threadId, reportMessage, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ReportModel reportModel = (ReportModel) object;
                    mIThreadDetailView.reportThreadSuccess(reportModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        if(errorModel.getCode()>=410) {
                            mIThreadDetailView.goDeletedLayout();
                        }else{
                            mIThreadDetailView.reportThreadFail(errorModel);
                        }
                    } else {
                        mIThreadDetailView.reportThreadFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * position is not sent to the server. It is only carried through the callback to
     * likeReplySuccess so the result can be matched to a list row. Failures skip the 410 check.
     */
    public void likeReply(int replyId, final int position) {
        ThreadDetailNetManager.likeReply(replyId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    LikeReplyModel likeReplyModel = (LikeReplyModel)object;
                    mIThreadDetailView.likeReplySuccess(likeReplyModel,position);
                }else{
                    ErrorModel errorModel = (ErrorModel)object;
                    mIThreadDetailView.likeReplyFail(errorModel==null? new ErrorModel():errorModel);
                }
            }
        });
    }

    /**
     * Makes the same request as likeReply, but success goes to likeCurrentReplySuccess with no
     * position. Failures share likeReplyFail.
     */
    public void likeCurrentReply(int replyId){
        ThreadDetailNetManager.likeReply(replyId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    LikeReplyModel likeReplyModel = (LikeReplyModel)object;
                    mIThreadDetailView.likeCurrentReplySuccess(likeReplyModel);
                }else{
                    ErrorModel errorModel = (ErrorModel)object;
                    mIThreadDetailView.likeReplyFail(errorModel==null? new ErrorModel():errorModel);
                }
            }
        });
    }

    /**
     * Uploads the given images and casts a successful result to String[]. content, isReply and
     * replyId are not used by the upload. They are handed back unchanged with the strings, so a
     * later submitReply can be built from them.
     */
    public void uploadImage(List<String> images, final String content,final boolean isReply,final int replyId){
        PostThreadNetManager.uploadImage(images, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    String[] strings = (String[])object;
                    mIThreadDetailView.uploadImageSuccess(strings,content, isReply,replyId);
                }else{
                    ErrorModel errorModel = (ErrorModel)object;
                    mIThreadDetailView.uploadImageFail(errorModel==null? new ErrorModel():errorModel);
                }
            }
        });
    }

    /**
     * Posts a reply with the image strings and content. isThread is sent to the server and also
     * returned to replySuccess, so the success callback can tell which kind of reply was posted.
     * replyId and threadId are only sent.
     */
    public void submitReply(final boolean isThread, final String[] images,final String content,int replyId, int threadId){
        ThreadDetailNetManager.submitReply(isThread, images, content, replyId, threadId,new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    PostReplyModel postReplyModel = (PostReplyModel)object;
                    mIThreadDetailView.replySuccess(isThread,postReplyModel);
                }else{
                    ErrorModel errorModel = (ErrorModel)object;
                    mIThreadDetailView.replyFail(errorModel==null? new ErrorModel():errorModel);
                }
            }
        });
    }

    /**
     * Reports a reply but reuses the thread-report callbacks reportThreadSuccess and
     * reportThreadFail, with no 410 check. A view therefore cannot tell a reply report from a
     * thread report by callback alone.
     */
    public void reportReply(int replyId, String reportMessage){
        ThreadDetailNetManager.reportReply(replyId,  reportMessage,new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    ReportModel reportModel = (ReportModel) object;
                    mIThreadDetailView.reportThreadSuccess(reportModel);
                }else{
                    ErrorModel errorModel = (ErrorModel) object;
                    mIThreadDetailView.reportThreadFail(errorModel ==null? new ErrorModel():errorModel);
                }
            }
        });
    }

    /**
     * Loads a single reply, and success yields a ThreadReplyModel.ReplyData rather than a full
     * ThreadReplyModel. Codes of 410 and above open the deleted layout.
     */
    public void getReplyDetail(String id){
        ThreadDetailNetManager.getReplyDetail(id, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ThreadReplyModel.ReplyData replyData = (ThreadReplyModel.ReplyData) object;
                    mIThreadDetailView.getReplyDetailSuccess(replyData);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        if(errorModel.getCode()>=410) {
                            mIThreadDetailView.goDeletedLayout();
                        }else{
                            mIThreadDetailView.getReplyDetailFail(errorModel);
                        }
                    } else {
                        mIThreadDetailView.getReplyDetailFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * Submits the selected option string as given. Vote failures have no deleted-layout check: any
     * error goes to voteFail, or a new ErrorModel goes when none came back.
     */
    public void voteThread(final int threadId, String selectedOption){
        ThreadDetailNetManager.voteThread(threadId, selectedOption, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    VoteModel voteModel = (VoteModel) object;
                    mIThreadDetailView.voteSuccess(voteModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        mIThreadDetailView.voteFail(errorModel);
                    } else {
                        mIThreadDetailView.voteFail(new ErrorModel());
                    }
                }
            }
        });
    }

    public void shareThread(int threadId){
        ThreadDetailNetManager.shareThread(threadId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    ShareModel shareModel  = (ShareModel) object;
                }
            }
        });
    }

}
