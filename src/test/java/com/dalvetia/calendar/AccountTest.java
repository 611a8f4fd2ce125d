/*
 * Drives the account screens end to end: each step builds a real activity with Robolectric, fills
 * fields by view id, clicks, then uses the inherited waitFor until the screen finishes or a toast
 * appears. Results are checked in three places: activity result codes, keys in the default
 * SharedPreferences such as user_id, and what serverLogin reads back over HTTP from Urls.USER.
 * Server accounts persist across tests, so every test makes its own address with newEmail.
 * clearPrefs acts as a local logout between steps that must start signed out.
 */
package com.dalvetia.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.activity.ChangePasswordActivity;
import com.dalvetia.calendar.activity.EmailRegisterActivity;
import com.dalvetia.calendar.activity.ForgotPasswordActivity;
import com.dalvetia.calendar.activity.LoginActivity;
import com.dalvetia.calendar.activity.PersonalActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.utils.MD5;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Urls;
import com.dalvetia.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Shared by all tests, so two addresses made in the same run always differ in their suffix
     * even if the time part repeats.
     */
    static int count;

    static String newEmail() {
        // The time modulo 100000000 keeps at most eight digits; the counter after the underscore
        // makes each call in a run distinct.
        return "user" + System.nanoTime() % 100000000 + "_" + count++ + "@mail.example";
    }

    /**
     * Returns null when the key is absent, which the assertNull checks use as the signed-out
     * state.
     */
    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The stand-in server's answer to an email login, read directly (the check of what the server stores). */
    static JSONObject serverLogin(String email, String password) throws Exception {
        // setDoOutput makes the connection send the form body as a POST; the password is sent as
        // its MD5.getMD5 hash.
        HttpURLConnection c = (HttpURLConnection) new URL(Urls.USER).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("action=login&login_type=email&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + MD5.getMD5(password)).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole response as one token, parsed as one
            // JSON object.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    static EmailRegisterActivity register(String email, String password) throws Exception {
        EmailRegisterActivity a = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        type(a, R.id.email_register_email, email);
        type(a, R.id.email_register_password, password);
        type(a, R.id.email_register_confirm_password, password);
        click(a, R.id.email_register_submit);
        // register does not reset the toast, so a caller expecting a refusal resets ShadowToast
        // first, or an earlier toast ends the wait at once.
        waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
        return a;
    }

    static LoginActivity login(String email, String password) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_email, email);
        type(a, R.id.login_password, password);
        // login resets the toast itself, so each call waits for its own answer.
        ShadowToast.reset();
        click(a, R.id.login_submit);
        waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
        return a;
    }

    static void clearPrefs() throws InterruptedException {
        // drain() runs before the wipe, so the clear is the last write to the preferences.
        drain();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void registerByEmailLogsInAndShowsTheHeader() throws Exception {
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class).setup().get();
        TextView header = (TextView) main.findViewById(R.id.main_calendar_left_personal_title);
        assertEquals(main.getString(R.string.no_login), header.getText().toString());
        main.findViewById(R.id.main_calendar_left_personal_avatar).performClick();
        // The avatar click on a signed-out main screen starts the login screen; that Intent is
        // read back and used to build it.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        click(login, R.id.login_email_register);
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailRegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        String email = newEmail();
        EmailRegisterActivity register = register(email, "secret1");
        assertEquals(6, shadowOf(register).getResultCode());
        assertEquals(email, pref("username"));
        assertEquals("email", pref("regist_type"));
        // The user_id saved on the device must match the id the server returns for the same
        // address and password.
        assertEquals(pref("user_id"), serverLogin(email, "secret1").getJSONArray("user").getJSONObject(0).getString("id"));

        // Feeding result 6 back up the chain shows that login passes the register result on and
        // finishes, and that main then refreshes its header.
        shadowOf(login).receiveResult(toRegister, 6, null);
        assertEquals(6, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, 6, null);
        // The header shows the first seven characters followed by three asterisks, so an address
        // starting with user1234 shows user123***.
        assertEquals(email.substring(0, 7) + "***", header.getText().toString());

        // the same address again: the server answers -2001 and the screen shows its message
        clearPrefs();
        ShadowToast.reset();
        EmailRegisterActivity again = register(email, "secret1");
        assertFalse(again.isFinishing());
        assertEquals("该账号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(pref("user_id"));
    }

    @Test
    public void emailLoginNeedsTheRightPassword() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        clearPrefs();

        // A wrong password keeps the screen open and saves nothing but forgot_username, which the
        // forgot-password screen later shows.
        LoginActivity wrong = login(email, "secret2");
        assertFalse(wrong.isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(pref("user_id"));
        assertEquals(email, pref("forgot_username"));

        LoginActivity right = login(email, "secret1");
        assertTrue(right.isFinishing());
        // An email login finishes with result 5, unlike the 6 that the register path returns.
        assertEquals(5, shadowOf(right).getResultCode());
        assertEquals(email, pref("username"));
        assertEquals("email", pref("regist_type"));
        assertNotNull(pref("user_id"));
    }

    @Test
    public void qqAndWeiboLoginRegisterThenLogIn() throws Exception {
        // System properties choose the accounts the login buttons return; nanoTime makes them new
        // on every run, and the finally block clears them so no later test sees them.
        System.setProperty("stub.qq.account", "qq" + System.nanoTime());
        System.setProperty("stub.qq.nickname", "小企鹅");
        System.setProperty("stub.weibo.account", "wb" + System.nanoTime());
        System.setProperty("stub.weibo.gender", "n");         // unknown: no gender, not 女
        try {
            String[] ids = new String[2];
            // Round 0 signs each account in for the first time and stores its user_id; round 1
            // signs the same accounts in again and must get the same ids.
            for (int round = 0; round < 2; round++) {      // first sign-in registers, the second logs in
                for (int site = 0; site < 2; site++) {
                    clearPrefs();
                    LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
                    click(a, site == 0 ? R.id.login_other_qq : R.id.login_other_sina);
                    waitFor(a::isFinishing);
                    assertEquals(5, shadowOf(a).getResultCode());
                    assertEquals(site == 0 ? "qq" : "sina", pref("regist_type"));
                    // With no nickname property set for site 1, its nick_name is expected to be
                    // its account name.
                    assertEquals(site == 0 ? "小企鹅" : System.getProperty("stub.weibo.account"), pref("nick_name"));
                    // Gender property n must be saved as an empty string.
                    if (site == 1) assertEquals("", pref("gender"));
                    if (round == 0) ids[site] = pref("user_id");
                    else assertEquals(ids[site], pref("user_id"));
                }
            }
            // The two sites must map to different users.
            assertNotEquals(ids[0], ids[1]);
        } finally {
            System.clearProperty("stub.qq.account");
            System.clearProperty("stub.qq.nickname");
            System.clearProperty("stub.weibo.account");
            System.clearProperty("stub.weibo.gender");
        }
    }

    @Test
    public void forgotPasswordSendsAndVerifiesACodeThenChangesThePassword() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        clearPrefs();
        // The wrong password leaves the login screen open, and the forgot-password screen it
        // starts shows the address typed there.
        LoginActivity login = login(email, "forgotten");
        click(login, R.id.login_forgot_password);
        Intent toForgot = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
        assertEquals(email, ((TextView) forgot.findViewById(R.id.forgot_password_email)).getText().toString());

        ShadowToast.reset();
        click(forgot, R.id.forgot_password_yzm_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(forgot.getString(R.string.email_yzm_sended), ShadowToast.getTextOfLatestToast());
        // After a code is sent the send button stays disabled.
        assertFalse(forgot.findViewById(R.id.forgot_password_yzm_btn).isEnabled());

        // StubServer.code returns the code the server issued for this address.
        type(forgot, R.id.forgot_password_yzm, StubServer.code(email));
        click(forgot, R.id.forgot_password_submit);
        waitFor(forgot::isFinishing);
        Intent toChange = shadowOf(forgot).getNextStartedActivity();
        assertEquals(email, toChange.getStringExtra("email"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup().get();
        // Reached through the forgot flow with an email extra, the change screen hides the
        // old-password field.
        assertEquals(View.GONE, change.findViewById(R.id.change_password_old).getVisibility());
        type(change, R.id.change_password_new, "newpass2");
        type(change, R.id.change_password_confirm_new, "newpass2");
        ShadowToast.reset();
        click(change, R.id.change_password_submit);
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());

        // The old password must now fail and the new one succeed.
        assertFalse(login(email, "secret1").isFinishing());
        assertTrue(login(email, "newpass2").isFinishing());
    }

    @Test
    public void profileEditsGoToTheServerAndANewAvatarIsUploaded() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The table's rows are themselves ListViews, one per section; setup() has laid them out,
        // so getChildAt returns them.
        ListView section0 = (ListView) ((ListView) personal.findViewById(R.id.personal_tableview)).getChildAt(0);
        ListView section1 = (ListView) ((ListView) personal.findViewById(R.id.personal_tableview)).getChildAt(1);

        section1.performItemClick(section1.getChildAt(0), 0, 0);            // nickname
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_edittext)).setText("阿明");
        d.findViewById(R.id.dialog_confirm_button).performClick();
        section1.performItemClick(section1.getChildAt(1), 1, 1);            // gender
        ListView genders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Picks gender index 1, compared below with the same entry of the genders array.
        genders.performItemClick(genders.getChildAt(1), 1, 1);
        section1.performItemClick(section1.getChildAt(2), 2, 2);            // address
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_edittext)).setText("北京海淀");
        d.findViewById(R.id.dialog_confirm_button).performClick();

        String gender = personal.getResources().getStringArray(R.array.genders)[1];
        assertEquals("阿明", pref("nick_name"));
        assertEquals(gender, pref("gender"));
        // The address is the last edit sent, so the test waits for it on the server before reading
        // nickname and gender from the same answer.
        waitFor(() -> "北京海淀".equals(serverLogin(email, "secret1").getJSONArray("user").getJSONObject(0).getString("address")));
        JSONObject user = serverLogin(email, "secret1").getJSONArray("user").getJSONObject(0);
        assertEquals("阿明", user.getString("nick_name"));
        assertEquals(gender, user.getString("gender"));

        // a picked image comes back with result 9: it is stored under avatar/<id>.jpeg and shown in row 0
        File picture = new File(personal.getCacheDir(), "crop_image.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        section0.performItemClick(section0.getChildAt(0), 0, 0);
        Intent toChoose = shadowOf(personal).getNextStartedActivity();
        // The chooser Intent must ask for cropping.
        assertTrue(toChoose.getBooleanExtra("crop", false));
        shadowOf(personal).receiveResult(toChoose, 9, new Intent().setData(Uri.fromFile(picture)));
        // Urls.AVATAR holds the text userid, which is swapped for this user's id to give the
        // expected avatar URL.
        String avatar = Urls.AVATAR.replace("userid", pref("user_id"));
        waitFor(() -> avatar.equals(pref("avatar_url")));
        // Row and icon are looked up again on each poll, because the list may rebuild its rows
        // when the image arrives.
        waitFor(() -> {
            View row = ((ListView) ((ListView) personal.findViewById(R.id.personal_tableview)).getChildAt(0)).getChildAt(0);
            Drawable shown = ((ImageView) row.findViewById(R.id.item_table_icon)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 8;   // the 96 px placeholder until then
        });
        waitFor(() -> avatar.equals(serverLogin(email, "secret1").getJSONArray("user").getJSONObject(0).getString("avatar_url")));
    }

    @Test
    public void profileChangesThePasswordOnlyWithTheOldOne() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        ListView section0 = (ListView) ((ListView) personal.findViewById(R.id.personal_tableview)).getChildAt(0);
        // Row 1 only toasts the account type; row 2 starts the change-password screen.
        section0.performItemClick(section0.getChildAt(1), 1, 1);
        assertEquals("账号类型:email", ShadowToast.getTextOfLatestToast());
        section0.performItemClick(section0.getChildAt(2), 2, 2);
        Intent toChange = shadowOf(personal).getNextStartedActivity();
        // The same Intent builds a fresh screen for each try: a wrong old password first, then the
        // right one.
        for (String old : new String[]{"secret9", "secret1"}) {
            ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup().get();
            type(change, R.id.change_password_old, old);
            type(change, R.id.change_password_new, "newpass2");
            type(change, R.id.change_password_confirm_new, "newpass2");
            ShadowToast.reset();
            click(change, R.id.change_password_submit);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // Only the right old password closes the screen.
            assertEquals(old.equals("secret1"), change.isFinishing());
            assertEquals(old.equals("secret1") ? change.getString(R.string.change_password_success) : "原密码错误", ShadowToast.getTextOfLatestToast());
        }
        // Code 0 from a login with the new password shows the server stored it.
        assertEquals(0, serverLogin(email, "newpass2").getInt("code"));
    }

    @Test
    public void logoutSyncsThenWipesLocalEvents() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        MyApplication.sharedApplication().resetLoginState();      // as the main screen does on the register result
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class).setup().get();
        NoteDao notes = new NoteDao(main);
        notes.insert(new Note("买菜", "鸡蛋"));
        // A special day a day ahead makes the app arm its alarm, checked next.
        EventHelper.addSpecialDay(main, new SpecialDay(1, "妈妈生日", "13800000000", new Calendate(System.currentTimeMillis() + 86400000L),
                Calendate.STATUS_SOLAR, new AheadTime(AheadTime.ON_TIME, 0), new Repeat(Repeat.TYPE_1, 0, "")));
        assertNotNull(alarmFor("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT"));
        main.findViewById(R.id.main_calendar_left_personal_avatar).performClick();
        Intent toPersonal = shadowOf(main).getNextStartedActivity();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, toPersonal).setup().get();
        // Logout asks for confirmation; the dialog's confirm button carries it out.
        click(personal, R.id.personal_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        waitFor(personal::isFinishing);
        // Logout finishes with result 10, removes user_id, deletes local notes and cancels the
        // special-day alarm.
        assertEquals(10, shadowOf(personal).getResultCode());
        assertNull(pref("user_id"));
        assertEquals(0, notes.select().size());
        assertNull(alarmFor("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT"));
        shadowOf(main).receiveResult(toPersonal, 10, null);
        assertEquals(main.getString(R.string.no_login), ((TextView) main.findViewById(R.id.main_calendar_left_personal_title)).getText().toString());

        // the note was uploaded before the wipe: logging in again brings it back
        login(email, "secret1");
        // A sync after logging back in must download the note again.
        com.dalvetia.calendar.task.EventTask.synchEvent(main);
        waitFor(() -> notes.select().size() == 1);
        assertEquals("买菜", notes.select().get(0).getTitle());
    }

    @Test
    public void badEmailOrShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // An address that fails the email check is refused with email_error.
        LoginActivity a = login("not-an-email", "secret1");
        assertEquals(a.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        // A five-character password is refused with password_shorter.
        a = login(newEmail(), "12345");
        assertEquals(a.getString(R.string.password_shorter), ShadowToast.getTextOfLatestToast());
        // No dialog was shown anywhere in this test, so neither screen started a request.
        assertNull(ShadowDialog.getLatestDialog());       // no progress HUD: nothing was sent
        ShadowToast.reset();
        // The register screen refuses an address like a@b with the same email_error toast.
        EmailRegisterActivity r = register("a@b", "secret1");
        assertEquals(r.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
