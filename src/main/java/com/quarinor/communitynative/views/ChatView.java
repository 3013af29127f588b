/*
 * Chat screen holding the message RecyclerView, a loading indicator and the ChatInputView.
 * initAdapter must be called before setOnItemOptionClickListener, notifyDateChanged, insertDatas
 * or scrollToBottom, since they use the adapter it creates. An upward scroll that settles at the
 * top, while loading is allowed, shows the loader, slides the list down by the loader's height and
 * then posts GetChatRecordEvent. Older messages handed to insertDatas put the list back in place.
 * canLoad blocks further loads until setCanLoad(true) is called.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.ChatAdapter;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.events.GetChatRecordEvent;
import com.quarinor.communitynative.model.ChatInfo;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息页面
 */

public class ChatView extends RelativeLayout implements ChatInputView.OnScrollToBottomListener {

    /**
     * 动画执行时间
     */
    private static final int ANIMATOR_TIME = 300;
    private RecyclerView mChatView;
    private ChatAdapter mChatAdapter;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private LoadingImageView mLoadingImageView;
    private List<ChatInfo> mChatInfos = new ArrayList<>();
    /**
     * onScrolled sets this: true when the last scroll moved up or not at all (dy <= 0), false when
     * it moved down.
     */
    private boolean loadMore = false;
    /**
     * Cleared when a load starts. Only setCanLoad sets it back to true, so only one load runs at a
     * time.
     */
    private boolean canLoad = true;
    private ChatInputView mChatInputView;


    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        inflate(getContext(), R.layout.view_chat, this);
        mChatView = (RecyclerView) findViewById(R.id.recyclerview_chat);
        mLoadingImageView = (LoadingImageView) findViewById(R.id.iv_loading);
        mChatInputView = (ChatInputView) findViewById(R.id.view_chatinput);
    }

    /**
     * 将View向下拖动
     */
    public void pull() {
        // Animates translationY from 0 to the loader height, so the list moves down and uncovers
        // the loader. With a 120 px loader the list ends 120 px lower.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChatView,
                "translationY", 0f, mLoadingImageView.getHeight());
        objectAnimator.setDuration(ANIMATOR_TIME);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The record request is posted only after the slide has finished.
                EventBus.getDefault().post(new GetChatRecordEvent());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 删除表情或者文字
     */
    public void deleteFaceOrText() {
        mChatInputView.deleteFaceOrText();
    }

    public void setOnOptionClickListener(ChatInputView.OnOptionClickListener onOptionClickListener) {
        mChatInputView.setOnOptionClickListener(onOptionClickListener);
    }

    /**
     * 设置数据，更新adapter
     */
    public void initAdapter(List<ChatInfo> chatInfos, String authorName, String authorIcon) {
        // This class keeps the caller's list reference. The ChatAdapter is wrapped in
        // HeaderAndFooterRecyclerViewAdapter before it is set on the RecyclerView.
        mChatInfos = chatInfos;
        mChatAdapter = new ChatAdapter(getContext(), mChatInfos, authorName, authorIcon);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mChatAdapter);
        mChatView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mChatView.setLayoutManager(manager);
        // This view becomes the input bar's scroll target, so input actions scroll the chat list.
        mChatInputView.setOnScrollToBottomListener(this);
        mChatView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A load starts only when scrolling stops with item 0 visible, the last scroll
                    // was upward or zero, and no load is already running.
                    if (manager.findFirstVisibleItemPosition() == 0 && loadMore && canLoad) {
                        canLoad = false;
                        mLoadingImageView.showWithAnimation();
                        pull();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Dragging the list closes the face panel and asks for the keyboard to hide.
                    mChatInputView.hideFaceView();
                    CommonUtils.hideSoftInputFromWindow(getContext(), mChatView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    loadMore = false;
                } else {
                    loadMore = true;
                }
            }
        });
    }

    /**
     * 点击选项
     */
    public void setOnItemOptionClickListener(ChatAdapter.OnItemOptionClickListener onItemOptionClickListener) {
        mChatAdapter.setOnItemOptionClickListener(onItemOptionClickListener);
    }

    public void notifyDateChanged() {
        mChatAdapter.notifyDataSetChanged();
        // Refreshing all items also scrolls to the newest message.
        scrollToBottom();
    }

    /**
     * 往前插入数据
     */
    public void insertDatas(List<ChatInfo> chatInfos) {
        // Reverses pull by hiding the loader and prepending the older items. Resetting the
        // translation moves the content up by the loader height, and the scrollBy of minus that
        // height moves it back down, so the content stays where it was.
        mLoadingImageView.dismissWithAnimation();
        mChatAdapter.insertFirstPosition(chatInfos);
        mChatView.setTranslationY(0);
        mChatView.scrollBy(0, -mLoadingImageView.getHeight());
    }

    /**
     * Pass true once another load may run.
     */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    @Override
    public void scrollToBottom() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the last ChatAdapter item after 300 ms, the same value as the pull
                // animation time.
                mChatView.scrollToPosition(mChatAdapter.getItemCount() - 1);
            }
        }, ANIMATOR_TIME);
    }
}
