/*
 * Tests IndividualCenterActivity, the profile screen, which edits the nickname, signature, sex and
 * avatar through child screens it starts for results. Each test logs the seeded user in through
 * MeUser and builds the child activity from the captured intent. answer then feeds the child's
 * result back to the parent, which saves the change. The checks compare the store's users row with
 * pkid 1 against MeUser.stored(), the copy kept on the phone.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletra.testsupport.MeUser;
import com.miletra.testsupport.ServerTest;
import com.miletra.stubserver.Store;
import com.misarix.zaozhuang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndividualCenterActivityTest extends ServerTest {

    private IndividualCenterActivity open() {
        // Login comes before the build, so the screen shows the logged-in user's fields from setup
        // on.
        MeUser.login(server);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IndividualCenterActivity.class);
        i.putExtra("title", "我");
        return Robolectric.buildActivity(IndividualCenterActivity.class, i).setup().get();
    }

    /** Runs the screen its caller started for a result, and hands the result back to the caller. */
    private void answer(IndividualCenterActivity caller, Activity screen) {
        ShadowActivity s = shadowOf(screen);
        // receiveResult pairs a result with an earlier startActivityForResult by comparing
        // intents, so a new intent naming the same component is enough to stand in for the started
        // one.
        shadowOf(caller).receiveResult(new Intent(caller, screen.getClass()), s.getResultCode(), s.getResultIntent());
    }

    private JsonObject storeUser() {
        return server.store.find("users", "pkid", "1");
    }

    @Test
    public void nicknameIsEditedSavedAndStored() {
        IndividualCenterActivity a = open();
        TextView nick = a.findViewById(R.id.user_nickname);
        assertEquals("城市居民", nick.getText().toString());

        a.findViewById(R.id.nick_layout).performClick();
        // The nickname editor is handed the current nickname under the "sign" key.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("城市居民", edit.getStringExtra("sign"));
        EditInformtionActivity e = Robolectric.buildActivity(EditInformtionActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.edit_informtion_content)).setText("枣庄老张");
        e.findViewById(R.id.edit_informtion_save).performClick();
        assertTrue(e.isFinishing());
        answer(a, e);

        // Saving is asynchronous; once the label changes, both the store row and the local user
        // must hold the new nickname.
        waitFor(() -> nick.getText().toString().equals("枣庄老张"));
        assertEquals("枣庄老张", Store.s(storeUser(), "nickName"));
        assertEquals("枣庄老张", MeUser.stored().getNickName());
        // the other fields were sent as they were
        assertEquals("你好，枣庄", MeUser.stored().getUserSign());
    }

    @Test
    public void signatureAndSexAreSaved() {
        IndividualCenterActivity a = open();
        a.findViewById(R.id.signature_layout).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        Edit_Sign_InformtionActivity e = Robolectric.buildActivity(Edit_Sign_InformtionActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.edit_sign_informtion_content)).setText("  ");
        // A signature of spaces only is refused with a toast and the editor stays open, so blank
        // input is caught even when it is not empty.
        e.findViewById(R.id.edit_sign_informtion_save).performClick();
        assertEquals("个性签名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        ((EditText) e.findViewById(R.id.edit_sign_informtion_content)).setText("爱家乡");
        e.findViewById(R.id.edit_sign_informtion_save).performClick();
        answer(a, e);
        TextView sign = a.findViewById(R.id.user_signature);
        waitFor(() -> sign.getText().toString().equals("爱家乡"));

        a.findViewById(R.id.sex_layout).performClick();
        // The sex choice is a list in an AlertDialog, clicked by index through its shadow.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // 女 is item 0
        shadowOf(d).clickOnItem(0);
        TextView sex = a.findViewById(R.id.user_sex);
        waitFor(() -> sex.getText().toString().equals("女"));
        // Sex is saved as "0" on both sides, and the signature set just before survives this
        // second save.
        assertEquals("0", Store.s(storeUser(), "userSex"));
        assertEquals("爱家乡", Store.s(storeUser(), "userSign"));
        assertEquals("0", MeUser.stored().getUserSex());
        assertEquals("爱家乡", MeUser.stored().getUserSign());
    }

    @Test
    public void avatarPickedFromTheGalleryBecomesTheUsersHead() throws Exception {
        IndividualCenterActivity a = open();
        a.findViewById(R.id.my_head).performClick();
        Intent modify = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("头像", modify.getStringExtra("title"));
        Modify_Image_Activity m = Robolectric.buildActivity(Modify_Image_Activity.class, modify).setup().get();
        m.findViewById(R.id.modify_image_btn).performClick();
        // Item 1 of the choice dialog leads to a GET_CONTENT pick, as asserted below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A few bytes are enough for the picked file, since the test only compares file lengths.
        File picture = new File(m.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The gallery's answer carries a file: Uri to the written picture.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(m.isFinishing());
        answer(a, m);

        String head = MeUser.stored().getHeadImg();
        assertTrue(head, head.startsWith("file:"));
        // The saved head is a file: Uri whose path resolves to a file of the same length as the
        // one picked.
        assertEquals(picture.length(), new File(Uri.parse(head).getPath()).length());
    }
}
