/*
 * Renders a chat conversation in a RecyclerView and picks one of four row layouts per message. The
 * choice depends on whether the message carries text or only an image, and on whether its sender
 * id equals the logged-in community user id. Binding fills in time, avatar and content, sends
 * avatar taps to the user-centre screen, sends image taps and resend requests to the
 * OnItemOptionClickListener, and turns long presses into small copy or resend popups. The adapter
 * is also the touch listener for message views: onTouch stores the last raw screen point in
 * currentX/currentY, and the long-press handlers place their popup at that point. The message list
 * is the caller's own list, shared with the adapter and extended at the front by
 * insertFirstPosition.
 */
package com.quarinor.communitynative.adapters;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.ChatInfo;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.LoadingImageView;
import com.quarinor.communitynative.views.bubbleimageview.BubbleImageView;
import com.quarinor.communitynative.views.expandableview.CustomTagHandler;
import com.quarinor.communitynative.views.expandableview.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter implements View.OnTouchListener {
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on; only these
     * four values produce a holder.
     */
    private static final int TEXT_USER = 0;
    private static final int TEXT_ME = 1;
    private static final int IMAGE_USER = 2;
    private static final int IMAGE_ME = 4;
    private List<ChatInfo> mChatInfos = new ArrayList<>();
    private Context mContext;
    private OnItemOptionClickListener mOnItemOptionClickListener;
    private String mUserAvatarUrl;
    private String mMeAvatarUrl;
    /**
     * Raw screen coordinates of the latest DOWN, MOVE or UP on any view that uses this adapter as
     * its touch listener; all rows share them, so a popup appears where the most recent touch
     * happened.
     */
    private int currentX;
    private int currentY;

    /**
     * Keeps the given list itself rather than a copy, so the caller's later changes show up here
     * once the matching notify call is made; each avatar URL is used for every row on its side.
     */
    public ChatAdapter(Context context, List<ChatInfo> chatInfos, String userAvatarUrl, String meAvatarUrl) {
        this.mContext = context;
        this.mChatInfos = chatInfos;
        this.mUserAvatarUrl = userAvatarUrl;
        this.mMeAvatarUrl = meAvatarUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than the four constants leaves this null; getItemViewType only ever
        // returns those four.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TEXT_USER:
                viewHolder = new TextUserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_text_user, parent, false));
                break;
            case TEXT_ME:
                viewHolder = new TextMeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_text_me, parent, false));
                break;
            case IMAGE_USER:
                viewHolder = new ImageUserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_image_user, parent, false));
                break;
            case IMAGE_ME:
                viewHolder = new ImageMeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_image_me, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TEXT_USER;
        ChatInfo chatInfo = mChatInfos.get(position);
        // A row is an image row only when the message is empty and the image is not, so a message
        // with both text and an image, or with neither, becomes a text row; e.g. message "" with
        // image "a.gif" gives an image type, while message "hi" with an image gives a text type.
        if (TextUtils.isEmpty(chatInfo.getMessage()) && !TextUtils.isEmpty(chatInfo.getImage())) {
            // A sender id equal to the current community user id puts the row on the user's own
            // side.
            if (chatInfo.getFrom() == CookieUtils.getInstance().getCommunityUserId()) {
                viewType = IMAGE_ME;
            } else {
                viewType = IMAGE_USER;
            }
        } else {
            if (chatInfo.getFrom() == CookieUtils.getInstance().getCommunityUserId()) {
                viewType = TEXT_ME;
            } else {
                viewType = TEXT_USER;
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch sets every listener and visibility again on the recycled holder, replacing
        // whatever the row it showed before had left there.
        final ChatInfo chatInfo = mChatInfos.get(position);
        // Both sides open the user-centre fragment for chatInfo.getFrom() under "user_id", so
        // tapping your own avatar opens your own page.
        View.OnClickListener avatarOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", chatInfo.getFrom());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        };
        if (holder instanceof TextUserViewHolder) {
            TextUserViewHolder textUserViewHolder = (TextUserViewHolder) holder;
            textUserViewHolder.mTimeTextView.setText(chatInfo.getCreateAt());
            textUserViewHolder.mChatTextView.setText(chatInfo.getMessage());
            // Newlines become <br> before parsing because Html.fromHtml treats plain line breaks
            // as collapsible whitespace; the trimmed result then replaces the raw text set just
            // above.
            Spanned spanned = Html.fromHtml(HtmlUtils.removeTag(chatInfo.getMessage().toString().replace("\n", "<br>"), null),
                    StringUtil.getImageGetter(mContext),
                    new CustomTagHandler(mContext, textUserViewHolder.mChatTextView.getTextColors()));
            spanned = StringUtil.trim(spanned);
            textUserViewHolder.mChatTextView.setText(spanned);

            // LinkMovementClickMethod only fires a link when the finger lifts within 500 ms of
            // touching it, so a press held longer does not open the link.
            textUserViewHolder.mChatTextView.setMovementMethod(new LinkMovementClickMethod());

            // 用户头像
            ImageUtil.loadStaticImageByPath(
                    mContext, mUserAvatarUrl, textUserViewHolder.mAvatarImageView, R.mipmap.avatar, null, new CircleTransformation(mContext));

            // 长点击
            textUserViewHolder.mChatTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrator();
                    final PopupWindow window = getCopyPopupWindow();
                    // mContext must be an AppCompatActivity here or the cast throws; the popup is
                    // anchored to the decor view at the raw point onTouch last recorded.
                    window.showAtLocation(((AppCompatActivity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, currentX, currentY);
                    window.getContentView().findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(
                                    StringUtil.trim(Html.fromHtml(HtmlUtils.copyHtml(chatInfo.getMessage().toString()))).toString());
                            CommonUtils.showToast(mContext, R.string.copy_success);
                            window.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });

            // 触摸
            textUserViewHolder.mChatTextView.setOnTouchListener(this);

            // 头像点击
            textUserViewHolder.mAvatarImageView.setOnClickListener(avatarOnClickListener);
        } else if (holder instanceof TextMeViewHolder) {
            final TextMeViewHolder textMeViewHolder = (TextMeViewHolder) holder;
            textMeViewHolder.mTimeTextView.setText(chatInfo.getCreateAt());
            // Messages created on this device are shown as raw text, with no HTML parsing and no
            // link movement method; messages from the server take the same HTML path as the other
            // side.
            if (chatInfo.isFromLocal()) {
                // 本地发送的消息
                textMeViewHolder.mChatTextView.setText(chatInfo.getMessage());
            } else {
                Spanned spanned = Html.fromHtml(HtmlUtils.removeTag(chatInfo.getMessage().toString().replace("\n", "<br>"), null),
                        StringUtil.getImageGetter(mContext),
                        new CustomTagHandler(mContext, textMeViewHolder.mChatTextView.getTextColors()));
                spanned = StringUtil.trim(spanned);
                textMeViewHolder.mChatTextView.setText(spanned);
                // Own server messages use the shared LocalLinkMovementMethod instance rather than
                // LinkMovementClickMethod, so the 500 ms check does not apply to them.
                textMeViewHolder.mChatTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }
            // 用户头像
            ImageUtil.loadStaticImageByPath(
                    mContext, mMeAvatarUrl, textMeViewHolder.mAvatarImageView, R.mipmap.avatar, null, new CircleTransformation(mContext));
            // 发送中，是否发送成功
            textMeViewHolder.mLoadingImageView.setVisibility(chatInfo.isSending() ? View.VISIBLE : View.GONE);
            // While sending, only the loading indicator shows; once sending ends, the fail icon
            // appears for any isSuccessful value other than 1, e.g. 0 shows it and 1 hides both
            // indicators.
            if (chatInfo.isSending()) {
                textMeViewHolder.mFailImageView.setVisibility(View.GONE);
            } else {
                textMeViewHolder.mFailImageView.setVisibility(chatInfo.getIsSuccessful() == 1 ? View.GONE : View.VISIBLE);
            }
            // 长点击
            textMeViewHolder.mChatTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vibrator();
                    // 1发送成功，0发送失败
                    if (chatInfo.getIsSuccessful() == 0) {
                        // Reached only when isSuccessful is exactly 0; this popup calls resend
                        // directly, without the confirmation dialog used by the fail icon.
                        final PopupWindow window = getResendPopupWindow();
                        window.showAtLocation(((AppCompatActivity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, currentX, currentY);
                        window.getContentView().findViewById(R.id.tv_resend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The resend itself is left to the host listener; if none is
                                // registered, the popup just closes.
                                if (mOnItemOptionClickListener != null) {
                                    mOnItemOptionClickListener.resend(chatInfo);
                                }
                                window.dismiss();
                            }
                        });
                    } else {
                        // Any isSuccessful value other than 0 lands here and offers copy instead
                        // of resend.
                        final PopupWindow window = getCopyPopupWindow();
                        window.showAtLocation(((AppCompatActivity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, currentX, currentY);
                        window.getContentView().findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(
                                        StringUtil.trim(Html.fromHtml(HtmlUtils.copyHtml(chatInfo.getMessage().toString()))).toString());
                                CommonUtils.showToast(mContext, R.string.copy_success);
                                window.dismiss();
                            }
                        });
                    }

                    return true;
                }
            });
            // 触摸
            textMeViewHolder.mChatTextView.setOnTouchListener(this);
            // 发送消息失败，点击重新发送
            textMeViewHolder.mFailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the fail icon asks for confirmation before calling resend;
                    // cancelling does nothing.
                    CommunityDialogManager.getInstance().showConfirmDialog(mContext, R.string.resend, new ConfirmDialog.OnConfirmButtonClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSure() {
                            if (mOnItemOptionClickListener != null) {
                                mOnItemOptionClickListener.resend(chatInfo);
                            }
                        }
                    });
                }
            });
            // 头像点击
            textMeViewHolder.mAvatarImageView.setOnClickListener(avatarOnClickListener);
        } else if (holder instanceof ImageUserViewHolder) {
            final ImageUserViewHolder imageUserViewHolder = (ImageUserViewHolder) holder;
            imageUserViewHolder.mTimeTextView.setText(chatInfo.getCreateAt());
            ImageUtil.loadStaticImageByPath(
                    mContext, mUserAvatarUrl, imageUserViewHolder.mAvatarImageView, R.mipmap.avatar, null, new CircleTransformation(mContext));

            // 是否是GIF
            if (chatInfo.getImage().endsWith(".gif")) {
                imageUserViewHolder.mPhotoImageView.setVisibility(View.GONE);
                imageUserViewHolder.mGifImageView.setVisibility(View.VISIBLE);
                ImageUtil.loadStaticImage(mContext, chatInfo.getImage(), imageUserViewHolder.mGifImageView, -1);
            } else {
                imageUserViewHolder.mPhotoImageView.setVisibility(View.VISIBLE);
                imageUserViewHolder.mGifImageView.setVisibility(View.GONE);
                ImageUtil.loadChatImage(mContext, chatInfo.getImage(), imageUserViewHolder.mPhotoImageView, -1);
            }
            // 图片点击事件
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemOptionClickListener != null) {
                        mOnItemOptionClickListener.browseImage(chatInfo.getImage());
                    }
                }
            };
            imageUserViewHolder.mPhotoImageView.setOnClickListener(clickListener);
            imageUserViewHolder.mGifImageView.setOnClickListener(clickListener);
            // 触摸
            imageUserViewHolder.mPhotoImageView.setOnTouchListener(this);
            // 头像点击
            imageUserViewHolder.mAvatarImageView.setOnClickListener(avatarOnClickListener);
        } else {
            // Any holder that is not one of the three types above is treated as ImageMeViewHolder
            // here.
            final ImageMeViewHolder imageMeViewHolder = (ImageMeViewHolder) holder;
            imageMeViewHolder.mTimeTextView.setText(chatInfo.getCreateAt());
            ImageUtil.loadStaticImageByPath(
                    mContext, mMeAvatarUrl, imageMeViewHolder.mAvatarImageView, R.mipmap.avatar, null, new CircleTransformation(mContext));
            // 是否是GIF
            if (chatInfo.getImage().endsWith(".gif")) {
                imageMeViewHolder.mPhotoImageView.setVisibility(View.GONE);
                imageMeViewHolder.mGifImageView.setVisibility(View.VISIBLE);
                ImageUtil.loadStaticImage(mContext, chatInfo.getImage(), imageMeViewHolder.mGifImageView, -1);
            } else {
                imageMeViewHolder.mPhotoImageView.setVisibility(View.VISIBLE);
                imageMeViewHolder.mGifImageView.setVisibility(View.GONE);
                ImageUtil.loadChatImage(mContext, chatInfo.getImage(), imageMeViewHolder.mPhotoImageView, -1);
            }
            // 发送中，是否发送成功
            imageMeViewHolder.mLoadingImageView.setVisibility(chatInfo.isSending() ? View.VISIBLE : View.GONE);
            if (chatInfo.isSending()) {
                imageMeViewHolder.mFailImageView.setVisibility(View.GONE);
            } else {
                imageMeViewHolder.mFailImageView.setVisibility(chatInfo.getIsSuccessful() == 1 ? View.GONE : View.VISIBLE);
            }
            // 长按图片
            imageMeViewHolder.mPhotoImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Own image rows vibrate and show a popup only when sending failed
                    // (isSuccessful 0); otherwise the long press is still consumed by returning
                    // true, so no image preview click follows it.
                    if (chatInfo.getIsSuccessful() == 0) {
                        vibrator();
                        final PopupWindow window = getResendPopupWindow();
                        window.showAtLocation(((AppCompatActivity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, currentX, currentY);
                        window.getContentView().findViewById(R.id.tv_resend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnItemOptionClickListener != null) {
                                    mOnItemOptionClickListener.resend(chatInfo);
                                }
                                window.dismiss();
                            }
                        });
                    }
                    return true;
                }
            });
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemOptionClickListener != null) {
                        mOnItemOptionClickListener.browseImage(chatInfo.getImage());
                    }
                }
            };
            imageMeViewHolder.mPhotoImageView.setOnClickListener(clickListener);
            imageMeViewHolder.mGifImageView.setOnClickListener(clickListener);
            imageMeViewHolder.mPhotoImageView.setOnTouchListener(this);
            // 发送消息失败，点击重新发送
            imageMeViewHolder.mFailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityDialogManager.getInstance().showConfirmDialog(mContext, R.string.resend, new ConfirmDialog.OnConfirmButtonClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSure() {
                            if (mOnItemOptionClickListener != null) {
                                mOnItemOptionClickListener.resend(chatInfo);
                            }
                        }
                    });
                }
            });

            // 头像点击
            imageMeViewHolder.mAvatarImageView.setOnClickListener(avatarOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared list, so the caller must notify after changing it;
        // insertFirstPosition does this for prepends.
        return mChatInfos.size();
    }

    public static class TextUserViewHolder extends RecyclerView.ViewHolder {
        private TextView mTimeTextView, mChatTextView;
        private ImageView mAvatarImageView;

        public TextUserViewHolder(View itemView) {
            super(itemView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            mChatTextView = (TextView) itemView.findViewById(R.id.tv_message);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.iv_user);
        }
    }

    public static class TextMeViewHolder extends RecyclerView.ViewHolder {
        private TextView mTimeTextView, mChatTextView;
        private ImageView mAvatarImageView, mFailImageView;
        private LoadingImageView mLoadingImageView;

        public TextMeViewHolder(View itemView) {
            super(itemView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            mChatTextView = (TextView) itemView.findViewById(R.id.tv_message);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.iv_user);
            mLoadingImageView = (LoadingImageView) itemView.findViewById(R.id.iv_loading);
            mFailImageView = (ImageView) itemView.findViewById(R.id.iv_fail);
        }
    }

    public static class ImageUserViewHolder extends RecyclerView.ViewHolder {
        private TextView mTimeTextView;
        private BubbleImageView mPhotoImageView;
        private ImageView mAvatarImageView;
        private ImageView mGifImageView;

        public ImageUserViewHolder(View itemView) {
            super(itemView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            mPhotoImageView = (BubbleImageView) itemView.findViewById(R.id.iv_photo);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.iv_user);
            mGifImageView = (ImageView) itemView.findViewById(R.id.iv_gif);
        }
    }

    public static class ImageMeViewHolder extends RecyclerView.ViewHolder {
        private TextView mTimeTextView;
        private BubbleImageView mPhotoImageView;
        private ImageView mAvatarImageView, mFailImageView;
        private LoadingImageView mLoadingImageView;
        private ImageView mGifImageView;

        public ImageMeViewHolder(View itemView) {
            super(itemView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            mPhotoImageView = (BubbleImageView) itemView.findViewById(R.id.iv_photo);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.iv_user);
            mLoadingImageView = (LoadingImageView) itemView.findViewById(R.id.iv_loading);
            mFailImageView = (ImageView) itemView.findViewById(R.id.iv_fail);
            mGifImageView = (ImageView) itemView.findViewById(R.id.iv_gif);
        }
    }

    /**
     * Each call site checks this listener for null, so leaving it unset only turns resend and
     * image browsing into no-ops.
     */
    public void setOnItemOptionClickListener(OnItemOptionClickListener onItemOptionClickListener) {
        this.mOnItemOptionClickListener = onItemOptionClickListener;
    }

    /**
     * Host callbacks: browseImage receives the image path of a tapped image row, and resend
     * receives the ChatInfo to send again.
     */
    public interface OnItemOptionClickListener {
        void browseImage(String url);

        void resend(ChatInfo chatInfo);
    }

    public void insertFirstPosition(List<ChatInfo> chatInfoList) {
        // Prepends earlier messages to the shared list and reports the range inserted at index 0,
        // so existing rows shift down without being rebound; e.g. adding 10 older messages to 20
        // rows notifies positions 0 to 9.
        mChatInfos.addAll(0, chatInfoList);
        notifyItemRangeInserted(0, chatInfoList.size());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records on DOWN, MOVE and UP; returning false leaves the event to the view, so clicks,
        // long presses and link handling still run.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            currentX = (int) event.getRawX();
            currentY = (int) event.getRawY();
        }
        return false;
    }

    /**
     * Link movement that highlights the link under the finger on DOWN and only fires it when the
     * UP on that link comes less than CLICK_DELAY after the DOWN.
     */
    public static class LinkMovementClickMethod extends LinkMovementMethod {
        //控制两次点击事件间隔控制在500ms内 也可以根据需求设置
        private static final long CLICK_DELAY = 500;
        private static LinkMovementClickMethod sInstance;
        /**
         * Time of the last DOWN on a link; every view that uses the same instance shares it.
         */
        private long lastClickTime;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                //获取点击位置
                int x = (int) event.getX();
                int y = (int) event.getY();
                //控件里的位置发生了改变
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range at the touched offset returns the spans covering that
                // character; only the first one is acted on.
                ClickableSpan[] links = spannable.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    //处理点击事件
                    if (action == MotionEvent.ACTION_UP) {
                        // E.g. DOWN at 1000 ms and UP at 1300 ms gives 300 < 500 and opens the
                        // link; UP at 1600 ms gives 600, so nothing opens, yet the event is still
                        // consumed below.
                        long currentClickTime = System.currentTimeMillis();
                        //防两次连续点击导致的问题 且防按住控件移动位置导致的意外点击
                        if (currentClickTime - lastClickTime < CLICK_DELAY)
                            links[0].onClick(widget);      //只处理第一个对象
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        //处理点击位置的背景色 当时为了确定点击位置
                        Selection.setSelection(spannable,
                                spannable.getSpanStart(links[0])
                                , spannable.getSpanEnd(links[0]));

                        lastClickTime = System.currentTimeMillis();
                    }
                    // Touches on a link stop here and never reach LinkMovementMethod, so its own
                    // click handling does not run for them.
                    return true;
                } else {
                    // Touching outside any link clears a highlight left by an earlier DOWN, then
                    // falls back to the default handling.
                    Selection.removeSelection(spannable);
                }
            }
            return super.onTouchEvent(widget, spannable, event);
        }

        /**
         * Creates the shared instance on the first call and returns that same instance afterwards.
         */
        public static LinkMovementClickMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LinkMovementClickMethod();
            }
            return sInstance;
        }
    }

    /**
     * Builds a new popup on every long press, sized 84.3 by 29.7 dp in pixels; the caller attaches
     * the tv_resend click after showing it, and focusable lets the popup take focus while open.
     */
    private PopupWindow getResendPopupWindow() {
        final PopupWindow window = new PopupWindow(mContext);
        window.setWidth(CommonUtils.dip2px(mContext, 84.3f));
        window.setHeight(CommonUtils.dip2px(mContext, 29.7f));
        View view = View.inflate(mContext, R.layout.layout_resend_popupwindow, null);
        window.setContentView(view);
        window.setFocusable(true);
        window.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
        return window;
    }

    /**
     * Same size, focus and background as the resend popup, but inflates the copy layout whose
     * tv_copy view the long-press handlers bind.
     */
    private PopupWindow getCopyPopupWindow() {
        final PopupWindow window = new PopupWindow(mContext);
        window.setWidth(CommonUtils.dip2px(mContext, 84.3f));
        window.setHeight(CommonUtils.dip2px(mContext, 29.7f));
        View view = View.inflate(mContext, R.layout.layout_copy_popupwindow, null);
        window.setContentView(view);
        window.setFocusable(true);
        window.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
        return window;
    }

    /**
     * A 20 ms pulse of feedback for a long press; text rows run it before any popup, and own image
     * rows run it only when resend is offered.
     */
    private void vibrator() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(20);
    }
}
