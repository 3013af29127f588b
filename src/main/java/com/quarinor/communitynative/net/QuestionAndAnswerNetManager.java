/*
 * Wraps each question-and-answer endpoint of the community server in a static method that builds
 * the URL and form parameters, sends them through NetUtils.runForCommunity, and reports the
 * outcome through an OnNetResultCallback. Every method pairs its request with an anonymous
 * NetUtils.NetCallback. On success the raw response string goes to the inherited doSuccessInfo
 * with a Gson TypeToken naming the model to parse into. On failure or timeout callbackOnMainThread
 * receives NetCode_Fail. The class declares no fields; each request reads the access token from
 * the CookieUtils singleton at the moment it is sent, apart from the tag-type request.
 */
package com.quarinor.communitynative.net;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerDetailModel;
import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.AnswerReplyListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowQuestionModel;
import com.quarinor.communitynative.model.LikeAnswerModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.PostQuestionModel;
import com.quarinor.communitynative.model.QuestionDetailModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.model.RewardGradsModel;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提问、回答功能的网络类
 */
public class QuestionAndAnswerNetManager extends BaseNetManager {

    /**
     * Fetches the list of question tag types; the result is handed to the callback asynchronously,
     * so this method returns before any data is available.
     */
    public static void getTagTypes(final OnNetResultCallback callback) {
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                // The token names an array type, so the response body is expected to be a
                // top-level JSON array rather than an object; the anonymous TypeToken subclass
                // keeps the generic type at runtime, which Gson needs because of erasure.
                doSuccessInfo(result, false, new TypeToken<TagTypeModel[]>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                // The failure text is tried as an ErrorModel; when parsing yields null the
                // callback still gets NetCode_Fail, only with a null payload, so callers must
                // handle both a parsed error and null.
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout reports the same code and null payload as an unparseable failure, so
                // the callback cannot tell the two apart.
                callbackOnMainThread(callback, NetCode_Fail, null);

            }
        };
        // This is the only request that passes null instead of the access token, so tag types are
        // fetched without it. The fetching methods in this class use GET,
        // and the others POST.
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.TAG_TYPES, null, null, netCallback);
    }

    /**
     * Loads one question's detail; the id becomes the last path segment of the request URL.
     */
    public static void getQuestionDetail(int id, final OnNetResultCallback callback) {
        String url = URIConsts.QUESTION_DETAIL;
        // Plain string concatenation: with id 42 the URL is the QUESTION_DETAIL prefix followed
        // directly by "42", so the prefix must already end with whatever separator the server
        // expects.
        url += id;
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<QuestionDetailModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        // The token is read here, when the request is sent, not when the callback object was
        // built, so a login change in between is picked up.
        NetUtils.runForCommunity(NetUtils.GET, url, null,CookieUtils.getInstance().getAccessToken(), netCallback);

    }

    /**
     * Publishes a new question as a form POST; golds is sent as the question's score and tags is
     * passed through unchanged, so the caller must already have formatted the tag ids the way the
     * server expects.
     */
    public static void postQuestion(String description, int golds, String tags, String title,
            final OnNetResultCallback callback) {
        String url = URIConsts.POST_QUESTION;
        // The map keys are the server's form-field names; renaming them changes the request the
        // server sees. For golds 50 the "score" field carries the text "50".
        Map<String, String> params = new HashMap<>();
        params.put("body", description);
        params.put("score", String.valueOf(golds));
        params.put("tag_ids", tags);
        params.put("title", title);
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<PostQuestionModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                // Logs the raw failure text under the "qa_dev" tag before parsing it, so the
                // unparsed server reply is visible even when ErrorModel parsing fails.
                Log.d("qa_dev", "发表失败error:" + errorMsg);
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, params,CookieUtils.getInstance().getAccessToken(), netCallback);

    }

    /**
     * Fetches the reward tiers offered when asking a question; no parameters, the URL is used as
     * is.
     */
    public static void getRewardGrads(final OnNetResultCallback callback) {
        String url = URIConsts.REWARD_GRADS;
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                // The response parses into the nested RewardGradsResponse type, not into
                // RewardGradsModel itself.
                doSuccessInfo(result, false, new TypeToken<RewardGradsModel.RewardGradsResponse>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(),netCallback);

    }

    /**
     * Sends a follow request for a question as a POST with no body; the question id is carried
     * only in the URL.
     */
    public static void followQuestion(int questionId, final OnNetResultCallback callback) {
        // Same concatenation rule as the other id-based URLs: FOLLOW_QUESTION plus 17 gives the
        // prefix immediately followed by "17".
        String url = URIConsts.FOLLOW_QUESTION + questionId;
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<FollowQuestionModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                // Only the failure path logs here; successful responses go straight to parsing.
                Log.d("qa_dev", "error:" + errorMsg);
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, null, CookieUtils.getInstance().getAccessToken(),netCallback);
    }

    /**
     * Likes an answer through a body-less POST whose URL ends with the answer id; the parsed
     * LikeAnswerModel is what the caller uses to update its display.
     */
    public static void likeAnswer(int answerId, final OnNetResultCallback callback) {
        String url = URIConsts.LIKE_ANSWER + answerId;
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                // Logs the raw response before parsing, which shows what the server sent even if
                // it does not fit LikeAnswerModel.
                Log.d("qa_dev", "result:" + result);
                doSuccessInfo(result, false, new TypeToken<LikeAnswerModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                Log.d("qa_dev", "error:" + errorMsg);
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, null, CookieUtils.getInstance().getAccessToken(),netCallback);

    }

    /**
     * Likes a reply to an answer; works like likeAnswer but targets a reply id and parses into
     * LikeReplyModel, and logs only on success.
     */
    public static void likeAnswerReply(int replyId, final OnNetResultCallback callback) {

        String url = URIConsts.LIKE_ANSWER_REPLY + replyId;
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d("qa_dev", "result:" + result);
                doSuccessInfo(result, false, new TypeToken<LikeReplyModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, null, CookieUtils.getInstance().getAccessToken(),netCallback);

    }

    /**
     * The caller supplies the complete URL, so any query parameters for the answer list must
     * already be in it; nothing is appended here.
     */
    public static void getAnswerList(String url, final OnNetResultCallback callback) {
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<AnswerListModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        // GET with null parameters: everything the server needs besides the token travels in the
        // caller's URL.
        NetUtils.runForCommunity(NetUtils.GET, url, null,CookieUtils.getInstance().getAccessToken(), netCallback);

    }

    /**
     * Posts a new answer to a question; the server's reply is parsed as a single
     * AnswerListModel.Answer, so the caller can insert it into a list already shown.
     */
    public static void uploadAnswer(int questionId, String body, final OnNetResultCallback callback) {
        String url = URIConsts.UPLOAD_ANSWER;
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        // The int id is turned into its decimal text, as form values are strings; question 305 is
        // sent as "305".
        params.put("question_id", String.valueOf(questionId));
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                // The model is the nested Answer type, matching one list entry rather than a whole
                // AnswerListModel page.
                doSuccessInfo(result, false, new TypeToken<AnswerListModel.Answer>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, params,CookieUtils.getInstance().getAccessToken(), netCallback);

    }

    /**
     * Loads an answer's detail; the given id is appended to ANSWER_DETAIL the same way question
     * ids are appended elsewhere.
     */
    public static void getAnswerDetail(int questionId, final OnNetResultCallback callback) {
        String url = URIConsts.ANSWER_DETAIL;
        url += questionId;
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<AnswerDetailModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);

            }
        };
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(),netCallback);
    }

    /**
     * Posts a reply under an answer. The question flag picks the reply's target: true replies to
     * the answer itself, false replies to another reply named by commentId.
     */
    public static void submitAnswerReply(boolean question, int answerId, String body, int commentId,
            final OnNetResultCallback callback) {
        String url = URIConsts.SUBMIT_ANSWER_REPLY;
        Map<String, String> params = new HashMap<>();
        params.put("answer_id", String.valueOf(answerId));
        params.put("body", body);
        // When question is true, commentId is ignored and no comment_id field is sent. Example:
        // question false, answerId 7, commentId 3 sends answer_id "7", the body and comment_id
        // "3"; question true with the same numbers sends only answer_id "7" and the body.
        if (!question) {
            // 回复别人的回复，需要传递comment_id
            params.put("comment_id", String.valueOf(commentId));
        }
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                // The reply comes back as one AnswerReplyListModel.AnswerReply, the element type
                // of the reply list.
                doSuccessInfo(result, false, new TypeToken<AnswerReplyListModel.AnswerReply>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, params, CookieUtils.getInstance().getAccessToken(),netCallback);
    }

    /**
     * Reports a reply; the id goes into the URL and the reason into the form. It parses the same
     * ReportModel as the other two report methods.
     */
    public static void reportAnswerReply(int answerId, String body, final OnNetResultCallback callback) {
        String url = URIConsts.REPORT_ANSWER_REPLY + answerId;
        Map<String, String> params = new HashMap<>();
        // The bracketed key is sent literally as the field name, giving the server a nested report
        // object with a reason member; the three report methods all use this key.
        params.put("report[reason]", body);
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<ReportModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, params, CookieUtils.getInstance().getAccessToken(),netCallback);

    }

    /**
     * Reports an answer; identical to reportAnswerReply apart from the REPORT_ANSWER prefix the id
     * is appended to.
     */
    public static void reportAnswer(int answerId, String reportBody, final OnNetResultCallback callback) {
        String url = URIConsts.REPORT_ANSWER + answerId;
        Map<String, String> params = new HashMap<>();
        params.put("report[reason]", reportBody);
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<ReportModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, params, CookieUtils.getInstance().getAccessToken(),netCallback);
    }

    /**
     * Reports a question; the id is appended to REPORT_QUESTION and the reason goes in the
     * "report[reason]" field.
     */
    public static void reportQuestion(int questionId, String body, final OnNetResultCallback callback) {
        String url = URIConsts.REPORT_QUESTION + questionId;
        Map<String, String> params = new HashMap<>();
        params.put("report[reason]", body);
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<ReportModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        NetUtils.runForCommunity(NetUtils.POST, url, params, CookieUtils.getInstance().getAccessToken(),netCallback);
    }

    /**
     * Fetches a page of replies to an answer from a URL the caller builds in full, in the same way
     * as getAnswerList.
     */
    public static void getAnswerReplyList(String url, final OnNetResultCallback callback) {
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<AnswerReplyListModel>() {
                }, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>() {
                });
                if (error == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        };
        // A GET with no parameter map, carrying the current access token like the other reads.
        NetUtils.runForCommunity(NetUtils.GET, url, null,
                CookieUtils.getInstance().getAccessToken(), netCallback);
    }

    /**
     * Marks an answer as accepted. Unlike the other methods, the id is inserted into the URL
     * through a format pattern, not appended to it.
     */
    public static void adoptAnswer(int answerId, final OnNetResultCallback callback){

        // The analytics event is recorded before the request is sent, so it is counted even when
        // the request later fails or times out.
        CommunityUmengUtil.record("FORUM_QA_ANSWER_ACCEPT");
        // The id replaces the placeholder in ADOPT_ANSWER, so it can sit in the middle of the
        // path. If the pattern had no placeholder, String.format would ignore the extra argument
        // and the id would be dropped from the URL.
        String url = String.format(URIConsts.ADOPT_ANSWER, answerId);   //text的话用%s，integer%d
        NetUtils.NetCallback netCallback = new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String result) {
                // A successful accept is parsed into AdoptModel and handed to the callback through
                // doSuccessInfo, like every other success path.
                doSuccessInfo(result, false, new TypeToken<AdoptModel>(){}, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                // Same failure contract as the other requests: NetCode_Fail with a parsed
                // ErrorModel, or with null when the text does not parse.
                ErrorModel error = HttpDataUtils.parse(errorMsg, new TypeToken<ErrorModel>(){});
                if(error == null){
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, error);
                }

            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);

            }
        };

        NetUtils.runForCommunity(NetUtils.POST, url, null,
                CookieUtils.getInstance().getAccessToken(), netCallback);

    }
}
