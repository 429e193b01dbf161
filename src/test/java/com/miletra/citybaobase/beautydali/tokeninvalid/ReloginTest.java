/*
 * Covers two ways the app asks for a fresh login. CheckTokenState, given an activity, checks the
 * stored token with the server. When the server no longer knows the token, a dialog appears; its
 * relogin button closes the dialog, clears the stored user, some cached JSON modules and the
 * "pkidName" preference, and starts the code login screen in a new cleared task.
 * WindowDialogService, once started, shows a NewAlertDialog whose button starts the same login
 * screen and stops the service.
 */
package com.miletra.citybaobase.beautydali.tokeninvalid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReloginTest extends ServerTest {

    @Test
    public void anExpiredTokenClearsTheUserAndGoesToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        MeUser.login(server);
        // the token is no longer known: the user logged in elsewhere since
        server.store.find("users", "pkid", "1").addProperty("userToken", server.store.newToken());
        JsonStringBeanDao cache = new DaoMaster(new DaoMaster.DevOpenHelper(app, "JsonStringBean", null)
                .getWritableDatabase()).newSession().getJsonStringBeanDao();
        // MySponsored is expected to be removed and BusinessActivities to remain.
        cache.insert(new JsonStringBean(null, "[1]", "MySponsored"));
        cache.insert(new JsonStringBean(null, "[2]", "BusinessActivities"));
        SharedPreferences pkid = app.getSharedPreferences("pkid", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preference exists before the check runs; the test
        // later expects it to be gone.
        pkid.edit().putString("pkidName", "1").commit();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        CheckTokenState.getInstance(home).checkTokenState();
        // The token check answers asynchronously, so the test waits until the dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("用户信息已过期,请重新登录", ((TextView) d.findViewById(R.id.invalid_message)).getText().toString());
        d.findViewById(R.id.invalid_relogin).performClick();
        // Idling lets work that the click posted to the main looper finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(d.isShowing());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(CodeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(MeUser.stored());
        List<JsonStringBean> left = cache.loadAll();
        assertEquals(1, left.size());
        assertEquals("BusinessActivities", left.get(0).getModleName());
        assertFalse(pkid.contains("pkidName"));
    }

    @Test
    public void theDialogServiceAsksToLogInAgain() {
        // startCommand(0, 1) passes no flags and start ID 1; starting the service is enough to
        // show the dialog.
        ServiceController<WindowDialogService> c = Robolectric.buildService(WindowDialogService.class).create().startCommand(0, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NewAlertDialog);
        assertTrue(d.isShowing());
        d.findViewById(R.id.invalid_relogin).performClick();

        assertFalse(d.isShowing());
        Intent login = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CodeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Besides launching login, the click makes the service stop itself.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
