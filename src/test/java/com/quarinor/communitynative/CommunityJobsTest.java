/*
 * Drives the community screens end to end under Robolectric. Most tests sign a member in through
 * Community.member, open a screen by tapping or through Community.open, and act on its views. Each
 * then checks both the screen and what CommunityStandIn recorded, such as received request lines,
 * threads, replies, reports, chats and scores. CommunityStandIn's data and the open screens carry
 * over between tests, so several tests remove the data they add in finally blocks, and
 * closeScreens runs after each test. Some tests reach private fragment fields through
 * ReflectionHelpers, so renaming those fields breaks them at run time, not at compile time.
 */
package com.quarinor.communitynative;

import static com.quarinor.communitynative.Community.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import com.tencent.smtt.sdk.WebView;
import android.support.v4.app.FragmentActivity;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.quarinor.communitynative.fragments.ImageBrowseFragment;
import com.quarinor.communitynative.jsbridge.FXJSBridge;
import com.quarinor.communitynative.model.PlateClassificationModel;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.views.ThreadDetailView;
import com.quarinor.communitynative.views.editor.PhotoTextMixedEditor;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.services.PointUploadService;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.youth.banner.Banner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quarinor.standins.AccountStandIn;
import com.quarinor.standins.CommunityStandIn;
import com.quarinor.standins.PointsStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The community jobs, each from the community tab or a CommonUtils.gotoFragment call, against CommunityStandIn. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so screens opened by one test
     * are closed through Community.closeAll before the next one begins.
     */
    @After
    public void closeScreens() {
        Community.closeAll();
    }

    /**
     * Loads the community tab and checks that the first CommunityStandIn thread is shown and that
     * a threads list request went out. It then pulls the list up and expects the adapter to grow
     * and a page=2 request to be sent.
     */
    @Test
    public void homeFeedLoadsAndPullingLoadsMore() {
        Community.member("feed-token", "读者甲");
        Activity tab = Community.tab();
        String newest = CommunityStandIn.threads.get(0).title;
        Community.shows(tab, newest);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The item count before the pull is kept so the later check can demand a strictly larger
        // count, not merely a non-empty list.
        int first = list.getAdapter().getItemCount();
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("GET /app/v1/threads?")));
        // Walks up from the list to the nearest SmartRefreshLayout ancestor, because the pull has
        // to be sent to the refresh container. This assumes such an ancestor exists; without one,
        // the walk ends on a non-View parent and fails with a cast or null error.
        View refresh = list;
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        Community.pullUp(refresh, list);
        until("more posts", () -> list.getAdapter().getItemCount() > first);
        // Both substrings are checked on the same request line, so a page=2 on some other endpoint
        // does not count.
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.contains("/app/v1/threads?") && r.contains("page=2")));
    }

    /**
     * One thread screen carries these actions in order: reply, like, collect, follow the author,
     * share and report. Most steps check CommunityStandIn as well as the view, because an
     * on-screen count alone does not show who acted.
     */
    @Test
    public void readThreadReplyLikeCollectFollowShareReport() {
        CommunityStandIn.User me = Community.member("thread-token", "读者乙");
        CommunityStandIn.Thread thread = CommunityStandIn.threads.get(0);
        Activity home = Community.home();
        until("post on the home page", () -> Community.texts(home.getWindow().getDecorView()).contains(thread.title));
        // tapText finds the title on the home page and taps it, and next then returns the screen
        // started from home.
        Community.tapText(home, thread.title);
        Activity screen = Community.next(home);
        Community.shows(screen, thread.title);

        Community.click(screen, R.id.iv_thread_reply);
        // last returns the most recently added view with this id in the decor view, which picks
        // the reply box that just popped up.
        View reply = Community.last(screen.getWindow().getDecorView(), R.id.replyview);
        ((TextView) reply.findViewById(R.id.et_reply)).setText("信道改成 6 以后好多了");
        reply.findViewById(R.id.tv_post).performClick();
        ListView replies = screen.findViewById(R.id.lv_reply);
        until("reply listed", () -> Community.rows(replies).stream().anyMatch(t -> t.contains("信道改成 6 以后好多了")));
        // The newest entry in CommunityStandIn.replies must belong to the signed-in member, which
        // shows the reply was sent with this member's token.
        assertEquals(me.id, CommunityStandIn.replies.get(CommunityStandIn.replies.size() - 1).userId);

        Community.click(screen, R.id.iv_thread_liked);
        // Expecting exactly "1" assumes the first thread starts with no likes, and the collect
        // step assumes no favorites. The collect-list test below removes its own favorites in
        // finally, so this assumption stays true.
        until("liked", () -> "1".equals(Community.text(screen, R.id.tv_thread_liked_count)));
        assertTrue(thread.likes.contains(me.id));
        Community.click(screen, R.id.iv_collected);
        until("collected", () -> "1".equals(Community.text(screen, R.id.tv_collected_count)));
        assertTrue(thread.favorites.contains(me.id));
        Community.click(screen, R.id.iv_follow);
        until("author followed", () -> me.follows.contains(thread.userId));
        ImageView follow = screen.findViewById(R.id.iv_follow);
        // The follow state is read from the source resource of the drawable: once the author is
        // followed, the icon must come from R.mipmap.thread_follow.
        until("follow shown", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.thread_follow);

        Community.click(screen, R.id.iv_right);
        GridView plats = (GridView) Community.last(screen.getWindow().getDecorView(), R.id.gv_shareboard);
        // Clicking position 0 of the share board picks its first platform; the shares == 1 check
        // assumes the thread had not been shared before.
        plats.performItemClick(plats, 0, 0);
        until("share recorded", () -> thread.shares == 1);

        Community.click(screen, R.id.tv_report);
        // The report_other option is chosen, then the reason is typed. The stored report must hold
        // the thread id together with the typed text as its reason.
        Community.pick(screen.findViewById(R.id.optionsview_report).findViewById(R.id.lv_options),
                screen.getString(R.string.report_other));
        Community.type(screen, R.id.et_report, "内容与版块无关");
        Community.click(screen, R.id.tv_actionbar_right);
        until("report stored", () -> CommunityStandIn.reports.stream()
                .anyMatch(r -> r.get("id").equals(thread.id) && "内容与版块无关".equals(r.get("reason"))));
    }

    /**
     * Searches one key and checks each result tab: tab 0 lists posts, tab 1 lists questions and
     * tab 2 lists users, the last backed by a users search request. A reopened screen must then
     * show the key in its history list.
     */
    @Test
    public void searchFindsPostsQuestionsAndUsersAndKeepsHistory() {
        Community.member("search-token", "搜索者");
        Activity home = Community.home();
        Community.click(home, R.id.ll_search);
        Activity search = Community.next(home);
        searchFor(search, "路由");
        Community.shows(search, "路由器使用心得");
        TabLayout tabs = search.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).select();
        Community.shows(search, "路由器 5G 频段信号弱怎么办");
        tabs.getTabAt(2).select();
        Community.shows(search, "路由小助手");
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("GET /app/v1/users/search/路由")));

        // A fresh screen from Community.open with no arguments is used, so the history check reads
        // what was stored rather than the current screen's state.
        Activity again = Community.open(104, null);
        ListView history = again.findViewById(R.id.listView_history);
        until("history kept", () -> Community.rows(history).contains("路由"));
    }

    /**
     * Race check with eleven questions under one key, one more than a page holds. Scrolling to the
     * end asks for page 2, and a new search is typed while that page's answer is still pending.
     * The list may then hold only the other key's question.
     */
    @Test
    public void newQuestionSearchWhileAPageLoadsListsTheNewKeysQuestions() throws Exception {
        CommunityStandIn.User me = Community.member("issue-search-token", "问答搜索者");
        List<CommunityStandIn.Question> asked = pageAndOne(me, "漫游设置", "漫游", "中继组网怎么设置", "中继");
        try {
            Activity search = questionSearch("漫游设置");
            // The eleventh question's title appearing means the first result page has arrived
            // before the scroll.
            Community.shows(search, "漫游设置第11问");
            RecyclerView list = questionList(search);
            // A scroll far past the end reaches the bottom whatever the row heights are, and this
            // triggers the page=2 request that searchAgainAfter waits for.
            list.scrollBy(0, 10000);
            // The next page's answer waits on the main looper while the user searches again.
            searchAgainAfter(search, "中继", "/answers/search/", "page=2");
            until("new key listed", () -> Community.rows(list).stream().anyMatch(t -> t.contains("中继组网怎么设置")));
            assertTrue(Community.rows(list).stream().noneMatch(t -> t.contains("漫游")));
        } finally {
            // The questions added here are removed even if the test fails, so later tests see
            // CommunityStandIn.questions as it was before.
            CommunityStandIn.questions.removeAll(asked);
        }
    }

    /**
     * The same race without paging: the second key is searched after the first key's request has
     * been received but before its answer is handled. The list must end up showing only the second
     * key's question.
     */
    @Test
    public void questionSearchRetypedBeforeItsAnswerListsTheNewKeysQuestions() throws Exception {
        CommunityStandIn.User me = Community.member("issue-retype-token", "改词搜索者");
        List<CommunityStandIn.Question> asked = new ArrayList<>();
        asked.add(CommunityStandIn.ask(me, "访客网络怎么限速", "访客网络", 0, CommunityStandIn.firstTag()));
        asked.add(CommunityStandIn.ask(me, "桥接模式怎么打开", "桥接模式", 0, CommunityStandIn.firstTag()));
        try {
            Activity search = questionSearch("访客网络");
            // The first key's answer waits on the main looper while the user searches again.
            searchAgainAfter(search, "桥接模式", "/answers/search/访客网络");
            RecyclerView list = questionList(search);
            until("new key listed", () -> Community.rows(list).stream().anyMatch(t -> t.contains("桥接模式怎么打开")));
            // noneMatch over all rows shows that the first key's late answer neither replaced nor
            // joined the second key's results.
            assertTrue(Community.rows(list).stream().noneMatch(t -> t.contains("访客网络")));
        } finally {
            CommunityStandIn.questions.removeAll(asked);
        }
    }

    /** Eleven questions under one key, one more than a page holds, and one question under another key. */
    private static List<CommunityStandIn.Question> pageAndOne(CommunityStandIn.User me, String title, String key,
            String otherTitle, String otherKey) {
        // With 11 questions under key and ten per page, key's results span two pages: ten on page
        // 1 and one on page 2. The otherTitle question is the only match for otherKey. All are
        // asked by me with score 0 and the first tag, and the caller removes the returned list
        // afterwards.
        List<CommunityStandIn.Question> asked = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            asked.add(CommunityStandIn.ask(me, title + "第" + i + "问", key, 0, CommunityStandIn.firstTag()));
        }
        asked.add(CommunityStandIn.ask(me, otherTitle, otherKey, 0, CommunityStandIn.firstTag()));
        return asked;
    }

    /** Searches the key from the community home's search bar and turns to the question tab. */
    private static Activity questionSearch(String key) {
        // Goes home, opens the search screen from ll_search, searches the key and selects tab 1,
        // the tab the race tests read their results from.
        Activity home = Community.home();
        Community.click(home, R.id.ll_search);
        Activity search = Community.next(home);
        searchFor(search, key);
        ((TabLayout) search.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        return search;
    }

    /** Types the key into the page's search box and presses enter. */
    private static void searchFor(Activity search, String key) {
        EditText box = search.findViewById(R.id.et_search);
        // Enter is sent as a single ACTION_DOWN event with no ACTION_UP after it, so the screen's
        // search is expected to start on the key press itself.
        box.setText(key);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Searches the key once the stand-in has a request holding all the parts, before its answer is handled. */
    private static void searchAgainAfter(Activity search, String key, String... parts) throws InterruptedException {
        // Polls received every 20 ms, at most 100 times (about 2 seconds), until one request line
        // contains every part; with no parts given, any request ends the wait at once. A timeout
        // ends the loop the same way, so a missing request only shows up later as a failed
        // assertion.
        for (int i = 0; i < 100 && CommunityStandIn.received.stream().noneMatch(
                r -> java.util.Arrays.stream(parts).allMatch(r::contains)); i++) {
            Thread.sleep(20);
        }
        // The fixed 300 ms pause comes after the match is found and before the second search is
        // typed, giving the matched request's answer time to be pending when the new key goes in.
        Thread.sleep(300);
        searchFor(search, key);
    }

    /** The search page's question tab list. */
    private static RecyclerView questionList(Activity search) {
        // The question tab's list is private, so it is reached by reflection: the page2 field of
        // the first fragment, then element 1 of its mSearchListenerList, then that object's
        // mIssueRecyclerView. A renamed field or a reordered listener list breaks this lookup.
        Object types = ReflectionHelpers.getField(
                ((FragmentActivity) search).getSupportFragmentManager().getFragments().get(0), "page2");
        Object issues = ((List<?>) ReflectionHelpers.getField(types, "mSearchListenerList")).get(1);
        return ReflectionHelpers.getField(issues, "mIssueRecyclerView");
    }

    /**
     * Checks that the member's own centre hides the follow button. It then opens another user's
     * centre, follows that user, finds the member in the fan list, and reopens the centre to see
     * the fan count rise by one.
     */
    @Test
    public void userCentresOwnAndAnotherFollowingCountsAFan() {
        CommunityStandIn.User me = Community.member("centre-token", "中心用户");
        CommunityStandIn.User helper = CommunityStandIn.userNamed("路由小助手");
        Activity home = Community.home();
        Community.click(home, R.id.yonghu);
        Activity own = Community.next(home);
        Community.shows(own, "中心用户");
        assertEquals(View.GONE, own.findViewById(R.id.follow).getVisibility());

        // The fan count is taken from CommunityStandIn before following. If the helper has 3 fans,
        // the first centre must show "3" and the reopened one "4".
        int fans = CommunityStandIn.fanCount(helper);
        Bundle args = new Bundle();
        args.putInt("user_id", helper.id);
        Activity other = Community.open(112, args);
        Community.shows(other, "路由小助手");
        until("fans shown", () -> String.valueOf(fans).equals(Community.text(other, R.id.fans_num)));
        Community.click(other, R.id.follow);
        until("followed", () -> me.follows.contains(helper.id));
        Community.click(other, R.id.fans_layout);
        Activity fanList = Community.next(other);
        Community.shows(fanList, "中心用户");
        // Reading the count from a freshly opened screen with the same arguments checks the stored
        // fan count, not the state of the screen already open.
        Activity again = Community.open(112, args);
        until("fan counted", () -> String.valueOf(fans + 1).equals(Community.text(again, R.id.fans_num)));
    }

    /**
     * Marks the first thread as collected before opening the collect list and adds the second only
     * afterwards. Pulling the list down must then bring in the newly collected post.
     */
    @Test
    public void pullingDownTheCollectListShowsAPostCollectedSince() {
        CommunityStandIn.User me = Community.member("collect-token", "收藏用户");
        CommunityStandIn.Thread first = CommunityStandIn.threads.get(0);
        CommunityStandIn.Thread later = CommunityStandIn.threads.get(1);
        // Favorites are edited in CommunityStandIn directly, and the finally block removes both
        // because other tests count favorites on these threads.
        first.favorites.add(me.id);
        try {
            Activity home = Community.home();
            Community.click(home, R.id.yonghu);
            Activity own = Community.next(home);
            Community.click(own, R.id.my_collect);
            Activity collect = Community.next(own);
            Community.shows(collect, first.title);
            later.favorites.add(me.id);
            View refresh = collect.findViewById(R.id.refreshLayout);
            long t = SystemClock.uptimeMillis();
            // The drag is done by hand: a down at y=40, then ten moves from y=80 to y=440 in steps
            // of 40 (timed t+80 to t+440), then an up at y=440 at t+500. This makes a 400-pixel
            // pull down.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
            for (int y = 80; y <= 440; y += 40) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 440, 0));
            Community.shows(collect, later.title);
        } finally {
            first.favorites.remove(me.id);
            later.favorites.remove(me.id);
        }
    }

    /**
     * Opens a chat from another user's centre and sends a message, which must be stored as going
     * from the member to the helper. The helper then answers, and the answer must appear on
     * screen.
     */
    @Test
    public void privateChatSendsAndShowsPushedReply() {
        CommunityStandIn.User me = Community.member("chat-token", "聊天用户");
        CommunityStandIn.User helper = CommunityStandIn.userNamed("路由小助手");
        Community.home();
        Bundle args = new Bundle();
        args.putInt("user_id", helper.id);
        Activity centre = Community.open(112, args);
        Community.shows(centre, "路由小助手");
        Community.click(centre, R.id.sixin);
        Activity chat = Community.next(centre);
        // This screen's own socket: another test's may not have left the server yet.
        io.socket.client.Socket socket = ReflectionHelpers.getField(
                ((FragmentActivity) chat).getSupportFragmentManager().getFragments().get(0), "mSocket");
        // Typing waits until this screen's socket is connected, so both the send and the pushed
        // reply below happen on a connected socket.
        until("push connected", socket::connected);
        Community.type(chat, R.id.et_reply, "你好，想请教信道设置");
        Community.click(chat, R.id.tv_post);
        until("message stored", () -> CommunityStandIn.chats.stream()
                .anyMatch(c -> c.from == me.id && c.to == helper.id && c.message.contains("想请教信道设置")));
        // CommunityStandIn.say sends a message from helper to the member, and shows then checks
        // that the text reaches the open chat.
        CommunityStandIn.say(helper, me, "建议用 1、6、11 信道");
        Community.shows(chat, "建议用 1、6、11 信道");
    }

    /**
     * A second member is signed in after plain, so the chat opened from plain's centre is between
     * the two. The test only needs the chat screen to open and show plain's name.
     */
    @Test
    public void privateChatOpensForAUserWithoutAnAvatar() {
        CommunityStandIn.User plain = Community.member("plain-token", "没有头像的人");
        Community.member("asker-token", "找他聊的人");
        Community.home();
        Bundle args = new Bundle();
        args.putInt("user_id", plain.id);
        Activity centre = Community.open(112, args);
        Community.shows(centre, "没有头像的人");
        Community.click(centre, R.id.sixin);
        Community.shows(Community.next(centre), "没有头像的人");
    }

    /**
     * Publishes a post with one picked image. It picks a section and an entry under it, is refused
     * a too-short title, adds a gallery photo, posts, and checks both the stored thread and that
     * its plate lists it.
     */
    @Test
    public void publishPostWithPickedImageAppearsInItsPlate() throws Exception {
        CommunityStandIn.User me = Community.member("post-token", "发帖用户");
        // Gallery.withPhoto prepares a photo, and the photo grid below reads its first cell.
        Gallery.withPhoto();
        Activity home = Community.home();
        Community.click(home, R.id.post);
        Activity edit = Community.next(home);
        Community.click(edit, R.id.rl_section);
        until("sections", () -> Community.last(edit.getWindow().getDecorView(), R.id.lv_section) != null);
        // Two picks in the newest section list, first the section and then an entry under it; the
        // entry's name must then show on the edit screen.
        Community.pick((ListView) Community.last(edit.getWindow().getDecorView(), R.id.lv_section), "使用交流");
        Community.pick((ListView) Community.last(edit.getWindow().getDecorView(), R.id.lv_section), "玩机分享");
        Community.shows(edit, "玩机分享");

        Community.type(edit, R.id.et_title, "短");
        Community.type(edit, R.id.et_article, "双频合一以后手机总在 2.4G 上");
        Community.click(edit, R.id.tv_actionbar_right);
        // The one-character title is refused with the input_title toast, checked right after the
        // click.
        assertEquals(edit.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());

        Community.type(edit, R.id.et_title, "双频合一要不要开");
        Community.click(edit, R.id.iv_picture);
        Community.pick((ListView) Community.last(edit.getWindow().getDecorView(), R.id.lv_options), edit.getString(R.string.from_gallery));
        GridView photos = (GridView) Community.last(edit.getWindow().getDecorView(), R.id.gridview);
        // getView builds the first photo cell outside the grid, and its rl_select view is clicked
        // to select the photo.
        View cell = photos.getAdapter().getView(0, null, photos);
        cell.findViewById(R.id.rl_select).performClick();
        Community.click(edit, R.id.tv_complete);
        PhotoTextMixedEditor editor = edit.findViewById(R.id.editor);
        // imageCount is read directly from PhotoTextMixedEditor, so the post is sent only after
        // the photo is in the editor.
        until("photo in the editor", () -> editor.imageCount == 1);
        Community.click(edit, R.id.tv_actionbar_right);
        // A new thread is stored at index 0, so the post is found by the member being its author.
        until("posted", () -> CommunityStandIn.threads.get(0).userId == me.id);
        CommunityStandIn.Thread post = CommunityStandIn.threads.get(0);
        assertEquals("双频合一要不要开", post.title);
        // The thumbnail must start with DOMAIN/uploads/, which shows the image was uploaded before
        // the thread was stored. The thumbnail itself doubles as the assertion message.
        assertTrue(post.thumbnails, post.thumbnails.startsWith(CommunityStandIn.DOMAIN + "/uploads/"));

        // The plate screen is opened with the new thread's nodeId as id, plus the section name.
        Bundle plate = new Bundle();
        plate.putInt("id", post.nodeId);
        plate.putString("name", "使用交流");
        Activity detail = Community.open(106, plate);
        Community.shows(detail, "双频合一要不要开");
    }

    /**
     * Publishes a text post and shares it from the screen shown after posting. That screen is the
     * same edit activity, so the share button is looked up on edit.
     */
    @Test
    public void postJustPublishedIsSharedFromItsPage() {
        CommunityStandIn.User me = Community.member("share-token", "分享用户");
        Activity home = Community.home();
        Community.click(home, R.id.post);
        Activity edit = Community.next(home);
        Community.click(edit, R.id.rl_section);
        until("sections", () -> Community.last(edit.getWindow().getDecorView(), R.id.lv_section) != null);
        Community.pick((ListView) Community.last(edit.getWindow().getDecorView(), R.id.lv_section), "使用交流");
        Community.pick((ListView) Community.last(edit.getWindow().getDecorView(), R.id.lv_section), "玩机分享");
        Community.type(edit, R.id.et_title, "信道自动还是手动");
        Community.type(edit, R.id.et_article, "手动选了 6 信道以后稳定多了");
        Community.click(edit, R.id.tv_actionbar_right);
        until("posted", () -> CommunityStandIn.threads.get(0).userId == me.id);
        CommunityStandIn.Thread post = CommunityStandIn.threads.get(0);
        // The test waits for the share button both to exist and to be shown before clicking it.
        until("thread page", () -> edit.findViewById(R.id.iv_right) != null
                && edit.findViewById(R.id.iv_right).isShown());
        Community.click(edit, R.id.iv_right);
        GridView plats = (GridView) Community.last(edit.getWindow().getDecorView(), R.id.gv_shareboard);
        plats.performItemClick(plats, 0, 0);
        until("share recorded", () -> post.shares == 1);
    }

    /**
     * Opens the last thread and waits until the reply list has its single footer. It then changes
     * the sort and checks the list still has exactly one footer once the dialog is gone.
     */
    @Test
    public void changingTheReplySortKeepsOneEndOfList() {
        Community.member("sort-token", "看帖的人");
        Community.home();
        CommunityStandIn.Thread thread = CommunityStandIn.threads.get(CommunityStandIn.threads.size() - 1);
        Bundle args = new Bundle();
        args.putInt("id", thread.id);
        Activity screen = Community.open(103, args);
        Community.shows(screen, thread.title);
        ListView replies = screen.findViewById(R.id.lv_reply);
        until("end of list", () -> replies.getFooterViewsCount() == 1);
        Community.click(screen, R.id.tv_sort);
        // The latest dialog closing marks the resort as finished, and the footer count is read
        // only after that.
        until("resorted", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, replies.getFooterViewsCount());
    }

    /**
     * Signs in with a token that has no community nickname. The tab asks for the profile, the user
     * button opens the nickname screen, and an empty nickname is refused. Binding a nickname then
     * stores the user and starts the point upload service.
     */
    @Test
    public void communityNicknameIsBoundAndTheHostsPointIsRecorded() {
        Community.signIn("nick-token", "nick@cloud");
        Activity tab = Community.tab();
        // received holds request lines with the query shown in braces, as the exact line checked
        // in a later test shows, so the match text has a brace right after the question mark.
        until("profile asked", () -> CommunityStandIn.received.stream().anyMatch(r -> r.contains("user/info?{access_token=nick-token")));
        Community.click(tab, R.id.yonghu);
        Activity nick = Community.next(tab);
        Community.click(nick, R.id.commit);
        assertEquals(nick.getString(R.string.community_nickname_is_null), ShadowToast.getTextOfLatestToast());
        Community.type(nick, R.id.nick, "新来的网友");
        Community.click(nick, R.id.commit);
        until("nickname bound", () -> CommunityStandIn.userNamed("新来的网友") != null);
        assertEquals("nick-token", CommunityStandIn.userNamed("新来的网友").token);
        // getNextStartedService returns the next started service not yet taken. It must be
        // PointUploadService, and the first ModuleInfo in its "list" extra must carry
        // POINT_CODE_1_024.
        Intent points = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PointUploadService.class.getName(), points.getComponent().getClassName());
        assertEquals(PointUploader.POINT_CODE_1_024,
                ((ModuleInfo) ((java.util.List<?>) points.getSerializableExtra("list")).get(0)).getModuleId());
    }

    /**
     * Browses plates from the home page, opens the first plate of the first section and follows it
     * from its header. The followed-plates screen must then list only that plate under its
     * section.
     */
    @Test
    public void platesListDetailAndFollowing() {
        CommunityStandIn.User me = Community.member("plate-token", "版块用户");
        Activity home = Community.home();
        Community.tap(home, R.id.main_page_plate);
        Activity plates = Community.next(home);
        ListView sections = plates.findViewById(R.id.listview);
        until("sections listed", () -> Community.rows(sections).contains("路由器"));
        // getView builds row 0 afresh, and its nested sub_plate_list holds that section's plates.
        ListView nodes = sections.getAdapter().getView(0, null, sections).findViewById(R.id.sub_plate_list);
        // A plate shows as its icon.
        assertEquals("使用交流", ((PlateClassificationModel.Node) nodes.getAdapter().getItem(0)).getName());
        // performItemClick with a null view opens the plate at position 0.
        nodes.performItemClick(null, 0, 0);
        Activity plate = Community.next(plates);
        Community.shows(plate, "路由器使用心得");
        // The plate's header scrolls with its posts (the list's header row).
        View header = ReflectionHelpers.getField(
                ((FragmentActivity) plate).getSupportFragmentManager().getFragments().get(0), "mPlateDetailHeaderView");
        TextView follow = header.findViewById(R.id.follow);
        follow.performClick();
        // Both conditions must hold together: the member's nodes have gained an entry, and the
        // header's follow text has changed.
        until("plate followed", () -> !me.nodes.isEmpty() && "已关注".equals(follow.getText().toString()));

        Bundle mine = new Bundle();
        mine.putInt("user_id", me.id);
        mine.putString("title", plate.getString(R.string.follow_plate));
        Activity followed = Community.open(105, mine);
        ListView list = followed.findViewById(R.id.listview);
        until("followed plate listed", () -> Community.rows(list).contains("路由器"));
        ListView followedNodes = list.getAdapter().getView(0, null, list).findViewById(R.id.sub_plate_list);
        // Exactly one plate is listed under the section: the one just followed.
        assertEquals(1, followedNodes.getAdapter().getCount());
        assertEquals("使用交流", ((PlateClassificationModel.Node) followedNodes.getAdapter().getItem(0)).getName());
    }

    /**
     * Opens the rankings and the featured posts from the home page. Both are started from home, so
     * next is called on home each time, and the featured list request must have gone out.
     */
    @Test
    public void rankingsAndFeaturedPosts() {
        Community.member("rank-token", "看榜用户");
        Activity home = Community.home();
        Community.tap(home, R.id.main_page_ranklist);
        Activity ranks = Community.next(home);
        Community.shows(ranks, "路由小助手");
        Community.tap(home, R.id.main_page_featured);
        Activity featured = Community.next(home);
        Community.shows(featured, "路由器使用心得 12");
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("GET /app/v1/threads/excellent")));
    }

    /**
     * Follows three home entry points: a plate in the header strip, the questions list with its
     * tag filter, and the reward question card. Each must open a page showing its content.
     */
    @Test
    public void homeHeaderPlatesQuestionsAndRewardCardsOpenTheirPages() {
        Community.member("header-token", "首页用户");
        CommunityStandIn.Question asked = CommunityStandIn.questions.stream()
                .filter(q -> q.title.equals("路由器 5G 频段信号弱怎么办")).findFirst().get();
        Activity home = Community.home();
        // The plate strip is the recyclerView found in the parent of the more button, so the list
        // next to that button is chosen.
        RecyclerView plates = ((View) home.findViewById(R.id.more).getParent()).findViewById(R.id.recyclerView);
        // More than one child is required because child 0 is the leading space.
        until("plates shown", () -> plates.getChildCount() > 1);
        Community.tap(plates.getChildAt(1)); // the first plate, after the list's leading space
        Activity plate = Community.next(home);
        Community.shows(plate, "路由器使用心得");

        Community.tap(home, R.id.main_page_issue);
        Activity questions = Community.next(home);
        Community.shows(questions, asked.title);
        View tags = questions.findViewById(R.id.tag_view);
        until("tag filter open", () -> { // until the tags have come, a tap on the filter asks for them again
            if (!tags.isShown()) {
                Community.tap(questions, R.id.tv_actionbar_right_another);
            }
            return Community.texts(tags).contains("WiFi");
        });
        Community.tapText(tags, "WiFi");
        // The filter counts as applied once the dialog has closed and a questions request has
        // carried the first tag's id.
        until("filtered by the tag", () -> !ShadowDialog.getLatestDialog().isShowing() && CommunityStandIn.received.stream()
                .anyMatch(r -> r.startsWith("GET /app/v1/questions?") && r.contains("tag_id=" + CommunityStandIn.firstTag())));
        Community.tapText(questions, asked.title);
        Community.shows(questions, "人回答"); // the question's page, on top in this screen

        // The reward card list is on the home screen, which is still open under the questions
        // screen.
        until("reward card shown", () -> Community.texts(home.findViewById(R.id.issue_recyclerView)).contains(asked.title));
        Community.tapText(home, asked.title);
        Activity reward = Community.next(home);
        Community.shows(reward, "人回答");
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("GET /app/v1/questions/recent")));
        // Both the recent-questions list and the question's own detail must have been requested.
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("GET /app/v1/questions/" + asked.id)));
    }

    /**
     * Changes the avatar from the gallery. The uploaded URL must be stored for the member, kept by
     * CookieUtils, served back with HTTP 200, and sent in a POST carrying the member's token and
     * type=avatar.
     */
    @Test
    public void changeAvatarFromTheGalleryIsUploadedAndServedBack() throws Exception {
        CommunityStandIn.User me = Community.member("avatar-token", "换头像的人");
        Gallery.withPhoto();
        Activity home = Community.home();
        Community.click(home, R.id.yonghu);
        Activity centre = Community.next(home);
        Community.shows(centre, "换头像的人");
        Community.click(centre, R.id.photo);
        Community.pick((ListView) Community.last(centre.getWindow().getDecorView(), R.id.lv_options),
                centre.getString(R.string.from_gallery));
        Activity album = Community.next(centre);
        GridView photos = album.findViewById(R.id.gridview);
        // The album must list exactly the one prepared photo before position 0 is clicked.
        until("gallery shown", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        photos.performItemClick(null, 0, 0);
        until("avatar uploaded", () -> !me.avatar.isEmpty());
        until("avatar kept", () -> me.avatar.equals(CookieUtils.getInstance().getAvatarDownloadInfo()));
        // A real HTTP connection is opened to the avatar URL, so this checks that the file is
        // served, not just recorded.
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(me.avatar).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("POST /app/v1/user/avatar")
                && r.contains("access_token=avatar-token") && r.contains("type=avatar")));
    }

    /**
     * Checks that the host token was sent on the user info request. Tapping the first banner page
     * must start DelegateActivity with the common web view type and the banner's url, and must
     * count a click.
     */
    @Test
    public void hostAccountTokenIsUsedAndWebLinksOpenInTheAppsWebScreen() {
        Community.member("host-token", "宿主用户");
        Activity home = Community.home();
        assertTrue(CommunityStandIn.received.contains("GET /app/v1/user/info?{access_token=host-token}"));
        // The Banner's first child is the view group holding its pages, so its child 0 is the
        // first page.
        ViewGroup pages = (ViewGroup) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        until("banner shown", () -> pages.getChildCount() > 0);
        Community.tap(pages.getChildAt(0));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), web.getComponent().getClassName());
        // getIntExtra returns the given 0 when type is absent, which would not equal
        // F_COMMON_WEBVIEW.
        assertEquals(DelegateActivity.F_COMMON_WEBVIEW, web.getIntExtra("type", 0));
        assertEquals(CommunityStandIn.banners.get(0).get("url"),
                web.getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));
        until("banner click counted", () -> (Integer) CommunityStandIn.banners.get(0).get("clicks") > 0);
    }

    /**
     * Picks a thread whose thumbnail is served from DOMAIN and opens its page. It passes the image
     * in through the JS bridge, then saves it from the image browser and checks both the file and
     * the download request.
     */
    @Test
    public void imageFromTheThreadPageIsBrowsedAndSaved() {
        Community.member("image-token", "看图的人");
        CommunityStandIn.Thread thread = CommunityStandIn.threads.stream()
                .filter(t -> t.thumbnails.startsWith(CommunityStandIn.DOMAIN)).findFirst().get();
        Bundle args = new Bundle();
        args.putInt("id", thread.id);
        Activity screen = Community.open(103, args);
        Community.shows(screen, thread.title);
        // The page's script hands its images to the app through the JS bridge.
        WebView page = ((ThreadDetailView) ReflectionHelpers.getField(((FragmentActivity) screen)
                .getSupportFragmentManager().getFragments().get(0), "mThreadDetailView")).getWebView();
        // The bridge URL names the browseImage method with a JSON body in which path and the
        // single-entry paths array both hold the thumbnail URL, plus port 1.
        FXJSBridge.callJava(page, "FXJSBridge://JsInvokeJavaScope/browseImage?{\"data\":{\"path\":\""
                + thread.thumbnails + "\",\"paths\":[\"" + thread.thumbnails + "\"]},\"port\":1}");
        until("image browsed", () -> ((FragmentActivity) screen).getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof ImageBrowseFragment));
        Community.click(screen, R.id.iv_more);
        // The tv_content item of the latest dialog opened by iv_more is clicked, which must save
        // the image.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).performClick();
        // The saved file takes the URL's last path segment under ZLApp/Images_bbs on external
        // storage. For a thumbnail ending in /uploads/a.png, that is ZLApp/Images_bbs/a.png.
        File saved = new File(Environment.getExternalStorageDirectory(), "ZLApp/Images_bbs/"
                + thread.thumbnails.substring(thread.thumbnails.lastIndexOf('/') + 1));
        until("image saved", () -> saved.length() > 0);
        // received lines hold only the path, so DOMAIN is cut off the thumbnail URL to match the
        // download request.
        assertTrue(CommunityStandIn.received.contains("GET " + thread.thumbnails.substring(CommunityStandIn.DOMAIN.length())));
        assertEquals(screen.getString(R.string.save_photo_to_dir), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asks a question with a reward paid from the host account's points. A too-short title is
     * refused, a reward of 50 is refused against a balance of 30, and 20 is accepted. Adopting the
     * helper's answer then moves the 20 to the helper, and the tag filter lists the question.
     */
    @Test
    public void askQuestionWithRewardThenAdoptAnAnswerMovesItAndFilterLists() throws Exception {
        // The wisdom fruit is the host account's points (CommunityHost -> ScoresNetManager).
        CommunityStandIn.User me = Community.member(AccountStandIn.get().signIn("13900000019", "secret1").get("access_token"), "想提问的人");
        CommunityStandIn.User helper = CommunityStandIn.userNamed("路由小助手");
        // Points are keyed by the account's phone number, and 30 is the balance the reward step
        // must show in tv_fruit.
        PointsStandIn.points.put("13900000019", 30);
        Activity home = Community.home();
        Community.click(home, R.id.issue);
        Activity ask = Community.next(home);
        Community.type(ask, R.id.question_title, "桥接");
        Community.click(ask, R.id.tv_actionbar_right_another);
        assertEquals(ask.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        Community.type(ask, R.id.question_title, "桥接以后上不了网");
        Community.click(ask, R.id.tv_actionbar_right_another);
        Community.type(ask, R.id.et_article, "二级路由桥接主路由");
        Community.click(ask, R.id.rl_tag);
        View tagView = Community.last(ask.getWindow().getDecorView(), R.id.tag_view);
        until("tags", () -> tagView.findViewById(R.id.gv) != null);
        GridView tags = tagView.findViewById(R.id.gv);
        tags.performItemClick(null, 0, 0);
        Community.click(ask, R.id.tag_view);

        Community.click(ask, R.id.ll_reward);
        GridView grades = (GridView) Community.last(ask.getWindow().getDecorView(), R.id.tgv);
        // Both the balance and every reward option from CommunityStandIn must be shown before a
        // grade is picked.
        until("balance and rewards", () -> "30".equals(Community.text(ask, R.id.tv_fruit))
                && Community.rows(grades).containsAll(CommunityStandIn.rewards));
        // Picking by indexOf ties each click to the option's value. 50 exceeds the balance of 30,
        // so no_enough_fruit is shown; 20 does not exceed it and is kept.
        grades.performItemClick(null, CommunityStandIn.rewards.indexOf("50"), 0);
        assertEquals(ask.getString(R.string.no_enough_fruit), ShadowToast.getTextOfLatestToast());
        grades.performItemClick(null, CommunityStandIn.rewards.indexOf("20"), 0);
        // The first press leads to the chosen reward being shown on the page, checked next; the
        // second press must store the question.
        Community.click(ask, R.id.tv_actionbar_right);
        Community.shows(ask, "悬赏：20");
        Community.click(ask, R.id.tv_actionbar_right);
        until("question stored", () -> CommunityStandIn.questions.get(0).userId == me.id);
        CommunityStandIn.Question q = CommunityStandIn.questions.get(0);
        assertEquals("桥接以后上不了网", q.title);
        assertEquals(20, q.score);
        assertEquals(CommunityStandIn.firstTag(), (int) q.tags.get(0));
        assertTrue(q.body, q.body.contains("二级路由桥接主路由"));
        Community.shows(ask, "桥接以后上不了网 智慧果 20");

        CommunityStandIn.Answer best = CommunityStandIn.answer(helper, q, "<p>关掉副路由的 DHCP</p>");
        // The helper's score is captured before adoption. If it was 100, adoption must leave it at
        // 120, with the question's answerId set to the adopted answer.
        int helperFruit = helper.score;
        Bundle args = new Bundle();
        args.putInt("id", q.id);
        Activity detail = Community.open(119, args);
        ListView list = detail.findViewById(R.id.lv_answer);
        until("answer listed", () -> Community.rows(list).stream().anyMatch(t -> t.contains("关掉副路由的 DHCP")));
        Community.row(list, "关掉副路由的 DHCP").findViewById(R.id.iv_adopt).performClick();
        until("reward moved", () -> q.answerId == best.id && helper.score == helperFruit + 20);

        Bundle tag = new Bundle();
        tag.putInt("tag_id", CommunityStandIn.firstTag());
        // The filter screen is opened with the first tag's id as tag_id and must list the new
        // question.
        Activity filter = Community.open(120, tag);
        Community.shows(filter, "桥接以后上不了网");
    }

    /**
     * Opens a question, goes to the invite screen, searches for the helper and invites them. The
     * user's row must switch from the invite label to the invited label, and the question must
     * record the helper.
     */
    @Test
    public void inviteAUserToAnswerFromTheQuestionDetail() {
        CommunityStandIn.User me = Community.member("invite-token", "邀请的人");
        CommunityStandIn.User helper = CommunityStandIn.userNamed("路由小助手");
        CommunityStandIn.Question q = CommunityStandIn.ask(me, "中继和桥接有什么区别", "<p>想扩大覆盖</p>", 5,
                CommunityStandIn.firstTag());
        Community.home();
        Bundle args = new Bundle();
        args.putInt("id", q.id);
        Activity detail = Community.open(119, args);
        Community.shows(detail, "中继和桥接有什么区别");
        Community.click(detail, R.id.rl_invite);
        Activity invite = Community.next(detail);
        searchFor(invite, "小助手");
        ListView users = (ListView) Community.last(invite.getWindow().getDecorView(), R.id.listview);
        until("user found", () -> Community.rows(users).contains("+邀请"));
        // The invite button in a user row uses the follow id.
        Community.row(users, "路由小助手").findViewById(R.id.follow).performClick();
        until("invited", () -> q.invited.contains(helper.id) && Community.rows(users).contains("已邀请"));
    }

    /**
     * On another user's question with one answer from the helper, the member posts an answer, then
     * likes, comments on and reports the helper's answer. Most steps are checked both in
     * CommunityStandIn and on screen.
     */
    @Test
    public void answerTheQuestionThenLikeCommentAndReportAnAnswer() {
        CommunityStandIn.User me = Community.member("answer-token", "看回答的人");
        CommunityStandIn.User helper = CommunityStandIn.userNamed("路由小助手");
        // The question is asked by a separately bound user, so the member is neither the asker nor
        // the first answerer.
        CommunityStandIn.Question q = CommunityStandIn.ask(CommunityStandIn.bind("asker-token", "提问网友"),
                "光猫要不要改桥接", "<p>拨号放在哪边好</p>", 5, CommunityStandIn.firstTag());
        CommunityStandIn.Answer a = CommunityStandIn.answer(helper, q, "<p>改桥接后路由拨号更稳</p>");
        Community.home();
        Bundle args = new Bundle();
        args.putInt("id", q.id);
        Activity detail = Community.open(119, args);
        ListView answers = detail.findViewById(R.id.lv_answer);
        until("answer listed", () -> Community.rows(answers).stream().anyMatch(t -> t.contains("改桥接后路由拨号更稳")));
        // rl_i_answer opens an editor in the same activity, so et_article and tv_actionbar_right
        // are then found on detail.
        Community.click(detail, R.id.rl_i_answer);
        Community.type(detail, R.id.et_article, "我也遇到过，重启光猫就好");
        Community.click(detail, R.id.tv_actionbar_right);
        until("answer stored", () -> CommunityStandIn.answers.stream()
                .anyMatch(x -> x.userId == me.id && x.body.contains("重启光猫")));
        until("my answer listed", () -> Community.rows(answers).stream().anyMatch(t -> t.contains("重启光猫")));

        // The row is looked up by the answer text at each step, including inside the wait, and its
        // like count must read "1".
        Community.row(answers, "改桥接后路由拨号更稳").findViewById(R.id.rl_liked).performClick();
        until("liked", () -> a.likes.contains(me.id)
                && "1".equals(((TextView) Community.row(answers, "改桥接后路由拨号更稳").findViewById(R.id.tv_liked_count)).getText().toString()));
        Community.row(answers, "改桥接后路由拨号更稳").findViewById(R.id.rl_reply).performClick();
        // The reply page for the answer must start with zero replies.
        Community.shows(detail, "全部回复(0)");
        Community.click(detail, R.id.iv_thread_reply);
        View reply = Community.last(detail.getWindow().getDecorView(), R.id.replyview);
        ((TextView) reply.findViewById(R.id.et_reply)).setText("光猫型号是哪款");
        reply.findViewById(R.id.tv_post).performClick();
        ListView comments = (ListView) Community.last(detail.getWindow().getDecorView(), R.id.lv_reply);
        until("comment listed", () -> Community.rows(comments).stream().anyMatch(t -> t.contains("光猫型号是哪款")));
        assertTrue(CommunityStandIn.comments.stream().anyMatch(c -> c.answerId == a.id && c.userId == me.id));

        Community.click(detail, R.id.rl_report);
        Community.pick((ListView) Community.last(detail.getWindow().getDecorView(), R.id.optionsview_report)
                .findViewById(R.id.lv_options), detail.getString(R.string.report_advertisement));
        // The report must be stored with type answer, the answer's id, and the chosen option's
        // text as its reason.
        until("report stored", () -> CommunityStandIn.reports.stream().anyMatch(r -> "answer".equals(r.get("type"))
                && r.get("id").equals(a.id) && detail.getString(R.string.report_advertisement).equals(r.get("reason"))));
    }

    /**
     * Sends a gallery image in a chat opened directly with userId and username arguments. The
     * stored message must embed the uploaded URL in a src attribute, and the screen's mChatInfos
     * must mark the image as sent.
     */
    @Test
    public void chatImageFromTheGalleryIsUploadedAndSent() throws Exception {
        CommunityStandIn.User me = Community.member("chat-image-token", "发图的人");
        CommunityStandIn.User helper = CommunityStandIn.userNamed("路由小助手");
        Gallery.withPhoto();
        Community.home();
        Bundle args = new Bundle();
        // This screen takes userId and username, not the user_id key used for user centres.
        args.putInt("userId", helper.id);
        args.putString("username", helper.name);
        Activity chat = Community.open(114, args);
        Community.click(chat, R.id.iv_picture);
        Community.pick((ListView) Community.last(chat.getWindow().getDecorView(), R.id.lv_options),
                chat.getString(R.string.from_gallery));
        GridView photos = (GridView) Community.last(chat.getWindow().getDecorView(), R.id.gridview);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.rl_select).performClick();
        Community.click(chat, R.id.tv_complete);
        until("image sent", () -> CommunityStandIn.chats.stream().anyMatch(c -> c.from == me.id && c.to == helper.id
                && c.message.contains("src=\"" + CommunityStandIn.DOMAIN + "/uploads/")));
        java.util.List<com.quarinor.communitynative.model.ChatInfo> shown = ReflectionHelpers.getField(
                ((FragmentActivity) chat).getSupportFragmentManager().getFragments().get(0), "mChatInfos");
        // A shown entry counts as sent when it has an image, is no longer sending, and has an
        // isSuccessful flag of 1.
        until("image shown as sent", () -> shown.stream().anyMatch(c -> c.getImage() != null && !c.isSending()
                && c.getIsSuccessful() == 1));
    }

    /**
     * Votes in the first thread that has poll options by selecting the option at position 1 and
     * submitting. The vote must be stored under that option, and the list must switch to showing
     * results.
     */
    @Test
    public void voteInAPollThreadIsCountedAndShowsTheResults() {
        CommunityStandIn.User me = Community.member("vote-token", "投票的人");
        CommunityStandIn.Thread poll = CommunityStandIn.threads.stream().filter(t -> !t.options.isEmpty()).findFirst().get();
        Community.home();
        Bundle args = new Bundle();
        args.putInt("id", poll.id);
        Activity screen = Community.open(103, args);
        Community.shows(screen, poll.title);
        View head = ReflectionHelpers.getField(((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0),
                "mThreadDetailView");
        RecyclerView options = head.findViewById(R.id.rv_vote);
        until("options shown", () -> Community.rows(options).contains("5G"));
        // A view holder is created and bound for position 1 outside the list, and clicking its
        // item view selects that option.
        RecyclerView.ViewHolder fiveG = options.getAdapter().createViewHolder(options, 0);
        options.getAdapter().bindViewHolder(fiveG, 1);
        fiveG.itemView.performClick();
        head.findViewById(R.id.tv_vote).performClick();
        // The chosen option id is the second key of the thread's options map; the test relies on
        // the list showing options in the map's key order.
        int chosen = new java.util.ArrayList<>(poll.options.keySet()).get(1);
        until("vote counted", () -> poll.votes.get(chosen).contains(me.id));
        // With one vote in total, the chosen option must read 1票 and 100.00%, and another option
        // must read 0票.
        until("results shown", () -> Community.rows(options).containsAll(java.util.Arrays.asList("1票", "100.00%", "0票")));
    }

    /**
     * Race on the ask page: its title search first shows ten of eleven matches. The title is then
     * changed, and the old list is scrolled to its end before the typing pause has sent the new
     * search. The old page 2 answer therefore arrives after the new results and must not mix into
     * them.
     */
    @Test
    public void askPageTitleRetypedWhileAPageLoadsListsTheNewTitlesQuestions() throws Exception {
        CommunityStandIn.User me = Community.member(AccountStandIn.get().signIn("13900000019", "secret1").get("access_token"), "想提问的人");
        PointsStandIn.points.put("13900000019", 30);
        List<CommunityStandIn.Question> asked = pageAndOne(me, "信道干扰", "信道", "双频合一怎么关", "双频");
        try {
            Activity home = Community.home();
            Community.click(home, R.id.issue);
            Activity ask = Community.next(home);
            Community.type(ask, R.id.question_title, "信道干扰");
            Community.shows(ask, "信道干扰第11问");
            RecyclerView list = ((FragmentActivity) ask).getSupportFragmentManager().findFragmentById(R.id.rootView)
                    .getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
            // Ten rows make one page, so the eleventh match can only come on page 2.
            assertEquals(10, list.getAdapter().getItemCount());
            // A new title, then the old list scrolled to its end before the typing pause sends the search;
            // that page's answer comes after the pause.
            ((EditText) ask.findViewById(R.id.question_title)).setText("双频合一");
            // After a 600 ms real sleep, the wall clock is set 501 ms ahead of the uptime clock,
            // and only then is the old list scrolled.
            Thread.sleep(600);
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 501);
            list.scrollBy(0, 10000);
            until("new title listed", () -> Community.rows(list).stream().anyMatch(t -> t.contains("双频合一怎么关")));
            assertTrue(Community.rows(list).stream().noneMatch(t -> t.contains("信道")));
            // The old title's page 2 request must really have been sent, so the empty old-key
            // result means its answer was dropped, not that it was never asked for.
            assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.contains("/questions/search/信道干扰") && r.contains("page=2")));
        } finally {
            CommunityStandIn.questions.removeAll(asked);
        }
    }
}
