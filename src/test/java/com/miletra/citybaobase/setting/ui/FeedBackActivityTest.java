/*
 * Sends a feedback text from FeedBackActivity as logged-in user 1 with Config.APPID set to zz01.
 * It waits for the screen to finish, finds the stored feedback record by its content, and checks
 * that the record carries that user id and app id.
 */
package com.miletra.citybaobase.setting.ui;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.miletra.stubserver.Store;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTest {

    @Test
    public void feedbackIsSentAndKept() {
        // APPID is static and is set before the activity is built, so the sent record picks it up.
        Config.APPID = "zz01";
        MeUser.login(server);
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feed_back_content)).setText("希望增加公交查询");
        a.findViewById(R.id.feed_back_send).performClick();
        waitFor(a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The lookup matches the exact text typed, so it also shows the content arrived unaltered.
        JsonObject f = server.store.find("feedback", "content", "希望增加公交查询");
        assertEquals("1", Store.s(f, "userId"));
        assertEquals("zz01", Store.s(f, "appId"));
    }
}
