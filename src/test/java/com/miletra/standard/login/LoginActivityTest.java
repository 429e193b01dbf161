/*
 * Drives the password login screen against the test server inherited from LoginScreenTest, whose
 * store already holds a user with the phone below and accepts the password 123456. A good login
 * opens MainActivity, saves the user with the server's token through UserInfoManager, and records
 * the account and region in the useraccount preferences. A wrong password, an unknown phone or an
 * account with an empty password raises its toast and leaves no started screen and no saved user.
 * The QQ tests set the openid that QQ answers with, then run QQShareActivity from the screen's own
 * intent.
 */
package com.miletra.standard.login;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LoginScreenTest {
    private static final String PHONE = "13800000001";

    /**
     * The phone arrives as the Phone extra; start registers the screen so it is destroyed after
     * the test.
     */
    private LoginActivity open(String phone) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        i.putExtra("Phone", phone);
        return start(LoginActivity.class, i);
    }

    /** Types the password (and the phone) as the user does and taps log in. */
    public static void logIn(LoginActivity a, String phone, String pwd) {
        ((EditText) a.findViewById(R.id.edit_phone_user)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_phone_pwd)).setText(pwd);
        // Public and static so that the password-reset test can log in the same way.
        a.findViewById(R.id.mLogBut).performClick();
    }

    @Test
    public void passwordLogsInAndOpensMain() {
        // Marks the stored user before login, so the test can see the remark carried into the
        // local user.
        server.store.find("users", "userPhone", PHONE).addProperty("remark", "老用户");
        LoginActivity a = open(PHONE);
        // the eye button shows the password as visible text, still in a text field
        a.findViewById(R.id.btn_reister_hide_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) a.findViewById(R.id.edit_phone_pwd)).getInputType());
        logIn(a, PHONE, "123456");
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        User u = UserInfoManager.getUser(a);
        assertEquals(server.store.find("users", "userPhone", PHONE).get("userToken").getAsString(), u.getUserToken());
        // the reply with the token and password is not written to the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(u.getUserToken())));
        // the real name stays; the remark is kept beside it
        assertEquals("张三", u.getRealName());
        assertEquals("老用户", u.getRemark());
        assertEquals(PHONE, a.getSharedPreferences("useraccount", Context.MODE_PRIVATE).getString("account", null));
        assertEquals("1", a.getSharedPreferences("useraccount", Context.MODE_PRIVATE).getString("regionId", null));
    }

    @Test
    public void wrongPasswordUnknownPhoneAndNoPasswordAreRefused() {
        LoginActivity a = open(PHONE);
        // The three refusals run in turn on one screen; each wait looks for its own toast text, so
        // an earlier toast cannot satisfy a later wait.
        logIn(a, PHONE, "654321");
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(a, "13900000009", "123456");
        waitFor(() -> "该账户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An empty stored password turns the known account into one without a password.
        server.store.find("users", "userPhone", PHONE).addProperty("userPwd", "");
        logIn(a, PHONE, "123456");
        waitFor(() -> "您还未设置密码".equals(ShadowToast.getTextOfLatestToast()));
        // After all three attempts, no screen was started and no user was saved.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(UserInfoManager.getUser(a));
    }

    @Test
    public void qqSignInSignsTheUserIn() {
        qqAnswers("QQOPENID0002");
        LoginActivity a = open("");
        a.findViewById(R.id.qq_login).performClick();
        // Running the share screen with the intent the login screen sent completes the QQ sign-in.
        start(QQShareActivity.class, next(a));
        waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        JsonObject made = server.store.find("users", "thirdUnionId", "QQOPENID0002");
        assertEquals("QQ用户", made.get("nickName").getAsString());
        User u = UserInfoManager.getUser(a);
        assertEquals("QQOPENID0002", u.getThirdUnionId());
        assertEquals(made.get("userToken").getAsString(), u.getUserToken());
    }

    @Test
    public void aQqShareClosesWhenItIsDone() {
        qqAnswers("QQOPENID0003");
        // Both qq_type values 1 and 2 must end with the share screen finishing by itself.
        for (int type : new int[]{1, 2}) {
            QQShareActivity share = start(QQShareActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QQShareActivity.class).putExtra("qq_type", type));
            waitFor(share::isFinishing);
        }
    }
}
