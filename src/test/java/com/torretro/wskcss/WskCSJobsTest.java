/*
 * Exercises the chat SDK through its caller SupportChat, against the ChatStandIn chat server and
 * the ChatPushNode push node at StandIns.ADDRESS. setUp rewrites the app's manifest meta-data so
 * the SDK reaches those servers. Tests seed conversations with ChatStandIn.reply, sign in, build
 * the chat from the intent the SDK starts, and drive it with clicks and touches. The helpers share
 * the main looper: waitFor polls while idling it, and shown and row force a layout pass on the
 * message list so that its view holders exist. The pick field carries the picker's intent from
 * openPicker to pickerDone.
 */
package com.torretro.wskcss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.ChatPushNode;
import com.quarinor.standins.ChatStandIn;
import com.quarinor.standins.StandIns;
import com.torretro.wskcss.PhoneImage.MultiImageSelectorActivity;
import com.torretro.wskcss.bean.UserInfo;
import com.torretro.wskcss.bean.WskCsUIConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    /**
     * Base URL of the chat server; loaded page and voice URLs are checked as SERVER followed by
     * the path that ChatStandIn.share returns.
     */
    private static final String SERVER = "http://" + StandIns.ADDRESS + ":" + ChatStandIn.PORT + "/app/";

    /**
     * Set only by signIn, so tearDown destroys a service only in tests that built one.
     */
    private ServiceController<WskCSService> service;
    /**
     * The intent the chat started the picker with. pickerDone passes this same intent back so
     * Robolectric can match it to its request code.
     */
    private Intent pick;

    @Before
    public void setUp() {
        HomeNetwork.join();
        app = RuntimeEnvironment.getApplication();
        pointAtStandIns(app);
    }

    /** The manifest's meta-data name the chat servers at 127.0.0.1 (the stand-ins' address in CI): follow the run's address. */
    static void pointAtStandIns(Application app) {
        // Editing the package info that Robolectric serves to the app makes these values the
        // meta-data the SDK reads, not the addresses in the manifest.
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        settings.putString("com.torretro.wskcss.WSK_SERVER", SERVER);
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
        // The server keys users as namespace/openId; APP_KEY holds zlapp:42, so this user is
        // stored as zlapp/wx-1001.
        waitFor(() -> ChatStandIn.USERS.containsKey("zlapp/wx-1001"));
        assertEquals("张三", ChatStandIn.USERS.get("zlapp/wx-1001").get("customerName"));
        // The newest connection belongs to this sign-in. Its userid is "h-" + openId + "-" +
        // appid, giving h-wx-1001-42.
        Map<String, String> query = ChatPushNode.CONNECTIONS.get(ChatPushNode.CONNECTIONS.size() - 1);
        assertEquals("h-wx-1001-42", query.get("userid"));
        assertEquals(WskCS.getUuid(), query.get("uuid"));
        assertEquals("android", query.get("platform"));
    }

    @Test
    public void chatShowsHistorySendsTypedTextAndKeepsEmptyOut() {
        // Seeded before sign-in, so the message is already in the history the chat loads when it
        // opens.
        ChatStandIn.reply("42", "wx-2001", "您好，请问有什么可以帮您？");
        SupportChat.signIn(app, "wx-2001", "张三");
        Activity chat = openChat();
        waitFor(() -> shown(chat).contains("您好，请问有什么可以帮您？"));

        EditText field = chat.findViewById(R.id.et_msg);
        // Whitespace-only text hides the send button and leaves the "more" button showing, so a
        // blank message cannot be sent.
        field.setText("  ");
        assertEquals(View.GONE, chat.findViewById(R.id.chat_send_btn).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bt_more).getVisibility());
        field.setText("路由器连不上网");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // The same list object is checked on each poll, so it also reflects messages stored after
        // this call: the seeded reply at index 0 and the typed text at index 1.
        List<Map<String, Object>> stored = ChatStandIn.conversation("42", "wx-2001");
        waitFor(() -> stored.size() == 2 && shown(chat).contains("路由器连不上网"));
        assertEquals("路由器连不上网", stored.get(1).get("messageContent"));
        // Sending clears the input field.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void lightStatusBarTextAsConfiguredShowsOnTheChat() {
        SupportChat.signIn(app, "wx-2101", "张三");
        // Changed after init and before the chat is built, so the new chat activity sees the
        // setting.
        WskCS.getUIConfig().setStatusBarTextDark(false); // the caller's dark status bar wants light text
        Activity chat = openChat();
        // Masking with the flag gives 0 only when the light-status-bar flag, which asks for dark
        // text, is off.
        assertEquals(0, chat.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void configuredBubbleBackgroundShowsOnTheUsersMessages() {
        SupportChat.signIn(app, "wx-2201", "张三");
        WskCsUIConfig ui = new WskCsUIConfig();
        ui.setCustomerChatBgDraweableId(R.drawable.wskcss_chat_right_news_bg); // the caller's bubble
        // The whole config is replaced before the chat opens.
        WskCS.configUI(ui);
        Activity chat = openChat();
        ((EditText) chat.findViewById(R.id.et_msg)).setText("你好");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitFor(() -> shown(chat).contains("你好"));
        // The two drawables are separate instances, so the test compares their constant states,
        // which match when they come from the same resource.
        assertEquals(chat.getDrawable(R.drawable.wskcss_chat_right_news_bg).getConstantState(),
                row(chat, 0, R.id.ll_right_content).getBackground().getConstantState());
    }

    @Test
    public void pickedImageIsUploadedAndShows() throws Exception {
        // Inserted into the media store so the picker's grid lists it.
        File photo = photo("IMG_0001.png", 40, 30);
        SupportChat.signIn(app, "wx-3001", "张三");
        Activity chat = openChat();

        Activity picker = openPicker(chat, R.id.iv_pic, 1); // cell 0 is the camera
        // Confirms the selection, which sets the picker's result.
        picker.findViewById(R.id.tv_title_right).performClick();
        pickerDone(chat, picker);

        List<Map<String, Object>> stored = ChatStandIn.conversation("42", "wx-3001");
        waitFor(() -> !stored.isEmpty());
        assertEquals("image", stored.get(0).get("messageType"));
        String url = (String) stored.get(0).get("messageUrl");
        // The stored URL ends with width*height and the extension, so the 40x30 PNG gives
        // "_40*30.png".
        assertTrue(url, url.endsWith("_40*30.png"));
        // The downloaded bytes must equal the file's bytes, so the upload stored the image
        // unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        // shown is called only for its layout pass. The row must show the image with its sending
        // spinner hidden, which means the upload has finished.
        waitFor(() -> shown(chat) != null && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.iv_right).isShown()
                && !list.getChildAt(0).findViewById(R.id.pb_right_sending).isShown());
    }

    @Test
    public void photoFromTheCameraIsSent() throws Exception {
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter lets the capture intent
        // resolve in Robolectric's package manager.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera"); // the phone's camera app
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        SupportChat.signIn(app, "wx-3101", "张三");
        Activity chat = openChat();

        Activity picker = openPicker(chat, R.id.iv_camera, 0); // the panel's camera button
        Intent shot = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo itself, a 64x48 JPEG, to the file named by EXTRA_OUTPUT. It
        // then returns RESULT_OK with no data, as a camera app that writes to EXTRA_OUTPUT does.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null);
        pickerDone(chat, picker);

        List<Map<String, Object>> stored = ChatStandIn.conversation("42", "wx-3101");
        waitFor(() -> !stored.isEmpty());
        // The 64x48 JPEG gives the suffix "_64*48.jpg".
        assertTrue(((String) stored.get(0).get("messageUrl")).endsWith("_64*48.jpg"));
    }

    @Test
    public void unknownAppKeyIsRefusedAndThePickedImageShowsFailed() throws Exception {
        UserInfo user = new UserInfo();
        user.setOpenId("wx-3201");
        WskCS.init(app, Base64.encodeToString("otherapp:77".getBytes(), Base64.NO_WRAP), user); // a key this server doesn't serve
        // Waiting for the update request ensures the server has already answered before the test
        // checks that it stored no user.
        waitFor(() -> ChatStandIn.RECEIVED.stream().anyMatch(r -> r.startsWith("open/customer/update?")));
        assertFalse(ChatStandIn.USERS.containsKey("otherapp/wx-3201"));
        photo("IMG_0002.png", 20, 20);
        Activity chat = openChat();
        // The file count before the upload. After the upload the count is unchanged, although an
        // upload request did arrive, so the refused key stored nothing.
        int files = ChatStandIn.FILES.size();

        Activity picker = openPicker(chat, R.id.iv_pic, 1);
        picker.findViewById(R.id.tv_title_right).performClick();
        pickerDone(chat, picker);
        // The failed marker shows on the image row once the upload is refused.
        waitFor(() -> row(chat, 0, R.id.iv_right_failed).isShown());
        assertTrue(ChatStandIn.RECEIVED.stream().anyMatch(r -> r.startsWith("open/upload?")));
        assertEquals(files, ChatStandIn.FILES.size());
        assertTrue(ChatStandIn.conversation("77", "wx-3201").isEmpty());
    }

    @Test
    public void tappedImageOpensFullScreenAndSwipesThroughTheChatsImages() throws Exception {
        // Two images are seeded oldest first: a.png at 40x30, then b.png at 60x20.
        ChatStandIn.reply("42", "wx-6001", "image", null, "messageUrl", ChatStandIn.share("a.png", png(40, 30)));
        ChatStandIn.reply("42", "wx-6001", "image", null, "messageUrl", ChatStandIn.share("b.png", png(60, 20)));
        SupportChat.signIn(app, "wx-6001", "张三");
        Activity chat = openChat();
        waitFor(() -> ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter().getItemCount() == 2);

        // Row 0 is the newest message, b.png.
        row(chat, 0, R.id.iv_left).performClick(); // the newest
        Activity viewer = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView count = viewer.findViewById(R.id.tv_count);
        // The counter reads position/total in chat order, oldest first, so the tapped b.png is
        // 2/2.
        assertEquals("2/2", count.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        // wide() is true when width > 2 * height: 60x20 gives 60 > 40, true; 40x30 gives 40 > 60,
        // false.
        waitFor(() -> wide(pager) == Boolean.TRUE); // the tapped 60x20 image, from the server
        // Passing false skips the smooth scroll, so page 0 is in view at once and the counter
        // updates immediately.
        pager.setCurrentItem(0, false);
        assertEquals("1/2", count.getText().toString());
        waitFor(() -> wide(pager) == Boolean.FALSE); // the 40x30 one
    }

    @Test
    public void wideImageFillsTheMaximumWidth() throws Exception {
        ChatStandIn.reply("42", "wx-6101", "image", null, "messageUrl", ChatStandIn.share("banner.png", png(400, 50)));
        SupportChat.signIn(app, "wx-6101", "张三");
        Activity chat = openChat();
        waitFor(() -> ((ImageView) row(chat, 0, R.id.iv_left)).getDrawable() != null);
        ImageView image = (ImageView) row(chat, 0, R.id.iv_left);
        // A 400x50 banner is 8:1, so its width reaches the cap and its height is the cap / 8,
        // using integer division.
        assertEquals(image.getMaxWidth(), image.getWidth()); // 8:1, as the banner
        assertEquals(image.getMaxWidth() / 8, image.getHeight());
    }

    /** Whether the page in view shows a wide image (null while it loads). */
    private static Boolean wide(ViewPager pager) {
        // The page in view is the child whose left edge equals the pager's scroll offset. If that
        // child has no drawable yet, or no child matches, the result is null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable photo = ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable();
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && photo != null) {
                return photo.getIntrinsicWidth() > 2 * photo.getIntrinsicHeight();
            }
        }
        return null;
    }

    @Test
    public void tappedNewsOpensItsPageAndKeepsItTurnedSideways() throws Exception {
        // share stores the bytes and returns a path relative to SERVER, which is why the WebView's
        // URL is SERVER + page.
        String page = ChatStandIn.share("guest-wifi.html", "<h1>访客Wi-Fi</h1>".getBytes(StandardCharsets.UTF_8));
        String cover = ChatStandIn.share("cover.png", png(40, 30));
        ChatStandIn.reply("42", "wx-7001", "news", "三步开通访客网络", "fileTitle", "访客Wi-Fi", "picUrl", cover, "messageUrl", page);
        SupportChat.signIn(app, "wx-7001", "张三");
        Activity chat = openChat();
        // The cover path appearing among the received requests shows the chat fetched the news
        // picture.
        waitFor(() -> shown(chat).contains("访客Wi-Fi") && ChatStandIn.RECEIVED.contains(cover));

        row(chat, 0, R.id.ll_left_content).performClick();
        ActivityController<WebViewActivity> web =
                Robolectric.buildActivity(WebViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        assertEquals("访客Wi-Fi", ((TextView) web.get().findViewById(R.id.tv_title)).getText().toString());
        // The WebView is the first child of fl_content, added at runtime rather than by the
        // layout.
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals(SERVER + page, shadowOf(view).getLastLoadedUrl());

        RuntimeEnvironment.setQualifiers("+land"); // turned sideways: the page is built anew
        // After recreation under the landscape qualifier, the new WebView must load the same URL
        // again.
        web.recreate();
        view = (WebView) ((ViewGroup) web.get().findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals(SERVER + page, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void receivedVoiceShowsItsLengthAndPlays() throws Exception {
        String clip = ChatStandIn.share("answer.amr", "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
        ChatStandIn.reply("42", "wx-8001", "voice", null, "messageUrl", clip, "duration", 12);
        List<DataSource> played = new ArrayList<>(); // what the phone's player is handed; its clip lasts 12 s
        // Each data source the player is given is recorded, and every clip reports 12000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(12000, 0);
        });
        SupportChat.signIn(app, "wx-8001", "张三");
        Activity chat = openChat();
        // The duration of 12 is shown as "12''".
        waitFor(() -> shown(chat).contains("12''"));

        row(chat, 0, R.id.ll_left_content).performClick();
        // While the clip plays, the voice icon is an AnimationDrawable.
        waitFor(() -> !played.isEmpty() && ((ImageView) row(chat, 0, R.id.iv_left_voice)).getDrawable() instanceof AnimationDrawable);
        assertEquals(DataSource.toDataSource(SERVER + clip), played.get(0));
        // Idling 13 s of looper time, past the 12 s clip, lets completion run, and the icon stops
        // animating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(((ImageView) row(chat, 0, R.id.iv_left_voice)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void voiceReleasedAfterACancelledPressIsSent() throws Exception {
        // Both permissions are granted so the record button can record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SupportChat.signIn(app, "wx-8101", "张三");
        Activity chat = openChat();
        chat.findViewById(R.id.bt_record_input).performClick();
        View record = chat.findViewById(R.id.rb_record);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        touch(record, MotionEvent.ACTION_MOVE, -150); // slid up: cancelled
        // The first press ends slid up and sends nothing. The second press is held 1.1 s and then
        // released in place.
        touch(record, MotionEvent.ACTION_UP, -150);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(1100); // held past the shortest clip
        touch(record, MotionEvent.ACTION_UP, 10);
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        // Exactly one message, with a duration shown, proves that only the second press was sent.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(chat, 0, R.id.tv_right_duration).isShown());
    }

    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and event times are the same instant, and x stays at 10; only y and the action
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
        // Idling after each touch keeps every event's posted work in order.
        shadowOf(Looper.getMainLooper()).idle(); // what the touch posted runs before the next one
    }

    @Test
    public void pushWhileChatClosedReachesTheAppAndIsAcknowledged() {
        ChatStandIn.reply("42", "wx-4001", "您的工单已受理");
        signIn("wx-4001");
        // A reply stored before sign-in arrives as the offline list. Notifier shows the count and
        // the last message: "1条新消息：您的工单已受理".
        waitFor(() -> "1条新消息：您的工单已受理".equals(ShadowToast.getTextOfLatestToast()));

        // reply returns the stored message, whose id must come back to the node as the
        // acknowledgement of the live push.
        Map<String, Object> push = ChatStandIn.reply("42", "wx-4001", "师傅明天上午上门");
        waitFor(() -> "师傅明天上午上门".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ChatPushNode.ACKS.contains(push.get("id")));
    }

    @Test
    public void stopEndsTheConnection() {
        signIn("wx-5001");
        // After the stop, the node drops the client and lists it in NO_OFFLINE. A later reply is
        // then not queued as offline for it.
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
        // Only created, not started; tearDown destroys it.
        service = Robolectric.buildService(WskCSService.class).create();
        SupportChat.signIn(app, openId, "张三");
        // Three seconds of looper time cover the 2 s delay after a first init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ChatPushNode.CLIENTS.containsKey("h-" + openId + "-42"));
    }

    private Activity openChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SupportChat.openChat(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        shadowOf(host).clearNextStartedActivities(); // the for-result log holds it too
        // The chat is built from the SDK's own intent, so the extras toWSKCS sets, such as the
        // title, reach it.
        return Robolectric.buildActivity(WskCSActivity.class, intent).setup().get();
    }

    /** Opens the image picker from the chat's "more" panel and taps a cell of its grid. */
    private Activity openPicker(Activity chat, int button, int cell) {
        // The "more" panel holds both the gallery and camera buttons that the callers pass in.
        chat.findViewById(R.id.bt_more).performClick();
        chat.findViewById(button).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, cell, cell);
        return picker;
    }

    private void pickerDone(Activity chat, Activity picker) {
        // receiveResult looks up the request code by the saved intent and delivers the picker's
        // code and data to the chat.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A view of the message at this position (0 the newest), after a layout pass. */
    private static View row(Activity chat, int position, int id) {
        // Without the layout pass, findViewHolderForAdapterPosition can return null for a row not
        // yet laid out.
        shown(chat);
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A photo in the phone's media store. */
    private File photo(String name, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(png(width, height));
        }
        // The DATA column gives the file path the media store chose for the inserted row.
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return new File(row.getString(0));
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An image of the given size is encoded as PNG in memory, so its dimensions can be checked
        // in URLs and in the viewer.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The texts the message list shows, after a layout pass. */
    private static List<String> shown(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        // An exact 1080x1920 measure and layout binds the rows that fit on that screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A TextView is recorded only if it is shown and is not walked further; hidden views are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 100 polls of 100 ms, about 10 s, idling the main looper after each sleep; the
        // final assertion fails if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void imageViewerTurnedSidewaysStillShowsTheTappedImage() throws Exception {
        ChatStandIn.reply("42", "wx-6201", "image", null, "messageUrl", ChatStandIn.share("c.png", png(60, 20)));
        SupportChat.signIn(app, "wx-6201", "张三");
        Activity chat = openChat();
        waitFor(() -> ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter().getItemCount() == 1);

        row(chat, 0, R.id.iv_left).performClick();
        ActivityController<ShowImageActivity> viewer =
                Robolectric.buildActivity(ShowImageActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        waitFor(() -> wide(viewer.get().findViewById(R.id.pager)) == Boolean.TRUE);
        // The viewer is rebuilt under the landscape qualifier and must again show the wide 60x20
        // image.
        RuntimeEnvironment.setQualifiers("+land"); // turned sideways: the viewer is built anew
        viewer.recreate();
        waitFor(() -> wide(viewer.get().findViewById(R.id.pager)) == Boolean.TRUE);
    }
}
