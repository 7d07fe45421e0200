/*
 * Tests the less common branches of the profile screens: following someone twice, opening one's
 * own profile, empty lists, an unknown user and a lost network. It reuses the ProfileJobsTest
 * helpers. next returns the intent an activity started for the given screen class, and start then
 * opens that screen. The offline test first loads data online and calls goOffline only after that.
 * It ends with retryOnline, so the same screen must recover once the network is back.
 */
package com.lanmefen.pingkrproject.profile;

import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.blackItem;
import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.clickSure;
import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.follow;
import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.loadedProfile;
import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.myTab;
import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.next;
import static com.lanmefen.pingkrproject.profile.ProfileJobsTest.profileOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CaredActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FansActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MessageNotifyActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ShowPhotosOfHeadActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.UserCommentGroupActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetAccountActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The branches the profile jobs rest on: following twice or oneself, empty lists, no network. */
public class ProfileBranchesTest extends JobTestBase {

    /** Taps a list's entry on the profile tab; answers the notice the list's screen shows once loaded. */
    private static String emptyNotice(MainActivity main, int entry, Class<? extends Activity> screen) {
        main.findViewById(entry).performClick();
        // Opens the list screen with the intent the entry's click started.
        Activity list = start(screen, next(main, screen));
        // The list loads asynchronously, and the notice only becomes visible once the load has
        // ended empty.
        idleUntil(() -> list.findViewById(R.id.layout_surface_view_alert).getVisibility() == View.VISIBLE);
        return alert(list);
    }

    private static String alert(Activity a) {
        // Asserts visibility again because offlineProfiles calls this helper right after one idle
        // pass, without waiting.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_surface_view_alert).getVisibility());
        return text(a, R.id.text_surface_alert_1);
    }

    @Test
    public void followingTwiceAndMyOwnProfile() {
        User me = newUser(), other = newUser();
        login(me);
        // The profile is loaded before the follow is sent, so its button still offers to follow,
        // and the server rejects the tap as a duplicate.
        OthersCenterActivity profile = loadedProfile(other);
        follow(me, other);
        profile.findViewById(R.id.radiobtn_activity_other_acction).performClick();
        awaitToast("已经关注过了");
        // After the rejection the button shows the followed state instead of offering to follow
        // again.
        assertEquals("已关注", text(profile, R.id.radiobtn_activity_other_acction));

        OthersCenterActivity mine = start(OthersCenterActivity.class, profileOf(me));
        // On one's own profile the action button edits the profile instead of following, and the
        // more menu is hidden.
        assertEquals("编辑资料", text(mine, R.id.radiobtn_activity_other_acction));
        assertEquals(View.GONE, mine.findViewById(R.id.image_activity_other_more).getVisibility());
        mine.findViewById(R.id.radiobtn_activity_other_acction).performClick();
        next(mine, SetAccountActivity.class);
    }

    @Test
    public void emptyListsAndUnknownUser() {
        User me = newUser(), other = newUser();
        // A new user has no fans, follows, comments or messages, so every list shows its empty
        // notice.
        MainActivity main = myTab(me);
        assertEquals("暂无粉丝", emptyNotice(main, R.id.linear_fragment_persencenter_fansnum, FansActivity.class));
        assertEquals("暂无关注", emptyNotice(main, R.id.linear_fragment_persencenter_carenum, CaredActivity.class));
        assertEquals("暂无评点", emptyNotice(main, R.id.linear_fragment_persencenter_commentnum, UserCommentGroupActivity.class));
        assertEquals("暂无消息", emptyNotice(main, R.id.radiobtn_fragment_persencenter_message, MessageNotifyActivity.class));

        start(OthersCenterActivity.class, profileOf(other));
        awaitToast("暂无内容");
        // Prefixing "nobody" gives a name that no user has, so the profile lookup fails.
        start(OthersCenterActivity.class, new Intent(main, OthersCenterActivity.class).putExtra("othername", "nobody" + me.nickname));
        awaitToast("获取用户信息失败");
    }

    @Test
    public void offlineProfiles() {
        User me = newUser(), other = newUser();
        // Published while online, so the count cached for me below is 1.
        publish(me, "x" + me.nickname, 3, "cached");
        // Opens me's tab while online so that my name and counts are stored before the network
        // goes away.
        myTab(me);
        // Loads the other profile while online, so its follow button is already shown when the
        // blacklist action is tried offline.
        OthersCenterActivity profile = loadedProfile(other);
        goOffline();

        // A plain intent with no login extras: the tab below can only show what was stored
        // earlier.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.radiobutton_main_me).performClick();
        idleUntil(() -> me.nickname.equals(text(main, R.id.text_fragment_persencenter_username)));
        assertEquals("1", text(main, R.id.text_fragment_persencenter_commentnum));

        blackItem(profile).performClick();
        clickSure();
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        // The failed request leaves the follow button unchanged.
        assertEquals("+ 关注", text(profile, R.id.radiobtn_activity_other_acction));

        // Opened after going offline, so this profile never loaded any user data.
        OthersCenterActivity unloaded = start(OthersCenterActivity.class, profileOf(other));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用", alert(unloaded));
        unloaded.findViewById(R.id.image_activity_other_icon).performClick();
        Intent photo = next(unloaded, ShowPhotosOfHeadActivity.class);
        // With no data loaded there is no head photo path to pass on.
        assertNull(photo.getStringExtra("photoPath"));
        start(ShowPhotosOfHeadActivity.class, photo);
        assertEquals("图片没有选择", ShadowToast.getTextOfLatestToast());
        // Once the network is back, retrying on the same screen loads the user's nickname.
        retryOnline(unloaded);
        assertEquals(other.nickname, text(unloaded, R.id.text_activity_other_username));
    }
}
