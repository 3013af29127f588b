/*
 * Shows search-result posts in a RecyclerView, turning the highlighted title and body into colored
 * text and the creation time into a relative or shortened label. Callers fill the backing list
 * through resetItems or addItems. onBindViewHolder reads one PostData, rewrites highlighted
 * fragments with filterHtmlLabel and passes them to Html.fromHtml, where a fresh HtmlTagHandler
 * colors each highlight range. Taps on the avatar or nickname open the user center, taps on the
 * plate icon or name open the plate detail, and a tap on the row goes to the listener set with
 * setOnItemClickListener.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.SearchPostModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.XMLReader;

public class SearchPostAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Backing list for every position the adapter reports; both add paths strip null entries
     * before they reach it, so bind never sees a null item.
     */
    private List<SearchPostModel.PostData> mSortedList;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public SearchPostAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = mLayoutInflater.inflate(R.layout.community_post_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(contentView);
        return viewHolder;
    }

    /**
     * Turns server markup into tags that Html.fromHtml and HtmlTagHandler understand: the text is
     * trimmed and wrapped in a span, each em pair becomes a highlight element with a color
     * attribute, and literal script tags are escaped so they show as text. For example "a
     * <em>b</em>" becomes "<span>a <highlight color="#ffff8000">b</highlight></span>". Only exact
     * lowercase tags without attributes are rewritten, since these are literal patterns.
     */
    private String filterHtmlLabel(String content) {
        String addSpanContent = "<span>" + content.trim() + "</span>";
        addSpanContent = addSpanContent.replaceAll("<em>", "<highlight color=\"#ffff8000\">");
        addSpanContent = addSpanContent.replaceAll("</em>", "</highlight>");
        addSpanContent = addSpanContent.replaceAll("<script>", "&lt;script&gt;");
        addSpanContent = addSpanContent.replaceAll("</script>", "&lt;/script&gt;");
        return addSpanContent;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The listeners below capture this final item and are all set again on every bind, so a
        // recycled holder never acts on the post it showed before.
        final SearchPostModel.PostData item = mSortedList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nickTextView.setText(item.getUser() == null ? "" : item.getUser().getUsername() + "");
        viewHolder.timeTextView.setText(formatTime(item.getCreatedAt()));
        // getSearch is used without a null check, so every item must carry search data; a
        // non-empty title from it is highlight markup, while an empty one falls back to the plain
        // post title.
        String title = item.getSearch().getTitle();
        if (!TextUtils.isEmpty(title)) {
            String labelStr = filterHtmlLabel(title);
            // A new handler per call keeps its start index and attribute map from leaking between
            // rows, or between the title and body of one row.
            Spanned spanned = Html.fromHtml(labelStr, null, new HtmlTagHandler());
            viewHolder.outlineTextView.setText(spanned);
        } else {
            viewHolder.outlineTextView.setText(item.getTitle());
        }
        viewHolder.labelImageView.setBackgroundResource(R.mipmap.label_gray);
        viewHolder.plateTextView.setText(item.getNode() == null ? "" : item.getNode().getName());
        viewHolder.readTextView.setText(item.getViewCount() + "");
        viewHolder.commentTextView.setText(item.getReplyCount() + "");
        String body = item.getSearch().getBody();
        if (!TextUtils.isEmpty(body)) {
            String bodyStr = filterHtmlLabel(body);
            Spanned spanned = Html.fromHtml(bodyStr, null, new HtmlTagHandler());
            viewHolder.bodyTextView.setText(spanned);
            viewHolder.bodyTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bodyTextView.setVisibility(View.GONE);
        }
        // Both branches go through the same loader with the circle transformation, so a missing
        // avatar URL still shows the default avatar cropped like a real one.
        if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getAvatarUrl())) {
            ImageUtil.loadImageByPath(mContext, item.getUser().getAvatarUrl(), viewHolder.photeImageView,
                    R.mipmap.avatar, null, new CircleTransformation(mContext));
        } else {
            ImageUtil.loadImageById(mContext, R.mipmap.avatar, viewHolder.photeImageView,
                    R.mipmap.avatar, null, new CircleTransformation(mContext));
        }
        // Avatar and nickname open the same user center page, passing the post's user id under the
        // key user_id.
        viewHolder.photeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUserId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        viewHolder.nickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUserId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        viewHolder.labelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plate page opens only when the node exists and has a non-empty name; its url
                // is the plate list URL, a slash and the node id, so node id 7 gives
                // PLATE_LIST_URL + "/7".
                if (item.getNode() != null && !TextUtils.isEmpty(item.getNode().getName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", URIConsts.PLATE_LIST_URL + "/" + item.getNode().getId());
                    bundle.putInt("id", item.getNode().getId());
                    bundle.putString("name", item.getNode().getName());
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                }
            }
        });
        // Same plate navigation as the label icon, so either view opens the plate.
        viewHolder.plateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getNode() != null && !TextUtils.isEmpty(item.getNode().getName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", URIConsts.PLATE_LIST_URL + "/" + item.getNode().getId());
                    bundle.putInt("id", item.getNode().getId());
                    bundle.putString("name", item.getNode().getName());
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerItemClickListener != null) {
                    mOnRecyclerItemClickListener.onItemClick(item);
                }
            }
        });
        // The last row gets the long divider and every other row the short one, judged by the list
        // size at bind time.
        if (position == mSortedList.size() - 1) {
            viewHolder.mShortLineView.setVisibility(View.GONE);
            viewHolder.mLongLineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mShortLineView.setVisibility(View.VISIBLE);
            viewHolder.mLongLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }

    /**
     * 添加帖子数据
     *
     * @param postList 要追加的帖子数据
     */
    public void addItems(List<SearchPostModel.PostData> postList) {
        // Taken before appending so the inserted range starts at the old end: 10 existing posts
        // plus 5 new ones notify positions 10 to 14.
        int currentCount = mSortedList.size();
        if (postList != null) {
            // This removes every null entry from the caller's list itself. The count is taken
            // after removal, so the notified range matches what was added.
            postList.removeAll(Collections.singleton(null));
            mSortedList.addAll(postList);
            notifyItemRangeInserted(currentCount, postList.size());
        }
    }

    /**
     * 填充列表
     *
     * @param postData 帖子数据
     */
    public void resetItems(List<SearchPostModel.PostData> postData) {
        // Replaces the whole list and also strips nulls from the caller's list; a null argument
        // leaves the adapter empty, and every row is redrawn since no changed range is known.
        mSortedList.clear();
        if (postData != null) {
            postData.removeAll(Collections.singleton(null));
            mSortedList.addAll(postData);
        }
        notifyDataSetChanged();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm" timestamp into a short label: within the same hour, or just
     * across an hour boundary, it gives a minute count followed by a fixed suffix string;
     * otherwise the same day gives HH:mm, another day of the same year gives MM-dd HH:mm, and
     * another year gives the input unchanged. "Now" comes from the device clock in the default
     * time zone.
     */
    private String formatTime(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            return "";
        }
        // If parsing fails, formatData keeps the trimmed raw string, and the substring offsets
        // below assume it already has the 16-character layout; a shorter string makes substring
        // throw.
        String formatData = dataString.trim();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Parsing then formatting normalizes the input to the pattern, dropping any trailing
            // text such as seconds.
            formatData = dateFormat.format(dateFormat.parse(dataString.trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The untrimmed original is the result only when the post falls in a different year.
        String formatTimeStamp = dataString;
        String now = dateFormat.format(new Date());
        // Offsets follow "yyyy-MM-dd HH:mm": characters 0 to 9 are the date, 11 and 12 the hour,
        // and 14 onward the minutes.
        String dayOfPost = formatData.substring(0, 10);
        String dayOfNow = now.substring(0, 10);
        if (dayOfNow.equals(dayOfPost)) {
            int preHours = Integer.parseInt(formatData.substring(11, 13));
            int nowHours = Integer.parseInt(now.substring(11, 13));
            if (nowHours == preHours) {
                int preMinutes = Integer.parseInt(formatData.substring(14));
                int nowMinutes = Integer.parseInt(now.substring(14));
                // Equal minutes still report 1 minute rather than 0; a post minute later than now
                // skips both branches and falls through to HH:mm.
                if (nowMinutes == preMinutes) {
                    formatTimeStamp = "1\u5206\u949f\u524d";
                    return formatTimeStamp;
                } else if (nowMinutes > preMinutes) {
                    formatTimeStamp = (nowMinutes - preMinutes) + "\u5206\u949f\u524d";
                    return formatTimeStamp;
                }
            } else if ((nowHours - preHours) == 1) {
                int preMinutes = Integer.parseInt(formatData.substring(14));
                int nowMinutes = Integer.parseInt(now.substring(14));
                if (nowMinutes < preMinutes) {
                    nowMinutes += 60;
                    formatTimeStamp = (nowMinutes - preMinutes) + "\u5206\u949f\u524d";
                    return formatTimeStamp;
                }
            }
            formatTimeStamp = formatData.substring(11);
        } else {
            String preYear = formatData.substring(0, 4);
            String nowYear = now.substring(0, 4);
            if (nowYear.equals(preYear)) {
                // 显示月-日 时:分
                formatTimeStamp = formatData.substring(5);
            }
        }
        return formatTimeStamp;
    }

    /**
     * Html.fromHtml hands each tag it does not recognize to this handler; it records where a
     * highlight element starts in the output and, at the closing tag, spans that range with the
     * color from the element's color attribute. Only one start index is held at a time.
     */
    public static class HtmlTagHandler implements Html.TagHandler {
        private int startIndex = 0;
        private int stopIndex = 0;
        private static final String TAG_BLUE_FONT = "highlight";

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            // Runs for every tag before the name check, refreshing the attribute map from the
            // element the parser is on.
            processAttributes(xmlReader);

            if (tag.equalsIgnoreCase(TAG_BLUE_FONT)) {
                // Opening tag: remember where the highlighted text starts
                if (opening) {
                    startFont(tag, output, xmlReader);
                } else {
                    // Closing tag: apply the color span up to here
                    endFont(tag, output, xmlReader);
                }
            }
        }

        public void startFont(String tag, Editable output, XMLReader xmlReader) {
            // Text appended after this point is the highlighted text, so the current output length
            // marks its first character.
            startIndex = output.length();
        }

        public void endFont(String tag, Editable output, XMLReader xmlReader) {
            // The span runs from the recorded start to the current end; SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text inserted later at either edge uncolored. A missing or empty color leaves
            // the text plain, and Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything else.
            stopIndex = output.length();
            String colorStr = attributes.get("color");
            if (TextUtils.isEmpty(colorStr)) {
                return;
            }
            int color = Color.parseColor(colorStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            output.setSpan(foregroundColorSpan, startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Reads the attributes of the element being parsed from the parser's internals via reflection
        private void processAttributes(final XMLReader xmlReader) {
            try {
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = (Integer) lengthField.get(atts);

                for (int i = 0; i < len; i++) {
                    // Each attribute takes five slots: [1] is the name, [4] the value
                    attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
                }
            } catch (Exception e) {
                // Attributes unavailable; keep the previous ones
            }
        }

        /**
         * Shared by all tags this handler sees and never cleared, so a value set by an earlier
         * element stays until a later element sets the same name.
         */
        final HashMap<String, String> attributes = new HashMap<String, String>();

    }

    /**
     * Looks up each child view of the post item layout once per inflated row, so binding only sets
     * values.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nickTextView;
        private TextView timeTextView;
        private TextView outlineTextView;
        private TextView bodyTextView;
        private TextView plateTextView;
        private TextView readTextView;
        private TextView commentTextView;
        private ImageView photeImageView;
        private ImageView firstImageView;
        private ImageView labelImageView;
        private View mShortLineView;
        private View mLongLineView;

        public ViewHolder(View itemView) {
            super(itemView);
            nickTextView = (TextView) itemView.findViewById(R.id.nick);
            timeTextView = (TextView) itemView.findViewById(R.id.time);
            outlineTextView = (TextView) itemView.findViewById(R.id.outline);
            bodyTextView = (TextView) itemView.findViewById(R.id.body);
            plateTextView = (TextView) itemView.findViewById(R.id.plate);
            readTextView = (TextView) itemView.findViewById(R.id.read_number);
            commentTextView = (TextView) itemView.findViewById(R.id.comment_number);
            photeImageView = (ImageView) itemView.findViewById(R.id.photo);
            firstImageView = (ImageView) itemView.findViewById(R.id.first_img);
            labelImageView = (ImageView) itemView.findViewById(R.id.label_img);
            mShortLineView = itemView.findViewById(R.id.short_line);
            mLongLineView = itemView.findViewById(R.id.long_line);
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        this.mOnRecyclerItemClickListener = onItemClickListener;
    }

    /**
     * Receives the PostData bound to the tapped row rather than its position.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(SearchPostModel.PostData postData);
    }
}
