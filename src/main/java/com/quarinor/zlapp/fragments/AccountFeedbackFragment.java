package com.quarinor.zlapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.zlapp.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.fb.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback chat screen. Sending needs non-empty content and a network connection, and each send
 * also appends a local auto-reply to the message list.
 */
public class AccountFeedbackFragment extends BaseFragment implements
        TextWatcher, View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_feedback, container, false);
        return setupRootView(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        phoneInput = (EditText) view.findViewById(R.id.phone_et);
        String phoneInContacts = RouterSession.getInstance().getLoginPhone();
        // The account phone is used first, then the phone saved by an earlier send. The field is
        // shown only when neither exists.
        if (phoneInContacts != null) {
            phoneInput.setText(phoneInContacts);
            phoneInput.setVisibility(View.GONE);
        } else {
            String phone = AppPreferences.getInstance().getFeedbackPhoneNumber();
            if (phone != null) {
                phoneInput.setText(phone);
                phoneInput.setVisibility(View.GONE);
            } else {
                phoneInput.setVisibility(View.VISIBLE);
            }
        }
        contentInput = (EditText) view.findViewById(R.id.content_et);
        contentInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        contentInput.addTextChangedListener(this);
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    scrollToBottomDelayed();
                }
            }
        });
        contentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    scrollToBottomDelayed();
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollToBottomDelayed();
                }
                // Returning false leaves the action unconsumed, so the default IME action handling
                // still runs.
                return false;
            }
        });
        sendButton = (TextView) view.findViewById(R.id.send_tv);
        sendButton.setOnClickListener(this);
        // Stays disabled until onTextChanged sees at least one character.
        sendButton.setEnabled(false);
        feedbackAgent = new a_2(getContext());
        conversation = feedbackAgent.b();
        messageAdapter = new MessageAdapter(this);
        messages = new ArrayList<>();
        messageList = (ListView) view.findViewById(R.id.message_list);
        messageList.setFooterDividersEnabled(false);
        messageList.setDivider(null);
        // An empty ColorDrawable is transparent, so tapping a row shows no highlight.
        messageList.setSelector(new ColorDrawable());
        // Must come after setDivider(null), because setting the divider also resets the divider
        // height.
        messageList.setDividerHeight(20);
        messageList.setAdapter(messageAdapter);
        updateMessages();
        prepareFeedbackInfo();
        startSyncMessages();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleView.setText(R.string.account_feedback);
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        sendButton.setEnabled(charSequence.length() != 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    protected void startSyncMessages() {
        Log.d(TAG, "Start sync message...");
        conversation.a(new SyncCallback(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_tv:
                // Reset before the checks, so an empty or offline send leaves this at 0.
                lastReplyTime = 0;
                String content;
                content = contentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(getActivity(), R.string.feedback_content_empty_tips);
                    break;
                }
                if (!NetworkUtils2.isConnected(getContext())) {
                    ToastUtils.showToast(getActivity(), R.string.network_tips);
                    break;
                }
                conversation.a(content);
                List<com.umeng.fb.d.m> replyList=conversation.a();
                // Reads the last element, so the list must be non-empty here; an empty list makes
                // get(size - 1) throw.
                com.umeng.fb.d.m returnFeedBackList=replyList.get(replyList.size() - 1);
                lastReplyTime = returnFeedBackList.f;
                for(int i=0;i<replyList.size();i++){
                     com.umeng.fb.d.m test=replyList.get(i);
                     Log.d("时间：",test.a+test.f);
                }
                submitFeedback();
                long firstMessageTime=System.currentTimeMillis();
                String replyMessage=getActivity().getString(R.string.feedback_reply_one);

                // 自定义回复消息体
                messages.add(new MessageItem(AccountFeedbackFragment.this,
                        "dev_reply", replyMessage, firstMessageTime));
                Log.d("时间：",replyMessage+firstMessageTime);
                updateMessages();

                // A visible phone field is hidden once it holds a number. The hidden field keeps
                // its text, so later sends still pass it through getPhoneNumber.
                if (phoneInput.getVisibility() != View.GONE) {
                    String phone = phoneInput.getText().toString();
                    if (!StringUtils.isEmpty(phone)) {
                        phoneInput.setVisibility(View.GONE);
                    }
                }

                // Clearing the text calls onTextChanged with length 0, which disables the send
                // button again.
                contentInput.setText("");
                break;
            case R.id.back_iv:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    final void scrollToBottomDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Targets the last row. The scroll runs 300 ms later on the thread that created
                // the Handler, which is the UI thread for these callers.
                messageList.smoothScrollToPosition(messageList.getCount() - 1);
            }
        }, 300);
    }

    protected void updateMessages() {
        // The adapter gets both lists: the conversation replies and the locally added
        // auto-replies.
        messageAdapter.setData(conversation.a(), messages);
        messageAdapter.notifyDataSetInvalidated();
        messageList.setSelection(messageList.getBottom());
    }

    private void prepareFeedbackInfo() {
        feedbackInfo = feedbackAgent.c();
        if (feedbackInfo == null) {
            feedbackInfo = new com.umeng.fb.d.o();
        }
        RouterSession.RouterInfo info = RouterSession.getInstance().loadLastLoginRouter();
        if (info.hasModel()) {
            Map<String, String> contact = feedbackInfo.d();

            // Creates a map when none exists, so the put below always has a target.
            if (contact == null) {
                contact = new HashMap<>();
            }
            // The router description is stored twice when available: under "routerInfo" in the
            // contact map and under "plain" in extraInfo.
            contact.put("routerInfo", info.describe());
            feedbackInfo.b(contact);
        }

        extraInfo = feedbackInfo.c();


        if (info != null) {
            if (info.hasModel()) {
                extraInfo.put("plain", info.describe());
            }
        }
    }

    private String getPhoneNumber() {
        String phone = phoneInput.getText().toString();

        if (phone != null && !StringUtils.isEmpty(phone)) {
            return phone;
        }
        return null;
    }

    private void submitFeedback() {
        String phone = getPhoneNumber();

        if (phone != null) {
            extraInfo.put("phone", phone);
            // Saving the phone here means initViews finds it next time and keeps the field hidden.
            AppPreferences.getInstance().setFeedbackPhoneNumber(phone);
        }

        feedbackInfo.a(extraInfo);
        feedbackAgent.a(feedbackInfo);
        // SendRunnable runs on its own thread instead of the UI thread.
        Thread updateInfoThread = new Thread(new SendRunnable(this));
        updateInfoThread.start();
    }

    static final String TAG = AccountFeedbackFragment.class.getSimpleName();
    private MessageAdapter messageAdapter;
    private com.umeng.fb.d.a conversation;
    private EditText contentInput;
    private Map<String, String> extraInfo;
    private TextView sendButton;
    a_2 feedbackAgent;
    private com.umeng.fb.d.o feedbackInfo;
    private List<MessageItem> messages;
    EditText phoneInput;
    ListView messageList;
    long lastReplyTime =0;
    Handler handler = new FeedbackHandler(this);
}
