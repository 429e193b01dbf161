/*
 * Drives the complaints screen under Robolectric. It lays out the department grid, taps the second
 * department, confirms the call dialog and checks the ACTION_CALL intent that follows. It then
 * waits until the activity logs the region's yellow pages decoded, which shows the request and its
 * decoding both ran.
 */
package com.miletra.standard;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest extends ServerTest {

    @Test
    public void aTappedDepartmentIsCalledAfterTheConfirmation() {
        // Config statics live on across tests in one JVM, so the region is pinned before the
        // activity is built.
        Config.REGION_CODE = "370400";
        AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.mDepartmentPhoneGV);
        // A GridView creates its child views only during layout, so without this exact measure and
        // layout getChildCount would stay 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        assertEquals(9, grid.getChildCount());
        assertEquals("投诉维权", ((TextView) a.findViewById(R.id.title)).getText().toString());

        View consumer = grid.getChildAt(1);
        assertEquals("消费者申诉举报", ((TextView) consumer.findViewById(R.id.mDepPhoneTitleTV)).getText().toString());
        consumer.performClick();
        // The tap opens a confirmation dialog with the department name and its number, 12315 here.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("拨打消费者申诉举报电话", ((TextView) ask.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals("12315", ((TextView) ask.findViewById(R.id.phone_text)).getText().toString());
        ask.findViewById(R.id.dialog_ok).performClick();

        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12315", call.getDataString());

        // the yellow pages of the region come back from the stand-in and are logged decoded
        waitFor(() -> ShadowLog.getLogsForTag("AppointmentActivity").stream()
                .anyMatch(l -> l.msg.startsWith("解密后") && l.msg.contains("市供水服务热线")));
    }
}
