/*
 * Shows a list of a user's replies in a ListView and sends no requests of its own. The caller
 * pushes data in through setUserInfo, setListData, addData and the show/hide end-layout methods.
 * Items that are null or have a null body are dropped before display, and the shared data list
 * backs both the adapter and the click handlers. Each row parses the reply HTML with Jsoup.
 * Non-face images are taken out of the text and shown in a grid, while the rest becomes a Spanned
 * text. Taps build a ThreadReplyModel.ReplyData from the item, using the stored user name and
 * photo, and open the thread detail screen. Creation times are shown relative to the current time.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.quarinor.communitynative.adapters.PhotoReplyAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.model.MyReplyModel;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.BottomEndView;
import com.quarinor.communitynative.views.NestedGridView;
import com.quarinor.communitynative.views.expandableview.CustomTagHandler;
import com.quarinor.communitynative.views.expandableview.TextViewFixTouchConsume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyReplyStateFragment extends BaseFragment {

    /**
     * Holds only non-null items with a non-null body; row positions index straight into it.
     */
    private List<MyReplyModel.DataDetail> data = new ArrayList<>();
    private ListView mListView;

    private LinearLayout mEmptyLayout;

    private TextView mEmptyTextView;

    private MyReplyAdapter mAdapter;

    private BottomEndView mBottomEndView;

    /**
     * -1 means setUserInfo has not stored anything yet; only the first call takes effect.
     */
    private int userId = -1;
    private String username;
    private String photoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        return init(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mListView = view.findViewById(R.id.listview);
        // The adapter reads data directly, so each change to data is followed by
        // notifyDataSetChanged.
        mAdapter = new MyReplyAdapter();
        mListView.setAdapter(mAdapter);

        mEmptyTextView = view.findViewById(R.id.empty_tip);
        ImageView imageView = view.findViewById(R.id.empty);
        imageView.setImageResource(R.mipmap.empty_nothing);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position check skips the end footer row, whose position equals data.size();
                // status -3 on either the reply or its thread blocks navigation.
                if (position < data.size() && data.get(position).getStatus() != -3 && (data.get(position).getThread() == null || data.get(position).getThread().getStatus() != -3)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", data.get(position).getThreadId());
                    MyReplyModel.DataDetail dataDetail = data.get(position);
                    // The reply's author is built from the userId, username and photoUrl given to
                    // setUserInfo, not from the item. A quoted reply is converted only when
                    // present, and its author name falls back to "" when the reply has no user.
                    ThreadReplyModel.ReplyData replyData = new ThreadReplyModel.ReplyData(dataDetail.getBody(),
                            dataDetail.getCreatedAt(),
                            dataDetail.getId(), dataDetail.getLikeCount(),
                            dataDetail.isLiked(), dataDetail.getOrder(),
                            dataDetail.getReplyId(),
                            dataDetail.getStatus(), dataDetail.getThreadId()+"",
                            new ThreadReplyModel.ReplyUser(userId, username, photoUrl),
                            dataDetail.getReply() == null ? null : new ThreadReplyModel.ReplyComment(dataDetail.getReply().getBody(),
                                            dataDetail.getReply().getCreatedAt(),
                                            dataDetail.getReply().getId(),
                                            dataDetail.getReply().getLikeCount(),
                                            dataDetail.getReply().getOrder(),
                                            dataDetail.getReply().getReplyId(),
                                            dataDetail.getReply().getStatus(),
                                            dataDetail.getReply().getThreadId(),
                                            dataDetail.getReply().getUserId(),
                                            new ThreadReplyModel.CommentUser(dataDetail.getReply().getUserId(),
                                                    dataDetail.getReply().getUser() == null ?
                                                            "" : dataDetail.getReply().getUser().getUsername())),
                            dataDetail.isReported());
                    bundle.putSerializable("reply", replyData);
                    // The thread id goes under "id" and the converted reply under "reply".
                    gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                }
            }
        });
        mBottomEndView = new BottomEndView(getContext());
    }

    public void setUserInfo(int userId, String username, String photoUrl){
        // Needs initViews to have run, because mEmptyTextView is set here; any later call with
        // other values is ignored.
        if(this.userId == -1) {
            this.userId = userId;
            this.username = username;
            this.photoUrl = photoUrl;

            // The empty-list text depends on whether the shown user is the community user id held
            // by CookieUtils.
            if(userId == CookieUtils.getInstance().getCommunityUserId())
                mEmptyTextView.setText(R.string.center_no_myreply);
            else
                mEmptyTextView.setText(R.string.center_no_reply);
        }
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
    }

    public void showEndLayout() {
        // The count check keeps the end footer from being added twice.
        if(mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mBottomEndView);
        }
    }

    public void hideEndLayout() {
        if(mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mBottomEndView);
        }
    }

    private void showEmptyLayoutIfNoData() {
        mListView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        // The end footer is removed as well, so an empty list does not show an end marker.
        hideEndLayout();
    }

    public void setListData(List<MyReplyModel.DataDetail> list) {
        // Because data has just been cleared, any null or empty list takes the branch below and
        // shows the empty layout.
        data.clear();
        if (list == null || list.size() == 0) {
            if (data.size() == 0) {
                mAdapter.notifyDataSetChanged();
                showEmptyLayoutIfNoData();
                return;
            }
        }
        if (list != null) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            for(MyReplyModel.DataDetail item : list) {
                if(item != null && item.getBody() != null) {
                    data.add(item);
                }
            }

            // For example, two items that both have a null body leave data empty, so the empty
            // layout is shown even though the list was not empty.
            if(data.size() == 0) {
                showEmptyLayoutIfNoData();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current items. An empty or null list leaves existing rows as they are and
     * shows the empty layout only when nothing is listed.
     */
    public void addData(List<MyReplyModel.DataDetail> list) {
        if (list == null || list.size() == 0) {
            if (data.size() == 0) {
                showEmptyLayoutIfNoData();
                return;
            }
        }
        if (list != null && list.size() != 0) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            for(MyReplyModel.DataDetail item : list) {
                if(item != null && item.getBody() != null) {
                    data.add(item);
                }
            }
            if(data.size() == 0) {
                showEmptyLayoutIfNoData();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MyReplyAdapter extends BaseAdapter {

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
            // The position doubles as the id, since items carry no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            MyReplyModel.DataDetail item = data.get(position);
            Holder holder = null;
            // Only new rows are inflated and looked up; recycled rows get their Holder back from
            // the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_reply_center, parent, false);
                holder = new Holder();
                holder.mContentTextView = convertView.findViewById(R.id.content);
                holder.mTimeTextView = convertView.findViewById(R.id.time);
                holder.mTitleTextView = convertView.findViewById(R.id.title);
                holder.mDeletePostImageView = convertView.findViewById(R.id.delete_reply);
                holder.mDeleteReplyImageView = convertView.findViewById(R.id.delete_post);
                holder.mGridView = convertView.findViewById(R.id.gv_reply);
                holder.mLineView = convertView.findViewById(R.id.bottom_line);
                holder.postLayout = convertView.findViewById(R.id.reply_post);
                // This listener is made once per row view and outlives rebinding, so it reads the
                // position from the view tag, which is refreshed on every bind.
                holder.postLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();
                        MyReplyModel.DataDetail item = data.get(position);
                        // Only the thread status is checked here, and isPost false is sent instead
                        // of a reply payload.
                        if (item.getThread() == null || item.getThread().getStatus() != -3) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getThreadId());
                            bundle.putBoolean("isPost", false);
                            gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            //防止listView复用，不是用个holder
            holder.postLayout.setTag(position);
            //set time
            holder.mTimeTextView.setText(formatTime(item.getCreatedAt()));

            //set title
            holder.mTitleTextView.setText(item.getThread() == null ? "" : item.getThread().getTitle());
            // Both branches set every property, because a recycled row still carries the colours,
            // visibility and enabled state of its previous item.
            if (item.getStatus() == -3) {
                holder.mDeleteReplyImageView.setVisibility(View.VISIBLE);
                holder.mContentTextView.setTextColor(CommonUtils.getColor(R.color.text5));
                holder.mGridView.setEnabled(false);
            } else {
                holder.mContentTextView.setTextColor(CommonUtils.getColor(R.color.normal_button_text));
                holder.mDeleteReplyImageView.setVisibility(View.GONE);
                holder.mGridView.setEnabled(true);
            }
            // A thread with status -3 greys the title and shows the post marker; otherwise both
            // are reset.
            if (item.getThread() != null && item.getThread().getStatus() == -3) {
                holder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.text5));
                holder.mDeletePostImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.normal_button_text));
                holder.mDeletePostImageView.setVisibility(View.GONE);
            }
            //set content
            final Holder finalHolder = holder;
            final String bodyHtml = item.getBody();
            // All img elements are collected, then those with class "face" are removed from the
            // set, so face images stay inline in the text.
            Document document = Jsoup.parse(bodyHtml);
            Elements imgElements = document.select("img");
            Elements faceElements = document.select("img.face");
            for(Element element : faceElements) {
                imgElements.remove(element);
            }

            // Only the non-face images are stripped from the HTML; they appear in the grid below
            // instead.
            String content = HtmlUtils.removeTag(bodyHtml, imgElements);
            // The text colour was set above, so CustomTagHandler receives this row's colours.
            Spanned spanned = Html.fromHtml(content,
                    StringUtil.getImageGetter(getContext()),
                    new CustomTagHandler(getContext(), finalHolder.mContentTextView.getTextColors()));
            finalHolder.mContentTextView.setText(StringUtil.trim(spanned));
            finalHolder.mContentTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            // A new listener is bound each time so it captures this bind's final position.
            finalHolder.mContentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.get(position).getStatus() != -3 && (data.get(position).getThread() == null || data.get(position).getThread().getStatus() != -3)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", data.get(position).getThreadId());
                        MyReplyModel.DataDetail dataDetail = data.get(position);
                        ThreadReplyModel.ReplyData replyData = new ThreadReplyModel.ReplyData(dataDetail.getBody(),
                                dataDetail.getCreatedAt(),
                                dataDetail.getId(), dataDetail.getLikeCount(),
                                dataDetail.isLiked(), dataDetail.getOrder(),
                                dataDetail.getReplyId(),
                                dataDetail.getStatus(), dataDetail.getThreadId()+"",
                                new ThreadReplyModel.ReplyUser(userId, username, photoUrl),
                                dataDetail.getReply() == null ? null : new ThreadReplyModel.ReplyComment(dataDetail.getReply().getBody(),
                                        dataDetail.getReply().getCreatedAt(),
                                        dataDetail.getReply().getId(),
                                        dataDetail.getReply().getLikeCount(),
                                        dataDetail.getReply().getOrder(),
                                        dataDetail.getReply().getReplyId(),
                                        dataDetail.getReply().getStatus(),
                                        dataDetail.getReply().getThreadId(),
                                        dataDetail.getReply().getUserId(),
                                        new ThreadReplyModel.CommentUser(dataDetail.getReply().getUserId(),
                                                dataDetail.getReply().getUser() == null ?
                                                        "" : dataDetail.getReply().getUser().getUsername())),
                                dataDetail.isReported());
                        bundle.putSerializable("reply", replyData);
                        gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                    }
                }
            });
            // if have images then display images
            if (imgElements.size() > 0) {
                // Each bind makes a new PhotoReplyAdapter from the src values of the stripped
                // images.
                holder.mGridView.setAdapter(new PhotoReplyAdapter(getContext(), HtmlUtils.getImgSources(imgElements)));
                holder.mGridView.setVisibility(View.VISIBLE);
            } else {
                holder.mGridView.setVisibility(View.GONE);
            }
            // The last row hides its bottom divider.
            if (data.size() - 1 == position) {
                holder.mLineView.setVisibility(View.GONE);
            } else {
                holder.mLineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class Holder {
            ImageView mDeletePostImageView;
            ImageView mDeleteReplyImageView;
            TextView mTitleTextView;
            TextView mContentTextView;
            NestedGridView mGridView;
            View mLineView;
            RelativeLayout postLayout;
            TextView mTimeTextView;
        }

        /**
         * Returns "" for empty input. Same day and same hour gives the minutes ago, at least 1;
         * for example, 14:05 with now 14:20 gives "15分钟前". Previous hour with a larger minute
         * wraps: 13:50 with now 14:10 gives 20. Otherwise the same day shows "HH:mm", the same
         * year drops the year, and older times are shown whole.
         */
        private String formatTime(String time) {
            String result = time;
            if (TextUtils.isEmpty(time)) {
                result = "";
            } else {
                String current = time.trim();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    // Reformatting pads every field to fixed width so the substring offsets below
                    // line up; DateFormat.parse stops after the minutes, so trailing seconds are
                    // dropped. On a parse failure, the trimmed input is kept.
                    current = formatter.format(formatter.parse(time.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String curTime = formatter.format(new Date());
                // The first 10 characters are the date part of "yyyy-MM-dd HH:mm".
                if (curTime.substring(0, 10).equals(current.substring(0, 10))) {
                    int timeHour = Integer.parseInt(current.substring(11, 13));
                    int curHour = Integer.parseInt(curTime.substring(11, 13));
                    if (curHour == timeHour) {
                        int timeMinute = Integer.parseInt(current.substring(14));
                        int curMinute = Integer.parseInt(curTime.substring(14));
                        // A current minute equal to or earlier than the stored one shows 1.
                        int diffMinute = curMinute <= timeMinute ? 1 : curMinute - timeMinute;
                        return diffMinute + "分钟前";
                    } else if (curHour - timeHour == 1) {
                        int timeMinute = Integer.parseInt(current.substring(14));
                        int curMinute = Integer.parseInt(curTime.substring(14));
                        // For example, 13:10 with now 14:20 does not wrap, so it falls through and
                        // shows "13:10".
                        if (curMinute < timeMinute) {
                            return (60 + curMinute - timeMinute) + "分钟前";
                        }
                    }
                    result = current.substring(11);
                } else if (curTime.substring(0, 4).equals(current.substring(0, 4))) {
                    result = current.substring(5);
                }
            }
            return result;
        }
    }
}
