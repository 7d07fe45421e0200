package com.lanmefen.pingkrproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import backend.BackendServer;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.CloseActivityUtils;
import com.lanmefen.pingkrproject.common.utils.GizpImageUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.AESUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.MD5Utils;
import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the backend replacement, started once per JVM on this machine with the app pointed at
 * it (before any app class reads Constants.URL_ADDRESS); users, entries and comments made through its endpoints; a
 * real login through LoginActivity; starting the screens the app starts; waiting on the paused main looper; the
 * phone's network; and the library and app statics Robolectric doesn't reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static final String BASE_URL = startBackend();
    private static final AtomicInteger SEQ = new AtomicInteger();

    private static String startBackend() {
        String url = BackendServer.start(0);
        System.setProperty("app.baseUrl", url);
        return url;
    }

    /** An account registered through the backend's endpoints. */
    protected static final class User {
        public final String account, nickname, password;

        User(String account, String nickname, String password) {
            this.account = account;
            this.nickname = nickname;
            this.password = password;
        }
    }

    protected static User newUser() {
        String nickname = "u" + Long.toString(System.nanoTime() % 1_000_000_000L + SEQ.incrementAndGet() * 1_000_000_000L, 36);
        nickname = nickname.substring(0, Math.min(10, nickname.length()));
        return register(nickname + "@mail.example", nickname, "pw" + nickname);
    }

    /** Registers this account (a mail address or a phone number) through the backend's endpoint. */
    protected static User register(String account, String nickname, String password) {
        Map<String, Object> answer = post("/Account/Regregister", "Account", account, "Password", cipher(password),
                "NickName", nickname, "IPAddress", "3232235890");
        assertEquals("register " + nickname + ": " + answer, 0, answer.get("code"));
        return new User(account, nickname, password);
    }

    /** A password as the app sends it: AES of its MD5. */
    protected static String cipher(String password) {
        try {
            return AESUtils.encrypt(MD5Utils.getMD5LITTLE(password));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A form POST to the backend replacement (name, value, name, value, ...), as one of the app's users would make it. */
    protected static Map<String, Object> post(String path, String... nameValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return JsonUtils.getMapObj(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** Publishes a new entry with the user's rated comment on it (and any more fields), as another client would. */
    protected static void publish(User u, String entry, int score, String memo, String... more) {
        String[] form = {"OP", u.account, "Topic", entry, "score", "" + score, "memo", memo};
        String[] all = Arrays.copyOf(form, form.length + more.length);
        System.arraycopy(more, 0, all, form.length, more.length);
        assertEquals(0, post("/Topic/Publish", all).get("code"));
    }

    /** The user's newest comment as the backend lists the user's comments (CommentId, EntryId, ...). */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> newestComment(User u) {
        Map<String, Object> answer = post("/Comment/UserComment", "Account", u.account, "OP", u.account);
        return ((List<Map<String, Object>>) answer.get("Commentlist")).get(0);
    }

    /** What the backend tells the user of the user's own profile (NickName, Photo, ...). */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> profile(User u) {
        Map<String, Object> answer = post("/Account/GetBaseInformation", "Account", u.account, "OP", u.account);
        return (Map<String, Object>) ((List<?>) answer.get("data")).get(0);
    }

    /** A small black PNG, its first pixel of this colour, as the app uploads a picture. */
    protected static String picture(int rgb) {
        try {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return upload(png.toByteArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Picture bytes as the app uploads them: gzipped, as hex, AES-encrypted. */
    protected static String upload(byte[] picture) {
        try {
            ByteArrayOutputStream gzip = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
                out.write(picture);
            }
            return AESUtils.encrypt(GizpImageUtils.bytesToHexString(gzip.toByteArray()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity's form as a user would; returns the intent it starts MainActivity with. */
    protected static Intent login(User u) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_activity_login_account)).setText(u.account);
        ((EditText) login.findViewById(R.id.edit_activity_login_password)).setText(u.password);
        login.findViewById(R.id.btn_activity_login_login).performClick();
        Intent started = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Starts the screen with the intent the app made for it (or the test made as the app would); it must name it. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view and starts the screen the tap asked for. */
    protected static <T extends Activity> T tap(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    /** Waits until the activity starts another screen; returns the intent it started it with. */
    protected static Intent awaitStarted(Activity a) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Runs what background threads post to the paused main looper until the condition holds (20 s at most). The
     * looper's clock moves on as the time passes, as on a phone, so the app's timers (postDelayed) run too.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting on the main looper");
            // As idle(), but bounded: idle() never returns while a list's smooth scroll (after CART_BROADCAST)
            // reposts itself each frame.
            for (int n = 0; n < 10_000 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    /** Lets the app's timers (postDelayed) run: advances the main looper's clock. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until a toast with this text shows (also one that a delayed message shows). */
    protected static void awaitToast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view of a list's row at a data position (past the list's header views). */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** The row at this position as laid out now, scrolled into sight first when it isn't. */
    protected static View shownRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row at this position as a finger does: a touch down and up on its top edge, clear of its views. */
    protected static void touchRow(ListView list, int position) {
        View row = shownRow(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
    }

    /** Takes the phone off the network: no active network for NetManagerUtils. */
    protected static void goOffline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** Puts the phone back on a connected network. */
    protected static void goOnline() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** On a screen opened offline: waits for its full-screen alert, goes back online, taps 重新加载 and waits until the alert goes. */
    protected static void retryOnline(Activity a) {
        View panel = a.findViewById(R.id.layout_surface_view_alert);
        idleUntil(() -> panel.getVisibility() == View.VISIBLE);
        goOnline();
        a.findViewById(R.id.btn_surface_alert).performClick();
        idleUntil(() -> panel.getVisibility() == View.GONE);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A phone is in touch mode. Out of it a ListView keeps a selected row, and the app's
     * smoothScrollToPosition (on CART_BROADCAST) then never ends, so idle() never returns.
     */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Lets the requests and timers the app still has under way end and their answers run before Robolectric resets
     * the main looper: an answer posted after that would run in the next test's set-up, before Robolectric has an
     * ActivityThread again, and a TextView that it sets text on throws there. A pool thread that was just handed a
     * task may not have started it yet, so the quiet is checked again a moment later.
     */
    private static void settle() {
        BooleanSupplier quiet = () -> !busy() && shadowOf(Looper.getMainLooper()).isIdle();
        do {
            idleUntil(quiet);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!quiet.getAsBoolean());
    }

    /**
     * Whether another thread runs a request or a task of the app, its libraries or the backend (an idle pool thread
     * aside), or a timer of the app waits to run one. A countdown of the app (a code's 60 s, a second's sleep between
     * ticks) would tick on into later tests, and a tick in Robolectric's set-up throws there: its sleep is cut short
     * each time, so it ends within the test that started it.
     */
    private static boolean busy() {
        threads:
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            StackTraceElement[] stack = entry.getValue();
            if (thread == Thread.currentThread() || stack.length == 0) continue;
            if (stack[0].getMethodName().equals("sleep")) {
                if (stack.length < 2 || !stack[1].getClassName().startsWith("com.lanmefen.")) continue;
                thread.interrupt();
                return true;
            }
            boolean ours = thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING;
            for (StackTraceElement frame : stack) {
                String c = frame.getClassName();
                if (c.equals("java.util.concurrent.ThreadPoolExecutor") && frame.getMethodName().equals("getTask")) continue threads;
                ours |= c.startsWith("com.lanmefen.") || c.startsWith("com.loopj.") || c.startsWith("org.xutils.")
                        || c.startsWith("com.nostra13.") || c.startsWith("backend.");
            }
            if (ours) return true;
        }
        return false;
    }

    @After
    public void resetStatics() {
        settle();
        Map<?, ?> cache = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        synchronized (cache) {
            cache.clear();
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ImageLoader.getInstance().destroy();
        CloseActivityUtils.activityList.clear();
        LoginActivity.WX_CODE = null;
        LoginActivity.isWXLogin = false;
    }
}
