/*
 * Drives the profile screens end to end against the live backend. Each test creates fresh users
 * and seeds comments, follows, likes or blocks through direct form posts. It then opens
 * MainActivity's profile tab or OthersCenterActivity and polls with idleUntil until the UI shows
 * the server's answer. Most checks follow one pattern: act through a click, wait for a label to
 * change, then confirm the stored state by reading GetBaseInformation again through info. Started
 * screens are read from the activity's shadow, which hands out one recorded start per read, so
 * each click that starts a screen is paired with exactly one read before the next such click.
 */
package com.lanmefen.pingkrproject.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CaredActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.activity.DetailScakeActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FansActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MessageNotifyActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ReplayCommentActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ShowPhotosOfHeadActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.UserCommentGroupActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile tab, other users' profiles and the screens they open, after a real login. */
public class ProfileJobsTest extends JobTestBase {

    /**
     * Reads whatever newestComment returns for the user, so it is called right after publish to
     * get the id of the comment just published.
     */
    static String newestCommentId(User u) {
        return newestComment(u).get("CommentId").toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> info(User viewer, User u) {
        // GetBaseInformation takes the profile owner's nickname as Account and the viewer's
        // account as OP. Flags in the answer such as isAttention and isInBlackList therefore
        // describe the viewer's relation to u. Only the first element of data is read.
        Map<String, Object> answer = post("/Account/GetBaseInformation", "Account", u.nickname, "OP", viewer.account);
        return ((List<Map<String, Object>>) answer.get("data")).get(0);
    }

    static void follow(User src, User dest) {
        // The source is given by account but the destination by nickname. Code 0 is the success
        // answer, so a failed follow stops the test here instead of surfacing later in the UI.
        assertEquals(0, post("/Attention/Attention", "OP", src.account, "srcAccount", src.account, "destAccount", dest.nickname).get("code"));
    }

    /** The profile tab of MainActivity after logging in, once its header has loaded. */
    static MainActivity myTab(User me) {
        // Clicking the "me" radio button switches to the profile tab. The wait on the username
        // label makes sure the header request has finished before callers read counts from it.
        MainActivity main = start(MainActivity.class, login(me));
        main.findViewById(R.id.radiobutton_main_me).performClick();
        idleUntil(() -> me.nickname.equals(text(main, R.id.text_fragment_persencenter_username)));
        return main;
    }

    /** The intent a list row starts a profile with. */
    static Intent profileOf(User u) {
        // The othername extra, holding the nickname, is the only thing that says whose profile
        // opens.
        return new Intent(RuntimeEnvironment.getApplication(), OthersCenterActivity.class).putExtra("othername", u.nickname);
    }

    /** The user's profile as a list row opens it, once its header has loaded. */
    static OthersCenterActivity loadedProfile(User u) {
        OthersCenterActivity profile = start(OthersCenterActivity.class, profileOf(u));
        idleUntil(() -> u.nickname.equals(text(profile, R.id.text_activity_other_username)));
        return profile;
    }

    /** The screen the activity started last, which the manifest must register. */
    static Intent next(Activity a, Class<?> expected) {
        Intent started = shadowOf(a).getNextStartedActivity();
        // Compares class names, because the recorded intent carries a component name rather than a
        // class.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // resolveActivity returns null for an activity the manifest does not declare, so this
        // catches a screen that could not be started on a device.
        assertNotNull(expected + " registered", a.getPackageManager().resolveActivity(started, 0));
        return started;
    }

    static ListView list(Activity a) {
        // The fans, following, comment-group and notice screens all use this same list id.
        return a.findViewById(R.id.list_activity_alltarget);
    }

    static void clickSure() {
        // Takes the most recently shown dialog, so it has to run right after the click that opens
        // the confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.linear_dialog_sure).performClick();
    }

    /** Opens the profile's "more" sheet and returns its blacklist item. */
    static TextView blackItem(OthersCenterActivity profile) {
        // Each call taps the more button again and reads the sheet it shows. The item's label
        // therefore reflects the block state at that moment.
        profile.findViewById(R.id.image_activity_other_more).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_black);
    }

    @Test
    public void myProfileShowsMyCountsAndComments() {
        User me = newUser(), fan = newUser();
        // One comment scored 4, plus the fan's follow, gives the expected header counts: 0
        // following, 1 fan and 1 comment.
        publish(me, "t" + me.nickname, 4, "good #place");
        follow(fan, me);
        MainActivity main = myTab(me);
        ListView list = main.findViewById(R.id.list_fragment_persencenter_info);
        // The adapter reports 3 entries for the single comment. Waiting for that count ensures the
        // rows exist before row 0 is read.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("0", text(main, R.id.text_fragment_persencenter_carenum));
        assertEquals("1", text(main, R.id.text_fragment_persencenter_fansnum));
        assertEquals("1", text(main, R.id.text_fragment_persencenter_commentnum));
        assertEquals("t" + me.nickname, text(row(list, 0), R.id.text_item_person_tagert));
        assertEquals("good #place", text(row(list, 0), R.id.text_item_person_content));
        String id = newestCommentId(me);
        // The touch goes to list position 1, and only the started intent is checked, for the
        // newest comment's id. Detail and reply both start for a result, so they are read in turn
        // with getNextStartedActivityForResult.
        touchRow(list, 1);
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CommentDetialsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("commentId"));
        // The comment-count area of a row opens the reply screen. Its extra key is CommentId with
        // a capital C, unlike commentId for the detail screen.
        row(list, 0).findViewById(R.id.linear_item_person_comnum).performClick();
        Intent reply = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ReplayCommentActivity2.class.getName(), reply.getComponent().getClassName());
        assertEquals(id, reply.getStringExtra("CommentId"));
    }

    @Test
    public void othersProfileShowsTheirHeaderAndComments() {
        User me = newUser(), other = newUser();
        publish(other, "o" + other.nickname, 5, "worth it");
        login(me);
        // Nothing waits on the header here, so the wait below covers both the adapter being set
        // and it being filled before any field is read.
        OthersCenterActivity profile = start(OthersCenterActivity.class, profileOf(other));
        ListView list = profile.findViewById(R.id.list_activity_other_info);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(other.nickname, text(profile, R.id.text_activity_other_username));
        // A new user's intro line is this greeting built around the nickname.
        assertEquals("HI，我是" + other.nickname + "，可以关注我啦!", text(profile, R.id.text_activity_other_detailinfo));
        assertEquals("1", text(profile, R.id.text_activity_other_commentsnum));
        assertEquals("+ 关注", text(profile, R.id.radiobtn_activity_other_acction));
        assertEquals("worth it", text(row(list, 0), R.id.text_item_person_content));
        // On another user's profile the per-row more button is GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_item_person_more).getVisibility());
    }

    @Test
    public void followAndUnfollowFromAProfile() {
        User me = newUser(), other = newUser();
        login(me);
        OthersCenterActivity profile = loadedProfile(other);
        View action = profile.findViewById(R.id.radiobtn_activity_other_acction);
        // The same button toggles. The first click changes the label to 已关注 and isAttention to 1;
        // the second restores + 关注 and 0.
        action.performClick();
        idleUntil(() -> "已关注".equals(text(profile, R.id.radiobtn_activity_other_acction)));
        assertEquals(1, info(me, other).get("isAttention"));
        action.performClick();
        idleUntil(() -> "+ 关注".equals(text(profile, R.id.radiobtn_activity_other_acction)));
        assertEquals(0, info(me, other).get("isAttention"));
    }

    @Test
    public void myFansListFollowsBack() {
        User me = newUser(), fan = newUser();
        // The fan follows first, so following back from the fans list makes the relation mutual.
        follow(fan, me);
        MainActivity main = myTab(me);
        main.findViewById(R.id.linear_fragment_persencenter_fansnum).performClick();
        // The fans screen receives the owner's nickname as accountName and isMysalfe true, because
        // it is opened from the user's own tab.
        Intent intent = next(main, FansActivity.class);
        assertEquals(me.nickname, intent.getStringExtra("accountName"));
        assertTrue(intent.getBooleanExtra("isMysalfe", false));
        FansActivity fans = start(FansActivity.class, intent);
        idleUntil(() -> list(fans).getAdapter().getCount() == 2);
        assertEquals("全部被关注", text(fans, R.id.text_activity_alltarget_title));
        View row = row(list(fans), 0);
        assertEquals(fan.nickname, text(row, R.id.text_item_target));
        assertEquals("+ 关注", text(row, R.id.btn_item_care_state));
        row.findViewById(R.id.btn_item_care_state).performClick();
        idleUntil(() -> "互相关注".equals(text(row, R.id.btn_item_care_state)));
        // A mutual follow reads isAttention 2, where the one-way follow in
        // followAndUnfollowFromAProfile reads 1.
        assertEquals(2, info(me, fan).get("isAttention"));
        // Tapping the row itself, not its button, opens that fan's profile by nickname.
        shadowOf(list(fans)).performItemClick(0);
        assertEquals(fan.nickname, next(fans, OthersCenterActivity.class).getStringExtra("othername"));
    }

    @Test
    public void myFollowingListUnfollows() {
        User me = newUser(), followed = newUser();
        follow(me, followed);
        MainActivity main = myTab(me);
        main.findViewById(R.id.linear_fragment_persencenter_carenum).performClick();
        // The intent read from the tab is started directly, so the following screen gets exactly
        // what the tab sent.
        CaredActivity cared = start(CaredActivity.class, next(main, CaredActivity.class));
        idleUntil(() -> list(cared).getAdapter().getCount() == 2);
        assertEquals("全部关注", text(cared, R.id.text_activity_alltarget_title));
        View row = row(list(cared), 0);
        assertEquals(followed.nickname, text(row, R.id.text_item_target));
        assertEquals("已关注", text(row, R.id.btn_item_care_state));
        // The row starts as 已关注 because me follows followed. One click unfollows, and the server
        // flag drops to 0.
        row.findViewById(R.id.btn_item_care_state).performClick();
        idleUntil(() -> "+ 关注".equals(text(row, R.id.btn_item_care_state)));
        assertEquals(0, info(me, followed).get("isAttention"));
    }

    @Test
    public void myCommentsGroupedAndFiltered() {
        User me = newUser();
        publish(me, "apple" + me.nickname, 3, "crisp");
        String appleId = newestCommentId(me);
        publish(me, "pear" + me.nickname, 2, "soft");
        String pearId = newestCommentId(me);
        MainActivity main = myTab(me);
        // Going offline after the tab has loaded makes the comment-group screen open without
        // network. retryOnline(group) then brings it back before the count text is awaited.
        goOffline();
        main.findViewById(R.id.linear_fragment_persencenter_commentnum).performClick();
        UserCommentGroupActivity group = start(UserCommentGroupActivity.class, next(main, UserCommentGroupActivity.class));
        retryOnline(group);
        idleUntil(() -> "您发布过2条评点".equals(text(group, R.id.text_activity_friends_num)));
        // The search bar is opened before typing. The filter "pear" leaves one matching comment,
        // which the adapter shows as 3 entries.
        group.findViewById(R.id.linear_activity_friends_search).performClick();
        ((EditText) group.findViewById(R.id.edit_activity_friends_search)).setText("pear");
        ListView list = list(group);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("pear" + me.nickname, text(row(list, 0), R.id.text_item_target));
        // Item position 1 opens the pear comment in CommentDetialsActivity2.
        shadowOf(list).performItemClick(1);
        assertEquals(pearId, next(group, CommentDetialsActivity2.class).getStringExtra("commentId"));

        // Both comments are deleted on the server directly. onRefresh then reloads the same screen
        // without restarting it.
        post("/Comment/DeleteMyComment", "OP", me.account, "Comment", appleId);
        post("/Comment/DeleteMyComment", "OP", me.account, "Comment", pearId);
        group.onRefresh();
        idleUntil(() -> "暂无评点".equals(text(group, R.id.text_surface_alert_1)));
        // After the empty answer, the ListView's own count must equal the adapter's, so rows from
        // the earlier load do not linger.
        assertEquals("the list drops the rows it showed", list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void ratingStatisticsPie() {
        User me = newUser();
        // Scores 5, 5 and 2 with empty memos give the known distribution checked below.
        publish(me, "a" + me.nickname, 5, "");
        publish(me, "b" + me.nickname, 5, "");
        publish(me, "c" + me.nickname, 2, "");
        MainActivity main = myTab(me);
        main.findViewById(R.id.radiobtn_fragment_persencenter_detailscake).performClick();
        Intent intent = next(main, DetailScakeActivity.class);
        // The statistics screen receives the account, not the nickname.
        assertEquals(me.account, intent.getStringExtra("Account"));
        DetailScakeActivity pie = start(DetailScakeActivity.class, intent);
        PieChart chart = pie.findViewById(R.id.spread_pie_char);
        idleUntil(() -> chart.getData() != null);
        PieData data = chart.getData();
        // Labels sit at index score minus one. The two 5s give 2条 at index 4, the single 2 gives
        // 1条 at index 1, and scores with no comments get an empty label.
        assertEquals(Arrays.asList("", "1条", "", "", "2条"), data.getXVals());
        assertEquals(2f, data.getDataSet().getYVals().get(4).getVal(), 0f);
    }

    @Test
    public void noticesOfLikesRepliesAndFollows() {
        User me = newUser(), other = newUser();
        publish(me, "n" + me.nickname, 4, "mine");
        publish(other, "m" + other.nickname, 4, "theirs");
        String mine = newestCommentId(me);
        // Other likes my comment, replies to it and then follows me, which makes three notices for
        // me.
        post("/Comment/Like", "OP", other.account, "setAccount", other.account, "Comment", mine);
        post("/Comment/Reply", "OP", other.account, "Comment", mine, "Reply", "0", "Content", "agreed");
        follow(other, me);
        MainActivity main = myTab(me);
        View message = main.findViewById(R.id.linear_fragment_persencenter);
        // The unread badge is reached as the second child of the message view's parent rather than
        // by an id.
        View badge = ((ViewGroup) message.getParent()).getChildAt(1);
        // 3 equals the like, the reply and the follow.
        idleUntil(() -> "3".equals(((android.widget.TextView) badge).getText().toString()));
        main.findViewById(R.id.radiobtn_fragment_persencenter_message).performClick();
        MessageNotifyActivity notices = start(MessageNotifyActivity.class, next(main, MessageNotifyActivity.class));
        // The list has 4 entries, and rows run newest first: follow, reply, like.
        idleUntil(() -> list(notices).getAdapter().getCount() == 4);
        assertEquals(other.nickname, text(row(list(notices), 0), R.id.text_item_user1));
        assertEquals("关注了你", text(row(list(notices), 0), R.id.text_item_targetinfo));
        assertEquals("回应了你的评点：agreed", text(row(list(notices), 1), R.id.text_item_targetinfo));
        assertEquals("赞了你的评点", text(row(list(notices), 2), R.id.text_item_targetinfo));
        // The like notice at position 2 opens the liked comment.
        shadowOf(list(notices)).performItemClick(2);
        assertEquals(mine, next(notices, CommentDetialsActivity2.class).getStringExtra("commentId"));
    }

    @Test
    public void avatarFullScreenAndSaved() {
        User me = newUser(), other = newUser();
        login(me);
        OthersCenterActivity profile = loadedProfile(other);
        // The avatar URI from the server is the key for ImageLoader's memory cache, which lets the
        // next wait detect the loaded picture.
        String avatar = info(me, other).get("Photo").toString();
        // Tapped once its picture has loaded, as a user sees it: ImageLoader cancels a second load of a picture still loading.
        idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        profile.findViewById(R.id.image_activity_other_icon).performClick();
        Intent intent = next(profile, ShowPhotosOfHeadActivity.class);
        assertTrue(intent.getBooleanExtra("isOtherHead", false));
        ShowPhotosOfHeadActivity photo = start(ShowPhotosOfHeadActivity.class, intent);
        ImageView image = photo.findViewById(R.id.image_activity_head);
        idleUntil(() -> image.getDrawable() != null);
        // Files already in the public folder are counted first, so pictures left from earlier runs
        // do not break the count after saving.
        File dir = Environment.getExternalStoragePublicDirectory("评客");
        long before = dir.exists() ? dir.list().length : 0;
        photo.findViewById(R.id.button_activity_head).performClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // Only non-empty .jpg files count as saved, so an empty file written by a failed save does
        // not pass.
        File[] saved = dir.listFiles((d, name) -> name.endsWith(".jpg") && new File(d, name).length() > 0);
        assertEquals(before + 1, saved.length);
    }

    @Test
    public void blockAndUnblockFromAProfile() {
        User me = newUser(), other = newUser();
        // me follows other first, so the test can check that blocking also drops the follow.
        follow(me, other);
        login(me);
        OthersCenterActivity profile = start(OthersCenterActivity.class, profileOf(other));
        idleUntil(() -> "已关注".equals(text(profile, R.id.radiobtn_activity_other_acction)));
        // The blacklist item opens a confirmation, and clickSure confirms it in the dialog just
        // shown.
        blackItem(profile).performClick();
        clickSure();
        idleUntil(() -> "解除黑名单".equals(text(profile, R.id.radiobtn_activity_other_acction)));
        assertEquals(1, info(me, other).get("isInBlackList"));
        // Blocking clears the follow: isAttention is 0 once isInBlackList is 1.
        assertEquals(0, info(me, other).get("isAttention"));
        TextView item = blackItem(profile);
        // A freshly opened sheet shows 解除黑名单 while other is blocked, and 加入黑名单 after unblocking.
        assertEquals("解除黑名单", item.getText().toString());
        item.performClick();
        clickSure();
        idleUntil(() -> "+ 关注".equals(text(profile, R.id.radiobtn_activity_other_acction)));
        assertEquals(0, info(me, other).get("isInBlackList"));
        TextView again = blackItem(profile);
        assertEquals("加入黑名单", again.getText().toString());
        again.performClick();
        clickSure();
        idleUntil(() -> "解除黑名单".equals(text(profile, R.id.radiobtn_activity_other_acction)));

        // A new profile screen opened while other is blocked must show the blocked state from its
        // first load. On that screen the main action button, not the sheet, unblocks after
        // confirmation.
        OthersCenterActivity blockedEarlier = start(OthersCenterActivity.class, profileOf(other));
        idleUntil(() -> "解除黑名单".equals(text(blockedEarlier, R.id.radiobtn_activity_other_acction)));
        assertEquals("解除黑名单", blackItem(blockedEarlier).getText().toString());
        blockedEarlier.findViewById(R.id.radiobtn_activity_other_acction).performClick();
        clickSure();
        idleUntil(() -> "+ 关注".equals(text(blockedEarlier, R.id.radiobtn_activity_other_acction)));
        assertEquals(0, info(me, other).get("isInBlackList"));
    }
}
