/*
 * Exercises the comment detail screen against the backend: comments, replies and likes are made
 * through backend calls, then the detail is opened as a list row would open it and checked for
 * what it shows and what it hands back. The tests cover loading and paging replies, the variant
 * opened by id alone, likes, the likers list, replying to the comment or to a reply through the
 * reply screen, copying, deleting, sharing, collecting and offline behaviour. ENTRY_OF ties each
 * comment made here to its entry so later opens can send both ids.
 */
package com.lanmefen.pingkrproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmefen.pingkrproject.lanmefen.main.activity.AgreeListActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

/** A comment's detail with its replies, likes, reply screen, copy, delete, share and collect. */
public class CommentDetailTest extends JobTestBase {
    /** The entry of each comment made here, for the extras a list row sends. */
    private static final Map<String, String> ENTRY_OF = new HashMap<>();

    /** A new entry with the author's first comment made through the backend; returns the comment id. */
    private static String comment(User author, String text) {
        // Score 5 by default; the share tests expect it to show as 优, and score 3 as 中.
        return comment(author, text, 5);
    }

    private static String comment(User author, String text, int score) {
        // The entry is named e plus the author's nickname, which later checks read back as the
        // second user line and in share text.
        publish(author, "e" + author.nickname, score, text);
        Map<String, Object> mine = newestComment(author);
        // Recorded before returning so detail() can send the entry id; the map is static, so ids
        // stay known across tests in one run.
        ENTRY_OF.put(mine.get("CommentId").toString(), mine.get("EntryId").toString());
        return mine.get("CommentId").toString();
    }

    private static void reply(User from, String commentId, String text) {
        // The backend must answer code 0, so a refused reply fails the test at once.
        assertEquals(0, post("/Comment/Reply", "OP", from.account, "Comment", commentId, "Reply", "0",
                "Content", text).get("code"));
    }

    /** Logs in as the viewer, then opens the detail with the extras a list row starts it with. */
    private static CommentDetialsActivity open(User viewer, String commentId) {
        login(viewer);
        return detail(commentId);
    }

    private static CommentDetialsActivity detail(String commentId) {
        // INDEX 1 and position 3 are what backResult later expects to get back unchanged; an id
        // never passed through comment() gets a null entryId.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), CommentDetialsActivity.class)
                .putExtra("commentId", commentId).putExtra("entryId", ENTRY_OF.get(commentId)).putExtra("INDEX", 1)
                .putExtra("position", 3).putExtra("isItemview", false);
        return start(CommentDetialsActivity.class, row);
    }

    private static CommentDetialsActivity openLoaded(User viewer, String commentId, int replies) {
        CommentDetialsActivity a = open(viewer, commentId);
        // Loaded means the reply count header reads 全部回应 with the expected number, e.g. 全部回应（2）
        // for two replies.
        idleUntil(() -> text(a, R.id.activity_comment_num_2).equals("全部回应（" + replies + "）"));
        return a;
    }

    private static ListView replies(Activity a) {
        return a.findViewById(R.id.list_activity_commentdetial);
    }

    /** Taps reply row i (0 = newest) and returns the bottom sheet it opens. */
    private static Dialog tapReply(Activity a, int i) {
        ListView list = replies(a);
        // The adapter has one item before the replies, so reply row i sits at adapter position i +
        // 1.
        list.performItemClick(row(list, i), i + 1, i + 1);
        // Returns the latest dialog, so it relies on the tap having opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog tapMore(Activity a) {
        a.findViewById(R.id.image_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the reply screen the detail started, types, sends and hands its result back to the detail. */
    private static void sendReply(Activity detail, String text, boolean anonymous) {
        // The detail started the reply screen for a result; the same intent is replayed into a
        // real ReplayCommentActivity.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        ReplayCommentActivity r = start(ReplayCommentActivity.class, started);
        ((EditText) r.findViewById(R.id.edit_activity_replay)).setText(text);
        if (anonymous) {
            r.findViewById(R.id.linear_activity_isselect).performClick();
            assertEquals("匿名", text(r, R.id.text_activity_select));
        }
        r.findViewById(R.id.text_activity_public).performClick();
        // Waits until the reply screen finishes before taking its result code and data.
        idleUntil(r::isFinishing);
        // Feeds the reply screen's result back to the detail as the system would deliver it to
        // onActivityResult.
        shadowOf(detail).receiveResult(started, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
    }

    private static Intent backResult(Activity a) {
        a.findViewById(R.id.image_activity_return).performClick();
        assertTrue(a.isFinishing());
        // Pressing return must finish with RESULT_OK; the returned intent is what the tests read
        // for delete, like and count state.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void viewCommentWithRepliesAndReturnToTheList() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "很好吃");
        reply(reader, id, "同意");
        CommentDetialsActivity a = openLoaded(reader, id, 1);
        assertEquals(author.nickname, text(a, R.id.text_item_user1));
        assertEquals("e" + author.nickname, text(a, R.id.text_item_user2));
        assertEquals("很好吃", text(a, R.id.text_item_content));
        View row = row(replies(a), 0);
        assertEquals(reader.nickname, text(row, R.id.text_item_user1));
        assertEquals("同意", text(row, R.id.text_item_content));

        Intent result = backResult(a);
        // Defaults opposite to the expected value make a missing extra fail the check, e.g.
        // isDelete defaults to true here.
        assertFalse(result.getBooleanExtra("isDelete", true));
        assertEquals("0", result.getStringExtra("isAgree"));
        // Counts come back as strings, e.g. commentnum 1 for the single reply.
        assertEquals("1", result.getStringExtra("commentnum"));
        assertEquals(3, result.getIntExtra("position", -1));
        assertEquals(1, result.getIntExtra("INDEX", -1));
    }

    // the replies page by page
    @Test
    public void moreRepliesOnTheFooter() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "热闹");
        for (int i = 1; i <= 11; i++) {
            reply(reader, id, "回应" + i);
        }
        CommentDetialsActivity a = openLoaded(reader, id, 11);
        ListView list = replies(a);
        // Ten replies per page plus two extra items; the footer is the last item, index 11.
        assertEquals(10 + 2, list.getAdapter().getCount());
        list.getAdapter().getView(11, null, list).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 11 + 2);
        // Newest replies come first, so after loading the second page the oldest reply, 回应1, lands
        // at row 10.
        assertEquals("回应1", text(row(list, 10), R.id.text_item_content));
    }

    // the variant notices, comment groups and web links open
    @Test
    public void openedByCommentIdAlone() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "一般般", 3);
        login(reader);
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), CommentDetialsActivity2.class)
                .putExtra("commentId", id);
        goOffline(); // opened offline, then 重新加载 once back online
        CommentDetialsActivity2 a = start(CommentDetialsActivity2.class, notice);
        // Offline, the alert text reads 网络不可用 until retryOnline runs.
        idleUntil(() -> text(a, R.id.text_surface_alert_1).equals("网络不可用"));
        retryOnline(a);
        assertEquals("全部回应（0）", text(a, R.id.activity_comment_num_2));
        assertEquals(author.nickname, text(a, R.id.text_item_user1));
        assertEquals("一般般", text(a, R.id.text_item_content));
        reply(author, id, "谢谢");
        a.onRefresh(); // pulled down
        // A new backend reply shows only after the refresh, raising the count to one.
        idleUntil(() -> text(a, R.id.activity_comment_num_2).equals("全部回应（1）"));
        assertEquals("谢谢", text(row(replies(a), 0), R.id.text_item_content));

        tapMore(a).findViewById(R.id.dialog_share).performClick();
        // The log is cleared just before choosing a target, so entry 0 is this share's record.
        ShadowLog.clear();
        // Item 2 of the share list is WeChat here and item 1 is Weibo in shareToWeibo; the log
        // line names the platform first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        LogItem shared = ShadowLog.getLogsForTag("OnekeyShare").get(0);
        // The title joins the entry name, the score word and the comment text with commas.
        assertTrue(shared.msg, shared.msg.startsWith("Wechat: title=e" + author.nickname + ",中,一般般 "));
        assertTrue(shared.msg, shared.msg.endsWith("image=true"));
    }

    @Test
    public void likeAndUnlike() {
        User author = newUser(), reader = newUser();
        CommentDetialsActivity a = openLoaded(reader, comment(author, "不错"), 0);
        // Three taps like, unlike and like again; each waits for the count so taps never overlap.
        a.findViewById(R.id.linear_activity_zan).performClick();
        idleUntil(() -> text(a, R.id.activity_good_num_2).equals("1"));
        a.findViewById(R.id.linear_activity_zan).performClick();
        idleUntil(() -> text(a, R.id.activity_good_num_2).equals("0"));
        a.findViewById(R.id.linear_activity_zan).performClick();
        idleUntil(() -> text(a, R.id.activity_good_num_2).equals("1"));

        Intent result = backResult(a);
        // Both the like state and the like count come back as 1.
        assertEquals("1", result.getStringExtra("isAgree"));
        assertEquals("1", result.getStringExtra("Agree"));
    }

    @Test
    public void whoLiked() {
        User author = newUser(), fan = newUser();
        String id = comment(author, "推荐");
        // The like is made through the backend as the fan, so the author's screen shows one like
        // from someone else.
        post("/Comment/Like", "OP", fan.account, "setAccount", fan.account, "Comment", id);
        CommentDetialsActivity a = openLoaded(author, id, 0);
        assertEquals("1", text(a, R.id.activity_good_num_2));
        a.findViewById(R.id.linear_activity_zan_num_2).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // Tapping the count opens the likers list for this comment, passed as cid.
        assertEquals(id, started.getStringExtra("cid"));

        AgreeListActivity list = start(AgreeListActivity.class, started);
        idleUntil(() -> text(list, R.id.text_activity_alltarget_title).equals("1人觉得很赞"));
        ListView rows = list.findViewById(R.id.list_activity_alltarget);
        // The likers list has no leading item, so row 0 is at position 0, unlike the reply list.
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(OthersCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.nickname, profile.getStringExtra("othername"));
    }

    @Test
    public void replyToTheCommentAnonymously() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "环境好");
        CommentDetialsActivity a = openLoaded(reader, id, 0);
        // Tapping the comment bar opens the reply screen for a result, which sendReply runs.
        a.findViewById(R.id.linear_activity_comment).performClick();
        sendReply(a, "我也觉得", true);
        idleUntil(() -> text(a, R.id.activity_comment_num_2).equals("全部回应（1）"));
        // Adapter item 1 is the newest reply; isAnonymous is the integer 1, not a boolean.
        assertEquals(1, ((Map<?, ?>) replies(a).getAdapter().getItem(1)).get("isAnonymous"));
        assertEquals("我也觉得", text(row(replies(a), 0), R.id.text_item_content));
        // the author sees no name
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> seen = (List<Map<String, Object>>) post("/Comment/ShowReplyList",
                "OP", author.account, "Comment", id, "Reply", "0").get("data");
        // Even the comment's author gets 匿名用户 as the replier's name from the backend.
        assertEquals("匿名用户", seen.get(0).get("PubUser"));
    }

    @Test
    public void replyToAReply() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "服务差");
        reply(reader, id, "真的吗");
        CommentDetialsActivity a = openLoaded(author, id, 1);
        // Tapping a reply row and choosing reply in its sheet starts the reply screen aimed at
        // that reply.
        tapReply(a, 0).findViewById(R.id.dialog_reply).performClick();
        sendReply(a, "真的", false);
        idleUntil(() -> text(a, R.id.activity_comment_num_2).equals("全部回应（2）"));
        View newest = row(replies(a), 0);
        assertEquals(author.nickname, text(newest, R.id.text_item_user1));
        // A reply to a reply shows its target, here the reader, in the second user line.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.text_item_user2).getVisibility());
        assertEquals(reader.nickname, text(newest, R.id.text_item_user2));
    }

    @Test
    public void copyCommentAndReplyText() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "#早餐 很棒");
        reply(reader, id, "哪家");
        CommentDetialsActivity a = openLoaded(reader, id, 1);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // A long press on the comment text opens a sheet whose copy item puts the raw text,
        // hashtag included, on the clipboard.
        a.findViewById(R.id.text_item_content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy).performClick();
        assertEquals("#早餐 很棒", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast("已复制到剪贴板");

        tapReply(a, 0).findViewById(R.id.dialog_copy).performClick();
        assertEquals("哪家", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteMyReply() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "量少");
        reply(reader, id, "第一条");
        reply(reader, id, "第二条");
        CommentDetialsActivity a = openLoaded(reader, id, 2);
        // Row 0 is the newest reply, 第二条, so 第一条 is left.
        tapReply(a, 0).findViewById(R.id.dialog_delete).performClick();
        awaitToast("删除成功");
        assertEquals("全部回应（1）", text(a, R.id.activity_comment_num_2));
        assertEquals("第一条", text(row(replies(a), 0), R.id.text_item_content));
        // The count handed back follows the deletion.
        assertEquals("1", backResult(a).getStringExtra("commentnum"));
    }

    @Test
    public void shareToWeibo() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "值得一去");
        CommentDetialsActivity a = openLoaded(reader, id, 0);
        tapMore(a).findViewById(R.id.dialog_share).performClick();
        ShadowLog.clear();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        LogItem shared = ShadowLog.getLogsForTag("OnekeyShare").get(0);
        assertTrue(shared.msg, shared.msg.startsWith("SinaWeibo: "));
        // The Weibo text is entry name, score word and comment followed directly by the comment's
        // share link, and url is null.
        assertTrue(shared.msg, shared.msg.contains("url=null text=e" + author.nickname + ",优,值得一去"
                + "http://m.share.example/Comment/Details/" + id + " "));
    }

    @Test
    public void collectAndUncollect() {
        User author = newUser(), reader = newUser();
        CommentDetialsActivity a = openLoaded(reader, comment(author, "好评"), 0);
        tapMore(a).findViewById(R.id.dialog_collect).performClick();
        awaitToast("收藏成功");
        // The backend's collect list is checked directly, one item after collecting and none after
        // cancelling.
        assertEquals(1, ((List<?>) post("/Collect/List", "Account", reader.account).get("data")).size());

        Dialog more = tapMore(a);
        // The more sheet labels the same item 取消收藏 once the comment is collected.
        assertEquals("取消收藏", ((TextView) more.findViewById(R.id.dialog_collect)).getText().toString());
        more.findViewById(R.id.dialog_collect).performClick();
        awaitToast("取消收藏成功");
        assertTrue(((List<?>) post("/Collect/List", "Account", reader.account).get("data")).isEmpty());
    }

    // liking one's own comment, an empty reply
    @Test
    public void ownCommentCannotBeLikedAndAnEmptyReplyIsNotSent() {
        User author = newUser();
        CommentDetialsActivity a = openLoaded(author, comment(author, "自评"), 0);
        a.findViewById(R.id.linear_activity_zan).performClick();
        awaitToast("不能赞同自己的观点");
        // The refused like leaves the count at 0.
        assertEquals("0", text(a, R.id.activity_good_num_2));

        a.findViewById(R.id.linear_activity_comment).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        ReplayCommentActivity r = start(ReplayCommentActivity.class, started);
        ((EditText) r.findViewById(R.id.edit_activity_replay)).setText("");
        r.findViewById(R.id.text_activity_public).performClick();
        // An empty reply finishes the reply screen at once with RESULT_CANCELED, so nothing is
        // sent.
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
    }

    // a deleted comment, offline
    @Test
    public void deletedCommentAndOffline() {
        User author = newUser(), reader = newUser();
        String id = comment(author, "将被删除");
        // The comment is deleted through the backend before anyone opens it.
        assertEquals(0, post("/Comment/DeleteMyComment", "OP", author.account, "Comment", id).get("code"));
        CommentDetialsActivity gone = open(reader, id);
        idleUntil(() -> text(gone, R.id.text_surface_alert_1).equals("此评点已经不存在"));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.layout_surface_view_alert).getVisibility());
        // A deleted comment shows the alert without its button.
        assertEquals(View.GONE, gone.findViewById(R.id.btn_surface_alert).getVisibility());
        assertEquals("0", backResult(gone).getStringExtra("Agree"));
        // Opening again and going back at once still gives Agree 0, before the comment has loaded.
        assertEquals("back before the comment loads", "0", backResult(detail(id)).getStringExtra("Agree"));

        String live = comment(reader, "在线");
        reply(author, live, "回应");
        CommentDetialsActivity a = openLoaded(author, live, 1);
        goOffline();
        a.findViewById(R.id.linear_activity_zan).performClick();
        awaitToast("网络不可用，请检查网络");
        // Toasts are reset so the second wait needs a new toast, not the one from the like tap.
        ShadowToast.reset();
        tapReply(a, 0).findViewById(R.id.dialog_delete).performClick();
        awaitToast("网络不可用，请检查网络");
        // The refused delete leaves the count unchanged.
        assertEquals("全部回应（1）", text(a, R.id.activity_comment_num_2));

        CommentDetialsActivity off = detail(comment(newUser(), "无回应"));
        idleFor(100);
        // Still offline, a new comment's detail shows the 网络不可用 alert after 100 ms.
        assertEquals("网络不可用", text(off, R.id.text_surface_alert_1));
        retryOnline(off);
        // After retryOnline the same screen shows the comment and its zero replies.
        assertEquals("无回应", text(off, R.id.text_item_content));
        assertEquals("全部回应（0）", text(off, R.id.activity_comment_num_2));
    }
}
