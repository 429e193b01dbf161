/*
 * Walks the password reset. ForgetPwdActivity asks the server for a code and checks it, and
 * GetPassWordThreeActivity sets the new password, which the server stores as its MD5 hex.
 * LoginActivity then refuses the old password 123456 and accepts the new one. The second test
 * checks that the reset carries the phone the code was sent to, even when the field is edited
 * afterwards.
 */
package com.miletra.standard.login_new;

import android.content.Intent;
import android.widget.EditText;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.loginandregister.ui.GetPassWordThreeActivity;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login.LoginActivityTest;
import com.miletra.standard.login.LoginScreenTest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest extends LoginScreenTest {
    private static final String PHONE = "13800000001";

    @Test
    public void newPasswordIsSetByCodeAndOnlyItLogsIn() {
        // Started through start, so the screen is closed after the test.
        ForgetPwdActivity f = start(ForgetPwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class));
        ((EditText) f.findViewById(R.id.iphone)).setText(PHONE);
        f.findViewById(R.id.get_vercode).performClick();
        waitFor(() -> server.store.smsCodes.get(PHONE) != null);
        ((EditText) f.findViewById(R.id.code)).setText(server.store.smsCodes.get(PHONE));
        waitFor(() -> ReflectionHelpers.getField(f, "mCode") != null); // the code has come back
        f.findViewById(R.id.yanzheng_btn).performClick();
        // The verified phone travels on as the mPhone extra.
        Intent toThree = next(f);
        assertEquals(GetPassWordThreeActivity.class.getName(), toThree.getComponent().getClassName());
        assertEquals(PHONE, toThree.getStringExtra("mPhone"));

        GetPassWordThreeActivity three = start(GetPassWordThreeActivity.class, toThree);
        ((EditText) three.findViewById(R.id.edit_phone_pwd)).setText("abc789");
        // Tapping ready sends the new password and returns to login.
        three.findViewById(R.id.ready_set).performClick();
        Intent toLogin = next(three);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The server keeps the MD5 hex of the new password, not the text.
        assertEquals(DigestUtils.md5Hex("abc789"), server.store.find("users", "userPhone", PHONE).get("userPwd").getAsString());

        LoginActivity login = start(LoginActivity.class, toLogin);
        LoginActivityTest.logIn(login, PHONE, "123456");
        // The old password is now refused with the wrong-password toast.
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityTest.logIn(login, PHONE, "abc789");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void theCodeResetsOnlyTheNumberItWasSentTo() {
        ForgetPwdActivity f = start(ForgetPwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class));
        EditText phone = f.findViewById(R.id.iphone);
        phone.setText(PHONE);
        f.findViewById(R.id.get_vercode).performClick();
        // Waits for the code answer before changing the phone.
        waitFor(() -> ReflectionHelpers.getField(f, "mCode") != null);
        // A different number typed after the code was sent.
        phone.setText("13900000007");
        ((EditText) f.findViewById(R.id.code)).setText(server.store.smsCodes.get(PHONE));
        f.findViewById(R.id.yanzheng_btn).performClick();
        // The reset still goes on for the number the code was sent to.
        assertEquals(PHONE, next(f).getStringExtra("mPhone"));
    }
}
