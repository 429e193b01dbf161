/*
 * Opens the shake-sound settings screen under Robolectric and asks LocalMessageReceiveState to
 * update it. The screen is expected to react with a toast whose text is compared exactly.
 */
package com.miletra.citybaobase.base.LocalConfigManager;

import com.miletra.standard.shakegame.view.ShakeSoundActivity;
import com.miletra.testsupport.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalMessageReceiveStateTest extends ServerTest {

    @Test
    public void aChangedReceiveStateReachesTheOpenSettingsScreen() {
        ShakeSoundActivity settings = Robolectric.buildActivity(ShakeSoundActivity.class).setup().get();
        new LocalMessageReceiveState().updataLoLocalMessageReceiveState(settings);
        // The latest recorded toast is the only trace of the update that this test checks.
        assertEquals("onEventMainThread收到了消息：aaaaaaa", ShadowToast.getTextOfLatestToast());
    }
}
