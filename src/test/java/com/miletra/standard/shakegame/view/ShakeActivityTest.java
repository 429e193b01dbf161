package com.miletra.standard.shakegame.view;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misarix.zaozhuang.R;
import com.miletra.stubserver.Store;
import com.miletra.testsupport.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest extends ServerTest {

    @Test
    public void aTapShakesAndTheDialogShowsTheEvent() {
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        // taps and results count from the last ones (statics); let the clock pass both windows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        a.findViewById(R.id.shake_relative).performClick();
        // the request goes out when the 1.5 s animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog d = ShadowDialog.getLatestDialog();
        String name = ((TextView) d.findViewById(R.id.shake_tittle)).getText().toString();
        JsonObject event = null;
        for (int i = 0; i < server.store.list("shakeEvents").size(); i++) {
            JsonObject e = server.store.list("shakeEvents").get(i).getAsJsonObject();
            if (Store.s(e, "eventName").equals(name)) {
                event = e.getAsJsonObject("event");
            }
        }
        assertNotNull("shown event " + name, event);
        String text = event.has("content") ? Store.s(event, "content") : Store.s(event, "des");
        assertEquals("    " + text, ((TextView) d.findViewById(R.id.shake_content)).getText().toString());
    }
}
