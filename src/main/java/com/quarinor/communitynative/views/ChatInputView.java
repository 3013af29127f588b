/*
 * Chat input bar made of an edit field, a post button, a picture button, a face button and a face
 * panel, all inflated from one layout. Clicks go through one onClick, which passes submit and
 * photo requests to OnOptionClickListener and lets the face button switch between the soft
 * keyboard and the face panel. Faces picked on the panel come back through insertFace and are
 * inserted as StickerSpan images looked up by their text. Opening or closing an input surface also
 * calls scrollToBottom, which calls OnScrollToBottomListener after a 200 ms delay.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.views.editor.StickerSpan;
import com.quarinor.communitynative.views.faceview.FaceView;
import com.quarinor.communitynative.views.faceview.InsertFaceListener;

import java.util.HashMap;

/**
 * 聊天输入页面
 */

public class ChatInputView extends RelativeLayout implements View.OnClickListener,
        InsertFaceListener {

    /**
     * 选项的监听事件
     */
    public interface OnOptionClickListener {
        /**
         * 提交消息
         */
        void sumbitMessage(Editable currentMessage);

        /**
         * 选择图片
         */
        void selectPhoto();

    }

    /**
     * 滚动到底部
     */
    public interface OnScrollToBottomListener {
        void scrollToBottom();
    }

    private CommunityEditText mReplyEdit;
    private TextView mPostView;
    private ImageView mPictureImage;
    private ImageView mFaceImage;
    private FaceView mFaceView;
    /**
     * Maps each face text to its drawable resource id. initWork fills it from the
     * FaceView.facesText and facesImage arrays, read as pairs by index, so insertFace can find the
     * image for a face string.
     */
    private HashMap<String, Integer> faceMap = new HashMap<>();

    private OnOptionClickListener mOnOptionClickListener;
    private OnScrollToBottomListener mOnScrollToBottomListener;

    public ChatInputView(Context context) {
        this(context, null);
    }


    public ChatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run first, because initWork attaches listeners to the views it finds.
        initView();
        initWork();
    }

    /**
     * 初始化view
     */
    private void initView() {
        inflate(getContext(), R.layout.view_chatinput, this);
        mReplyEdit = (CommunityEditText) findViewById(R.id.et_reply);
        mPostView = (TextView) findViewById(R.id.tv_post);
        mPictureImage = (ImageView) findViewById(R.id.iv_picture);
        mFaceImage = (ImageView) findViewById(R.id.iv_face);
        mFaceView = (FaceView) findViewById(R.id.face_view);
    }

    /**
     * 初始化work
     */
    private void initWork() {

        //点击发文
        mPostView.setOnClickListener(this);

        mPictureImage.setOnClickListener(this);


        // When the finger lifts in the edit field, the face panel closes and the list is scrolled
        // down. Returning false lets the EditText still handle the touch itself.
        mReplyEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideFaceView();
                    scrollToBottom();
                }
                return false;
            }
        });
        mFaceImage.setOnClickListener(this);
        mFaceView.setInsertFaceListener(this);
        for (int i = 0; i < FaceView.facesImage.length; i++) {
            faceMap.put(FaceView.facesText[i], FaceView.facesImage[i]);
        }

        // The post button starts disabled and is enabled only while the field holds non-whitespace
        // text.
        mPostView.setEnabled(false);
        mReplyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.length() > 0 && !TextUtils.isEmpty(mReplyEdit.getText().toString().trim())) {
                    mPostView.setEnabled(true);
                    mPostView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mPostView.setEnabled(false);
                    mPostView.setTextColor(getResources().getColor(R.color.warm_grey));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text of only spaces, such as three spaces, trims to empty, so the button stays
                // disabled and grey.
                if (s.length() > 0 && !TextUtils.isEmpty(mReplyEdit.getText().toString().trim())) {
                    mPostView.setEnabled(true);
                    mPostView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mPostView.setEnabled(false);
                    mPostView.setTextColor(getResources().getColor(R.color.warm_grey));
                }
            }
        });
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener;
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener onScrollToBottomListener) {
        mOnScrollToBottomListener = onScrollToBottomListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_post) {
            // Posting needs both a listener and non-empty text. The listener receives the field's
            // Editable with a space appended, and the field is then cleared.
            if (mOnOptionClickListener != null && !TextUtils.isEmpty(mReplyEdit.getText())) {
                mOnOptionClickListener.sumbitMessage(mReplyEdit.getText().append(" "));
                mReplyEdit.setText("");
            }
        } else if (v.getId() == R.id.iv_picture) {
            if (mOnOptionClickListener != null) {
                hideFaceView();
                mOnOptionClickListener.selectPhoto();
            }
        } else if (v.getId() == R.id.iv_face) {
            // The face button toggles. With the panel gone it opens the panel; otherwise it calls
            // CommonUtils.toggleSoftInput and closes the panel.
            if (mFaceView.getVisibility() == GONE) {
                showFaceView();
            } else {
                CommonUtils.toggleSoftInput(getContext());
                hideFaceView();
            }
            scrollToBottom();
        }
    }

    /**
     * 显示表情
     */
    private void showFaceView() {
        // While the panel is open the face button shows a keyboard icon; hideFaceView restores the
        // face icon.
        mFaceImage.setImageResource(R.mipmap.icon_keyboard);
        CommonUtils.hideSoftInputFromWindow(getContext(), this);
        // The panel becomes visible 100 ms after the request to hide the keyboard, not in the same
        // step.
        mFaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFaceView.setVisibility(VISIBLE);
            }
        }, 100);
    }

    /**
     * 隐藏表情面板
     */
    public void hideFaceView() {
        mFaceImage.setImageResource(R.mipmap.icon_face);
        mFaceView.setVisibility(GONE);
    }

    /**
     * 删除表情或者文字
     */
    public void deleteFaceOrText() {
        // Sends a backspace key-down to the edit field, so deletion follows the same editing rules
        // as a keyboard backspace.
        mReplyEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public void scrollToBottom() {
        if (mOnScrollToBottomListener != null) {
            // Nothing is scheduled when no listener is set. Otherwise the callback runs 200 ms
            // later on the UI thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnScrollToBottomListener.scrollToBottom();
                }
            }, 200);
        }
    }

    @Override
    public void insertFace(String faceText) {
        SpannableString mSpannableString = new SpannableString(faceText);
        Context context = getContext();
        // faceText is looked up in faceMap, which holds the texts from FaceView.facesText.
        Drawable drawable = context.getResources().getDrawable(
                faceMap.get(faceText));
        // The bounds follow the edit field's text size. With 40 px text the drawable spans x 0 to
        // 60 and y -10 to 50.
        drawable.setBounds(0, -10, (int) mReplyEdit.getTextSize() + 20, (int) mReplyEdit.getTextSize() + 10);

        // The span is set over the whole face text, so the face text itself stays in the Editable.
        StickerSpan span = new StickerSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        mSpannableString.setSpan(span, 0, mSpannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The face is inserted at the selection start, which is the cursor position.
        mReplyEdit.getText().insert(mReplyEdit.getSelectionStart(), mSpannableString);
    }
}
