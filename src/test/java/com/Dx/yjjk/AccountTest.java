/*
 * Robolectric tests of the account screens reached from MeActivity: register, log in, log out,
 * change password, and the handling of bad server replies. Each test drives real activities with
 * click and type, waits for their asynchronous toasts, and checks the started Intents with follow.
 * follow records each Intent in lastIntent so that results can be passed back with receiveResult.
 * register, login and post reach the same server directly to create accounts or check passwords
 * without the UI.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, log out and change the password, all reached from MeActivity (MyTab's MeTab). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The Intent of the screen last followed with follow(), to hand its result back. */
	static Intent lastIntent;

	@Before
	public void setUp() {
		// Runs before each test so the screens' network calls get answers.
		TestSupport.startServer();
	}

	@Test
	public void registerFromLoginLogsTheNewUserIn() {
		// setup() takes the activity through create, start and resume.
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		click(me, R.id.button_login);
		LoginActivity login = follow(me, LoginActivity.class, 2001);
		// Saved because the next follow overwrites lastIntent, and Me's result must be delivered
		// against this Intent.
		Intent toLogin = lastIntent;
		click(login, R.id.button_reg);
		RegActivity reg = follow(login, RegActivity.class, 2008);
		click(reg, R.id.button_reg);
		// The checks come in order: empty fields, an empty repeat, a mismatch (whose expected text
		// ends with a space), then a name the server already holds.
		toast("用户名和密码不能为空");
		// nanoTime keeps the name unique across runs, so the final attempt does not hit the
		// taken-name case.
		String name = "reg" + System.nanoTime();
		type(reg, R.id.EditText_UserName, name);
		type(reg, R.id.EditText_pwd, "pw1");
		click(reg, R.id.button_reg);
		toast("请重新填写密码");
		type(reg, R.id.EditText_repwd, "pw2");
		click(reg, R.id.button_reg);
		toast("两次密码填写不一致 ");
		type(reg, R.id.EditText_UserName, "test");
		type(reg, R.id.EditText_repwd, "pw1");
		click(reg, R.id.button_reg);
		toast("用户名“test”已被注册");
		type(reg, R.id.EditText_UserName, name);
		click(reg, R.id.button_reg);
		// The reply arrives from background work, so the test waits for the screen to finish.
		TestSupport.waitUntil(reg::isFinishing);
		assertEquals(reg.getString(R.string.reg_ok), ShadowToast.getTextOfLatestToast());
		ShadowActivity r = shadowOf(reg);
		assertEquals(Activity.RESULT_OK, r.getResultCode());
		assertEquals(name, r.getResultIntent().getStringExtra("UserName"));
		// The returned user id must equal what the server's login gives for the same credentials.
		assertEquals(login(name, "pw1"), r.getResultIntent().getIntExtra("yygh_userid", 0));
		// Hands RegActivity's result to LoginActivity, which then finishes with RESULT_OK itself.
		shadowOf(login).receiveResult(lastIntent, r.getResultCode(), r.getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Delivering login's result to Me must swap the login buttons for the user header.
		shadowOf(me).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertHeader(me, name);
	}

	@Test
	public void loginFromARowThenTheRowOpens() {
		String name = "login" + System.nanoTime();
		int uid = register(name, "pw");
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		click(me, R.id.Patient_layout);
		// Logged out, the patient row shows a toast and opens login with request code 1004 instead
		// of the patient screen.
		assertEquals(me.getString(R.string.you_mast_login), ShadowToast.getTextOfLatestToast());
		LoginActivity login = follow(me, LoginActivity.class, 1004);
		click(login, R.id.button_login);
		toast("用户名和密码不能为空");
		type(login, R.id.EditText_UserName, name);
		type(login, R.id.EditText_pwd, "wrong");
		click(login, R.id.button_login);
		toast(login.getString(R.string.login_error));
		type(login, R.id.EditText_pwd, "pw");
		click(login, R.id.button_login);
		TestSupport.waitUntil(login::isFinishing);
		assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(uid, shadowOf(login).getResultIntent().getIntExtra("yygh_userid", 0));
		// Login stores a sign, the MD5 of the user id followed by YJJK, next to the id; the last
		// test shows that GetCurUserID needs it.
		assertEquals(MD5.getMD5((uid + "YJJK").getBytes()), MyPreferences.GetUserSign(login, ""));
		assertEquals(uid, MyPreferences.GetCurUserID(login, 0));
		shadowOf(me).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertHeader(me, name);
		// After the result, Me goes on to the row's target, MyPatientActivity in MyPatientManage
		// mode.
		Intent next = shadowOf(me).getNextStartedActivity();
		assertEquals(MyPatientActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MyPatientManage", next.getStringExtra("Moden"));
	}

	@Test
	public void logoutShowsTheLoginButtonsAgain() {
		Context app = RuntimeEnvironment.getApplication();
		// Seeds a logged-in user through the preference setters, so the header shows at startup.
		MyPreferences.PutCurUserID(app, 1);
		MyPreferences.PutCurUserName(app, "test");
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		assertHeader(me, "test");
		click(me, R.id.button_UserOut);
		assertEquals(View.VISIBLE, me.findViewById(R.id.btn_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.CurUser_layout).getVisibility());
		assertEquals(0, MyPreferences.GetCurUserID(me, 0));
	}

	@Test
	public void changePasswordThenBackOnMe() {
		String name = "pwd" + System.nanoTime();
		int uid = register(name, "old");
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		click(me, R.id.mmxg_layout);
		// Logged out, the password row goes through login with request code 1006.
		LoginActivity login = follow(me, LoginActivity.class, 1006);
		type(login, R.id.EditText_UserName, name);
		type(login, R.id.EditText_pwd, "old");
		click(login, R.id.button_login);
		TestSupport.waitUntil(login::isFinishing);
		shadowOf(me).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// after the login the password screen opens as before
		EditPwdActivity edit = follow(me, EditPwdActivity.class, -1);
		click(edit, R.id.button_save);
		// Each missing or mismatched field gets its own message, checked in this order.
		toast("请输入旧密码");
		type(edit, R.id.EditText_oldpwd, "bad");
		click(edit, R.id.button_save);
		toast("请输入新密码");
		type(edit, R.id.EditText_newpwd, "new");
		click(edit, R.id.button_save);
		toast("请重新输入新密码");
		type(edit, R.id.EditText_renewpwd, "other");
		click(edit, R.id.button_save);
		toast("两次密码输入不一致");
		type(edit, R.id.EditText_renewpwd, "new");
		click(edit, R.id.button_save);
		// Login with the new password still returns 0, so a rejected change leaves the account as
		// it was.
		toast("原密码错误");
		assertEquals(0, login(name, "new"));
		type(edit, R.id.EditText_oldpwd, "old");
		click(edit, R.id.button_save);
		TestSupport.waitUntil(edit::isFinishing);
		assertEquals(edit.getString(R.string.Save_ok), ShadowToast.getTextOfLatestToast());
		// The new password now logs in as the same user.
		assertEquals(uid, login(name, "new"));
		// logged in, the row opens the screen without a request code (not 1006): the finished
		// change returns nothing to MeActivity, so the user is back on it
		click(me, R.id.mmxg_layout);
		follow(me, EditPwdActivity.class, -1);
	}

	/** A failed or malformed reply ends the wait of register, log-in and password change with a message. */
	@Test
	public void badRepliesCloseTheWaitWithAMessage() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.EditText_UserName, "bad" + System.nanoTime());
		type(reg, R.id.EditText_pwd, "pw");
		type(reg, R.id.EditText_repwd, "pw");
		// Each screen gets a different failure, ERROR_PAGE or an empty body; both must end in
		// http_error.
		badReply(reg, R.id.button_reg, "/interface/DIFRegister.aspx", TestSupport.ERROR_PAGE, R.string.http_error);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.EditText_UserName, "test");
		type(login, R.id.EditText_pwd, "123456");
		badReply(login, R.id.button_login, "/interface/DIFSingin.aspx", "", R.string.http_error);
		EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
		type(edit, R.id.EditText_oldpwd, "123456");
		type(edit, R.id.EditText_newpwd, "654321");
		type(edit, R.id.EditText_renewpwd, "654321");
		badReply(edit, R.id.button_save, "/interface/difxgmm.aspx", TestSupport.ERROR_PAGE, R.string.http_error);
		// A failed change keeps the password screen open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void storedUserIdWithoutItsSignReadsZero() {
		Context app = RuntimeEnvironment.getApplication();
		// Writes only the id, without PutCurUserID, so no matching sign exists and the id reads as
		// 0.
		app.getSharedPreferences("YJJK", 0).edit().putInt("CurUserID", 7).commit();
		assertEquals(0, MyPreferences.GetCurUserID(app, 0));
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.btn_layout).getVisibility());
		MyPreferences.PutCurUserID(app, 7);
		assertEquals(7, MyPreferences.GetCurUserID(app, 0));
		// the sign of another ID does not pass either
		app.getSharedPreferences("YJJK", 0).edit().putInt("CurUserID", 8).commit();
		assertEquals(0, MyPreferences.GetCurUserID(app, 0));
	}

	static void assertHeader(MeActivity me, String name) {
		assertEquals(View.GONE, me.findViewById(R.id.btn_layout).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.CurUser_layout).getVisibility());
		assertEquals(name, ((TextView) me.findViewById(R.id.textView_CurUserName)).getText().toString());
	}

	/** Starts the screen the user was sent to from 'from' (requestCode -1: started without one). */
	static <T extends Activity> T follow(Activity from, Class<T> cls, int requestCode) {
		// Takes the next started Intent, so successive calls check the screens in the order they
		// were opened; startActivity reports request code -1.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		lastIntent = next.intent;
		return Robolectric.buildActivity(cls, next.intent).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the button with the server answering body to path, then the message shows and no dialog waits on. */
	static void badReply(Activity a, int button, String path, String body, int message) {
		// Queues body as the server's next answer to path, so only this tap gets the bad reply.
		standin.StandInServer.answerNext(path, body);
		// Cleared so an earlier identical toast cannot satisfy the wait.
		ShadowToast.reset();
		click(a, button);
		toast(a.getString(message));
		// The wait dialog must be closed after the error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static void toast(String text) {
		// Waits rather than asserting at once, because the toast can appear after background work
		// ends.
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A fresh account on the stand-in server; returns its user id. */
	static int register(String name, String pwd) {
		return post("DIFRegister", name, pwd, "RegisterData", "Userid");
	}

	/** The user id the server's login gives name/pwd, 0 if refused. */
	static int login(String name, String pwd) {
		return post("DIFSingin", name, pwd, "UserData", "yygh_userid");
	}

	private static int post(String page, String name, String pwd, String key, String field) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("loginName", name);
		p.put("loginpassword", pwd);
		try {
			JSONObject o = new JSONObject(HttpUtil.HttpPost("http://203.0.113.10/interface/" + page + ".aspx", "utf-8", p));
			// An empty array under key, as on a refused login, gives 0; otherwise the value is
			// field of the first object.
			return o.getJSONArray(key).length() == 0 ? 0 : o.getJSONArray(key).getJSONObject(0).getInt(field);
		} catch (Exception e) {
			// Any network or JSON failure fails the calling test.
			throw new RuntimeException(e);
		}
	}
}
