/*
 * Exercises the shake screens with the events the test server seeds. Before each test, the static
 * tap and shake throttles are pushed far into the past and the ShakeConfig preferences are
 * cleared, so nothing from an earlier test in the same JVM blocks or silences a tap. The tests
 * check a tapped event's text and dialog size on ShakeShowActivity. They check that switching
 * vibration off in ShakeSoundActivity keeps a sensor shake and a tap silent, and that leaving
 * before a tap ends shows no dialog.
 */
package com.miletra.standard.shakegame.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends ServerTest {

    @Before
    public void freshScreens() {
        // the tap and result throttles are static: no earlier tap or result in this JVM
        ReflectionHelpers.setStaticField(ShakeShowActivity.class, "clickTime", Long.MIN_VALUE / 2);
        ReflectionHelpers.setStaticField(ShakeActivity.class, "shakeTime", Long.MIN_VALUE / 2);
        // commit writes at once, before any screen reads the settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps the last dialog even after it is closed, so a hidden one counts as
        // none.
        return d != null && d.isShowing() ? d : null;
    }

    /** The seeded event the dialog shows, found by its name. */
    private JsonObject event(String name) {
        for (JsonElement e : server.store.list("shakeEvents")) {
            // The first seeded event with that name wins.
            if (e.getAsJsonObject().get("eventName").getAsString().equals(name)) {
                return e.getAsJsonObject().getAsJsonObject("event");
            }
        }
        throw new AssertionError("not a seeded event: " + name);
    }

    @Test
    public void aTapShowsAShakenEventInItsSizedDialog() {
        ShakeShowActivity a = Robolectric.buildActivity(ShakeShowActivity.class).setup().get();
        a.findViewById(R.id.shake_relative).performClick();
        waitFor(() -> shownDialog() != null);

        Dialog d = shownDialog();
        String name = ((TextView) d.findViewById(R.id.shake_tittle)).getText().toString();
        JsonObject ev = event(name);
        String text = ev.has("content") ? ev.get("content").getAsString() : ev.get("des").getAsString();
        assertEquals("    " + text, ((TextView) d.findViewById(R.id.shake_content)).getText().toString());
        // the size the window manager applied to the shown dialog's window
        WindowManager.LayoutParams applied = ReflectionHelpers.getField(
                d.getWindow().getDecorView().getViewRootImpl(), "mWindowAttributes");
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // The window keeps six sevenths of the width and two thirds of the height, using integer
        // division: on a 1080 by 1920 display that is 1080 - 154 = 926 and 1920 - 640 = 1280.
        assertEquals(dm.widthPixels - dm.widthPixels / 7, applied.width);
        assertEquals(dm.heightPixels - dm.heightPixels / 3, applied.height);
        assertEquals("摇一摇可以获得意外惊喜哦~", ((TextView) a.findViewById(R.id.shake_tv)).getText().toString());
    }

    @Test
    public void vibrationSwitchedOffInSettingsSilencesAShake() {
        ShakeSoundActivity settings = Robolectric.buildActivity(ShakeSoundActivity.class).setup().get();
        // Tapping the vibrate row switches vibration off; the back key then saves and closes the
        // settings.
        settings.findViewById(R.id.rl_switch_vibrate).performClick();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        SharedPreferences prefs = settings.getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE);
        // Vibration off is stored as 2; the voice setting reads 1, whether it is stored or absent.
        assertEquals(2, prefs.getInt("shakeRemind", 1));
        assertEquals(1, prefs.getInt("voiceRemind", 1));
        // the message-alert settings are not touched
        assertFalse(settings.getSharedPreferences("RemindConfig", Context.MODE_PRIVATE).contains("shakeRemind"));

        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        // A single strong reading is enough to start the search here.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{18f, 14f, 9f}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shownDialog() != null);

        Vibrator vibrator = (Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE);
        // No vibration pattern was played for the shake.
        assertNull(shadowOf(vibrator).getPattern());
        String name = ((TextView) shownDialog().findViewById(R.id.shake_tittle)).getText().toString();
        // Throws unless the dialog shows a seeded event, so the search still ran with vibration
        // off.
        event(name);
    }

    @Test
    public void vibrationSwitchedOffSilencesATapOnTheShakeScreen() {
        // Written before the screen is built, so it is already set when the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE).edit().putInt("shakeRemind", 2).commit();
        ShakeShowActivity a = Robolectric.buildActivity(ShakeShowActivity.class).setup().get();
        a.findViewById(R.id.shake_relative).performClick();
        waitFor(() -> shownDialog() != null);
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Neither a timed vibration nor a pattern was played.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNull(shadowOf(vibrator).getPattern());
    }

    @Test
    public void leavingBeforeATapEndsShowsNoResult() throws Exception {
        ActivityController<ShakeShowActivity> c = Robolectric.buildActivity(ShakeShowActivity.class).setup();
        c.get().findViewById(R.id.shake_relative).performClick();
        // Back is pressed while the tap is still running, then the screen is destroyed.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // the tap's end comes 1.3 s later; an answer to its request would follow shortly
        Thread.sleep(1500);
        // Each real sleep lets background work finish and each idle runs what that work posted,
        // first for the tap's end and then for any answer.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // No result dialog appears for the closed screen.
        assertNull(shownDialog());
    }
}
