/*
 * Drives the My tab fragment and a personal account's screens on Robolectric: login and logout,
 * the function tiles, profile edits, avatar upload, phone rebinding, orders, notices and help. Its
 * static helpers also serve ExhibitorTest. They tap a tile and return the started intent, press a
 * button in the latest dialog, run ChangeInfoActivity to a result, and open a loaded profile.
 * State passes between steps through SharedPreferencesUtils keys such as loginState, phone,
 * password, nickname and iconData. Results are fed back to the caller with receiveResult, and
 * asynchronous loads are awaited with waitUntil.
 */
package com.quarevan.zhanetong.fragment.my;

import static com.quarevan.zhanetong.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.*;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** The My tab and a personal account's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/** Taps the function tile titled {@code title}; returns the intent it started. */
	static Intent tile(FragmentActivity host, String title) {
		// Each tile is a group whose child at index 1 is its title text.
		ViewGroup tiles = (ViewGroup) host.findViewById(R.id.layout_function);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			ViewGroup tile = (ViewGroup) tiles.getChildAt(i);
			// The first tile with an exactly matching title is tapped and its started intent
			// returned.
			if (((TextView) tile.getChildAt(1)).getText().toString().equals(title)) {
				tap(tile);
				return shadowOf(host).getNextStartedActivity();
			}
		}
		// Reaching here means no tile carried the title, so the test fails with it named.
		throw new AssertionError("no tile " + title);
	}

	static String started(Intent intent) {
		// The greedy pattern removes everything up to the last dot:
		// "com.quarevan.zhanetong.activity.LoginActivity" becomes "LoginActivity".
		return intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** Taps a button of the dialog now showing. */
	static void inDialog(int id) {
		// Only the most recently created dialog is searched for the button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(id));
	}

		/** Runs a ChangeInfoActivity started by {@code intent}: types {@code value}, saves; returns its result. */
	static Intent changeInfo(Intent intent, String value, String toast) {
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
		type(change, R.id.edit_value, value);
		tap(change.findViewById(R.id.btn_save));
		// The toast is awaited before the result is read, so a failed save returns whatever result
		// the editor has set, which the tests expect to be null.
		waitForToast(toast);
		return shadowOf(change).getResultIntent();
	}

	static MineActivity profile() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// The profile is ready once linear_mine holds exactly one child.
		waitUntil("the profile", () -> ((ViewGroup) mine.findViewById(R.id.linear_mine)).getChildCount() == 1);
		return mine;
	}

	@Test
	public void myTabLogsInShowsFunctionsAndLogsOut() throws Exception {
		FragmentActivity host = host(new Fragment_my());
		// While logged out the tab offers the login button, which opens LoginActivity.
		assertEquals(View.VISIBLE, host.findViewById(R.id.btn_login).getVisibility());
		tap(host.findViewById(R.id.btn_login));
		assertEquals("LoginActivity", started(shadowOf(host).getNextStartedActivity()));

		String phone = loggedIn(false);
		host = host(new Fragment_my());
		// A fresh personal account is named "user" followed by its phone number.
		assertEquals("user" + phone, text(host, R.id.txt_username));
		String[][] screens = { { "个人信息", "MineActivity" }, { "修改密码", "ChangePasswordActivity" },
				{ "换绑手机", "ChangeInfoActivity" }, { "我的订单", "MyOrderActivity" },
				{ "帮助中心", "HelpCenterActivity" }, { "系统通知", "SystemNotiActivity" } };
		// A personal account sees exactly six tiles, each checked against its screen below.
		assertEquals(6, ((ViewGroup) host.findViewById(R.id.layout_function)).getChildCount());
		for (String[] screen : screens) {
			assertEquals(screen[1], started(tile(host, screen[0])));
		}
		tap(host.findViewById(R.id.img_icon));
		Intent show = shadowOf(host).getNextStartedActivity();
		assertEquals("ShowImage", started(show));
		ShowImage image = Robolectric.buildActivity(ShowImage.class, show).setup().get();
		waitUntil("the avatar", () -> ((ImageView) image.findViewById(R.id.img_show)).getDrawable() != null);

		tap(host.findViewById(R.id.relayout_exit));
		inDialog(R.id.btn_confirm);
		// Logging out clears the stored login state and phone and brings the login button back.
		assertEquals("", SharedPreferencesUtils.get(host, "loginState", ""));
		assertEquals("", SharedPreferencesUtils.get(host, "phone", ""));
		assertEquals(View.VISIBLE, host.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myTabCopesWithAnyAvatar() throws Exception {
		String phone = loggedIn(false);
		JSONObject state = new JSONObject((String) SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), "loginState", ""));
		// Removing the image field gives a login state without an avatar; the tab must still show
		// the user.
		state.remove("image");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "loginState", state.toString());
		assertEquals("user" + phone, text(host(new Fragment_my()), R.id.txt_username));
		// an avatar address that answers no picture
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "iconData", "http://expo.example/?m=app&c=app_my_data&a=app_help_center");
		Fragment_my my = new Fragment_my();
		host(my);
		// About three seconds of real time pass so the failed avatar fetch can come back while the
		// fragment is hosted.
		for (int i = 0; i < 30; i++) {
			pass(100);
			sleep(100);
		}
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		// Rounding a 200×100 bitmap yields a 100×100 square, the shorter side.
		Bitmap round = my.toRoundBitmap(wide);
		assertEquals(100, round.getWidth());
		assertEquals(100, round.getHeight());
		// The centre (50, 50) and the top edge (50, 1) lie inside the circle and stay red; the
		// corner (1, 1) lies outside and is fully transparent.
		assertEquals(Color.RED, round.getPixel(50, 50));
		assertEquals(Color.RED, round.getPixel(50, 1));
		assertEquals(0, round.getPixel(1, 1));
		// The profile screen's own rounding gives the same size and keeps the top edge inside the
		// circle.
		Bitmap profile = new MineActivity().toRoundBitmap(wide);
		assertEquals(100, profile.getWidth());
		assertEquals(Color.RED, profile.getPixel(50, 1));
	}

	@Test
	public void profileEditsAFieldAndUploadsAnAvatar() throws Exception {
		String phone = loggedIn(false);
		MineActivity mine = profile();
		assertEquals("个人信息", text(mine, R.id.txt_title));
		assertEquals("user" + phone, text(mine, R.id.txt1_nickname));
		// The middle four digits are masked: 13812345678 shows as 138****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(mine, R.id.txt1_phonelock));
		tap(mine.findViewById(R.id.relayout_nickname));
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals("用户昵称:", edit.getStringExtra("key"));
		shadowOf(mine).receiveResult(edit, Activity.RESULT_OK, changeInfo(edit, "小王", "修改成功"));
		assertEquals("小王", text(mine, R.id.txt1_nickname));
		// The new nickname is also written to the nickname preference.
		assertEquals("小王", SharedPreferencesUtils.get(mine, "nickname", ""));

		tap(mine.findViewById(R.id.img_icon));
		inDialog(R.id.btn_album);
		Intent album = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(mine).receiveResult(album, Activity.RESULT_OK, picked(mine));
		Intent crop = shadowOf(mine).getNextStartedActivity();
		Bitmap head = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		waitUntil("the avatar upload", () -> !"".equals(SharedPreferencesUtils.get(mine, "iconData", "")));
		// After the upload the avatar is a drawn bitmap, not a resource image.
		assertTrue(((ImageView) mine.findViewById(R.id.img_icon)).getDrawable() instanceof BitmapDrawable);

		MineActivity again = profile();
		assertEquals("小王", text(again, R.id.txt1_nickname));
		// A newly opened profile loads the uploaded avatar instead of the default icon.
		assertNotEquals(R.drawable.icon, shadowOf(((ImageView) again.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void avatarRefusedForAStaleLoginSaysSo() throws Exception {
		loggedIn(false);
		// A wrong stored password makes the server refuse the avatar upload.
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "password", "stale123");
		MineActivity mine = profile();
		tap(mine.findViewById(R.id.img_icon));
		inDialog(R.id.btn_album);
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivity(), Activity.RESULT_OK, picked(mine));
		Intent crop = shadowOf(mine).getNextStartedActivity();
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));
		waitForToast("密码错误");
	}

	@Test
	public void leavingTheEditorWithoutSavingKeepsTheProfile() {
		String phone = loggedIn(false);
		MineActivity mine = profile();
		tap(mine.findViewById(R.id.relayout_nickname));
		Intent edit = shadowOf(mine).getNextStartedActivity();
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, edit).setup().get();
		type(change, R.id.edit_value, "不保存");
		// The back arrow finishes the editor without saving.
		tap(change.findViewById(R.id.img_title_left));
		assertTrue(change.isFinishing());
		// Whatever result code and intent the editor left are handed back, and the profile must
		// not change.
		shadowOf(mine).receiveResult(edit, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals("user" + phone, text(mine, R.id.txt1_nickname));
	}

	@Test
	public void phoneIsRebound() {
		loggedIn(false);
		FragmentActivity host = host(new Fragment_my());
		Intent edit = tile(host, "换绑手机");
		assertEquals("手机绑定:", edit.getStringExtra("key"));
		String phone = freshPhone();
		shadowOf(host).receiveResult(edit, Activity.RESULT_OK, changeInfo(edit, phone, "修改成功"));
		// The new number replaces the phone preference and then logs in with the account's
		// password.
		assertEquals(phone, SharedPreferencesUtils.get(host, "phone", ""));
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(profile(), R.id.txt1_phonelock));
		login(false, phone, PASSWORD);
		waitForToast("登录成功");
	}

	@Test
	public void ordersListAndDetail() {
		loggedIn(false);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.list_myorder);
		// The account's orders load asynchronously; the list holds two rows once loaded.
		waitUntil("the orders", () -> list.getChildCount() == 2);
		assertEquals("门票:展会门票(普通票)", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
		tap(list.getChildAt(0));
		Intent detail = shadowOf(orders).getNextStartedActivity();
		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		waitUntil("the order", () -> text(order, R.id.txt_code).startsWith("二维码编号:ZET"));
		assertEquals("下单时间:2024-05-06 10:12", text(order, R.id.txt_time));
		assertTrue(text(order, R.id.txt_note).contains("仅限2024-06-01至2024-06-05期间使用"));
		ImageView qr = (ImageView) order.findViewById(R.id.img_code);
		// The QR picture is loaded after the text, replacing the default_pic_1 placeholder.
		waitUntil("the QR image", () -> shadowOf(qr.getDrawable()).getCreatedFromResId() != R.drawable.default_pic_1);
	}

	@Test
	public void ordersThatCannotBeLoadedSaySo() {
		// No account is logged in, so only the backend is awaited.
		waitForBackend();
		// no account is logged in: the server knows no such account, nor the order
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitForToast("登录出错,请稍后重试");
		waitUntil("the failed list", () -> "加载失败,点击重试".equals(loadingState(orders)));
		// "0-1" names no stored order.
		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("did", "0-1")).setup().get();
		waitForToast("订单不存在");
		waitUntil("the failed order", () -> "加载失败,点击重试".equals(loadingState(order)));
	}

	@Test
	public void noticesAndHelpText() {
		waitForBackend();
		SystemNotiActivity notices = Robolectric.buildActivity(SystemNotiActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.list_look);
		waitUntil("the notices", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Each notice line is its date followed by its text.
		assertEquals("2024-05-10 展会将于6月1日开幕,请提前办理展证。", list.getAdapter().getItem(1));
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		waitUntil("the help text", () -> text(help, R.id.txt_content).contains("如何购买门票?"));
		// The help content is shown as text with its HTML paragraph tags removed.
		assertTrue(!text(help, R.id.txt_content).contains("<p>"));
	}

	@Test
	public void changeInfoRefusesBadValuesAndStaleLogins() throws Exception {
		// Two accounts are created; the first one's phone is kept to test a number that is already
		// taken.
		String other = loggedIn(false);
		loggedIn(false);
		// An empty value and a malformed number are refused before any server check.
		Intent edit = new Intent().putExtra("key", "手机绑定:").putExtra("value", "");
		changeInfo(edit, "", "内容不能为空");
		changeInfo(edit, "1234", "手机号格式不正确");
		// A refused save gives the caller no result intent.
		assertEquals(null, changeInfo(edit, other, "该手机号已注册"));
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "password", "stale123");
		assertEquals(null, changeInfo(new Intent().putExtra("key", "用户邮箱:"), "a@b.cn", "密码错误"));
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "password", PASSWORD);
		// With the right password saved again, the new value comes back in the changeInfo extra.
		assertEquals("a@b.cn", changeInfo(new Intent().putExtra("key", "用户邮箱:"), "a@b.cn", "修改成功").getStringExtra("changeInfo"));
	}
}
