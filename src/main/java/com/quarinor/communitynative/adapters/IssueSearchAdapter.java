/*
 * Shows issue search results as RecyclerView rows. The owner fills the list with resetItems or
 * addItems, which drop null entries and then notify the view. RecyclerView inflates one row layout
 * per holder in onCreateViewHolder and fills it in onBindViewHolder. Binding sets the round
 * avatar, the name, a relative time from formatTime, the title and body with search hits restyled
 * by filterHtmlLabel, up to four tag labels, the counts and the score row. It then wires taps:
 * avatar and name open the user screen, tags go to the label listener and the rest of the row goes
 * to the item listener; both listeners are read at tap time, so they may be set before or after
 * binding.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IssueSearchAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Rows in display order, owned by the adapter and changed only through addItems and
     * resetItems, which keep null entries out.
     */
    private List<IssueModel.Data> mIssueList;
    /**
     * Optional callbacks read when a tap happens; while one is null, its taps do nothing.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnItemLabelClickListener onItemLabelClickListener;

    public IssueSearchAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mIssueList = new ArrayList<>();
    }

    /**
     * Every row uses the same layout whatever viewType is; attachToRoot is false because
     * RecyclerView adds the view to the list itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.community_item_recycler_issue, parent, false));
    }

    /**
     * Fills a recycled holder for the item at position. Each view whose text or visibility depends
     * on the item is set on every path, so nothing from the item the holder showed before stays on
     * screen.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IssueModel.Data item = mIssueList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // Without a user or an avatar URL, the bundled avatar is loaded through the same call
        // shape, so it gets the same round crop and placeholder.
        if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getAvatarUrl())) {
            ImageUtil.loadImageByPath(mContext, item.getUser().getAvatarUrl(), vh.photeImageView, R.mipmap.avatar,
                null, new CircleTransformation(mContext));
        } else {
            ImageUtil.loadImageById(mContext, R.mipmap.avatar, vh.photeImageView, R.mipmap.avatar,
                null, new CircleTransformation(mContext));
        }
        vh.nickTextView.setText(item.getUser() == null ? "" : item.getUser().getUsername());
        // Picks the first time that is present: last answer time, else edit time, else creation
        // time. For example, an item with no answers but an edit time shows the edit time.
        String lastAnswerTime = TextUtils.isEmpty(item.getLastAnswerTime()) ?
            TextUtils.isEmpty(item.getEditTime()) ? item.getCreatedAt() : item.getEditTime() : item.getLastAnswerTime();
        vh.timeTextView.setText(formatTime(lastAnswerTime));
        // The search title carries the matched words; when it is empty, the plain title is shown
        // without HTML parsing.
        if (!TextUtils.isEmpty(item.getSearch().getTitle())) {
            String outtline = filterHtmlLabel(item.getSearch().getTitle());
            // Html.fromHtml passes tags it does not know, such as the highlight tag made by
            // filterHtmlLabel, to SearchPostAdapter.HtmlTagHandler.
            vh.outlineTextView.setText(Html.fromHtml(outtline, null, new SearchPostAdapter.HtmlTagHandler()));
        } else {
            vh.outlineTextView.setText(item.getTitle());
        }
        // The body row is hidden when the result has no body text, and set visible otherwise
        // because a recycled holder may have hidden it.
        if (!TextUtils.isEmpty(item.getSearch().getBody())) {
            String body = filterHtmlLabel(item.getSearch().getBody());
            vh.bodyTextView.setText(Html.fromHtml(body, null, new SearchPostAdapter.HtmlTagHandler()));
            vh.bodyTextView.setVisibility(View.VISIBLE);
        } else {
            vh.bodyTextView.setVisibility(View.GONE);
        }

        initLabel(vh, item);

        vh.readTextView.setText(String.valueOf(item.getViewCount()));
        vh.replyTextView.setText(String.valueOf(item.getAnswerCount()));

        // A score of 0 or more is shown; any negative score hides the whole score row.
        if (item.getScore() > -1) {
            vh.mTvZhihuiguo.setText(String.valueOf(item.getScore()));
            vh.mZhihuiguoLayout.setVisibility(View.VISIBLE);
        } else {
            vh.mZhihuiguoLayout.setVisibility(View.GONE);
        }

        // The last row shows the long divider and every other row shows the short one.
        vh.shorLine.setVisibility(position == mIssueList.size() - 1 ? View.GONE : View.VISIBLE);
        vh.longLine.setVisibility(position == mIssueList.size() - 1 ? View.VISIBLE : View.GONE);
        initAction(vh, item);
    }

    /**
     * Hides all four tag views first so a recycled holder never keeps an earlier item's tags, then
     * shows one view per tag in list order. Tags past the fourth are not shown; three tags, for
     * example, leave the fourth view hidden.
     */
    private void initLabel(ViewHolder vh, final IssueModel.Data item) {
        vh.mTvFirst.setVisibility(View.GONE);
        vh.mTvSecond.setVisibility(View.GONE);
        vh.mTvThird.setVisibility(View.GONE);
        vh.mTvFouth.setVisibility(View.GONE);

        if (item.getTags() != null && item.getTags().size() > 0) {
            vh.mTvFirst.setVisibility(View.VISIBLE);
            vh.mTvFirst.setText(item.getTags().get(0).getName());
            addListenerForLabel(vh.mTvFirst, item.getTags().get(0));

            if (item.getTags().size() > 1) {
                vh.mTvSecond.setVisibility(View.VISIBLE);
                vh.mTvSecond.setText(item.getTags().get(1).getName());
                addListenerForLabel(vh.mTvSecond, item.getTags().get(1));
            }
            if (item.getTags().size() > 2) {
                vh.mTvThird.setVisibility(View.VISIBLE);
                vh.mTvThird.setText(item.getTags().get(2).getName());
                addListenerForLabel(vh.mTvThird, item.getTags().get(2));
            }
            if (item.getTags().size() > 3) {
                vh.mTvFouth.setVisibility(View.VISIBLE);
                vh.mTvFouth.setText(item.getTags().get(3).getName());
                addListenerForLabel(vh.mTvFouth, item.getTags().get(3));
            }
        }
    }

    /**
     * The click listener captures the tag, so a tap reports that tag's name and id even if the
     * label listener is set later; the next bind replaces this listener.
     */
    private void addListenerForLabel(View view, final IssueModel.Tag tag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemLabelClickListener != null) {
                    onItemLabelClickListener.onClick(tag.getName(), tag.getId());
                }
            }
        });
    }

    /**
     * Tapping the avatar or the nickname of an item with a user opens screen 112 with the user's id under "user_id".
     * Tapping elsewhere on the row goes to the item listener.
     */
    private void initAction(ViewHolder vh, final IssueModel.Data item) {
        // Avatar and name taps do the same thing; for an item with no user, the tap is ignored.
        vh.photeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        vh.nickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        // Taps on the row outside views with their own click listener reach the item listener with
        // the bound item.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIssueList.size();
    }

    /**
     * Appends after the current rows and notifies only the new range. Nulls are removed from the
     * caller's own list before copying, so the count given to notifyItemRangeInserted matches what
     * was added. For example, 5 rows plus [a, null, b] inserts 2 rows starting at 5. A null list
     * changes nothing.
     */
    public void addItems(List<IssueModel.Data> issueList) {
        int start = mIssueList.size();
        if (issueList != null) {
            issueList.removeAll(Collections.singleton(null));
            mIssueList.addAll(issueList);
            notifyItemRangeInserted(start, issueList.size());
        }
    }

    /**
     * Replaces all rows and redraws the whole list; a null list leaves it empty. As in addItems,
     * nulls are removed from the caller's list.
     */
    public void resetItems(List<IssueModel.Data> issueList) {
        mIssueList.clear();
        if (issueList != null) {
            issueList.removeAll(Collections.singleton(null));
            mIssueList.addAll(issueList);
        }
        notifyDataSetChanged();
    }

    /**
     * Turns a yyyy-MM-dd HH:mm time into short display text by comparing it with the current time
     * formatted the same way. The same day and hour gives minutes ago, at least 1. The same day
     * and previous hour gives minutes ago when the minute has wrapped. Any other same-day time
     * gives HH:mm, the same year gives MM-dd HH:mm, and anything else returns the input unchanged.
     * Null or empty input gives an empty string.
     */
    private String formatTime(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        } else {
            String data = origin.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Parsing then formatting normalises the text, padding short fields and dropping
            // trailing text such as seconds. If parsing fails, the trimmed input is compared as it
            // stands.
            try {
                Date date = sdf.parse(data);
                data = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String s = sdf.format(new Date());
            // Characters 0 to 9 hold the date, 11 to 12 the hour and 14 onward the minute, as
            // fixed by the pattern.
            if (data.length() > 9 && s.substring(0, 10).equals(data.substring(0, 10))) {
                int oldHour = Integer.parseInt(data.substring(11, 13));
                int currentHour = Integer.parseInt(s.substring(11, 13));
                if (currentHour == oldHour) {
                    int oldMinute = Integer.parseInt(data.substring(14));
                    int currentMinute = Integer.parseInt(s.substring(14));
                    // The same minute, or a minute later than now, reads as 1. For example, stored
                    // 10:05 with now 10:05 gives 1, and now 10:12 gives 7.
                    if (currentMinute <= oldMinute) {
                        return "1分钟前";
                    }
                    if (currentMinute > oldMinute) {
                        return (currentMinute - oldMinute) + "分钟前";
                    }
                } else if (currentHour - oldHour == 1) {
                    int oldMinute = Integer.parseInt(data.substring(14));
                    int currentMinute = Integer.parseInt(s.substring(14));
                    // Adding 60 counts minutes across the hour boundary, so stored 10:50 with now
                    // 11:10 gives 70 - 50 = 20. If now's minute is not smaller, the gap is a full
                    // hour or more and HH:mm is shown.
                    if (currentMinute < oldMinute) {
                        currentMinute = currentMinute + 60;
                        return (currentMinute - oldMinute) + "分钟前";
                    }
                }
                // For example, stored 09:30 with now 11:00 returns 09:30.
                return data.substring(11);
            } else {
                // A different day in the same year drops the year and keeps MM-dd HH:mm.
                if (data.length() > 3 && s.substring(0, 4).equals(data.substring(0, 4))) {
                    return data.substring(5);
                } else {
                    return origin;
                }
            }
        }
    }

    /**
     * Holds the row's views, found once per inflated layout so that binding does no view lookups.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView photeImageView;
        private TextView nickTextView;
        private TextView timeTextView;
        private TextView outlineTextView;
        private TextView bodyTextView;
        private TextView mTvFirst;
        private TextView mTvSecond;
        private TextView mTvThird;
        private TextView mTvFouth;
        private TextView readTextView;
        private TextView replyTextView;
        private View shorLine;
        private View longLine;
        private TextView mTvZhihuiguo;
        private LinearLayout mZhihuiguoLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            photeImageView = (ImageView) itemView.findViewById(R.id.photo);
            nickTextView = (TextView) itemView.findViewById(R.id.nick);
            timeTextView = (TextView) itemView.findViewById(R.id.time);
            outlineTextView = (TextView) itemView.findViewById(R.id.outline);
            bodyTextView = (TextView) itemView.findViewById(R.id.body);
            mTvFirst = (TextView) itemView.findViewById(R.id.first_label);
            mTvSecond = (TextView) itemView.findViewById(R.id.second_label);
            mTvThird = (TextView) itemView.findViewById(R.id.third_label);
            mTvFouth = (TextView) itemView.findViewById(R.id.fourth_label);
            readTextView = (TextView) itemView.findViewById(R.id.read_number);
            replyTextView = (TextView) itemView.findViewById(R.id.reply_number);
            shorLine = itemView.findViewById(R.id.short_line);
            longLine = itemView.findViewById(R.id.long_line);
            mTvZhihuiguo = (TextView) itemView.findViewById(R.id.zhihuiguo_number);
            mZhihuiguoLayout = (LinearLayout) itemView.findViewById(R.id.zhihuiguo_layout);
        }
    }

    /**
     * Receives the bound item when its row is tapped.
     */
    public interface OnRecyclerItemClickListener {
        public void onItemClick(IssueModel.Data item);
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        onRecyclerItemClickListener = onItemClickListener;
    }

    public void setOnItemLabelClickListener(OnItemLabelClickListener onItemLabelClickListener) {
        this.onItemLabelClickListener = onItemLabelClickListener;
    }

    /**
     * Receives the tapped tag's name and id.
     */
    public interface OnItemLabelClickListener {
        public void onClick(String name, int tagId);
    }

    /**
     * Prepares search text for Html.fromHtml. It wraps the text in a span, turns em markers around
     * matched words into a highlight tag with a colour attribute, and turns script tags into
     * escaped text that is shown rather than parsed. The backslashes only escape characters for
     * replaceAll, so the result holds plain angle brackets, semicolons and quotes.
     */
    private String filterHtmlLabel(String html) {
        return ("<span>" + html.trim() + "</span>").replaceAll("<em>", "\\<highlight color=\\\"#ffff8000\\\"\\>").replaceAll("</em>", "\\</highlight\\>").replaceAll("<script>", "\\&lt\\;script\\&gt\\;").replaceAll("</script>", "\\&lt\\;/script\\&gt\\;");
    }
}
