/*
 * Drives the publishing screens end to end under Robolectric. Each test logs in a fresh user, taps
 * through real activities and checks both the screens and what the backend returns afterwards.
 * Screens are chained by hand: started reads and asserts the next intent a screen launched, and
 * back delivers a finished screen's result code and intent to its caller. A test therefore starts
 * each screen from the intent its caller produced, and calls back only after that screen is
 * finishing. Backend data is seeded and read through post calls in the helpers at the bottom.
 */
package com.lanmefen.pingkrproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.GizpImageUtils;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.EditCommentActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MakeCommentActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MakeTopicActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ShowPhotosOfNativeActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService.AddressSearchTextEntity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService.SearchTextAddressActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.videoPlay.VideoPlayerActivity;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.FirstPageFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a target, a comment, editing and deleting it, with photos, place and video. */
public class PublishingTest extends JobTestBase {

    // ---- the jobs ----

    @Test
    public void publishNewTargetWithRatedCommentFromCentreButton() {
        // Target names embed the user's nickname, so a fresh user keeps each test's names apart.
        User u = newUser();
        MainActivity main = start(MainActivity.class, login(u));
        main.findViewById(R.id.centerActionButton).performClick();
        Intent request = started(main, MakeTopicActivity.class);
        MakeTopicActivity make = start(MakeTopicActivity.class, request);
        String name = "Cafe " + u.nickname;
        type(make, R.id.edit_activity_name, name);
        rate(make, 4);
        assertEquals("良", text(make, R.id.text_activity_score));
        type(make, R.id.edit_activity_memo, "Good coffee #brunch tips");
        make.findViewById(R.id.text_activity_public).performClick();
        idleUntil(make::isFinishing);
        // The composing screen reports success by finishing with isGotoFirstFragment set; after
        // the result is handed back, the pager must be on page 0.
        assertTrue(shadowOf(make).getResultIntent().getBooleanExtra("isGotoFirstFragment", false));

        back(main, request, make);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        FirstPageFragment home = fragment(main, FirstPageFragment.class);
        ListView feed = home.getView().findViewById(R.id.fragment_list);
        // The feed fills asynchronously, so the test waits for a row whose EntryName is the new
        // name before reading its comment and score.
        idleUntil(() -> row(feed, "EntryName", name) != null);
        Map<String, Object> row = row(feed, "EntryName", name);
        assertEquals("Good coffee #brunch tips", row.get("Comment"));
        assertEquals(4, row.get("CommentScore"));
    }

    @Test
    public void choosePlaceByLocationAndSearch() {
        User u = newUser();
        MakeTopicActivity make = makeTopic(u);
        make.findViewById(R.id.image_activity_loc).performClick();
        Intent request = started(make, SearchTextAddressActivity.class);
        // The location icon opens the place search with btnactloc set to true.
        assertTrue(request.getBooleanExtra("btnactloc", false));
        // Starting the search offline and then calling retryOnline checks that places still load
        // once the network returns.
        goOffline();
        SearchTextAddressActivity places = start(SearchTextAddressActivity.class, request);
        retryOnline(places);
        ListView list = places.findViewById(R.id.list_activity);
        View head = list.getAdapter().getView(0, null, list);
        // Row 0 is a header with the located address. The wait ends only once row 1 carries a
        // titled place and the header address begins with 北京市东城区.
        idleUntil(() -> titleAt(list, 1).length() > 0 && text(head, R.id.text_loc_info).startsWith("北京市东城区"));
        assertEquals("北京市", text(head, R.id.text_loc_city));

        type(places, R.id.edit_activity, "公园");
        places.findViewById(R.id.text_activity_search).performClick();
        // The 公园 search replaces the rows; the wait ends when row 1's title ends with the keyword.
        idleUntil(() -> titleAt(list, 1).endsWith("公园"));
        String title = titleAt(list, 1);
        click(list, 1);
        back(make, request, places);
        // Picking a place fills the name field with the city followed by the place title.
        assertEquals("北京市" + title, text(make, R.id.edit_activity_name));

        // type moves the cursor to the end and appends, so the name becomes city, title, a space
        // and the nickname. targetId later looks up exactly that string.
        type(make, R.id.edit_activity_name, " " + u.nickname);
        rate(make, 5);
        make.findViewById(R.id.text_activity_public).performClick();
        idleUntil(make::isFinishing);
        Map<String, Object> info = entryInfo(targetId("北京市" + title + " " + u.nickname), u);
        assertTrue(info.toString(), info.get("AddressName").toString().startsWith("北京市"));
        // A longitude above 116 shows the place's coordinates were stored with the target, not
        // only its name.
        assertTrue(info.toString(), Double.parseDouble(info.get("Longitude").toString()) > 116);
    }

    @Test
    public void pickUpToNinePhotosThatThePublishedCommentShows() throws Exception {
        User u = newUser();
        List<String> photos = new ArrayList<>();
        // Ten distinct solid colours, one more than can be picked; for example, i=2 gives
        // 0xFF3E7AB6.
        for (int i = 0; i < 10; i++) photos.add(photo("p" + i + ".jpg", 0xFF000000 | (i * 0x1F3D5B)));
        PhoneProvider.serve(MediaStore.AUTHORITY, (uri, projection) -> { // the device's pictures, as the picker asks
            // Every query gets one DATA column listing all ten files, whatever the uri or
            // projection.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : photos) c.addRow(new Object[]{p});
            return c;
        });

        MakeTopicActivity make = makeTopic(u);
        make.findViewById(R.id.image_item_photo0).performClick();
        Intent request = started(make, MultiImageSelectorActivity.class);
        assertEquals(9, request.getIntExtra("max_select_count", 0));
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, request);
        GridView cells = find(picker.getWindow().getDecorView(), GridView.class);
        for (int i = 1; i <= 10; i++) click(cells, i); // cell 0 is the camera; the tenth is refused
        assertTrue(ShadowToast.showedToast("最多只能选择9张图片"));
        // The first Button found in the picker's view tree is used as its confirm control.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        back(make, request, picker);
        assertEquals(9, ((GridView) make.findViewById(R.id.grid)).getAdapter().getCount());
        // With nine photos picked, the add-photo tile is hidden.
        assertEquals(View.GONE, make.findViewById(R.id.image_item_photo0).getVisibility());

        String name = "Nine " + u.nickname;
        type(make, R.id.edit_activity_name, name);
        rate(make, 3);
        make.findViewById(R.id.text_activity_public).performClick();
        idleUntil(make::isFinishing);
        List<?> pictures = (List<?>) comments(targetId(name), u).get(0).get("Picture");
        assertEquals(9, pictures.size());
        Set<Integer> colours = new HashSet<>();
        for (Object url : pictures) {
            Bitmap b = BitmapFactory.decodeStream(new URL(url.toString()).openStream());
            // The centre pixel is masked to the high nibble of each channel, so small JPEG colour
            // drift keeps one value per photo (0x3E7AB6 becomes 0x3070B0). Nine values therefore
            // mean no photo was sent twice.
            colours.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xF0F0F0);
        }
        assertEquals("each picture is its own photo", 9, colours.size());
    }

    @Test
    public void previewAndRemovePickedPhotos() throws Exception {
        User u = newUser();
        MakeTopicActivity make = makeTopic(u);
        String first = photo("a.jpg", 0xFFCC0000), second = photo("b.png", 0xFF0000CC);
        pick(make, first, second);
        GridView grid = make.findViewById(R.id.grid);
        // Grid position 1 is the second photo, so the preview opens on page index 1 of 2 and shows
        // 2/2.
        click(grid, 1);
        Intent preview = started(make, ShowPhotosOfNativeActivity.class);
        assertEquals(2, preview.getIntExtra("allPages", 0));
        assertEquals(1, preview.getIntExtra("currentPage", -1));
        ShowPhotosOfNativeActivity photos = start(ShowPhotosOfNativeActivity.class, preview);
        assertEquals("2/2", text(photos, R.id.text_activity_page));
        // Each delete shows in the composing screen's grid while the preview is still open, and
        // deleting the last photo finishes the preview.
        photos.findViewById(R.id.button_activity_delete).performClick();
        assertEquals("1/1", text(photos, R.id.text_activity_page));
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(first, grid.getAdapter().getItem(0));
        photos.findViewById(R.id.button_activity_delete).performClick();
        assertTrue(photos.isFinishing());
        idleUntil(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void videoCaptureIsOffButAnExistingVideoPlays() throws Exception {
        User u = newUser();
        String name = "Clip " + u.nickname;
        // Seeds a video post with one uploaded frame directly through the backend.
        post("/Topic/Publish", "PubUser", u.account, "OP", u.account, "Topic", name, "score", "4", "memo", "watch",
                "isVideo", "1", "videoLink", "http://video.example/clip.mp4", "RelatedPicture[0]",
                upload(GizpImageUtils.image2byte(photo("frame.jpg", 0xFF336699))), "isAnonymous", "0");
        TargetActivity target = target(u, name);
        target.findViewById(R.id.linear_activity_makeOredit).performClick();
        EditCommentActivity edit = start(EditCommentActivity.class, started(target, EditCommentActivity.class));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image_activity_video).getVisibility());
        edit.findViewById(R.id.image_activity_video).performClick();
        Intent play = started(edit, VideoPlayerActivity.class);
        assertEquals("http://video.example/clip.mp4", play.getStringExtra("path"));
        start(VideoPlayerActivity.class, play);

        // Tapping the video area and confirming the dialog must only show toast_http_24 and start
        // nothing.
        edit.findViewById(R.id.linear_activity_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_dialog_sure).performClick();
        assertEquals(edit.getString(R.string.toast_http_24), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void postRatedCommentOnTarget() {
        User owner = newUser(), u = newUser();
        String name = "Park " + owner.nickname;
        // Another user publishes first, so u sees a target without a comment of their own and is
        // offered a new comment rather than an edit.
        publish(owner, name, "green", 3);
        TargetActivity target = target(u, name);
        assertEquals("立即评点", text(target, R.id.text_activity_makeOredit));
        target.findViewById(R.id.linear_activity_makeOredit).performClick();
        Intent request = started(target, MakeCommentActivity.class);
        MakeCommentActivity make = start(MakeCommentActivity.class, request);
        assertEquals(name, text(make, R.id.edit_activity_name));
        // When commenting on an existing target, the name is shown but cannot be changed.
        assertFalse(make.findViewById(R.id.edit_activity_name).isFocusable());
        rate(make, 5);
        type(make, R.id.edit_activity_memo, "Lovely lake");
        // Toggling the select row marks the comment anonymous, which the list row's isAnonymous
        // value of 1 later confirms.
        make.findViewById(R.id.linear_activity_isselect).performClick();
        assertEquals("匿名", text(make, R.id.text_activity_select));
        make.findViewById(R.id.text_activity_public).performClick();
        idleUntil(make::isFinishing);

        back(target, request, make);
        ListView list = target.findViewById(R.id.list_activity_target_info);
        idleUntil(() -> row(list, "Memo", "Lovely lake") != null);
        assertEquals(1, row(list, "Memo", "Lovely lake").get("isAnonymous"));
        // Once u has commented, the action label changes to the edit wording.
        assertEquals("修改评点", text(target, R.id.text_activity_makeOredit));
    }

    @Test
    public void editOwnComment() {
        User u = newUser();
        String name = "Shop " + u.nickname;
        publish(u, name, "old words", 2);
        TargetActivity target = target(u, name);
        target.findViewById(R.id.linear_activity_makeOredit).performClick();
        Intent request = started(target, EditCommentActivity.class);
        EditCommentActivity edit = start(EditCommentActivity.class, request);
        assertEquals("old words", text(edit, R.id.edit_activity_memo));
        EditText memo = edit.findViewById(R.id.edit_activity_memo);
        // The memo is cleared first because type appends after any existing text.
        memo.setText("");
        type(edit, R.id.edit_activity_memo, "new words");
        // Rank 1 replaces the old score of 2, so the refreshed list row must show Score 1.
        rate(edit, 1);
        edit.findViewById(R.id.text_activity_public).performClick();
        idleUntil(edit::isFinishing);
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("isGotoPersonFragmentFragment", false));

        back(target, request, edit);
        ListView list = target.findViewById(R.id.list_activity_target_info);
        idleUntil(() -> row(list, "Memo", "new words") != null);
        assertEquals(1, row(list, "Memo", "new words").get("Score"));
    }

    @Test
    public void deleteOwnCommentFromItsDetail() {
        User u = newUser();
        String name = "Bar " + u.nickname;
        publish(u, name, "to be removed", 3);
        TargetActivity target = target(u, name);
        ListView list = target.findViewById(R.id.list_activity_target_info);
        idleUntil(() -> row(list, "Memo", "to be removed") != null);
        // Position 1 is clicked as the first comment, below the non-Map item at position 0.
        click(list, 1);
        Intent request = started(target, CommentDetialsActivity.class);
        CommentDetialsActivity detail = start(CommentDetialsActivity.class, request);
        // The detail loads asynchronously, and the author's name appearing marks it ready.
        idleUntil(() -> u.nickname.equals(text(detail, R.id.text_item_user1)));
        detail.findViewById(R.id.image_more).performClick();
        // Delete in the more menu opens a second dialog, which becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除此评点所有信息?", text(confirm.getWindow().getDecorView(), R.id.text_dialog_content));
        confirm.findViewById(R.id.linear_dialog_sure).performClick();
        idleUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isDelete", false));

        back(target, request, detail);
        assertNull(row(list, "Memo", "to be removed"));
        // The comment must be gone both from the refreshed list and from the backend.
        assertTrue(comments(targetId(name), u).isEmpty());
    }

    // ---- the checks the publishing screens make ----

    @Test
    public void publishRefusesNoScoreEmptyNameTakenNameOfflineAndUnsupportedImages() throws Exception {
        User u = newUser();
        String taken = "Taken " + u.nickname;
        publish(newUser(), taken, "first", 4);
        MakeTopicActivity make = makeTopic(u);
        View publish = make.findViewById(R.id.text_activity_public);

        type(make, R.id.edit_activity_name, taken);
        publish.performClick();                                   // no score
        assertEquals(make.getString(R.string.toast_http_8), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        rate(make, 2);
        ((EditText) make.findViewById(R.id.edit_activity_name)).setText("");
        // Clearing the name alone already shows toast_http_7, before any publish tap.
        assertEquals(make.getString(R.string.toast_http_7), ShadowToast.getTextOfLatestToast());
        publish.performClick();                                   // empty name
        assertEquals(make.getString(R.string.toast_http_8), ShadowToast.getTextOfLatestToast());

        type(make, R.id.edit_activity_name, taken);
        type(make, R.id.edit_activity_memo, "#brunch");
        goOffline();
        publish.performClick();                                   // offline
        assertEquals(make.getString(R.string.net_text_alert_1_1), ShadowToast.getTextOfLatestToast());
        goOnline();
        EditText memo = make.findViewById(R.id.edit_activity_memo); // the topic is still whole: DEL selects it
        // The cursor at 7 sits just after #brunch. One DEL must select the whole seven-character
        // topic (0 to 7) instead of removing one character.
        memo.setSelection(7);
        memo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(0, memo.getSelectionStart());
        assertEquals(7, memo.getSelectionEnd());

        publish.performClick();                                   // the name is taken
        // A taken name is refused by the server, so the test waits for the toast and the screen
        // must stay open.
        awaitToast("该目标已存在，请直接评点");
        assertFalse(make.isFinishing());

        // Appending " 2" makes the name new, leaving only the pictures to be refused.
        type(make, R.id.edit_activity_name, " 2");
        // photo writes the .bmp file as JPEG data just like ok.jpg, so the refusal rests on the
        // file name. One such file blocks the whole publish.
        pick(make, photo("ok.jpg", 0xFF00AA00), photo("scan.bmp", 0xFF00AA00));
        publish.performClick();                                   // one picture of a type not sent
        assertEquals("图片格式不支持,请重新选择。", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** MakeTopicActivity as MainActivity's centre button opens it after a real login. */
    static MakeTopicActivity makeTopic(User u) {
        MainActivity main = start(MainActivity.class, login(u));
        main.findViewById(R.id.centerActionButton).performClick();
        return start(MakeTopicActivity.class, started(main, MakeTopicActivity.class));
    }

    /** The target's page as a list row opens it (name and id), once its header has loaded. */
    static TargetActivity target(User u, String name) {
        // login is called here only to sign u in; its returned intent is not used.
        login(u);
        // The extras are the name and the id looked up by that name, so the target must already
        // exist or topicId is null.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TargetActivity.class)
                .putExtra("topicname", name).putExtra("topicId", targetId(name));
        TargetActivity t = start(TargetActivity.class, i);
        ListView list = t.findViewById(R.id.list_activity_target_info);
        // The page is ready once the header count equals the number of Map rows followed by 条评点
        // (for example, 1条评点 with one row) and at least one row exists.
        idleUntil(() -> text(t, R.id.text_item_comnum).equals(rows(list) + "条评点") && rows(list) > 0);
        return t;
    }

    /** The picker's answer with these files. */
    static void pick(Activity a, String... paths) {
        a.findViewById(R.id.image_item_photo0).performClick();
        Intent request = started(a, MultiImageSelectorActivity.class);
        // Skips the picker screen: the composing screen receives RESULT_OK with these paths under
        // select_result, as if the picker had returned.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(paths));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", list));
    }

    /** A small solid picture file. */
    static String photo(String name, int colour) throws Exception {
        // A 64 by 48 image filled with one colour and saved in the cache dir. Names ending in .png
        // are saved as PNG, all others as JPEG at quality 90, and the path is returned.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** A target with its creator's first comment, published by another client. */
    static void publish(User u, String name, String memo, int score) {
        // Publishes directly through the backend as u, without video or anonymity. A non-zero code
        // fails the test and shows the whole answer.
        Map<String, Object> a = post("/Topic/Publish", "PubUser", u.account, "OP", u.account, "Topic", name,
                "score", "" + score, "memo", memo, "isVideo", "0", "videoLink", "", "isAnonymous", "0");
        assertEquals(a.toString(), 0, a.get("code"));
    }

    static String targetId(String name) {
        // Searches by keyword and returns the id of the entry whose Name equals name exactly, so
        // longer names that contain it are skipped. Returns null if no entry matches.
        for (Map<String, Object> e : JsonUtils.getListMap(post("/Topic/GetRelationEntry", "Keywords", name).get("data").toString())) {
            if (name.equals(e.get("Name"))) return e.get("Id").toString();
        }
        return null;
    }

    static Map<String, Object> entryInfo(String id, User u) {
        return JsonUtils.getMapObj(post("/Topic/GetEntryInfo", "Id", id, "OP", u.account).get("data").toString());
    }

    /**
     * Reads only the first page, at most ten comments.
     */
    static List<Map<String, Object>> comments(String id, User u) {
        return JsonUtils.getListMap(post("/Comment/GetTopicCommentList", "topic", id, "OP", u.account, "Page", "1",
                "PageSize", "10").get("data").toString());
    }

    /** The intent the activity started the screen with. */
    static Intent started(Activity from, Class<?> cls) {
        // Takes the next started intent and removes it, so each start is read once and calls must
        // follow the order of starts.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Hands what a finished screen set back to the one that started it. */
    static void back(Activity caller, Intent request, Activity done) {
        // Fails unless the finished screen is finishing, then delivers its result to the caller
        // against the original request.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A tap on the five-flower rating in the band of this rank (1 at the lower left, clockwise to 5). */
    static void rate(Activity a, int rank) {
        View heart = a.findViewById(R.id.newfiveHeartView);
        // Index 0 is unused; ranks 1 to 5 map to 120, 200, 270, 340 and 55 degrees, with y growing
        // downward.
        double deg = new double[]{0, 120, 200, 270, 340, 55}[rank];
        // The tap lands 20 px from the centre. For rank 1 at 120 degrees, x is width/2 − 10 and y
        // is height/2 + 17.3, the lower left.
        float x = heart.getWidth() / 2f + (float) (20 * Math.cos(Math.toRadians(deg)));
        float y = heart.getHeight() / 2f + (float) (20 * Math.sin(Math.toRadians(deg)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap.
        heart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        heart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types text one key at a time at the cursor, as the memo's topic recognition expects. */
    static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setSelection(e.length());
        // Each character is inserted on its own into the Editable, so text watchers see every
        // keystroke; #brunch arrives as seven inserts.
        for (char c : text.toCharArray()) e.getText().insert(e.getSelectionEnd(), String.valueOf(c));
    }

    static void click(AdapterView<?> list, int position) {
        // Builds a fresh row view for the position and passes the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String titleAt(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // A null item reads as an empty title, so the waits can poll before results arrive. Any
        // non-null item is cast to AddressSearchTextEntity.
        return item == null ? "" : ((AddressSearchTextEntity) item).getTitle();
    }

    static int rows(ListView list) {
        int n = 0;
        // Only Map items are counted, so items of other types, such as the header, are left out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) instanceof Map) n++;
        return n;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(ListView list, String key, Object value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Returns the first Map item whose entry for key equals value, or null; value must not
            // be null.
            if (item instanceof Map && value.equals(((Map<String, Object>) item).get(key))) return (Map<String, Object>) item;
        }
        return null;
    }

    static <T> T fragment(MainActivity main, Class<T> cls) {
        // Looks only at the fragments the support fragment manager itself holds; if none is of the
        // class, an AssertionError is thrown.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search in preorder that returns the first match, which may be v itself, or
        // null.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
