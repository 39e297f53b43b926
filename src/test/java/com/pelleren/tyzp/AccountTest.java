/*
 * Robolectric tests of the account flows, driven through the real screens with TestSupport helpers
 * for starting screens, typing, clicking, and reading the last toast, the next started activity
 * and rows of the cloud tables. Most tests begin with signIn, then check what the screen shows or
 * says, what lands in the User or YiJian table and what sits in ACache. The cache field reads the
 * same folder the app writes, so the stored user and flags can be checked directly.
 */
package com.pelleren.tyzp;

import static com.pelleren.tyzp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.ui.LoginActivity;
import com.pelleren.tyzp.ui.MainAct;
import com.pelleren.tyzp.ui.MineFrag;
import com.pelleren.tyzp.ui.PhoneLoginAct;
import com.pelleren.tyzp.ui.SetAppPwdAct;
import com.pelleren.tyzp.ui.UpdatePwdActivity;
import com.pelleren.tyzp.ui.UserInfoAct;
import com.pelleren.tyzp.ui.YjfkAct;
import com.pelleren.tyzp.ui.ZhHuAct;
import com.pelleren.tyzp.utils.ACache;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The account and its screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Uses the same folder as the app's ACache, since both use the application's cache directory.
     */
    private final ACache cache = ACache.get(RuntimeEnvironment.getApplication());

    /**
     * Fills all three fields on a fresh LoginActivity and clicks the given button; an empty string
     * leaves a field blank, and login ignores the phone.
     */
    private LoginActivity login(String account, String pwd, String phone, int button) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, pwd);
        type(login, R.id.et_phone, phone);
        click(login, button);
        return login;
    }

    @Test
    public void registerThenLogInStoresTheUserAndOpensMainAct() throws Exception {
        // Register stays on its screen, so a second LoginActivity is started to log in.
        login("amy", "abc12345", "13800000001", R.id.bt_register);
        assertEquals("注册成功", toast());
        assertEquals("13800000001", row("User", 0).get("phone").getAsString());
        // The phone is left empty, which login never checks.
        LoginActivity login = login("amy", "abc12345", "", R.id.bt_Login);
        assertEquals(MainAct.class, nextActivity(login));
        assertEquals("true", cache.getAsString("islogin"));
        assertEquals("amy", ((User) cache.getAsObject("userbean")).account);
    }

    @Test
    public void loginAndRegisterRefuseMissingFieldsTakenAndUnknownAccountsAndWrongPasswords() throws Exception {
        // Each call trips a different check, and the order matters: the password is checked before
        // the register-only phone check, and amy exists only after the register further down.
        assertEquals("请输入账号", toastOf(login("", "abc12345", "1", R.id.bt_Login)));
        assertEquals("请输入密码", toastOf(login("amy", "", "1", R.id.bt_register)));
        assertEquals("请输入电话", toastOf(login("amy", "abc12345", "", R.id.bt_register)));
        assertEquals("账号不存在", toastOf(login("amy", "abc12345", "", R.id.bt_Login)));
        login("amy", "abc12345", "13800000001", R.id.bt_register);
        assertEquals("账号已存在", toastOf(login("amy", "other123", "13800000002", R.id.bt_register)));
        assertEquals("密码错误", toastOf(login("amy", "wrong123", "", R.id.bt_Login)));
        // Only the first register saved a row, and no refused attempt cached a login.
        assertEquals(1, table("User").size());
        assertNull(cache.getAsString("islogin"));
    }

    private String toastOf(Activity activity) {
        // Every refusal must keep the user on the login screen.
        assertNull(nextActivity(activity));
        return toast();
    }

    @Test
    public void phoneLoginSendsACodeAndOnlyTheRightCodeLogsIn() throws Exception {
        login("amy", "abc12345", "13800000001", R.id.bt_register);
        PhoneLoginAct phone = start(PhoneLoginAct.class);
        type(phone, R.id.et_phone, "13900000000");
        // An unknown number is refused before any code is sent.
        click(phone, R.id.tv_getcode);
        assertEquals("手机号不存在", toast());
        type(phone, R.id.et_phone, "13800000001");
        click(phone, R.id.tv_getcode);
        assertTrue(text(phone.getWindow().getDecorView(), R.id.tv_getcode).startsWith("已发送("));
        // The phone number is removed from the log line first, so the six-digit match cannot come
        // from the number's own digits.
        Matcher code = Pattern.compile("\\d{6}").matcher(ShadowLog.getLogsForTag("BmobSMS").get(0).msg.replace("13800000001", ""));
        assertTrue(code.find());
        // A six-digit code that always differs from the real one.
        type(phone, R.id.et_code, code.group().equals("000000") ? "111111" : "000000");
        click(phone, R.id.bt_Login);
        assertEquals("验证码错误", toast());
        type(phone, R.id.et_code, code.group());
        click(phone, R.id.bt_Login);
        assertEquals(MainActivity.class, nextActivity(phone));
        assertEquals("amy", ((User) cache.getAsObject("userbean")).account);
    }

    /**
     * Starts the main screen and switches to the my tab.
     */
    private MainAct minePage() {
        MainAct main = start(MainAct.class);
        click(main, R.id.ll_mine);
        return main;
    }

    @Test
    public void myInfoSavesNickAgeSexAndAnUploadedHeadThatMyPageShows() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        View mine = minePage().getWindow().getDecorView();
        assertEquals("amy", text(mine, R.id.tv_account));
        assertEquals("无昵称", text(mine, R.id.tv_nick));
        // No tag before a head is uploaded; the end of this test expects one once it is.
        assertNull(mine.findViewById(R.id.iv_head).getTag());

        UserInfoAct info = start(UserInfoAct.class);
        // The info screen starts with an empty nick for a user who has none.
        assertEquals("", text(info.getWindow().getDecorView(), R.id.tv_nick));
        click(info, R.id.tv_up);
        // Saving with empty fields is refused with a prompt.
        assertEquals("请输入", toast());
        click(info, R.id.iv_head);
        // Clicking the head starts an activity for result; the test answers it with a local photo
        // as if one were picked.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("head.png")));
        // Nick, age and spinner position 1 are set; position 1 is stored as the sex value checked
        // below.
        type(info, R.id.tv_nick, "小艾");
        type(info, R.id.tv_age, "20");
        ((Spinner) info.findViewById(R.id.tv_sex)).setSelection(1);
        idle();
        click(info, R.id.tv_up);
        // Pending work is run so the upload and save finish before the toast is read.
        idle();
        assertEquals("更新成功", toast());
        JsonObject user = row("User", 0);
        assertEquals("小艾", user.get("nick_name").getAsString());
        assertEquals("20", user.get("age").getAsString());
        assertEquals("女", user.get("sex").getAsString());
        // The stored head URL must point at a real local file, proving the upload wrote it.
        assertTrue(new File(Uri.parse(user.getAsJsonObject("imgFile").get("url").getAsString()).getPath()).isFile());

        // A fresh main screen reloads the page, so it must show the saved nick and head.
        mine = minePage().getWindow().getDecorView();
        assertEquals("小艾", text(mine, R.id.tv_nick));
        assertNotNull(mine.findViewById(R.id.iv_head).getTag());
    }

    @Test
    public void changePasswordChecksEachRuleInOrderThenTheNewPasswordLogsIn() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        UpdatePwdActivity act = start(UpdatePwdActivity.class);
        // Each row holds the old, new and repeated password plus the expected toast; rows run in
        // order on one screen, so each rule is only reached once the earlier ones pass, and the
        // two length rows show that all digits and too few characters both fail.
        String[][] steps = {
                {"", "", "", "请输入原密码"},
                {"abc12345", "", "", "请输入新密码"},
                {"abc12345", "new12345", "", "请再次输入新密码"},
                {"abc12345", "new12345", "new12346", "两次输入不一致"},
                {"bad12345", "new12345", "new12345", "原密码不正确，请重新输入"},
                {"abc12345", "12345678", "12345678", "密码不少于8位，必须有英文和数字。"},
                {"abc12345", "new1", "new1", "密码不少于8位，必须有英文和数字。"},
                {"abc12345", "new12345", "new12345", "修改成功"}};
        for (String[] step : steps) {
            type(act, R.id.et_oldpwd, step[0]);
            type(act, R.id.et_newpwd, step[1]);
            type(act, R.id.et_newpwd1, step[2]);
            click(act, R.id.bt_Login);
            assertEquals(step[3], toast());
        }
        // Success closes the screen, and afterwards the new password logs in.
        assertTrue(act.isFinishing());
        assertEquals(MainAct.class, nextActivity(login("amy", "new12345", "", R.id.bt_Login)));
    }

    @Test
    public void feedbackNeedsTextThenSavesAYiJian() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        YjfkAct act = start(YjfkAct.class);
        click(act, R.id.tv_up);
        assertEquals("请输入", toast());
        // A refused submit saves nothing.
        assertEquals(0, table("YiJian").size());
        type(act, R.id.tv_content, "很好用");
        click(act, R.id.tv_up);
        assertEquals("很好用", row("YiJian", 0).get("content").getAsString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void whenTheCloudFailsAccountScreensSaySoAndCacheNothing() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        // Each cutOff names the cloud data that the steps after it fail on, in the order this test
        // needs.
        cutOff("User.json.tmp");
        UpdatePwdActivity pwd = start(UpdatePwdActivity.class);
        // Run twice, so a failure must leave the screen usable for a retry.
        for (int i = 0; i < 2; i++) {
            type(pwd, R.id.et_oldpwd, "abc12345");
            type(pwd, R.id.et_newpwd, "new12345");
            type(pwd, R.id.et_newpwd1, "new12345");
            click(pwd, R.id.bt_Login);
            assertEquals("修改失败", toast());
        }
        assertFalse(pwd.isFinishing());
        // A failed change must leave the cached user's password as it was.
        assertEquals("abc12345", ((User) cache.getAsObject("userbean")).pwd);
        cutOff("YiJian.json.tmp");
        YjfkAct feedback = start(YjfkAct.class);
        type(feedback, R.id.tv_content, "很好用");
        click(feedback, R.id.tv_up);
        assertEquals("提交失败", toast());
        assertFalse(feedback.isFinishing());

        UserInfoAct info = start(UserInfoAct.class);
        type(info, R.id.tv_nick, "小艾");
        type(info, R.id.tv_age, "20");
        click(info, R.id.tv_up);
        assertEquals("更新失败", toast());
        // A failed update leaves the cached nick unset.
        assertNull(((User) cache.getAsObject("userbean")).nick_name);
        // With files cut off, the picked head cannot upload, and that is reported on saving.
        cutOff("files");
        click(info, R.id.iv_head);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("head.png")));
        click(info, R.id.tv_up);
        assertEquals("上传失败", toast());
        // Once User reads fail too, a new info screen cannot load the user and says so instead of
        // saving.
        cutOff("User.json");
        info = start(UserInfoAct.class);
        type(info, R.id.tv_nick, "小艾");
        type(info, R.id.tv_age, "20");
        click(info, R.id.tv_up);
        assertEquals("用户信息未加载", toast());
    }

    @Test
    public void appLockPasswordNeedsTextAndComesBackWithItsSwitch() {
        signIn("amy", "abc12345", "13800000001");
        SetAppPwdAct act = start(SetAppPwdAct.class);
        // No lock password is set yet, so the field starts empty and nothing is cached under pwd.
        assertEquals("", text(act.getWindow().getDecorView(), R.id.et_pwd));
        click(act, R.id.bt_ok);
        assertEquals("请输入密码", toast());
        assertNull(cache.getAsString("pwd"));
        type(act, R.id.et_pwd, "2468");
        // The switch is checked before saving; reopening must show both the saved password and the
        // checked switch.
        click(act, R.id.cb);
        click(act, R.id.bt_ok);
        act = start(SetAppPwdAct.class);
        assertEquals("2468", text(act.getWindow().getDecorView(), R.id.et_pwd));
        assertTrue(((CheckBox) act.findViewById(R.id.cb)).isChecked());
        click(act, R.id.cb);
        click(act, R.id.bt_ok);
        // Unchecking and saving again stores isPwd as the string 0.
        assertEquals("0", cache.getAsString("isPwd"));
    }

    @Test
    public void accountPageShowsMyPageAndBackCloses() {
        signIn("amy", "abc12345", "13800000001");
        ZhHuAct act = start(ZhHuAct.class);
        // The account page hosts the my page as a fragment in continer.
        Fragment page = act.getSupportFragmentManager().findFragmentById(R.id.continer);
        assertTrue(page instanceof MineFrag);
        assertEquals("amy", text(page.getView(), R.id.tv_account));
        click(act, R.id.iv_back);
        assertTrue(act.isFinishing());
    }

    @Test
    public void logOutAsksFirstThenClearsTheCache() {
        signIn("amy", "abc12345", "13800000001");
        MainAct main = minePage();
        View mine = main.getWindow().getDecorView();
        click(mine.findViewById(R.id.ll_exit));
        // Cancel leaves the login flag; confirming then clears the cache, finishes the main screen
        // and opens login.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("true", cache.getAsString("islogin"));
        click(mine.findViewById(R.id.ll_exit));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(cache.getAsString("islogin"));
        assertNull(cache.getAsObject("userbean"));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, nextActivity(main));
    }

    @Test
    public void deleteAccountAsksFirstThenRemovesTheUserSoItCannotLogIn() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        MainAct main = minePage();
        View mine = main.getWindow().getDecorView();
        click(mine.findViewById(R.id.ll_zx));
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the row; confirming deletes it and logs out, after which login reports
        // an unknown account.
        assertEquals(1, table("User").size());
        click(mine.findViewById(R.id.ll_zx));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, table("User").size());
        assertNull(cache.getAsString("islogin"));
        assertEquals(LoginActivity.class, nextActivity(main));
        login("amy", "abc12345", "", R.id.bt_Login);
        assertEquals("账号不存在", toast());
    }
}
