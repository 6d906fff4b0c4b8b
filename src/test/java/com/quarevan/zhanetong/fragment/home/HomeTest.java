/*
 * Robolectric tests that drive the home tab of MainActivity as a user would, then check which
 * screens and URLs each tap leads to. Each test begins with startMain, which waits for the backend
 * and for the tab to fill, then clears the launches made during setup. After that, opened clicks a
 * view and takes the next started Intent from the activity's shadow, so launches are consumed one
 * at a time in click order. Other tests follow those Intents into WebViewActivity and fetch the
 * HTML it would load, pull the list down to reload it, and pick an exhibition from the title bar.
 */
package com.quarevan.zhanetong.fragment.home;

import static com.quarevan.zhanetong.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.DealerListActivity;
import com.quarevan.zhanetong.activity.EnrollActivity;
import com.quarevan.zhanetong.activity.MainActivity;
import com.quarevan.zhanetong.activity.NewsInfoListActivity;
import com.quarevan.zhanetong.activity.ServiceGuideActivity;
import com.quarevan.zhanetong.activity.ShowSelectActivity;
import com.quarevan.zhanetong.activity.VideoListActivity;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** MainActivity started as a user starts it, its home tab loaded. */
	public static MainActivity startMain() {
		waitForBackend();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five tabs can exist before the home data arrive, so the wait also needs layout_function
		// present and non-empty; the null check guards the moment before that layout is in place.
		waitUntil("the home tab", () -> ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount() == 5
				&& activity.findViewById(R.id.layout_function) != null
				&& ((ViewGroup) activity.findViewById(R.id.layout_function)).getChildCount() > 0);
		// Without this, a launch made during setup would be the first Intent a test reads and
		// would break its assertions.
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	/**
	 * Returns null when the click starts no activity, which the location-permission case relies
	 * on.
	 */
	private static Intent opened(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * One pointer at x 100 and the given y, with no meta state; down time and event time are both
	 * now.
	 */
	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	@Test
	public void homeShowsTheExhibitionAndOpensEachTile() throws Exception {
		MainActivity activity = startMain();
		String start = "2031-05-01 09:00:00";
		assertEquals(start, SharedPreferencesUtils.get(activity, "startDate", ""));
		// Milliseconds from now to the stored start; dividing by 86400000, the milliseconds in a
		// day, keeps whole days, so 2.5 days left shows 2天.
		long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime() - System.currentTimeMillis();
		// A second is let pass before the countdown text is read.
		pass(1000);
		assertEquals(left / 86400000 + "天", ((TextView) activity.findViewById(R.id.txt_countdown_day)).getText().toString());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(9, ((ViewPager) activity.findViewById(R.id.viewpager_pavilion)).getAdapter().getCount());
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.layout_function);
		// One entry per tile in display order; null marks the navigation tile, whose target
		// depends on the permission and is filled in inside the loop.
		Class<?>[] screens = {WebViewActivity.class, NewsInfoListActivity.class, DealerListActivity.class,
				WebViewActivity.class, VideoListActivity.class, EnrollActivity.class, null, WebViewActivity.class,
				WebViewActivity.class, WebViewActivity.class};
		assertEquals(screens.length, tiles.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			Intent intent = opened(activity, tiles.getChildAt(i));
			if (screens[i] == WebViewActivity.class) {
				assertTrue(intent.getStringExtra("url").startsWith("http://app-host.example/pages/"));
			} else if (screens[i] == EnrollActivity.class) {
				assertEquals(start, intent.getStringExtra("startDate"));
			} else if (screens[i] == null) {
				// 智能导航 needs the location permission
				assertNull(intent);
				assertEquals("请去往设置允许使用位置，否则无法使用智能导航功能", ShadowToast.getTextOfLatestToast());
				shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
				intent = opened(activity, tiles.getChildAt(i));
				// Once the permission is granted the retried click must reach
				// ServiceGuideActivity, so the expected class is set here for the shared check
				// below.
				screens[i] = ServiceGuideActivity.class;
			}
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		assertEquals("http://media.example/live/expo.m3u8", opened(activity, activity.findViewById(R.id.img_video)).getStringExtra("url"));
		View banner = activity.findViewById(R.id.viewpager);
		// The banner is tapped with a raw down and up pair at y 50, and its launch is read
		// straight from the shadow.
		touch(banner, MotionEvent.ACTION_DOWN, 50);
		touch(banner, MotionEvent.ACTION_UP, 50);
		assertEquals("http://expo-app.example/?m=app&c=app_news_data&a=app_news_show&id=1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.layout_ad);
		assertEquals(4, ads.getChildCount());
		// Child 1 of the four ads is the hotel ad.
		assertEquals("http://app-host.example/pages/hotel.html", opened(activity, ads.getChildAt(1)).getStringExtra("url"));
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Decoded as UTF-8 because the pages carry Chinese titles that are compared below.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void informationPagesAreServedToTheDetailPage() throws Exception {
		MainActivity activity = startMain();
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.layout_function);
		// The same tiles and ad as in the first test yield real Intents, so the detail pages are
		// opened with the extras the home tab sets.
		Intent overview = opened(activity, tiles.getChildAt(0));
		Intent hotel = opened(activity, ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildAt(1));
		EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class, opened(activity, tiles.getChildAt(5))).setup().get();
		View banner = enroll.findViewById(R.id.viewpager);
		// The banner is touched only once its adapter is set, since a tap before that has nothing
		// to open.
		waitUntil("the enroll banner", () -> ((ViewPager) banner).getAdapter() != null);
		touch(banner, MotionEvent.ACTION_DOWN, 50);
		touch(banner, MotionEvent.ACTION_UP, 50);
		// Order matches titles: overview tile, hotel ad, then the enroll banner's page.
		Intent[] pages = {overview, hotel, shadowOf(enroll).getNextStartedActivity()};
		String[] titles = {"展会概况", "酒店预订", "参展商报名须知"};
		for (int i = 0; i < pages.length; i++) {
			WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pages[i]).setup().get();
			// The URL the WebView last loaded is fetched directly, so the served HTML can be
			// checked.
			String html = fetch(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
			assertTrue(html, html.startsWith("<html><body><h3>" + titles[i] + "</h3><p>"));
		}
		// An unknown page still returns a readable body whose JSON carries code 404.
		assertTrue(fetch("http://app-host.example/pages/none.html").contains("\"code\":\"404\""));
	}

	@Test
	public void pullToRefreshLoadsTheHomeAgain() {
		MainActivity activity = startMain();
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.layout_function);
		View first = tiles.getChildAt(0);
		pullDown(activity);
		// Comparing the first child by identity shows the tiles were rebuilt, not just still at
		// ten.
		waitUntil("the tiles loaded again", () -> tiles.getChildCount() == 10 && tiles.getChildAt(0) != first);
		// the reload takes off the loading footer of the load before
		assertEquals(1, ((ListView) activity.findViewById(R.id.list_newcar)).getFooterViewsCount());
	}

	/** Pulls the home list down from the countdown, below the banner (the banner keeps its touches). */
	private static void pullDown(MainActivity activity) {
		View frame = activity.findViewById(R.id.rotate_header_list_view_frame);
		// Starting 20 pixels below the banner's height puts the touch on the countdown, e.g. a
		// 300-pixel banner starts the pull at 320; the moves then drag 200 and 500 pixels down.
		int y = activity.findViewById(R.id.viewpager).getHeight() + 20;
		touch(frame, MotionEvent.ACTION_DOWN, y);
		touch(frame, MotionEvent.ACTION_MOVE, y + 200);
		touch(frame, MotionEvent.ACTION_MOVE, y + 500);
		touch(frame, MotionEvent.ACTION_UP, y + 500);
	}

	@Test
	public void theBannerOpensItsNewsWhileAPullReloads() {
		MainActivity activity = startMain();
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.layout_function);
		View first = tiles.getChildAt(0);
		View banner = activity.findViewById(R.id.viewpager);
		pullDown(activity);
		// The banner is tapped right after the pull, before the reload finishes, and must still
		// open the first news item.
		touch(banner, MotionEvent.ACTION_DOWN, 50);
		touch(banner, MotionEvent.ACTION_UP, 50);
		assertEquals("http://expo-app.example/?m=app&c=app_news_data&a=app_news_show&id=1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		waitUntil("the tiles loaded again", () -> tiles.getChildCount() == 10 && tiles.getChildAt(0) != first);
	}

	@Test
	public void anExhibitionIsPickedFromTheTitleBar() {
		MainActivity activity = startMain();
		Intent intent = opened(activity, activity.findViewById(R.id.img_title_left));
		assertEquals(ShowSelectActivity.class.getName(), intent.getComponent().getClassName());
		ShowSelectActivity select = Robolectric.buildActivity(ShowSelectActivity.class, intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.list_city);
		// The adapter may be set before the exhibitions arrive, so the wait also needs its count
		// to reach three.
		waitUntil("the exhibitions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Clicks the third exhibition, at position 2 with id 2; the select screen must then finish
		// with RESULT_OK and the picked show name.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("2032国际汽车博览会", result.getStringExtra("show"));
		// Hands the result back to MainActivity so that its result handling runs; nothing after it
		// is asserted.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
	}
}
