/*
 * Shows the follow list for the user id passed in the arguments as a paged, pull-to-refresh list,
 * with a button on each row to follow or unfollow that user. initWorkers sends the first request
 * through MyFollowPresenter. getMyFollowOk and getMyFollowFail then use the isRefreshing and
 * isLoading flags to decide whether the page replaces or extends data, the list that UserAdapter
 * draws from. A follow tap records the row index and user id and sends presenter.follow, and
 * followUserOk uses those two fields to update or remove that row. The list header shifts ListView
 * positions by one relative to data.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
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

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.MyFollowModel;
import com.quarinor.communitynative.presenters.MyFollowPresenter;
import com.quarinor.communitynative.presenters.interfaces.GetMyFollowListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionFragment extends BaseFragment implements GetMyFollowListener {
    private ListView mListView;
    private UserAdapter adapter;
    /**
     * Backing list for UserAdapter; it only receives entries with a non-null follower, because
     * rows, clicks and the follow button all read getFollower().
     */
    private List<MyFollowModel.UserInfo> data = new ArrayList<>();
    private MyFollowPresenter presenter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Link to the next page taken from the last reply; null makes pull-up close at once.
     */
    private String nextPageUrl;
    /**
     * isLoading and isRefreshing mark which request is outstanding, and getMyFollowOk checks both,
     * loading first.
     */
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private LinearLayout mEmptyLayout;
    private int userId;
    /**
     * Data index and user id of the last follow tap. followUserOk acts only when the reply's id
     * equals mUserIdSeleted and the index is still inside data. Both stay -1 until a button is
     * pressed.
     */
    private int followPosition = -1;
    private int mUserIdSeleted = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fans, container, false);
        return init(rootView);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Whose list to show; followUserOk also uses it to decide whether a follow reply removes
        // the row or only updates it.
        userId = getArguments().getInt("user_id");
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // The refresh and load-more listeners call presenter, which is only created in
        // initWorkers.
        initRefreshAction();
        mActionBarRelativeLayout.setVisibility(View.VISIBLE);
        // Picks the own-list or other-user title by comparing this id with the signed-in community
        // user id.
        mTitleTextView.setText(userId == CookieUtils.getInstance().getCommunityUserId()
                ? R.string.my_follow : R.string.other_follow);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        ((TextView) rootView.findViewById(R.id.empty_tip)).setText(R.string.no_attention);
        ((ImageView) rootView.findViewById(R.id.empty))
                .setImageResource(R.mipmap.empty_people);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_post_layout);
        adapter = new UserAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position < 1) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The header takes ListView position 0, so the data index is position - 1; the
                // tapped entry's follower id is passed on to the user page.
                MyFollowModel.UserInfo user = data.get(position - 1);
                bundle.putInt("user_id", user.getFollower().getId());
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);
        root.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
        initListHead();
    }

    private void initListHead() {
        // Header made of a 14dp gap in the split color over a 0.3dp gray line; dip2px converts
        // these sizes to pixels.
        LinearLayout llHead = new LinearLayout(getContext());
        llHead.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llHead.setOrientation(LinearLayout.VERTICAL);
        View view = new View(getContext());
        view.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(getContext(), 14.0f)));
        llHead.addView(view);
        View line = new View(getContext());
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(getContext(), .3f)));
        line.setBackgroundColor(CommonUtils.getColor(R.color.gray_line));
        llHead.addView(line);
        mListView.addHeaderView(llHead);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        presenter = new MyFollowPresenter(this);
        // Flagged as refreshing so getMyFollowOk replaces the list with this first page.
        isRefreshing = true;
        String url = String.format(URIConsts.MY_FOLLOW_URL, String.valueOf(userId));
        presenter.getMyFollowList(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        }
    }

    private void initRefreshAction() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from the first page; the reply then replaces
                // nextPageUrl.
                isRefreshing = true;
                String url = String.format(URIConsts.MY_FOLLOW_URL, String.valueOf(userId));
                presenter.getMyFollowList(url);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (nextPageUrl != null) {
                    isLoading = true;
                    presenter.getMyFollowList(nextPageUrl);
                } else {
                    // No next page, so the indicator closes without a request.
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
    }

    public void setListData(List<MyFollowModel.UserInfo> list, boolean isRefresh) {
        // On refresh the old rows are dropped before the checks, so an empty first page ends on
        // the empty view.
        if (isRefresh) {
            data.clear();
        }
        // The empty view shows only when both the new page and data are empty. A null list with
        // rows already in data skips both branches. For example, getMyFollowFail shows the empty
        // view on a failed first load but leaves earlier rows untouched.
        if ((list == null || list.size() == 0) && data.size() == 0) {
            // Notified even here so rows cleared by a refresh vanish from the list.
            adapter.notifyDataSetChanged();
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadmore(false);
        } else if (list != null) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            for (MyFollowModel.UserInfo userInfo : list) {
                if (userInfo != null && userInfo.getFollower() != null) {
                    data.add(userInfo);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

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
            // The data index doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyFollowModel.UserInfo ui = data.get(position);
            Holder holder;
            // Views are looked up and the follow listener attached only when a row is first
            // inflated; recycled rows reuse the Holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_user_search_list, parent, false);
                holder = new Holder();
                holder.nickText = (TextView) convertView.findViewById(R.id.nick);
                holder.roleText = (TextView) convertView.findViewById(R.id.role);
                holder.fansText = (TextView) convertView.findViewById(R.id.fans_num);
                holder.followButton = (TextView) convertView.findViewById(R.id.follow);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.photo);
                // One listener per inflated row. It reads the row's current index from the button
                // tag set on each bind, so a recycled row acts on the user it now shows. The index
                // counts from data, not from ListView positions, so no header offset applies.
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followPosition = (Integer) v.getTag();
                        String followed = data.get(followPosition).getFollowed();
                        final int id = data.get(followPosition).getFollower().getId();
                        mUserIdSeleted = id;
                        // A row already followed, one-way or mutual, asks for confirmation first.
                        // Both paths send the same follow(id) call, and the reply carries the
                        // resulting state.
                        if ("followEachOther".equalsIgnoreCase(
                                followed) || "followed".equalsIgnoreCase(
                                followed)) {
                            CommunityDialogManager.getInstance().showConfirmDialog(getActivity(),
                                    R.string.unfollow_user,
                                    new ConfirmDialog.OnConfirmButtonClickListener() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onSure() {
                                            loading();
                                            presenter.follow(id);
                                        }
                                    });

                        } else {
                            // Following without a community user name opens the F_NICK page
                            // instead of sending a request.
                            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                            } else {
                                loading();
                                presenter.follow(id);
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Set on every bind, because the listener was created for whichever position the row
            // first showed.
            holder.followButton.setTag(position);
            holder.nickText.setText(String.valueOf(ui.getFollower().getUserName()));
            holder.roleText.setText(String.valueOf(ui.getFollower().getRole()));
            holder.fansText.setText(String.valueOf(ui.getFollower().getFollowerCount()));
            // Final copy so the anonymous failure listener can reach the view.
            final ImageView avatarImage = holder.photoImage;
            // Loads the follower's avatar as a circle with the default avatar as placeholder; on
            // failure the listener loads the default avatar resource with the same circle
            // transform. Returning false from both callbacks leaves Glide's own handling in place.
            ImageUtil.loadImageByPath(getContext(), ui.getFollower().getAvatarUrl(),
                    holder.photoImage, R.mipmap.avatar, new RequestListener() {
                        @Override
                        public boolean onException(Exception exception, Object model, Target target,
                                boolean isFirstResource) {
                            ImageUtil.loadImageWithTransformation(getContext(), R.mipmap.avatar,
                                    avatarImage, R.mipmap.avatar, null,
                                    new CircleTransformation(getContext()));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model,
                                Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }, new CircleTransformation(getContext()));
            // Followed and mutual states show a selected button in the text5 color; anything else,
            // including null, shows the unselected orange follow label.
            if ("followed".equalsIgnoreCase(ui.getFollowed())) {
                holder.followButton.setText("已关注");
                holder.followButton.setSelected(true);
                holder.followButton
                        .setTextColor(getResources().getColor(R.color.text5));
            } else if ("followEachOther".equalsIgnoreCase(ui.getFollowed())) {
                holder.followButton.setText("互相关注");
                holder.followButton.setSelected(true);
                holder.followButton
                        .setTextColor(getResources().getColor(R.color.text5));
            } else {
                holder.followButton.setText("+关注");
                holder.followButton.setSelected(false);
                holder.followButton
                        .setTextColor(getResources().getColor(R.color.theme_orange));
            }
            int id = ui.getFollower().getId();
            // Hidden on the signed-in user's own row and made visible again when the view is
            // recycled for someone else.
            if (CookieUtils.getInstance().getCommunityUserId() == id) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class Holder {
            ImageView photoImage;
            TextView nickText;
            TextView roleText;
            TextView fansText;
            TextView followButton;
        }
    }

    @Override
    public void followUserOk(int userId, String followed) {
        // The loading state is cleared before the id check, so a reply for an earlier tap also
        // ends it.
        loaded();
        if (userId != mUserIdSeleted) {
            return;
        }
        // Guards against data having shrunk since the tap, for example through a refresh.
        if (followPosition < data.size()) {
            // On the signed-in user's own list the row is removed; on anyone else's list it stays
            // and takes the returned follow state.
            if (this.userId == CookieUtils.getInstance().getCommunityUserId()) {
                data.remove(followPosition);
                adapter.notifyDataSetChanged();
            } else {
                data.get(followPosition).setFollowed(followed);
                adapter.notifyDataSetChanged();
            }
            // Removing the last row switches to the empty view; load more is left as it was.
            if (data.size() == 0) {
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void followUserFail(String err) {
        loaded();
        CommonUtils.showToast(getContext(), err);
    }

    @Override
    public void getMyFollowOk(MyFollowModel myFollowModel) {
        nextPageUrl = myFollowModel.getNextPageUrl();
        // TextUtils.isEmpty treats both null and an empty link as the last page.
        if (TextUtils.isEmpty(nextPageUrl)) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // If both flags were set, the refresh branch runs second, and its clear-and-replace
        // decides the final list.
        if (isLoading) {
            isLoading = false;
            setListData(myFollowModel.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            setListData(myFollowModel.getData(), true);
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void getMyFollowFail(String err) {
        CommonUtils.showToast(getContext(), err);
        // Shows the empty view only if nothing is loaded yet; existing rows stay.
        setListData(null, false);
        if (isLoading) {
            isLoading = false;
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            mRefreshLayout.finishRefresh();
        }
    }
}
