/*
 * Robolectric tests of registering, logging in and replacing a password, each run through the real
 * account screens against the backend. Accounts are made under new phone numbers from the shared
 * test helpers. Outcomes are checked through toasts, the form's error label, and the values a
 * login leaves in shared preferences. The two private readers fetch those values and the label.
 * submitNewPassword drives the form that the lost-password and change-password screens share.
 */
package com.quarevan.zhanetong.activity;

import static com.quarevan.zhanetong.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Reads a stored string with "" as the default, so a key that was never written compares equal
	 * to "".
	 */
	private static String stored(Activity activity, String key) {
		return (String) SharedPreferencesUtils.get(activity, key, "");
	}

	/**
	 * The register form reports its own input checks in this label, not in a toast.
	 */
	private static String error(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txt_error)).getText().toString();
	}

	/** Sets a new password for {@code phone} on the lost or changed password screen. */
	private static void submitNewPassword(Activity screen, String phone, String password) {
		// Both password fields get the same value, so the pair check passes and the backend's
		// answer alone decides the result.
		fillPhoneAndCode(screen, phone);
		type(screen, R.id.edit_pwd, password);
		type(screen, R.id.edit_repwd, password);
		tap(screen.findViewById(R.id.btn_submit));
	}

	@Test
	public void personalRegistersAndLogsInByPhone() throws Exception {
		String phone = freshPhone();
		register(false, phone, "user" + phone);
		LoginActivity login = login(false, phone, PASSWORD);
		waitForToast("登录成功");
		assertEquals(phone, stored(login, "phone"));
		assertEquals("user" + phone, stored(login, "username"));
		assertEquals(PASSWORD, stored(login, "password"));
		assertEquals("user" + phone, stored(login, "nickname"));
		// loginState holds the login answer as JSON; u_type is "1" for this personal account and
		// "2" for the exhibitor below.
		JSONObject state = new JSONObject(stored(login, "loginState"));
		assertEquals("1", state.getString("u_type"));
		assertEquals("个人信息", state.getJSONArray("list").getJSONObject(0).getString("title"));
	}

	@Test
	public void exhibitorRegistersAndLogsInByUsername() throws Exception {
		String phone = freshPhone();
		register(true, phone, "shop" + phone);
		// The exhibitor logs in by username, while the personal test uses the phone.
		LoginActivity login = login(true, "shop" + phone, PASSWORD);
		waitForToast("登录成功");
		assertEquals("shop" + phone, stored(login, "username"));
		assertEquals(phone, stored(login, "phone"));
		assertEquals("shop" + phone, stored(login, "companyname"));
		assertEquals("2", new JSONObject(stored(login, "loginState")).getString("u_type"));
		// the exhibitor account is not a personal one
		login(false, phone, PASSWORD);
		waitForToast("登录出错,请稍后重试");
	}

	@Test
	public void registerFormRefusesBadInput() {
		waitForBackend();
		Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each step fixes the previous error and provokes the next one. The assertions therefore
		// also fix the order of the checks: phone format, password pair, code, then whether the
		// phone matches the one the code was fetched for.
		type(activity, R.id.edit_phone, "12345");
		tap(activity.findViewById(R.id.btn_register));
		assertEquals("手机号格式不正确", error(activity));
		String phone = freshPhone();
		fillPhoneAndCode(activity, phone);
		type(activity, R.id.edit_pwd, PASSWORD);
		type(activity, R.id.edit_repwd, PASSWORD + "x");
		tap(activity.findViewById(R.id.btn_register));
		assertEquals("两次输入密码不一致", error(activity));
		type(activity, R.id.edit_repwd, PASSWORD);
		type(activity, R.id.edit_code, "x");
		tap(activity.findViewById(R.id.btn_register));
		assertEquals("验证码错误", error(activity));
		type(activity, R.id.edit_phone, freshPhone());
		tap(activity.findViewById(R.id.btn_register));
		assertEquals("输入手机号与获取验证码不匹配", error(activity));
	}

	@Test
	public void wrongPasswordShowsBackendMessage() {
		String phone = freshPhone();
		register(false, phone, "user" + phone);
		LoginActivity login = login(false, phone, "wrongpass");
		waitForToast("密码错误");
		// A refused login stores no loginState.
		assertEquals("", stored(login, "loginState"));
	}

	@Test
	public void lostPasswordIsReplaced() {
		String phone = freshPhone();
		register(true, phone, "shop" + phone);
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		tap(find.findViewById(R.id.txt_dealerPwd));
		submitNewPassword(find, phone, "newpass99");
		waitForToast("密码修改成功");
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Once replaced, the old password must be refused and the new one accepted.
		login(true, phone, PASSWORD);
		waitForToast("密码错误");
		login(true, phone, "newpass99");
		waitForToast("登录成功");
	}

	@Test
	public void lostPasswordOfAnUnknownNumberIsRefused() {
		waitForBackend();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		submitNewPassword(find, freshPhone(), "newpass99");
		waitForToast("登录出错,请稍后重试");
		// After the refusal, the latest dialog the screen opened must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loggedInUserChangesPassword() {
		String phone = loggedIn(false);
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		submitNewPassword(change, phone, "changed77");
		waitForToast("密码修改成功");
		// A successful change also rewrites the stored password; the refused change below must
		// leave it at PASSWORD.
		assertEquals("changed77", stored(change, "password"));
		login(false, phone, "changed77");
		waitForToast("登录成功");
	}

	@Test
	public void changingThePasswordOfAnUnknownNumberIsRefused() {
		loggedIn(false);
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		submitNewPassword(change, freshPhone(), "changed77");
		waitForToast("登录出错,请稍后重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(PASSWORD, stored(change, "password"));
	}

	@Test
	public void leftAccountScreensStopTheirCodeCountdown() {
		waitForBackend();
		for (Class<? extends Activity> screen : List.of(RegisterActivity.class, FindPwdActivity.class, ChangePasswordActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			fillPhoneAndCode(controller.get(), freshPhone());
			// The code button's text right after the code request; a countdown still running would
			// change it.
			String left = text(controller.get(), R.id.btn_getcode);
			controller.pause().stop().destroy();
			// After 4000 ms pass on the destroyed screen, the text must be unchanged; the
			// assertion message names the failing screen.
			pass(4000);
			assertEquals(screen.getSimpleName(), left, text(controller.get(), R.id.btn_getcode));
		}
	}
}
