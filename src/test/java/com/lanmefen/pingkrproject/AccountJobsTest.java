/*
 * Drives the account screens under Robolectric with their real activities: register by mail or
 * phone, the terms pages, password resets by phone and mail, logging in by account, WeChat and
 * Weibo, logging out and changing the password. Each test makes fresh phone numbers and nicknames
 * from one shared counter, so accounts created earlier in the run never clash. Screens are
 * started, typed into and tapped, then the test waits for toasts or started activities and checks
 * the saved preferences. SMS codes are read back from the SMSSDK log, and the SMS handlers are
 * dropped after each test.
 */
package com.lanmefen.pingkrproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import cn.smssdk.SMSSDK;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FindPasswordByEmailActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.FindPasswordByPhoneActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.GetMessageCodeActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ResgisterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.SettingActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.WeiboAlertActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.WelcomeActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.LanmefenSelfAlertActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.LanmefenServiceAlertActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetPasswordActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.weiboapi.AccessTokenKeeper;
import com.lanmefen.pingkrproject.wxapi.WXEntryActivity;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Register, terms, password resets, log in (account and WeChat), log out, change password. */
public class AccountJobsTest extends JobTestBase {
    /**
     * Shared counter for fresh names; seeding from nanoTime keeps values apart between runs, and
     * each helper call bumps it before use.
     */
    private static long seq = System.nanoTime() % 100_000_000L;

    private static String newPhone() {
        // Eight zero-padded digits after 139 give an 11-digit number; e.g. seq 42 gives
        // 13900000042.
        return String.format("139%08d", ++seq % 100_000_000L);
    }

    private static String newNick() {
        // Base 36 keeps nicknames short, e.g. seq 36 gives r10.
        return "r" + Long.toString(++seq, 36);
    }

    /** Screens left open by a test must not answer the next test's SMS events (the real app destroys them). */
    @After
    public void dropSmsHandlers() {
        SMSSDK.unregisterAllEventHandler();
    }

    private static String pref(String key) {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key);
    }

    /** Whether the next launch skips the login screen (as far as the flag the login screen sets goes). */
    private static boolean staysLoggedIn() {
        // A missing flag counts as true here, so a fresh install reads as not logged in.
        return !PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "isGotoLoginActivity", true);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static LoginActivity loginScreen() {
        // Each call builds a new login activity and runs it through its full start-up with
        // setup().
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The register screen as the login screen opens it. */
    private static ResgisterActivity registerScreen() {
        return tap(loginScreen(), R.id.text_activity_login_register, ResgisterActivity.class);
    }

    /** Fills the register form and waits for the server's ticks on all three fields. */
    private static ResgisterActivity fillRegister(String nick, String account, String password) {
        ResgisterActivity r = registerScreen();
        type(r, R.id.edittext_activity_resgister_user, nick);
        type(r, R.id.edittext_activity_resgister_mail, account);
        type(r, R.id.edittext_activity_resgister_password, password);
        idleUntil(() -> shown(r, R.id.linear_activity_register_select1) && shown(r, R.id.linear_activity_register_select2)
                && shown(r, R.id.linear_activity_register_select3));
        return r;
    }

    private static boolean shown(Activity a, int id) {
        // Visibility must be exactly VISIBLE; INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The last code the SMS stand-in sent to this phone. */
    private static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Needs at least one SMSSDK log entry; the code is the last space-separated word of the
        // newest message, which must name this phone.
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.contains(phone));
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Types the account and password into the login form and waits for the toast it answers with. */
    private static void loginRefused(String account, String password, String toast) {
        LoginActivity login = loginScreen();
        type(login, R.id.edit_activity_login_account, account);
        type(login, R.id.edit_activity_login_password, password);
        login.findViewById(R.id.btn_activity_login_login).performClick();
        awaitToast(toast);
        // No started activity means the refusal kept the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static User registerPhoneUser() {
        // Arguments are evaluated left to right, so the password uses seq after both newPhone and
        // newNick have bumped it.
        return register(newPhone(), newNick(), "pw" + seq);
    }

    @Test
    public void registerWithEmailOpensMainAndTheAccountLogsIn() {
        String nick = newNick();
        String mail = nick + "@mail.example";
        ResgisterActivity r = fillRegister(nick, mail, "secret1");
        r.findViewById(R.id.btn_activity_resgister_resgister).performClick();
        awaitToast("注册成功");
        // The main screen is expected only after a second of idle time following the toast.
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // The mail address is saved under mailRel and the password in its ciphered form, the same
        // keys an account login fills.
        assertEquals(mail, pref("mailRel"));
        assertEquals(cipher("secret1"), pref("encrytingCodeRel"));
        assertTrue(staysLoggedIn());

        // Logging in with the same three values shows the new account is usable.
        login(new User(mail, nick, "secret1"));
    }

    @Test
    public void registerWithPhoneAndSmsCodeOpensMain() {
        String nick = newNick();
        String phone = newPhone();
        ResgisterActivity r = fillRegister(nick, phone, "secret2");
        r.findViewById(R.id.btn_activity_resgister_resgister).performClick();
        // A phone number sends the user to the code screen with the phone and nickname as extras,
        // instead of registering at once.
        Intent toCode = shadowOf(r).getNextStartedActivity();
        assertEquals(phone, toCode.getStringExtra("phoneNum"));
        assertEquals(nick, toCode.getStringExtra("nicknameRel"));

        GetMessageCodeActivity code = start(GetMessageCodeActivity.class, toCode);
        // The code screen sends the SMS as it starts, shown by its toast naming the phone.
        awaitToast("验证码已发送到 " + phone + "，请注意查收...");
        type(code, R.id.edittext_activity_getmessagecode_code, smsCode(phone));
        code.findViewById(R.id.btn_activity_getmessagecode_send).performClick();
        awaitToast("注册成功！");
        idleFor(2500);
        assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        // Phone accounts are stored under the same mailRel key as mail addresses.
        assertEquals(phone, pref("mailRel"));
        assertTrue(staysLoggedIn());

        login(new User(phone, nick, "secret2"));
    }

    @Test
    public void registerChecksFieldsAndTakenNamesAndTerms() {
        User taken = newUser();
        ResgisterActivity r = registerScreen();
        type(r, R.id.edittext_activity_resgister_user, taken.nickname);
        awaitToast("该昵称已被注册");
        // Each bad value gets its own toast as it is typed, before any button is pressed.
        type(r, R.id.edittext_activity_resgister_user, "a-b");
        awaitToast("昵称格式非法，仅限字母、数字、中文，且长度位1-10位。1个汉字等于2位；1个字母或数字计为1位");
        type(r, R.id.edittext_activity_resgister_mail, taken.account);
        awaitToast("该账号已被注册");
        type(r, R.id.edittext_activity_resgister_mail, "not-an-address");
        type(r, R.id.edittext_activity_resgister_password, "pw");
        // With an invalid nickname and address only the password row shows its tick.
        idleUntil(() -> shown(r, R.id.linear_activity_register_select3));
        // The nickname and address rows stay hidden, as both values were refused.
        assertTrue(!shown(r, R.id.linear_activity_register_select1) && !shown(r, R.id.linear_activity_register_select2));
        r.findViewById(R.id.btn_activity_resgister_resgister).performClick();
        awaitToast("请填写完整的注册信息");

        EditText nick = (EditText) r.findViewById(R.id.edittext_activity_resgister_user);
        // Ten letters is the limit; inserting an eleventh at the cursor is rejected with a toast
        // and the text stays at ten.
        nick.setText("abcdefghij");
        nick.setSelection(10);
        nick.getText().insert(10, "k");
        awaitToast("您输入的字数已经超过了限制！");
        assertEquals("abcdefghij", nick.getText().toString());

        // After the radio tap the register button answers with the terms toast and starts nothing.
        r.findViewById(R.id.image_activity_resgister_radio).performClick();
        r.findViewById(R.id.btn_activity_resgister_resgister).performClick();
        awaitToast("请同意使用条款和隐私条例");
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyPagesOpenFromRegister() {
        ResgisterActivity r = registerScreen();
        // Each link opens its own screen; the terms page shows its title string and the privacy
        // page some content.
        Activity terms = tap(r, R.id.text_acticity_resgister_radio, LanmefenSelfAlertActivity.class);
        assertEquals(terms.getString(R.string.activity_lanmefenself_title), text(terms, R.id.text_activity_title));
        Activity privacy = tap(r, R.id.text_acticity_resgister_radio_1, LanmefenServiceAlertActivity.class);
        assertTrue(text(privacy, R.id.text_activity_content).length() > 0);
    }

    @Test
    public void resetPasswordByPhoneReplacesTheOldOne() {
        User u = registerPhoneUser();
        FindPasswordByPhoneActivity f = tap(loginScreen(), R.id.text_activity_login_findbyphone, FindPasswordByPhoneActivity.class);
        type(f, R.id.edittext_activity_findpassword_phone, u.account);
        f.findViewById(R.id.text_activity_findpassword_getcode).performClick();
        awaitToast("验证码已发送到 " + u.account + "，请注意查收...");
        type(f, R.id.edittext_activity_findpassword_code, smsCode(u.account));
        f.findViewById(R.id.btn_activity_findpassword_send).performClick();
        awaitToast("验证成功，新密码已经发送到您手机上，请查收！");
        idleFor(2500);
        // The screen closes itself after the success toast, so the test idles 2.5 s before
        // checking.
        assertTrue(f.isFinishing());

        // The old password now fails, which shows the reset replaced it.
        loginRefused(u.account, u.password, "密码错误");
    }

    @Test
    public void resetPasswordByEmailReplacesTheOldOne() {
        User u = newUser();
        FindPasswordByEmailActivity f = tap(loginScreen(), R.id.text_activity_login_findbyemail, FindPasswordByEmailActivity.class);
        type(f, R.id.edittext_activity_findpassword_email, u.account);
        f.findViewById(R.id.btn_activity_findpassword_send).performClick();
        awaitToast("发送成功,请查看邮箱");
        idleFor(2000);
        assertTrue(f.isFinishing());

        loginRefused(u.account, u.password, "密码错误");
    }

    @Test
    public void wrongOrMissingCodesAndAccountsAreRefused() {
        String nobody = newNick() + "@mail.example";
        FindPasswordByEmailActivity mail = Robolectric.buildActivity(FindPasswordByEmailActivity.class).setup().get();
        // An empty address and an address with no account each get their own refusal toast.
        mail.findViewById(R.id.btn_activity_findpassword_send).performClick();
        awaitToast("邮箱地址不能为空");
        type(mail, R.id.edittext_activity_findpassword_email, nobody);
        mail.findViewById(R.id.btn_activity_findpassword_send).performClick();
        awaitToast("发送失败，请检查账户名是否正确");

        User u = registerPhoneUser();
        FindPasswordByPhoneActivity phone = Robolectric.buildActivity(FindPasswordByPhoneActivity.class).setup().get();
        type(phone, R.id.edittext_activity_findpassword_phone, u.account);
        // Sending without a code is refused before any code is requested.
        phone.findViewById(R.id.btn_activity_findpassword_send).performClick();
        awaitToast("手机号验证码不能为空");
        phone.findViewById(R.id.text_activity_findpassword_getcode).performClick();
        // Picks a six-digit code that differs from the one just sent, so it is wrong in every run.
        type(phone, R.id.edittext_activity_findpassword_code, smsCode(u.account).equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.btn_activity_findpassword_send).performClick();
        awaitToast("验证码错误");
        // The login screen tells an unknown account apart from an empty password.
        loginRefused(nobody, "pw", "账号不存在");
        loginRefused(u.account, "", "账号和密码不能为空");
    }

    @Test
    public void logInWithAccountStoresTheSessionForTheNextLaunch() {
        User u = newUser();
        login(u);
        assertEquals(u.account, pref("mailRel"));
        assertEquals(cipher(u.password), pref("encrytingCodeRel"));
        assertEquals(u.nickname, pref("nickname"));
        assertEquals("account", pref("LoginType"));
        assertTrue(staysLoggedIn());
    }

    @Test
    public void weChatLoginFinishesThroughWXEntryActivity() {
        // A fresh WeChat openid per run, set as a system property and cleared in finally so later
        // tests do not inherit it.
        System.setProperty("wechat.openid", "wx" + newNick());
        try {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            controller.get().findViewById(R.id.image_activity_login_wechat).performClick();
            // Pausing and stopping the login screen stands for leaving the app for WeChat; the
            // intent the click started is then fed to WXEntryActivity as WeChat's answer.
            controller.pause().stop();
            Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            WXEntryActivity entry = start(WXEntryActivity.class, fromWeChat);
            assertTrue(entry.isFinishing());

            // Back on the login screen after WXEntryActivity finished, it goes on to the main
            // screen and records a wechat login with a nickname starting with wechat.
            controller.restart().resume();
            assertEquals(MainActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
            assertEquals("wechat", pref("LoginType"));
            assertTrue(pref("nickname").startsWith("wechat"));
        } finally {
            System.clearProperty("wechat.openid");
        }
    }

    @Test
    public void logOutAfterWeiboLoginClearsTheTokenAndTheNextLaunchAsksForLogin() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.image_activity_login_weibo).performClick();
        // The Weibo login counts as done once the login screen starts a screen and LoginType reads
        // weibo.
        awaitStarted(login);
        assertEquals("weibo", pref("LoginType"));
        // the token is stored once the user authorises it for the Weibo friends list
        Robolectric.buildActivity(WeiboAlertActivity.class).setup().get().findViewById(R.id.btn_activity_doit).performClick();
        idleUntil(() -> AccessTokenKeeper.readAccessToken(RuntimeEnvironment.getApplication()).isSessionValid());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_activity_setting_out).performClick();
        // Logging out closes the settings, invalidates the stored token and starts the login
        // screen, which the test then runs.
        assertTrue(setting.isFinishing());
        assertTrue(!AccessTokenKeeper.readAccessToken(RuntimeEnvironment.getApplication()).isSessionValid());
        start(LoginActivity.class, shadowOf(setting).getNextStartedActivity());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // After the welcome screen's 2 s of idle time the next screen is login, so the log-out
        // holds for the next launch.
        idleFor(2000);
        assertEquals(LoginActivity.class.getName(), StartupJobsTest.nextScreen(welcome).getComponent().getClassName());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        User u = newUser();
        login(u);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Saving with both fields empty is refused before a wrong old password is tried.
        set.findViewById(R.id.text_activity_setpassword_save).performClick();
        awaitToast("输入框不能为空");
        type(set, R.id.edit_activity_setpassword_old, "not" + u.password);
        type(set, R.id.eidt_activity_setpassword_new, "newpass1");
        set.findViewById(R.id.text_activity_setpassword_save).performClick();
        awaitToast("修改失败，请重新尝试");
        assertEquals(cipher(u.password), pref("encrytingCodeRel")); // a refused change keeps the saved password

        // The new password is still in its field, so only the old one is retyped.
        type(set, R.id.edit_activity_setpassword_old, u.password);
        set.findViewById(R.id.text_activity_setpassword_save).performClick();
        awaitToast("修改成功");
        assertEquals(cipher("newpass1"), pref("encrytingCodeRel"));
        // Afterwards the old password is refused and the new one logs in.
        loginRefused(u.account, u.password, "密码错误");
        login(new User(u.account, u.nickname, "newpass1"));
    }
}
