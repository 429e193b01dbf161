/*
 * Drives ShakeActivity against the shakeEvents that the test server seeds. A tap, or an
 * accelerometer reading above the shake threshold, starts a search. Its dialog must show one
 * seeded event's name and text, and once it is shown the hint returns and the image animation
 * stops. The second test checks that three readings from one movement play the start sound once.
 */
package com.miletra.standard.shakegame.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misarix.zaozhuang.R;
import com.miletra.stubserver.Store;
import com.miletra.testsupport.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest extends ServerTest {

    @Test
    public void aTapShakesAndTheDialogShowsTheEvent() {
        // setup takes the screen through create, start and resume.
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        // taps and results count from the last ones (statics); let the clock pass both windows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        a.findViewById(R.id.shake_relative).performClick();
        // the request goes out when the 1.5 s animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog title names the event that was chosen.
        String name = ((TextView) d.findViewById(R.id.shake_tittle)).getText().toString();
        JsonObject event = null;
        // Finds the seeded event whose name is the dialog's title; a later match replaces an
        // earlier one.
        for (int i = 0; i < server.store.list("shakeEvents").size(); i++) {
            JsonObject e = server.store.list("shakeEvents").get(i).getAsJsonObject();
            if (Store.s(e, "eventName").equals(name)) {
                event = e.getAsJsonObject("event");
            }
        }
        assertNotNull("shown event " + name, event);
        // The dialog shows content when the event has it, else des, indented by four spaces.
        String text = event.has("content") ? Store.s(event, "content") : Store.s(event, "des");
        assertEquals("    " + text, ((TextView) d.findViewById(R.id.shake_content)).getText().toString());
        // with the result shown the search is over: its hint, no animation
        assertEquals("摇一摇可以获得意外惊喜哦~", ((TextView) a.findViewById(R.id.shake_tv)).getText().toString());
        assertFalse(((AnimationDrawable) ((ImageView) a.findViewById(R.id.shake_img)).getDrawable()).isRunning());
    }

    @Test
    public void oneShakeOfSeveralReadingsStartsOneSearch() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen starts, so the screen can find it when it
        // registers.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Waits until both sounds are in the map, so the shake has a sound to play.
        waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(a, "mSoundPoolMap")).size() == 2);

        // three readings above the threshold within one movement of the hand
        for (int i = 0; i < 3; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{18f, 14f, 9f}).setTimestamp(i + 1).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        SoundPool pool = ReflectionHelpers.getField(a, "mSndPool");
        // Exactly one playback of the start sound for three readings.
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.shake_begin).size());
    }
}
