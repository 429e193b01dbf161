package com.miletra.citybaobase.setting.ui;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTest {

    @Test
    public void sentFeedbackIsKeptForTheUser() {
        server.store.find("users", "pkid", "1").addProperty("userToken", "tok-feedback");
        User u = new User();
        u.setUserToken("tok-feedback");
        UserInfoManager.getUser(RuntimeEnvironment.getApplication());
        UserInfoManager.setUser(u);
        UserInfoManager.saveDate();

        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feed_back_content)).setText("希望增加公交到站查询");
        a.findViewById(R.id.feed_back_send).performClick();
        waitFor(a::isFinishing);

        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject kept = server.store.list("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加公交到站查询", kept.get("content").getAsString());
        assertEquals("1", kept.get("userId").getAsString());
    }
}
