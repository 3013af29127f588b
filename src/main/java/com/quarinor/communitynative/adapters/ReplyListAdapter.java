/*
 * Binds thread replies to list rows: getView turns each ReplyData's HTML body into styled text,
 * moves its non-emoticon images into a photo grid, and, when the reply quotes another one, renders
 * that quoted comment below with a clickable author prefix. Rows are inflated once and reused
 * through ViewHolder, so each bind sets visibility, color and listeners again for the current
 * item. User actions go to the OnOptionClickListener given at construction, except taps on a
 * quoted author name, which are posted on the default EventBus. addItems and insertItem fill the
 * list and notify the view; clearItems empties it.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.events.UserCenterEvent;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.expandableview.CustomTagHandler;
import com.quarinor.communitynative.views.expandableview.ExpandableView;
import com.quarinor.communitynative.views.expandableview.NoLineClickableSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ReplyListAdapter extends BaseAdapter {
    /**
     * Backing list for the adapter; the positions in getView, getItem and the listener callbacks
     * all index into it.
     */
    private List<ThreadReplyModel.ReplyData> mReplyDatas;
    private Context mContext;
    /**
     * One array serves every row: it is handed to each row's quoted-comment ExpandableView
     * together with that row's position, as mReplyCollapsedStatus is for the reply text.
     */
    private SparseBooleanArray mCommentSparseBooleanArray;
    private SparseBooleanArray mReplyCollapsedStatus;
    /**
     * The expand-state and profile callbacks check this for null, but the like, reply, text and
     * photo taps call it directly, so those taps need a non-null listener.
     */
    private OnOptionClickListener mOnOptionClickListener;

    public ReplyListAdapter(Context context, OnOptionClickListener listener) {
        mReplyDatas = new ArrayList<>();
        mContext = context;
        mReplyCollapsedStatus = new SparseBooleanArray();
        mCommentSparseBooleanArray = new SparseBooleanArray();
        mOnOptionClickListener = listener;
    }

    @Override
    public int getCount() {
        return mReplyDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mReplyDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates item_reply and stores its child views in a ViewHolder set as the tag;
        // a recycled row reads them back, so every field the code below may change must be set
        // again for the current reply.
        ViewHolder viewHolder = null;
        final ThreadReplyModel.ReplyData replyData = mReplyDatas.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reply, parent, false);
            viewHolder.mAvatarImage = (ImageView) convertView.findViewById(R.id.iv_user);
            viewHolder.mUserNameText = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTopText = (TextView) convertView.findViewById(R.id.tv_top);
            viewHolder.mLikedCountText = (TextView) convertView.findViewById(R.id.tv_liked_count);
            viewHolder.mLikedImage = (ImageView) convertView.findViewById(R.id.iv_liked);
            viewHolder.mReplyImage = (ImageView) convertView.findViewById(R.id.iv_reply);
            viewHolder.mPhotoView = (GridView) convertView.findViewById(R.id.gv_reply);
            viewHolder.mCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            viewHolder.mCommentPhotoView = (GridView) convertView.findViewById(R.id.gv_comment);
            viewHolder.mReplyText = (ExpandableView) convertView.findViewById(R.id.expand_reply);
            viewHolder.mCommentText = (ExpandableView) convertView.findViewById(R.id.expand_comment);
            viewHolder.mLikedLayout = (RelativeLayout) convertView.findViewById(R.id.rl_liked);
            viewHolder.mReplyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String replyContent = replyData.getBody();
        // The parsed document is used only to find images; the displayed text is still built from
        // the raw body string.
        Document document = Jsoup.parse(replyContent);//将评论内容转换为html形式
        final Elements images = document.select("img");//找到document下的所有<img>标签的元素
        Elements allFaceImages = document.select("img.face");//找到document下所有class为face的表情图片
        // Face images stay inline as emoticons, so each one is removed from images; what remains
        // feeds the photo grid and browsePhotos.
        Iterator<Element> iterator1 = allFaceImages.iterator();
        while (iterator1.hasNext()) {
            Element next = iterator1.next();
            images.remove(next);
            //将表情图片从图片列表中移除
        }
        // Both branches set the text color and the visibility of the like and reply controls,
        // because a recycled row may have shown a reply of the other kind.
        if (replyData.getStatus() == -3) {
            //-3为被删除状态
            viewHolder.mReplyText.setTextColor(mContext.getResources().getColor(R.color
                    .warm_grey));//设置字体颜色
            // The deleted message wording depends on whether the deleted reply itself quotes
            // another reply.
            if (replyData.getReply() != null) {
                viewHolder.mReplyText.setText("该回复已被删除", mReplyCollapsedStatus, position);
            } else {
                viewHolder.mReplyText.setText("该评论已被删除", mReplyCollapsedStatus, position);
            }
            viewHolder.mPhotoView.setVisibility(View.GONE);//隐藏图片，“回复”、“赞”
            viewHolder.mReplyLayout.setVisibility(View.GONE);
            viewHolder.mLikedLayout.setVisibility(View.GONE);
            viewHolder.mLikedCountText.setVisibility(View.GONE);

        } else {
            viewHolder.mReplyLayout.setVisibility(View.VISIBLE);
            viewHolder.mLikedLayout.setVisibility(View.VISIBLE);
            viewHolder.mLikedCountText.setVisibility(View.VISIBLE);
            viewHolder.mReplyText.setTextColor(mContext.getResources().getColor(R.color.black));
            // Captured here so the image getter below can size emoticons from the current text
            // size.
            final int textSize = (int) viewHolder.mReplyText.getTextSize();
            // Newlines become <br> because Html.fromHtml collapses plain line breaks; the body and
            // the photo images go through HtmlUtils.removeTag, and the Spanned result is trimmed
            // before it reaches the ExpandableView.
            viewHolder.mReplyText.setText(StringUtil.trim(Html.fromHtml(HtmlUtils.removeTag(replyContent.replace("\n", "<br>"),
                    images), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // The resource name is the file name between the last '/' and the last '.',
                    // with '-' turned into '_': a source ending in /face/smile-1.png gives
                    // smile_1. The substring expects a '.' after the last '/', otherwise it
                    // throws.
                    String name = source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf("."));
                    name = name.replace("-", "_");
                    // The name must match a mipmap in this package; getResId returns 0 otherwise
                    // and no drawable is returned.
                    int resId = getResId(name);
                    if (resId == 0) {
                        return null;
                    }
                    Drawable drawable = mContext.getResources().getDrawable(resId);
                    // For a 40 px text size the bounds run from (0,5) to (50,55), a 50 px square
                    // drawn 5 px below the line top.
                    drawable.setBounds(0, 5, textSize + 10, textSize + 15);//0，5为左上角坐标
                    return drawable;
                }
            }, new CustomTagHandler(mContext, viewHolder.mReplyText.getTextColor()))), mReplyCollapsedStatus, position);
            //对评论的文本的修改
            viewHolder.mReplyText.setMovementMethod();
            // Each bind builds a new PhotoReplyAdapter from this reply's image sources; the grid
            // is hidden when only emoticons or no images remain.
            if (images.size() > 0) {
                viewHolder.mPhotoView.setAdapter(new PhotoReplyAdapter(mContext, HtmlUtils.getImgSources(images)));
                //为评论界面显示图片设置适配器：（object）图片url和上下文
                viewHolder.mPhotoView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mPhotoView.setVisibility(View.GONE);
            }
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.mReplyText.setOnExpandStateChangeListener(new ExpandableView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    // When the text collapses while it is still taller than the screen height
                    // minus 400 px (over 1520 px on a 1920 px screen), the row position is
                    // reported through setPosition.
                    if (mOnOptionClickListener != null && !isExpanded
                            && finalViewHolder.mReplyText.getMeasuredHeight() > CommonUtils.getScreenHeight(mContext) - 400) {
                        mOnOptionClickListener.setPosition(position);

                    }
                }
            });
        }
        /*回复的头像加载，回复的基本属性（时间、内容、点赞数）设置，回复的点赞状态及其状态设
          置，回复的置顶状态设置，点赞，回复点击事件监听，回复文本监听
         */
        final ImageView avatarImage = viewHolder.mAvatarImage;
        // The avatar loads as a circle with R.mipmap.avatar as placeholder; on failure the
        // listener loads that same mipmap with the circle transformation. Both callbacks return
        // false, so Glide's own handling still runs.
        ImageUtil.loadImageByPath(mContext, replyData.getUser().getAvatarUrl(), viewHolder
                .mAvatarImage, R.mipmap.avatar, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean
                    isFirstResource) {
                ImageUtil.loadImageWithTransformation(mContext, R.mipmap.avatar,
                        avatarImage, R.mipmap.avatar, null, new CircleTransformation(mContext));
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
                                           boolean
                                                   isFromMemoryCache, boolean
                                                   isFirstResource) {
                return false;
            }
        }, new CircleTransformation(mContext));

        viewHolder.mUserNameText.setText(replyData.getUser().getUsername());
        viewHolder.mTimeText.setText(CommonUtils.formatTime(replyData.getCreatedAt()));
        // Appending "" makes this a String, so setText(CharSequence) is called and not
        // setText(int) with a resource id.
        viewHolder.mLikedCountText.setText(replyData.getLikeCount() + "");
        viewHolder.mLikedImage.setImageResource(replyData.isLiked() ? R.mipmap
                .thread_comment_liked : R.mipmap.thread_comment_unliked);
        viewHolder.mLikedCountText.setTextColor(mContext.getResources().getColor(replyData.isLiked() ? R
                .color.theme_orange : R.color.text5));
        // An order greater than 0 marks a pinned reply; insertItem uses the same test.
        viewHolder.mTopText.setVisibility(replyData.getOrder() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.mLikedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty community user name sends the user to the F_NICK fragment; otherwise
                // the row position and reply id go to likeReply.
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    //未登录，跳转登录页
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_NICK, null);
                } else {
                    mOnOptionClickListener.likeReply(position, replyData.getId());
                }
            }
        });
        viewHolder.mReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same user-name check as the like button; a signed-in tap passes the reply id and
                // author name to commentReply.
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    //未登录，跳转登录页
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_NICK, null);
                } else {
                    mOnOptionClickListener.commentReply(replyData.getId(), replyData.getUser
                            ().getUsername());
                }
            }
        });
        viewHolder.mReplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a deleted reply's text (status -3) do nothing.
                if (replyData.getStatus() != -3) {
                    mOnOptionClickListener.commentOrReportReply(replyData);
                }

            }
        });
        // The quoted block is shown only when the reply quotes another one; the deleted check
        // below looks at the quoted reply's status, not this reply's.
        if (replyData.getReply() != null) {
            viewHolder.mCommentLayout.setVisibility(View.VISIBLE);
            if (replyData.getReply().getStatus() == -3) {
                //被回复的评论已被删除
                viewHolder.mCommentPhotoView.setVisibility(View.GONE);
                viewHolder.mCommentText.setTextColor(mContext.getResources().getColor(R.color
                        .warm_grey));
                // The deleted quoted comment shows its author name followed by the deleted
                // message, in warm grey and without photos.
                viewHolder.mCommentText.setText(replyData.getReply().getUser().getUsername() +
                        "" + ":该评论已被删除", mCommentSparseBooleanArray, position);
            } else {
                String commentStr = replyData.getReply().getBody();
                // The quoted comment's images are split the same way as the reply's: face images
                // stay inline, the rest go to the comment's own grid.
                Document document1 = Jsoup.parse(commentStr);
                Elements commentImages = document1.select("img");
                Elements allCommentFaceImages = document1.select("img.face");
                Iterator<Element> iterator2 = allCommentFaceImages.iterator();
                while (iterator2.hasNext()) {
                    Element next = iterator2.next();
                    commentImages.remove(next);
                }
                //评论内容颜色设置
                viewHolder.mCommentText.setTextColor(mContext.getResources().getColor(R.color
                        .black));
                //评论用户昵称设置，点击用户昵称时触发UserCenterEvent，传递对应的UserID
                SpannableString ss = new SpannableString(replyData.getReply().getUser().getUsername() + ":");
                // The whole "name:" prefix is one clickable span; a tap posts a UserCenterEvent
                // with the quoted user's id instead of calling the listener.
                ss.setSpan(new NoLineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        super.onClick(widget);
                        EventBus.getDefault().post(new UserCenterEvent(replyData.getReply
                                ().getUser().getId()));
                    }
                }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //加载评论文本（去掉跟图片有关的html内容）
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(ss);
                // Quoted emoticons use the comment's text size: 28 px gives 36 px squares at
                // (0,0), without the 5 px offset used in the reply text.
                final int textSize1 = (int) viewHolder.mCommentText.getTextSize();
                ssb.append(StringUtil.trim(Html.fromHtml(HtmlUtils.removeTag(commentStr.replace("\n", "<br>"), commentImages),
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                String name = source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf("."));
                                name = name.replace("-", "_");
                                int resId = getResId(name);
                                if (resId == 0) {
                                    return null;
                                }
                                Drawable drawable1 = mContext.getResources().getDrawable(resId);
                                drawable1.setBounds(0, 0, textSize1 + 8, textSize1 + 8);
                                return drawable1;
                            }
                        }, new CustomTagHandler(mContext, viewHolder.mCommentText.getTextColor())
                )));
                // The author span comes first and the converted body follows, both in one builder
                // passed to setText.
                viewHolder.mCommentText.setText(ssb, mCommentSparseBooleanArray, position);
                viewHolder.mCommentText.setMovementMethod();
                if (commentImages.size() > 0) {
                    viewHolder.mCommentPhotoView.setVisibility(View.VISIBLE);
                    viewHolder.mCommentPhotoView.setAdapter(new PhotoReplyAdapter(mContext,
                            HtmlUtils.getImgSources(commentImages)));
                } else {
                    viewHolder.mCommentPhotoView.setVisibility(View.GONE);
                }

                final ViewHolder finalCommentHolder = viewHolder;
                viewHolder.mCommentText.setOnExpandStateChangeListener(new ExpandableView
                        .OnExpandStateChangeListener() {
                    @Override
                    public void onExpandStateChanged(TextView textView, boolean isExpanded) {

                        // Same rule as for the reply text, measured on the quoted comment's view:
                        // collapse while taller than the screen height minus 400 px reports the
                        // row.
                        if (mOnOptionClickListener != null && !isExpanded
                                && finalCommentHolder.mCommentText.getMeasuredHeight() > CommonUtils
                                .getScreenHeight(mContext) - 400) {
                            mOnOptionClickListener.setPosition(position);
                        }
                    }
                });
            }
        } else {
            // Hidden for replies that quote nothing, so a recycled row does not keep an older
            // quoted block.
            viewHolder.mCommentLayout.setVisibility(View.GONE);
        }
        // Inside this listener, position is the tapped grid cell, not the row; the image sources
        // are rebuilt from images on each tap.
        viewHolder.mPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //gridview当选中某一item时，回调该方法,获取该item的url
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnOptionClickListener.browsePhotos(position, HtmlUtils.getImgSources(images));
            }
        });
        // One listener is shared by the avatar, user name and time; each opens the profile of the
        // reply's own author.
        View.OnClickListener goMemberCenterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionClickListener != null) {
                    mOnOptionClickListener.goUserCenter(replyData.getUser().getId());
                }

            }
        };
        //点击头像、用户名或时间时，跳转到用户中心查看用户的资料
        viewHolder.mAvatarImage.setOnClickListener(goMemberCenterListener);
        viewHolder.mUserNameText.setOnClickListener(goMemberCenterListener);
        viewHolder.mTimeText.setOnClickListener(goMemberCenterListener);
        return convertView;
    }

    /**
     * Appends after the current items and refreshes the list view.
     */
    public void addItems(List<ThreadReplyModel.ReplyData> replyDataList) {
        int size = mReplyDatas.size();
        mReplyDatas.addAll(replyDataList);
        notifyDataSetChanged();
    }

    /**
     * The list is emptied without notifying the view; the next addItems or insertItem call
     * notifies it.
     */
    public void clearItems() {
        mReplyDatas.clear();
    }


    /**
     * With like sorting, the new reply goes right after the leading pinned replies; with any other
     * order it goes to index 0.
     */
    public void insertItem(ThreadReplyModel.ReplyData replyData, String sortOrder) {
        int p = 0;
        if (sortOrder.equals(CommonUtils.getString(R.string.sort_by_like))) {
            // Counting stops at the first item whose order is not positive: orders [2, 1, 0, 3]
            // give p = 2.
            for (int i = 0; i < mReplyDatas.size(); i++) {
                if (mReplyDatas.get(i).getOrder() > 0) {
                    p++;
                } else {
                    break;
                }
            }
        }
        mReplyDatas.add(p, replyData);
        notifyDataSetChanged();
    }


    /**
     * Returns the backing list itself, so changes made through it are shown only after the adapter
     * is notified.
     */
    public List<ThreadReplyModel.ReplyData> getmReplyDatas() {
        return mReplyDatas;
    }

    /**
     * Child views of one item_reply row, looked up once at inflation and reused on every rebind of
     * that row.
     */
    public static class ViewHolder {
        ImageView mAvatarImage;
        TextView mUserNameText;
        TextView mTimeText;
        TextView mTopText;
        TextView mLikedCountText;
        ImageView mLikedImage;
        ImageView mReplyImage;
        GridView mPhotoView;
        LinearLayout mCommentLayout;
        GridView mCommentPhotoView;
        ExpandableView mReplyText;
        ExpandableView mCommentText;
        RelativeLayout mLikedLayout;
        RelativeLayout mReplyLayout;
    }

    //根据资源名获取mipmap资源Id
    public int getResId(String name) {
        // 有了资源名，获得资源Id
        return mContext.getResources()
                .getIdentifier(name, "mipmap", mContext.getPackageName());
    }

    /**
     * 获取本地表情图片的ImageGetter
     *
     * @return 按原始尺寸显示图片的ImageGetter
     */
    public Html.ImageGetter getImageGetter() {
        // Unlike the inline getters in getView, this one has no check for a 0 id, so a name with
        // no matching mipmap makes getDrawable throw Resources.NotFoundException; found drawables
        // keep their intrinsic size.
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                String name = source.substring(source.lastIndexOf("/") + 1, source
                        .lastIndexOf("."));
                name = name.replace("-", "_");
                Drawable drawable = mContext.getResources().getDrawable(getResId(name));
                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                return drawable;
            }
        };
    }

    /**
     * Callbacks for row actions; only setPosition and goUserCenter are guarded against a null
     * listener.
     */
    public interface OnOptionClickListener {
        void likeReply(int position, int replyId);

        void commentReply(int replyId, String userName);

        /**
         * Receives the row position when a long reply or quoted comment collapses while taller
         * than the screen height minus 400 px.
         */
        void setPosition(int position);

        void commentOrReportReply(ThreadReplyModel.ReplyData replyData);

        void goUserCenter(int uid);

        /**
         * selectedPosition is the tapped grid cell; replyImgs holds the sources of all non-face
         * images in that reply.
         */
        void browsePhotos(int selectedPosition, ArrayList<String> replyImgs);
    }

}
