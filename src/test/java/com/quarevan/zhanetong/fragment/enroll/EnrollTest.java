/*
 * Robolectric tests of the enrolment screen and tab: the banner and countdown, the exhibitor form
 * Fragment_exhibitors, the visitor form Fragment_participants, the country chooser, and what the
 * backend stores after a submit. form() finds a form fragment, looking inside the enroll tab's
 * child fragments too. row() and fill() then drive the form by row index. Pictures and countries
 * come back as results of the activities the form starts, delivered through receiveResult. After a
 * successful submit, stored() logs in with the same phone and reads the registration straight from
 * the backend over HTTP, so the sent values can be compared field by field. Several tests destroy
 * a screen and let clock time pass to check that countdowns and banners stop.
 */
package com.quarevan.zhanetong.fragment.enroll;

import static com.quarevan.zhanetong.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.ChooseCountryActivity;
import com.quarevan.zhanetong.activity.EnrollActivity;
import com.quarevan.zhanetong.activity.MainActivity;
import com.quarevan.zhanetong.fragment.home.HomeTest;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.SideBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class EnrollTest {
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** The 参展参会 screen as the home screen opens it, with a start date 3 days away. */
	private static EnrollActivity openScreen() {
		waitForBackend();
		Intent intent = new Intent().putExtra("uid", "")
				.putExtra("startDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * DAY + 3600000)));
		EnrollActivity activity = Robolectric.buildActivity(EnrollActivity.class, intent).setup().get();
		// A banner adapter marks that the screen's backend answer has been applied.
		waitUntil("banner", () -> pager(activity, R.id.viewpager).getAdapter() != null);
		return activity;
	}

	private static ViewPager pager(Activity activity, int id) {
		return (ViewPager) activity.findViewById(id);
	}

	/** The form fragment of that class, on the screen or inside the enroll tab. */
	private static <T extends Fragment> T form(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Forms inside Fragment_enroll sit in its child manager, while other fragments are
			// tested themselves. If none matches, an AssertionError naming the class is thrown.
			for (Fragment g : f instanceof Fragment_enroll ? f.getChildFragmentManager().getFragments() : List.of(f)) {
				if (type.isInstance(g)) {
					return type.cast(g);
				}
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/** Row {@code i} of a form's field list. */
	private static ViewGroup row(Fragment form, int i) {
		// Takes the i-th drawn child of list_exhibitors, so i counts rows as drawn and the view
		// returned is the one the form displays.
		return (ViewGroup) ((ListView) form.getView().findViewById(R.id.list_exhibitors)).getChildAt(i);
	}

	private static void fill(Fragment form, int i, String text) {
		((EditText) row(form, i).findViewById(R.id.edit_value)).setText(text);
	}

	/** Types each value into the text field of its row; null skips a row. */
	private static void fill(Fragment form, String... values) {
		// A null leaves its row alone, so each value's position in the array is its row index.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				fill(form, i, values[i]);
			}
		}
	}

	/** Picks album or camera in the form's picture dialog and answers it with a picture. */
	private static void addPicture(Activity activity, boolean album) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Album answers with the intent picked() builds. Camera answers with no data after a PNG
		// is written to head.jpg in external storage.
		tap(dialog.findViewById(album ? R.id.btn_album : R.id.btn_photograph));
		Intent started = shadowOf(activity).getNextStartedActivity();
		Intent data = null;
		if (album) {
			data = picked(activity);
		} else {
			png(new File(Environment.getExternalStorageDirectory(), "head.jpg"));
		}
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
		pass(0);
	}

	/** What the chooser hands back for a country and province. */
	private static void chooseCountry(Activity activity, View countryRow, String result) throws Exception {
		tap(countryRow.findViewById(R.id.txt_value));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseCountryActivity.class.getName(), started.getComponent().getClassName());
		// The result extra is the country and province separated by a space, and the row shows it
		// as given.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", result));
		pass(0);
	}

	/** Logs in with the form's phone and password; the stored registration, by the account's id. */
	private static JSONObject stored(boolean exhibitor, String phone, String action) throws Exception {
		// A login stores loginState, whose id is the account id the backend files the registration
		// under.
		Activity login = login(exhibitor, phone, PASSWORD);
		waitForToast("登录成功");
		String id = new JSONObject((String) SharedPreferencesUtils.get(login, "loginState", "")).getString("id");
		// Posts {"id": id} as JSON to app_my_data with the given action and returns the data
		// object of the JSON answer.
		HttpURLConnection c = (HttpURLConnection) new URL("http://expo.example/?m=app&c=app_my_data&a=" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("id", id).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	@Test
	public void enrollTabAndScreenShowBannerCountdownAndBothForms() throws Exception {
		EnrollActivity screen = openScreen();
		assertEquals(3, pager(screen, R.id.viewpager).getAdapter().getCount());
		assertEquals("3天", text(screen, R.id.txt_countdown_day));
		assertEquals("0时", text(screen, R.id.txt_countdown_hour));
		form(screen, Fragment_exhibitors.class);
		form(screen, Fragment_participants.class);

		// the enroll tab of the main screen counts down to the start date the home tab stored
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "startDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 10 * DAY + 3600000)));
		FragmentActivity main = host(new Fragment_enroll());
		waitUntil("tab banner", () -> pager(main, R.id.viewpager).getAdapter() != null);
		assertEquals(3, pager(main, R.id.viewpager).getAdapter().getCount());
		assertEquals("10天", text(main, R.id.txt_countdown_day));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.hsv_content);
		// Each tab header's first child is its label; tapping the second moves the detail pager to
		// page 1.
		assertEquals("参会报名", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getText().toString());
		tap(tabs.getChildAt(1));
		assertEquals(1, pager(main, R.id.viewpager_detail).getCurrentItem());
		assertTrue(form(main, Fragment_participants.class).isAdded());
	}

	@Test
	public void leftScreenStopsCountdownAndBannerAndADateWithoutTimeShowsNoCountdown() {
		waitForBackend();
		Intent intent = new Intent().putExtra("uid", "")
				.putExtra("startDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * DAY)));
		// closed before its banner has come: the answer that comes later starts nothing
		Robolectric.buildActivity(EnrollActivity.class, intent).create().destroy();
		ActivityController<EnrollActivity> controller = Robolectric.buildActivity(EnrollActivity.class, intent).setup();
		EnrollActivity screen = controller.get();
		waitUntil("banner", () -> pager(screen, R.id.viewpager).getAdapter() != null);
		// The seconds digit is read, then the screen is destroyed. After 4000 ms the digit and the
		// banner page must be unchanged.
		String second = text(screen, R.id.txt_countdown_second);
		controller.pause().stop().destroy();
		pass(4000);
		assertEquals(second, text(screen, R.id.txt_countdown_second));
		assertEquals(0, pager(screen, R.id.viewpager).getCurrentItem());

		// "2030-05-20" lacks the time part of the yyyy-MM-dd HH:mm:ss pattern used above. The
		// banner still loads, but the day field stays empty.
		EnrollActivity dateOnly = Robolectric.buildActivity(EnrollActivity.class, new Intent().putExtra("uid", "").putExtra("startDate", "2030-05-20")).setup().get();
		waitUntil("banner", () -> pager(dateOnly, R.id.viewpager).getAdapter() != null);
		assertEquals(3, pager(dateOnly, R.id.viewpager).getAdapter().getCount());
		assertEquals("", text(dateOnly, R.id.txt_countdown_day));
	}

	@Test
	public void returningToTheEnrollTabShowsItsLabelsOnce() {
		MainActivity main = HomeTest.startMain();
		TabWidget tabs = ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget();
		// Alternating tabs 3 and 4 shows the enroll tab three times. Its header row must still
		// hold 2 labels, and its form and detail pager must still be laid out.
		for (int tab : new int[] { 3, 4, 3, 4, 3 }) {
			tap(tabs.getChildTabViewAt(tab));
		}
		pass(100);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.hsv_content)).getChildCount());
		assertTrue(form(main, Fragment_exhibitors.class).getView().isShown());
		assertTrue(pager(main, R.id.viewpager_detail).getHeight() > 0);
	}

	@Test
	public void leavingTheEnrollTabStopsItsBannerAndCountdown() throws Exception {
		waitForBackend();
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "startDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 10 * DAY)));
		// closed before its data arrives: the late answer builds nothing on the closed page
		ActivityController<FragmentActivity> early = Robolectric.buildActivity(FragmentActivity.class).setup();
		ViewGroup page = enrollTab(early.get());
		early.pause().stop().destroy();
		// Waits until the last child of the closed tab's view is hidden; by then the answer has
		// been handled, and the banner must still have no adapter.
		waitUntil("the late answer", () -> page.getChildAt(page.getChildCount() - 1).getVisibility() == View.GONE);
		assertEquals(null, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter());

		// closed while they run: the countdown and the banner stop
		ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
		ViewGroup running = enrollTab(shown.get());
		waitUntil("tab banner", () -> pager(shown.get(), R.id.viewpager).getAdapter() != null);
		// One second passes so the countdown has ticked before its value is read.
		pass(1000);
		String second = text(running, R.id.txt_countdown_second);
		shown.pause().stop().destroy();
		pass(4000);
		assertEquals(second, text(running, R.id.txt_countdown_second));
		assertEquals(0, ((ViewPager) running.findViewById(R.id.viewpager)).getCurrentItem());
	}

	private static ViewGroup enrollTab(FragmentActivity activity) {
		Fragment_enroll tab = new Fragment_enroll();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// The transaction runs at once so getView() is set when this returns.
		activity.getSupportFragmentManager().executePendingTransactions();
		return (ViewGroup) tab.getView();
	}

	@Test
	public void exhibitorRegistersWithHallBoothAndPhotos() throws Exception {
		EnrollActivity screen = openScreen();
		Fragment_exhibitors form = form(screen, Fragment_exhibitors.class);
		Spinner hall = (Spinner) row(form, 16).findViewById(R.id.spin_value);
		// The hall spinner on row 16 fills to 6 entries once the backend answers.
		waitUntil("halls", () -> hall.getCount() == 6);
		((Spinner) row(form, 1).findViewById(R.id.spin_value)).setSelection(1);
		((Spinner) row(form, 3).findViewById(R.id.spin_value)).setSelection(1);
		hall.setSelection(3);
		chooseCountry(screen, row(form, 0), "中国 吉林");
		assertEquals("中国 吉林", text(row(form, 0), R.id.txt_value));
		String phone = freshPhone();
		// Values are placed by row index: 2 the contact, 4 the phone, 5 the password, 10 the
		// company name and 17 the exhibits. The nulls skip the country, spinner and hall rows.
		fill(form, null, null, "王敏", null, phone, PASSWORD, "0431-8888", null, "wm@example.com", "130000", "长春新材料有限公司",
				"Changchun New Materials", "销售经理", "长春市南关区1号", "1 Nanguan, Changchun", null, null, "新型建材");
		// Picking area on row 18 with 36 is stored as ex_area 36 and ex_number 0.
		tap(row(form, 18).findViewById(R.id.rb_area));
		((EditText) row(form, 18).findViewById(R.id.edit_value2)).setText("36");
		AdapterView<?> grid = (AdapterView<?>) form.getView().findViewById(R.id.gridView);
		// The grid counts its add cell as well as the pictures: two pictures raise it from 1 to 3,
		// while the stored record has 2 thumbs.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		addPicture(screen, true);
		waitUntil("photo", () -> grid.getCount() == 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		addPicture(screen, false);
		waitUntil("camera photo", () -> grid.getCount() == 3);
		assertTrue(((RadioButton) row(form, 18).findViewById(R.id.rb_area)).isChecked());
		assertEquals("36", ((EditText) row(form, 18).findViewById(R.id.edit_value2)).getText().toString());
		tap(form.getView().findViewById(R.id.btn_submit));
		waitForToast("报名成功");

		JSONObject record = stored(true, phone, "app_baoming_info").getJSONObject("baoming");
		// Selection 1 on rows 1 and 3 is stored as "联合参展商" and "女", and hall selection 3 as
		// "7馆:吉林馆". The chosen "中国 吉林" is split into country and province.
		assertEquals("联合参展商 女 7馆:吉林馆 中国 吉林 王敏 长春新材料有限公司 新型建材 0 36", record.getString("czs_type") + " "
				+ record.getString("sex") + " " + record.getString("ex_hall") + " " + record.getString("country") + " "
				+ record.getString("province") + " " + record.getString("name2") + " " + record.getString("chinese_name2") + " "
				+ record.getString("ex_goods") + " " + record.getString("ex_number") + " " + record.getString("ex_area"));
		assertEquals(2, record.getJSONArray("thumb").length());
		// A new registration is stored as pending review.
		assertEquals("待审核", record.getJSONArray("shenhe").getJSONObject(0).getString("check_status"));

		// opened for that account, the form shows the stored photos once they have loaded
		EnrollActivity mine = Robolectric.buildActivity(EnrollActivity.class, new Intent().putExtra("uid", record.getString("id"))).setup().get();
		AdapterView<?> photos = (AdapterView<?>) form(mine, Fragment_exhibitors.class).getView().findViewById(R.id.gridView);
		waitUntil("stored photos", () -> photos.getCount() == 3);
	}

	@Test
	public void exhibitorsOwnRegistrationShowsAndSendsEachValueUnderItsLabel() throws Exception {
		String phone = loggedIn(true);
		String uid = new JSONObject((String) SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), "loginState", "")).getString("id");
		EnrollActivity mine = Robolectric.buildActivity(EnrollActivity.class, new Intent().putExtra("uid", uid)).setup().get();
		Fragment_exhibitors form = form(mine, Fragment_exhibitors.class);
		// In the own-registration form the rows differ from the new form: the phone is on row 2,
		// the company name on row 5 and the hall on row 8. The phone showing on row 2 marks that
		// the stored registration has loaded.
		waitUntil("the stored registration", () -> phone.equals(text(row(form, 2), R.id.edit_value)));
		assertEquals("*手机:", text(row(form, 2), R.id.txt_key));
		assertEquals("*中文:", text(row(form, 5), R.id.txt_key));
		assertEquals("shop" + phone, text(row(form, 5), R.id.edit_value));
		// Row 10 "2" and row 11 "36" come back as ex_number 2 and ex_area 36.
		fill(form, "王敏", null, null, "0431-8888", "wm@example.com", null, "Changchun New Materials", "长春市南关区1号", null, "新型建材", "2", "36");
		Spinner hall = (Spinner) row(form, 8).findViewById(R.id.spin_value);
		waitUntil("halls", () -> hall.getCount() == 6);
		hall.setSelection(3);
		AdapterView<?> grid = (AdapterView<?>) form.getView().findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		addPicture(mine, true);
		tap(form.getView().findViewById(R.id.btn_submit));
		waitForToast("报名成功");

		JSONObject record = stored(true, phone, "app_baoming_info").getJSONObject("baoming");
		assertEquals("王敏 0431-8888 wm@example.com 7馆:吉林馆 新型建材 2 36", record.getString("name2") + " " + record.getString("tel4") + " "
				+ record.getString("email") + " " + record.getString("ex_hall") + " " + record.getString("ex_goods") + " "
				+ record.getString("ex_number") + " " + record.getString("ex_area"));
	}

	@Test
	public void visitorRegistersWithPhotoAndOneMeetingPerTimeSlot() throws Exception {
		FragmentActivity main = host(new Fragment_enroll());
		tap(((ViewGroup) main.findViewById(R.id.hsv_content)).getChildAt(1));
		Fragment_participants form = form(main, Fragment_participants.class);
		Spinner companyType = (Spinner) row(form, 3).findViewById(R.id.spin_value);
		waitUntil("company types", () -> companyType.getCount() == 4);
		String phone = freshPhone();
		// Row 3's edit field "15" is stored as ranking; rows 4 to 6 give the name, and row 9 the
		// ID number.
		fill(form, "长春贸易公司", "Changchun Trading", null, null, "李华", "Li Hua", phone, PASSWORD, null, "220102199001011234", null, "总经理");
		((EditText) row(form, 3).findViewById(R.id.edit_value)).setText("15");
		// a new type starts its categories at the first; the categories are chosen before the redraws below
		row(form, 3).<Spinner>findViewById(R.id.spin_value1).setSelection(3);
		pass(100);
		row(form, 3).<Spinner>findViewById(R.id.spin_value).setSelection(1);
		row(form, 10).<Spinner>findViewById(R.id.spin_value).setSelection(1);
		pass(100);
		// Changing the type on row 3 resets its category to the first, "世界500强", even though
		// category 3 was chosen before.
		assertEquals("世界500强", row(form, 3).<Spinner>findViewById(R.id.spin_value1).getSelectedItem());
		row(form, 3).<Spinner>findViewById(R.id.spin_value1).setSelection(2);
		row(form, 3).<Spinner>findViewById(R.id.spin_value2).setSelection(1);
		row(form, 10).<Spinner>findViewById(R.id.spin_value1).setSelection(1);
		pass(100);
		for (int i : new int[] { 12, 13, 14 }) {
			tap(row(form, i).findViewById(R.id.rb_first));
		}
		tap(row(form, 15).findViewById(R.id.rb_second));
		// Answering row 13 with its first option shows the meeting list.
		ViewGroup meetings = (ViewGroup) row(form, 13).findViewById(R.id.list_meeting);
		assertEquals(View.VISIBLE, meetings.getVisibility());
		assertEquals("跨境贸易圆桌会", text(meetings.getChildAt(1), R.id.txt_meeting_name));
		// Ticks meetings 0, 1 and 2. Meeting 1 clashes with an earlier tick and is refused with
		// the toast, so only 0 and 2 stay ticked, and they are sent as meeting_list ["1","3"].
		for (int i : new int[] { 0, 1, 2 }) {
			tap(meetings.getChildAt(i).findViewById(R.id.img_rbo_ischeck));
		}
		assertEquals("会议时间冲突,不能重复参加", ShadowToast.getTextOfLatestToast());
		// the country and the photo redraw the form; the ticks and categories shown stay those that are sent
		chooseCountry(main, row(form, 2), "中国 吉林");
		tap(row(form, 8).findViewById(R.id.imgV));
		addPicture(main, true);
		for (int i = 0; i < 4; i++) {
			// Ticks must survive the redraws caused by the country and the photo: only meetings 0
			// and 2 are checked.
			assertEquals(i == 0 || i == 2, ((CheckBox) ((ViewGroup) row(form, 13).findViewById(R.id.list_meeting)).getChildAt(i).findViewById(R.id.img_rbo_ischeck)).isChecked());
		}
		pass(100);
		assertEquals("民营企业", ((TextView) row(form, 3).<Spinner>findViewById(R.id.spin_value1).getSelectedView()).getText().toString());
		assertEquals("总经理", ((TextView) row(form, 10).<Spinner>findViewById(R.id.spin_value1).getSelectedView()).getText().toString());
		tap(form.getView().findViewById(R.id.btn_submit));
		waitForToast("报名成功");
		// After success the form is emptied.
		assertEquals("", text(row(form, 0), R.id.edit_value));

		JSONObject record = stored(false, phone, "app_per_baoming_info").getJSONObject("baoming");
		assertEquals("长春贸易公司 企业 民营企业 2018 15 中国 吉林 李华 220102199001011234 企业高管 总经理 正职 1 [\"1\",\"3\"] 1 2",
				record.getString("company") + " " + record.getString("company_type") + " " + record.getString("company_cate") + " "
						+ record.getString("ranking_year") + " " + record.getString("ranking") + " " + record.getString("country") + " "
						+ record.getString("province") + " " + record.getString("name") + " " + record.getString("ID_number") + " "
						+ record.getString("job_type") + " " + record.getString("job_cate") + " " + record.getString("job_property") + " "
						+ record.getString("meeting") + " " + record.getJSONArray("meeting_list") + " " + record.getString("dinner") + " "
						+ record.getString("arrive"));
		assertFalse(record.getString("image").isEmpty());
	}

	@Test
	public void visitorFormTakesBackWhatIsUndone() throws Exception {
		FragmentActivity main = host(new Fragment_enroll());
		tap(((ViewGroup) main.findViewById(R.id.hsv_content)).getChildAt(1));
		Fragment_participants form = form(main, Fragment_participants.class);
		waitUntil("company types", () -> ((Spinner) row(form, 3).findViewById(R.id.spin_value)).getCount() == 4);
		chooseCountry(main, row(form, 2), "中国 吉林");
		fill(form, "长春贸易公司", "Changchun Trading", null, null, "李华", "Li Hua", freshPhone(), PASSWORD);
		View submit = form.getView().findViewById(R.id.btn_submit);
		// a name typed and deleted again is missing
		fill(form, 0, "");
		tap(submit);
		assertEquals("单位中文名称不能为空", ShadowToast.getTextOfLatestToast());
		// a picked photo that can't be opened gives no photo
		fill(form, 0, "长春贸易公司");
		tap(row(form, 8).findViewById(R.id.imgV));
		gonePicture(main);
		tap(submit);
		assertEquals("嘉宾照片不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the album in the form's picture dialog and answers with a picture that is gone. */
	private static void gonePicture(Activity activity) {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_album));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The uri points to gone.png in the cache directory, which the test never writes.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
		pass(0);
	}

	@Test
	public void countryChooserIndexesCountriesThenProvincesAndAnswersTheForm() throws Exception {
		EnrollActivity screen = openScreen();
		Fragment_participants form = form(screen, Fragment_participants.class);
		tap(row(form, 2).findViewById(R.id.txt_value));
		IntentForResult toCountries = shadowOf(screen).getNextStartedActivityForResult();
		ChooseCountryActivity countries = Robolectric.buildActivity(ChooseCountryActivity.class, toCountries.intent).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.list_country);
		assertEquals("选择国家", text(countries, R.id.txt_title));
		// The country chooser lists 13 entries.
		assertEquals(13, list.getCount());
		// touching D on the index scrolls to the first D country and shows the letter
		SideBar sideBar = (SideBar) countries.findViewById(R.id.sideBar);
		long now = SystemClock.uptimeMillis();
		// 4.5/27 of the sidebar's height is the middle of the fifth of 27 equal bands, which the
		// test expects to be D.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 4.5f / 27, 0));
		pass(0);
		// The first D country is at list position 3, and its catalog header shows the letter.
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals("D", text(list.getChildAt(0), R.id.catalog));
		assertEquals("德国", text(list.getChildAt(0), R.id.txt_name));
		// Picking a country opens a second chooser, titled "选择城市", for its provinces.
		pick(list, "日本");
		IntentForResult toProvinces = shadowOf(countries).getNextStartedActivityForResult();
		ChooseCountryActivity provinces = Robolectric.buildActivity(ChooseCountryActivity.class, toProvinces.intent).setup().get();
		assertEquals("选择城市", text(provinces, R.id.txt_title));
		ListView provinceList = (ListView) provinces.findViewById(R.id.list_country);
		assertEquals(4, provinceList.getCount());
		pick(provinceList, "东京都");
		// Results travel back in order, from provinces to countries and then from countries to the
		// form. The form then shows "日本 东京都" and asks for a passport on row 9.
		answer(countries, toProvinces, provinces);
		answer(screen, toCountries, countries);
		pass(0);
		assertEquals("日本 东京都", text(row(form, 2), R.id.txt_value));
		assertEquals("*护照:", text(row(form, 9), R.id.txt_key));

		// visitors from Hong Kong give their travel permit
		tap(row(form, 2).findViewById(R.id.txt_value));
		toCountries = shadowOf(screen).getNextStartedActivityForResult();
		countries = Robolectric.buildActivity(ChooseCountryActivity.class, toCountries.intent).setup().get();
		pick((ListView) countries.findViewById(R.id.list_country), "中国");
		toProvinces = shadowOf(countries).getNextStartedActivityForResult();
		provinces = Robolectric.buildActivity(ChooseCountryActivity.class, toProvinces.intent).setup().get();
		pick((ListView) provinces.findViewById(R.id.list_country), "香港特别行政区");
		answer(countries, toProvinces, provinces);
		answer(screen, toCountries, countries);
		pass(0);
		assertEquals("*港澳居民来往内地通行证:", text(row(form, 9), R.id.txt_key));
	}

	@Test
	public void closedCountryChooserTakesItsLetterOverlayAlong() {
		ActivityController<ChooseCountryActivity> chooser = Robolectric.buildActivity(ChooseCountryActivity.class, new Intent().putExtra("aid", "")).setup();
		// The letter overlay is read from the private field "dialog". It must be attached while
		// the chooser is open and detached once the chooser is destroyed.
		View letter = ReflectionHelpers.getField(chooser.get(), "dialog");
		assertTrue(letter.isAttachedToWindow());
		chooser.pause().stop().destroy();
		pass(0);
		assertFalse(letter.isAttachedToWindow());
	}

	@Test
	public void visitorFormTakesMeetingsThatArriveBeforeItIsDrawn() {
		waitForBackend();
		// the answer comes while the screen is still being brought up, before any row is drawn
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create().start();
		Fragment_participants form = new Fragment_participants();
		// The form is given a pager and uid and type arguments before it is added.
		form.setPager(new CustomPager(controller.get()));
		Bundle args = new Bundle();
		args.putString("uid", "");
		args.putString("type", "fragment");
		form.setArguments(args);
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// The hall description appearing marks that the answer arrived; the list still has no
		// drawn rows at that point.
		waitUntil("the hall description", () -> text(form.getView(), R.id.txt_introduce).startsWith("展馆说明"));
		assertEquals(0, ((ListView) form.getView().findViewById(R.id.list_exhibitors)).getChildCount());
		controller.resume().visible();
		pass(100);
		// After resume the rows are drawn, and row 13's meeting list must hold the 4 meetings that
		// came before it existed.
		assertEquals(4, ((ListView) row(form, 13).findViewById(R.id.list_meeting)).getCount());
	}

	/** The result a finished activity leaves goes back to the activity that started it. */
	private static void answer(Activity caller, IntentForResult started, Activity finished) {
		assertTrue(finished.isFinishing());
		// The caller gets the finished activity's result code and intent under the request code it
		// started it with.
		shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void pick(ListView list, String name) {
		// The search starts at position 1 and fails with the name if no row shows it.
		for (int i = 1; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.txt_name).equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail(name);
	}

	@Test
	public void exhibitorFormRefusesMissingFieldsAndATakenPhone() throws Exception {
		String taken = freshPhone();
		register(true, taken, "shop" + taken);
		EnrollActivity screen = openScreen();
		Fragment_exhibitors form = form(screen, Fragment_exhibitors.class);
		View submit = form.getView().findViewById(R.id.btn_submit);
		// The messages show the order of the form's checks: country, contact, phone format, booth,
		// photo, and only then the backend's refusal of a taken phone.
		tap(submit);
		assertEquals("国别地区不能为空", ShadowToast.getTextOfLatestToast());
		chooseCountry(screen, row(form, 0), "中国 北京");
		tap(submit);
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, null, null, "赵强", null, "12345", PASSWORD, null, null, null, null, "北京展览服务公司", "Beijing Expo Service", "经理",
				"北京市朝阳区2号", "2 Chaoyang, Beijing", null, null, "展览服务");
		tap(submit);
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		// Row 4 gets the phone registered above, so once the local checks pass only the backend
		// can refuse it.
		fill(form, 4, taken);
		tap(submit);
		assertEquals("预定展位不能为空", ShadowToast.getTextOfLatestToast());
		// a booth number given before either booth kind has been picked counts as booths
		((EditText) row(form, 18).findViewById(R.id.edit_value1)).setText("2");
		tap(submit);
		assertEquals("资质图片不能为空", ShadowToast.getTextOfLatestToast());
		AdapterView<?> grid = (AdapterView<?>) form.getView().findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		addPicture(screen, true);
		tap(submit);
		waitForToast("该手机号已注册");
	}

	@Test
	public void exhibitorFormTakesBackWhatIsUndone() throws Exception {
		EnrollActivity screen = openScreen();
		Fragment_exhibitors form = form(screen, Fragment_exhibitors.class);
		View submit = form.getView().findViewById(R.id.btn_submit);
		chooseCountry(screen, row(form, 0), "中国 北京");
		fill(form, null, null, "赵强", null, freshPhone(), PASSWORD, null, null, null, null, "北京展览服务公司", "Beijing Expo Service", "经理",
				"北京市朝阳区2号", "2 Chaoyang, Beijing", null, null, "展览服务");
		// a contact and a booth number typed and deleted again are missing
		fill(form, 2, "");
		tap(submit);
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, 2, "赵强");
		EditText booth = (EditText) row(form, 18).findViewById(R.id.edit_value1);
		booth.setText("2");
		booth.setText("");
		tap(submit);
		assertEquals("预定展位不能为空", ShadowToast.getTextOfLatestToast());
		// a picked photo that can't be opened adds no photo
		booth.setText("2");
		AdapterView<?> grid = (AdapterView<?>) form.getView().findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		gonePicture(screen);
		// The unreadable picture adds nothing, so the grid holds only its add cell.
		assertEquals(1, grid.getCount());
		tap(submit);
		assertEquals("资质图片不能为空", ShadowToast.getTextOfLatestToast());
	}
}
