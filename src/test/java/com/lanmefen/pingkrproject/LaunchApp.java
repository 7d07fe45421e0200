/*
 * Runs the app's entry screen under Robolectric against a backend and prints the screen it ends
 * on. The base URL and the social API URL come from system properties, or from a freshly started
 * BackendServer when unset. The launcher activity is resolved through the package manager, and
 * each screen it chains to is built and given time to settle. The last screen's visible views are
 * then printed.
 */
package com.lanmefen.pingkrproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test (surefire's includes don't match the name): the body of the start command. It starts the backend
 * replacement on this machine, points the app at it, launches the manifest's LAUNCHER activity, follows the
 * screens it opens for a while and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // A preset app.baseUrl skips starting the backend, so the run can point at a server
        // elsewhere.
        if (System.getProperty("app.baseUrl") == null) {
            System.setProperty("app.baseUrl", BackendServer.start(0));
        }
        // Unless it is set, weibo.apiUrl reuses the same address, so both kinds of call reach one
        // server.
        if (System.getProperty("weibo.apiUrl") == null) {
            System.setProperty("weibo.apiUrl", System.getProperty("app.baseUrl"));
        }
        System.out.println("backend: " + System.getProperty("app.baseUrl"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        // When several launcher activities resolve, the first in the returned list is used.
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);

        Activity shown = run(Class.forName(name), main);
        Intent next;
        // Follows each explicitly started screen in turn. The chain ends when nothing new is
        // started or the intent has no component, and the last built activity is the one printed.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null) {
            shown = run(Class.forName(next.getComponent().getClassName()), next);
        }
        System.out.println("Showing " + shown.getClass().getName() + " on SDK " + android.os.Build.VERSION.SDK_INT);
        dump(shown.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Activity run(Class<?> cls, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        // Each screen gets app.runMillis of wall time, 3000 ms unless set. Each round advances the
        // looper by 100 ms of simulated time and sleeps 20 ms so other threads can post.
        long until = System.currentTimeMillis() + Long.getLong("app.runMillis", 3000L);
        while (System.currentTimeMillis() < until) {          // let timers and answers reach the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return controller.get();
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree. TextView subclasses
        // such as buttons and edit fields also print their text, and each level indents two more
        // spaces.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
