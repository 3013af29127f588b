package com.torretro.wskcss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.ChatPushNode;
import com.quarinor.standins.ChatStandIn;
import com.quarinor.standins.StandIns;
import com.torretro.wskcss.PhoneImage.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The chat SDK's jobs, from its caller (SupportChat) to the chat server and push node stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WskCSJobsTest {

    private Application app;
    private ServiceController<WskCSService> service;

    @Before
    public void setUp() {
        HomeNetwork.join();
        app = RuntimeEnvironment.getApplication();
        pointAtStandIns(app);
    }

    /** The manifest's meta-data name the chat servers at 127.0.0.1 (the stand-ins' address in CI): follow the run's address. */
    static void pointAtStandIns(Application app) {
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        settings.putString("com.torretro.wskcss.WSK_SERVER", "http://" + StandIns.ADDRESS + ":" + ChatStandIn.PORT + "/app/");
        settings.putString("com.torretro.wskcss.WSK_NODE_SERVER", "http://" + StandIns.ADDRESS + ":" + ChatPushNode.PORT + "/");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void initWithUserReachesServerAndConnectsPush() {
        signIn("wx-1001");
        waitFor(() -> ChatStandIn.USERS.containsKey("zlapp/wx-1001"));
        assertEquals("张三", ChatStandIn.USERS.get("zlapp/wx-1001").get("customerName"));
        Map<String, String> query = ChatPushNode.CONNECTIONS.get(ChatPushNode.CONNECTIONS.size() - 1);
        assertEquals("h-wx-1001-42", query.get("userid"));
        assertEquals(WskCS.getUuid(), query.get("uuid"));
        assertEquals("android", query.get("platform"));
    }

    @Test
    public void chatShowsHistorySendsTypedTextAndKeepsEmptyOut() {
        ChatStandIn.reply("42", "wx-2001", "您好，请问有什么可以帮您？");
        SupportChat.signIn(app, "wx-2001", "张三");
        Activity chat = openChat();
        waitFor(() -> shown(chat).contains("您好，请问有什么可以帮您？"));

        EditText field = chat.findViewById(R.id.et_msg);
        field.setText("  ");
        assertEquals(View.GONE, chat.findViewById(R.id.chat_send_btn).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bt_more).getVisibility());
        field.setText("路由器连不上网");
        chat.findViewById(R.id.chat_send_btn).performClick();
        List<Map<String, Object>> stored = ChatStandIn.conversation("42", "wx-2001");
        waitFor(() -> stored.size() == 2 && shown(chat).contains("路由器连不上网"));
        assertEquals("路由器连不上网", stored.get(1).get("messageContent"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void pickedImageIsUploadedAndShows() throws Exception {
        ContentValues values = new ContentValues(); // a photo in the phone's media store
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        File photo;
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            photo = new File(row.getString(0));
        }
        SupportChat.signIn(app, "wx-3001", "张三");
        Activity chat = openChat();

        chat.findViewById(R.id.bt_more).performClick();
        chat.findViewById(R.id.iv_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        grid.performItemClick(null, 1, 1); // cell 0 is the camera
        picker.findViewById(R.id.tv_title_right).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        List<Map<String, Object>> stored = ChatStandIn.conversation("42", "wx-3001");
        waitFor(() -> !stored.isEmpty());
        assertEquals("image", stored.get(0).get("messageType"));
        String url = (String) stored.get(0).get("messageUrl");
        assertTrue(url, url.endsWith("_40*30.png"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        waitFor(() -> shown(chat) != null && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.iv_right).isShown()
                && !list.getChildAt(0).findViewById(R.id.pb_right_sending).isShown());
    }

    @Test
    public void pushWhileChatClosedReachesTheAppAndIsAcknowledged() {
        ChatStandIn.reply("42", "wx-4001", "您的工单已受理");
        signIn("wx-4001");
        waitFor(() -> "1条新消息：您的工单已受理".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> push = ChatStandIn.reply("42", "wx-4001", "师傅明天上午上门");
        waitFor(() -> "师傅明天上午上门".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ChatPushNode.ACKS.contains(push.get("id")));
    }

    @Test
    public void stopEndsTheConnection() {
        signIn("wx-5001");
        WskCS.stopReceiverPushService(app, false);
        waitFor(() -> !ChatPushNode.CLIENTS.containsKey("h-wx-5001-42"));
        assertTrue(ChatPushNode.NO_OFFLINE.containsKey("h-wx-5001-42"));
        ChatStandIn.reply("42", "wx-5001", "还在吗？");
        assertFalse(ChatPushNode.OFFLINE.containsKey("h-wx-5001-42"));
    }

    /**
     * The caller signs its user in while the SDK's push service runs (the system runs it; Robolectric
     * starts none by itself), then the service connects: at once for a changed user, 2 s after a first init.
     */
    private void signIn(String openId) {
        service = Robolectric.buildService(WskCSService.class).create();
        SupportChat.signIn(app, openId, "张三");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ChatPushNode.CLIENTS.containsKey("h-" + openId + "-42"));
    }

    private Activity openChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SupportChat.openChat(host);
        return Robolectric.buildActivity(WskCSActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The texts the message list shows, after a layout pass. */
    private static List<String> shown(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
