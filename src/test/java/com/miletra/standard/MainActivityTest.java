/*
 * Checks how MainActivity keeps its tab fragments in one frame. Switching tabs hides one fragment
 * and shows the other instead of replacing it, and a String event on EventBus selects the services
 * tab. Two back presses are needed to finish the activity. After recreation there is still a
 * single home page, and the home tab is the one showing.
 */
package com.miletra.standard;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.miletra.citybaobase.services.ServiceHomeFragment;
import com.miletra.standard.homepage.HomePageFragment;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    /**
     * Clears statics and singletons left by earlier tests, and logs in user 1 with token tok-main
     * on both sides.
     */
    @Before
    public void storedUser() throws Exception {
        HomeFixture.resetStatics();
        HomeFixture.storeUser(RuntimeEnvironment.getApplication(), server, "tok-main");
    }

    @Test
    public void tabsSwitchByHideAndShowAndAStringEventSelectsServices() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // The test polls until the pkid preferences hold 1, the Config.PKID that HomeFixture sets,
        // because they are not written at once.
        waitFor(() -> "1".equals(a.getSharedPreferences("pkid", 0).getString("pkidName", null)));
        Fragment home = a.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(home instanceof HomePageFragment);

        // Posting the plain String 2 selects the services tab, whose fragment is added under the
        // tag mSerF.
        EventBus.getDefault().post("2");
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("mSerF") != null);
        Fragment services = a.getSupportFragmentManager().findFragmentByTag("mSerF");
        assertTrue(services instanceof ServiceHomeFragment);
        assertTrue(home.isHidden());
        assertFalse(services.isHidden());

        // The first back press does not finish the activity; the second one does.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsHomeOnlyAsItsTabBarDoes() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().onTabSelected(1);
        shadowOf(Looper.getMainLooper()).idle();

        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // Tab 1 was selected before recreation, yet afterwards home is visible and services
        // hidden.
        assertFalse(fm.findFragmentByTag("mHome").isHidden());
        assertTrue(fm.findFragmentByTag("mSerF").isHidden());
    }

    @Test
    public void aRecreatedHomeTabKeepsItsOneHomePageAndItsTabsSwitch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // Counting HomePageFragment instances shows that recreation did not add a second home page
        // next to the restored one.
        int homes = 0;
        for (Fragment f : fm.getFragments()) {
            homes += f instanceof HomePageFragment ? 1 : 0;
        }
        assertEquals(1, homes);
        c.get().onTabSelected(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("mHome").isHidden());
        assertFalse(fm.findFragmentByTag("mSerF").isHidden());
    }
}
