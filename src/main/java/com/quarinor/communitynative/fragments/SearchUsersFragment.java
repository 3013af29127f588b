/*
 * Shows user search results for a keyword in a paged list, with a follow button on each row.
 * Keywords arrive through search(), are turned into a search URL in getData and sent to
 * MainSearchPresenter, whose searchUserOk and searchUserFail callbacks fill or update the list.
 * Further pages follow the next-page URL carried by the previous response. The State field records
 * which kind of request is outstanding, so a response either replaces the rows (REFRESHING) or
 * appends to them (LOADING). A new search made while a page load is outstanding is parked in
 * mPendingSearchUrl and sent when that load answers; follow clicks go through the same presenter
 * and update the clicked row.
 */
package com.quarinor.communitynative.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.SearchPostAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.SearchUserModel;
import com.quarinor.communitynative.presenters.MainSearchPresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.LoadingImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能概述 搜索用户界面
 */

public class SearchUsersFragment extends BaseFragment implements SearchTypeFragment.SearchListener,
        MainSearchPresenter.SearchUserListener {
    private SmartRefreshLayout mRefreshLayout;
    private LoadingImageView mLoadingView;
    private LinearLayout mEmptyLayout;

    private ListView listView;
    private MainSearchPresenter presenter;
    /**
     * URL of the next result page from the last successful response; null means there are no more
     * pages, so load-more is disabled.
     */
    private String nextPageUrl;
    private List<SearchUserModel.UserData> data = new ArrayList<>();
    private UserAdapter adapter;
    /**
     * Outstanding request kind; it starts null, which behaves like NONE because the code only
     * compares it with LOADING and REFRESHING.
     */
    private State mState;
    /**
     * List index of the row whose follow button was last clicked, read back in followUserOk; -1
     * until the first click.
     */
    private int followPosition = -1;
    /**
     * Last keyword accepted by search(), used to skip a repeated identical search unless it is
     * forced.
     */
    private String mPrevSearchKey;
    /**
     * Search URL waiting for an in-flight page load to answer; null when nothing is parked.
     */
    private String mPendingSearchUrl;


    /**
     * Latest keyword given to search(), kept even before the views exist so that initWorkers can
     * run it.
     */
    private String mSearchKey;
    /**
     * Id of the user the last follow request was sent for; followUserOk only updates a row when
     * the returned id matches it.
     */
    private int mUserIdSeleted = -1;
    /**
     * Becomes true on the first initWorkers call; until then search() only records the keyword.
     */
    private boolean mUiInitOk = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as listener for both the search callbacks and the
        // follow callbacks.
        presenter = new MainSearchPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_fans, container, false));
    }

    @Override
    protected void initViews(View rootView) {
        mLoadingView = rootView.findViewById(R.id.loading_image_view);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Only load-more at the bottom is used; new first pages come from getData.
        mRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        listView = rootView.findViewById(R.id.listview);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);

        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_post_layout);
        TextView emptyTxt = (TextView) rootView.findViewById(R.id.empty_tip);
        emptyTxt.setText(R.string.search_no_issue);
        ImageView emptyImg = (ImageView) rootView.findViewById(R.id.empty);
        emptyImg.setImageResource(R.mipmap.empty_people);
        // Must run after listView and mRefreshLayout are assigned, because it registers listeners
        // on both.
        initAction();
    }

    @Override
    protected void initWorkers() {
        // Guards the first-run search so it happens once, even if initWorkers is called again.
        if (!mUiInitOk) {
            mUiInitOk = true;
            if (TextUtils.isEmpty(mSearchKey)) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                getData(mSearchKey);
            }
        }
    }

    private void initAction() {
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // A trigger during an outstanding page load is ignored; with no next page it only
                // stops the load-more animation.
                if (mState != State.LOADING) {
                    if (nextPageUrl != null) {
                        mState = State.LOADING;
                        presenter.searchUser(nextPageUrl);
                    } else {
                        mState = State.NONE;
                        mRefreshLayout.finishLoadmore();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list has no header rows, so the click position indexes data directly.
                bundle.putInt("user_id", data.get(position).getId());
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
    }

    /**
     * Replaces the rows when isForceRefresh is set, otherwise appends. An empty page with no rows
     * left shows the empty layout and disables load-more. Example: 20 rows and a load-more page of
     * 0 keep the 20 rows, hide the empty layout and append nothing.
     */
    private void setListData(List<SearchUserModel.UserData> da, boolean isForceRefresh) {
        if (isForceRefresh) {
            data.clear();
        }
        // A null page is treated the same as an empty one.
        if ((da == null || da.size() == 0)) {
            if (data.size() < 1) {
                adapter.notifyDataSetChanged();
                mRefreshLayout.setEnableLoadmore(false);
                mRefreshLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        if (!(da == null || da.size() == 0)) {
            data.addAll(da);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void searchUserOk(SearchUserModel bean) {
        // If a search was parked while this page loaded, this response is dropped and the parked
        // search is sent instead.
        if (sendPendingSearch()) {
            return;
        }
        nextPageUrl = bean.getNextPageUrl();
        if (nextPageUrl == null) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // Only one of these two branches can run, because each resets mState to NONE. With mState
        // NONE the rows are left untouched and only the next-page URL is updated.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(bean.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mLoadingView.dismissWithAnimation();
            mState = State.NONE;
            setListData(bean.getData(), true);
        }
    }

    @Override
    public void searchUserFail(String msg) {
        if (sendPendingSearch()) {
            return;
        }
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mLoadingView.dismissWithAnimation();
            // nextPageUrl still holds the value from the earlier results here, so load-more stays
            // usable for them when it is non-empty.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
            mState = State.NONE;
            mRefreshLayout.setVisibility(View.VISIBLE);
            // The empty layout shows only when no earlier rows remain.
            mEmptyLayout.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            CommonUtils.showToast(getContext(), msg);
        }
    }

    @Override
    public void followUserOk(int userId, String result) {
        // Ends the loading state begun by loading() before presenter.follow.
        loaded();
        // The id check drops replies for an older follow request, and the size check keeps
        // followPosition inside a list that may have shrunk after a new search.
        if (userId == mUserIdSeleted && followPosition < data.size()) {
            data.get(followPosition).setFollowed(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void followUserFail(String msg) {
        loaded();
        CommonUtils.showToast(getContext(), msg);
    }

    /**
     * Reads the fragment's data list directly, so every change to data must be followed by
     * notifyDataSetChanged; getItemId returns the position.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            SearchUserModel.UserData model = data.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_search_list, parent, false);
                holder = new Holder();
                holder.nickText = convertView.findViewById(R.id.nick);
                holder.roleText = convertView.findViewById(R.id.role);
                holder.fansText = convertView.findViewById(R.id.fans_num);
                holder.followButton = convertView.findViewById(R.id.follow);
                holder.photoImage = convertView.findViewById(R.id.photo);
                // The listener is attached once per inflated row. It reads the position from the
                // button tag that every bind resets, so a recycled row acts on its current item.
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followPosition = (int) v.getTag();

                        String strFollow = data.get(followPosition).getFollowed();
                        // Already followed users ("followed" or "followEachOther", any case) need
                        // confirmation first; confirming sends presenter.follow for that user.
                        if ("followEachOther".equalsIgnoreCase(strFollow)
                                || "followed".equalsIgnoreCase(strFollow)) {
                            CommunityDialogManager.getInstance().showConfirmDialog(getActivity(),
                                    R.string.unfollow_user,
                                    new ConfirmDialog.OnConfirmButtonClickListener() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onSure() {
                                            int followedId = data.get(followPosition).getId();
                                            mUserIdSeleted = followedId;
                                            loading();
                                            presenter.follow(followedId);
                                        }
                                    });
                        } else {
                            // When the stored community user name is empty, the F_NICK screen is
                            // opened instead of sending a follow request.
                            String userName = CookieUtils.getInstance().getCommunityUserName();
                            if (userName.isEmpty()) {
                                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                            } else {
                                int followedId = data.get(followPosition).getId();
                                mUserIdSeleted = followedId;
                                loading();
                                presenter.follow(followedId);
                            }
                        }

                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // 暂存位置
            holder.followButton.setTag(position);


            // The search entry's username, with its match markup, is preferred; when it is empty
            // the plain username is shown.
            String username = model.getSearch().getUsername();
            if (!TextUtils.isEmpty(username)) {
                String html = filterHtmlLabel(username);
                holder.nickText.setText(Html.fromHtml(html, null,
                        new SearchPostAdapter.HtmlTagHandler()));
            } else {
                holder.nickText.setText(String.format("%s", model.getUsername()));
            }
            holder.roleText.setText(model.getRole());
            holder.fansText.setText(String.valueOf(model.getFollowerCount()));
            ImageView profileImg = holder.photoImage;
            ImageUtil.loadImageByPath(getContext(), model.getAvatarUrl(),
                    holder.photoImage, R.mipmap.avatar, null, new CircleTransformation(getContext()));
            // The follow status string picks the button text and colour; any value other than the
            // two followed states shows the "+关注" state.
            if ("followed".equalsIgnoreCase(model.getFollowed())) {
                holder.followButton.setText("已关注");
                holder.followButton.setSelected(true);
                holder.followButton.setTextColor(getResources().getColor(R.color.text5));
            } else if ("followEachOther".equalsIgnoreCase(model.getFollowed())) {
                holder.followButton.setText("互相关注");
                holder.followButton.setSelected(true);
                holder.followButton.setTextColor(getResources().getColor(R.color.text5));
            } else {
                holder.followButton.setText("+关注");
                holder.followButton.setSelected(false);
                holder.followButton.setTextColor(getResources().getColor(R.color.theme_orange));
            }

            /** 不显示自身的关注按钮 */
            if (CookieUtils.getInstance().getCommunityUserId() == model.getId()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Wraps the text in a span and rewrites em tags into highlight tags for
         * SearchPostAdapter.HtmlTagHandler. Example: "a<em>b</em>" becomes "<span>a<highlight
         * color=\"#ffff8000\">b</highlight></span>".
         */
        private String filterHtmlLabel(String html) {
            html = "<span>" + html + "</span>";
            html = html.replaceAll("<em>", "<highlight color=\"#ffff8000\">"); //高亮效果
            html = html.replaceAll("</em>", "</highlight>");
            return html;
        }

        /**
         * Caches the row's child views on the row view's tag, so a recycled row skips the
         * findViewById calls.
         */
        private class Holder {
            private TextView nickText;
            private TextView roleText;
            private TextView followButton;
            private TextView fansText;
            private ImageView photoImage;
        }
    }

    /**
     * Hides the list and the empty view and shows the loading animation until a response arrives.
     * The keyword is URI-encoded before it is appended, so "a b" is sent as "a%20b".
     */
    private void getData(String keyword) {
        mEmptyLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mLoadingView.showWithAnimation();
        mRefreshLayout.setEnableLoadmore(false);
        String url = URIConsts.SEARCH_USER_URL + Uri.encode(keyword);
        // A page request still in flight is answered first; the search is sent when it returns.
        if (mState == State.LOADING) {
            mPendingSearchUrl = url;
            return;
        }
        // REFRESHING marks that the response will replace the rows rather than append to them.
        mState = State.REFRESHING;
        presenter.searchUser(url);
    }

    /**
     * Returns true when a parked search was sent. It stops the load-more animation, because the
     * page load that the parked search waited for has answered.
     */
    private boolean sendPendingSearch() {
        if (mPendingSearchUrl == null) {
            return false;
        }
        String url = mPendingSearchUrl;
        mPendingSearchUrl = null;
        mRefreshLayout.finishLoadmore();
        mState = State.REFRESHING;
        presenter.searchUser(url);
        return true;
    }


    private enum State {
        NONE,
        REFRESHING,
        LOADING;
    }

    /**
     * Records the keyword, then requests results only when forced or when the keyword differs from
     * the previous one. Example: search("cat", false) twice sends one request, while a later
     * search("cat", true) sends another. Before the UI is ready the request is left to
     * initWorkers.
     */
    @Override
    public void search(String searchKey, boolean force) {
        mSearchKey = searchKey;
        if (TextUtils.isEmpty(searchKey)) {
            if (mUiInitOk) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (force || !searchKey.equals(mPrevSearchKey)) {
                mPrevSearchKey = searchKey;
                if (mUiInitOk) {
                    getData(searchKey);
                }
            }
        }
    }
}
