/*
 * Shows a paged list of users who can be invited to answer one question, with one list per tab:
 * tab 0 and tab 1 load from fixed URLs in initWorkers, and tab 2 loads only when search(key) is
 * called. Every list request goes through GetExpertListPresenter, which answers through
 * getExpertListOk or getExpertListFail. mState records whether the pending request was a first
 * load (REFRESHING) or a next page (LOADING), and that decides whether the results replace or
 * extend data. setArguments has to run before initWorkers, because the tab and question id choose
 * the URL. A row's invite button calls presenter.invite, and inviteOk or inviteFail then update
 * the row at followPosition and redraw the list.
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
import com.quarinor.communitynative.events.ExitSearchPageEvent;
import com.quarinor.communitynative.model.CommunityUserInfoModel;
import com.quarinor.communitynative.model.ErrorInfoModel;
import com.quarinor.communitynative.model.InviteExpertModel;
import com.quarinor.communitynative.presenters.GetExpertListPresenter;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.LoadingImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InviteExpertFragment extends BaseFragment implements
        GetExpertListPresenter.GetExpertListListener {
    /**
     * Created in onCreate, before onCreateView, so initWorkers and the list listeners can use it.
     */
    private GetExpertListPresenter presenter;

    private SmartRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Makes the tab's first load run once; search also sets it, so a later initWorkers does not
     * start the default tab load over search results.
     */
    private boolean hasInited;
    /**
     * Backs UserAdapter; a refresh clears it, load-more appends to it, and null entries from a
     * response are never added.
     */
    private List<CommunityUserInfoModel> data = new ArrayList<>();
    private UserAdapter adapter;
    /**
     * Next-page URL from the last successful response; when it is null or empty, load-more is
     * disabled or finishes at once.
     */
    private String nextPageUrl;

    private LinearLayout mEmptyLayout;
    private LoadingImageView mLoadingView;

    /**
     * Stays -1 until setArguments supplies the question whose invitations this list manages.
     */
    private int questionId = -1;
    /**
     * Chooses the request URL, the empty-state tip, the analytics label and whether names are
     * shown with search highlighting.
     */
    private int mTabPosition = -1; //0 专家 1朋友 2搜索

    /**
     * Row index of the last tapped invite button; the invite callbacks check it against
     * data.size() before use, because a refresh can shrink data while an invite is pending.
     */
    private int followPosition = -1;
    private String searchKey;
    /**
     * User id of the last tapped row; inviteOk only marks the row when the callback's id matches
     * it.
     */
    private int mUserIdSeleted = -1;

    private enum State {
        NONE,
        REFRESHING,
        LOADING
    }

    /**
     * Null until the first request; callbacks that arrive while it is NONE or null leave the list
     * unchanged.
     */
    private State mState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GetExpertListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fans, container, false);
        return init(v);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        initRefreshAction();

        mLoadingView = (LoadingImageView) view.findViewById(R.id.loading_image_view);

        TextView tx = (TextView) view.findViewById(R.id.empty_tip);
        ((ViewGroup.MarginLayoutParams) tx.getLayoutParams()).topMargin = CommonUtils.dip2px(InviteExpertFragment.this.getContext(), 9.0F);

        // Tab 1 gets its own tip; tab 0 and every other tab use the same search tip.
        tx.setText((mTabPosition == 1) ? R.string.no_idol : (mTabPosition == 0 ? R.string.search_no_issue : R.string.search_no_issue));
        ImageView img = (ImageView) view.findViewById(R.id.empty);
        img.setImageResource(R.mipmap.empty_people);

        //空界面
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);
        mListView = (ListView) view.findViewById(R.id.listview);
        adapter = new UserAdapter();
        mListView.setAdapter(adapter);
        // Opens the user centre page for the tapped row, passing that user's id as user_id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", data.get(position).getId());
                CommonUtils.gotoFragment(InviteExpertFragment.this.getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        if (!hasInited) {
            hasInited = true;
            if (mTabPosition == 0) {//0 专家
                //默认显示专家
                mState = State.REFRESHING;
                // The format fills in the signed-in community user id and the question id; tab 1
                // below follows the same pattern with its own URL.
                String url = String.format(URIConsts.INVITE_EXPERT_URL, CookieUtils.getInstance().getCommunityUserId(), questionId);
                presenter.getExpertList(url);
            } else if (mTabPosition == 1) {//1朋友
                mState = State.REFRESHING;
                String url = String.format(URIConsts.INVITE_FOLLOWED_USER_URL, CookieUtils.getInstance().getCommunityUserId(), questionId);
                presenter.getExpertList(url);
            }
        }
    }

    private void initRefreshAction() {

        // Pull-to-refresh is off, so new pages come only from load-more at the bottom.
        mRefreshLayout.setEnableRefresh(false);

        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (nextPageUrl != null) {
                    mState = State.LOADING;
                    presenter.getExpertList(nextPageUrl);
                } else {
                    mState = State.NONE;
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Replaces the list when isRefresh is true and appends otherwise; the empty layout appears
     * only when both the new models and the resulting data are empty.
     */
    public void setListData(List<CommunityUserInfoModel> models, boolean isRefresh) {

        if (isRefresh) {
            data.clear();
        }

        // Example: a refresh that returns an empty list clears data, shows the empty layout and
        // turns load-more off, while a load-more returning nothing onto 20 existing rows keeps all
        // 20 rows visible.
        if ((models == null || models.size() == 0) && data.size() == 0) {
            adapter.notifyDataSetChanged();
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            if (models != null) {
                mListView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                for (CommunityUserInfoModel model : models) {
                    if (model != null) {
                        data.add(model);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getExpertListOk(InviteExpertModel model) {
        // search() hides the refresh layout while it loads, so every successful response shows it
        // again.
        mRefreshLayout.setVisibility(View.VISIBLE);
        nextPageUrl = model.getNextPageUrl();
        if (TextUtils.isEmpty(nextPageUrl)) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }

        // The two checks run in order, and the first resets mState to NONE, so a single response
        // is never handled as both an append and a refresh.
        if (mState == State.LOADING) {
            mState = State.NONE;
            setListData(model.getData(), false);
            mRefreshLayout.finishLoadmore();
        }

        if (mState == State.REFRESHING) {
            mState = State.NONE;
            mLoadingView.dismissWithAnimation();
            setListData(model.getData(), true);
        }
    }

    @Override
    public void getExpertListFail(String reason) {
        CommonUtils.showToast(getContext(), reason);
        if (mState == State.LOADING) {
            mState = State.NONE;
            mRefreshLayout.finishLoadmore();
        }
        if (mState == State.REFRESHING) {
            mState = State.NONE;
            mLoadingView.dismissWithAnimation();
            // Load-more stays available only if an earlier successful response left a next-page
            // URL.
            mRefreshLayout.setEnableLoadmore(!TextUtils.isEmpty(nextPageUrl));
        }
    }

    @Override
    public void inviteOk(int userId) {
        // Ends the loading state that the click handler starts with loading() before calling
        // presenter.invite.
        loaded();
        HashMap<String, String> params = new HashMap<>();
        // The analytics label follows the tab: 0 expert, 1 friend, anything else search.
        params.put("INVENT", mTabPosition == 0 ? "EXPERT" : (mTabPosition == 1 ? "FRIEND" : "SEARCHUSER"));
        CommunityUmengUtil.record("FORUM_QA_INVENT_SUCCESS", params);
        // A result for a different user than the last tapped one changes no row.
        if (userId == mUserIdSeleted) {
            if (followPosition < data.size()) {
                data.get(followPosition).setInvited(1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void inviteFail(int userId, ErrorInfoModel errorInfo) {
        loaded();
        if (errorInfo == null) {
            CommonUtils.showToast(getContext(), R.string.community_no_internet);
            return;
        }
        // This code sets the row's role to the muted-role string that getView checks, so the row
        // hides its invite button and shows the jinyan label; the return skips the checks below.
        if (errorInfo.getCode() == 9001) {
            if (followPosition < data.size()) {
                data.get(followPosition).setRole("禁止发言");
                adapter.notifyDataSetChanged();
                CommonUtils.showToast(getContext(), R.string.community_user_not_say);
            }
            return;
        }

        // 4002 sets invited state 2, 4003 sets state 1 with a toast, 3000 posts the same exit
        // event as questionDeleted, 400 shows a limit toast, and any other code does nothing
        // beyond ending the loading state.
        if (errorInfo.getCode() == 4002) {
            if (followPosition < data.size()) {
                data.get(followPosition).setInvited(2);
                adapter.notifyDataSetChanged();
            }
        } else if (errorInfo.getCode() == 4003) {
            if (followPosition < data.size()) {
                data.get(followPosition).setInvited(1);
                adapter.notifyDataSetChanged();
                CommonUtils.showToast(getContext(), R.string.community_user_have_invited);
            }
        } else if (errorInfo.getCode() == 3000) {
            EventBus.getDefault().post(new ExitSearchPageEvent(questionId));
        } else if (errorInfo.getCode() == 400) {
            CommonUtils.showToast(getContext(), R.string.community_user_invite_limited);
        }

    }

    @Override
    public void questionDeleted() {
        EventBus.getDefault().post(new ExitSearchPageEvent(questionId));
    }

    /**
     * Draws one row per entry in data, and its invite button is the only place that starts
     * presenter.invite.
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
            // The position is used as the id, so ids describe places in the list and not users.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            CommunityUserInfoModel model = data.get(position);

            // The click listener is attached once per inflated view and reads its row from the
            // button tag, which is set again on every bind, so a recycled view acts on the row it
            // currently shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(InviteExpertFragment.this.getContext()).inflate(R.layout.item_user_search_list,
                        parent, false);

                holder = new Holder();
                holder.nickText = (TextView) convertView.findViewById(R.id.nick);
                holder.roleText = (TextView) convertView.findViewById(R.id.role);
                holder.roleText.setVisibility(View.GONE);
                holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
                holder.answerNumTextView = (TextView) convertView.findViewById(R.id.answer_num);
                holder.answerLayout.setVisibility(View.VISIBLE);

                holder.fansText = (TextView) convertView.findViewById(R.id.fans_num);
                holder.followButton = (TextView) convertView.findViewById(R.id.follow);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.photo);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followPosition = (int) v.getTag();
                        int invite = data.get(followPosition).getInvited();
                        int userId = data.get(followPosition).getId();
                        mUserIdSeleted = userId;
                        // Only rows with invited at or below 0 start an invite; taps on rows in
                        // state 1 or 2 are ignored.
                        if (invite <= 0) {
                            //要邀请的
                            // 如果没登录则去登录
                            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                                CommonUtils.gotoFragment(InviteExpertFragment.this.getContext(), CommunityDelegateActivity.F_NICK, null);
                            } else {
                                loading();
                                presenter.invite(userId, questionId);
                            }
                        }
                    }
                });
                holder.jinyanTextView = (TextView) convertView.findViewById(R.id.jinyan);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.followButton.setTag(position);
            // On the search tab, the server's highlighted username is shown when present;
            // otherwise the plain name is used.
            if (mTabPosition == 2) {
                if (model.getSearch() != null && model.getSearch().getUsername() != null) {
                    holder.nickText.setText(Html.fromHtml(filterHtmlLabel(model.getSearch().getUsername()), null, new SearchPostAdapter.HtmlTagHandler()));
                } else {
                    holder.nickText.setText(String.valueOf(model.getUserName()));
                }
            } else {
                holder.nickText.setText(String.valueOf(model.getUserName()));
            }

            holder.fansText.setText(String.valueOf(model.getFollowerCount()));
            holder.answerNumTextView.setText(String.valueOf(model.getAnswerCount()));

            ImageUtil.loadImageByPath(getContext(), model.getAvatarUrl(), holder.photoImage, R.mipmap.avatar, null, new CircleTransformation(InviteExpertFragment.this.getContext()));
            // Invited state 2 and state 1 each show a selected button in text5 colour with their
            // own label; any other value shows the orange invite label.
            if (model.getInvited() == 2) {
                holder.followButton.setText("已回答");
                holder.followButton.setSelected(true);
                holder.followButton.setTextColor(getResources().getColor(R.color.text5));
            } else if (model.getInvited() == 1) {
                holder.followButton.setText("已邀请");
                holder.followButton.setSelected(true);
                holder.followButton.setTextColor(getResources().getColor(R.color.text5));
            } else {
                holder.followButton.setText("+邀请");
                holder.followButton.setSelected(false);
                holder.followButton.setTextColor(getResources().getColor(R.color.theme_orange));
            }

            // The user's own row never shows an invite button; the block below decides visibility
            // again and also hides the button for a muted role.
            if (CookieUtils.getInstance().getCommunityUserId() == model.getId()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }

            if ("禁止发言".equals(model.getRole())) {
                holder.jinyanTextView.setVisibility(View.VISIBLE);
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(CookieUtils.getInstance().getCommunityUserId() == model.getId() ? View.GONE : View.VISIBLE);
                holder.jinyanTextView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Wraps the text in a span and turns em tags into a highlight tag that
         * SearchPostAdapter.HtmlTagHandler handles; for example "ab<em>c</em>" becomes
         * "<span>ab<highlight color=\"#ffff8000\">c</highlight></span>". The em patterns contain
         * no regex metacharacters, so replaceAll matches them literally.
         */
        private String filterHtmlLabel(String origin) {
            String html = "<span>" + origin + "</span>";
            html = html.replaceAll("<em>", "<highlight color=\"#ffff8000\">");
            html = html.replaceAll("</em>", "</highlight>");
            return html;
        }

        class Holder {
            TextView nickText;
            TextView roleText;
            TextView fansText;
            TextView followButton;
            TextView jinyanTextView;
            ImageView photoImage;
            LinearLayout answerLayout;
            TextView answerNumTextView;
        }
    }

    /**
     * Starts a fresh search as a refresh: it shows the loading view, hides the list and turns
     * load-more off until the response supplies a next-page URL.
     */
    public void search(String key) {
        mLoadingView.showWithAnimation();
        mRefreshLayout.setVisibility(View.GONE);

        // Setting hasInited keeps initWorkers from starting the tab's default load after a search
        // has begun.
        hasInited = true;
        searchKey = key;
        mRefreshLayout.setEnableLoadmore(false);
        mState = State.REFRESHING;
        // The key is URI-encoded before it goes into the URL, so "a b" is sent as "a%20b".
        String url = String.format(URIConsts.INVITE_SEARCH_USER_URL, Uri.encode(searchKey), questionId);
        presenter.getExpertList(url);
    }

    /**
     * Must be called before initWorkers runs; otherwise the tab stays -1 and no list is loaded,
     * and questionId stays -1 in every URL.
     */
    public void setArguments(int toWhere, final int questionId) {
        mTabPosition = toWhere;
        this.questionId = questionId;
    }

}
