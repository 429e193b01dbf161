/*
 * Covers binding and changing the account phone through BindPhoneActivity,
 * ChangePhoneNumberActivity and the older step-by-step screens, plus the countdown on two
 * send-message screens. loggedIn gives the server's user row and UserInfoManager's saved user the
 * same token and phone before a screen starts. storedUser drops the cached user and DAO to force a
 * fresh database read, and bindWithCode shares the request-code, type-code, confirm sequence. Each
 * bind or change test checks the store row, usually the re-read local user, and the MainActivity
 * intent the last step starts.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;
import com.miletra.stubserver.Store;
import com.miletra.testsupport.ServerTest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.miletra.citybaobase.loginandregister.ui.RegisterTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest extends ServerTest {
    /**
     * The hex MD5 of "123456", the form in which the old password travels in the oldPassWord and
     * password extras.
     */
    private static final String MD5_123456 = DigestUtils.md5Hex("123456");
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by loggedIn and kept so tests can read the same store row after the screens have changed
     * it.
     */
    private JsonObject account;

    @Before
    public void appOfThisCity() {
        // Config.APPID is static, so it is set before every test instead of relying on whatever
        // ran earlier.
        Config.APPID = "zz01";
    }

    /** Logs the seeded user (13800000001, password 123456) in on both sides; phone null drops its phone. */
    private void loggedIn(String phone) {
        account = server.store.find("users", "userPhone", "13800000001");
        account.addProperty("userToken", "tok-1");
        // With phone null, the store row holds "" while the local User gets null.
        account.addProperty("userPhone", phone == null ? "" : phone);
        User u = new User();
        u.setUserToken("tok-1");
        u.setUserPhone(phone);
        // The local password is copied from the store row, so an old-password check on the phone
        // compares like with like.
        u.setUserPwd(Store.s(account, "userPwd"));
        UserInfoManager.getUser(ctx);
        UserInfoManager.setUser(u);
        // saveDate persists the user, so storedUser can read it back after the cache is dropped.
        UserInfoManager.saveDate();
    }

    /** The user as stored on the phone (read back from the database). */
    private User storedUser() {
        // Both the cached user and the DAO are cleared, so getUser reopens the database and
        // returns what was last stored, not the object in memory.
        UserInfoManager.setUser(null);
        UserInfoManager.userDao = null;
        return UserInfoManager.getUser(ctx);
    }

    /** Asks BindPhoneActivity for a code for the phone; then, the number field set to shown, types the code and confirms. */
    private void bindWithCode(BindPhoneActivity bind, String phone, String shown) {
        ((EditText) bind.findViewById(R.id.iphone)).setText(phone);
        bind.findViewById(R.id.get_vercode).performClick();
        // The code field is filled only once the screen holds mCode from the server's answer.
        waitFor(() -> ReflectionHelpers.getField(bind, "mCode") != null);
        ((EditText) bind.findViewById(R.id.iphone)).setText(shown);
        ((EditText) bind.findViewById(R.id.code)).setText(server.store.smsCodes.get(phone));
        // The confirm tap follows the number-field edit, so the bind sees the shown number and not
        // the one the code went to.
        bind.findViewById(R.id.yanzheng_btn).performClick();
    }

    @Test
    public void userWithoutPhoneBindsOne() {
        loggedIn(null);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // the number field edited after the code was sent: the number the code went to is bound
        bindWithCode(bind, "13900000003", "13900000007");
        // A successful bind ends by starting MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
        assertEquals("13900000003", Store.s(account, "userPhone"));
        assertEquals("13900000003", storedUser().getUserPhone());
    }

    @Test
    public void phoneIsChangedAfterTheOldPassword() {
        loggedIn("13800000001");
        ChangePhoneNumberActivity change = Robolectric.buildActivity(ChangePhoneNumberActivity.class,
                new Intent(ctx, ChangePhoneNumberActivity.class).putExtra("type", 0)).setup().get();
        ((EditText) change.findViewById(R.id.pwd_old)).setText("123456");
        change.findViewById(R.id.ready_set).performClick();
        Intent toBind = nextStarted(change);
        // Once the old password is accepted, the screen hands over to BindPhoneActivity with type
        // 1 and the hashed password, not the plain text.
        assertEquals(1, toBind.getIntExtra("type", 0));
        assertEquals(MD5_123456, toBind.getStringExtra("oldPassWord"));

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
        // The same number is typed both times, so nothing is edited between sending and
        // confirming.
        bindWithCode(bind, "13900000004", "13900000004");
        assertEquals(MainActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
        assertEquals("13900000004", Store.s(account, "userPhone"));
        assertEquals("13900000004", storedUser().getUserPhone());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        loggedIn("13800000001");
        ChangePhoneNumberActivity change = Robolectric.buildActivity(ChangePhoneNumberActivity.class,
                new Intent(ctx, ChangePhoneNumberActivity.class).putExtra("type", 0)).setup().get();
        ((EditText) change.findViewById(R.id.pwd_old)).setText("654321");
        change.findViewById(R.id.ready_set).performClick();
        // 654321 does not hash to the stored MD5 of 123456, so the screen toasts and starts
        // nothing.
        waitFor(() -> "密码填写错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void phoneTakenByAnotherAccountIsNotBound() {
        loggedIn(null);
        // Another row already holds the number, so the code request is refused with a toast and no
        // SMS code is ever recorded for it.
        JsonObject other = new JsonObject();
        other.addProperty("userPhone", "13900000009");
        server.store.list("users").add(other);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.iphone)).setText("13900000009");
        bind.findViewById(R.id.get_vercode).performClick();
        waitFor(() -> "该帐号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.smsCodes.get("13900000009"));
    }

    @Test
    public void olderStepsBindPhoneAndPassword() {
        loggedIn(null);
        // The older three-step flow: number and code request, code check, then password.
        BindPhoneNunberActivty one = Robolectric.buildActivity(BindPhoneNunberActivty.class).setup().get();
        ((EditText) one.findViewById(R.id.iphone)).setText("13900000005");
        one.findViewById(R.id.yanzheng_btn).performClick();
        ((EditText) one.findViewById(R.id.iphone)).setText("13900000007"); // edited while the code is on its way
        Intent toTwo = nextStarted(one);
        assertEquals(BindPhoneNunberActivty2.class.getName(), toTwo.getComponent().getClassName());
        // The number captured when the code was requested is passed on, not the value edited into
        // the field afterwards.
        assertEquals("13900000005", toTwo.getStringExtra("IPhoneNum"));

        BindPhoneNunberActivty2 two = Robolectric.buildActivity(BindPhoneNunberActivty2.class, toTwo).setup().get();
        ((EditText) two.findViewById(R.id.mMessageCodeET)).setText(server.store.smsCodes.get("13900000005"));
        two.findViewById(R.id.mReadyRegisterB).performClick();
        Intent toThree = shadowOf(two).getNextStartedActivity();
        assertEquals("13900000005", toThree.getStringExtra("mPhone"));

        BindPhoneNunberActivty3 three = Robolectric.buildActivity(BindPhoneNunberActivty3.class, toThree).setup().get();
        ((EditText) three.findViewById(R.id.edit_phone_pwd)).setText("abc123");
        three.findViewById(R.id.ready_reg).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(three).getComponent().getClassName());
        assertEquals("13900000005", Store.s(account, "userPhone"));
        // The new password is stored as its MD5 hex.
        assertEquals(DigestUtils.md5Hex("abc123"), Store.s(account, "userPwd"));
    }

    @Test
    public void olderStepsChangePhone() {
        loggedIn("13800000001");
        // Started directly with the hashed old password, skipping the first step of this flow.
        ChangePhoneNumberActivity2 two = Robolectric.buildActivity(ChangePhoneNumberActivity2.class,
                new Intent(ctx, ChangePhoneNumberActivity2.class).putExtra("oldPassWord", MD5_123456)).setup().get();
        ((EditText) two.findViewById(R.id.iphone)).setText("13900000006");
        two.findViewById(R.id.yanzheng_btn).performClick();
        Intent toThree = nextStarted(two);
        // The same hash is passed on under the "password" extra.
        assertEquals(MD5_123456, toThree.getStringExtra("password"));

        ChangePhoneNumberActivity3 three = Robolectric.buildActivity(ChangePhoneNumberActivity3.class, toThree).setup().get();
        // The code typed below is checked against mMessageCode, so the test waits until it
        // arrives.
        waitFor(() -> ReflectionHelpers.getField(three, "mMessageCode") != null);
        ((EditText) three.findViewById(R.id.change_phone_three_code)).setText(server.store.smsCodes.get("13900000006"));
        three.findViewById(R.id.change_phone_three_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(three).getComponent().getClassName());
        assertEquals("13900000006", Store.s(account, "userPhone"));
        assertEquals("13900000006", storedUser().getUserPhone());
    }

    @Test
    public void sendMessageScreensCountDown() {
        // SendMessage starts its countdown on setup; while it runs, the button is disabled and its
        // label ends with 秒后重试.
        SendMessage send = Robolectric.buildActivity(SendMessage.class).setup().get();
        Button resend = (Button) send.findViewById(R.id.reget_password);
        waitFor(() -> resend.getText().toString().endsWith("秒后重试"));
        assertFalse(resend.isEnabled());

        // SendMessageActivity counts down the same way, with a label ending in 秒后重发.
        SendMessageActivity sendActivity = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        Button getCode = (Button) sendActivity.findViewById(R.id.mGetCodeB);
        waitFor(() -> getCode.getText().toString().endsWith("秒后重发"));
        assertTrue(!getCode.isEnabled());
    }
}
