/*
 * Exercises AboutActivity's update flow against the ServerTest server. The @Before step opens the
 * screen with Config.PKID set, waits for the newer-version label, taps the update row and keeps
 * the resulting dialog in update. Every test starts from that dialog. The tests cover confirming
 * the download and the install intent, choosing later and opening the version history page, the
 * call button's permission gate, and a download with no network.
 */
package com.miletra.citybaobase.setting.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends ServerTest {
    /**
     * Both fields are refilled by checkForUpdate before each test. update holds the dialog opened
     * by tapping the update row.
     */
    private AboutActivity a;
    private Dialog update;

    /** The screen checks at once and marks the newer version; the row checks again and offers it. */
    @Before
    public void checkForUpdate() {
        // Config.PKID is static and is set before the activity is built, so the version check
        // reads it.
        Config.PKID = "1";
        a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView newest = a.findViewById(R.id.app_num);
        waitFor(() -> newest.getText().toString().equals("V1.1.0"));
        assertEquals(View.VISIBLE, newest.getVisibility());
        // The launch-time check alone must raise no dialog; only the row tap should.
        assertEquals(null, ShadowDialog.getLatestDialog());

        a.findViewById(R.id.newUpdate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        update = ShadowDialog.getLatestDialog();
        assertEquals("V1.1.0版本更新", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("1.新增摇一摇；2.首页新闻支持下拉刷新；3.修复已知问题。",
                ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void updateIsDownloadedAndInstalled() throws Exception {
        // Confirming starts the download, and the install intent appears only when the download
        // finishes. The wait uses peekNextStartedActivity, which leaves the intent in the queue,
        // and getNextStartedActivity then takes it.
        update.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data URI points at the downloaded file on disk.
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        try (ZipFile zip = new ZipFile(apk)) {
            // The \A delimiter makes Scanner return the whole version.txt entry as one token. The
            // assertion therefore sees the full text, and the failure message shows it.
            String v = new Scanner(zip.getInputStream(zip.getEntry("version.txt")), "UTF-8").useDelimiter("\\A").next();
            assertTrue(v, v.contains("apkVersion=2"));
        }
    }

    @Test
    public void laterIsRememberedAndTheVersionPageOpens() {
        // The lower bound is taken in whole seconds before the tap, so a time saved during the tap
        // is at least this value.
        long before = System.currentTimeMillis() / 1000;
        update.findViewById(R.id.quit).performClick();
        // The default 0 fails the check, so the later choice must actually have written NOWTIME.
        assertTrue(a.getSharedPreferences("NowTime", Context.MODE_PRIVATE).getLong("NOWTIME", 0) >= before);
        assertTrue(!a.isFinishing());

        a.findViewById(R.id.mAbout).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("http://api.appserver.example:8062/web/csb/about/versiondes.html?appId=1&appType=1",
                page.getStringExtra("mURL"));
        // The captured intent is fed into a new AboutHtmlActivity. That activity must set the
        // title and put a WebView first in its container.
        AboutHtmlActivity h = Robolectric.buildActivity(AboutHtmlActivity.class, page).setup().get();
        assertEquals("更新历史", ((TextView) h.findViewById(R.id.mTitleTV)).getText().toString());
        assertTrue(((RelativeLayout) h.findViewById(R.id.mContainerRL)).getChildAt(0) instanceof WebView);
    }

    @Test
    public void theCallButtonAsksForTheCallGrantFirst() {
        // The update dialog is dismissed first so the call confirmation is the dialog acted on
        // next.
        update.dismiss();
        a.findViewById(R.id.take_phone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work posted to the main thread, so the permission request or the call
        // start is recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Without the grant, the next started intent is not a call.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(a).getNextStartedActivity().getAction()));

        // The grant goes to the application, and the same tap and confirm sequence is repeated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.take_phone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-0000000", call.getDataString());
    }

    @Test
    public void aDownloadWithoutNetworkClosesItsProgress() {
        // A null active network makes the connectivity check see no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update.findViewById(R.id.confirm).performClick();
        // The dialog is read right after the tap, before any failure toast, so it is the progress
        // dialog the download opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }
}
