/*
 * Exercises the main screen's two list pages: the home feed of followed users and the newest
 * comments from everyone. Test data is made over HTTP; publish creates an entry with the user's
 * comment and reads it back, and follow links two users. page, list and rows reach the fragment
 * views through the ViewPager's FragmentPagerAdapter and count rows without header and footer.
 * Tests act on rows (taps, likes, replies, spans), pass results back with receiveResult as the
 * started screens would, and wait with idleUntil until a list shows the change.
 */
package com.lanmefen.pingkrproject.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FindFriendsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MakeTopicActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TopicListActivity;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home feed and the newest comments on the main screen, and what their rows do. */
public class FeedsTest extends JobTestBase {
    /**
     * Page indexes in the main ViewPager. They are also the INDEX extra that detail and reply
     * screens carry and send back.
     */
    private static final int HOME = 0, NEWEST = 1;
    /**
     * A counter shared across tests so every published entry name differs. A user's third publish
     * in a run gives a name ending in their nickname and 3, if no other publish came between.
     */
    private static final AtomicInteger ENTRY = new AtomicInteger();

    /** Publishes a new entry with the user's comment on it; answers the comment as the user's list gives it. */
    static Map<String, Object> publish(User u, String text, String... more) {
        // The entry name combines the nickname and the next counter value, and every entry scores
        // 4.
        publish(u, "店" + u.nickname + ENTRY.incrementAndGet(), 4, text, more);
        Map<String, Object> mine = post("/Comment/UserComment", "OP", u.account, "Account", u.account, "Page", "1");
        // Item 0 of the first page is taken as the comment just made, so the user's list must be
        // newest first.
        return ((List<Map<String, Object>>) mine.get("Commentlist")).get(0);
    }

    static String id(Map<String, Object> comment) {
        return comment.get("CommentId").toString();
    }

    static void follow(User u, User dest) {
        // The follow request names the followed user by nickname, not by account.
        assertEquals(0, post("/Attention/Attention", "OP", u.account, "destAccount", dest.nickname).get("code"));
    }

    /** The view of the main screen's fragment at this page. */
    static View page(MainActivity main, int page) {
        // Reaches this page's fragment through the pager's adapter and returns its root view, on
        // which list and alert lookups are made.
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(page).getView();
    }

    static ListView list(MainActivity main, int page) {
        return page(main, page).findViewById(R.id.fragment_list);
    }

    static int rows(ListView list) {
        // Counting the wrapped adapter leaves out the header and footer, so a first page of ten
        // comments reads 10.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String text(ListView list, int position, int id) {
        return text(shownRow(list, position), id);
    }

    /** Opens the home tab and waits until its first page shows n rows. */
    static ListView home(MainActivity main, int n) {
        main.findViewById(R.id.radiobutton_main_shouye).performClick();
        ListView list = list(main, HOME);
        // The wait fixes the exact row count, so a test expecting 1 fails on a feed that loads
        // more.
        idleUntil(() -> rows(list) == n);
        return list;
    }

    static ListView newest(MainActivity main) {
        ListView list = list(main, NEWEST);
        idleUntil(() -> rows(list) > 0);
        return list;
    }

    /** Drags the list to its end and lets it come to rest, as the user does to load more. */
    static void scrollToEnd(ListView list) {
        // Selecting the last position moves the list to its end, and idling the main looper lays
        // it out before the scroll listener is told.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // No real drag happens under Robolectric. The list's own scroll listener is read by
        // reflection and handed SCROLL_STATE_IDLE, as a finished drag would do.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pull(ListView list) {
        // The list sits directly inside the SwipeRefreshLayout, whose refresh listener is read by
        // reflection and called as a pull-down would call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** The next screen the activity (or a fragment of it) starts for a result, of this class. */
    static IntentForResult startedForResult(Activity a, Class<?> cls) {
        // The one-element array lets the lambda keep the last intent it drew.
        IntentForResult[] next = new IntentForResult[1];
        // Each poll removes one started intent. Intents for other classes are dropped, and the
        // wait ends at the first one whose component is cls.
        idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /** The home tab shows the comments of the users I follow, ten a page, the next page at the list's end. */
    @Test
    public void homeFeedShowsFollowedUsersPageByPage() {
        User me = newUser(), friend = newUser(), stranger = newUser();
        follow(me, friend);
        // Eleven comments from the friend fill a first page of ten and leave one for the second.
        // The stranger's comment must never appear, since it is not followed.
        for (int i = 1; i <= 11; i++) publish(friend, "第" + i + "条");
        publish(stranger, "陌生人的评点");
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = home(main, 10);
        assertEquals(friend.nickname, text(list, 0, R.id.text_item_user1));
        // The newest of the friend's eleven comments heads the list.
        assertEquals("第11条", text(list, 0, R.id.text_item_content));
        scrollToEnd(list);
        idleUntil(() -> rows(list) == 11);
        // A second scroll to the end, with nothing left to load, shows the end-of-list text in the
        // footer.
        scrollToEnd(list);
        assertEquals("已经到底了", text(list, list.getCount() - 1, R.id.text_footview));
    }

    /** With nothing to show the home tab says so and opens the friend finder; back from it, the feed reloads. */
    @Test
    public void emptyHomeFeedSendsToFindFriends() {
        User me = newUser(), friend = newUser();
        publish(friend, "有人关注我吗");
        MainActivity main = MainScreenTest.openMain(me);
        main.findViewById(R.id.radiobutton_main_shouye).performClick();
        View alert = page(main, HOME).findViewById(R.id.layout_surface_view_alert);
        // The empty home feed starts the friend finder for a result without any tap, so the test
        // waits for that before checking the alert.
        IntentForResult finder = startedForResult(main, FindFriendsActivity.class);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals("暂无评点，快去关注感兴趣的人吧", text(alert, R.id.text_surface_alert_1));

        follow(me, friend);
        // Returning from the finder reloads the feed, which now holds the newly followed friend's
        // comment.
        shadowOf(main).receiveResult(finder.intent, Activity.RESULT_OK, new Intent());
        ListView list = list(main, HOME);
        idleUntil(() -> rows(list) == 1);
        assertEquals("有人关注我吗", text(list, 0, R.id.text_item_content));
        assertEquals(View.GONE, alert.getVisibility());
    }

    /** When the home feed fails to load, 重新加载 loads it once the server answers again. */
    @Test
    public void failedHomeFeedReloadsOnRetry() {
        User me = newUser(), friend = newUser();
        follow(me, friend);
        publish(friend, "重新加载后可见");
        String feed = NetContants.PHONE_ShouYe_URL;
        // The feed address is a static field. It points at a failing path only until the alert
        // shows, and is restored before the retry so the retry can succeed.
        NetContants.PHONE_ShouYe_URL = BASE_URL + "/down"; // the server answers 404
        MainActivity main = MainScreenTest.openMain(me);
        main.findViewById(R.id.radiobutton_main_shouye).performClick();
        View alert = page(main, HOME).findViewById(R.id.layout_surface_view_alert);
        idleUntil(() -> alert.getVisibility() == View.VISIBLE);
        NetContants.PHONE_ShouYe_URL = feed;
        assertEquals("加载失败，请稍后再试", text(alert, R.id.text_surface_alert_1));

        // The retry button reloads from the restored address and hides the alert once rows arrive.
        alert.findViewById(R.id.btn_surface_alert).performClick();
        ListView list = list(main, HOME);
        idleUntil(() -> rows(list) == 1);
        assertEquals("重新加载后可见", text(list, 0, R.id.text_item_content));
        assertEquals(View.GONE, alert.getVisibility());
    }

    /** The newest tab, shown first, lists everyone's comments newest first; a pull reloads it. */
    @Test
    public void newestCommentsShowAndRefreshOnPull() {
        User me = newUser(), other = newUser();
        publish(other, "先来的");
        // Only the later comment carries a picture, so the top row's nine-grid holds exactly one
        // child.
        publish(other, "后来的", "RelatedPicture", picture(0));
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = newest(main);
        assertEquals(1, ((ViewGroup) shownRow(list, 0).findViewById(R.id.layout_nine_grid)).getChildCount());
        assertEquals(other.nickname, text(list, 0, R.id.text_item_user1));
        assertEquals("后来的", text(list, 0, R.id.text_item_content));
        assertEquals("刚刚", text(list, 0, R.id.text_item_time));
        assertEquals("0", text(list, 0, R.id.text_item_nice));
        assertEquals("0", text(list, 0, R.id.text_item_comment));
        assertEquals("先来的", text(list, 1, R.id.text_item_content));

        publish(other, "刷新出来的");
        // Calling the refresh listener reloads the page and brings the newly published comment to
        // the top.
        pull(list);
        idleUntil(() -> "刷新出来的".equals(text(list, 0, R.id.text_item_content)));

        // Two taps on the header within 300 ms reload too.
        publish(other, "双击出来的");
        View header = page(main, NEWEST).findViewById(R.id.relate_fragment_head);
        for (int i = 0; i < 2; i++) {
            // Both events are ACTION_DOWN at time 0, so they fall inside the 300 ms window.
            header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        idleUntil(() -> "双击出来的".equals(text(list, 0, R.id.text_item_content)));
    }

    /** Publishing from the main screen's button returns to the home tab, and CART_BROADCAST reloads both feeds. */
    @Test
    public void publishingReloadsTheFeeds() {
        User me = newUser();
        publish(me, "早先的");
        MainActivity main = MainScreenTest.openMain(me);
        ListView newest = newest(main);
        main.findViewById(R.id.centerActionButton).performClick();
        IntentForResult make = startedForResult(main, MakeTopicActivity.class);
        // The center button starts MakeTopicActivity for a result with request code 301.
        assertEquals(301, make.requestCode);
        publish(me, "我刚发布的");
        // With isGotoFirstFragment true, the result switches the pager to the home page.
        shadowOf(main).receiveResult(make.intent, Activity.RESULT_OK, new Intent().putExtra("isGotoFirstFragment", true));
        assertEquals(HOME, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        ListView home = list(main, HOME);
        // The user's own comments appear in the home feed here, so it grows to 2 rows, while the
        // newest page shows the new comment first.
        idleUntil(() -> rows(home) == 2 && "我刚发布的".equals(text(newest, 0, R.id.text_item_content)));
        assertEquals("我刚发布的", text(home, 0, R.id.text_item_content));
    }

    /**
     * A tapped row opens the comment's detail, also when its text holds a #topic; what the detail changed comes
     * back into the row.
     */
    @Test
    public void openingACommentPatchesItsRowOnReturn() {
        User me = newUser(), other = newUser();
        Map<String, Object> comment = publish(other, "看看详情 #周末");
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = newest(main);
        // The row's text carries a #topic span, yet the touch must still open the comment's detail
        // rather than the topic.
        touchRow(list, 0);
        IntentForResult detail = startedForResult(main, CommentDetialsActivity.class);
        assertEquals(id(comment), detail.intent.getStringExtra("commentId"));
        assertEquals(comment.get("EntryId").toString(), detail.intent.getStringExtra("entryId"));
        // INDEX and position tell the returned result which page and row to patch.
        assertEquals(NEWEST, detail.intent.getIntExtra("INDEX", -1));
        assertEquals(0, detail.intent.getIntExtra("position", -1));
        // isItemview false marks an open from the row body.
        assertFalse(detail.intent.getBooleanExtra("isItemview", true));

        // The detail screen answers as it does on return: liked there, two replies now.
        shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("isDelete", false)
                .putExtra("isAgree", "1").putExtra("Agree", "1").putExtra("commentnum", "2")
                .putExtra("position", 0).putExtra("INDEX", NEWEST));
        // The row at the returned position on the returned page takes the new reply and like
        // counts.
        idleUntil(() -> "2".equals(text(list, 0, R.id.text_item_comment)));
        assertEquals("1", text(list, 0, R.id.text_item_nice));

        shownRow(list, 0).findViewById(R.id.linear_item_comment_num).performClick();
        IntentForResult replies = startedForResult(main, CommentDetialsActivity.class);
        // Opening from the reply count instead sets isItemview to true.
        assertTrue(replies.intent.getBooleanExtra("isItemview", false));
    }

    /** A comment deleted on its detail screen leaves the home feed. */
    @Test
    public void aCommentDeletedInItsDetailLeavesTheList() {
        User me = newUser();
        publish(me, "要删掉的");
        publish(me, "留下的");
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = home(main, 2);
        list.performItemClick(shownRow(list, 1), 1, 1);
        IntentForResult detail = startedForResult(main, CommentDetialsActivity.class);
        assertEquals(HOME, detail.intent.getIntExtra("INDEX", -1));
        // The result carries isDelete true for position 1 on the home page, so that row is removed
        // and only the other comment stays.
        shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("isDelete", true)
                .putExtra("isAgree", "0").putExtra("Agree", "0").putExtra("commentnum", "0")
                .putExtra("position", 1).putExtra("INDEX", HOME));
        idleUntil(() -> rows(list) == 1);
        assertEquals("留下的", text(list, 0, R.id.text_item_content));
    }

    /** Like a comment in the newest list, then take it back in the home feed. */
    @Test
    public void likeAndUnlikeInTheLists() {
        User me = newUser(), friend = newUser();
        follow(me, friend);
        String comment = id(publish(friend, "值得一赞"));
        MainActivity main = MainScreenTest.openMain(me);
        ListView newest = newest(main);
        // A like is checked both in the row's count and in the server's list of likers.
        shownRow(newest, 0).findViewById(R.id.linear_item_zan).performClick();
        idleUntil(() -> "1".equals(text(newest, 0, R.id.text_item_nice)));
        assertEquals(me.nickname, likers(comment).get(0).get("NickName"));

        ListView home = home(main, 1);
        // The home feed loads after the like, so its row already shows one.
        assertEquals("1", text(home, 0, R.id.text_item_nice));
        shownRow(home, 0).findViewById(R.id.linear_item_zan).performClick();
        idleUntil(() -> "0".equals(text(home, 0, R.id.text_item_nice)));
        // Taking the like back removes the user from the server's liker list.
        assertTrue(likers(comment).isEmpty());
    }

    static List<Map<String, Object>> likers(String comment) {
        return (List<Map<String, Object>>) post("/Account/GetCommentAgreeList", "Cid", comment, "Page", "1").get("data");
    }

    /** My own comment can't be liked; a like or unlike already made elsewhere is refused. */
    @Test
    public void refusedLikesShowWhy() {
        User me = newUser(), friend = newUser();
        follow(me, friend);
        String likedThenTakenBack = id(publish(friend, "赞过又取消"));
        String likedElsewhere = id(publish(friend, "别处赞过"));
        publish(me, "我自己的");
        // This like is made before the feed loads, so the oldest row, row 2, loads as liked with a
        // count of 1.
        post("/Comment/Like", "OP", me.account, "Comment", likedThenTakenBack);
        MainActivity main = MainScreenTest.openMain(me);
        ListView home = home(main, 3);

        // Row 0 is the newest, the user's own comment, which can't be liked.
        shownRow(home, 0).findViewById(R.id.linear_item_zan).performClick();
        awaitToast("点赞失败");
        // This like is made on the server after loading, so the row still shows it as not liked;
        // the tap tries a like that is refused.
        post("/Comment/Like", "OP", me.account, "Comment", likedElsewhere);
        shownRow(home, 1).findViewById(R.id.linear_item_zan).performClick();
        awaitToast("您已经点赞过了");
        // This like is taken back on the server after loading, so the row still shows it as liked.
        // The tap tries an unlike that is refused, and the count stays 1.
        post("/Comment/DisLike", "OP", me.account, "Comment", likedThenTakenBack);
        shownRow(home, 2).findViewById(R.id.linear_item_zan).performClick();
        awaitToast("您还没有点赞该评点");
        assertEquals("1", text(home, 2, R.id.text_item_nice));
    }

    /** The reply count of a comment with no replies opens the quick reply; the sent reply counts in the row. */
    @Test
    public void quickReplyToACommentWithoutReplies() {
        User me = newUser(), other = newUser();
        String comment = id(publish(other, "还没人回应"));
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = newest(main);
        // With no replies yet, the reply count opens the quick reply screen rather than the
        // detail.
        shownRow(list, 0).findViewById(R.id.linear_item_comment_num).performClick();
        IntentForResult quick = startedForResult(main, ReplayCommentActivity2.class);
        assertEquals(comment, quick.intent.getStringExtra("CommentId"));

        ReplayCommentActivity2 reply = start(ReplayCommentActivity2.class, quick.intent);
        ((EditText) reply.findViewById(R.id.edit_activity_replay)).setText("我来回应");
        // The toggle switches the reply to anonymous, which the server stores as isAnonymous 1.
        reply.findViewById(R.id.linear_activity_isselect).performClick();
        assertEquals("匿名", text(reply, R.id.text_activity_select));
        reply.findViewById(R.id.text_activity_public).performClick();
        idleUntil(reply::isFinishing);
        // The reply screen's own result code and intent are handed to the main screen, as the
        // system would after it finishes.
        shadowOf(main).receiveResult(quick.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        idleUntil(() -> "1".equals(text(list, 0, R.id.text_item_comment)));
        List<Map<String, Object>> replies = (List<Map<String, Object>>) post("/Comment/ShowReplyList",
                "Comment", comment, "Page", "1").get("data");
        assertEquals("我来回应", replies.get(0).get("Content"));
        assertEquals(1, replies.get(0).get("isAnonymous"));
    }

    /** Nothing typed, or the text cleared, just closes; offline the reply stays; one the server refuses (comment gone) says so and closes. */
    @Test
    public void quickReplyWithNothingTypedOfflineOrRefused() {
        User me = newUser();
        String comment = id(publish(me, "马上删除"));
        Intent quick = new Intent(RuntimeEnvironment.getApplication(), ReplayCommentActivity2.class)
                .putExtra("INDEX", NEWEST).putExtra("position", 0).putExtra("CommentId", comment);
        MainScreenTest.openMain(me);
        ReplayCommentActivity2 empty = start(ReplayCommentActivity2.class, quick);
        empty.findViewById(R.id.text_activity_public).performClick();
        assertTrue(empty.isFinishing());
        // Closing with nothing typed sets no result intent, so no row gets patched.
        assertNull(shadowOf(empty).getResultIntent());
        ReplayCommentActivity2 cleared = start(ReplayCommentActivity2.class, quick);
        EditText box = cleared.findViewById(R.id.edit_activity_replay);
        box.setText("写了又删");
        // Text typed and then cleared counts as nothing typed.
        box.setText("");
        cleared.findViewById(R.id.text_activity_public).performClick();
        assertTrue("a cleared box sends nothing", cleared.isFinishing());

        ReplayCommentActivity2 offline = start(ReplayCommentActivity2.class, quick);
        ((EditText) offline.findViewById(R.id.edit_activity_replay)).setText("断网了");
        goOffline();
        offline.findViewById(R.id.text_activity_public).performClick();
        awaitToast("网络不可用，请检查网络");
        // Offline, the screen stays open with the text so the reply isn't lost.
        assertFalse("the typed reply stays", offline.isFinishing());
        goOnline();

        // Once the comment is deleted, the server refuses the reply; the screen then closes
        // without a result.
        post("/Comment/DeleteMyComment", "OP", me.account, "Comment", comment);
        ReplayCommentActivity2 refused = start(ReplayCommentActivity2.class, quick);
        ((EditText) refused.findViewById(R.id.edit_activity_replay)).setText("来晚了");
        refused.findViewById(R.id.text_activity_public).performClick();
        awaitToast("回应失败");
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getResultIntent());
    }

    /** The avatar or nickname opens the author's profile; an anonymous author's doesn't. */
    @Test
    public void authorOpensTheirProfileUnlessAnonymous() {
        User me = newUser(), other = newUser();
        publish(other, "署名的");
        // This comment, with isAnonymous 1, is the newest row, shown as 匿名用户 with its author links
        // inert.
        publish(other, "匿名的", "isAnonymous", "1");
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = newest(main);
        assertEquals("匿名用户", text(list, 0, R.id.text_item_user1));
        shownRow(list, 0).findViewById(R.id.image_item_icon).performClick();
        shownRow(list, 0).findViewById(R.id.text_item_user1).performClick();
        // Idling the looper lets any click-started activity be queued before the check that none
        // was.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        shownRow(list, 1).findViewById(R.id.text_item_user1).performClick();
        // The nickname opens the author's profile with their nickname as othername, and so does
        // the avatar.
        Intent profile = awaitStarted(main);
        assertEquals(OthersCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.nickname, profile.getStringExtra("othername"));
        shownRow(list, 1).findViewById(R.id.image_item_icon).performClick();
        assertEquals(other.nickname, awaitStarted(main).getStringExtra("othername"));
    }

    /** The target's name on a row opens the target. */
    @Test
    public void targetNameOpensTheTarget() {
        User me = newUser(), other = newUser();
        Map<String, Object> comment = publish(other, "这家店不错");
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = newest(main);
        shownRow(list, 0).findViewById(R.id.text_item_user2).performClick();
        Intent target = awaitStarted(main);
        assertEquals(TargetActivity.class.getName(), target.getComponent().getClassName());
        // The row passes the entry's name and id from the comment's own data.
        assertEquals(comment.get("EntryName"), target.getStringExtra("topicname"));
        assertEquals(comment.get("EntryId").toString(), target.getStringExtra("topicId"));
    }

    /** A #topic in a comment's text opens the topic's list; an @mention only names the user. */
    @Test
    public void topicsAndMentionsInTheText() {
        User me = newUser(), other = newUser();
        publish(other, "今天吃了 #火锅 还有 @" + me.nickname);
        MainActivity main = MainScreenTest.openMain(me);
        ListView list = newest(main);
        TextView content = shownRow(list, 0).findViewById(R.id.text_item_content);
        // One clickable span for the #topic and one for the @mention, in text order.
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        // Robolectric lays text out with no width, so a tap can't be placed on a span: it is
        // handed the click as LinkMovementMethod hands it on.
        spans[0].onClick(content);
        Intent topic = awaitStarted(main);
        assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
        // The topic name is passed without its # sign.
        assertEquals("火锅", topic.getStringExtra("Tname"));
        spans[1].onClick(content);
        awaitToast("点击了用户：@" + me.nickname);
    }

    /** Offline: both feeds say so and show the first page they last loaded; likes and pulls are refused. */
    @Test
    public void offlineFeedsShowTheirLastPage() {
        User me = newUser();
        publish(me, "离线也能看");
        // Logging in returns the intent to the main screen. Reusing it starts a second
        // MainActivity once offline.
        Intent toMain = login(me);
        MainActivity online = start(MainActivity.class, toMain);
        idleUntil(() -> rows(list(online, NEWEST)) > 0);
        // Loading both pages online first gives the offline screen a last page to show.
        home(online, 1);

        goOffline();
        MainActivity main = start(MainActivity.class, toMain);
        ListView newest = list(main, NEWEST);
        idleUntil(() -> rows(newest) > 0);
        // The offline start shows the last loaded rows together with a no-network toast.
        awaitToast("当前网络不可用");
        assertEquals("离线也能看", text(newest, 0, R.id.text_item_content));
        // The toast record is cleared so the next wait sees a toast from the pull, not the earlier
        // one.
        ShadowToast.reset();
        pull(newest);
        awaitToast("当前网络不可用");

        ListView home = home(main, 1);
        assertEquals("离线也能看", text(home, 0, R.id.text_item_content));
        shownRow(home, 0).findViewById(R.id.linear_item_zan).performClick();
        // Offline, a like is refused with a network toast.
        awaitToast("网络不可用，请检查网络");
    }
}
