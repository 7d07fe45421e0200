/*
 * Drives the splash screen with Robolectric and checks where it routes. With no stored credentials
 * it goes to login, and after a login it goes to the main screen. A deep link carrying both ids
 * opens the comment's detail, and a link missing one id goes to the main screen. The offline path
 * shows a dialog whose confirm button opens system settings, and routing resumes once the activity
 * restarts online. Each test reads started screens through nextScreen, which skips intents without
 * a component.
 */
package com.lanmefen.pingkrproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity2;
import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.WelcomeActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Launch and routing, the web link to a comment, the no-network dialog. */
public class StartupJobsTest extends JobTestBase {

    /** The next screen the activity started, past the system's runtime permission request. */
    static Intent nextScreen(Activity a) {
        Intent next;
        // Intents without a component, such as the runtime permission request, are drawn and
        // dropped. The loop stops at the first explicit intent, or at null when the queue is
        // empty.
        do next = shadowOf(a).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        return next;
    }

    /** Starts WelcomeActivity as the launcher (or a link) does and returns the screen it routes to within 2 s. */
    private static Intent routeFrom(Intent launch) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent now = nextScreen(welcome);
        // A screen already started during setup is returned at once. Otherwise the 2 s splash
        // delay is run off and the queue is read again.
        if (now != null) return now;
        idleFor(2000);
        return nextScreen(welcome);
    }

    private static String target(Intent started) {
        return started.getComponent().getClassName();
    }

    @Test
    public void launchOpensLoginUntilLoggedInThenMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // The first splash is backed out of and stopped before its delay ends. Its pending routing
        // must then never fire, even after 2 s pass.
        left.get().onBackPressed();
        left.pause().stop();
        idleFor(2000);
        assertNull("back during the splash opens nothing", nextScreen(left.get()));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertNull("the splash shows for 2 s first", nextScreen(welcome));
        idleFor(2000);
        assertEquals(LoginActivity.class.getName(), target(nextScreen(welcome)));

        // After this login, the same ACTION_MAIN launch routes to MainActivity instead of
        // LoginActivity.
        login(newUser());
        assertEquals("stored credentials skip the login", MainActivity.class.getName(), target(routeFrom(launch)));
    }

    @Test
    public void webLinkOpensTheCommentOrMainWhenAParameterIsMissing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lanmefen://comment?commentId=12&entryId=34"));
        assertEquals("the manifest routes the link to the splash", WelcomeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Intent started = routeFrom(link);
        assertEquals(CommentDetialsActivity2.class.getName(), target(started));
        assertEquals("12", started.getStringExtra("commentId"));
        assertEquals("34", started.getStringExtra("entryId"));

        // The same link without entryId falls back to MainActivity rather than a detail screen
        // lacking an id.
        Intent partial = new Intent(Intent.ACTION_VIEW, Uri.parse("lanmefen://comment?commentId=12"));
        assertEquals(MainActivity.class.getName(), target(routeFrom(partial)));
    }

    @Test
    public void offlineDialogOpensSettingsAndRoutingResumesOnReturn() {
        goOffline();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有可用的网络，是否对网络进行设置？",
                ((TextView) dialog.findViewById(R.id.text_dialog_content)).getText().toString());

        // Drains whatever the splash queued, so the next read returns the intent the dialog's
        // confirm button starts.
        nextScreen(controller.get());
        dialog.findViewById(R.id.linear_dialog_sure).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        goOnline();
        // The stop, restart and resume cycle stands for coming back from settings. With the
        // network back, the 2 s delay then leads to login.
        controller.pause().stop().restart().resume();
        idleFor(2000);
        assertEquals(LoginActivity.class.getName(), target(nextScreen(controller.get())));
    }
}
