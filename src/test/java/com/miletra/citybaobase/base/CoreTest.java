/*
 * Checks two core round trips under Robolectric. A user saved through UserInfoManager is read back
 * from the database once both the in-memory user and the static DAO are cleared. A JSON request
 * body encoded with AES differs from the plain text and decodes back to it unchanged.
 */
package com.miletra.citybaobase.base;

import android.content.Context;

import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.greendao.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void userIsStoredAndReadBackFromTheDatabase() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The cached user and the static DAO are both reset so getUser starts from nothing, and an
        // empty store must give null.
        UserInfoManager.setUser(null);
        UserInfoManager.userDao = null;
        assertNull(UserInfoManager.getUser(ctx));

        User u = new User();
        u.setUserPhone("13800000009");
        u.setNickName("小王");
        UserInfoManager.setUser(u);
        // saveDate writes the user set just above to the database, which the read-back below
        // relies on.
        UserInfoManager.saveDate();

        // drop the cache: the next read must come from the database
        UserInfoManager.setUser(null);
        UserInfoManager.userDao = null;
        User back = UserInfoManager.getUser(ctx);
        assertEquals("13800000009", back.getUserPhone());
        assertEquals("小王", back.getNickName());
    }

    @Test
    public void aesBodySurvivesEncodeAndDecode() {
        String body = "{\"cityName\":\"枣庄市\",\"userPhone\":\"13800000001\"}";
        String sent = AES.encode(body);
        assertNotEquals(body, sent);
        assertEquals(body, AES.decode(sent));
    }
}
