/*
 * Drives the login, registration and person-centre screens against the local server and checks
 * what the screens show as well as the login state held in CommonData. Each test types into fields
 * and clicks buttons as a user would, then waits through the ServerBacked helpers for the next
 * screen, a toast or a dialog. ServerBacked logs the user out before each test, so every test
 * starts logged out.
 */
package com.telvezo.youjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;

import org.junit.Test;

public class AccountTest extends ServerBacked {

	/**
	 * Opens a fresh login screen, fills both fields and clicks login; the request runs in the
	 * background, so callers must then wait for its outcome.
	 */
	private static ServiceLoginActivity loginWith(Intent intent, String user, String password) {
		ServiceLoginActivity login = open(ServiceLoginActivity.class, intent);
		((EditText) login.findViewById(R.id.etName_login)).setText(user);
		((EditText) login.findViewById(R.id.etPasswrod_login)).setText(password);
		login.findViewById(R.id.btnLogin_login).performClick();
		return login;
	}

	@Test
	public void loginOpensThePersonCentreAndRemembersThePassword() throws Exception {
		ServiceLoginActivity login = loginWith(new Intent(), USER, PASSWORD);
		waitForStarted(login, ServicePersonCentre.class);
		assertTrue(CommonData.issIsLogin());
		assertEquals(USER, CommonData.getsUserId());
		assertTrue(login.isFinishing());

		// A second login screen should open with both fields already filled from the saved
		// credentials.
		ServiceLoginActivity again = open(ServiceLoginActivity.class, new Intent());
		assertEquals(USER, text(again, R.id.etName_login));
		assertEquals(PASSWORD, text(again, R.id.etPasswrod_login));
	}

	@Test
	public void anUncheckedBoxKeepsNoPassword() throws Exception {
		ServiceLoginActivity login = open(ServiceLoginActivity.class, new Intent());
		((CheckBox) login.findViewById(R.id.check_box)).setChecked(false);
		((EditText) login.findViewById(R.id.etName_login)).setText(USER);
		((EditText) login.findViewById(R.id.etPasswrod_login)).setText(PASSWORD);
		login.findViewById(R.id.btnLogin_login).performClick();
		waitForStarted(login, ServicePersonCentre.class);
		// With the box cleared, no stored preference value may equal the password, whatever key it
		// is under.
		assertFalse(login.getSharedPreferences("SavePWD", 0).getAll().containsValue(PASSWORD));
	}

	@Test
	public void loginFromABookingGoesOnToTheBooking() throws Exception {
		PersonInfo person = new PersonInfo();
		person.employeeId = "YJ20140001";
		// The person and buyActivity extras make login continue to booking, carrying the same
		// person on.
		ServiceLoginActivity login = loginWith(new Intent().putExtra("person", person)
				.putExtra("buyActivity", true), USER, PASSWORD);
		Intent buy = waitForStarted(login, ServiceBuyActivity.class);
		assertEquals("YJ20140001", ((PersonInfo) buy.getParcelableExtra("person")).employeeId);
	}

	@Test
	public void loginRejectsEmptyFieldsBadNumbersAndWrongPasswords() throws Exception {
		// Each case waits for its own toast before the next: an empty password, a five-digit
		// number, a wrong password, then a number the server does not know.
		loginWith(new Intent(), USER, "");
		waitForToast("请输入用户名或密码!");
		loginWith(new Intent(), "12345", PASSWORD);
		waitForToast("请输入正确的手机号码!");
		ServiceLoginActivity login = loginWith(new Intent(), USER, "654321");
		waitForToast("密码错误");
		loginWith(new Intent(), "13900000001", PASSWORD);
		waitForToast("用户不存在");
		assertFalse(CommonData.issIsLogin());
		// None of the attempts logs the user in, and the last login screen stays open.
		assertFalse(login.isFinishing());
	}

	private static ServiceRegistActivity register(String user, String password, String again) {
		ServiceRegistActivity regist = open(ServiceRegistActivity.class, new Intent());
		((EditText) regist.findViewById(R.id.etName_regist)).setText(user);
		((EditText) regist.findViewById(R.id.etPasswrod_regist)).setText(password);
		((EditText) regist.findViewById(R.id.etPasswrod_sure_regist)).setText(again);
		regist.findViewById(R.id.btnRegist_fast).performClick();
		return regist;
	}

	@Test
	public void registeringLogsTheNewUserIn() throws Exception {
		final ServiceRegistActivity regist = register("13900000002", "abcdef", "abcdef");
		// Registration counts as done once the screen finishes.
		waitFor(() -> regist.isFinishing());
		assertTrue(CommonData.issIsLogin());
		assertEquals("13900000002", CommonData.getsUserId());
	}

	@Test
	public void registeringChecksTheNumberThePasswordsAndTakenNumbers() throws Exception {
		// Ten digits starting with 2 fail the number check; five and twenty-one letters fall
		// outside six to twenty; then the two passwords differ; then USER is already registered.
		register("2390000000", "abcdef", "abcdef");
		waitForToast("请输入正确的手机号码");
		register("13900000002", "abcde", "abcde");
		waitForToast("密码长度由6——20");
		register("13900000002", "abcdefghijklmnopqrstu", "abcdefghijklmnopqrstu");
		waitForToast("密码长度由6——20");
		register("13900000002", "abcdef", "abcdeg");
		waitForToast("密码不一致");
		ServiceRegistActivity regist = register(USER, "abcdef", "abcdef");
		waitForToast("该号码已注册");
		assertFalse(CommonData.issIsLogin());
		assertFalse(regist.isFinishing());
		// nothing listens on port 1
		System.setProperty("http.proxyPort", "1");
		regist = register("13900000003", "abcdef", "abcdef");
		waitForToast("网络连接失败,请重试!");
		assertFalse(CommonData.issIsLogin());
		assertFalse(regist.isFinishing());
	}

	@Test
	public void personCentreShowsTheUserAndLogsOut() throws Exception {
		login();
		ServicePersonCentre centre = open(ServicePersonCentre.class, new Intent());
		// The label carries two spaces between the prefix and the number.
		assertEquals("用户名:  " + USER, text(centre, R.id.tvUserId_mycentre));

		centre.findViewById(R.id.btnExit_mycentre).performClick();
		// Confirming the logout dialog clears the user id and closes the centre.
		press("你确定要退出登陆状态？", DialogInterface.BUTTON_POSITIVE);
		assertFalse(CommonData.issIsLogin());
		assertEquals("", CommonData.getsUserId());
		assertTrue(centre.isFinishing());
	}
}
