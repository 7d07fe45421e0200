/*
 * Covers editing the profile fields on SetAccountActivity against the backend. open reaches the
 * screen through the settings entry and waits for the nickname to load. Each test then edits one
 * field through its dialog or wheel picker, and checks both the label on screen and the stored
 * value read back with profile(u). Text fields share one edit dialog with a confirm button, while
 * birthday and region use a picker of up to three wheels set by index.
 */
package com.lanmefen.pingkrproject.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetAccountActivity;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.view.WheelView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile fields edited on SetAccountActivity, opened from the settings after a real login. */
public class SetAccountTest extends JobTestBase {

    private static SetAccountActivity open(User u) {
        SetAccountActivity a = tap(SettingsTest.settings(u), R.id.relate_activity_setting_accound, SetAccountActivity.class);
        // Waiting for the nickname label confirms the profile request has finished before any
        // field is edited.
        idleUntil(() -> u.nickname.equals(text(a, R.id.text_activity_account_nickname1)));
        return a;
    }

    /** Types into the nickname or intro dialog and confirms it. */
    private static void editInDialog(SetAccountActivity a, int row, String value) {
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_dialog_lable)).setText(value);
        d.findViewById(R.id.linear_dialog_sure).performClick();
    }

    /**
     * items holds zero-based wheel indexes in wheel order. Fewer than three leaves the remaining
     * wheels untouched.
     */
    private static void pick(Dialog picker, int... items) {
        int[] wheels = {R.id.wheel_dialog_picker_1, R.id.wheel_dialog_picker_2, R.id.wheel_dialog_picker_3};
        for (int i = 0; i < items.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        picker.findViewById(R.id.button_dialog_picker_submit).performClick();
    }

    @Test
    public void editNickname() {
        User u = newUser();
        SetAccountActivity a = open(u);
        // The new nickname keeps the current one's length with its first character replaced by n.
        String nick = "n" + u.nickname.substring(1);
        editInDialog(a, R.id.relate_activity_account_name, nick);
        idleUntil(() -> nick.equals(text(a, R.id.text_activity_account_nickname1)));
        assertEquals(nick, profile(u).get("NickName"));
        // The new nickname is also saved to the app preferences under the key nickname.
        assertEquals(nick, PreferencesUtils.getString(a, "nickname"));
    }

    @Test
    public void nicknameEmptyOrTakenIsRefused() {
        User u = newUser();
        User other = newUser();
        SetAccountActivity a = open(u);
        for (String nick : new String[]{"", other.nickname}) {
            // Resetting lets awaitToast wait for this attempt's toast rather than the previous
            // one.
            ShadowToast.reset();
            editInDialog(a, R.id.relate_activity_account_name, nick);
            // An empty and an already taken nickname produce the same error toast, and the label
            // keeps the old nickname.
            awaitToast("网络传输发生错误");
            assertEquals(u.nickname, text(a, R.id.text_activity_account_nickname1));
        }
        assertEquals(u.nickname, profile(u).get("NickName"));
    }

    @Test
    public void offlineTheProfileDoesNotLoad() {
        User u = newUser();
        login(u);
        goOffline();
        // Built directly with Robolectric after going offline. The only outcome is the toast, the
        // latest dialog is not left showing and the nickname stays empty.
        SetAccountActivity a = Robolectric.buildActivity(SetAccountActivity.class).setup().get();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(a, R.id.text_activity_account_nickname1));
    }

    @Test
    public void editIntro() {
        User u = newUser();
        SetAccountActivity a = open(u);
        editInDialog(a, R.id.relate_activity_account_intro, "爱吃面的人");
        idleUntil(() -> "爱吃面的人".equals(text(a, R.id.text_activity_account_intro1)));
        assertEquals("爱吃面的人", profile(u).get("Memo"));
    }

    @Test
    public void setGender() {
        User u = newUser();
        SetAccountActivity a = open(u);
        a.findViewById(R.id.relate_activity_account_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radiobutton_dialog_women).performClick();
        idleUntil(() -> "女".equals(text(a, R.id.text_activity_account_sex1)));
        // 女 is stored as Gender 0.
        assertEquals(0, profile(u).get("Gender"));
    }

    @Test
    public void setBirthday() {
        User u = newUser();
        SetAccountActivity a = open(u);
        a.findViewById(R.id.relate_activity_account_bir).performClick();
        // Indexes are offsets from each wheel's first item: 90 from 1900 gives 1990, 4 gives month
        // 05 and 20 gives day 21, shown and stored as 1990-05-21.
        pick(ShadowDialog.getLatestDialog(), 1990 - 1900, 4, 20);
        idleUntil(() -> "1990-05-21".equals(text(a, R.id.text_activity_account_bir1)));
        assertEquals("1990-05-21", profile(u).get("Birthday"));
    }

    @Test
    public void setRegion() {
        User u = newUser();
        SetAccountActivity a = open(u);
        // Waits until the region row is clickable before tapping it.
        idleUntil(() -> a.findViewById(R.id.relate_activity_account_add).isClickable());
        a.findViewById(R.id.relate_activity_account_add).performClick();
        // 江苏省, 苏州市, 姑苏区 in res/raw/region.txt
        pick(ShadowDialog.getLatestDialog(), 2, 1, 2);
        // The label puts 中国 before the province and the combined city and district.
        idleUntil(() -> "中国江苏省苏州市辖区姑苏区".equals(text(a, R.id.text_activity_account_add1)));
        Map<String, Object> p = profile(u);
        assertEquals("江苏省", p.get("Province"));
        // City stores the city and the district together, while Province holds only the province.
        assertEquals("苏州市辖区姑苏区", p.get("City"));
    }
}
