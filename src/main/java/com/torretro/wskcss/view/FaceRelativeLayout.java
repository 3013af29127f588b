/*
 * Implements a chat input bar that combines a text field, a record button, an emoji panel and an
 * extra-actions panel, and reports user actions through MessageSendListener and
 * CorpusSelectedListener. After inflation it wires up the child views, builds paged emoji grids
 * with dot indicators, and learns the soft keyboard's height, keeping it in SharedPreferences.
 * Panels then open at that height in place of the keyboard. When the keyboard and a panel swap,
 * the message list is pinned to its current height and its weight is restored after a delay, so
 * the list does not jump. The context must be an Activity, because window and display calls cast
 * it.
 */
package com.torretro.wskcss.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.wskcss.R;
import com.torretro.wskcss.adapter.EmojiGridAdapter;
import com.torretro.wskcss.adapter.ViewPagerAdapter;
import com.torretro.wskcss.emoji.EmojiManager;
import com.torretro.wskcss.bean.ChatEmoji;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FaceRelativeLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These directories are created once, when the class is first loaded, under the external
     * storage root.
     */
    public static String chatFilePath = Environment.getExternalStorageDirectory().getPath() + "/chat/file";
    public static String recordPath = Environment.getExternalStorageDirectory().getPath() + "/chat/record";

    static {
        new File(chatFilePath).mkdirs();
        new File(recordPath).mkdirs();
    }

    private Context context;
    private LinearLayout pointLayout;
    private View msgsView;
    protected ViewPager vpFace;
    /**
     * Pager pages are one empty placeholder, one grid per emoji page, then a second placeholder;
     * pointViews holds one dot per entry here.
     */
    private ArrayList<View> pageViews;
    private ArrayList<ImageView> pointViews;
    private List<List<ChatEmoji>> emojiPages;
    private List<EmojiGridAdapter> gridAdapters;
    /**
     * Keyboard height in pixels, used as the panel height; 0 means no height has been measured or
     * stored yet.
     */
    private int softInputHeight;
    InputMethodManager inputMethodManager;
    private EditText msgEdit;
    protected RecordButton recordButton;

    private View faceView;
    private View moreView;
    private Button sendBtn;
    private Button recordInputBtn;
    private Button faceBtn;
    private Button moreBtn;

    private CorpusSelectedListener corpusSelectedListener;
    private MessageSendListener sendListener;

    private SharedPreferences preferences;
    private final String softInputHeightKey = "WSKCS_KEY_SOFT_INPUT_HEIGHT";

    /**
     * Index into emojiPages and gridAdapters of the visible grid, which is the pager position
     * minus one because of the leading placeholder.
     */
    private int currentPage = 0;

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The keyboard is hidden first, and the panel opens at the keyboard's height so it fills the
     * space the keyboard leaves.
     */
    private void showPanel(View panel) {
        hideKeyboard();
        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        layoutParams.height = softInputHeight;
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens when the panel is already hidden, so the keyboard only reopens when a panel
     * actually closes.
     */
    private void hidePanel(View panel, boolean isShowKeyboard) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            if (isShowKeyboard) showKeyboard();
        }
    }

    /**
     * Flips the given button and clears the other two, leaving at most one selected; for example,
     * tapping face while more is selected leaves face selected and more cleared.
     */
    private void toggleSelected(Button view) {
        view.setSelected(!view.isSelected());
        if (view != recordInputBtn) recordInputBtn.setSelected(false);
        if (view != moreBtn) moreBtn.setSelected(false);
        if (view != faceBtn) faceBtn.setSelected(false);
    }

    /**
     * A selected button means its panel is open, so a second tap closes it and brings back the
     * keyboard. The list is pinned only when the keyboard and a panel swap places; with no
     * keyboard showing, the panel simply appears and the list shrinks normally.
     */
    private void switchPanel(Button button, View panel) {
        // Any panel switch leaves record mode and shows the text field again.
        msgEdit.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        if (button.isSelected()) {
            freezeMsgsViewHeight();
            hidePanel(panel, true);
            restoreMsgsViewWeight();
        } else {
            if (isSoftInputShown()) {
                freezeMsgsViewHeight();
                showPanel(panel);
                restoreMsgsViewWeight();
            } else {
                showPanel(panel);
            }
        }
        toggleSelected(button);
    }

    /**
     * Despite their names, these two helpers only close their panel; the flag decides whether the
     * keyboard comes back.
     */
    private void toggleFacePanel(boolean isShowKeyboard) {
        hidePanel(faceView, isShowKeyboard);
    }

    private void toggleMorePanel(boolean isShowKeyboard) {
        hidePanel(moreView, isShowKeyboard);
    }

    /**
     * Order matters: views are found first, pages are built before their dots, and dots exist
     * before the pager, whose listener indexes pointViews; preferences must exist before
     * initSoftInputHeight reads them.
     */
    private void init() {
        findViews();
        initEmojiPages();
        initPointViews();
        initViewPager();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = getContext().getSharedPreferences("SHARED_PREFRENCES_WSKCS", Context.MODE_PRIVATE);
        initSoftInputHeight();
    }

    private void initSoftInputHeight() {
        softInputHeight = preferences.getInt(softInputHeightKey, 0);
        // With no stored height, the window is forced to show the keyboard in resize mode so a
        // global layout listener can measure it; with a stored height, the keyboard starts hidden.
        if (softInputHeight == 0) {
            Log.i("wsk", "initSoftInputHeight");
            // No stored keyboard height yet: track the largest height seen on layout changes
            ViewTreeObserver.OnGlobalLayoutListener gl = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int sih = getSupportSoftInputHeight();
                    Log.i("wsk", "getSupportSoftInputHeight:" + softInputHeight);
                    // While readings hold or grow, the largest one is kept and persisted, for
                    // example 0 then 780 stores 780; a smaller reading such as 0 after 780 means
                    // the keyboard closed, so the keyboard is forced hidden and this listener
                    // removes itself.
                    if (sih >= softInputHeight) {
                        softInputHeight = sih;
                        preferences.edit().putInt(softInputHeightKey, softInputHeight).apply();
                        Log.i("wsk", "saveSoftInputHeight:" + softInputHeight);
                    } else {
                        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        ((Activity) context).getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            ((Activity) context).getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(gl);
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Fixes the list at its current pixel height with no weight, so it neither stretches nor
     * shrinks while the keyboard and a panel trade space.
     */
    private void freezeMsgsViewHeight() {
        if (msgsView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgsView.getLayoutParams();
            params.height = msgsView.getHeight();
            params.weight = 0.0f;
        }
    }

    /**
     * After 200 ms, height 0 with weight 1 lets the list fill the remaining space again; the
     * params object is changed in place, so the new values apply at the next layout pass.
     */
    private void restoreMsgsViewWeight() {
        if (msgsView != null) {
            msgEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgsView.getLayoutParams();
                    params.height = 0;
                    params.weight = 1.0f;
                }
            }, 200);
        }
    }

    /**
     * Focus is requested first, and showSoftInput is posted to the field's message queue so it
     * runs after the current event has been handled.
     */
    private void showKeyboard() {
        msgEdit.requestFocus();
        msgEdit.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(msgEdit, 0);
            }
        });
    }


    /**
     * Any nonzero gap below the visible window frame counts as the keyboard being shown.
     */
    private boolean isSoftInputShown() {
        return getSupportSoftInputHeight() != 0;
    }

    /**
     * Returns the navigation bar height as real display height minus usable height, for example
     * 1920 - 1794 = 126, or 0 when the two are equal; getRealMetrics needs API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Prefers the stored height; without one it measures now and stores the result, even if that
     * result is 0.
     */
    private int getSoftInputHeight() {
        int softInputHeight = preferences.getInt(softInputHeightKey, 0);
        if (softInputHeight == 0) {
            softInputHeight = getSupportSoftInputHeight();
            preferences.edit().putInt(softInputHeightKey, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * Keyboard height is usable screen height minus the bottom of the visible window frame, for
     * example 1794 - 1014 = 780; a negative gap is clamped to 0.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int scrrenHeight = metrics.heightPixels;

        int softInputHeight = scrrenHeight - r.bottom;
        if (softInputHeight < 0) softInputHeight = 0;
        return softInputHeight;
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
    }

    /**
     * Looks up children by id, so it must run after inflation; onFinishInflate guarantees this.
     */
    private void findViews() {
        vpFace = (ViewPager) findViewById(R.id.vp_face);
        msgEdit = (EditText) findViewById(R.id.et_msg);
        // Lifting a finger on the text field closes whichever panel is open and reopens the
        // keyboard; returning false lets the EditText still handle the touch for focus and cursor
        // placement.
        msgEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (faceView.getVisibility() == View.VISIBLE) {
                            faceBtn.setSelected(false);
                            freezeMsgsViewHeight();
                            toggleFacePanel(true);
                            // restoreMsgsViewWeight adds its own 200 ms delay, so the list weight
                            // returns about 400 ms after the tap.
                            msgEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restoreMsgsViewWeight();
                                }
                            }, 200);
                        }
                        if (moreView.getVisibility() == View.VISIBLE) {
                            moreBtn.setSelected(false);
                            freezeMsgsViewHeight();
                            toggleMorePanel(true);
                            msgEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restoreMsgsViewWeight();
                                }
                            }, 200);
                        }
                    }
                }
                return false;
            }
        });
        recordButton = (RecordButton) findViewById(R.id.rb_record);
        // A finished recording is forwarded only when a send listener is set; otherwise it is
        // dropped.
        recordButton.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {
            @Override
            public void onRecordFinished(String audioPath, int time) {
                if (sendListener != null)
                    sendListener.sendRecord(audioPath, time);
            }
        });
        pointLayout = (LinearLayout) findViewById(R.id.ll_point);

        msgEdit.setOnClickListener(this);
        msgEdit.addTextChangedListener(textWatcher);

        sendBtn = (Button) findViewById(R.id.chat_send_btn);
        // The send button stays hidden until textWatcher sees non-blank text.
        sendBtn.setVisibility(View.GONE);
        sendBtn.setOnClickListener(this);

        recordInputBtn = (Button) findViewById(R.id.bt_record_input);
        recordInputBtn.setOnClickListener(this);

        faceBtn = (Button) findViewById(R.id.bt_face);
        faceBtn.setOnClickListener(this);

        moreBtn = (Button) findViewById(R.id.bt_more);
        moreBtn.setOnClickListener(this);

        findViewById(R.id.iv_camera).setOnClickListener(this);
        findViewById(R.id.iv_pic).setOnClickListener(this);

        faceView = findViewById(R.id.ll_face);
        // Both panels start at 1100 pixels; showPanel replaces this with the measured keyboard
        // height each time a panel opens.
        faceView.getLayoutParams().height = 1100;
        moreView = findViewById(R.id.ll_more);
        moreView.getLayoutParams().height = 1100;
    }

    /**
     * Reads emojiPages, so it needs onFinishInflate to have set that list first; with 3 emoji
     * pages the pager gets 5 pages, and pager position p shows emoji page p - 1.
     */
    private void initEmojiPages() {
        pageViews = new ArrayList<View>();
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);
        gridAdapters = new ArrayList<EmojiGridAdapter>();

        GridView view;
        EmojiGridAdapter adapter;
        for (int i = 0; i < emojiPages.size(); i++) {
            view = new GridView(context);
            adapter = new EmojiGridAdapter(context, emojiPages.get(i));
            view.setAdapter(adapter);
            gridAdapters.add(adapter);
            // All grids share one click listener; onItemClick finds the right adapter through
            // currentPage, not through the clicked parent.
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * Adds one 8 by 8 dot per pager page; the two placeholder dots are hidden, and dot 1 is
     * highlighted to match the starting page, so 3 emoji pages give dots 0 to 4 with 0 and 4
     * hidden.
     */
    private void initPointViews() {
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.mipmap.wskcss_d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            pointLayout.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.mipmap.wskcss_d2);
            }
            pointViews.add(imageView);
        }
    }

    /**
     * The pager starts on position 1, the first emoji grid, which is why currentPage starts at 0.
     */
    private void initViewPager() {
        vpFace.setAdapter(new ViewPagerAdapter(pageViews));
        vpFace.setCurrentItem(1);
        currentPage = 0;
        vpFace.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Position 0 briefly yields -1 here, until the bounce below moves the pager to
                // position 1.
                currentPage = arg0 - 1;
                updatePointIndicator(arg0);
                // The first and last pages are empty placeholders: bounce back to the nearest emoji page
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vpFace.setCurrentItem(arg0 + 1);
                        pointViews.get(1).setBackgroundResource(R.mipmap.wskcss_d2);
                    } else {
                        vpFace.setCurrentItem(arg0 - 1);
                        pointViews.get(arg0 - 1).setBackgroundResource(R.mipmap.wskcss_d2);
                    }
                }
            }
        });
    }

    /**
     * Dot 0 is skipped because it belongs to the hidden leading placeholder; the chosen index gets
     * the highlighted image and every other dot gets the plain one.
     */
    public void updatePointIndicator(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.mipmap.wskcss_d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.mipmap.wskcss_d1);
            }
        }
    }


    /**
     * Closes only one open panel, checking face before more, without reopening the keyboard, and
     * clears its button; returns true if a panel was closed and false if neither was visible.
     */
    public boolean hidePanels() {
        boolean rtn = true;
        if (faceView.getVisibility() == View.VISIBLE) {
            toggleFacePanel(false);
            faceBtn.setSelected(false);
        } else if (moreView.getVisibility() == View.VISIBLE) {
            toggleMorePanel(false);
            moreBtn.setSelected(false);
        } else {
            rtn = false;
        }
        return rtn;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        @SuppressLint("NewApi")
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty: the more button shows and send hides, while
            // any other text swaps them.
            if ("".equals(s.toString().trim())) {
                sendBtn.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
            } else {
                sendBtn.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_pic) {
            if (sendListener != null)
                sendListener.toSelectImg();
        } else if (i == R.id.iv_camera) {
            if (sendListener != null)
                sendListener.toCamera();
        } else if (i == R.id.chat_send_btn) {
            // The listener receives the EditText itself and reads the message from it.
            if (msgEdit.getText().toString().length() > 0 && sendListener != null) {
                sendListener.sendText(msgEdit);
            }
        } else if (i == R.id.bt_record_input) {
            // The selection is toggled first, so a selected button afterwards means record mode
            // has just been entered.
            toggleSelected(recordInputBtn);
            if (recordInputBtn.isSelected()) {
                recordButton.setVisibility(View.VISIBLE);
                msgEdit.setVisibility(View.GONE);
                // Only the weight is restored here, with no freeze step, since the list is not
                // pinned on this path.
                restoreMsgsViewWeight();
                hideKeyboard();
            } else {
                msgEdit.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                showKeyboard();
            }
            // Both panels are closed whichever way record mode switched.
            moreView.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
        } else if (i == R.id.bt_face) {
            switchPanel(faceBtn, faceView);
            // switchPanel handles the tapped panel; the other panel is hidden directly so at most
            // one is open.
            moreView.setVisibility(View.GONE);
        } else if (i == R.id.bt_more) {
            switchPanel(moreBtn, moreView);
            faceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // emojiPages must be set before init, because initEmojiPages loops over it.
        emojiPages = EmojiManager.getInstance().emojiLists;
        init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is relative to the grid currently shown, so it indexes that page's adapter.
        ChatEmoji chatEmoji = (ChatEmoji) gridAdapters.get(currentPage).getItem(position);
        // The delete item is recognised by its drawable id and sends a backspace key to the field,
        // which removes the character before the cursor.
        if (chatEmoji.getId() == R.drawable.wskcss_selector_chat_face_del_bt) {
            KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            msgEdit.onKeyDown(KeyEvent.KEYCODE_DEL, k);
        }
        // Items without a character neither notify the listener nor insert anything.
        if (TextUtils.isEmpty(chatEmoji.getCharacter())) return;
        if (corpusSelectedListener != null) corpusSelectedListener.onCorpusSelected(chatEmoji);
        SpannableString spannableString = EmojiManager.getInstance().getEmojiSpannable(
                getContext(),
                chatEmoji.getId(),
                chatEmoji.getCharacter()
        );
        // The span goes in at the cursor, and any text after the cursor moves right.
        int selectionStart = msgEdit.getSelectionStart();
        msgEdit.getEditableText().insert(selectionStart, spannableString);

    }


    /**
     * This view's height is pinned and restored around panel switches; its params must be
     * LinearLayout.LayoutParams, and while it is null those steps do nothing.
     */
    public void setMsgsView(View msgsView) {
        this.msgsView = msgsView;
    }

    public void setOnCorpusSelectedListener(CorpusSelectedListener listener) {
        corpusSelectedListener = listener;
    }

    public void setSendListener(MessageSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Outgoing actions are reported here, and each callback fires only when a listener has been
     * set.
     */
    public interface MessageSendListener {
        void sendText(TextView textView);
        /**
         * Receives the recording path and duration exactly as RecordButton reports them.
         */
        void sendRecord(String path, int t);
        void toCamera();
        void toSelectImg();
    }

    /**
     * Called with each emoji that has a character, before its span is inserted into the field.
     */
    public interface CorpusSelectedListener {
        void onCorpusSelected(ChatEmoji emoji);
    }


}
