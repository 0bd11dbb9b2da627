/*
 * Exercises login, registration and provider sign-in against the stub server's user API. Each test
 * reaches its screen the way the app does: it awaits a started-activity intent, checks it and
 * builds it as an activity, since Robolectric only records starts. Success shows as the screen
 * finishing and the account on GameHallApplication.instance being set. Refusals show as toasts,
 * some raised before any request and some carrying the server's message.
 */
package com.caltedex.simplehall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.caltedex.simplehall.OldSimpleHallActivity;
import com.caltedex.simplehall.R;
import com.caltedex.simplehall.model.GameHallApplication;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

/** The grid hall's login gate, log-in and registration against the user API. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void logsInWithTheStoredPassword() throws Exception {
		LoginActivity login = login();
		// Login ends by finishing the screen, and the entered name and password become the
		// application's account.
		logIn(login, "player1", "secret1");
		finished(login);
		assertEquals("player1", GameHallApplication.instance.account.getUserName());
		assertEquals("secret1", GameHallApplication.instance.account.getPassword());
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
		LoginActivity login = login();
		// A name of one space counts as empty. This toast and the next are checked right after the
		// click without waiting, so both are raised before any request.
		logIn(login, " ", "secret1");
		assertEquals(login.getString(R.string.toast_username_empty), ShadowToast.getTextOfLatestToast());
		logIn(login, "player1", "");
		assertEquals(login.getString(R.string.toast_username_pwd_error), ShadowToast.getTextOfLatestToast());
		logIn(login, "player1", "wrong");
		// This is the server's own message, shown only after its reply, so the test waits for it.
		// The screen stays open.
		toasted("密码错误");
		assertFalse(login.isFinishing());
	}

	@Test
	public void registersANewNameAndClosesTheLogin() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btn_reg).performClick();
		RegisterActivity reg = open(login, RegisterActivity.class);
		// A new name is used each run, since a taken name such as player1 is refused.
		String name = "p" + System.nanoTime();
		register(reg, name, "pw");
		finished(reg);
		// A successful registration also finishes the login screen that opened it.
		assertTrue(login.isFinishing());
		assertEquals(name, GameHallApplication.instance.account.getUserName());
	}

	@Test
	public void aTakenNameOrAnEmptyPasswordIsRefused() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btn_reg).performClick();
		RegisterActivity reg = open(login, RegisterActivity.class);
		register(reg, "player1", "pw");
		toasted("用户名已被注册");
		register(reg, "p" + System.nanoTime(), "");
		// The server's message is shown joined to the toast_reg_fail string.
		toasted("密码不能为空，" + reg.getString(R.string.toast_reg_fail));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void aProviderUserRegistersOnceThenIsKnown() throws Exception {
		// A hall opened with username and token extras goes to registration with the name already
		// filled in.
		Intent sns = new Intent().putExtra("username", "fan" + System.nanoTime()).putExtra("token", "t1");
		OldSimpleHallActivity hall = Robolectric.buildActivity(OldSimpleHallActivity.class, sns).setup().get();
		RegisterActivity reg = open(hall, RegisterActivity.class);
		assertEquals(sns.getStringExtra("username"), ((TextView) reg.findViewById(R.id.username)).getText().toString());
		register(reg, sns.getStringExtra("username"), "pw");
		finished(reg);

		// The account is cleared so the second hall has to obtain it itself. With the name now
		// known, the hall logs in without opening any screen.
		GameHallApplication.instance.account = null;
		final OldSimpleHallActivity again = Robolectric.buildActivity(OldSimpleHallActivity.class, sns).setup().get();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameHallApplication.instance.account != null;
			}
		});
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backOnTheLoginAsksBeforeQuitting() throws Exception {
		LoginActivity login = login();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Back does not quit at once. It shows a dialog titled with dialog_confirm_exit_app, and
		// the dialog's positive button finishes the login.
		assertEquals(login.getString(R.string.dialog_confirm_exit_app), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finished(login);
	}

	/** The grid hall without a user sends it to the login screen. */
	private static LoginActivity login() throws Exception {
		return open(Robolectric.buildActivity(OldSimpleHallActivity.class).setup().get(), LoginActivity.class);
	}

	/**
	 * Waits for the next started activity, checks its class and builds that screen from the same
	 * intent. getNextStartedActivity also removes the intent from Robolectric's queue, so a later
	 * call sees only a later start.
	 */
	private static <T extends Activity> T open(final Activity from, Class<T> screen) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void logIn(LoginActivity login, String name, String password) {
		((TextView) login.findViewById(R.id.username)).setText(name);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * The nickname is always the same fixed value; only the name and password vary between calls.
	 */
	private static void register(RegisterActivity reg, String name, String password) {
		((TextView) reg.findViewById(R.id.username)).setText(name);
		((TextView) reg.findViewById(R.id.reg_password)).setText(password);
		((TextView) reg.findViewById(R.id.reg_nickname)).setText("昵称");
		reg.findViewById(R.id.regButton).performClick();
	}

	/**
	 * finished and toasted wait through Idle, since both depend on replies handled on the main
	 * looper.
	 */
	private static void finished(final Activity screen) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	private static void toasted(final String text) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
