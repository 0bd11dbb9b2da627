/*
 * Drives the account screens through Robolectric against StubServer: login, registration, password
 * reset, profile edits, settings, in-app registration, feedback and phone binding. Each test
 * builds activities with open, fills fields with type, and reads the answer from the toast that a
 * click produces. It then checks the local database through the db helper and the rows StubServer
 * recorded, which last reads back. StubServer is started once for the whole class. The one test
 * that stops it restarts it in a finally block so the tests after it still reach the server. Tests
 * that need a logged-in user save one through saveUserInfo themselves.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.LaunchActivity;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.renmeza.mobile.jrwz.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Built on the Robolectric application, so it reads the same stored account that the
	 * activities write after login. JUnit creates a new instance of the class for each test.
	 */
	private final MySQliteOpenHelper db = new MySQliteOpenHelper(RuntimeEnvironment.getApplication());

	/**
	 * Runs once before any test in the class; every network action clicked below depends on the
	 * server being up.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void logsInByEmailOrPhoneAndRefusesAWrongOrEmptyPassword() throws Exception {
		// LaunchActivity is set up once before logging in; a fresh one opened after login must
		// hide its btn_lan_2 button.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Log1Activity login = open(Log1Activity.class, null);
		type(login, R.id.usename, "zhang@mail.example");
		// The password field is still empty here, so the expected toast is the password_not_null
		// resource text.
		assertEquals(login.getString(R.string.password_not_null), toast(login, R.id.btn_lan_2));
		type(login, R.id.usepassword, "wrong");
		// A wrong password gets a literal message that differs from the empty-password case.
		assertEquals("密码错误", toast(login, R.id.btn_lan_2));
		type(login, R.id.usepassword, "secret1");
		assertEquals("登录成功！", toast(login, R.id.btn_lan_2));
		// A successful login starts MainActivity and stores the account's own name and id, not the
		// email that was typed.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", db.getUsername());
		assertEquals("1", db.getUserid());
		assertEquals(View.GONE, open(LaunchActivity.class, null).findViewById(R.id.btn_lan_2).getVisibility());

		// Second login, by phone number: the telephone is stored as typed and the user name comes
		// from the matching account.
		login = open(Log1Activity.class, null);
		type(login, R.id.usename, "13812345678");
		type(login, R.id.usepassword, "secret2");
		assertEquals("登录成功！", toast(login, R.id.btn_lan_2));
		assertEquals("13812345678", db.getTelephone());
		assertEquals("lisi88", db.getUsername());
	}

	@Test
	public void registersWithAnEmailOrAPhoneButNotATakenName() throws Exception {
		Reg1Activity reg = open(Reg1Activity.class, null);
		// With both fields empty, username_not_null is the first check to fail.
		assertEquals(reg.getString(R.string.username_not_null), toast(reg, R.id.btn_lan_2));
		type(reg, R.id.usename, "13812345678");
		type(reg, R.id.usepassword, "abc123");
		// A phone number that already belongs to an account is refused as taken.
		assertEquals("用户名已存在", toast(reg, R.id.btn_lan_2));

		// Only the user name changes; the password typed earlier stays in its field. An email
		// registration stores the email as the real name and records a mail row addressed to it.
		type(reg, R.id.usename, "zhao@mail.example");
		assertEquals("注册成功，请您在24小时内查收验证邮件！", toast(reg, R.id.btn_lan_2));
		assertEquals("zhao@mail.example", db.getRealname());
		assertEquals("zhao@mail.example", last("mail").get("to"));

		// A fresh screen for the phone path: it stores the telephone, goes straight to
		// MainActivity, and the server's ucuser row keeps the password as typed.
		reg = open(Reg1Activity.class, null);
		type(reg, R.id.usename, "15800000001");
		type(reg, R.id.usepassword, "abc123");
		assertEquals("注册成功", toast(reg, R.id.btn_lan_2));
		assertEquals("15800000001", db.getTelephone());
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", last("ucuser").get("password"));
	}

	@Test
	public void resetMailsOnlyAKnownAddress() throws Exception {
		// Reset accepts only an email. A phone number gets a message checked by its prefix, and an
		// unknown address is refused. A registered address produces a mail row of kind reset sent
		// to it.
		ResetActivity reset = open(ResetActivity.class, null);
		type(reset, R.id.edt_phone, "13812345678");
		assertTrue(toast(reset, R.id.ll_reset).startsWith("平台暂不支持"));
		type(reset, R.id.edt_phone, "nobody@mail.example");
		assertEquals("该邮箱未注册", toast(reset, R.id.ll_reset));
		type(reset, R.id.edt_phone, "zhang@mail.example");
		assertEquals("修改密码邮件已发送，请您在24小时内查收！", toast(reset, R.id.ll_reset));
		assertEquals("reset", last("mail").get("kind"));
		assertEquals("zhang@mail.example", last("mail").get("to"));
	}

	@Test
	public void theProfileChangesNicknamePasswordPhoneAndEmail() throws Exception {
		// The second argument is what getUsername returns, the third the password that the
		// password edit checks, the fourth the user id.
		db.saveUserInfo("wangwu@mail.example", "wangwu", "secret3", "3", "", "wangwu@mail.example");
		MyInfoActivity info = open(MyInfoActivity.class, null);
		assertEquals("wangwu", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

		// Each edit opens PasswordActivity from a row of MyInfoActivity. A null old value skips
		// the old-password field, which only the password change fills.
		assertEquals("修改成功", edit(info, R.id.rl_changenk, null, "wangwu2"));
		assertEquals("wangwu2", db.getUsername());
		// The next call still succeeds with the original password, so this refused attempt changed
		// nothing.
		assertEquals("密码错误", edit(info, R.id.rl_changepwd, "nope", "secret33"));
		assertEquals("修改成功", edit(info, R.id.rl_changepwd, "secret3", "secret33"));
		assertEquals("secret33", db.getPassword());
		// A five-digit number fails the phone format check and is not stored.
		assertEquals("请输入正确的手机号", edit(info, R.id.rl_changephone, null, "12345"));
		assertEquals("修改成功", edit(info, R.id.rl_changephone, null, "13900000003"));
		assertEquals("13900000003", db.getTelephone());
		// Changing the email only records a verification mail; the two asserts after it show that
		// the nickname and phone from the earlier edits survive.
		assertEquals("邮箱修改成功，请您在24小时内查收验证邮件！", edit(info, R.id.rl_changemail, null, "wang5@mail.example"));
		assertEquals("wang5@mail.example", last("mail").get("to"));
		assertEquals("wangwu2", db.getUsername());
		assertEquals("13900000003", db.getTelephone());
	}

	@Test
	public void settingsShowTheUserAndVersionAndLogOut() throws Exception {
		db.saveUserInfo("zhang@mail.example", "zhangsan", "secret1", "1", "", "zhang@mail.example");
		SettingActivity settings = open(SettingActivity.class, null);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_userInfo).getVisibility());
		assertEquals("zhangsan", ((TextView) settings.findViewById(R.id.tx_username)).getText().toString());
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
		// The arrays are paired by index: each button must start the activity at the same index,
		// and null means its click starts nothing. rl_userbind is clicked after logout and must
		// open Log1Activity.
		int[] buttons = { R.id.rl_username, R.id.rl_about, R.id.rl_mywenz, R.id.rl_logout, R.id.rl_userbind };
		Class<?>[] screens = { MyInfoActivity.class, AboutActivity.class, MyUploadActivity.class, null, Log1Activity.class };
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(settings).getNextStartedActivity();
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own click started.
			assertEquals(screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
		// After logout the login row replaces the user row and the stored user name is empty.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_userlogin).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_userInfo).getVisibility());
		assertEquals("", db.getUsername());
	}

	@Test
	public void registersInTheAppAndReturnsTheName() throws Exception {
		RegistActivity reg = open(RegistActivity.class, null);
		type(reg, R.id.edt_username, "sunqi");
		type(reg, R.id.edt_pwd, "12345");
		type(reg, R.id.edt_email, "sunqi@mail.example");
		// A five-character password is one short of the 6 to 16 range.
		assertEquals(reg.getString(R.string.password_should_be_6_16), toast(reg, R.id.btn_register));
		type(reg, R.id.edt_pwd, "123456");
		// An email already held by an account is reported with the same taken message as a
		// duplicate name.
		type(reg, R.id.edt_email, "zhang@mail.example");
		assertEquals("用户名已存在", toast(reg, R.id.btn_register));
		type(reg, R.id.edt_email, "sunqi@mail.example");
		// Success is checked through the activity finishing, not a toast. It returns
		// REGIST_SUCCESS with the user name as an extra, and the server row holds the email.
		reg.findViewById(R.id.btn_register).performClick();
		finished(reg);
		assertEquals(RegistActivity.REGIST_SUCCESS, shadowOf(reg).getResultCode());
		assertEquals("sunqi", shadowOf(reg).getResultIntent().getStringExtra("username"));
		assertEquals("sunqi@mail.example", last("ucuser").get("email"));
	}

	@Test
	public void feedbackIsStoredWithTheUserAndTheFormCleared() throws Exception {
		db.saveUserInfo("zhang@mail.example", "zhangsan", "secret1", "1", "", "zhang@mail.example");
		FeedbackActivity feedback = open(FeedbackActivity.class, null);
		type(feedback, R.id.edt_description, "路灯坏了");
		// A description alone is not enough; an empty contact name gives contacts_name_not_null.
		assertEquals(feedback.getString(R.string.contacts_name_not_null), toast(feedback, R.id.btn_send_feedback));
		type(feedback, R.id.edt_username, "张三");
		type(feedback, R.id.edt_user_phone, "13812345678");
		assertEquals("感谢您的反馈！", toast(feedback, R.id.btn_send_feedback));
		// A sent feedback clears the description field.
		assertEquals("", ((EditText) feedback.findViewById(R.id.edt_description)).getText().toString());
		Map<String, String> stored = last("feedback");
		assertEquals("路灯坏了", stored.get("content"));
		// userid comes from the stored login (1), not from the form, and the row also carries
		// version 1.
		assertEquals("1", stored.get("userid"));
		assertEquals("1", stored.get("version"));
	}

	@Test
	public void bindsAPhoneWithCaptchaAndSmsCodeAndStaysLoggedIn() throws Exception {
		db.saveUserInfo("zhang@mail.example", "zhangsan", "secret1", "1", "", "zhang@mail.example");
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		final TelephoneActivity tel = open(TelephoneActivity.class, null);
		// Typing starts only once btn_refresh_telephone is enabled; the code typed later is read
		// from the latest captcha row on the server.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return tel.findViewById(R.id.btn_refresh_telephone).isEnabled();
			}
		});
		type(tel, R.id.edt_telephone, "15900000002");
		// A captcha of 0 produces a toast whose text is not checked, and the screen stays open.
		type(tel, R.id.edt_checkcode, "0");
		toast(tel, R.id.btn_get_telephone);
		assertFalse(tel.isFinishing());
		type(tel, R.id.edt_checkcode, last("captcha").get("code"));
		tel.findViewById(R.id.btn_get_telephone).performClick();
		finished(tel);
		// The started intent carries the typed number as the mobile extra and is passed unchanged
		// to build TelephoneActivity2.
		Intent next = shadowOf(tel).getNextStartedActivity();
		assertEquals("15900000002", next.getStringExtra("mobile"));

		final TelephoneActivity2 tel2 = Robolectric.buildActivity(TelephoneActivity2.class, next).setup().get();
		type(tel2, R.id.edt_msgcode, "000000");
		tel2.findViewById(R.id.btn_commit).performClick();
		// The wait for btn_commit to be enabled again marks the end of the rejected SMS check; the
		// screen must still be open afterwards.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return tel2.findViewById(R.id.btn_commit).isEnabled();
			}
		});
		assertFalse(tel2.isFinishing());
		type(tel2, R.id.edt_msgcode, last("sms").get("code"));
		tel2.findViewById(R.id.btn_commit).performClick();
		finished(tel2);
		// Binding stores the phone and the server's shakeuid but keeps the existing name and id,
		// so the user stays logged in.
		assertEquals("15900000002", db.getTelephone());
		assertEquals("zhangsan", db.getUsername());
		assertEquals("1", db.getUserid());
		assertEquals(last("shakeuser").get("shakeuid"), db.getShakeId());
	}

	@Test
	public void unsentFeedbackSaysSoAndKeepsTheForm() throws Exception {
		// Stopping the server makes the send fail. The finally block restarts it because the class
		// starts the server only once, in startServer.
		StubServer.stop();
		try {
			FeedbackActivity feedback = open(FeedbackActivity.class, null);
			type(feedback, R.id.edt_description, "路灯坏了");
			type(feedback, R.id.edt_username, "张三");
			type(feedback, R.id.edt_user_phone, "13812345678");
			// On failure the toast is send_fail_ and, unlike the success case, the description
			// text is kept.
			assertEquals(feedback.getString(R.string.send_fail_), toast(feedback, R.id.btn_send_feedback));
			assertEquals("路灯坏了", ((EditText) feedback.findViewById(R.id.edt_description)).getText().toString());
		} finally {
			StubServer.start();
		}
	}

	/**
	 * Clicks a profile row, then builds PasswordActivity from the intent that click started, so
	 * the edit's mode comes only from that intent. Returns the toast shown by btn_modify.
	 */
	private String edit(MyInfoActivity info, int row, String old, String value) throws Exception {
		info.findViewById(row).performClick();
		PasswordActivity edit = Robolectric.buildActivity(PasswordActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		if (old != null) {
			type(edit, R.id.edt_old_password, old);
		}
		type(edit, R.id.edt_new_password, value);
		return toast(edit, R.id.btn_modify);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup drives the activity through create, start and resume, so its views are ready. A
		// null intent gives the activity its default intent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the next toast. */
	private static String toast(Activity activity, int id) throws Exception {
		// The toast count is taken before the click so that an older toast with the same text
		// cannot end the wait. Idle.until is given a condition that turns true once the count
		// grows, and the text of the newest toast is returned.
		final int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns only once the activity reports it is finishing.
	 */
	private static void finished(final Activity activity) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/**
	 * Returns the most recent row StubServer recorded for the table. size and get run together
	 * under the list's own lock; an empty table makes get(-1) throw.
	 */
	private static Map<String, String> last(String table) {
		List<Map<String, String>> list = StubServer.table(table);
		synchronized (list) {
			return list.get(list.size() - 1);
		}
	}
}
