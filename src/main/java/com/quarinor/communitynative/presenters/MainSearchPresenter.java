/*
 * Runs community search and follow requests through MainSearchNetManager and turns each
 * asynchronous result into a listener call. Every callback follows one pattern. A null result
 * object becomes a failure carrying the localized no-internet string. NetCode_OK hands the cast
 * model to the success method, and any other code reports the message read from that same model.
 * User search and follow report to the listener held in the field. Post and issue searches report
 * to a listener passed with each call, so those two work even on an instance built without a field
 * listener.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.MainPageSearchIssueModel;
import com.quarinor.communitynative.model.SearchPostModel;
import com.quarinor.communitynative.model.SearchUserModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.MainSearchNetManager;
import com.quarinor.communitynative.presenters.interfaces.SearchPostListener;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.Map;

public class MainSearchPresenter {
    /**
     * Receives the results of searchUser and follow. It stays null when the no-argument
     * constructor is used; those two methods then still send their requests, but the null checks
     * drop their results.
     */
    SearchUserListener mSearchUserListener;

    public MainSearchPresenter(final SearchUserListener mSearchUserListener) {
        this.mSearchUserListener = mSearchUserListener;
    }

    /**
     * Leaves mSearchUserListener null. This is enough when only searchPost or searchIssue is
     * called, since both take their listener per call.
     */
    public MainSearchPresenter() {

    }

    /**
     * 搜索用户
     *
     * @param name 用户名称
     */
    public void searchUser(String name) {
        // The name goes to the net manager unchanged. On a non-OK code the payload is still a
        // SearchUserModel, and only its message is forwarded.
        MainSearchNetManager.searchUser(name, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        SearchUserModel userModel = (SearchUserModel) object;
                        if (mSearchUserListener != null) {
                            mSearchUserListener.searchUserOk(userModel);
                        }
                    } else {
                        SearchUserModel userModel = (SearchUserModel) object;
                        if (mSearchUserListener != null) {
                            mSearchUserListener.searchUserFail(userModel.getMsg());
                        }
                    }
                } else {
                    if (mSearchUserListener != null) {
                        mSearchUserListener.searchUserFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 关注或取关用户
     */
    public void follow(final int position) {
        // The URI is FOLLOW_USER with the int appended as text, so 42 gives FOLLOW_USER followed
        // by "42". The same int is captured and passed back to followUserOk, so the caller can
        // match the reply to its item.
        MainSearchNetManager.followUser(URIConsts.FOLLOW_USER + position, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        // The payload is a string map: the value under "followed" is forwarded on
                        // success and the one under "msg" on error. A key missing from the map
                        // reaches the listener as null.
                        Map<String, String> map = (Map<String, String>) object;
                        if (mSearchUserListener != null) {
                            mSearchUserListener.followUserOk(position, map.get("followed"));
                        }
                    } else {
                        Map<String, String> map = (Map<String, String>) object;
                        if (mSearchUserListener != null) {
                            mSearchUserListener.followUserFail(map.get("msg"));
                        }
                    }
                } else {
                    if (mSearchUserListener != null) {
                        mSearchUserListener.followUserFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 搜索帖子
     *
     * @param url    搜索地址
     * @param flag   标记，是否有查询参数
     */
    public void searchPost(String url, int recent, boolean flag, final SearchPostListener listener) {
        // A recent of 0 leaves the URL untouched; any other value, negative included, is appended.
        // flag tells whether url already carries a query string. With url ".../search?q=a", recent
        // 7 and flag true, the result is ".../search?q=a&recent=7", while flag false would append
        // "?recent=7" instead.
        if (recent != 0) {
            if (flag) {
                url += "&recent=" + recent;
            } else {
                url += "?recent=" + recent;
            }
        }
        MainSearchNetManager.searchPost(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        SearchPostModel searchPostModel = (SearchPostModel) object;
                        if (listener != null) {
                            listener.searchPostOk(searchPostModel);
                        }
                    } else {
                        SearchPostModel searchPostModel = (SearchPostModel) object;
                        if (listener != null) {
                            listener.searchPostFail(searchPostModel.getMsg());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.searchPostFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 搜索问题
     */
    public void searchIssue(String url, final SearchIssueListener searchIssueListener) {
        // Unlike searchPost, the URL is passed through untouched, so any query parameters must
        // already be in it.
        MainSearchNetManager.getIssues(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        MainPageSearchIssueModel model = (MainPageSearchIssueModel) object;
                        if (searchIssueListener != null) {
                            searchIssueListener.searchIssueOk(model);
                        }
                    } else {
                        MainPageSearchIssueModel model = (MainPageSearchIssueModel) object;
                        if (searchIssueListener != null) {
                            searchIssueListener.searchIssueFail(model.getMsg());
                        }
                    }
                } else {
                    if (searchIssueListener != null) {
                        searchIssueListener.searchIssueFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }


    /**
     * followUserOk receives the int that was given to follow, together with the "followed" value
     * as an unparsed string.
     */
    public interface SearchUserListener {
        void searchUserOk(SearchUserModel model);

        void searchUserFail(String message);

        void followUserOk(int position, String followed);

        void followUserFail(String message);
    }

    /**
     * A null listener passed to searchIssue still lets the request run, but its result is ignored.
     */
    public interface SearchIssueListener {
        void searchIssueOk(MainPageSearchIssueModel model);

        void searchIssueFail(String message);
    }
}
