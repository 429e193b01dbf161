/*
 * Checks NewMessageNotificationActivity, whose switches follow the userSettings record of user 1
 * on the ServerTest server. In that record, 1 is on and 2 is off for messRemind, voiceRemind and
 * shakeRemind. The first test loads the settings and turns sound off, then checks the server
 * record, the whole-alert switch and the RemindConfig preferences after leaving. The second test
 * shows the whole alert going off with its last part, and switching it on turning both parts back
 * on.
 */
package com.miletra.citybaobase.setting.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonObject;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMessageNotificationActivityTest extends ServerTest {

    @Test
    public void alertsAreReadToggledAndKept() {
        // Config.PKID and the login are set before building, because the activity loads the
        // settings as it starts.
        Config.PKID = "1";
        MeUser.login(server);
        NewMessageNotificationActivity a = Robolectric.buildActivity(NewMessageNotificationActivity.class).setup().get();
        SharedPreferences remind = a.getSharedPreferences("RemindConfig", Context.MODE_PRIVATE);
        // the stand-in holds: alerts on, vibration off, sound on
        View vibrateOff = a.findViewById(R.id.iv_switch_close_vibrate);
        waitFor(() -> vibrateOff.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_switch_open_sound).getVisibility());
        // The loaded vibration-off value, 2, is already in RemindConfig.
        assertEquals(2, remind.getInt("shakeRemind", 0));

        a.findViewById(R.id.rl_switch_sound).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject set = server.store.where("userSettings", "userId", "1").get(0);
        // The server record itself has changed, with voiceRemind going from 1 to 2.
        assertEquals(2, set.get("voiceRemind").getAsInt());
        // sound and vibration both off: the whole alert shows off
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_switch_close_notification).getVisibility());

        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
        // These values are checked after leaving: voiceRemind is 2 from the tap and messDetail is
        // still 1.
        assertEquals(2, remind.getInt("voiceRemind", 0));
        assertEquals(1, remind.getInt("messDetail", 0));
    }

    @Test
    public void theWholeAlertFollowsItsPartsAndTurnsThemBackOn() {
        Config.PKID = "1";
        MeUser.login(server);
        NewMessageNotificationActivity a = Robolectric.buildActivity(NewMessageNotificationActivity.class).setup().get();
        View vibrateOff = a.findViewById(R.id.iv_switch_close_vibrate);
        waitFor(() -> vibrateOff.getVisibility() == View.VISIBLE);
        // set is the stored JsonObject itself, and the waits below re-read its fields on each
        // check, so they see server updates without a new lookup.
        JsonObject set = server.store.where("userSettings", "userId", "1").get(0);
        // sound off too: the whole alert goes off, on the server as well
        a.findViewById(R.id.rl_switch_sound).performClick();
        waitFor(() -> set.get("messRemind").getAsInt() == 2 && set.get("voiceRemind").getAsInt() == 2);
        // the whole alert on again turns sound and vibration on with it
        a.findViewById(R.id.rl_switch_notification).performClick();
        // Turning the whole alert on sets all three fields back to 1 on the server.
        waitFor(() -> set.get("messRemind").getAsInt() == 1 && set.get("voiceRemind").getAsInt() == 1
                && set.get("shakeRemind").getAsInt() == 1);
        a.findViewById(R.id.back_btn).performClick();
        SharedPreferences remind = a.getSharedPreferences("RemindConfig", Context.MODE_PRIVATE);
        assertEquals(1, remind.getInt("voiceRemind", 0));
        assertEquals(1, remind.getInt("shakeRemind", 0));
    }
}
