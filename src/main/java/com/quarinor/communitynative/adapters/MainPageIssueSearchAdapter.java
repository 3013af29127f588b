/*
 * Shows main-page issue search results as RecyclerView rows, using the issue row layout with
 * MainPageSearchIssueModel.Data items. The owner fills the list with resetItems or addItems, which
 * drop null entries. onBindViewHolder then sets the avatar, the name, the creation time made
 * relative by formatTime, the highlighted title, the matched answer text as body, the score row,
 * up to four tags and the counts. Taps go four ways: avatar and name open the user screen, the
 * title goes to the title listener, tags go to the label listener and the rest of the row goes to
 * the item listener; each listener is read at tap time.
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
import com.quarinor.communitynative.model.MainPageSearchIssueModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainPageIssueSearchAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Rows in display order, changed only by addItems and resetItems and never holding null.
     */
    private List<MainPageSearchIssueModel.Data> mIssueList;
    /**
     * Optional callbacks read when a tap happens; any left null makes its taps do nothing.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnRecyclerTitleClickListener onRecyclerTitleClickListener;
    private OnItemLabelClickListener onItemLabelClickListener;

    public MainPageIssueSearchAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mIssueList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row whatever viewType is; attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.community_item_recycler_issue, parent, false));
    }

    /**
     * Rebinds a recycled holder. Views whose text or visibility vary are set on every path, so no
     * value from the previous item survives.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MainPageSearchIssueModel.Data item = mIssueList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // With no user or no avatar URL, the bundled avatar goes through the same call shape and
        // keeps the round crop and placeholder.
        if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getAvatarUrl())) {
            ImageUtil.loadImageByPath(mContext, item.getUser().getAvatarUrl(), vh.photeImageView, R.mipmap.avatar,
                null, new CircleTransformation(mContext));
        } else {
            ImageUtil.loadImageById(mContext, R.mipmap.avatar, vh.photeImageView, R.mipmap.avatar,
                null, new CircleTransformation(mContext));
        }
        vh.nickTextView.setText(item.getUser() == null ? "" : item.getUser().getUsername());
        // Only the creation time is shown, with no fallback to other times.
        vh.timeTextView.setText(formatTime(item.getCreatedAt()));
        // The search title holds the matched words; when it is empty, the plain title is shown as
        // text without HTML parsing.
        if (!TextUtils.isEmpty(item.getSearch().getTitle())) {
            String outtline = filterHtmlLabel(item.getSearch().getTitle());
            // Html.fromHtml hands unknown tags, such as the highlight tag from filterHtmlLabel, to
            // SearchPostAdapter.HtmlTagHandler.
            vh.outlineTextView.setText(Html.fromHtml(outtline, null, new SearchPostAdapter.HtmlTagHandler()));
        } else {
            vh.outlineTextView.setText(item.getTitle());
        }

        // The body comes from the matched answer. Item, answer and the answer's search data are
        // each null-checked, so an item without a matching answer body shows no body row, and a
        // visible body is set visible again after recycling.
        if (item.getAnswer() != null && item.getAnswer().getSearch() != null && !TextUtils.isEmpty(item.getAnswer().getSearch().getBody())) {
            String body = filterHtmlLabel(item.getAnswer().getSearch().getBody());
            vh.bodyTextView.setText(Html.fromHtml(body, null, new SearchPostAdapter.HtmlTagHandler()));
            vh.bodyTextView.setVisibility(View.VISIBLE);
        } else {
            vh.bodyTextView.setVisibility(View.GONE);
        }

        // A score of 0 or more is shown; any negative score hides the score row.
        if (item.getScore() > -1) {
            vh.mTvZhihuiguo.setText(String.valueOf(item.getScore()));
            vh.mZhihuiguoLayout.setVisibility(View.VISIBLE);
        } else {
            vh.mZhihuiguoLayout.setVisibility(View.GONE);
        }

        initLabel(vh, item);

        vh.readTextView.setText(String.valueOf(item.getViewCount()));
        vh.replyTextView.setText(String.valueOf(item.getAnswerCount()));

        // Only the last row shows the long divider; every other row shows the short one.
        vh.shorLine.setVisibility(position == mIssueList.size() - 1 ? View.GONE : View.VISIBLE);
        vh.longLine.setVisibility(position == mIssueList.size() - 1 ? View.VISIBLE : View.GONE);
        initAction(vh, item);
    }

    /**
     * Hides all four tag views first so recycled holders drop an earlier item's tags, then fills
     * one view per tag in order. A fifth tag or later is not shown; two tags, for example, leave
     * the third and fourth hidden.
     */
    private void initLabel(ViewHolder vh, final MainPageSearchIssueModel.Data item) {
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
     * The captured tag is reported by name and id when tapped, and the listener field is read only
     * at tap time; the next bind replaces this click listener.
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
     * Sets all four tap targets on each bind, replacing those of the item the holder showed
     * before. The title view has its own listener, so a tap on it goes to the title listener and
     * does not also reach the row listener.
     */
    private void initAction(ViewHolder vh, final MainPageSearchIssueModel.Data item) {
        vh.photeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored for an item without a user; otherwise the user id goes into the
                // bundle under user_id.
                if (item.getUser() == null) return;
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        vh.nickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getUser() == null) return;
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        // Taps on the row outside the avatar, name, title and tags reach the item listener with
        // the bound item.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(item);
                }
            }
        });
        vh.outlineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerTitleClickListener != null) {
                    onRecyclerTitleClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIssueList.size();
    }

    /**
     * Appends after the existing rows and notifies just the new range. Nulls are first removed
     * from the caller's own list, so the inserted count is the real one: 3 rows plus [a, null]
     * inserts 1 row at 3. A null list changes nothing.
     */
    public void addItems(List<MainPageSearchIssueModel.Data> issueList) {
        int start = mIssueList.size();
        if (issueList != null) {
            issueList.removeAll(Collections.singleton(null));
            mIssueList.addAll(issueList);
            notifyItemRangeInserted(start, issueList.size());
        }
    }

    /**
     * Replaces all rows and redraws the whole list; a null list leaves it empty. As in addItems,
     * the caller's list loses its nulls.
     */
    public void resetItems(List<MainPageSearchIssueModel.Data> issueList) {
        mIssueList.clear();
        if (issueList != null) {
            issueList.removeAll(Collections.singleton(null));
            mIssueList.addAll(issueList);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds short display text from a yyyy-MM-dd HH:mm time by comparing it with now in the same
     * format. The same day and hour gives minutes ago, never below 1. The same day and previous
     * hour gives minutes ago only when the minute wrapped. Other same-day times give HH:mm, the
     * same year gives MM-dd HH:mm, and other years return the input unchanged. Null or empty input
     * gives an empty string.
     */
    private String formatTime(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        } else {
            String data = origin.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The parse and format round trip pads short fields and drops trailing text such as
            // seconds. On a parse failure the trimmed input is compared unchanged.
            try {
                Date date = sdf.parse(data);
                data = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String s = sdf.format(new Date());
            // The pattern fixes the positions: date at 0 to 9, hour at 11 to 12, minute from 14.
            if (data.length() > 9 && s.substring(0, 10).equals(data.substring(0, 10))) {
                int oldHour = Integer.parseInt(data.substring(11, 13));
                int currentHour = Integer.parseInt(s.substring(11, 13));
                if (currentHour == oldHour) {
                    int oldMinute = Integer.parseInt(data.substring(14));
                    int currentMinute = Integer.parseInt(s.substring(14));
                    // Now's minute equal to or before the stored one reads as 1. For example,
                    // stored 14:20 with now 14:20 gives 1, and now 14:45 gives 25.
                    if (currentMinute <= oldMinute) {
                        return "1分钟前";
                    }
                    if (currentMinute > oldMinute) {
                        return (currentMinute - oldMinute) + "分钟前";
                    }
                } else if (currentHour - oldHour == 1) {
                    int oldMinute = Integer.parseInt(data.substring(14));
                    int currentMinute = Integer.parseInt(s.substring(14));
                    // The 60 carries the count over the hour: stored 14:40 with now 15:05 gives 65
                    // - 40 = 25. Otherwise a full hour or more has passed and HH:mm is shown.
                    if (currentMinute < oldMinute) {
                        currentMinute = currentMinute + 60;
                        return (currentMinute - oldMinute) + "分钟前";
                    }
                }
                // For example, stored 08:15 with now 10:00 returns 08:15.
                return data.substring(11);
            } else {
                // A different day in the same year keeps MM-dd HH:mm and drops the year.
                if (data.length() > 3 && s.substring(0, 4).equals(data.substring(0, 4))) {
                    return data.substring(5);
                } else {
                    return origin;
                }
            }
        }
    }

    /**
     * Caches the row's views once per inflated layout so that binding does no view lookups.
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
     * Called with the bound item when the row outside its own tap targets is tapped.
     */
    public interface OnRecyclerItemClickListener {
        public void onItemClick(MainPageSearchIssueModel.Data item);
    }

    /**
     * Called with the bound item when the title is tapped; set through
     * setOnItemTitleClickListener.
     */
    public interface OnRecyclerTitleClickListener {
        public void onItemClick(MainPageSearchIssueModel.Data item);
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        onRecyclerItemClickListener = onItemClickListener;
    }

    public void setOnItemTitleClickListener(OnRecyclerTitleClickListener onItemClickListener) {
        onRecyclerTitleClickListener = onItemClickListener;
    }

    public void setOnItemLabelClickListener(OnItemLabelClickListener onItemLabelClickListener) {
        this.onItemLabelClickListener = onItemLabelClickListener;
    }

    /**
     * Called with the tapped tag's name and id.
     */
    public interface OnItemLabelClickListener {
        public void onClick(String name, int tagId);
    }

    /**
     * Readies search text for Html.fromHtml. It wraps the text in a span, replaces the em markers
     * around hits with a highlight tag carrying a colour attribute, and rewrites script tags as
     * escaped text that is displayed, not parsed. The backslashes only escape characters for
     * replaceAll, leaving plain angle brackets, semicolons and quotes in the output.
     */
    private String filterHtmlLabel(String html) {
        return ("<span>" + html.trim() + "</span>").replaceAll("<em>", "\\<highlight color=\\\"#ffff8000\\\"\\>").replaceAll("</em>", "\\</highlight\\>").replaceAll("<script>", "\\&lt\\;script\\&gt\\;").replaceAll("</script>", "\\&lt\\;/script\\&gt\\;");
    }
}
