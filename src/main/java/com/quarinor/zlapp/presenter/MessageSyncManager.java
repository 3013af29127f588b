/*
 * A lazily created singleton. Each of the three sync methods returns at once when there is no
 * cloud login. Otherwise it captures the encoded user name and uses the highest stored id as its
 * cursor. The asynchronous reply is dropped unless the code is CODE_OK and it carries rows. Rows
 * that pass are saved through the matching DAO, the tab unread flags are raised, and the change
 * events are posted. reportAppInfo only logs its result code.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.constants.ApiEndpoints;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.database.BroadcastMessageDao;
import com.quarinor.zlapp.database.ChatMessageDao;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.MessageChangedEvent;
import com.quarinor.zlapp.events.NewMessageEvent;
import com.quarinor.zlapp.events.UnreadMessageEvent;
import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.quarinor.zlapp.models.cloud.CloudAppInfoPostModel;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.models.community.ChatMessageGetModel;
import com.quarinor.zlapp.net.CloudApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息同步：把推送服务上的账号消息、广播消息和私信拉到本地数据库，并上报本机推送 id。
 * Each sync asks only for messages above the highest id already stored for the account; new rows
 * raise the unread flags of their tab and post MessageChangedEvent, UnreadMessageEvent and
 * NewMessageEvent so the message screens and the red dots refresh.
 */
public class MessageSyncManager {
    private static final String TAG = "MessageSyncManager";
    /**
     * The status these callbacks treat as success. Any other code drops the reply without touching
     * the database.
     */
    private static final int CODE_OK = 10;
    /**
     * The producer and type codes are compared as strings, because markUnread converts getProducer
     * and getType with String.valueOf.
     */
    private static final String PRODUCER_SYSTEM = "1";
    private static final String PRODUCER_CLOUD = "2";
    private static final String TYPE_PRIVATE_LETTER = "1004";

    private static MessageSyncManager instance;

    private MessageSyncManager() {
    }

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized MessageSyncManager getInstance() {
        if (instance == null) {
            instance = new MessageSyncManager();
        }
        return instance;
    }

    /**
     * Reports the push client id of this install: status "1" after a login, "0" after a logout.
     */
    public void reportAppInfo(String clientId, String local, String status) {
        Map<String, String> params = CloudAppInfoPostModel.getRequestParamsString(
                BussinessCheckUpdateModel.APPID_FXLY_ANDROID,
                AppInfoUtils.getVersionName(ZLApplication.getInstance()), clientId, local, status);
        CloudApi.postAppInfo(CloudAppInfoPostModel.getRequestUrl(), params,
                AppPreferences.getInstance().getAccessToken(), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        // The result is only logged: a failed report is not retried and does not
                        // reach the caller.
                        FileLogger.verbose(TAG, "reportAppInfo " + code);
                    }
                });
    }

    /** Fetches the account's own messages (system, cloud and private-letter notices). */
    public void syncAccountMessages() {
        // Without a cloud login no request is sent, and nothing is stored.
        if (!AppPreferences.getInstance().isCloudLoggedIn()) {
            return;
        }
        // The name is read before the request, so rows are saved under the account that asked,
        // even if the login changes before the reply arrives.
        final String userName = currentUserName();
        // The cursor is the highest stored id. For example, if the largest stored id is 42, the
        // request carries msgid "42".
        CloudApi.getMessages(ApiEndpoints.pushAppMessageUrl,
                sinceParams(MessageDao.getInstance().getMaxId()),
                AppPreferences.getInstance().getAccessToken(), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        // Thanks to the short-circuit, the cast is only reached when code is
                        // CODE_OK. An empty batch returns with no write and no events.
                        if (code != CODE_OK || !hasMessages((CloudGetMessageModel.Response) data)) {
                            return;
                        }
                        CloudGetMessageModel.Response response = (CloudGetMessageModel.Response) data;
                        // The rows are stored before the flags and events, so listeners that read
                        // the database see them.
                        MessageDao.getInstance().insertMessages(response, userName);
                        markUnread(response);
                        notifyChanged();
                    }
                });
    }

    /** Fetches the messages sent to every user; they show in the notification tab. */
    public void syncBroadcastMessages() {
        if (!AppPreferences.getInstance().isCloudLoggedIn()) {
            return;
        }
        final String userName = currentUserName();
        CloudApi.getMessages(ApiEndpoints.pushBroadcastMessageUrl,
                sinceParams(BroadcastMessageDao.getInstance().getMaxBroadcastId()),
                AppPreferences.getInstance().getAccessToken(), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        if (code != CODE_OK || !hasMessages((CloudGetMessageModel.Response) data)) {
                            return;
                        }
                        BroadcastMessageDao.getInstance().saveMessages(
                                (CloudGetMessageModel.Response) data, userName);
                        // Every non-empty broadcast batch raises only the notification flag; the
                        // messages are not split by producer or type.
                        AppPreferences.getInstance().setNotificationUnread(true);
                        notifyChanged();
                    }
                });
    }

    /** Fetches the private chats of the community account; they show in the private-letter tab. */
    public void syncChatMessages() {
        if (!AppPreferences.getInstance().isCloudLoggedIn()) {
            return;
        }
        final String userName = currentUserName();
        // Captured before the request so the reply handler can tell whether saving added newer
        // chats.
        final int maxChatId = ChatMessageDao.getInstance().getMaxChatId();
        // The cursor goes straight into the query string as since_id, not through a params map.
        CloudApi.getChatMessages(ServiceUrls.bbsChatsUrl + "?since_id=" + maxChatId,
                AppPreferences.getInstance().getAccessToken(), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        // A success can carry a null body, which counts as nothing new.
                        if (code != CODE_OK || data == null) {
                            return;
                        }
                        ChatMessageDao.getInstance().saveMessages((ChatMessageGetModel.Response) data,
                                userName, AppPreferences.getInstance().getUid());
                        // The flag and events follow only if the stored maximum rose. For example,
                        // 120 before and 125 after raises the flag, while a batch that leaves it
                        // at 120 posts nothing.
                        if (ChatMessageDao.getInstance().getMaxChatId() > maxChatId) {
                            AppPreferences.getInstance().setPrivateMessageUnread(true);
                            notifyChanged();
                        }
                    }
                });
    }

    private static String currentUserName() {
        return StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername());
    }

    private static Map<String, String> sinceParams(int maxId) {
        Map<String, String> params = new HashMap<>();
        params.put("msgid", String.valueOf(maxId));
        return params;
    }

    private static boolean hasMessages(CloudGetMessageModel.Response response) {
        // A null reply, a null list and an empty list all count as nothing new.
        return response != null && response.getMessage() != null && response.getMessage().size() > 0;
    }

    /** Raises the unread flag of each tab that received a message, as the tabs split them. */
    private static void markUnread(CloudGetMessageModel.Response response) {
        for (int i = 0; i < response.getMessage().size(); i++) {
            CloudGetMessageModel.MessageResponseBean content = response.getMessage().get(i).getMsgContent();
            // A message without content raises no flag.
            if (content == null) {
                continue;
            }
            String producer = String.valueOf(content.getProducer());
            String type = String.valueOf(content.getType());
            // The producer is checked first, so a producer "1" message goes to the notification
            // tab whatever its type. For example, producer "2" with type "1004" raises the private
            // flag, producer "3" with "1004" raises none, and producer "2" with "1001" raises the
            // message flag.
            if (PRODUCER_SYSTEM.equals(producer)) {
                AppPreferences.getInstance().setNotificationUnread(true);
            } else if (TYPE_PRIVATE_LETTER.equals(type)) {
                if (PRODUCER_CLOUD.equals(producer)) {
                    AppPreferences.getInstance().setPrivateMessageUnread(true);
                }
            } else {
                AppPreferences.getInstance().setMessageUnread(true);
            }
        }
    }

    private static void notifyChanged() {
        // All three events are posted together on each change, in this order.
        EventBus.getDefault().post(new MessageChangedEvent());
        EventBus.getDefault().post(new UnreadMessageEvent());
        EventBus.getDefault().post(new NewMessageEvent());
    }
}
