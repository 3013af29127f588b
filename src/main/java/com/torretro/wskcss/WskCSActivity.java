/*
 * Runs a customer-service chat screen. A reversed RecyclerView of messages is filled by paged
 * history requests. The input panel hands text, voice and picked images to send, and an
 * ordered-broadcast receiver adds live pushed messages. Sending sets a message to status 1, lists
 * it, uploads any local file to get a URL, then posts it; server success sets status 2 and may add
 * a reply, while errors from the upload or submit callbacks set status 3. The first successful
 * history load also sends a link or news card passed in the launching intent, and the service
 * binding and receiver set up in onCreate are released in onDestroy.
 */
package com.torretro.wskcss;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torretro.core.net.GsonCallback;
import com.torretro.core.net.JsonCallback;
import com.torretro.core.net.RequestManager;
import com.torretro.core.net.ResultCallback;
import com.torretro.core.activity.SampleBaseActivity;
import com.torretro.wskcss.PhoneImage.MultiImageSelectorActivity;
import com.torretro.wskcss.adapter.MessageAdapter;
import com.torretro.wskcss.bean.HandleResult;
import com.torretro.wskcss.bean.Message;
import com.torretro.wskcss.bean.PageResult;
import com.torretro.wskcss.bean.ReceivePush;
import com.torretro.wskcss.bean.UserInfo;
import com.torretro.wskcss.util.FilePreprocessor;
import com.torretro.wskcss.view.FaceRelativeLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskCSActivity extends SampleBaseActivity
    implements MessageAdapter.SendListener, FaceRelativeLayout.MessageSendListener {

    /**
     * Extras read by sendUrlIntent: a non-null EXTRA_LINK makes one outgoing message after the
     * first history page, sent as "news" when EXTRA_LINK_TITLE is present and as "link" otherwise.
     */
    public static final String EXTRA_LINK_TITLE = "EXTRA_LINK_TITLE";
    public static final String EXTRA_LINK = "EXTRA_LINK";
    /**
     * Optional screen title; when absent the title view keeps whatever text it already had.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_LINK_DESCRIPTION = "EXTRA_LINK_DESCRIPTION";
    public static final String EXTRA_LINK_IMAGE_URL = "EXTRA_LINK_IMAGE_URL";
    private SwipeRefreshLayout srlLoad;
    private FaceRelativeLayout frl;
    private RecyclerView rvMessages;
    /**
     * Cleared on the first successful history load, so the intent link is sent once per activity
     * instance and not again on each pull-to-refresh.
     */
    private boolean sendUrlIntent = true;
    private MessageAdapter messageAdapter;
    /**
     * Each single push is shown in the list and then aborted, so lower-priority receivers of the
     * ordered broadcast do not also get it; offline push lists are ignored here.
     */
    private WskCSPushBR wskCSPushBR = new WskCSPushBR() {

        @Override
        public void onReceiverOffLinePushs(Context context, List<ReceivePush> orderInfos) {

        }

        @Override
        public void onReceiverPush(Context context, ReceivePush orderInfo) {
            showNewMsg(orderInfo.getPushData().getMessageVo());
            abortBroadcast();
        }
    };

    /**
     * Kept so onDestroy can unbind the same connection; its callbacks do nothing, so the binding's
     * only effect is that BIND_AUTO_CREATE starts WskCSService and keeps it alive while bound.
     */
    private ServiceConnection conn;

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.wskcss_activity_wsk_cs, null);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title=getIntent().getStringExtra(EXTRA_TITLE);
        if(title!=null){
            tvTitle.setText(title);
        }
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        findView();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setStackFromEnd(false);
        // With reverseLayout, adapter position 0 sits at the bottom of the screen, so rows added
        // at the end of the adapter's list appear above earlier ones.
        lm.setReverseLayout(true);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessages.setLayoutManager(lm);
        rvMessages.setItemAnimator(new DefaultItemAnimator());
        messageAdapter = new MessageAdapter(this, null);
        messageAdapter.setListener(this);
        rvMessages.setAdapter(messageAdapter);
        rvMessages.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                frl.hidePanels();
                closeInputMethod();
                // Returning false leaves the touch to the RecyclerView so scrolling still works;
                // the touch only closes frl's panels and the keyboard.
                return false;
            }
        });

        srlLoad.setColorSchemeColors(WskCS.getUIConfig().getLoadingColor());
        srlLoad.setBackgroundColor(WskCS.getUIConfig().getBackgroundColor());
        // Zero means no drawable is configured, so the plain background colour set just above
        // stays.
        if(WskCS.getUIConfig().getBackgroundDraweableId()!=0){
            srlLoad.setBackgroundResource(WskCS.getUIConfig().getBackgroundDraweableId());
        }
        setStatusBgColor(WskCS.getUIConfig().getStatusbarColor());
        setStatusBarTextColor(WskCS.getUIConfig().isStatusBarTextDark());
        // Only on API 24 and above is the status bar made fully transparent.
        if(Build.VERSION.SDK_INT>23){

            setStatusBarAlpha(0);
        }
        srlLoad.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestHistory();
            }
        });
        frl.setSendListener(this);
        autoRefrensh();
        registWskcsPush();
    }

    @Override
    public void onBackPressed() {
        // When hidePanels reports nothing to close, Back falls through to the normal finish.
        if (!frl.hidePanels()) {
            super.onBackPressed();
        }
    }

    @Override
    public void toSelectImg() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 9);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // Picked paths come back in onActivityResult under requestCodeImages, each becoming a
        // separate image message.
        startActivityForResult(intent, requestCodeImages);
    }

    @Override
    public void toCamera() {
        // The picker opens on its camera cell; the photo taken comes back as its one result.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, requestCodeCamera);
    }

    @Override
    public void sendText(TextView textView) {
        // The text is read before the field is cleared; the message starts with no URL.
        Message message = createSendMessage(textView.getText().toString(), null, "text");
        textView.setText("");
        send(message);
    }

    @Override
    public void sendRecord(String path, int time) {
        // A voice message carries a local path and duration; send uploads the file and gets the
        // URL before submitting.
        Message message = createSendMessage(null, null, "voice");
        message.setFilePath(path);
        message.setDuration(time);
        send(message);
    }

    @Override
    public void send(Message message) {

        // a message in status 3 is already listed and is being resent
        if (message.getSendStatus() == 3) {
            message.setSendStatus(1);
            messageAdapter.notifyDataSetChanged();
        } else {
            message.setSendStatus(1);
            showNewMsg(message);
        }
        // Voice and image messages without a URL are local files: they are preprocessed and
        // uploaded, and the upload callback submits them with the returned URL, so the return
        // skips the direct submit. With a URL already set, for example a resend after upload
        // succeeded but submit failed, the case falls through to sendSubmit. Types not listed here
        // stay at status 1 and are not posted.
        switch (message.getMessageType()) {
            case "voice":
            case "image":
                if (message.getMessageUrl() == null) {
                    FilePreprocessor.process(message.getFilePath(), new FilePreprocessor.Callback() {

                        @Override
                        public void onProcessed(String paths) {
                            upload(paths, new JsonCallback(WskCSActivity.this) {

                                @Override
                                public void onError(Throwable throwable, int statusCode, String error) {
                                    // Status 3 marks the upload as failed; passing the same object
                                    // to send again goes through the status-3 branch without
                                    // adding a duplicate row.
                                    message.setSendStatus(3);
                                    messageAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onSuccess(JSONArray result) {
                                    try {
                                        // The upload response is an array; only the first
                                        // element's url is used.
                                        String url = result.getJSONObject(0).getString("url");
                                        message.setMessageUrl(url);
                                        sendSubmit(message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
            case "text":
            case "link":
            case "news":
                sendSubmit(message);
                break;
        }
    }

    private void findView() {

        frl = (FaceRelativeLayout) findViewById(R.id.frl);
        rvMessages = (RecyclerView) findViewById(R.id.rv_messages);
        frl.setMsgsView(findViewById(R.id.ll_msgs));
        srlLoad = (SwipeRefreshLayout) findViewById(R.id.srl_load);
    }

    private void autoRefrensh() {

        // Runs on the first global layout pass and then removes itself, so the spinner and the
        // first history request happen exactly once.
        srlLoad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                srlLoad.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                srlLoad.setRefreshing(true);
                requestHistory();
            }
        });
    }

    /**
     * Requests page index with size 10. On success index is incremented, so each pull-to-refresh
     * fetches the next page: starting at 1, the first success loads page 1, replaces the list
     * (isFirstPage) and sets index to 2; the next refresh asks for page 2 and appends. On error
     * index stays, so the same page is asked for again.
     */
    private void requestHistory() {

        TypeToken<PageResult<Message>> type = new TypeToken<PageResult<Message>>() {
        };
        RequestManager.getInstance().postJson(ServerUrls.getQueryUrl(getApplicationContext()), getRequestJson(), new GsonCallback<PageResult<Message>>(getApplicationContext(), type) {

            @Override
            public void onSuccess(PageResult<Message> data) {
                stopRefreshen();
                List<Message> messages = data.getList(Message.class);
                index++;
                if (data.isFirstPage()) {
                    messageAdapter.setMessages(messages);
                } else {
                    messageAdapter.appendMessages(messages);
                }
                sendUrlIntent();
            }

            @Override
            public void onError(Throwable throwable, int statusCode, String error) {
                super.onError(throwable, statusCode, error);
                stopRefreshen();
            }
        });
    }

    /**
     * Hides the spinner after 500 ms instead of at once, posted on srlLoad so it runs on the UI
     * thread.
     */
    private void stopRefreshen() {

        srlLoad.postDelayed(new Runnable() {

            @Override
            public void run() {
                srlLoad.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * The two codes only tell the two picker launches apart; both results are handled the same
     * way.
     */
    private final int requestCodeCamera = 1;
    private final int requestCodeImages = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each returned path becomes its own image message, so picking 3 images sends 3 messages.
        switch (requestCode) {
            case requestCodeCamera:
            case requestCodeImages:
                if (resultCode == RESULT_OK) {
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    for (String path : paths) {

                        Message message = createSendMessage(null, null, "image");
                        message.setFilePath(path);
                        send(message);
                    }
                }
                break;
        }
    }

    /**
     * Next page number to request, starting at 1; only a successful history response advances it.
     */
    private int index = 1;

    /**
     * Body shape: pageInfo with pageSize 10 and the current pageNumber, plus the app id and the
     * user id as fromUserName.
     */
    private JSONObject getRequestJson() {

        JSONObject jsonObject = new JSONObject();
        JSONObject pageInfo = new JSONObject();
        try {
            jsonObject.put("pageInfo", pageInfo);
            pageInfo.put("pageSize", 10);
            pageInfo.put("pageNumber", index);
            jsonObject.put("authorizerAppid", WskCS.getAppid());
            jsonObject.put("fromUserName", WskCS.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The message object is already in the adapter, so each callback changes its status in place
     * and calls notifyDataSetChanged to redraw it. Success sets 2 and lists the server's reply as
     * a new entry when there is one; onError and onFailure both set 3.
     */
    private void sendSubmit(final Message message) {

        JSONObject json = createSendJson(message);
        RequestManager.getInstance().postJson(ServerUrls.getReceiveUrl(getApplicationContext()), json, new ResultCallback(getApplicationContext()) {

            @Override
            public void onError(Throwable throwable, int statusCode, String error) {
                super.onError(throwable, statusCode, error);
                message.setSendStatus(3);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultSuccess(HandleResult data) {

                message.setSendStatus(2);
                if (data.getReply() != null) {
                    showNewMsg(data.getReply());
                }
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HandleResult data) {
                message.setSendStatus(3);
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every type gets the sender, nickname, type, content and app id; the switch adds per-type
     * fields.
     */
    private JSONObject createSendJson(Message message) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fromUserName", WskCS.getUserId());
            jsonObject.put("nickname", WskCS.getNickName());
            jsonObject.put("msgType", message.getMessageType());
            jsonObject.put("content", message.getMessageContent());
            jsonObject.put("authorizerAppid", WskCS.getAppid());
            switch (message.getMessageType()) {
                case "voice":
                case "image":
                case "link":
                case "document":
                    jsonObject.put("url", message.getMessageUrl());
                    if ("voice".equals(message.getMessageType())) {
                        jsonObject.put("duration", message.getDuration());
                    }
                    if ("link".equals(message.getMessageType())) {
                        // For link, and likewise news below, description falls back to the URL
                        // when content is null: a link to "u" with no description sends
                        // description "u".
                        jsonObject.put("description", message.getMessageContent() == null ? message.getMessageUrl() : message.getMessageContent());
                    }
                    break;
                case "location":

                    break;
                case "news":
                    jsonObject.put("description", message.getMessageContent() == null ? message.getMessageUrl() : message.getMessageContent());
                    jsonObject.put("picUrl", message.getPicUrl());
                    jsonObject.put("title", message.getFileTitle());
                    jsonObject.put("url", message.getMessageUrl());
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void upload(String path, JsonCallback jsonCallback) {

        // The JsonCallback receives the server's JSON array response, which send reads for the
        // uploaded file URL.
        RequestManager.getInstance().uploadFiles(this, jsonCallback, path);
    }

    /**
     * Outgoing messages get sender type 1 and the current time; the avatar is set only when user
     * info is available.
     */
    private Message createSendMessage(String content, String url, String type) {

        Message message = new Message();
        message.setSenderType(1);
        message.setMessageContent(content);
        message.setMessageUrl(url);
        message.setMessageType(type);
        message.setCreateDate(System.currentTimeMillis());
        UserInfo userInfo = WskCS.getUserInfo();
        if (userInfo != null) {
            message.setAvatar(userInfo.getHeadimgurl());
        }
        return message;
    }

    private void showNewMsg(Message message) {
        messageAdapter.addMessage(message);
    }

    private void sendUrlIntent() {
        if (sendUrlIntent) {
            sendUrlIntent = false;
            String url = getIntent().getStringExtra(EXTRA_LINK);
            if (url != null) {
                String desc = getIntent().getStringExtra(EXTRA_LINK_DESCRIPTION);
                String title = getIntent().getStringExtra(EXTRA_LINK_TITLE);
                String image = getIntent().getStringExtra(EXTRA_LINK_IMAGE_URL);
                // A title decides the card type; the image URL may be null and is sent as given.
                if (title != null) {
                    Message message = createSendMessage(desc, url, "news");
                    message.setFileTitle(title);
                    message.setPicUrl(image);
                    send(message);
                } else {
                    Message message = createSendMessage(desc, url, "link");
                    send(message);
                }
            }
        }
    }

    private void registWskcsPush() {
        Intent intent = new Intent(this, WskCSService.class);
        // The connection is saved in conn so onDestroy can unbind it.
        bindService(intent, conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        }, Context.BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter(WskCSPushBR.ACTION_PUSH);
        // Priority 1000 lets this receiver run early in the ordered broadcast, so its
        // abortBroadcast stops the push from reaching lower-priority receivers while the chat is
        // open.
        intentFilter.setPriority(1000);
        registerReceiver(wskCSPushBR, intentFilter);
    }

    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from registWskcsPush; unbinding uses the saved conn.
        unbindService(conn);
        unregisterReceiver(wskCSPushBR);
    }
}
