/*
 * Covers the SMS-code login screen against the test server, which records each code it sends in
 * store.smsCodes so the test can type it back. What follows a correct code depends on the login
 * answer. A known user opens MainActivity and keeps the region in preferences and in
 * CommonConstant.NEWSTYPE.REGION_ID. A new phone gets an account with an empty password and goes
 * on to RegisterThreeActivity. An answer without an app section goes to SelectCityActivity. It
 * also checks refused codes, QQ sign-in and the WeChat handoff.
 */
package com.miletra.standard.login_new;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.beautydali.thirdshare.QQShareActivity;
import com.miletra.citybaobase.loginandregister.ui.RegisterThreeActivity;
import com.miletra.greendao.User;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.LoginScreenTest;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginActivityTest extends LoginScreenTest {
    private static final String PHONE = "13800000001";

    private CodeLoginActivity open(String phone) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CodeLoginActivity.class);
        // The phone goes in as the Phone extra, as on the password screen.
        i.putExtra("Phone", phone);
        return start(CodeLoginActivity.class, i);
    }

    /** Asks for a code as the user does and answers the code the stand-in sent to the phone. */
    private String askCode(CodeLoginActivity a, String phone) {
        a.findViewById(R.id.get_vercode).performClick();
        // Waits until the server has stored a code for this phone, then returns that code.
        waitFor(() -> server.store.smsCodes.get(phone) != null);
        return server.store.smsCodes.get(phone);
    }

    private void logIn(CodeLoginActivity a, String code) {
        ((EditText) a.findViewById(R.id.edit_phone_pwd)).setText(code);
        a.findViewById(R.id.mLogBut).performClick();
    }

    @Test
    public void knownPhoneLogsInWithTheSmsCodeAndOpensMain() {
        server.store.find("users", "userPhone", PHONE).addProperty("remark", "老用户");
        CodeLoginActivity a = open(PHONE);
        // Taken before the code request, so the later wait sees the image that arrives for this
        // phone.
        ImageView icon = a.findViewById(R.id.headIcon);
        String code = askCode(a, PHONE);
        TextView get = a.findViewById(R.id.get_vercode);
        // The button stays disabled through the countdown, which starts at 60 seconds.
        waitFor(() -> !get.isEnabled());
        assertEquals("60秒后重发", get.getText().toString());
        // the head image the stand-in names for this phone, not the launcher icon shown for none
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // A downloaded image is not built from a resource, so its resource id differs from the
        // launcher icon's.
        assertNotEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());

        logIn(a, code);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        User u = UserInfoManager.getUser(a);
        assertEquals(PHONE, u.getUserPhone());
        assertEquals(server.store.find("users", "userPhone", PHONE).get("userToken").getAsString(), u.getUserToken());
        assertEquals("张三", u.getRealName());
        assertEquals("老用户", u.getRemark());
        assertEquals("1", a.getSharedPreferences("useraccount", Context.MODE_PRIVATE).getString("regionId", null));
        // LoginScreenTest blanks this static before the test and restores it after, so the 1 here
        // comes from this login.
        assertEquals("1", CommonConstant.NEWSTYPE.REGION_ID);
    }

    @Test
    public void newPhoneGetsAnAccountAndSetsItsPasswordNext() {
        // A phone that the server store does not hold.
        String phone = "13900000002";
        CodeLoginActivity a = open(phone);
        ImageView icon = a.findViewById(R.id.headIcon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        logIn(a, askCode(a, phone));
        Intent i = next(a);
        assertEquals(RegisterThreeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(phone, i.getStringExtra("mPhone"));
        JsonObject made = server.store.find("users", "userPhone", phone);
        // The new account has no password yet, which the next screen is for.
        assertEquals("", made.get("userPwd").getAsString());
        // The user is already saved with the new token before the password is set.
        assertEquals(made.get("userToken").getAsString(), UserInfoManager.getUser(a).getUserToken());
    }

    @Test
    public void answerWithoutAnAppSectionAsksForTheCity() {
        // the account has a password, and the answer names no app (and so no city) for it
        server.route("/user/login", r -> {
            JsonObject user = new JsonObject();
            user.addProperty("userPhone", PHONE);
            // A non-empty password, so the account is not treated as new.
            user.addProperty("userPwd", "e10adc3949ba59abbe56e057f20f883e");
            JsonObject info = new JsonObject();
            info.add("user", user);
            info.addProperty("userToken", "tok-9");
            return StubServer.ok(info);
        });
        CodeLoginActivity a = open(PHONE);
        logIn(a, askCode(a, PHONE));
        assertEquals(SelectCityActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void wrongCodeAndASecondCodeWithinAMinuteAreRefused() throws Exception {
        CodeLoginActivity a = open(PHONE);
        String code = askCode(a, PHONE);
        // Types a code sure to differ from the sent one: if the server sent 000000, the test types
        // 111111, and otherwise it types 000000.
        logIn(a, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "您输入的验证码有误!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        Thread.sleep(600); // the button lets one tap through every 500 ms
        a.findViewById(R.id.get_vercode).performClick();
        waitFor(() -> "获取验证码次数已达上限".equals(ShadowToast.getTextOfLatestToast()));
        // The stored code is unchanged, so no second code was sent.
        assertEquals(code, server.store.smsCodes.get(PHONE));
    }

    @Test
    public void qqSignInMakesAnAccountAndAsksForTheCity() {
        qqAnswers("QQOPENID0001");
        CodeLoginActivity a = open("");
        a.findViewById(R.id.qq_login).performClick();
        Intent toQQ = next(a);
        assertEquals(QQShareActivity.class.getName(), toQQ.getComponent().getClassName());
        // The login request to QQShareActivity carries qq_type 3.
        assertEquals(3, toQQ.getIntExtra("qq_type", 0));
        start(QQShareActivity.class, toQQ);

        // After the QQ screen answers, the code screen itself starts the city choice with type 0.
        Intent i = next(a);
        assertEquals(SelectCityActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("type", -1));
        JsonObject made = server.store.find("users", "thirdUnionId", "QQOPENID0001");
        assertEquals("QQ用户", made.get("nickName").getAsString());
        User u = UserInfoManager.getUser(a);
        assertEquals("QQOPENID0001", u.getThirdUnionId());
        assertEquals(made.get("userToken").getAsString(), u.getUserToken());
    }

    @Test
    public void weChatSignInIsHandedToTheWeChatApp() {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installs the package and a launcher entry for its ACTION_MAIN, so the package manager
        // reports the app and resolves its launch intent.
        shadowOf(ctx.getPackageManager()).installPackage(wx);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.tencent.mm";
        ri.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setPackage("com.tencent.mm"), ri);

        CodeLoginActivity a = open("");
        a.findViewById(R.id.weichat_login).performClick();
        Intent i = next(a);
        // The started intent goes to that package and names the requested scope and this app's
        // package.
        assertEquals("com.tencent.mm", i.getPackage());
        assertEquals("snsapi_userinfo", i.getStringExtra("scope"));
        assertEquals(ctx.getPackageName(), i.getStringExtra("package"));
    }
}
