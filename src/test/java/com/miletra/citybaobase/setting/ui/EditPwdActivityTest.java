/*
 * Checks EditPwdActivity's password change against the ServerTest server. change logs in the
 * seeded user, fills the old and new fields and taps OK. storedPwd reads the users record for pkid
 * 1 back from the server's store. A correct old password finishes the screen and leaves the MD5
 * hex of the new password on the server and in the local user. A wrong one shows an error toast
 * and keeps the seeded hash.
 */
package com.miletra.citybaobase.setting.ui;

import android.widget.EditText;

import com.miletra.stubserver.Store;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class EditPwdActivityTest extends ServerTest {

    /**
     * This helper returns right after the tap. The reply arrives asynchronously, so callers wait
     * for its effect.
     */
    private EditPwdActivity change(String oldPwd, String newPwd) {
        MeUser.login(server);
        EditPwdActivity a = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_pwd_old)).setText(oldPwd);
        ((EditText) a.findViewById(R.id.edit_pwd_new)).setText(newPwd);
        a.findViewById(R.id.edit_pwd_ok).performClick();
        return a;
    }

    private String storedPwd() {
        return Store.s(server.store.find("users", "pkid", "1"), "userPwd");
    }

    @Test
    public void passwordIsChangedAfterTheOldOneIsChecked() {
        // the seeded password is 123456
        EditPwdActivity a = change("123456", "zaozhuang8");
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the MD5 hex digest, not the plain text, so expected values go through
        // DigestUtils.md5Hex.
        assertEquals(DigestUtils.md5Hex("zaozhuang8"), storedPwd());
        assertEquals(DigestUtils.md5Hex("zaozhuang8"), MeUser.stored().getUserPwd());
    }

    @Test
    public void wrongOldPasswordRefusesTheChange() {
        EditPwdActivity a = change("654321", "zaozhuang8");
        waitFor(() -> "原密码填写错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after a refused change.
        assertFalse(a.isFinishing());
        assertEquals(DigestUtils.md5Hex("123456"), storedPwd());
    }
}
