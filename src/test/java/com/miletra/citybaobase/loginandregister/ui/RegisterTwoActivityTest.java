/*
 * Drives the second registration screen under Robolectric against the stub server that ServerTest
 * provides. Each test opens the screen with a phone number extra and waits until the screen holds
 * the received code. It then types codes or taps resend and checks the toasts, the next started
 * activity and the codes the server stored.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.misarix.zaozhuang.R;
import com.miletra.testsupport.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration step two: the SMS code comes AES-encoded from the stand-in and is compared on the phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTwoActivityTest extends ServerTest {
    private static final String PHONE = "13900000002";

    /**
     * Setup alone triggers the code request, which answers asynchronously, so the helper polls the
     * private mMessageCode field before returning a usable screen.
     */
    private RegisterTwoActivity open() {
        // RegisterOneActivity starts this screen with the phone number as IPhoneNum
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class)
                .putExtra("IPhoneNum", PHONE);
        RegisterTwoActivity a = Robolectric.buildActivity(RegisterTwoActivity.class, i).setup().get();
        waitFor(() -> ReflectionHelpers.getField(a, "mMessageCode") != null);
        return a;
    }

    private static void enter(RegisterTwoActivity a, String code) {
        ((EditText) a.findViewById(R.id.mMessageCodeET)).setText(code);
        a.findViewById(R.id.mReadyRegisterB).performClick();
    }

    @Test
    public void onlyTheSentCodeLeadsToStepThree() {
        RegisterTwoActivity a = open();
        String sent = server.store.smsCodes.get(PHONE);

        // The wrong code is derived from the sent one so it can never match by chance: a sent
        // 000000 gives 111111, and any other code gives 000000.
        enter(a, sent.equals("000000") ? "111111" : "000000");
        assertEquals("输入验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // After a wrong code the screen must stay open so the user can try again.
        assertFalse(a.isFinishing());

        enter(a, sent);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterThreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("mPhone"));
        // A matching code starts step three with the phone as mPhone and also finishes this
        // screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSecondRequestWithinAMinuteIsRefused() {
        RegisterTwoActivity a = open();
        String sent = server.store.smsCodes.get(PHONE);
        // Setup already sent one request, so this tap is the second within the minute, and the
        // refusal comes back only as a toast.
        a.findViewById(R.id.mGetCodeB).performClick();
        waitFor(() -> "发送过于频繁，请60秒之后再试".equals(ShadowToast.getTextOfLatestToast()));
        // the first code still holds
        assertEquals(sent, server.store.smsCodes.get(PHONE));
    }

    @Test
    public void aFailedRequestLetsTheUserAskAgain() {
        // a reply that can't be read, then a server error: the countdown stops, so the button asks again
        for (String reply : new String[]{"busy", null}) {
            server.route("/sdk/sms/getCode", r -> {
                if (reply == null) {
                    throw new IllegalStateException("down");
                }
                return reply;
            });
            RegisterTwoActivity a = Robolectric.buildActivity(RegisterTwoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class).putExtra("IPhoneNum", PHONE)).setup().get();
            Button again = a.findViewById(R.id.mGetCodeB);
            // Polling until the button is enabled again, then checking its label, shows the
            // countdown stopped and resend is offered.
            waitFor(again::isEnabled);
            assertEquals("重新发送", again.getText().toString());
        }
    }
}
