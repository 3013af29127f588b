package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.database.BroadcastMessageDao;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏
 */
public class ExtensionNavBar extends LinearLayout {

    private OnNavBarItemClickListener mItemClickListener;

    private List<ExtensionNavBarItem> mItems = new ArrayList<ExtensionNavBarItem>();

    private int mSelectedIndex = 0;

    public interface OnNavBarItemClickListener {
        void onNavBarItemClick(int index);
    }

    public ExtensionNavBar(Context context) {
        super(context);
    }

    public ExtensionNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加子元素
     *
     * @param textId
     * @return
     */
    public ExtensionNavBar addItem(int textId) {
        ExtensionNavBarItem item = new ExtensionNavBarItem(getContext());
        item.setTextView(textId);
        mItems.add(item);
        return this;
    }

    public void setOnNavBarItemClickListener(OnNavBarItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setInited() {
        mItems.get(0).setRedPointVisibility(AppPreferences.getInstance().isMessageUnread());
        mItems.get(1).setRedPointVisibility(AppPreferences.getInstance().isNotificationUnread());
        mItems.get(2).setRedPointVisibility(AppPreferences.getInstance().isPrivateMessageUnread());
        for (ExtensionNavBarItem item : mItems) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            item.setLayoutParams(lp);
            addView(item);
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int index = 0; index < getChildCount(); ++index) {
                        if (v == getChildAt(index)) {
                            if (mItemClickListener != null) {
                                setSelectItem(index);
                                mItemClickListener.onNavBarItemClick(index);
                            }
                            break;
                        }
                    }
                }
            });
        }

        setSelectItem(0);
    }

    public void clearItems() {
        mItems.clear();
        removeAllViews();
    }

    /**
     * 设置选择项
     *
     * @param index
     */
    public void setSelectItem(int index) {
        mItems.get(index).setRedPointVisibility(false);
        clearRedPointAt(index);
        mItems.get(mSelectedIndex).setLineVisibility(false);
        mItems.get(index).setLineVisibility(true);
        mItems.get(mSelectedIndex).setTextColor(false);
        mItems.get(index).setTextColor(true);
        mSelectedIndex = index;
    }

    /**
     * 设置某项是否显示红点
     *
     * @param index 索引
     * @param redpoint  是否有未读消息
     */
    public void setRedPoint(int index, boolean redpoint) {
        mItems.get(index).setRedPointVisibility(redpoint);
    }


    public void refreshRedPoints(){
        setRedPoint(0,AppPreferences.getInstance().isMessageUnread());
        setRedPoint(1,AppPreferences.getInstance().isNotificationUnread());
        setRedPoint(2,AppPreferences.getInstance().isPrivateMessageUnread());
    }

    /**
     * 去除有未读消息标志
     *
     * @param index
     */
    private void clearRedPointAt(int index) {
        switch (index) {
            case 0:
                if(AppPreferences.getInstance().isMessageUnread())
                    AppPreferences.getInstance().setMessageUnread(false);
                break;
            case 1:
                if(AppPreferences.getInstance().isNotificationUnread())
                    AppPreferences.getInstance().setNotificationUnread(false);
                break;
            case 2:
                if(AppPreferences.getInstance().isPrivateMessageUnread())
                    AppPreferences.getInstance().setPrivateMessageUnread(false);
                break;
            default:
                break;
        }
    }

    public static class ExtensionNavBarItem extends LinearLayout {
        private TextView mTitleView;
        private ImageView mRedPointView;
        private View mLineView;

        public ExtensionNavBarItem(Context context) {
            super(context);

            initViews();
        }

        public ExtensionNavBarItem(Context context, AttributeSet attrs) {
            super(context, attrs);

            initViews();
        }

        private void initViews() {
            inflate(getContext(), R.layout.view_nav_bar_item, this);
            mTitleView = (TextView) findViewById(R.id.tv_text);
            mRedPointView = (ImageView) findViewById(R.id.iv_red_point);
            mLineView = findViewById(R.id.view_nav_line);
        }

        public void setRedPointVisibility(boolean isVisible) {
            mRedPointView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        public void setTextView(int textId) {
            mTitleView.setText(textId);
        }

        public void setLineVisibility(boolean isVisible) {
            mLineView.setBackgroundResource(
                    isVisible ? com.quarinor.communitynative.R.color.navbar_scrollbar
                            : com.quarinor.communitynative.R.color.face_split);
        }

        public void setTextColor(boolean isIllumine) {
            mTitleView.setTextColor(
                    isIllumine ? getResources().getColor(R.color.theme_orange) : getResources().getColor(R.color.theme));
        }
    }

    private boolean hasUnreadMessages(){
        int msgUnreadCount = MessageDao.getInstance()
                .countByQuery(String.format("select * from message where unread=0 and userName=%s and producer=1", StringUtils2.sqlQuote(
                        AppPreferences.getInstance().getCloudUsername())));
        if (msgUnreadCount > 0) {
            return true;
        }
        int broadcastUnreadCount = BroadcastMessageDao.getInstance()
                .queryCount(String.format("select * from broadcast_message where unread=0 and userName=%s and (producer=1 or msgId<0)",
                        StringUtils2.sqlQuote(AppPreferences.getInstance().getCloudUsername())));
        if (broadcastUnreadCount > 0) {
            return true;
        }
        return false;
    }
}
