/*
 * Checks registration from RegisterOneActivity through the code and password screens to
 * SelectCityActivity. It also covers the refusal of a taken phone, the offer to log in with an
 * account that belongs to another app, and the eye button on each password screen. nextStarted is
 * shared with PhoneTest: screens start the next one only after an asynchronous answer, so it polls
 * the shadow activity until an intent appears.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.stubserver.Store;
import com.miletra.testsupport.ServerTest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {

    @Before
    public void appOfThisCity() {
        // Config.APPID is static, so each test sets it before running; the other-app case depends
        // on the seeded row's appId differing from it.
        Config.APPID = "zz01";
    }

    /** Types the phone on RegisterOneActivity and asks for the code, as a new user does. */
    private RegisterOneActivity registerPhone(String phone) {
        RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.iphone)).setText(phone);
        one.findViewById(R.id.get_vercode).performClick();
        return one;
    }

    static Intent nextStarted(Activity a) {
        // A one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes the intent it returns and a lambda cannot assign a local.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newPhoneRegistersWithCodeAndPassword() {
        // A new number leads to RegisterTwoActivity, with the number passed on as "IPhoneNum".
        Intent toTwo = nextStarted(registerPhone("13900000001"));
        assertEquals(RegisterTwoActivity.class.getName(), toTwo.getComponent().getClassName());
        assertEquals("13900000001", toTwo.getStringExtra("IPhoneNum"));

        RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, toTwo).setup().get();
        // The code is typed only once the screen holds mMessageCode to compare it against.
        waitFor(() -> ReflectionHelpers.getField(two, "mMessageCode") != null);
        ((EditText) two.findViewById(R.id.mMessageCodeET)).setText(server.store.smsCodes.get("13900000001"));
        two.findViewById(R.id.mReadyRegisterB).performClick();
        Intent toThree = shadowOf(two).getNextStartedActivity();
        assertEquals(RegisterThreeActivity.class.getName(), toThree.getComponent().getClassName());

        RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, toThree).setup().get();
        ((EditText) three.findViewById(R.id.edit_phone_pwd)).setText("abc123");
        three.findViewById(R.id.ready_reg).performClick();
        Intent next = nextStarted(three);
        assertEquals(SelectCityActivity.class.getName(), next.getComponent().getClassName());
        JsonObject account = server.store.find("users", "userPhone", "13900000001");
        // The account is created on the server with the password stored as its MD5 hex.
        assertEquals(DigestUtils.md5Hex("abc123"), Store.s(account, "userPwd"));
    }

    @Test
    public void phoneOfAnotherAppOffersItsAccountForLogin() {
        // This row shares the phone but carries a different appId, which makes the first step
        // offer a login instead of a registration.
        JsonObject other = new JsonObject();
        other.addProperty("pkid", "2001");
        other.addProperty("userPhone", "13900000002");
        other.addProperty("appId", "dl01");
        server.store.list("users").add(other);

        RegisterOneActivity one = registerPhone("13900000002");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.login_txV)).getText().toString().contains("【大理城市宝】"));
        // Tapping mCanleB in this dialog opens NotesSharedLoginActivity for the same phone.
        dialog.findViewById(R.id.mCanleB).performClick();
        Intent toNotes = shadowOf(one).getNextStartedActivity();
        assertEquals(NotesSharedLoginActivity.class.getName(), toNotes.getComponent().getClassName());

        NotesSharedLoginActivity notes = Robolectric.buildActivity(NotesSharedLoginActivity.class, toNotes).setup().get();
        assertEquals("13900000002", ((TextView) notes.findViewById(R.id.notes_shared_login_phone)).getText().toString());
        // The notes screen's button passes the phone to CodeLoginActivity under the "Phone" extra.
        notes.findViewById(R.id.notes_shared_login_btn).performClick();
        Intent toLogin = shadowOf(notes).getNextStartedActivity();
        assertEquals(CodeLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("13900000002", toLogin.getStringExtra("Phone"));
    }

    @Test
    public void takenPhoneIsRefused() {
        // 13800000001 is the seeded user's phone, so the code request ends in a toast and no next
        // screen.
        RegisterOneActivity one = registerPhone("13800000001");
        waitFor(() -> "手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void shownPasswordStaysATextField() {
        // Each screen shares the btn_reister_hide_password id; only ChangePhoneNumberActivity's
        // field id differs.
        showPassword(RegisterThreeActivity.class, R.id.edit_phone_pwd);
        showPassword(GetPassWordThreeActivity.class, R.id.edit_phone_pwd);
        showPassword(BindPhoneNunberActivty3.class, R.id.edit_phone_pwd);
        showPassword(ChangePhoneNumberActivity.class, R.id.pwd_old);
    }

    /** Taps the eye button: the password shows as visible text, still in a text field. */
    private static void showPassword(Class<? extends Activity> screen, int field) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        a.findViewById(R.id.btn_reister_hide_password).performClick();
        // Both flags must be set: a visible-password variation without TYPE_CLASS_TEXT would fail
        // this equality.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) a.findViewById(field)).getInputType());
    }
}
