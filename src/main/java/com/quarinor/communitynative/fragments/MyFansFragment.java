/*
 * Shows a paged ListView of a user's fans, with a follow button on each row, driven by
 * FansListPresenter callbacks for both list loading and following. Rows live in the data list,
 * which the inner UserAdapter reads directly. A header view sits at ListView position 0, so every
 * data index is the list position minus one. The first load and pull-to-refresh set isRefreshing,
 * and load-more sets isLoading. The success callback reads these flags to decide whether a reply
 * replaces data or is appended to it. A tap on a follow button records the row and the user id, so
 * a follow reply updates only that row.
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
import com.quarinor.communitynative.model.FansListModel;
import com.quarinor.communitynative.presenters.FansListPresenter;
import com.quarinor.communitynative.presenters.interfaces.GetFansListListener;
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

/**
 * 粉丝
 */

public class MyFansFragment extends BaseFragment implements GetFansListListener {
    private UserAdapter adapter;
    private TextView mEmptyTextView;
    private LinearLayout mEmptyLayout;
    private SmartRefreshLayout mRefreshLayout;
    private ListView mListView;
    private FansListPresenter presenter;
    private int userId;
    private String nextPageUrl;
    /**
     * Backing list for UserAdapter. The list on screen changes by editing this list and then
     * calling notifyDataSetChanged.
     */
    private List<FansListModel.UserInfo> data = new ArrayList<>();
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    /**
     * Index into data of the row whose follow button was tapped last. It stays -1 until the first
     * tap.
     */
    private int followPosition = -1;
    /**
     * User id of that tapped row. followUserOk compares it with the reply's id, so a reply for a
     * different user leaves the row alone.
     */
    private int mUserIdSeleted = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_fans, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        userId = getArguments().getInt("user_id");
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        initRefreshAction();
        mActionBarRelativeLayout.setVisibility(View.VISIBLE);
        mTitleTextView
                .setText(userId == CookieUtils.getInstance().getCommunityUserId() ? R.string.fans : R.string.other_fans);
        mListView = (ListView) view.findViewById(R.id.listview);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_tip);
        LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) mEmptyTextView
                .getLayoutParams();
        // Converts 9 dp to pixels and writes it into the empty tip's existing layout params.
        params.topMargin = CommonUtils.dip2px(getContext(), 9);
        ImageView mEmptyImageView = (ImageView) view.findViewById(R.id.empty);
        mEmptyImageView.setImageResource(R.mipmap.empty_people);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);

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
                // Subtracting one skips the header. For example, list position 3 opens data[2].
                bundle.putInt("user_id", data.get(position - 1).getUser().getId());
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        root.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
        initListHead();
    }

    /**
     * Builds the list header in code: a 14 dp gap in the reply_split colour, then a 0.3 dp line in
     * gray_line, stacked in one vertical LinearLayout. Because this header takes position 0, the
     * click handler above subtracts one.
     */
    private void initListHead() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        View gap = new View(getContext());
        gap.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
        int height = CommonUtils.dip2px(getContext(), 14);
        gap.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        linearLayout.addView(gap);
        View divider = new View(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dip2px(getContext(), 0.3f)));
        divider.setBackgroundColor(CommonUtils.getColor(R.color.gray_line));
        linearLayout.addView(divider);
        mListView.addHeaderView(linearLayout);

    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        presenter = new FansListPresenter(this);
        // The first load is flagged as a refresh, so getFansListOk replaces data and ends the
        // refresh spinner.
        isRefreshing = true;
        String url = String.format(URIConsts.FANS_LIST_URL, String.valueOf(userId));
        presenter.getFansList(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        }
    }

    private void initRefreshAction() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A reply to this first-page URL takes the isRefreshing branch and replaces data.
                isRefreshing = true;
                String mDefaultUrl = String.format(URIConsts.FANS_LIST_URL, String.valueOf(userId));
                presenter.getFansList(mDefaultUrl);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // With no next page, the spinner is stopped at once and no request is sent.
                if (nextPageUrl != null) {
                    isLoading = true;
                    presenter.getFansList(nextPageUrl);
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
    }


    /**
     * isRefresh clears data first, so that reply replaces the rows rather than adding to them. If
     * the reply is null or empty and data is empty, the empty layout is shown and load-more is
     * turned off. A null reply while rows exist changes nothing, and getFansListFail relies on
     * this to keep rows on screen. Entries that are null or have no user are skipped, so getView
     * can call getUser without a check.
     */
    public void setListData(List<FansListModel.UserInfo> list, boolean isRefresh) {
        if (isRefresh) {
            data.clear();
        }
        //这里有两处判断来避免空白界面的存在
        if ((list == null || list.size() == 0) && data.size() == 0) {
            // Tells the adapter about the clear, so rows removed by a refresh vanish from the
            // list.
            adapter.notifyDataSetChanged();
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(R.string.no_fans);
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            if (list != null) {
                mListView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                for (FansListModel.UserInfo userInfo : list) {
                    if (userInfo != null && userInfo.getUser() != null) {
                        data.add(userInfo);
                    }
                }
                //添加数据
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void followUserOk(int userId, String followed) {
        loaded();
        // The size check keeps the index valid after a refresh has shrunk data. For example, a tap
        // on row 5 followed by a refresh down to 3 rows leaves nothing to update.
        if (userId == mUserIdSeleted && followPosition < data.size()) {
            // Stores the server's new follow state. getView then picks the button text from it on
            // redraw.
            data.get(followPosition).setFollowed(followed);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void followUserFail(String msg) {
        loaded();
        CommonUtils.showToast(getContext(), msg);
    }

    @Override
    public void getFansListOk(FansListModel fansListModel) {
        nextPageUrl = fansListModel.getNextPageUrl();
        // TextUtils.isEmpty turns load-more off for both null and "". The load-more listener
        // itself only checks for null.
        if (TextUtils.isEmpty(nextPageUrl)) {
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        // A load-more reply is appended, so setListData is called with isRefresh false.
        if (isLoading) {
            isLoading = false;
            setListData(fansListModel.getData(), false);
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            setListData(fansListModel.getData(),true);
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void getFansListFail(String msg) {
        CommonUtils.showToast(getContext(), msg);
        // Passing null with false keeps the rows. The empty layout is shown only when data is
        // already empty.
        setListData(null,false);

        if (isLoading) {
            isLoading = false;
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            mRefreshLayout.finishRefresh();
        }
    }

    /**
     * ListView adapter backed directly by data. The item id is simply the position.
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
            FansListModel.UserInfo fansModel = data.get(position);
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_user_search_list, parent, false);
                holder = new Holder();
                holder.nickText = (TextView) convertView.findViewById(R.id.nick);
                holder.roleText = (TextView) convertView.findViewById(R.id.role);
                holder.fansText = (TextView) convertView.findViewById(R.id.fans_num);
                holder.followButton = (TextView) convertView.findViewById(R.id.follow);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.photo);
                // The listener is created once per inflated row view. It reads the row index from
                // the button tag, which is reset on every bind, so a recycled view acts on its
                // current row.
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followPosition = (Integer) v.getTag();
                        final String followed = data.get(followPosition).getFollowed();
                        final int userid = data.get(followPosition).getUser().getId();
                        mUserIdSeleted = userid;
                        // For "followed" or "followEachOther", a confirm dialog with the unfollow
                        // text comes first. Both branches send the same presenter.follow call, and
                        // the resulting state arrives in followUserOk.
                        if ("followEachOther".equalsIgnoreCase(followed) || "followed".equalsIgnoreCase(followed)) {
                            CommunityDialogManager.getInstance().showConfirmDialog(getActivity(),
                                    R.string.unfollow_user, new ConfirmDialog.OnConfirmButtonClickListener() {
                                        @Override
                                        public void onSure() {
                                            loading();
                                            presenter.follow(userid);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } else {
                            // If the logged-in user has an empty community user name, the nickname
                            // screen opens instead of sending a follow.
                            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                                CommonUtils.gotoFragment(getContext(),
                                        CommunityDelegateActivity.F_NICK, null);
                            } else {
                                loading();
                                presenter.follow(userid);
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Tag refreshed on every bind so the click listener finds the right row.
            holder.followButton.setTag(position);
            holder.nickText.setText(String.valueOf(fansModel.getUser().getUserName()));
            holder.roleText.setText(String.valueOf(fansModel.getUser().getRole()));
            holder.fansText.setText(String.valueOf(fansModel.getUser().getFollowerCount()));
            final ImageView avatarImage = holder.photoImage;
            // Loads the avatar with a circle transformation and the default avatar as placeholder.
            // On a load error, the listener loads the bundled avatar into the same view with the
            // same circle transformation. Returning false leaves Glide's own handling in place.
            ImageUtil.loadImageByPath(getContext(), fansModel.getUser().getAvatarUrl(), holder.photoImage,
                    R.mipmap.avatar, new RequestListener() {
                        @Override
                        public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource) {
                            ImageUtil.loadImageWithTransformation(getContext(),R.mipmap.avatar,avatarImage,R.mipmap.avatar,null,
                                    new CircleTransformation(getContext()));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }, new CircleTransformation(getContext()));

            // The literal-first equalsIgnoreCase calls handle a null state. "followed" and
            // "followEachOther" show the selected style, and any other value shows the follow
            // prompt.
            if ("followed".equalsIgnoreCase(fansModel.getFollowed())) {
                holder.followButton.setText("已关注");
                holder.followButton.setSelected(true);
                holder.followButton.setTextColor(getResources().getColor(R.color.text5));

            } else if ("followEachOther".equalsIgnoreCase(fansModel.getFollowed())) {
                holder.followButton.setText("互相关注");
                holder.followButton.setSelected(true);
                holder.followButton.setTextColor(getResources().getColor(R.color.text5));
            } else {
                holder.followButton.setText("+关注");
                holder.followButton.setSelected(false);
                holder.followButton.setTextColor(getResources().getColor((R.color.theme_orange)));
            }
            // Hides the button on the logged-in user's own row, so a user cannot follow themselves
            // from it.
            if (CookieUtils.getInstance().getCommunityUserId()
                    == fansModel.getUser().getId()) {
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
}
