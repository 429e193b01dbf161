/*
 * Walks the forgotten-password flow from GetPassWordActivity through GetPassWordTwoActivity to
 * GetPassWordThreeActivity. It uses the start and next helpers of LoginScreenTest and the SMS
 * codes the server store records for each phone.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.standard.login.LoginScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GetPassWordTwoActivityTest extends LoginScreenTest {
    private static final String PHONE = "13800000001";

    @Test
    public void codeSentOnTheOlderHostLeadsToSettingThePassword() {
        GetPassWordActivity one = start(GetPassWordActivity.class, new Intent(RuntimeEnvironment.getApplication(), GetPassWordActivity.class));
        ((EditText) one.findViewById(R.id.get_pass_word_phone)).setText(PHONE);
        one.findViewById(R.id.get_pass_word_next).performClick();
        // next waits for the intent the first screen starts once the server has answered.
        Intent toTwo = next(one);
        assertEquals(GetPassWordTwoActivity.class.getName(), toTwo.getComponent().getClassName());

        GetPassWordTwoActivity two = start(GetPassWordTwoActivity.class, toTwo);
        assertEquals(PHONE, ((TextView) two.findViewById(R.id.phone)).getText().toString());
        // the code comes back AES-encoded and is compared on the phone
        waitFor(() -> ReflectionHelpers.getField(two, "mMessageCode") != null);
        ((EditText) two.findViewById(R.id.mMessageCodeET)).setText(server.store.smsCodes.get(PHONE));
        two.findViewById(R.id.mReadyRegisterB).performClick();
        Intent toThree = next(two);
        assertEquals(GetPassWordThreeActivity.class.getName(), toThree.getComponent().getClassName());
        // The phone is passed on to the last step under the "mPhone" extra.
        assertEquals(PHONE, toThree.getStringExtra("mPhone"));
    }
}
