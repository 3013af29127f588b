/*
 * Wraps the actions on one thread in static calls: loading it or its replies, following,
 * collecting, liking, reporting, voting, replying and sharing. Each call builds a URL and optional
 * form parameters and hands them to NetUtils.runForCommunity, along with an access token read
 * fresh from CommunityConfig.mCommunityConfigListener. Every request gets its own anonymous
 * NetUtils.NetCallback, so nothing is kept between calls and calls may overlap. A success body
 * goes to the inherited doSuccessInfo with a TypeToken for the expected model. Failures and
 * timeouts mostly go to callbackOnMainThread with NetCode_Fail, and the caller learns the outcome
 * only through the OnNetResultCallback it passed in.
 */
package com.quarinor.communitynative.net;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.CollectThreadModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.LikeThreadModel;
import com.quarinor.communitynative.model.PhotoModel;
import com.quarinor.communitynative.model.PostReplyModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.model.ShareModel;
import com.quarinor.communitynative.model.ThreadDetailModel;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.model.VoteModel;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods, all built on one pattern: an HTTP verb, a URL, a params map (null
 * when no form fields are sent), the token, and a three-way callback. Every method dereferences
 * CommunityConfig.mCommunityConfigListener, so that listener must be set before the first call, or
 * a NullPointerException is thrown on the calling thread before any request starts.
 */
public class ThreadDetailNetManager extends BaseNetManager {
    /**
     * Builds the URL by appending the decimal id to the THREAD_DETAIL prefix, so threadID 42 gives
     * the prefix followed by "42". It then sends a GET with no form fields.
     */
    public static void getThreadDetail(int threadID, final OnNetResultCallback onNetResultCallback) {
        String url = URIConsts.THREAD_DETAIL + threadID;
        NetUtils.runForCommunity(NetUtils.GET, url, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                // The body is decoded as a ThreadDetailModel; every doSuccessInfo call in this
                // class passes the same false flag.
                doSuccessInfo(responseString, false,
                        new TypeToken<ThreadDetailModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                // Parses the failure body as an ErrorModel so the caller can read what the server
                // reported instead of only a failure code.
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                // Both branches report NetCode_Fail; the third argument is the parsed ErrorModel,
                // or null when parse returned none.
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }

            }

            @Override
            public void onTimeout() {
                // A timeout has no body, so the caller gets NetCode_Fail with null, the same
                // payload as an unparsable failure, and cannot tell the two apart from the result
                // alone.
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * Unlike getThreadDetail, takes the complete request URL from the caller and adds nothing to
     * it, so everything the reply list request needs must already be in that string. The body is
     * decoded as a ThreadReplyModel.
     */
    public static void getThreadReply(String url, final OnNetResultCallback onNetResultCallback) {
        NetUtils.runForCommunity(NetUtils.GET, url, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false,
                        new TypeToken<ThreadReplyModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                // Same failure handling as getThreadDetail: NetCode_Fail plus the parsed
                // ErrorModel or null.
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }

            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * POSTs with no form fields to FOLLOW_USER with the user id appended, e.g. userID 7 gives the
     * prefix plus "7". The response is decoded as a FollowUserModel.
     */
    public static void followUser(int userID, final OnNetResultCallback onNetResultCallback) {
        String url = URIConsts.FOLLOW_USER + userID;
        NetUtils.runForCommunity(NetUtils.POST, url, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false,
                        new TypeToken<FollowUserModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                // Error bodies are parsed into ErrorModel exactly as in the other request methods.
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * POSTs to COLLECT_THREAD with the thread id appended and a null params map, so no form body
     * is sent. The result is decoded as a CollectThreadModel.
     */
    public static void collectThread(int threadID, final OnNetResultCallback onNetResultCallback) {
        String url = URIConsts.COLLECT_THREAD + threadID;
        NetUtils.runForCommunity(NetUtils.POST, url, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false,
                        new TypeToken<CollectThreadModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * Same shape as collectThread, but it targets LIKE_THREAD and decodes a LikeThreadModel.
     */
    public static void likeThread(int threadID, final OnNetResultCallback onNetResultCallback) {
        String url = URIConsts.LIKE_THREAD + threadID;
        NetUtils.runForCommunity(NetUtils.POST, url, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false,
                        new TypeToken<LikeThreadModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * The thread id goes in the URL, and the free-text reason is the only form field. Its key
     * keeps the bracketed name report[reason] exactly, and reportReply reuses that key.
     */
    public static void reportThread(int threadID, String reason, final OnNetResultCallback onNetResultCallback) {
        String url = URIConsts.REPORT_THREAD + threadID;
        Map<String, String> params = new HashMap<>();
        params.put("report[reason]", reason);
        NetUtils.runForCommunity(NetUtils.POST, url, params,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false,
                        new TypeToken<ReportModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                // Unlike reportReply, a failure here is parsed as an ErrorModel rather than passed
                // to doSuccessInfo.
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }

            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * The option id is sent unchanged as the single form value under votes. The thread id is
     * placed into the URL by formatting rather than by appending.
     */
    public static void voteThread(int threadID, String optId, final OnNetResultCallback onNetResultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("votes", optId);
        // String.format is given an int here, so THREAD_VOTE must contain one specifier that
        // accepts an int, such as %d or %s. Otherwise format throws an IllegalFormatException
        // before any request is made.
        NetUtils.runForCommunity(NetUtils.POST, String.format(URIConsts.THREAD_VOTE, threadID), params, CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false,
                        new TypeToken<VoteModel>() {
                        }, onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * Appends the reply id to LIKE_REPLY, sends a POST with no form fields, and decodes the
     * response as a LikeReplyModel.
     */
    public static void likeReply(int replyId, final OnNetResultCallback onNetResultCallback) {
        NetUtils.runForCommunity(NetUtils.POST, URIConsts.LIKE_REPLY + replyId,
                null, CommunityConfig.mCommunityConfigListener.getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        doSuccessInfo(responseString, false,
                                new TypeToken<LikeReplyModel>() {
                                }, onNetResultCallback);
                    }

                    @Override
                    public void onFail(String responseString) {
                        ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                        });
                        if (errorModel == null) {
                            callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                        } else {
                            callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                    }
                });
    }

    /**
     * Posts a new reply to the fixed SUBMIT_REPLY address; the thread and reply ids travel as form
     * fields, not in the URL. The response is decoded as a PostReplyModel.
     */
    public static void submitReply(boolean isTheadReply, String[] photoPaths, String replyContent, int threadID,
            int replyId, final OnNetResultCallback onNetResultCallback){
        Map<String, String> params = new HashMap<>();
        // photoPaths must not be null, because its length is read without a check. An empty array
        // leaves the images key out entirely instead of sending an empty list.
        if(photoPaths.length > 0){
            // Wraps each path in one PhotoModel, keeping the order of the input array.
            PhotoModel[] photoModels = new PhotoModel[photoPaths.length];
            for(int i = 0;i < photoPaths.length;i++){
                photoModels[i] = new PhotoModel(photoPaths[i]);
            }
            Gson gson = new Gson();
            // Gson turns the array into one JSON array string, so two paths give a JSON array of
            // two objects sent as the single value of images.
            params.put("images",gson.toJson(photoModels));
        }
        // Only a reply to another reply carries reply[reply_id]. For a thread reply, replyId is
        // ignored and may be any value.
        if(!isTheadReply) {
            // Concatenating with "" turns the int into its decimal text, e.g. 15 becomes "15",
            // because the params map holds only strings.
            params.put("reply[reply_id]", replyId + "");
        }
        params.put("reply[body]",replyContent);
        // The thread id is sent for both kinds of reply, so it must be the enclosing thread even
        // when replying to a reply.
        params.put("reply[thread_id]",threadID + "");
        NetUtils.runForCommunity(NetUtils.POST, URIConsts.SUBMIT_REPLY,params,
                CommunityConfig.mCommunityConfigListener.getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        doSuccessInfo(responseString, false,
                                new TypeToken<PostReplyModel>() {
                                }, onNetResultCallback);
                    }

                    @Override
                    public void onFail(String responseString) {
                        // Failures are parsed into an ErrorModel, so the caller can show why the
                        // reply was refused.
                        ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                        });
                        if (errorModel == null) {
                            callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                        } else {
                            callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                    }
                });
    }

    /**
     * Mirrors reportThread with the same report[reason] field, but appends the reply id to
     * REPORT_REPLY.
     */
    public static void reportReply(int replyId, String reason, final OnNetResultCallback onNetResultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("report[reason]", reason);
        NetUtils.runForCommunity(NetUtils.POST, URIConsts.REPORT_REPLY + replyId, params,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String responseString) {
                        doSuccessInfo(responseString, false,
                                new TypeToken<ReportModel>() {
                                }, onNetResultCallback);
                    }

                    // Because the error body goes through doSuccessInfo as a ReportModel, this
                    // method never hands the caller an ErrorModel. Only onTimeout reports
                    // NetCode_Fail directly.
                    @Override
                    public void onFail(String responseString) {
                        // The failure body is handled the same way as a success body
                        doSuccessInfo(responseString, false,
                                new TypeToken<ReportModel>() {
                                }, onNetResultCallback);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                    }
                });
    }

    /**
     * replyId is already a String and is appended as given, so it must be the bare id text. The
     * body is decoded into the nested ThreadReplyModel.ReplyData type, not a whole
     * ThreadReplyModel.
     */
    public static void getReplyDetail(String replyId, final OnNetResultCallback onNetResultCallback) {
        String replyDetailUrl = URIConsts.REPLY_DETAIL+replyId;
        NetUtils.runForCommunity(NetUtils.GET,replyDetailUrl,null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(),new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false, new TypeToken<ThreadReplyModel.ReplyData>() {},
                        onNetResultCallback);
            }

            @Override
            public void onFail(String responseString) {
                // Failure handling matches the other GET requests: NetCode_Fail plus the parsed
                // ErrorModel or null.
                ErrorModel errorModel = HttpDataUtils.parse(responseString, new TypeToken<ErrorModel>() {
                });
                if (errorModel == null) {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(onNetResultCallback, NetCode_Fail, errorModel);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }

    /**
     * String.valueOf turns the id into a String before formatting, so SHARE_THREAD needs a
     * specifier that accepts a String, such as %s. A %d there would throw
     * IllegalFormatConversionException.
     */
    public static void shareThread(int threadID, final OnNetResultCallback onNetResultCallback) {
        String url = String.format(URIConsts.SHARE_THREAD, String.valueOf(threadID));
        NetUtils.runForCommunity(NetUtils.POST, url, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String responseString) {
                doSuccessInfo(responseString, false, new TypeToken<ShareModel>() {
                }, onNetResultCallback);
            }

            // The failure body is not read, so the caller gets NetCode_Fail with null whatever the
            // server returned, the same as a timeout.
            @Override
            public void onFail(String responseString) {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(onNetResultCallback, NetCode_Fail, null);
            }
        });
    }
}
