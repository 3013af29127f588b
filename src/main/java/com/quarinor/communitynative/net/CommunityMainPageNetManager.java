/*
 * Wraps the community main-page requests. Each request method sends a GET through
 * NetUtils.runForCommunity with no parameters and the access token read from CookieUtils when the
 * call is made. It then turns the raw response string into model objects and reports back through
 * callbackOnMainThread with NetCode_OK, NetCode_Fail or NetCode_Timeout. Success and error bodies
 * are often parsed into different types, so what the callback receives depends on both the method
 * and the result code. No state is kept between calls, and clickBaner reports nothing back and
 * only logs.
 */
package com.quarinor.communitynative.net;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.BannerModel;
import com.quarinor.communitynative.model.IdolPostAndIssueModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.MainPlateModel;
import com.quarinor.communitynative.model.MostWatchedListModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.List;

/**
 * 社区网络请求管理类
 *
 */

public class CommunityMainPageNetManager extends BaseNetManager {

    /**
     * 获取首页板块列表
     *
     * @param callback
     */
    public static void getPlateList(final OnNetResultCallback callback) {
        // The token is fetched when the request starts, so a later login or logout does not change
        // a request already sent. The plate list URL is fixed and no parameters go with it.
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.PLATE_LIST_URL, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String response) {
                // Parsing is attempted only when isJsonLegal accepts the body. Otherwise control
                // drops to the Fail call below with null data.
                if (isJsonLegal(response)) {
                    // A success body is read as a bare JSON array of plates, not as the wrapping
                    // MainPlateModel. For example, a two-element array yields a List of two Plate
                    // objects, delivered with NetCode_OK. The anonymous TypeToken subclass keeps
                    // the generic List type visible to the parser at runtime.
                    List<MainPlateModel.Plate> plateList = HttpDataUtils.parse(response, new TypeToken<List<MainPlateModel.Plate>>() {
                    });
                    if (plateList != null) {
                        callbackOnMainThread(callback,NetCode_OK, plateList);
                        // Returning here keeps the callback to one call per response. Without it,
                        // the Fail call below would also fire.
                        return;
                    }
                }
                // This is reached when isJsonLegal rejects the body or parse gives null. A success
                // response the code cannot read is therefore reported as a failure with no data.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String response) {
                if (isJsonLegal(response)) {
                    // On failure the body is read as the whole MainPlateModel, not as a list. A
                    // caller must check the code before casting the data: NetCode_OK carries a
                    // List of Plate, and NetCode_Fail carries a MainPlateModel or null.
                    MainPlateModel mainPlateModel = HttpDataUtils.parse(response, new TypeToken<MainPlateModel>() {
                    });
                    if (mainPlateModel != null) {
                        callbackOnMainThread(callback, NetCode_Fail, mainPlateModel);
                        return;
                    }
                }
                // NetCode_Fail with null data covers an error body that cannot be read, so callers
                // must accept null with this code.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // A timeout has no body, so it always reports null data.
                callbackOnMainThread(callback, NetCode_Timeout, null);

            }
        });

    }

    /**
     * 获取最受关注的用户列表
     *
     * @param callback
     */
    public static void getUserList(String url, final OnNetResultCallback callback) {
        // The caller supplies the full URL, so any paging or filter values must already be in it.
        // Nothing is appended here.
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // As with plates, success expects a JSON array, here with
                            // MostWatchedListModel elements. The error path below expects a single
                            // object.
                            List<MostWatchedListModel> mostWatchedListModelList = HttpDataUtils.parse(response, new TypeToken<List<MostWatchedListModel>>() {
                            });
                            if (mostWatchedListModelList != null) {
                                callbackOnMainThread(callback, NetCode_OK, mostWatchedListModelList);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            // The error body is parsed with the same class as each list element,
                            // so the Fail data is one MostWatchedListModel, not a list.
                            MostWatchedListModel mostWatchedListModel = HttpDataUtils.parse(response, new TypeToken<MostWatchedListModel>() {
                            });
                            if (mostWatchedListModel != null) {
                                callbackOnMainThread(callback, NetCode_Fail, mostWatchedListModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 获取最热的BBS的post列表
     *
     * @param url
     * @param callback
     */
    public static void getMostWatchedPostList(String url, final OnNetResultCallback callback) {
        // This uses the same GET pattern as getUserList, with a caller URL, no parameters and the
        // current token.
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // Success yields the inner PostModel.Data items as a list, while the
                            // error path uses the outer PostModel. By contrast, getPostList below
                            // returns a PostModel on both paths.
                            List<PostModel.Data> postModelList = HttpDataUtils.parse(response, new TypeToken<List<PostModel.Data>>() {
                            });
                            if (postModelList != null) {
                                callbackOnMainThread(callback, NetCode_OK, postModelList);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            PostModel postModel = HttpDataUtils.parse(response, new TypeToken<PostModel>() {
                            });
                            if (postModel != null) {
                                callbackOnMainThread(callback, NetCode_Fail, postModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 获取所有帖子
     * @param url
     * @param callback
     */
    public static void getPostList(String url, final OnNetResultCallback callback) {
        // The request is identical to getMostWatchedPostList. Only the parsed result types differ.
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // Here the success body is parsed as the whole PostModel rather than a
                            // list of Data, so callers of this method unwrap the items themselves.
                            // Both paths carry the same type, so only the code tells success from
                            // failure.
                            PostModel postModel = HttpDataUtils.parse(response, new TypeToken<PostModel>() {
                            });
                            if (postModel != null) {
                                callbackOnMainThread(callback, NetCode_OK, postModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            PostModel postModel = HttpDataUtils.parse(response, new TypeToken<PostModel>() {
                            });
                            if (postModel != null) {
                                callbackOnMainThread(callback, NetCode_Fail, postModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 获取所有悬赏
     * @param url
     * @param callback
     */
    public static void getRewardIssueList(String url, final OnNetResultCallback callback) {
        // The caller URL decides which rewards are listed. This method only shapes the response.
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // Success gives a List of IssueModel.Data and failure gives an
                            // IssueModel. getCaredIssues also reads issues but returns an
                            // IssueModel on both paths.
                            List<IssueModel.Data> issueModelList = HttpDataUtils.parse(response, new TypeToken<List<IssueModel.Data>>() {
                            });
                            if (issueModelList != null) {
                                callbackOnMainThread(callback, NetCode_OK, issueModelList);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            IssueModel issueModel = HttpDataUtils.parse(response, new TypeToken<IssueModel>() {
                            });
                            if (issueModel != null) {
                                callbackOnMainThread(callback, NetCode_Fail, issueModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 获取关注的悬赏
     * @param url
     * @param callback
     */
    public static void getCaredIssues(String url, final OnNetResultCallback callback) {
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // Unlike getRewardIssueList, the success body is read as the wrapping
                            // IssueModel. A callback shared between the two issue methods must
                            // therefore handle both a list and a model.
                            IssueModel issueModel = HttpDataUtils.parse(response, new TypeToken<IssueModel>() {
                            });
                            if (issueModel != null) {
                                callbackOnMainThread(callback, NetCode_OK, issueModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            IssueModel issueModel = HttpDataUtils.parse(response, new TypeToken<IssueModel>() {
                            });
                            if (issueModel != null) {
                                callbackOnMainThread(callback, NetCode_Fail, issueModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 获取关注用户的帖子和悬赏
     * @param url
     * @param callback
     */
    public static void getIdolPostAndIssue(String url, final OnNetResultCallback callback) {
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // The body is parsed as one IdolPostAndIssueModel on both the success
                            // and the error path. The data type alone does not show the outcome,
                            // so check the code.
                            IdolPostAndIssueModel issueModel = HttpDataUtils.parse(response, new TypeToken<IdolPostAndIssueModel>() {
                            });
                            if (issueModel != null) {
                                callbackOnMainThread(callback, NetCode_OK, issueModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            IdolPostAndIssueModel issueModel = HttpDataUtils.parse(response, new TypeToken<IdolPostAndIssueModel>() {
                            });
                            if (issueModel != null) {
                                callbackOnMainThread(callback, NetCode_Fail, issueModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 获取banner列表
     * @param callback
     */
    public static void getBannerList(final OnNetResultCallback callback) {
        // Like getPlateList, this uses a fixed URL from URIConsts rather than a caller URL.
        NetUtils.runForCommunity(NetUtils.GET,
                URIConsts.BANNER_LIST_URL,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // Success is a JSON array of BannerModel.Banner. The error path below
                            // parses a single BannerModel.
                            List<BannerModel.Banner> bannerList = HttpDataUtils.parse(response, new TypeToken<List<BannerModel.Banner>>() {
                            });
                            if (bannerList != null) {
                                callbackOnMainThread(callback, NetCode_OK, bannerList);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            BannerModel bannerModel = HttpDataUtils.parse(response, new TypeToken<BannerModel>() {
                            });
                            if (bannerModel != null) {
                                // A readable error body is still passed on, letting the caller
                                // inspect it alongside NetCode_Fail.
                                callbackOnMainThread(callback, NetCode_Fail, bannerModel);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }

    /**
     * 点击banner记录
     * @param url
     */
    public static void clickBaner(String url){
        // There is no callback parameter, so the caller never learns whether the click was
        // recorded. Outcomes go only to the log.
        NetUtils.runForCommunity(NetUtils.GET,
                url,
                null,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Concatenating with an empty string turns a null response into the text
                        // "null" before it reaches Log.e. The error log level is used for both
                        // success and failure.
                        Log.e("clickBaner",response+"");
                    }

                    @Override
                    public void onFail(String response) {
                        Log.e("clickBaner",response+"");
                    }

                    // A timeout is dropped silently, with no log entry.
                    @Override
                    public void onTimeout() {
                    }
                });
    }
}
