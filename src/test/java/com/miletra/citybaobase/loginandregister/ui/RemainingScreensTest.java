/*
 * Covers screens that need no server. The address picker's three spinners cascade from province to
 * city to district, so each selection is followed by idling the main looper before the dependent
 * spinner is read. The two code-sending screens disable their resend buttons and relabel them from
 * a countdown on a Timer thread, which waitForText polls until the label appears.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

    @Test
    public void theDistrictsFollowTheChosenCity() {
        // The title extra becomes the screen heading, and the selections checked next are what the
        // picker shows before any change.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReSetAddressActivity.class);
        i.putExtra("title", "修改地址");
        ReSetAddressActivity a = Robolectric.buildActivity(ReSetAddressActivity.class, i).setup().get();
        Spinner province = a.findViewById(R.id.spin_province);
        Spinner city = a.findViewById(R.id.spin_city);
        Spinner county = a.findViewById(R.id.spin_county);
        assertEquals("修改地址", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("广东", province.getSelectedItem());
        assertEquals("广州", city.getSelectedItem());
        assertEquals("海珠", county.getSelectedItem());

        // another city of the province: its districts
        city.setSelection(1);
        // Selection listeners run on the main looper; without idling, the district spinner would
        // still hold the previous city's entries.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("深圳", city.getSelectedItem());
        assertEquals("宝安", county.getAdapter().getItem(0));
        // Six districts for the second city, with the first of them listed first.
        assertEquals(6, county.getAdapter().getCount());
        // a city and a province the tables hold nothing for
        city.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("珠海", city.getSelectedItem());
        assertEquals("无", county.getSelectedItem());
        // Index 16 is a province with no city entries: both lower spinners fall back to the
        // placeholder.
        province.setSelection(16);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("山东", province.getSelectedItem());
        assertEquals("无", city.getSelectedItem());
        assertEquals("无", county.getSelectedItem());

        EditText street = a.findViewById(R.id.edit);
        street.setText("东城区东直门");
        a.findViewById(R.id.clear_but).performClick();
        assertEquals("", street.getText().toString());
    }

    @Test
    public void bothCodeScreensCountDownBeforeAskingAgain() {
        ActivityController<SendMessage> c1 = Robolectric.buildActivity(SendMessage.class).setup();
        // The first screen toasts during setup, before any tap.
        assertEquals("我们已发送一条验证短信到您的手机,请注意查收", ShadowToast.getTextOfLatestToast());
        Button again = c1.get().findViewById(R.id.reget_password);
        assertFalse(again.isEnabled());
        // The label reads 59 seconds only after one tick, so waiting for it proves the timer runs
        // and not just the disabled start state.
        waitForText(again, "59秒后重试");

        ActivityController<SendMessageActivity> c2 = Robolectric.buildActivity(SendMessageActivity.class).setup();
        Button code = c2.get().findViewById(R.id.mGetCodeB);
        assertFalse(code.isEnabled());
        waitForText(code, "59秒后重发");
        // the screens never stop their timers; stop them here so no tick reaches a later test
        ReflectionHelpers.<Timer>getField(c1.get(), "timer").cancel();
        ReflectionHelpers.<Timer>getField(c2.get(), "timer").cancel();
        c1.destroy();
        c2.destroy();
    }

    /** The countdown ticks on a timer thread once a second. */
    private static void waitForText(TextView v, String text) {
        // Gives the timer up to five seconds; on timeout the loop ends and the final assertEquals
        // reports the actual label instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!text.contentEquals(v.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping lets the timer thread tick, and the next idle runs what it posted to
                // the main thread; an interrupt is re-flagged rather than swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertEquals(text, v.getText().toString());
    }
}
