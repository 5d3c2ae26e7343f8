/*
 * Robolectric tests of sign-in, registration and password reset, run against the web API
 * replacement that AppTest starts. Each test types into fields and clicks buttons, then uses
 * idleUntil to wait for a toast or a started activity. The replacement prints each request and
 * each SMS code to standard output. The tests redirect that output into console and search it, and
 * restoreConsole puts the real stream back after every test.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrolor.R;
import com.prinoza.ClearEditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty capture;
	 * requests() and sendCode read everything captured so far.
	 */
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Taken when the instance is built, before any setOut, so restoring gives back the stream in
	 * place when the test began.
	 */
	final PrintStream out = System.out;

	@After
	public void restoreConsole() {
		System.setOut(out);
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void waitForToast(String text) {
		// Only the latest toast is checked, so a matching toast already replaced by a later one is
		// not seen.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Tries to sign in from the profile tab's Login: the screen it opens, or null after the given toast. */
	static Intent signIn(String user, String password, String failure) throws Exception {
		// A fresh Login for every attempt, so typed text and state from an earlier try do not
		// carry over.
		Login login = launch(new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("wode", true));
		type(login, R.id.username, user);
		type(login, R.id.pwd, password);
		login.findViewById(R.id.btn).performClick();
		if (failure != null) {
			waitForToast(failure);
			// Takes the next queued start; a null result shows that the failed attempt opened no
			// screen.
			return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return nextStarted();
	}

	/** Taps the send-code button with the phone number: the code that the server sent, from its console. */
	String sendCode(Activity screen, int phoneField, String phone) {
		type(screen, phoneField, phone);
		// Capture must start before the click so the server's code line is caught; autoflush
		// writes each line at once.
		System.setOut(new PrintStream(console, true));
		screen.findViewById(R.id.fasongyanzhengma).performClick();
		// The phone number is part of the pattern, so codes sent to other numbers do not match.
		Pattern sent = Pattern.compile("SMS to " + phone + ": verification code (\\d{6})");
		idleUntil(() -> sent.matcher(console.toString()).find());
		// A new matcher searches from the start, so the first code sent to this number is
		// returned.
		Matcher code = sent.matcher(console.toString());
		code.find();
		return code.group(1);
	}

	String requests() {
		// Line ends are normalised so the "\n" in the asserted request lines matches on any
		// platform.
		return console.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void signInSavesTheAccountAndRefusesWrongInput() throws Exception {
		// Capture starts before any attempt, so the whole request log can be checked below.
		System.setOut(new PrintStream(console, true));
		// Empty user name, empty password and a wrong password each must give their toast and
		// start no screen.
		assertNull(signIn("", "123456", "请输入用户名"));
		assertNull(signIn("zhangsan", "", "请输入密码"));
		assertNull(signIn("zhangsan", "wrong", "用户名或者密码输入错误"));

		Intent opened = signIn("zhangsan", "123456", null);
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("wodelogin", false));
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(requests().contains("web API: POST https://www.shop.example/index.php/home/api/login\n"));
		// Nothing printed during sign-in may contain the word password.
		assertFalse(requests().contains("password"));
		// After success, the user name is saved alone in xingliuser.txt and the real name in the
		// "yourname" preferences.
		assertEquals("zhangsan", new String(Files.readAllBytes(app.getFileStreamPath("xingliuser.txt").toPath())));
		assertEquals("张三", app.getSharedPreferences("yourname", 0).getString("realname", null));
		// The digest of "123456" must equal this fixed 32-digit hex string.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MdFive.MD5("123456"));

		// Opened without the "wode" extra; each link must start the class at the same index in
		// opens.
		Login login = launch(new Intent(app, Login.class));
		int[] links = { R.id.quxiao, R.id.forget, R.id.zhuce };
		Class<?>[] opens = { MainActivity.class, Wangjimima.class, Zhuce.class };
		for (int i = 0; i < 3; i++) {
			login.findViewById(links[i]).performClick();
			assertEquals(opens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void signInWithoutTheNetworkSaysSoAndStopsWaiting() throws Exception {
		// Binding port 0 and closing the socket leaves a port with nothing listening, so HTTPS
		// traffic through the proxy is refused. AppTest sets the proxy again before the next test.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		assertNull(signIn("zhangsan", "123456", "登录失败，请检查网络"));
		// The waiting dialog must have been dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theClearIconShowsWithTextAndFocusAndEmptiesTheField() throws Exception {
		Login login = launch(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		ClearEditText name = (ClearEditText) login.findViewById(R.id.username);
		name.setText("zhangsan");
		login.findViewById(R.id.pwd).requestFocus();
		assertNull(name.getCompoundDrawables()[2]);
		name.requestFocus();
		assertTrue(name.getCompoundDrawables()[2] != null);
		long t = SystemClock.uptimeMillis();
		// Two pixels inside the right padding edge, which lies within the icon's hit range.
		float x = name.getWidth() - name.getPaddingRight() - 2;
		name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		name.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 10, 0));
		assertEquals("", name.getText().toString());
		// Clearing the text also fires the text watcher, which hides the icon.
		assertNull(name.getCompoundDrawables()[2]);
	}

	@Test
	public void registerWithTheSentCodeThenSignIn() throws Exception {
		Zhuce register = launch(new Intent(RuntimeEnvironment.getApplication(), Zhuce.class));
		TextView send = (TextView) register.findViewById(R.id.fasongyanzhengma);
		String code = sendCode(register, R.id.phonenumthis, "13900000009");
		// During the countdown the button is disabled and shows the remaining seconds.
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith("秒后重新获取"));
		// Clicked while disabled. After a second of looper time and a short real wait for network
		// threads, the console must hold exactly one "SMS to"; one occurrence splits into two
		// parts.
		send.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(300);
		assertEquals(1, console.toString().split("SMS to").length - 1);

		// A wrong code stays in place. Each refused case shows its toast at once, without waiting,
		// so these checks happen locally before any request.
		type(register, R.id.code, "x");
		String[][] refused = { { "", "pw1", "pw1", "请输入手机号码" }, { "13900000009", "", "", "请输入密码" },
				{ "13900000009", "pw1", "pw2", "两次密码输入不一致" } };
		for (String[] r : refused) {
			type(register, R.id.phonenumthis, r[0]);
			type(register, R.id.pwd, r[1]);
			type(register, R.id.repwd, r[2]);
			register.findViewById(R.id.oksub).performClick();
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		// With every field valid, the server refuses the wrong code, which shows as a failure
		// toast.
		type(register, R.id.repwd, "pw1");
		type(register, R.id.user, "wangwu");
		register.findViewById(R.id.oksub).performClick();
		waitForToast("注册失败");
		// With the real code, registration opens Login, and the new account can then sign in.
		type(register, R.id.code, code);
		register.findViewById(R.id.oksub).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(requests().contains("web API: POST https://www.app-server.example/index.php/home/api/pcode\n"));
		assertTrue(requests().contains("web API: POST https://www.app-server.example/index.php/home/api/reg\n"));
		assertEquals(MainActivity.class.getName(), signIn("wangwu", "pw1", null).getComponent().getClassName());

		// Sixty seconds of looper time end the countdown and reset the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(send.isEnabled());
		assertEquals("发送验证码", send.getText().toString());
	}

	@Test
	public void resetThePasswordWithTheSentCode() throws Exception {
		Wangjimima reset = launch(new Intent(RuntimeEnvironment.getApplication(), Wangjimima.class));
		// After the reset, the account's old password is refused and the new one signs in.
		type(reset, R.id.code, sendCode(reset, R.id.phone, "13800000002"));
		type(reset, R.id.pwd, "newpass");
		type(reset, R.id.repwd, "newpass");
		reset.findViewById(R.id.oksub).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(requests().contains("web API: POST https://www.app-server.example/index.php/home/api/repass\n"));
		assertNull(signIn("lisi", "abc123", "用户名或者密码输入错误"));
		assertEquals(MainActivity.class.getName(), signIn("lisi", "newpass", null).getComponent().getClassName());
	}
}
