/*
 * Opens the chat through WskCS.init with the user's fields passed directly, reusing
 * WskCSJobsTest's server setup and its waitFor. It checks that init starts WskCSService and reads
 * the appid from the key. It then builds the chat from the intent toWSKCS starts and waits for the
 * one seeded history message. A push broadcast must then raise the list to two items.
 */
package com.torretro.wskcss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.ChatStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WskCSTest {

    @Test
    public void chatScreenOpensAndShowsPushedMessage() {
        HomeNetwork.join();
        Application app = RuntimeEnvironment.getApplication();
        WskCSJobsTest.pointAtStandIns(app);
        ChatStandIn.reply("42", "u-1001", "您好");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WskCS.init(app, "u-1001", "Tester", Base64.encodeToString("zlapp:42".getBytes(), Base64.NO_WRAP));
        assertEquals(WskCSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The key encodes zlapp:42, and the appid is the part after the colon.
        assertEquals("42", WskCS.getAppid());

        WskCS.toWSKCS(host, "在线客服");
        Intent intent = shadowOf(host).getNextStartedActivity();
        WskCSActivity chat = Robolectric.buildActivity(WskCSActivity.class, intent).setup().get();
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.rv_messages);
        WskCSJobsTest.waitFor(() -> messages.getAdapter().getItemCount() == 1); // the history

        Intent push = new Intent(WskCSPushBR.ACTION_PUSH);
        push.putExtra(WskCSPushBR.EXTRA_DATA_TYPE, WskCSPushBR.DATA_TYPE_SINGLE);
        // The JSON nests the message under pushData.messageVo, the same path Notifier reads.
        push.putExtra(WskCSPushBR.EXTRA_DATA, "{\"id\":7,\"pushData\":{\"messageVo\":{\"messageType\":\"text\","
                + "\"messageContent\":\"您好 /::)\",\"senderType\":2,\"createDate\":1700000000000}}}");
        // The ordered broadcast is delivered on the main looper, so idling lets the open chat's
        // receiver add the message before the count is checked.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, messages.getAdapter().getItemCount());
    }
}
