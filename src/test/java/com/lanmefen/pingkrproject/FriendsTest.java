/*
 * Robolectric tests that drive the app's friend screens against the backend replacement that
 * JobTestBase starts, setting up users, follows and blocks by posting to that backend directly.
 * Each test logs in through the real login screen, opens a screen the way the app starts it, waits
 * on the main looper, and then checks both the rendered rows and the backend's own view through
 * following() or the blacklist endpoint. The contacts and Weibo tests open their screen offline
 * first, so the screen shows its alert before retryOnline() brings it back online and reloads it.
 * The Weibo uid travels through a system property that is cleared after each test.
 */
package com.lanmefen.pingkrproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ContactFriendsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FindFriendsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.SettingActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.WeiboAlertActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.WeiboFriendsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.BlackListActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The blacklist, recommended users, contacts and SMS invites, Weibo friends. */
public class FriendsTest extends JobTestBase {
    static {
        // Runs after JobTestBase's static init, because a superclass initialises first, so
        // BASE_URL already holds the backend's address and Weibo API calls go to the same backend.
        System.setProperty("weibo.apiUrl", BASE_URL);
    }

    /** Gives the device these contacts (name, number, ...), as GetContactListUtils reads them: name, number, contact id. */
    private static void contacts(String... nameNumbers) {
        // Answers any query on the contacts authority; a URI other than Phone.CONTENT_URI gets
        // null.
        PhoneProvider.serve(ContactsContract.AUTHORITY, (uri, projection) -> {
            if (!uri.equals(Phone.CONTENT_URI)) return null;
            MatrixCursor c = new MatrixCursor(projection);
            // Walks the arguments as pairs and numbers the contacts from 1, so ("a","1","b","2")
            // gives rows (a,1,1) and (b,2,2); an odd count throws on nameNumbers[i + 1].
            for (int i = 0; i < nameNumbers.length; i += 2) c.addRow(new Object[]{nameNumbers[i], nameNumbers[i + 1], i / 2 + 1L});
            return c;
        });
    }

    /** A user registered with a mobile number as account. */
    private static User mobileUser() {
        // Keeps the last eight digits of nanoTime, zero-padded, so 4521 gives account 13900004521,
        // eleven digits in all.
        String n = String.format("%08d", System.nanoTime() % 100_000_000L);
        return register("139" + n, "m" + n, "pw" + n);
    }

    @SuppressWarnings("unchecked")
    private static void block(User owner, User target) {
        // BlackList/Add takes the target's UId, not its account, so the UId is first read from the
        // first row of the profile lookup.
        Object id = ((List<Map<String, Object>>) post("/Account/GetBaseInformation", "Account", target.account)
                .get("data")).get(0).get("UId");
        assertEquals(0, post("/BlackList/Add", "OP", owner.account, "LockUser", id.toString()).get("code"));
    }

    /** The nicknames the user follows, from the backend. */
    @SuppressWarnings("unchecked")
    private static List<Object> following(String account) {
        // With PageSize 100, only the first 100 followed users are seen.
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) post("/Attention/GetAttention", "Account", account,
                "type", "1", "PageSize", "100").get("data")) names.add(row.get("NickName"));
        return names;
    }

    /** Home page after the login, then its friend icon: the find-friends screen as the app starts it. */
    private static FindFriendsActivity findFriends(Intent main) {
        MainActivity m = start(MainActivity.class, main);
        m.findViewById(R.id.image_fragment_friend).performClick();
        // The friend icon starts the screen for a result, so the intent is taken from the
        // started-for-result queue; start() checks that it names FindFriendsActivity.
        return start(FindFriendsActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
    }

    @Test
    public void recommendedUsersCanBeFollowedAndOpened() {
        User me = newUser();
        // The extra users give the recommendations enough candidates for a second page, which the
        // tap on the last row loads further down.
        for (int i = 0; i < 32; i++) newUser();
        FindFriendsActivity a = findFriends(login(me));
        ListView list = a.findViewById(R.id.list_activity_other_info);
        idleUntil(() -> list.getAdapter().getCount() > 2);
        View first = row(list, 0);
        String name = text(first, R.id.text_item_account_account);
        assertEquals("+ 关注", text(first, R.id.btn_item_account_care));
        first.findViewById(R.id.btn_item_account_care).performClick();
        idleUntil(() -> text(first, R.id.btn_item_account_care).equals("已关注"));
        assertTrue(following(me.account).contains(name));
        // getView with a null convertView builds a fresh row, so the followed state must come from
        // the adapter's data rather than from the button that was tapped.
        assertEquals("drawn again, the row stays followed", "已关注", text(row(list, 0), R.id.btn_item_account_care));
        int firstPage = list.getAdapter().getCount();
        // The last adapter position is the load-more row; tapping it must grow the list past the
        // first page.
        list.getAdapter().getView(firstPage - 1, null, list).performClick();
        idleUntil(() -> list.getAdapter().getCount() > firstPage);

        list.performItemClick(row(list, 0), 1, 1);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(OthersCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(name, profile.getStringExtra("othername"));

        a.findViewById(R.id.image_activity_other_back).performClick();
        // Pressing back sets RESULT_OK, which MainActivity receives as the result of the
        // for-result start.
        assertEquals("the home page reloads its feed", Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The blacklist as the settings screen opens it. */
    private static BlackListActivity blackList() {
        // SettingActivity is built directly, without going through Main; the logged-in state comes
        // from the earlier login(me).
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return tap(settings, R.id.relate_activity_setting_black, BlackListActivity.class);
    }

    @Test
    public void blacklistRowsAreRemovedOrRemovedAndFollowed() {
        User me = newUser();
        User first = newUser();
        User second = newUser();
        // Both blocks are made before login, so the blacklist's first load sees them.
        block(me, first);
        block(me, second);
        login(me);
        BlackListActivity a = blackList();
        ListView list = a.findViewById(R.id.list_activity_blacklist);
        // The expected count is the two blocked rows plus one footer; the newest block, second, is
        // expected on top.
        idleUntil(() -> list.getAdapter().getCount() == 2 + 1);
        assertEquals(second.nickname, text(row(list, 0), R.id.text_item_target));

        ArrayList<View> delete = new ArrayList<>();
        // The delete control is found by its text 删除, not by an id.
        row(list, 0).findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1 + 1);
        assertEquals(first.nickname, text(row(list, 0), R.id.text_item_target));

        // The care button both unblocks and follows, so afterwards only the footer remains, the
        // backend blacklist is empty and first is the only follow.
        row(list, 0).findViewById(R.id.btn_item_care_state).performClick();
        awaitToast("您已成功关注" + first.nickname);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, ((List<?>) post("/BlackList/List", "Account", me.account).get("data")).size());
        assertEquals(List.of(first.nickname), following(me.account));
    }

    @Test
    public void contactsWhoUseTheAppAreFollowedAndTheOthersInvitedBySms() {
        User me = newUser();
        User friend = mobileUser();
        User followed = mobileUser();
        // me follows followed beforehand, named by nickname as destAccount, so that contact's row
        // starts out as 已关注.
        post("/Attention/Attention", "srcAccount", me.account, "destAccount", followed.nickname);
        // friend's number carries a +86 prefix and a space, while the landline belongs to no
        // account, so it gets an invite rather than a follow.
        contacts("老王", "+86 " + friend.account, "小李", followed.account, "妈妈", "010-6552-9988");
        FindFriendsActivity find = findFriends(login(me));
        // Going offline before the screen opens makes it show its alert; retryOnline then reloads
        // it online.
        goOffline();
        ContactFriendsActivity a = tap(find, R.id.relate_activity_friends_mails, ContactFriendsActivity.class);
        retryOnline(a);
        ListView list = a.findViewById(R.id.list_activity_alltarget);
        // The adapter's count includes header and footer views, hence 1 + 3 contacts + 1, and the
        // summary counts only the two contacts who have accounts.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 3 + 1);
        assertEquals("共2个通讯录好友", text(a, R.id.text_activity_friends_num));
        assertEquals("已关注", text(row(list, 1), R.id.btn_item_account_care));

        View r = row(list, 0);
        assertEquals(friend.nickname, text(r, R.id.text_item_account_account));
        r.findViewById(R.id.btn_item_account_care).performClick();
        idleUntil(() -> text(r, R.id.btn_item_account_care).equals("已关注"));
        assertTrue(following(me.account).contains(friend.nickname));

        View mom = row(list, 2);
        assertEquals("妈妈", text(mom, R.id.text_item_account_account));
        mom.findViewById(R.id.btn_item_account_care).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The dashes are stripped from the number: 010-6552-9988 becomes smsto:01065529988.
        assertEquals("smsto:01065529988", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("评客里搜“" + me.nickname + "”"));

        int end = list.getAdapter().getCount() - 1;
        // performItemClick returns true only when an item click listener handled the tap.
        assertTrue("the end-of-list footer takes a tap", list.performItemClick(list.getAdapter().getView(end, null, list), end, end));
    }

    /** Signs in with Weibo as the given Weibo user through the login screen; returns the intent it starts Main with. */
    private static Intent weiboLogin(String uid) {
        // Picks the Weibo uid this sign-in uses; defaultWeiboUser clears it after each test.
        System.setProperty("weibo.uid", uid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.image_activity_login_weibo).performClick();
        Intent started = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @After
    public void defaultWeiboUser() {
        System.clearProperty("weibo.uid");
    }

    @Test
    public void weiboFriendsWhoUseTheAppAreListedAndFollowed() {
        String nick = "wb" + System.nanoTime() % 100_000_000L;
        // nick is wb plus up to eight digits and the OpenId is 7 plus the same digits (1234567
        // gives wb1234567 and 71234567), which makes a second, Weibo-registered account for the
        // list to show.
        assertEquals(0, post("/Account/ThirdPartyLogin", "type", "weibo", "OpenId", "7" + nick.substring(2),
                "NickName", nick).get("code"));
        // The 8 prefix keeps the logged-in uid apart from the other account's OpenId, which starts
        // with 7.
        String uid = "8" + System.nanoTime() % 1_000_000_000L;
        FindFriendsActivity find = findFriends(weiboLogin(uid));
        View weibo = find.findViewById(R.id.relate_activity_friends_weibo);
        // The Weibo entry is shown only after a Weibo login; the last test asserts GONE after a
        // form login.
        assertEquals(View.VISIBLE, weibo.getVisibility());
        WeiboAlertActivity alert = tap(find, R.id.relate_activity_friends_weibo, WeiboAlertActivity.class);
        alert.findViewById(R.id.btn_activity_doit).performClick();
        awaitToast("授权成功");
        goOffline();
        WeiboFriendsActivity a = start(WeiboFriendsActivity.class, shadowOf(alert).getNextStartedActivity());
        retryOnline(a);
        ListView list = a.findViewById(R.id.list_activity_alltarget);
        idleUntil(() -> list.getAdapter().getCount() > 2);
        // The scan goes row by row until it reaches the other account's nickname.
        int pos = 0;
        while (!text(row(list, pos), R.id.text_item_account_account).equals(nick)) pos++;
        View r = row(list, pos);
        assertEquals("+ 关注", text(r, R.id.btn_item_account_care));
        r.findViewById(R.id.btn_item_account_care).performClick();
        idleUntil(() -> text(r, R.id.btn_item_account_care).equals("已关注"));
        // A Weibo login is looked up on the backend under the account weibo: plus the uid.
        assertTrue(following("weibo:" + uid).contains(nick));
        // Once authorised, the Weibo entry opens the friends list straight away instead of the
        // alert.
        weibo.performClick();
        assertEquals(WeiboFriendsActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutContactsOrBlockedUsersTheListsSayEmpty() {
        // With no arguments the contacts cursor is empty.
        contacts();
        User me = newUser();
        // Keeps following every recommended user, up to 100 per request, until the backend
        // recommends no one, so the find screen has none to show.
        for (List<?> rest; !(rest = (List<?>) post("/Account/RecommendAccountList", "Account", me.account, "PageSize", "100")
                .get("data")).isEmpty(); ) {
            for (Object u : rest) post("/Attention/Attention", "srcAccount", me.account, "destAccount", ((Map<?, ?>) u).get("NickName").toString());
        }
        Intent main = login(me);
        goOffline();
        FindFriendsActivity find = findFriends(main);
        retryOnline(find);
        // The empty recommendation list is reported by a toast, not by a row.
        awaitToast("暂无推荐用户");
        assertEquals("only for a Weibo login", View.GONE, find.findViewById(R.id.relate_activity_friends_weibo).getVisibility());
        ContactFriendsActivity contacts = tap(find, R.id.relate_activity_friends_mails, ContactFriendsActivity.class);
        idleUntil(() -> text(contacts, R.id.text_footview).equals("已经到底了"));
        assertEquals("共0个通讯录好友", text(contacts, R.id.text_activity_friends_num));
        // Only the header and footer remain.
        assertEquals(1 + 1, ((ListView) contacts.findViewById(R.id.list_activity_alltarget)).getAdapter().getCount());

        BlackListActivity blackList = blackList();
        idleUntil(() -> blackList.findViewById(R.id.layout_surface_view_alert).getVisibility() == View.VISIBLE);
        assertEquals("暂无内容", text(blackList, R.id.text_surface_alert_1));
        // The empty blacklist shows 暂无内容 with no retry button, unlike the offline alert.
        assertEquals(View.GONE, blackList.findViewById(R.id.btn_surface_alert).getVisibility());
    }
}
