/*
 * Inflates a message notice layout and holds its text, icon and red-dot views; callers toggle the
 * dot with setMessageUnread.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

/**
 * 自定义消息提示
 */

public class MessageNoticeView extends RelativeLayout {

  private TextView messageText;
  private ImageView messageIcon;
  private ImageView redPoint;

  public MessageNoticeView(Context context) {
    super(context);
    initView();
  }

  public MessageNoticeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    View root = View.inflate(getContext(), R.layout.view_messagenotice, this);
    messageText = (TextView) root.findViewById(R.id.mess_tv);
    messageIcon = (ImageView) root.findViewById(R.id.iv_message);
    redPoint = (ImageView) root.findViewById(R.id.mess_iv_red_point);
  }

  public void setMessageUnread(boolean unread) {
    // INVISIBLE rather than GONE keeps the dot's space, so neighbouring views don't shift when it
    // toggles.
    redPoint.setVisibility(unread?VISIBLE:INVISIBLE);
  }
}
