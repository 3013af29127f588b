/*
 * Runs a feedback chat screen where the user types a message and an optional phone number, and
 * sees the conversation's replies merged with locally added automatic replies. bindViews wires the
 * views, builds the FeedbackAgent and its default Conversation, fills the list, prepares the user
 * info and starts a sync. Sending adds the text to the conversation and stores the phone and
 * router details in the user info. A background thread uploads that info, then posts MSG_SYNC to
 * FeedbackHandler. SyncCallback returns sync results as MSG_UPDATE, which redraws the list on the
 * main looper.
 */
package com.quarinor.zlapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own TextWatcher for the content field and its own click listener for the send view,
 * so onTextChanged and onClick below are those handlers.
 */
public class AccountFeedbackFragment extends BaseFragment implements
        TextWatcher, View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_feedback, container, false);
        // The inflated layout goes through initView from the base class, and whatever it returns
        // becomes the fragment's root view.
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        phoneInput = (EditText) view.findViewById(R.id.phone_et);
        // The phone field is shown only when no number is known. The logged-in session's phone
        // wins, then a number saved by an earlier submission. Either way the text is filled in, so
        // getPhoneNumber still returns it while the field is hidden.
        String phoneInContacts = RouterSession.getInstance().getLoginPhone();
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
        // Registers this fragment so onTextChanged turns the send button on and off as the content
        // changes.
        contentInput.addTextChangedListener(this);
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Both the focus and click handlers scroll the list to its last row 300 ms later,
                // and only on ICE_CREAM_SANDWICH and newer.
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
                // Returning false leaves the editor action to its default handling after the
                // scroll is queued.
                return false;
            }
        });
        sendButton = (TextView) view.findViewById(R.id.send_tv);
        sendButton.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it once the content field holds text.
        sendButton.setEnabled(false);
        // The agent and conversation must exist before updateMessages, prepareFeedbackInfo and
        // startSyncMessages run below, because all three read them.
        feedbackAgent = new FeedbackAgent(getContext());
        conversation = feedbackAgent.getDefaultConversation();
        messageAdapter = new MessageAdapter(this);
        // Holds the automatic replies added by onClick. They are kept only in this list, not in
        // the conversation.
        messages = new ArrayList<>();
        messageList = (ListView) view.findViewById(R.id.message_list);
        messageList.setFooterDividersEnabled(false);
        messageList.setDivider(null);
        messageList.setSelector(new ColorDrawable());
        messageList.setDividerHeight(20);
        messageList.setAdapter(messageAdapter);
        // Shows the stored replies at once, then builds the user info, then starts a sync whose
        // callback refreshes the list again.
        updateMessages();
        prepareFeedbackInfo();
        startSyncMessages();
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.account_feedback);
        backButton.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Enables the button for any non-empty text, even spaces only; onClick checks again with
        // TextUtils.isEmpty.
        sendButton.setEnabled(charSequence.length() != 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    protected void startSyncMessages() {
        Log.d(TAG, "Start sync message...");
        // SyncCallback does not touch views; it posts MSG_UPDATE to handler, which refreshes the
        // list on the main looper.
        conversation.sync(new SyncCallback(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_tv:
                // Reset first, so a send rejected by the checks below leaves it at zero. On
                // success it takes the creation time of the new reply.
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
                conversation.addUserReply(content);
                // The last entry of the reply list is taken as the reply just added by
                // addUserReply.
                List<Reply> replyList=conversation.getReplyList();
                Reply returnFeedBackList=replyList.get(replyList.size() - 1);
                lastReplyTime = returnFeedBackList.created_at;
                // Only logs each reply's text and time; nothing reads the results of this loop.
                for(int i=0;i<replyList.size();i++){
                     Reply test=replyList.get(i);
                     Log.d("时间：",test.content+test.created_at);
                }
                // submitFeedback uploads the user info on a background thread, and that thread
                // then triggers a sync.
                submitFeedback();
                // The automatic reply is stamped with System.currentTimeMillis, and the adapter
                // orders it against the replies' created_at values.
                long firstMessageTime=System.currentTimeMillis();
                String replyMessage=getActivity().getString(R.string.feedback_reply_one);

                // 自定义回复消息体
                messages.add(new MessageItem(AccountFeedbackFragment.this,
                        "dev_reply", replyMessage, firstMessageTime));
                Log.d("时间：",replyMessage+firstMessageTime);
                // Rebuilds the list from the conversation, which now holds the new reply, plus the
                // auto-reply just added.
                updateMessages();

                // Once a non-empty phone has been sent, the field is hidden for the rest of this
                // screen. Its text stays, so later sends still include the number.
                if (phoneInput.getVisibility() != View.GONE) {
                    String phone = phoneInput.getText().toString();
                    if (!StringUtils.isEmpty(phone)) {
                        phoneInput.setVisibility(View.GONE);
                    }
                }

                // Clearing the content fires onTextChanged with empty text, which disables the
                // send button again.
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
        // The Handler is bound to the calling thread's looper. getCount is read when the runnable
        // runs, so rows added during the 300 ms wait are included.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.smoothScrollToPosition(messageList.getCount() - 1);
            }
        }, 300);
    }

    protected void updateMessages() {
        // setData replaces every row on each call, so repeated refreshes never duplicate rows.
        messageAdapter.setData(conversation.getReplyList(), messages);
        messageAdapter.notifyDataSetInvalidated();
        messageList.setSelection(messageList.getBottom());
    }

    private void prepareFeedbackInfo() {
        // Starts from the user info the agent already holds, or a fresh one, so entries set
        // earlier are kept.
        feedbackInfo = feedbackAgent.getUserInfo();
        if (feedbackInfo == null) {
            feedbackInfo = new UserInfo();
        }
        RouterSession.RouterInfo info = RouterSession.getInstance().loadLastLoginRouter();
        // When the last-logged-in router has a model, its description is stored under the contact
        // key routerInfo. A contact map is created if the user info had none.
        if (info.hasModel()) {
            Map<String, String> contact = feedbackInfo.getContact();

            if (contact == null) {
                contact = new HashMap<>();
            }
            contact.put("routerInfo", info.describe());
            feedbackInfo.setContact(contact);
        }

        // extraInfo is the remark map of this same user info; submitFeedback adds the phone to it
        // and writes it back with setRemark.
        extraInfo = feedbackInfo.getRemark();


        if (info != null) {
            if (info.hasModel()) {
                // The router description also goes into the remark, under the key plain.
                extraInfo.put("plain", info.describe());
            }
        }
    }

    private String getPhoneNumber() {
        String phone = phoneInput.getText().toString();

        // Returns null instead of an empty string, so submitFeedback skips storing and saving the
        // phone.
        if (phone != null && !StringUtils.isEmpty(phone)) {
            return phone;
        }
        return null;
    }

    private void submitFeedback() {
        String phone = getPhoneNumber();

        if (phone != null) {
            // The number is sent in the remark map under the key phone.
            extraInfo.put("phone", phone);
            // Saving the phone here means bindViews finds it next time and keeps the field hidden.
            AppPreferences.getInstance().setFeedbackPhoneNumber(phone);
        }

        // Writes the remark back and hands the user info to the agent before the thread starts, so
        // the upload sees these values.
        feedbackInfo.setRemark(extraInfo);
        feedbackAgent.setUserInfo(feedbackInfo);
        // The upload runs off the UI thread. SendRunnable posts MSG_SYNC only after updateUserInfo
        // returns.
        Thread updateInfoThread = new Thread(new SendRunnable(this));
        updateInfoThread.start();
    }

    static final String TAG = AccountFeedbackFragment.class.getSimpleName();
    private MessageAdapter messageAdapter;
    private Conversation conversation;
    private EditText contentInput;
    /**
     * Remark map taken from feedbackInfo in prepareFeedbackInfo, filled with router and phone
     * entries.
     */
    private Map<String, String> extraInfo;
    private TextView sendButton;
    FeedbackAgent feedbackAgent;
    private UserInfo feedbackInfo;
    private List<MessageItem> messages;
    EditText phoneInput;
    ListView messageList;
    /**
     * Creation time of the user's last sent reply; zero until a send succeeds.
     */
    long lastReplyTime =0;
    /**
     * Bound to the main looper, so messages posted from the upload thread or the sync callbacks
     * run on the UI thread.
     */
    Handler handler = new FeedbackHandler(this);

    /**
     * One row of the feedback list: who wrote it (Reply type, "dev_reply" or "user_reply"), the
     * text and when.
     */
    static class MessageItem {
        final String type;
        final String content;
        /**
         * Sort key used by MessageAdapter.setData.
         */
        final long time;

        MessageItem(AccountFeedbackFragment fragment, String type, String content, long time) {
            this.type = type;
            this.content = content;
            this.time = time;
        }
    }

    /**
     * Lists the conversation's replies together with the locally added auto-replies, in time
     * order. Developer replies sit on the left, the user's on the right.
     */
    static class MessageAdapter extends BaseAdapter {
        private final AccountFeedbackFragment fragment;
        private final List<MessageItem> items = new ArrayList<>();

        MessageAdapter(AccountFeedbackFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Rebuilds the rows from scratch: each reply becomes a MessageItem, the local items are
         * appended, and everything is sorted by ascending time. A null list is skipped.
         */
        void setData(List<Reply> replies, List<MessageItem> messages) {
            items.clear();
            if (replies != null) {
                for (Reply reply : replies) {
                    items.add(new MessageItem(fragment, reply.type, reply.content, reply.created_at));
                }
            }
            if (messages != null) {
                items.addAll(messages);
            }
            // Collections.sort is stable, so items with equal times keep their insertion order.
            // For example, a reply and a local item both at 1000 stay with the reply first.
            Collections.sort(items, new Comparator<MessageItem>() {
                @Override
                public int compare(MessageItem left, MessageItem right) {
                    // Compares directly rather than subtracting, because the difference of two
                    // long times cannot be cast to int without losing sign or size.
                    return left.time < right.time ? -1 : (left.time == right.time ? 0 : 1);
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MessageItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_feedback_message, parent, false);
            }
            MessageItem item = getItem(position);
            TextView messageText = (TextView) convertView.findViewById(R.id.tv_message);
            messageText.setText(item.content);
            // Any type other than dev_reply, including null, is drawn right-aligned as the user's.
            messageText.setGravity("dev_reply".equals(item.type) ? Gravity.START : Gravity.END);
            return convertView;
        }
    }

    /** Hands the conversation's sync results back to the list. */
    static class SyncCallback implements SyncListener {
        private final AccountFeedbackFragment fragment;

        SyncCallback(AccountFeedbackFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceiveDevReply(List<Reply> replies) {
            // Both callbacks ignore the replies they receive and trigger a full refresh from the
            // conversation instead.
            fragment.handler.sendEmptyMessage(FeedbackHandler.MSG_UPDATE);
        }

        @Override
        public void onSendUserReply(List<Reply> replies) {
            fragment.handler.sendEmptyMessage(FeedbackHandler.MSG_UPDATE);
        }
    }

    /** Sends the user info off the UI thread, then asks the UI thread to sync the conversation. */
    static class SendRunnable implements Runnable {
        private final AccountFeedbackFragment fragment;

        SendRunnable(AccountFeedbackFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // updateUserInfo runs on this worker thread, and the sync is requested only after it
            // returns.
            fragment.feedbackAgent.updateUserInfo();
            fragment.handler.sendEmptyMessage(FeedbackHandler.MSG_SYNC);
        }
    }

    /** Runs sync and list refreshes on the UI thread while the fragment is attached. */
    static class FeedbackHandler extends Handler {
        static final int MSG_SYNC = 1;
        static final int MSG_UPDATE = 2;
        private final WeakReference<AccountFeedbackFragment> fragmentRef;

        FeedbackHandler(AccountFeedbackFragment fragment) {
            // Uses the main looper explicitly, whichever thread creates the handler.
            super(Looper.getMainLooper());
            // The weak reference keeps pending messages from holding a released fragment
            // reachable.
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountFeedbackFragment fragment = fragmentRef.get();
            // Drops messages once the fragment is gone or detached from its activity, so no view
            // is touched after that.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            if (msg.what == MSG_SYNC) {
                fragment.startSyncMessages();
            } else if (msg.what == MSG_UPDATE) {
                fragment.updateMessages();
            }
        }
    }
}
