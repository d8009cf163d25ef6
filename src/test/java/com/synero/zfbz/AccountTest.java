/*
 * Drives the account screens end to end: sign-in, registration and forgotten password by SMS code,
 * password-change rules, the registration list and settings. Tests seed the "user" preferences
 * when a session is needed, start real activities, type and click, and read message dialogs
 * through the AppTest helpers. They then check stored preferences and which screen was started
 * next. The service is expected to accept abc123 for ID and reject other passwords.
 */
package com.synero.zfbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synero.zfbz.activity.ChangePWDActivity;
import com.synero.zfbz.activity.GzfIndexActivity;
import com.synero.zfbz.activity.IndexActivity2;
import com.synero.zfbz.activity.ProjectListActivity;
import com.synero.zfbz.activity.RegisterActivity;
import com.synero.zfbz.activity.SettingActivity;
import com.synero.zfbz.activity.SignInActivity;
import com.synero.zfbz.activity.XjfIndexActivity;
import com.synero.zfbz.util.Util;

import org.incoding.checkdemo.CheckView;
import org.junit.Test;

public class AccountTest extends AppTest {

	static final String ID = "120101198001011234";

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the session is stored before any activity starts and reads
	 * it.
	 */
	static void signedIn(String password) {
		prefs("user").edit().putString("strIDCard", ID).putString("password", password)
				.putString("state", "in").putString("APPLYER", "张三").commit();
	}

	private static void signIn(SignInActivity a, String user, String pwd) {
		type(a, R.id.username, user);
		type(a, R.id.pwd, pwd);
		click(a, R.id.signin);
	}

	@Test
	public void signInChecksFieldsAndPasswordThenOpensTheList() {
		SignInActivity a = start(SignInActivity.class);
		// The empty user, empty password and wrong password messages are checked in order. pressOk
		// closes each dialog so the next alertAfter waits for a new one.
		assertEquals("用户名不能为空!", alertAfter(() -> signIn(a, "", "x")));
		pressOk();
		assertEquals("密码不能为空!", alertAfter(() -> signIn(a, ID, "")));
		pressOk();
		assertEquals("密码错误!", alertAfter(() -> signIn(a, ID, "wrong1")));
		pressOk();
		signIn(a, ID, "abc123");
		// Sign-in finishes only after the service reply, so the test waits for that before
		// checking the started screen and the stored state.
		waitFor(a::isFinishing);
		assertNotNull(started(a, ProjectListActivity.class));
		assertEquals("in", prefs("user").getString("state", ""));
		assertEquals("张三", prefs("user").getString("APPLYER", ""));
		// The push account is the MD5 hex of the user name, not the name.
		assertEquals(Util.getMD5(ID), prefs("xgpush").getString("account", ""));
	}

	/** Captcha, SMS code with its countdown, then the password set with that code. */
	private void setPasswordBySms(RegisterActivity a, String id, String mobile, String newPwd) {
		type(a, R.id.idcard, id);
		type(a, R.id.tel, mobile);
		type(a, R.id.localCode, "0000");
		assertEquals("请输入正确的随机码!", alertAfter(() -> click(a, R.id.res)));
		pressOk();
		// The right code is read from the CheckView, so the test does not depend on its random
		// value.
		type(a, R.id.localCode, new String(((CheckView) a.findViewById(R.id.imgLocalCode)).getCheckNum()));
		assertTrue(alertAfter(() -> click(a, R.id.res)).startsWith("验证码已发送至"));
		pressOk();
		assertEquals("60秒后再次获取", ((Button) a.findViewById(R.id.res)).getText().toString());
		// codeSentTo returns the code the service issued for that mobile, so entering it proves
		// the code went through the service.
		type(a, R.id.rescode, service.codeSentTo(mobile));
		click(a, R.id.register);
		Intent next = started(a, ChangePWDActivity.class);
		ChangePWDActivity c = start(ChangePWDActivity.class, next);
		type(c, R.id.newpwd, newPwd);
		type(c, R.id.rppwd, newPwd);
		assertEquals("修改成功!", alertAfter(() -> click(c, R.id.ok)));
		pressOk();
		assertTrue(c.isFinishing());
		assertEquals(11, shadowOf(c).getResultCode());
		SignInActivity s = start(SignInActivity.class);
		// Signing in with the new password proves it was stored.
		signIn(s, id, newPwd);
		waitFor(s::isFinishing);
	}

	@Test
	public void registerSetsThePasswordWithTheSmsCode() {
		RegisterActivity a = start(RegisterActivity.class);
		assertEquals("注   册", a.getTitleBar().getTitleTextButton().getText().toString());
		setPasswordBySms(a, "120102199002023456", "13900000002", "new789");
	}

	@Test
	public void forgottenPasswordIsSetAgainWithTheSmsCode() {
		// type 3 gives the same screen the forgotten-password title and flow.
		RegisterActivity a = start(RegisterActivity.class, new Intent().putExtra("type", 3));
		assertEquals("忘记密码", a.getTitleBar().getTitleTextButton().getText().toString());
		setPasswordBySms(a, ID, "13800000001", "again456");
	}

	@Test
	public void changePasswordChecksEachRuleAndTheOldPassword() {
		signedIn("abc123");
		ChangePWDActivity a = start(ChangePWDActivity.class, new Intent().putExtra("type", 5));
		// Each case is old, new and repeated new password, then the expected message, all run on
		// one screen in order. The first case shows the new password is checked before the old
		// one. The last case succeeds and finishes the screen.
		String[][] cases = { { "", "", "", "新密码不能为空!" }, { "abc123", "ab1", "ab1", "密码不能少于6位!" },
				{ "abc123", "abcdefg", "abcdefg", "密码必须包含字母和数字!" }, { "abc123", "1234567", "1234567", "密码必须包含字母和数字!" },
				{ "abc123", "abc1234", "abc12345", "新密码两次输入不一致!" }, { "", "abc1234", "abc1234", "旧密码不能为空!" },
				{ "wrong1", "abc1234", "abc1234", "原密码错误!" }, { "abc123", "abc1234", "abc1234", "修改成功!" } };
		for (String[] c : cases) {
			type(a, R.id.oldpwd, c[0]);
			type(a, R.id.newpwd, c[1]);
			type(a, R.id.rppwd, c[2]);
			assertEquals(c[3], alertAfter(() -> click(a, R.id.ok)));
			pressOk();
		}
		assertTrue(a.isFinishing());
		SignInActivity s = start(SignInActivity.class);
		signIn(s, ID, "abc1234");
		waitFor(s::isFinishing);
	}

	@Test
	public void myListOpensTheIndexScreenOfEachKindOfRegistration() {
		signedIn("abc123");
		ProjectListActivity a = start(ProjectListActivity.class);
		LinearLayout list = (LinearLayout) a.findViewById(R.id.list);
		// The list holds a header plus three rows. Clicking rows 1 to 3 must open three different
		// screens with userid 1001, 1002 and 1003.
		waitFor(() -> list.getChildCount() == 4);
		assertTrue(texts(list).contains("申请时间"));
		Class<?>[] expected = { GzfIndexActivity.class, XjfIndexActivity.class, IndexActivity2.class };
		for (int i = 1; i <= 3; i++) {
			list.getChildAt(i).performClick();
			Intent next = started(a, expected[i - 1]);
			assertEquals("100" + i, next.getStringExtra("userid"));
		}
	}

	@Test
	public void myListWithAServiceErrorSignsOut() {
		// A stored password the service rejects makes the list show the error, clear the stored
		// user and return to sign-in.
		signedIn("stale1");
		ProjectListActivity a = start(ProjectListActivity.class);
		assertEquals("密码错误!", alertText());
		pressOk();
		assertNotNull(started(a, SignInActivity.class));
		assertEquals("", prefs("user").getString("strIDCard", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsKeepTheRememberChoiceAndLogoutReturnsToSignIn() {
		signedIn("abc123");
		prefs("xgpush").edit().putString("account", Util.getMD5(ID)).commit();
		ProjectListActivity list = start(ProjectListActivity.class);
		list.findViewById(R.id.rightview).performClick();
		Intent settingsIntent = started(list, SettingActivity.class);
		SettingActivity s = start(SettingActivity.class, settingsIntent);
		ImageView rem = (ImageView) s.findViewById(R.id.remimg);
		assertEquals(R.drawable.button_on, shadowOf(rem.getDrawable()).getCreatedFromResId());
		click(s, R.id.remPWD);
		assertEquals(0, prefs("user").getInt("rempwd", 1));
		assertEquals(R.drawable.button_close, shadowOf(rem.getDrawable()).getCreatedFromResId());
		click(s, R.id.logout);
		assertTrue(s.isFinishing());
		assertEquals(1, shadowOf(s).getResultCode());
		assertFalse(prefs("user").contains("strIDCard"));
		assertNull(prefs("xgpush").getString("account", null));
		// Logout ends settings with result 1, and feeding that result to the list must send it to
		// sign-in.
		shadowOf(list).receiveResult(settingsIntent, 1, null);
		assertNotNull(started(list, SignInActivity.class));
	}
}
