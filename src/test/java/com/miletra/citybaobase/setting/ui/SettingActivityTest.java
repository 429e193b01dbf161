/*
 * Checks that SettingActivity's rows open their screens, that its recommend dialog works, and what
 * its logout clears. started reads the class of the next started intent. grid finds the first
 * GridView in a view tree, depth-first. recommend opens the dialog, taps each grid entry whose
 * item text contains the label, and asserts that the dialog closed. The logout test seeds a user
 * with a third-party id, two cached JSON entries, a push binding and a pkid preference, then taps
 * exit.
 */
package com.miletra.citybaobase.setting.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.greendao.User;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {

    /**
     * getNextStartedActivity consumes the intent, so successive calls read the screens started by
     * successive taps, in order.
     */
    private static String started(SettingActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The search is pre-order and returns the first GridView it meets, or null when the tree has
     * none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Opens the recommend dialog and taps the item with this label. */
    private static void recommend(SettingActivity a, String label) {
        a.findViewById(R.id.mSendToFriend).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        GridView g = grid(d.getWindow().getDecorView());
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Items are matched by their toString containing ItemText= and the label. If nothing
            // matches, nothing is clicked and the closed-dialog assertion below fails.
            if (g.getItemAtPosition(i).toString().contains("ItemText=" + label)) {
                g.performItemClick(null, i, i);
            }
        }
        assertFalse(d.isShowing());
    }

    @Test
    public void rowsOpenTheirScreensAndTheAppIsRecommended() {
        MeUser.login(server);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.mSetMessageConfigRL).performClick();
        assertEquals(NewMessageNotificationActivity.class.getName(), started(a));
        a.findViewById(R.id.bt_aboutRL).performClick();
        assertEquals(AboutActivity.class.getName(), started(a));
        a.findViewById(R.id.mFeedBackRL).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(a));
        a.findViewById(R.id.mEditPassWordRL).performClick();
        assertEquals(EditPwdActivity.class.getName(), started(a));

        recommend(a, "二维码");
        assertEquals(ScanQRcodeActivity.class.getName(), started(a));
        recommend(a, "新浪微博");
        Intent weibo = shadowOf(a).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
        // The shared text ends with the app's download link for this package.
        assertTrue(weibo.getStringExtra("content").endsWith("pkgname=com.misarix.citybaobase"));
        recommend(a, "复制");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy entry puts that same link on the clipboard as the first clip item.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.misarix.citybaobase",
                cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logoutDeletesTheUserAndItsCacheAndUnbindsPush() {
        User u = MeUser.login(server);
        // A third-party union id on the user makes logout also start QQShareActivity with qq_type
        // 4, as checked below.
        u.setThirdUnionId("qq-openid-1");
        Context ctx = RuntimeEnvironment.getApplication();
        // The JsonStringBean database is opened directly, so the entries inserted here are the
        // ones logout must handle.
        JsonStringBeanDao cache = new DaoMaster(new DaoMaster.DevOpenHelper(ctx, "JsonStringBean", null)
                .getWritableDatabase()).newSession().getJsonStringBeanDao();
        // Two modules are cached, and logout is expected to remove only MySponsored.
        cache.insert(new JsonStringBean(null, "[1]", "MySponsored"));
        cache.insert(new JsonStringBean(null, "[2]", "CityCircle"));
        // The account is bound and pkidName is written so the later wait can see the unbind clear
        // it.
        PushServiceFactory.getCloudPushService().bindAccount("1", null);
        SharedPreferences pkid = ctx.getSharedPreferences("pkid", Context.MODE_PRIVATE);
        pkid.edit().putString("pkidName", "1").commit();

        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.exit_btn).performClick();

        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        assertEquals(4, qq.getIntExtra("qq_type", 0));
        assertTrue(a.isFinishing());
        assertNull(MeUser.stored());
        // Exactly one entry survives: the CityCircle cache outlives logout.
        assertEquals(1, cache.loadAll().size());
        assertEquals("CityCircle", cache.loadAll().get(0).getModleName());
        // the push service answers the unbind
        waitFor(() -> !pkid.contains("pkidName"));
    }
}
