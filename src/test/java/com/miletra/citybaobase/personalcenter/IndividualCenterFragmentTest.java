/*
 * Drives IndividualCenterFragment inside a bare FragmentActivity against the ServerTest server.
 * The first test checks the unread-notice badge, the user name, a pushed RemindMessage, a recount
 * after a resume and the badge tap. The second checks that showing the fragment with no login
 * starts CodeLoginActivity on a cleared task. host must run before any view lookup, because the
 * fragment's view exists only after commitNow.
 */
package com.miletra.citybaobase.personalcenter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.notice.ui.NoticeMainListActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndividualCenterFragmentTest extends ServerTest {

    /**
     * commitNow attaches the fragment synchronously, so getView() is usable as soon as host
     * returns. Adding into android.R.id.content places the fragment in the activity's root content
     * frame.
     */
    private FragmentActivity host(IndividualCenterFragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    @Test
    public void meTabShowsTheUserAndCountsUnreadNotices() {
        // The login comes first; without it the fragment takes the path checked in
        // loggedOutMeTabSendsToLogin.
        MeUser.login(server);
        IndividualCenterFragment f = new IndividualCenterFragment();
        FragmentActivity a = host(f);
        TextView badge = f.getView().findViewById(R.id.mLeftMessageCountTV);
        // seeded notices of user 1: 2 + 3 + 1 + 0
        waitFor(() -> badge.getText().toString().equals("6"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("城市居民", ((TextView) f.getView().findViewById(R.id.userNameTV)).getText().toString());

        // a pushed notice adds one
        EventBus.getDefault().post(new RemindMessage(""));
        // No waitFor here, so the badge must change synchronously when the event is posted: 6 + 1
        // = 7.
        assertEquals("7", badge.getText().toString());

        // a comment on the user's post made a notice on the stand-in: the next visit counts it
        JsonObject n = server.store.where("notices", "moduleId", "4242FEBFDEBFC3C97079B0F8A00AA216").get(0);
        // Raising num on the stored notice record changes the next count reply. The total then
        // passes 99, which the badge shows capped as 99+.
        n.addProperty("num", 100);
        // Calling onResume directly stands for returning to the tab and makes the fragment count
        // again.
        f.onResume();
        waitFor(() -> badge.getText().toString().equals("99+"));

        // The badge row is the click target, not the badge text itself.
        f.getView().findViewById(R.id.mLeftMessageCountRL).performClick();
        assertEquals(NoticeMainListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutMeTabSendsToLogin() {
        FragmentActivity a = host(new IndividualCenterFragment());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CodeLoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared with equals, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
