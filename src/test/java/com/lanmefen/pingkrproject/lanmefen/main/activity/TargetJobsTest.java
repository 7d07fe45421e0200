/*
 * Exercises TargetActivity and the screens it opens. Targets and comments are created over HTTP
 * with post; then a newly logged-in viewer opens the target, and the test checks its header, rows,
 * score chart, photo grid, map dialog, comment and edit flow, reports, empty state and offline
 * behavior. publishTarget, comment and open form the shared setup path. rows unwraps the list's
 * HeaderViewListAdapter so counts cover only comment rows. Names get a nanoTime suffix so a
 * keyword search picks out this test's target.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.videoPlay.VideoPlayerActivity;
import com.lanmefen.pingkrproject.lanmefen.main.jumptomap.NativeDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The target screen and reports, from a target opened after a real login. */
public class TargetJobsTest extends JobTestBase {

    /** Publishes a target with its creator's first comment (a place in Shanghai); returns the target's id. */
    private static String publishTarget(User creator, String name, int score, String... pictures) {
        // The form is a flat list of alternating keys and values. The publisher's score and memo
        // become the target's first comment, and the fixed address and coordinates feed the
        // location line and the map route.
        List<String> form = new ArrayList<>(List.of("PubUser", creator.account, "Topic", name, "score", "" + score,
                "memo", "first of " + name, "AddressName", "上海市示例路2号", "Latitude", "31.2304", "Longitude", "121.4737"));
        // Each picture goes under an indexed key; two pictures give RelatedPicture[0] and
        // RelatedPicture[1].
        for (int i = 0; i < pictures.length; i++) form.addAll(List.of("RelatedPicture[" + i + "]", pictures[i]));
        assertEquals(0, post("/Topic/Publish", form.toArray(new String[0])).get("code"));
        Map<String, Object> found = post("/Topic/Search", "Keywords", name);
        // Takes the first search hit as the new target, which the unique name makes its match. The
        // Id is returned as a string because it travels as a string extra.
        return ((Map<?, ?>) ((List<?>) found.get("data")).get(0)).get("Id").toString();
    }

    private static void comment(User author, String targetId, int score, String memo, String... more) {
        List<String> form = new ArrayList<>(List.of("PubAccount", author.account, "Topic", targetId,
                "score", "" + score, "comment", memo));
        // Extra key/value pairs, such as a picture, a video flag and link, or an anonymity flag,
        // are appended after the required fields.
        form.addAll(List.of(more));
        assertEquals(0, post("/Comment/Publish", form.toArray(new String[0])).get("code"));
    }

    /** Logs in as the viewer and opens the target as a list row or search result does. */
    private static TargetActivity open(User viewer, String name, String id) {
        login(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TargetActivity.class)
                .putExtra("topicname", name).putExtra("topicId", id);
        TargetActivity target = start(TargetActivity.class, intent);
        // Loading counts as done once a comment row appears or the alert surface becomes visible.
        // This covers targets with no comments and failed loads as well as normal ones.
        idleUntil(() -> rows(target).getCount() > 0
                || target.findViewById(R.id.layout_surface_view_alert).getVisibility() == View.VISIBLE);
        return target;
    }

    private static ListView list(TargetActivity target) {
        return target.findViewById(R.id.list_activity_target_info);
    }

    /** The target's comment rows (the list's adapter without its header and footer). */
    private static Adapter rows(TargetActivity target) {
        return ((HeaderViewListAdapter) list(target).getAdapter()).getWrappedAdapter();
    }

    private static String name(String stem) {
        // The remainder keeps the suffix to at most nine digits; a nanoTime of 12345678901234
        // gives 678901234.
        return stem + System.nanoTime() % 1_000_000_000L;
    }

    @Test
    public void viewTargetWithItsComments() throws Exception {
        User creator = newUser(), other = newUser();
        String name = name("园");
        String id = publishTarget(creator, name, 5, picture(0xff0000));
        comment(other, id, 4, "不错 #风景");

        TargetActivity target = open(newUser(), name, id);
        assertEquals(name, text(target, R.id.text_item_name));
        // The creator's first comment plus the other user's comment make the count of two.
        idleUntil(() -> text(target, R.id.text_item_comnum).equals("2条评点"));
        assertEquals("上海市示例路2号", text(target, R.id.text_item_locinfo));
        assertEquals(View.VISIBLE, target.findViewById(R.id.linear_activity_locinfo).getVisibility());
        assertEquals(target.getString(R.string.head_target_makeOredit), text(target, R.id.text_activity_makeOredit));
        ImageView flower = target.findViewById(R.id.image_item_sort); // an average of 4.5 of 5: 8.8 of 10
        assertEquals(R.drawable.flower_five, shadowOf(flower.getDrawable()).getCreatedFromResId());
        // Two rows, newest first: the other user's comment at 0 and the creator's first comment at
        // 1.
        assertEquals(2, rows(target).getCount());
        assertEquals("不错 #风景", text(row(list(target), 0), R.id.text_item_content));
        assertEquals(other.nickname, text(row(list(target), 0), R.id.text_item_user1));
        assertEquals("first of " + name, text(row(list(target), 1), R.id.text_item_content));
        ImageView thumb = target.findViewById(R.id.image_item_first);
        // The tag holds the image address, which must name the thumbnail, not the full picture.
        assertTrue(thumb.getTag().toString().contains("thumb/"));
        idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        list(target).performItemClick(null, 1, 1); // row 0, under the header
        Intent detail = shadowOf(target).getNextStartedActivity();
        assertEquals(CommentDetialsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the Id of the wrapped adapter's item 0, the row that was tapped.
        assertEquals(((Map<?, ?>) rows(target).getItem(0)).get("Id").toString(), detail.getStringExtra("commentId"));
    }

    @Test
    public void scorePieChartOfTheTarget() throws Exception {
        String name = name("馆");
        String id = publishTarget(newUser(), name, 5);
        comment(newUser(), id, 3, "一般");
        comment(newUser(), id, 3, "还行");
        TargetActivity target = open(newUser(), name, id);
        // Three rows: the creator's score 5 and two comments scoring 3.
        idleUntil(() -> rows(target).getCount() == 3);

        DetailScake0fTargetActivity pie = tap(target, R.id.linear_activity_comment, DetailScake0fTargetActivity.class);
        assertEquals("话题评分分布", text(pie, R.id.text_activity_alltarget_title));
        PieData data = ((PieChart) pie.findViewById(R.id.spread_pie_char)).getData();
        // The chart has one slice per score, 1 to 5. With scores 5, 3 and 3, only the third and
        // fifth slices are labeled, with 2 and 1 comments, and the rest carry empty labels and
        // zero values.
        assertEquals(List.of("", "", "2条", "", "1条"), data.getXVals());
        List<Float> values = new ArrayList<>();
        for (Entry e : data.getDataSet().getYVals()) values.add(e.getVal());
        assertEquals(List.of(0f, 0f, 2f, 0f, 1f), values);
    }

    @Test
    public void allPhotosAndVideosOfTheTarget() throws Exception {
        String name = name("桥");
        String id = publishTarget(newUser(), name, 4, picture(0x00ff00));
        // This comment adds a second picture, flagged as a video with its link, so the grid holds
        // the target's picture and the video cover.
        comment(newUser(), id, 2, "看视频", "PictureApp[0]", picture(0x0000ff), "isVideo", "1",
                "videoLink", "http://video.example/v1.mp4");
        TargetActivity target = open(newUser(), name, id);

        ShowTargetPhotoListActivity photos = tap(target, R.id.linear_item_imags, ShowTargetPhotoListActivity.class);
        GridView grid = photos.findViewById(R.id.gridview_activity_target);
        idleUntil(() -> grid.getAdapter().getCount() == 2);

        grid.performItemClick(null, 0, 0); // the newest: the video's cover
        // The captured intent is started for real so the player's VideoView can be checked for the
        // link it was given.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, shadowOf(photos).getNextStartedActivity());
        assertEquals("http://video.example/v1.mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoview_activity_player)).getVideoPath());
        grid.performItemClick(null, 1, 1);
        // A plain picture opens the network photo viewer with that single picture, hence the 1/1
        // page label.
        ShowPhotosOfNetActivity viewer = start(ShowPhotosOfNetActivity.class, shadowOf(photos).getNextStartedActivity());
        assertEquals("1/1", text(viewer, R.id.text_activity_page));
        assertEquals(List.of(grid.getAdapter().getItem(1)), viewer.getIntent().getSerializableExtra("pictureUrlList"));
    }

    @Test
    public void navigateToTheTargetsAddress() {
        String name = name("塔");
        String id = publishTarget(newUser(), name, 3);
        TargetActivity target = open(newUser(), name, id);
        idleUntil(() -> target.findViewById(R.id.linear_activity_locinfo).getVisibility() == View.VISIBLE);
        ComponentName gaode = new ComponentName("com.autonavi.minimap", "com.autonavi.map.Route"); // installed
        IntentFilter routes = new IntentFilter(Intent.ACTION_VIEW);
        routes.addCategory(Intent.CATEGORY_DEFAULT);
        routes.addDataScheme("amapuri");
        // Registering the activity with an amapuri VIEW filter lets the app find one map app
        // installed, while the other stays absent.
        shadowOf(target.getPackageManager()).addActivityIfNotPresent(gaode);
        shadowOf(target.getPackageManager()).addIntentFilterForActivity(gaode, routes);

        target.findViewById(R.id.text_item_locinfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NativeDialog && dialog.isShowing());
        // With no Baidu map app registered, the tap only shows a toast and starts nothing.
        dialog.findViewById(R.id.text_dialog_baidu).performClick();
        assertEquals("您还没有安装百度地图", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.text_dialog_gaode).performClick();
        Intent route = shadowOf(target).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        String uri = route.getData().toString();
        // The route's destination must be the coordinates the target was published with; the start
        // coordinates are checked as they appear in the link.
        assertTrue(uri, uri.contains("slat=39.9087&slon=116.3975") && uri.contains("dlat=31.2304&dlon=121.4737"));
        // Choosing an installed map also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commentOnTheTargetThenEditMyComment() {
        String name = name("店");
        String id = publishTarget(newUser(), name, 4);
        User me = newUser();
        TargetActivity target = open(me, name, id);

        target.findViewById(R.id.linear_activity_makeOredit).performClick();
        IntentForResult make = shadowOf(target).getNextStartedActivityForResult();
        assertEquals(MakeCommentActivity.class.getName(), make.intent.getComponent().getClassName());
        // Making and editing a comment use different request codes: 306 here and 906 below.
        assertEquals(306, make.requestCode);
        assertEquals(name, make.intent.getStringExtra("topicname"));
        // The target id travels as a long, so the string id from the search must parse as a
        // number.
        assertEquals(Long.parseLong(id), make.intent.getLongExtra("topicIDofTarget", 0));
        comment(me, id, 2, "我的评点"); // what MakeCommentActivity publishes
        // A RESULT_OK for the make request must reload the rows and switch the button to its edit
        // label.
        shadowOf(target).receiveResult(make.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> rows(target).getCount() == 2
                && text(target, R.id.text_activity_makeOredit).equals(target.getString(R.string.head_target_makeOredit1)));

        target.findViewById(R.id.linear_activity_makeOredit).performClick();
        IntentForResult edit = shadowOf(target).getNextStartedActivityForResult();
        assertEquals(EditCommentActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(906, edit.requestCode);
        // The edit screen receives the viewer's own comment as a map, with the score as a string.
        Map<?, ?> details = (Map<?, ?>) edit.intent.getSerializableExtra("commentdataDetails");
        assertEquals("我的评点", details.get("Comment"));
        assertEquals("2", details.get("CommentScore"));
        assertEquals(name, details.get("EntryName"));
    }

    @Test
    public void reportTheTarget() {
        User creator = newUser();
        String name = name("楼");
        String id = publishTarget(creator, name, 1);
        TargetActivity target = open(newUser(), name, id);

        ReportContentActivity report = tap(target, R.id.linear_activity_report, ReportContentActivity.class);
        // Opened from a target, the report screen names the target's creator as the author of the
        // content.
        assertEquals("条目", text(report, R.id.text_activity_alert_type));
        assertEquals(creator.nickname, text(report, R.id.text_activity_alert_name));
        report.findViewById(R.id.redio_one).performClick();
        report.findViewById(R.id.btn_activity_alert).performClick();
        awaitToast("举报成功");
    }

    /** A reply reported from a comment's detail; no reason yet, then a reason that needs words. */
    @Test
    public void reportAReply() {
        User author = newUser(), replier = newUser();
        String id = publishTarget(author, name("湖"), 5);
        // The new target's only comment is the author's first one, so item 0 is the comment
        // replied to.
        Map<?, ?> comment = (Map<?, ?>) ((List<?>) post("/Comment/GetTopicCommentList", "topic", id).get("data")).get(0);
        String commentId = comment.get("Id").toString();
        post("/Comment/Reply", "Account", replier.account, "Comment", commentId, "Reply", "0", "Content", "胡说");
        Map<?, ?> reply = (Map<?, ?>) ((List<?>) post("/Comment/ShowReplyList", "Comment", commentId).get("data")).get(0);
        login(author);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportContentActivity.class)
                .putExtra("UserName", replier.nickname).putExtra("Id", reply.get("Id").toString())
                .putExtra("ContentType", "3");
        ReportContentActivity report = start(ReportContentActivity.class, intent);
        // With ContentType "3", the screen labels the reported content as a reply.
        assertEquals("回应", text(report, R.id.text_activity_alert_type));

        // Sending before a reason is chosen is refused with a prompt.
        report.findViewById(R.id.btn_activity_alert).performClick();
        awaitToast("请选择举报原因");
        report.findViewById(R.id.redio_seven).performClick();
        // The seventh reason reveals a text box, which must be filled in before sending.
        assertEquals(View.VISIBLE, report.findViewById(R.id.linear_activity_alert_2).getVisibility());
        report.findViewById(R.id.btn_activity_alert).performClick();
        assertEquals("请填写必要的举报原因", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.edit_activity_alert)).setText("人身攻击他人");
        report.findViewById(R.id.btn_activity_alert).performClick();
        awaitToast("举报成功");
    }

    /** A target whose only comment was deleted: no comments and no statistics to chart. */
    @Test
    public void targetWithoutCommentsHasNoChart() {
        User creator = newUser();
        String name = name("井");
        String id = publishTarget(creator, name, 3);
        Map<?, ?> only = (Map<?, ?>) ((List<?>) post("/Comment/GetTopicCommentList", "topic", id).get("data")).get(0);
        // Deleting the creator's first comment leaves the target with no comments at all.
        post("/Comment/DeleteMyComment", "Account", creator.account, "Comment", only.get("Id").toString());
        TargetActivity target = open(newUser(), name, id);

        assertEquals("暂无评点", text(target, R.id.text_surface_alert_1));
        target.findViewById(R.id.linear_activity_comment).performClick();
        // With no scores to chart, tapping the score area starts nothing.
        assertNull(shadowOf(target).getNextStartedActivity());
    }

    @Test
    public void offline() {
        User creator = newUser();
        String name = name("亭");
        String id = publishTarget(creator, name, 4);
        TargetActivity target = open(newUser(), name, id);
        target.findViewById(R.id.linear_item_imags).performClick();
        // The photo and report intents are captured while online, so the same screens can be
        // started once offline.
        Intent photos = shadowOf(target).getNextStartedActivity();
        target.findViewById(R.id.linear_activity_report).performClick();
        Intent report = shadowOf(target).getNextStartedActivity();
        goOffline();

        target.onRefresh(); // pulled down
        // Offline, a refresh replaces the list with the no-network alert.
        assertEquals(target.getString(R.string.net_text_alert_1_1), text(target, R.id.text_surface_alert_1));
        assertEquals(View.VISIBLE, target.findViewById(R.id.layout_surface_view_alert).getVisibility());
        ShowTargetPhotoListActivity list = start(ShowTargetPhotoListActivity.class, photos);
        // The photo list reports the lost network on its alert surface.
        idleUntil(() -> text(list, R.id.text_surface_alert_1).equals("无可用网络"));
        ReportContentActivity reporting = start(ReportContentActivity.class, report);
        reporting.findViewById(R.id.redio_three).performClick();
        reporting.findViewById(R.id.btn_activity_alert).performClick();
        // Offline, the report is refused with the network error toast.
        assertEquals(target.getString(R.string.toast_http_4), ShadowToast.getTextOfLatestToast());

        TargetActivity openedOffline = start(TargetActivity.class, target.getIntent());
        // A target first opened offline loads its single comment only after the network comes
        // back.
        retryOnline(openedOffline);
        assertEquals(1, rows(openedOffline).getCount());
    }
}
