/*
 * Drives an exhibitor account's screens the way a user would, on Robolectric: each test logs in a
 * fresh exhibitor, opens a screen from the My tab or directly with uid and gid extras, fills form
 * rows, answers the album picker and submits. The outcome is read from toasts, notices and list
 * rows. Most steps follow one chain: tap a view, take the intent the shadow recorded as the next
 * started activity, then build that screen or feed a result back with receiveResult. Server work
 * is asynchronous, so every check after a load or save waits with waitUntil rather than asserting
 * at once.
 */
package com.quarevan.zhanetong.fragment.my;

import static com.quarevan.zhanetong.TestSupport.*;
import static com.quarevan.zhanetong.fragment.my.MyTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** An exhibitor account's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ExhibitorTest {

	/** A fresh exhibitor, logged in; returns its id. */
	static String exhibitor() throws Exception {
		// Logs in as an exhibitor, then reads the new account's id back from the loginState
		// preference, which holds a JSON object.
		loggedIn(true);
		return new JSONObject((String) SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), "loginState", "")).getString("id");
	}

	/** The screen the My tab's tile {@code title} opens. */
	static <T extends Activity> ActivityController<T> fromTab(String title, Class<T> screen) {
		// The tile is tapped on a freshly hosted Fragment_my. The target class is asserted before
		// the screen is built, so a tile that opens the wrong screen fails here rather than at a
		// later view lookup.
		Intent intent = tile(host(new Fragment_my()), title);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Builds the screen directly with uid and gid extras, bypassing the tab. The tests pass
	 * "999999" for an item the server lacks, "" for a new item and null where the screen needs no
	 * item.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, String uid, String gid) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("uid", uid).putExtra("gid", gid)).setup();
	}

	/** Waits for a form's review list (set once the stored item has loaded); returns its lines. */
	static ListView loaded(Activity form) {
		ListView look = (ListView) form.findViewById(R.id.list_look);
		// The review list gets its adapter only after the item has loaded, so a non-null adapter
		// marks the end of loading.
		waitUntil("the form", () -> look.getAdapter() != null);
		return look;
	}

	/**
	 * getChildAt only reaches rows that are laid out, so row i must be on screen; the tall h1200dp
	 * configuration lets rows up to index 17 be reached.
	 */
	static EditText row(Activity form, int list, int i) {
		return (EditText) ((ListView) form.findViewById(list)).getChildAt(i).findViewById(R.id.edit_value);
	}

	/** Picks a picture from the album for the grid cell {@code cell}. */
	static void pickPicture(Activity activity, int cell) throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Passes the cell as both position and id. Tapping a cell opens the picture dialog, whose
		// album button starts the album request answered below.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		inDialog(R.id.btn_album);
		// The album request is answered with the intent from picked(), so the form receives the
		// picture as if a user had chosen it.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked(activity));
	}

	/** Picks the album's answer {@code uri} for the grid cell {@code cell}. */
	static void pickPicture(Activity activity, int cell, Uri uri) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		inDialog(R.id.btn_album);
		// Same steps as above, but the album's answer is the given uri, so tests can offer
		// pictures that cannot be read.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** An album whose pictures have no file path (no _data column), as newer albums answer. */
	public static class PathlessAlbum extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with the same single row holding only a display name, whatever uri
		 * or projection is asked, so a lookup of the _data column finds no such column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
			cursor.addRow(new Object[] { "pick.png" });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * The album is read-only for these tests: writes change nothing and report no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Album answers that name no readable file: one without a file path, one that nothing answers. */
	static final Uri PATHLESS = Uri.parse("content://album.test/images/1"), NOWHERE = Uri.parse("content://nowhere.test/images/1");

	/** Whether grid cell {@code cell} shows a picture (not the upload tile). */
	static boolean shown(Activity activity, int cell) {
		// A cell that is not laid out gives null and counts as no picture.
		View view = ((GridView) activity.findViewById(R.id.gridView)).getChildAt(cell);
		// The upload tile is drawn from R.drawable.upload, so any drawable not created from that
		// resource counts as a shown picture.
		return view != null && shadowOf(((ImageView) view.findViewById(R.id.imgV)).getDrawable()).getCreatedFromResId() != R.drawable.upload;
	}

	static void submit(Activity form, String toast) {
		// Validation messages and server replies both arrive as toasts, so one wait covers either
		// outcome.
		tap(form.findViewById(R.id.btn_submit));
		waitForToast(toast);
	}

	/** The list screen after coming back to it: reloaded until it shows {@code rows} rows. */
	static ListView reloaded(ActivityController<?> list, int id, int rows) {
		// Pausing and resuming the controller replays the lifecycle of coming back from the form
		// to the list.
		list.pause().resume();
		ListView view = (ListView) list.get().findViewById(id);
		// Both conditions are checked together: a list that is hidden does not pass, even when its
		// row count is already right.
		waitUntil(rows + " rows", () -> view.getVisibility() == View.VISIBLE && view.getChildCount() == rows);
		return view;
	}

	/** Deletes the first row through its confirm dialog; waits for the empty notice. */
	static void deleteFirst(ActivityController<?> list, int id, String empty) {
		// Only the first row is reached, so the list must hold at least one laid-out row.
		tap(((ListView) list.get().findViewById(id)).getChildAt(0).findViewById(R.id.txt_delete));
		inDialog(R.id.btn_confirm);
		// the notice keeps its text while hidden: the reload has ended when it shows again
		waitUntil(empty, () -> list.get().findViewById(R.id.txt_notice).getVisibility() == View.VISIBLE
				&& empty.equals(text(list.get(), R.id.txt_notice)));
	}

	@Test
	public void exhibitsAreAddedEditedAndDeleted() throws Exception {
		exhibitor();
		// Opens the exhibit list from its tile; a new exhibitor starts with the empty notice.
		ActivityController<GoodsShowActivity> list = fromTab("展品展示", GoodsShowActivity.class);
		waitUntil("no exhibits", () -> "暂无展品".equals(text(list.get(), R.id.txt_notice)));
		tap(list.get().findViewById(R.id.txt_add));
		// The form is built from the intent the list started, so any extras the list adds reach
		// the form unchanged.
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		loaded(add);
		// Rows 0 to 2 take name, market price and discount price: 120 typed into row 1 comes back
		// as 市场价:120万元.
		row(add, R.id.list_addGoods, 0).setText("挖掘机");
		row(add, R.id.list_addGoods, 1).setText("120");
		row(add, R.id.list_addGoods, 2).setText("99");
		pickPicture(add, 0);
		submit(add, "添加成功");

		View item = reloaded(list, R.id.list_goods, 1).getChildAt(0);
		assertEquals("挖掘机", text(item, R.id.txt_name));
		assertEquals("市场价:120万元", text(item, R.id.txt_mprice));
		assertEquals("优惠价:99万元", text(item, R.id.txt_nprice));
		tap(item.findViewById(R.id.txt_revise));
		AddGoodsActivity edit = Robolectric.buildActivity(AddGoodsActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		// An edit form for a stored exhibit shows two review lines.
		assertEquals(2, loaded(edit).getAdapter().getCount());
		assertEquals("挖掘机", row(edit, R.id.list_addGoods, 0).getText().toString());
		row(edit, R.id.list_addGoods, 2).setText("88");
		// The stored picture loads asynchronously; submitting before it appears would send the
		// form with an empty grid.
		waitUntil("the stored picture", () -> shown(edit, 0));
		submit(edit, "修改成功");
		assertEquals("优惠价:88万元", text(reloaded(list, R.id.list_goods, 1).getChildAt(0), R.id.txt_nprice));

		deleteFirst(list, R.id.list_goods, "暂无展品");
		// the reloaded list shows the server's own message after it
		waitUntil("toast 删除成功", () -> ShadowToast.showedToast("删除成功"));
	}

	@Test
	public void exhibitAndPassListsShowTheServersMessageOnce() throws Exception {
		String uid = exhibitor();
		// Toasts from the login may already be counted, so later checks are made relative to this
		// baseline.
		int toasts = ShadowToast.shownToastCount();
		GoodsShowActivity list = open(GoodsShowActivity.class, uid, null).get();
		waitUntil("no exhibits", () -> "暂无展品".equals(text(list, R.id.txt_notice)));
		waitUntil("the server's message", () -> ShadowToast.shownToastCount() == toasts + 1);
		// Waiting again and re-checking the count catches a second copy of the message that
		// arrives late.
		pass(1000);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		CertificateShowActivity passes = open(CertificateShowActivity.class, uid, null).get();
		waitUntil("no passes", () -> "暂无展证".equals(text(passes, R.id.txt_notice)));
		waitUntil("the server's message", () -> ShadowToast.shownToastCount() == toasts + 2);
		pass(1000);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void goneExhibitOpensAnEmptyFormThatTakesNoUnreadablePicture() throws Exception {
		// "999999" names no stored exhibit, so the form has to open empty; an empty loading state
		// means the form is shown.
		AddGoodsActivity edit = open(AddGoodsActivity.class, exhibitor(), "999999").get();
		waitUntil("the form", () -> "".equals(loadingState(edit)));
		// Registers PathlessAlbum under the album.test authority so PATHLESS resolves to it; no
		// provider exists for NOWHERE.
		Robolectric.buildContentProvider(PathlessAlbum.class).create("album.test");
		pickPicture(edit, 0, PATHLESS);
		pickPicture(edit, 0, NOWHERE);
		row(edit, R.id.list_addGoods, 0).setText("吊车");
		row(edit, R.id.list_addGoods, 1).setText("50");
		row(edit, R.id.list_addGoods, 2).setText("45");
		// All text is filled in, so the empty-picture message shows that neither album answer was
		// accepted as a picture.
		submit(edit, "资质图片不能为空");
	}

	/** Chooses country and province through the real chooser started by {@code caller}; feeds the result back. */
	static void choose(Activity caller, String country, int province) {
		// The chooser was started by the caller's tap on the country row; its intent is taken from
		// the caller's shadow.
		Intent start = shadowOf(caller).getNextStartedActivity();
		ChooseCountryActivity countries = Robolectric.buildActivity(ChooseCountryActivity.class, start).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.list_country);
		// Position 0 is never compared. The loop ends only when a row's name equals the country.
		int at = 1;
		// Rows are built through the adapter rather than read from laid-out children, so countries
		// below the visible rows can be matched.
		while (!text(list.getAdapter().getView(at, null, list), R.id.txt_name).equals(country)) {
			at++;
		}
		// The click passes no view, so the chooser's item listener must work from the position
		// alone.
		list.performItemClick(null, at, at);
		// Choosing a country starts a second chooser for its provinces.
		Intent next = shadowOf(countries).getNextStartedActivity();
		ChooseCountryActivity provinces = Robolectric.buildActivity(ChooseCountryActivity.class, next).setup().get();
		((ListView) provinces.findViewById(R.id.list_country)).performItemClick(null, province, province);
		// The province result goes back to the country chooser, whose own result intent is then
		// handed to the caller.
		shadowOf(countries).receiveResult(next, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
		// both choosers start the same component, so receiveResult would find the province's request code
		ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult", from(int.class, 0),
				from(int.class, Activity.RESULT_OK), from(Intent.class, shadowOf(countries).getResultIntent()));
		// Gives the caller's result handling a short pass before the test reads the form.
		pass(10);
	}

	@Test
	public void passesAreAddedEditedAndDeleted() throws Exception {
		exhibitor();
		ActivityController<CertificateShowActivity> list = fromTab("申请展证", CertificateShowActivity.class);
		waitUntil("no passes", () -> "暂无展证".equals(text(list.get(), R.id.txt_notice)));
		tap(list.get().findViewById(R.id.txt_add));
		AddCertificateActivity add = Robolectric.buildActivity(AddCertificateActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		loaded(add);
		ListView form = (ListView) add.findViewById(R.id.list_addCertificate);
		// The list screen's back label carries the tile's title.
		assertEquals(text(list.get(), R.id.txt_title_left), "申请展证");
		tap(form.getChildAt(0).findViewById(R.id.txt_value));
		choose(add, "中国", 2);
		// Province position 2 under 中国 shows as "中国 北京" in row 0.
		assertEquals("中国 北京", text(form.getChildAt(0), R.id.txt_value));
		assertEquals("*身份证号:", text(form.getChildAt(3), R.id.txt_key));
		// Row 4 comes filled with the company name (starting "shop") and is kept to compare
		// against the edit form.
		String company = row(add, R.id.list_addCertificate, 4).getText().toString();
		assertEquals(true, company.startsWith("shop"));
		// Null entries are skipped: row 0 is filled through the chooser and row 4 keeps its
		// prefilled company name.
		String[] values = { null, "张三", "13800000000", "110101199001011234", null, "经理" };
		for (int i = 1; i < values.length; i++) {
			if (values[i] != null) {
				row(add, R.id.list_addCertificate, i).setText(values[i]);
			}
		}
		pickPicture(add, 0);
		submit(add, "添加成功");

		View item = reloaded(list, R.id.list_certificate, 1).getChildAt(0);
		assertEquals("张三", text(item, R.id.txt_name));
		assertEquals("电话:13800000000", text(item, R.id.txt_phone));
		tap(item.findViewById(R.id.txt_revise));
		AddCertificateActivity edit = Robolectric.buildActivity(AddCertificateActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		loaded(edit);
		// The edit form reloads the stored ID number into row 3 and the company name into row 4.
		assertEquals("110101199001011234", row(edit, R.id.list_addCertificate, 3).getText().toString());
		assertEquals(company, row(edit, R.id.list_addCertificate, 4).getText().toString());
		row(edit, R.id.list_addCertificate, 5).setText("总经理");
		waitUntil("the stored photo", () -> shown(edit, 0));
		submit(edit, "修改成功");
		assertEquals("职务:总经理", text(reloaded(list, R.id.list_certificate, 1).getChildAt(0), R.id.txt_job));

		deleteFirst(list, R.id.list_certificate, "暂无展证");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as on a phone: a file that is no picture gives none
	public void passFormWantsACountryAndAPhotoAndSaysWhenItCannotLoadOrSave() throws Exception {
		String uid = exhibitor();
		// a pass deleted meanwhile cannot be loaded
		AddCertificateActivity gone = open(AddCertificateActivity.class, uid, "999999").get();
		// An overlay reading 加载失败,点击重试 means the load failed and the form stays covered.
		waitUntil("the failed load", () -> "加载失败,点击重试".equals(overlay(gone)));
		// An empty gid opens a blank form for a new pass.
		AddCertificateActivity add = open(AddCertificateActivity.class, uid, "").get();
		loaded(add);
		String[] values = { null, "李四", "13900000000", "E12345678", null, "经理" };
		for (int i = 1; i < values.length; i++) {
			if (values[i] != null) {
				row(add, R.id.list_addCertificate, i).setText(values[i]);
			}
		}
		// gone.png is never created, so the album answers with a file that does not exist.
		pickFile(add, 0, new File(add.getCacheDir(), "gone.png"));
		// The country is checked before the picture, so the first message names the missing
		// country.
		submit(add, "国别不能为空");
		tap(((ListView) add.findViewById(R.id.list_addCertificate)).getChildAt(0).findViewById(R.id.txt_value));
		choose(add, "中国", 2);
		// With the country chosen, the empty-picture message shows the missing file was not taken
		// as a picture.
		submit(add, "资质图片不能为空");
		File broken = new File(add.getCacheDir(), "broken.png");
		// Text bytes under a .png name; with native graphics this decodes to no picture, and the
		// save fails with 添加失败.
		Files.write(broken.toPath(), "not a picture".getBytes());
		pickFile(add, 0, broken);
		submit(add, "添加失败,请稍后重试");
		// A readable picture on the same form then saves, so the earlier failures left the form
		// usable.
		pickPicture(add, 0);
		submit(add, "添加成功");
	}

	/** Answers the album for grid cell {@code cell} with {@code file}, readable or not. */
	static void pickFile(Activity activity, int cell, File file) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		inDialog(R.id.btn_album);
		// Uri.fromFile builds a file uri whether or not the file exists.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The text of a screen's loading overlay; "" once it is gone. */
	static String overlay(Activity screen) {
		// Relies on layout order: the root of the content view holds the loading cover as its last
		// child.
		ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup cover = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
		// The cover's text view is its child at index 1; a cover that is not visible yields "".
		return cover.getVisibility() == View.VISIBLE ? ((TextView) cover.getChildAt(1)).getText().toString() : "";
	}

	@Test
	public void shopFrontPicturesAreUploadedAtOnce() throws Exception {
		String uid = exhibitor();
		DealerImageActivity shop = fromTab("店面图片", DealerImageActivity.class).get();
		ListView look = (ListView) shop.findViewById(R.id.list_look);
		waitUntil("no pictures", () -> look.getAdapter() != null);
		// A shop front with no pictures starts with one review line reading 暂无.
		assertEquals("审核意见:\n暂无", look.getAdapter().getItem(0));
		for (int i = 0; i < 3; i++) {
			pickPicture(shop, i);
			// Each upload adds one picture and one review line: after i = 0 a new visit must show
			// 1 picture and 2 lines; after i = 2, 3 pictures and 4 lines.
			stored(uid, i + 1, i + 2);
		}
		waitForToast("保存成功");
		GridView grid = (GridView) shop.findViewById(R.id.gridView);
		// Three pictures fill the grid: min(3, 3 + 1) = 3 cells, with no upload tile left.
		assertEquals(3, grid.getChildCount());
		pickPicture(shop, 1);
		// Picking onto an occupied cell replaces its picture: still 3 pictures, but a fifth review
		// line.
		stored(uid, 3, 5);
		tap(grid.getChildAt(0).findViewById(R.id.txt_delete));
		inDialog(R.id.btn_confirm);
		waitForToast("删除成功");
		// After the delete there are 2 pictures and 6 lines; the grid still has 3 cells, two
		// pictures plus the upload tile.
		ListView reviews = stored(uid, 2, 6);
		// Index 5 is the sixth review line, the one added by the delete.
		assertEquals(true, reviews.getAdapter().getItem(5).toString().endsWith("待审核 店面图片已更新,等待审核"));
	}

	@Test
	public void shopFrontTakesNoPictureWithoutAFile() throws Exception {
		String uid = exhibitor();
		DealerImageActivity shop = open(DealerImageActivity.class, uid, null).get();
		waitUntil("the shop front", () -> ((ListView) shop.findViewById(R.id.list_look)).getAdapter() != null);
		Robolectric.buildContentProvider(PathlessAlbum.class).create("album.test");
		pickPicture(shop, 0, PATHLESS);
		pickPicture(shop, 0, NOWHERE);
		// A count of one means only the upload tile is in the grid; neither answer added a
		// picture.
		assertEquals(1, ((GridView) shop.findViewById(R.id.gridView)).getAdapter().getCount());
		pass(1000);
		// A fresh visit also shows no stored picture and only the initial review line.
		stored(uid, 0, 1);
	}

	/** Waits until a new visit to the shop front shows {@code pictures} pictures and {@code lines} review lines. */
	static ListView stored(String uid, int pictures, int lines) {
		// A one-element array carries the list out of the lambda, whose captured locals must be
		// effectively final.
		ListView[] look = new ListView[1];
		waitUntil(pictures + " pictures stored", () -> {
			// Each try opens a new shop front, so every check sees a fresh load rather than the
			// screen that did the upload.
			DealerImageActivity shop = open(DealerImageActivity.class, uid, null).get();
			look[0] = (ListView) shop.findViewById(R.id.list_look);
			waitUntil("the shop front", () -> look[0].getAdapter() != null);
			pass(1000);
			// The grid holds the pictures plus one upload tile, capped at 3 cells: 0 pictures give
			// 1 cell, 2 give 3 and 3 give 3.
			return look[0].getAdapter().getCount() == lines && ((GridView) shop.findViewById(R.id.gridView)).getChildCount() == Math.min(3, pictures + 1);
		});
		return look[0];
	}

	@Test
	public void companyProfileEditsAFieldAndTakesAPhoto() throws Exception {
		exhibitor();
		// For an exhibitor the 基本信息 tile opens the same profile screen as a personal account.
		assertEquals(MineActivity.class.getName(), tile(host(new Fragment_my()), "基本信息").getComponent().getClassName());
		MineActivity mine = profile();
		assertEquals("基本信息", text(mine, R.id.txt_title));
		assertEquals("公司名称:", text(mine, R.id.txt_realname));
		assertEquals(true, text(mine, R.id.txt1_realname).startsWith("shop"));
		tap(mine.findViewById(R.id.relayout_nickname));
		Intent edit = shadowOf(mine).getNextStartedActivity();
		// The nickname row of an exhibitor edits the contact person, labelled 联系人员:.
		assertEquals("联系人员:", edit.getStringExtra("key"));
		shadowOf(mine).receiveResult(edit, Activity.RESULT_OK, changeInfo(edit, "李经理", "修改成功"));
		assertEquals("李经理", text(mine, R.id.txt1_nickname));

		tap(mine.findViewById(R.id.img_icon));
		inDialog(R.id.btn_photograph);
		// The camera answers with no data; the crop request that follows points at head.jpg.
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivity(), Activity.RESULT_OK, null);
		Intent crop = shadowOf(mine).getNextStartedActivity();
		assertEquals("head.jpg", crop.getData().getLastPathSegment());
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));
		// The upload is done once the iconData preference is no longer empty.
		waitUntil("the photo upload", () -> !"".equals(SharedPreferencesUtils.get(mine, "iconData", "")));
		// A newly built profile shows the saved contact, so the change was stored and not only
		// drawn.
		assertEquals("李经理", text(profile(), R.id.txt1_nickname));
	}

	@Test
	public void ownRegistrationLoadsIntoTheFormAndIsResubmitted() throws Exception {
		String uid = exhibitor();
		ExhibitorsActivity form = fromTab("参展报名", ExhibitorsActivity.class).get();
		// Before any registration the review list has a single line.
		assertEquals(1, loaded(form).getAdapter().getCount());
		ListView rows = (ListView) form.findViewById(R.id.list_exhibitors);
		tap(rows.getChildAt(0).findViewById(R.id.txt_value));
		choose(form, "日本", 1);
		// Index i is the row i it fills; empty entries are left alone, including row 0, which the
		// chooser set.
		String[] values = { "", "", "田中", "", "", "", "", "a@b.jp", "", "", "Tanaka", "总经理", "大连中山路1号", "1 Zhongshan Rd", "", "", "机床" };
		for (int i = 0; i < values.length; i++) {
			if (!values[i].isEmpty()) {
				row(form, R.id.list_exhibitors, i).setText(values[i]);
			}
		}
		((EditText) rows.getChildAt(17).findViewById(R.id.edit_value1)).setText("2");
		pickPicture(form, 0);
		submit(form, "报名成功");

		ExhibitorsActivity again = open(ExhibitorsActivity.class, uid, null).get();
		ListView look = loaded(again);
		// After the submission a second review line reports the registration as waiting for
		// review.
		assertEquals(true, look.getAdapter().getItem(1).toString().endsWith("待审核 报名资料已提交"));
		rows = (ListView) again.findViewById(R.id.list_exhibitors);
		assertEquals(true, text(rows.getChildAt(0), R.id.txt_value).startsWith("日本 "));
		assertEquals("田中", row(again, R.id.list_exhibitors, 2).getText().toString());
		// Row 17 holds two inputs; edit_value1 kept the 2 typed before submission.
		assertEquals("2", ((EditText) rows.getChildAt(17).findViewById(R.id.edit_value1)).getText().toString());
		row(again, R.id.list_exhibitors, 16).setText("机床,刀具");
		// another hall and 净地面积, then the country redraws the form: it keeps and sends what was chosen last
		Spinner hall = (Spinner) rows.getChildAt(15).findViewById(R.id.spin_value);
		// The hall spinner is filled asynchronously; six entries mean it has loaded.
		waitUntil("the halls", () -> hall.getCount() == 6);
		hall.setSelection(2);
		tap(rows.getChildAt(17).findViewById(R.id.rb_area));
		((EditText) rows.getChildAt(17).findViewById(R.id.edit_value2)).setText("36");
		tap(rows.getChildAt(0).findViewById(R.id.txt_value));
		choose(again, "日本", 1);
		// The country chooser redraws the form, yet the hall choice and the area radio button
		// survive it.
		assertEquals(2, hall.getSelectedItemPosition());
		assertEquals(true, ((RadioButton) rows.getChildAt(17).findViewById(R.id.rb_area)).isChecked());
		// The stored picture must be present before resubmitting, as in the exhibit edit above.
		waitUntil("the stored picture", () -> shown(again, 0));
		submit(again, "修改成功");
		ExhibitorsActivity third = open(ExhibitorsActivity.class, uid, null).get();
		// The resubmission adds a third review line.
		assertEquals(3, loaded(third).getAdapter().getCount());
		assertEquals("机床,刀具", row(third, R.id.list_exhibitors, 16).getText().toString());
		Spinner storedHall = (Spinner) ((ListView) third.findViewById(R.id.list_exhibitors)).getChildAt(15).findViewById(R.id.spin_value);
		// The stored hall is selected only after the spinner has loaded, so it is waited for.
		waitUntil("the stored hall", () -> storedHall.getSelectedItemPosition() == 2);
		rows = (ListView) third.findViewById(R.id.list_exhibitors);
		assertEquals("36", ((EditText) rows.getChildAt(17).findViewById(R.id.edit_value2)).getText().toString());
	}

	@Test
	public void ownRegistrationWithoutALandlineIsCheckedAndTakesOnlyReadablePictures() throws Exception {
		exhibitor();
		ExhibitorsActivity form = fromTab("参展报名", ExhibitorsActivity.class).get();
		loaded(form);
		tap(((ListView) form.findViewById(R.id.list_exhibitors)).getChildAt(0).findViewById(R.id.txt_value));
		choose(form, "日本", 1);
		row(form, R.id.list_exhibitors, 2).setText("田中");
		pickPicture(form, 0);
		// Cell 1 is answered with a file that does not exist.
		pickFile(form, 1, new File(form.getCacheDir(), "gone.png"));
		// Two grid entries are the one readable picture plus the upload tile; the missing file was
		// not added.
		assertEquals(2, ((GridView) form.findViewById(R.id.gridView)).getAdapter().getCount());
		// With only the country and one name filled, the check stops at the English exhibitor
		// name.
		submit(form, "参展商英文名称不能为空");
		// no registration to load for a new exhibitor
		ExhibitorsActivity blank = open(ExhibitorsActivity.class, "", null).get();
		waitUntil("the failed load", () -> "加载失败,点击重试".equals(overlay(blank)));
	}

	@Test
	public void exhibitFormChecksInputAndOthersSeeNoneOfIt() throws Exception {
		AddGoodsActivity add = open(AddGoodsActivity.class, exhibitor(), "").get();
		loaded(add);
		// An empty form reports the missing name first.
		submit(add, "展品名称不能为空");
		row(add, R.id.list_addGoods, 0).setText("吊车");
		row(add, R.id.list_addGoods, 1).setText("50");
		// With name and market price filled, the missing discount price is reported next.
		submit(add, "展品优惠价不能为空");
		row(add, R.id.list_addGoods, 2).setText("45");
		pickPicture(add, 0);
		submit(add, "添加成功");
		// exhibitor() logs in a second fresh account, whose exhibit list must not show the first
		// account's exhibit.
		GoodsShowActivity others = open(GoodsShowActivity.class, exhibitor(), null).get();
		waitUntil("no exhibits", () -> "暂无展品".equals(text(others, R.id.txt_notice)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as on a phone: a file that is no picture gives none
	public void exhibitFormSaysWhenItCannotSave() throws Exception {
		AddGoodsActivity add = open(AddGoodsActivity.class, exhibitor(), "").get();
		loaded(add);
		row(add, R.id.list_addGoods, 0).setText("吊车");
		row(add, R.id.list_addGoods, 1).setText("50");
		row(add, R.id.list_addGoods, 2).setText("45");
		File broken = new File(add.getCacheDir(), "broken.png");
		Files.write(broken.toPath(), "not a picture".getBytes());
		// Under native graphics this text file decodes to no picture.
		pickFile(add, 0, broken);
		submit(add, "添加失败,请稍后重试");
		// After the failed save the most recent dialog is no longer showing.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}
}
