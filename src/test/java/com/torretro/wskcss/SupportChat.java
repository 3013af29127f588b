package com.torretro.wskcss;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Base64;
import android.widget.Toast;

import com.torretro.wskcss.bean.ReceivePush;
import com.torretro.wskcss.bean.UserInfo;

import java.util.List;

/**
 * The chat SDK's caller, as an app uses it: it signs its user in to customer service, opens the chat
 * and shows the agent's messages that come while the chat is closed.
 */
public final class SupportChat {

    /** The app key the customer-service console gives the app: Base64 of namespace:appid. */
    static final String APP_KEY = Base64.encodeToString("zlapp:42".getBytes(), Base64.NO_WRAP);

    private SupportChat() {
    }

    static void signIn(Context context, String openId, String name) {
        UserInfo user = new UserInfo();
        user.setOpenId(openId);
        user.setCustomerName(name);
        WskCS.init(context, APP_KEY, user);
        context.registerReceiver(new Notifier(), new IntentFilter(WskCSPushBR.ACTION_PUSH));
    }

    static void openChat(Context context) {
        WskCS.toWSKCS(context, "在线客服");
    }

    /** Shows a pushed message (or the count and last of the offline ones) as a toast. */
    static class Notifier extends WskCSPushBR {

        @Override
        public void onReceiverPush(Context context, ReceivePush push) {
            Toast.makeText(context, push.getPushData().getMessageVo().getMessageContent(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReceiverOffLinePushs(Context context, List<ReceivePush> pushes) {
            String last = pushes.get(pushes.size() - 1).getPushData().getMessageVo().getMessageContent();
            Toast.makeText(context, pushes.size() + "条新消息：" + last, Toast.LENGTH_LONG).show();
        }
    }
}
