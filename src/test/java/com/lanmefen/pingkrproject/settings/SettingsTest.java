/*
 * Exercises screens reached from the settings activity once a user has logged in: the
 * collected-comments list and its link to a comment's details, the hint shown when nothing is
 * collected, clearing the cache, and the three pages behind the about screen. Test data is created
 * through the backend before the screens read it back: a comment is published and a collect
 * request is posted directly. settings(u) is package-visible so SetPhotoTest can open its own
 * screen from the same logged-in settings page.
 */
package com.lanmefen.pingkrproject.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.SettingActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.AboutLanmeFenActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.AboutOurTeamActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.CollectActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.LanmefenSelfAlertActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.LanmefenServiceAlertActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** From the settings screen after a real login: collected comments, clearing the cache, the about pages. */
public class SettingsTest extends JobTestBase {

    /** The settings screen after a real login. */
    static SettingActivity settings(User u) {
        // The login happens before the activity is built, so the settings screen starts with u as
        // the current user.
        login(u);
        // setup() takes the activity through create, start and resume, so its views are ready for
        // taps.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void collectedCommentsAreListed() {
        User author = newUser();
        // Appending the author's nickname gives the entry a name that no other user's entry has.
        // The backend refuses a second entry with an existing name.
        publish(author, "面馆" + author.nickname, 4, "牛肉面很好吃");
        Map<String, Object> comment = newestComment(author);
        User reader = newUser();
        // The reader collects the comment straight through the backend's Collect/Add endpoint,
        // with OP as the acting account and Id as the comment id; code 0 means success.
        assertEquals(0, post("/Collect/Add", "OP", reader.account, "Id", comment.get("CommentId").toString()).get("code"));

        CollectActivity a = tap(settings(reader), R.id.relate_activity_setting_collect, CollectActivity.class);
        ListView list = a.findViewById(R.id.list_activity_target_info);
        idleUntil(() -> list.getAdapter().getCount() == 2); // the row and the list's foot
        View row = row(list, 0);
        // The row shows the comment author's nickname, the entry name and the comment text.
        assertEquals(author.nickname, text(row, R.id.text_item_user1));
        assertEquals("面馆" + author.nickname, text(row, R.id.text_item_user2));
        assertEquals("牛肉面很好吃", text(row, R.id.text_item_content));

        shadowOf(list).performItemClick(0);
        IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommentDetialsActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail screen is started for result with request code 506, carrying both the comment
        // id and its entry id as strings.
        assertEquals(506, detail.requestCode);
        assertEquals(comment.get("CommentId").toString(), detail.intent.getStringExtra("commentId"));
        assertEquals(comment.get("EntryId").toString(), detail.intent.getStringExtra("entryId"));
    }

    @Test
    public void noCollectionsShowsTheHint() {
        CollectActivity a = tap(settings(newUser()), R.id.relate_activity_setting_collect, CollectActivity.class);
        // The hint becomes visible only once the empty list has loaded, so the test waits for it
        // instead of checking at once.
        idleUntil(() -> a.findViewById(R.id.layout_surface_view_alert).getVisibility() == View.VISIBLE);
        assertEquals("还没有您感兴趣的内容哦！", text(a, R.id.text_surface_alert_1));
    }

    @Test
    public void clearTheCache() throws Exception {
        login(newUser());
        // A 3 KB file in the cache directory makes the size label non-zero. The pattern accepts
        // any decimal KB figure, not exactly 3.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(text(a, R.id.text_activity_setting_clean_show).matches("当前缓存[0-9.]+KB"));

        a.findViewById(R.id.relate_activity_setting_clean).performClick();
        // Clicking the clean row shows this toast, deletes the file written above and resets the
        // label to 0B.
        assertEquals("清空缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("当前缓存0B", text(a, R.id.text_activity_setting_clean_show));
    }

    @Test
    public void aboutPages() {
        // The same about activity is reused for each tap. The assertions fix which row id opens
        // which page, and that page's title.
        AboutLanmeFenActivity about = tap(settings(newUser()), R.id.relate_activity_setting_lanmefen, AboutLanmeFenActivity.class);
        assertEquals("关于团队", text(tap(about, R.id.relate_activity_aboutpingkr_appsrtore, AboutOurTeamActivity.class),
                R.id.text_activity_title));
        assertEquals("使用条款", text(tap(about, R.id.relate_activity_aboutpingkr_web, LanmefenSelfAlertActivity.class),
                R.id.text_activity_title));
        assertEquals("隐私条例", text(tap(about, R.id.relate_activity_aboutpingkr_problem, LanmefenServiceAlertActivity.class),
                R.id.text_activity_title));
    }
}
