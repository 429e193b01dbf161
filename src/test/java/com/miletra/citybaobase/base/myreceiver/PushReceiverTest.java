/*
 * Drives the app's push receiver by broadcasting the push SDK's receive action with type, title,
 * summary and content extras, then idling the main looper so the receiver has run before any
 * assertion. A plain notification posts a RemindMessage on EventBus. Opening one also clears shown
 * notifications and starts the notice list. A "message" push carries the device ID of the latest
 * login; when it is not this phone's ID, the stored user and some cached JSON modules are removed
 * and a relogin dialog leads to a fresh login task.
 */
package com.miletra.citybaobase.base.myreceiver;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.miletra.citybaobase.base.BaseActivity.ActivityCollector;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.notice.ui.NoticeMainListActivity;
import com.miletra.citybaobase.setting.ui.FeedBackActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;
import com.miletra.standard.login.LoginActivity;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends ServerTest {
    /**
     * Device ID the telephony shadow reports for this phone; a message push whose content equals
     * it counts as this phone's own login.
     */
    private static final String THIS_DEVICE = "869000011112222";
    private Context app;

    /** A screen listening for reminders, as the notice and me screens do. */
    public static class Reminders {
        /**
         * Every RemindMessage delivered to this subscriber, in arrival order; tests compare its
         * size after each push.
         */
        public final List<RemindMessage> got = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(RemindMessage m) {
            got.add(m);
        }
    }

    @Before
    public void thisPhone() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so that the device ID set on the next line can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(THIS_DEVICE);
    }

    private void push(String type, String content) {
        Intent i = new Intent(MessageReceiver.ACTION_RECEIVE);
        i.putExtra("type", type);
        i.putExtra("title", "新消息");
        i.putExtra("summary", "您参与的调查有新的消息");
        i.putExtra("content", content);
        app.sendBroadcast(i);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonStringBeanDao cache() {
        // Opens the "JsonStringBean" database where JSON is cached by module name, so tests can
        // seed it and inspect what is left.
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "JsonStringBean", null).getWritableDatabase())
                .newSession().getJsonStringBeanDao();
    }

    @Test
    public void aNotificationRemindsAndOpeningItShowsTheNotices() {
        Reminders screen = new Reminders();
        EventBus.getDefault().register(screen);
        try {
            push("notification", null);
            assertEquals(1, screen.got.size());

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification is posted first so the opened push has something to clear; the count
            // of zero afterwards shows the clearing happened.
            nm.notify(1, new Notification.Builder(app, "push").setContentTitle("新消息").setSmallIcon(R.mipmap.ic_launcher).build());
            push("notification_opened", null);
            assertEquals(0, shadowOf(nm).getAllNotifications().size());
            assertEquals(2, screen.got.size());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(NoticeMainListActivity.class.getName(), next.getComponent().getClassName());
            // Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the
            // flag is checked.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            EventBus.getDefault().unregister(screen);
        }
    }

    @Test
    public void aLoginOnAnotherDeviceEndsThisOne() {
        MeUser.login(server);
        // Of these three cached modules, MySponsored and MyRecive are expected to be wiped on the
        // forced logout and InteractionMain to survive.
        cache().insert(new JsonStringBean(null, "[1]", "MySponsored"));
        cache().insert(new JsonStringBean(null, "[2]", "MyRecive"));
        cache().insert(new JsonStringBean(null, "[3]", "InteractionMain"));
        // An open activity for the relogin dialog to attach to; the test later checks that the
        // dialog's context wraps it.
        FeedBackActivity top = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        // this device's own login message changes nothing
        push("message", THIS_DEVICE);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(MeUser.stored());

        push("message", "869000099998888");
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertTrue(relogin.isShowing());
        // The dialog's context is a wrapper, so its base context identifies the activity it was
        // shown on.
        assertSame(top, ((ContextWrapper) relogin.getContext()).getBaseContext());
        assertNull(MeUser.stored());
        List<JsonStringBean> left = cache().loadAll();
        assertEquals(1, left.size());
        assertEquals("InteractionMain", left.get(0).getModleName());

        relogin.findViewById(R.id.invalid_relogin).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen starts in a new task that clears the old one, and the top activity
        // itself finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(top.isFinishing());
        assertNull(UserInfoManager.getUser(app));
    }

    @Test
    public void aPhoneWithoutDeviceIdOrOpenScreenStillEndsTheLoginOfAnotherDevice() {
        // Without a device ID, this phone's own login push carries an empty string as its content.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        MeUser.login(server);
        // Emptying the activity collector leaves no screen that the relogin dialog could be shown
        // on.
        ActivityCollector.activities.clear();

        // this phone logged in without a device ID ("")
        push("message", "");
        assertNotNull(MeUser.stored());

        push("message", "869000099998888");
        // No dialog appears, yet the stored user is still removed.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(MeUser.stored());
    }
}
