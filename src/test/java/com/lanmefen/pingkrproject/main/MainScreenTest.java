/*
 * Robolectric tests that drive MainActivity against a test server through the JobTestBase helpers.
 * post changes server state, login builds the intent for a signed-in user, and start launches the
 * activity. idleUntil, awaitStarted and awaitToast then wait for the asynchronous results. Each
 * test makes fresh users with newUser, so likes, replies and renames stay with that test. The
 * update test changes a server-wide setting, so it puts that setting back in a finally block.
 */
package com.lanmefen.pingkrproject.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RadioButton;
import android.widget.TextView;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's own jobs: update prompt, own nickname, tabs, notice badge, exit. */
public class MainScreenTest extends JobTestBase {

    /**
     * Signs u in and opens the main screen with the intent that login returns.
     */
    static MainActivity openMain(User u) {
        return start(MainActivity.class, login(u));
    }

    /** A higher version on the server brings the update dialog; "确定" opens its URL in a browser. */
    @Test
    public void offersAnUpdateWhenTheServerHasANewerVersion() {
        String url = "http://market.example/pingkr.apk";
        // Raises the server's version to 2, which is higher than the version 1 restored below, so
        // the version check at start offers an update.
        post("/SystemConfig/SetAppVer", "type", "1", "Market", "6", "version", "2", "URL", url);
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "com.example.browser.Browser";
            // Registers an activity for the VIEW intent on this URL, so the package manager finds
            // a handler when the dialog opens the link.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
            MainActivity main = openMain(newUser());
            // The version check answers asynchronously, so the dialog only appears after some
            // idling.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("是否升级本应用到最新版本?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Returns the intent that main started when the positive button was clicked.
            Intent started = awaitStarted(main);
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        } finally {
            // Puts the version back to 1 even if an assertion failed, so later tests that open the
            // main screen get no update dialog.
            post("/SystemConfig/SetAppVer", "type", "1", "Market", "6", "version", "1", "URL", "https://www.wandoujia.com/");
        }
    }

    /** The main screen stores the nickname the server holds now (changed elsewhere since the login). */
    @Test
    public void loadsTheOwnNicknameAtStart() {
        User u = newUser();
        Intent toMain = login(u);
        // Builds a different nickname of the same length by replacing the first character with
        // "n", for example "u123" becomes "n123".
        String renamed = "n" + u.nickname.substring(1);
        // The rename happens after login, so the login intent still carries the old name and only
        // a fresh fetch at start can store the new one.
        post("/Account/SetBaseIntro", "OP", u.account, "NickName", renamed);
        start(MainActivity.class, toMain);
        idleUntil(() -> renamed.equals(PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "nickname")));
    }

    /**
     * Starts on the newest page, below the status bar; the tabs switch pages, and a swipe checks the tab of its
     * page.
     */
    @Test
    public void switchesTabs() {
        MainActivity main = openMain(newUser());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // a phone's status bar, 24 px high, over the translucent one MainActivity asks for
        main.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build());
        // Runs the layout pass that applies the insets before the pager's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        assertEquals("the pages start below the status bar", 24, at[1]);
        // The page order follows from the clicks below: shouye 0, newinfo 1, search 2, me 3.
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.radiobutton_main_search).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.radiobutton_main_shouye).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Setting the page directly checks the reverse direction: a page change must check its
        // tab.
        pager.setCurrentItem(3);
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_main_me)).isChecked());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_main_newinfo)).isChecked());
        // Checking the newinfo tab must also uncheck the previously checked me tab.
        assertFalse(((RadioButton) main.findViewById(R.id.radiobutton_main_me)).isChecked());
    }

    /** The "me" tab's badge counts the unread notices (a like and a reply from another user). */
    @Test
    public void badgeCountsUnreadNotices() {
        User me = newUser(), other = newUser();
        // Publishes a post by me and uses its id as the target of the like and the reply.
        String comment = FeedsTest.id(FeedsTest.publish(me, "第一条"));
        post("/Comment/Like", "OP", other.account, "setAccount", other.account, "Comment", comment);
        post("/Comment/Reply", "OP", other.account, "Account", other.account, "Comment", comment, "Reply", "0",
                "Content", "同意", "isAnonymous", "0");
        MainActivity main = openMain(me);
        ViewGroup tab = (ViewGroup) main.findViewById(R.id.radiobutton_main_me).getParent();
        // The badge is the second child of the view group that holds the me tab's radio button.
        TextView badge = (TextView) tab.getChildAt(1);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        // One like plus one reply makes 2 unread notices.
        assertEquals("2", badge.getText().toString());
    }

    /** The first back press only warns, a second one within 2 s closes the app. */
    @Test
    public void exitsOnASecondBackPress() {
        MainActivity main = openMain(newUser());
        // Calls onKeyDown directly, with no time passing between the two presses, so the second
        // press falls inside the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitToast("再按一次退出程序");
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
