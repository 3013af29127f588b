/*
 * Shows a ranked list of users from a list of MostWatchedListModel rows, and lets the viewer
 * follow or unfollow each one. Rows reach the list through setListData, which fills the shared
 * data list that UserAdapter draws from. Tapping a row opens that user's profile page. Tapping a
 * row's follow button stores the row index in followPosition and calls presenter.follow. The
 * presenter then calls back followUserOk, which writes the returned follow state into that row, or
 * getFailResult, which shows the error message.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.MostWatchedListModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.presenters.MostWatchedListPresenter;
import com.quarinor.communitynative.presenters.interfaces.MostWatchedListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ExpertListFragment extends BaseFragment implements MostWatchedListener {
    /**
     * Backing list for UserAdapter and the click handlers; it is replaced as a whole by
     * setListData and edited in place by followUserOk.
     */
    private List<MostWatchedListModel> data = new ArrayList<>();
    private MostWatchedListPresenter presenter;

    private ListView listView;
    private UserAdapter adapter;
    private TextView textView;
    private ImageView imageView;
    private LinearLayout mEmptyLayout;
    /**
     * Index of the row whose follow button was pressed last. followUserOk uses it to know which
     * row the server's new follow state belongs to; it stays -1 until the first press.
     */
    private int followPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        textView = (TextView) view.findViewById(R.id.empty_tip);
        imageView = (ImageView) view.findViewById(R.id.empty);
        imageView.setImageResource(R.mipmap.empty_people);
        textView.setText(R.string.no_user);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows backed by data open a profile; the user id is passed under "user_id"
                // to the profile fragment.
                if (position < data.size()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", data.get(position).getUserId());
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
                }
            }
        });
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // The presenter reports its results back through this fragment's MostWatchedListener
        // methods.
        presenter = new MostWatchedListPresenter(this);
    }

    /**
     * Null input is ignored, and so is a call made before initViews has found the empty layout. An
     * empty list shows the empty layout and leaves data as it is. A non-empty list hides the empty
     * layout, replaces data and redraws.
     */
    public void setListData(List<MostWatchedListModel> listData) {
        if (listData != null && mEmptyLayout != null) {
            if (listData.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                data.clear();
                data.addAll(listData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getPostOk(List<PostModel.Data> postListData) {

    }

    @Override
    public void getUserOk(List<MostWatchedListModel> userListData) {

    }

    /**
     * Called after presenter.follow succeeds. The same call is used to follow and to unfollow, so
     * the state the server returns is stored as is. For example, "followed" relabels the button as
     * followed, and any other value shows the plain follow label again.
     */
    @Override
    public void followUserOk(String followState) {
        loaded();
        data.get(followPosition).setFollowed(followState);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends the loading state begun before presenter.follow and shows the server's message.
     */
    @Override
    public void getFailResult(int errorCode, String errorMsg) {
        loaded();
        CommonUtils.showToast(getContext(), errorMsg);
    }

    /**
     * Draws each entry of data with the item_most_watched_list layout, reusing row views through
     * the Holder kept in each view's tag.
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
            Holder holder = null;
            final MostWatchedListModel model = data.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_most_watched_list, parent, false);
                holder = new Holder();
                holder.nickText = (TextView) convertView.findViewById(R.id.nick);
                holder.roleText = (TextView) convertView.findViewById(R.id.role);
                holder.fansText = (TextView) convertView.findViewById(R.id.fans_num);
                holder.followButton = (TextView) convertView.findViewById(R.id.follow);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.photo);
                holder.likeNumText = (TextView) convertView.findViewById(R.id.like_num);
                holder.collectNumText = (TextView) convertView.findViewById(R.id.collect_num);
                holder.replyNumText = (TextView) convertView.findViewById(R.id.reply_num);
                holder.titleImage = (ImageView) convertView.findViewById(R.id.throne);
                holder.rankingImage = (ImageView) convertView.findViewById(R.id.num);
                holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.photo_layout);
                // The listener is attached only when a row view is first inflated. A reused view
                // keeps it, so the listener reads the row index from the button's tag instead of
                // capturing position.
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag was set to the current position on the most recent bind (see the
                        // setTag call below), so it always points at the row shown.
                        followPosition = ((Integer) v.getTag()).intValue();
                        String followState = data.get(followPosition).getFollowed();
                        // A followed or mutually followed user needs a confirmation before
                        // presenter.follow is called again to unfollow.
                        if ("followEachOther".equalsIgnoreCase(followState) || "followed".equalsIgnoreCase(followState)) {
                            CommunityDialogManager.getInstance()
                                    .showConfirmDialog(getActivity(), R.string.unfollow_user, new ConfirmDialog.OnConfirmButtonClickListener() {
                                        @Override
                                        public void onSure() {
                                            int userId = data.get(followPosition).getUserId();
                                            loading();
                                            presenter.follow(userId);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } else {
                            // Following needs a community user name. Without one, the viewer is
                            // sent to the nickname screen and no request is made.
                            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                            } else {
                                int userId = data.get(followPosition).getUserId();
                                loading();
                                presenter.follow(userId);
                            }
                        }
                    }
                });
                // The holder is stored on the view so later binds of a reused view can skip the
                // findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Refreshed on every bind because a reused view may now show a different position.
            holder.followButton.setTag(position);
            // User details are filled only when present. Otherwise a reused view keeps the
            // previous row's name, role, follower count and photo.
            if (model.getUser() != null) {
                holder.nickText.setText(String.format("%s", model.getUser().getUsername()));
                holder.roleText.setText(model.getUser().getRole());
                holder.fansText.setText(String.valueOf(model.getUser().getFollowerCount()));
                ImageUtil.loadImageByPath(getContext(), model.getUser().getAvatarUrl(), holder.photoImage, R.mipmap
                        .avatar, null, new CircleTransformation(getContext()));
            }
            holder.likeNumText.setText(String.valueOf(model.getLikeNum()));
            holder.collectNumText.setText(String.valueOf(model.getCollectNum()));
            holder.replyNumText.setText(String.valueOf(model.getReplyNum()));
            // Weekly ranks 1 to 3 each get their own photo background, title image and ranking
            // image. Every branch sets visibility again because a reused view may have hidden or
            // shown them.
            if (model.getWeekRank() == 1) {
                holder.titleImage.setVisibility(View.VISIBLE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                holder.photoLayout.setBackgroundResource(R.drawable.post_photo_orange_shape);

                ImageUtil.loadImageById(getContext(), R.mipmap.guanjun, holder.titleImage, R.mipmap.avatar, null, new
                        CircleTransformation(getContext()));
                holder.rankingImage.setImageResource(R.mipmap.number1);
            } else if (model.getWeekRank() == 2) {
                holder.titleImage.setVisibility(View.VISIBLE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                holder.photoLayout.setBackgroundResource(R.drawable.post_photo_gray_shape);

                ImageUtil.loadImageById(getContext(), R.mipmap.yajun, holder.titleImage, R.mipmap.avatar, null, new
                        CircleTransformation(getContext()));
                holder.rankingImage.setImageResource(R.mipmap.number2);
            } else if (model.getWeekRank() == 3) {
                holder.titleImage.setVisibility(View.VISIBLE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                holder.photoLayout.setBackgroundResource(R.drawable.post_photo_orange_deep_shape);

                ImageUtil.loadImageById(getContext(), R.mipmap.jijun, holder.titleImage, R.mipmap.avatar, null, new
                        CircleTransformation(getContext()));
                holder.rankingImage.setImageResource(R.mipmap.number3);
            } else {
                // Any other rank, including 0 or a negative value, hides both rank images and uses
                // the plain background.
                holder.photoLayout.setBackgroundResource(R.drawable.post_photo_white_shape);
                holder.titleImage.setVisibility(View.GONE);
                holder.rankingImage.setVisibility(View.GONE);
            }

            // Case-insensitive match on the follow state. Both "followed" and "followEachOther"
            // mark the button selected with the muted colour. Anything else, null included, shows
            // the follow label in the theme colour.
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

            // The viewer's own row has no follow button.
            if (CookieUtils.getInstance().getCommunityUserId() == model.getUserId()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            return convertView;
        }


        /**
         * Caches the row's child views, found once per inflated view.
         */
        class Holder {
            TextView nickText;
            TextView roleText;
            TextView fansText;
            TextView followButton;
            ImageView photoImage;
            TextView likeNumText;
            TextView collectNumText;
            TextView replyNumText;
            ImageView titleImage;
            ImageView rankingImage;
            RelativeLayout photoLayout;
        }
    }
}
