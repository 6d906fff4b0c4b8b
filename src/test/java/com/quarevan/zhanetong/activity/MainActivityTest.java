/*
 * Robolectric tests of the main screen's tab bar, back key and location handling. They run with
 * native graphics so that tab icon drawables can be drawn into a bitmap and their colour read. The
 * tabs come from the backend: there is one placeholder tab until it answers, then five tabs. Each
 * tab hosts its own fragment, and tapping one recolours the icons so only that tab is SELECTED.
 * The location test feeds fixes to the activity's listener, checks what reaches shared
 * preferences, and checks that ServiceGuideActivity shows and navigates to the stored point.
 */
package com.quarevan.zhanetong.activity;

import static com.quarevan.zhanetong.TestSupport.*;
import static com.quarevan.zhanetong.fragment.home.HomeTest.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.fragment.enroll.Fragment_enroll;
import com.quarevan.zhanetong.fragment.find.Fragment_find;
import com.quarevan.zhanetong.fragment.home.Fragment_home;
import com.quarevan.zhanetong.fragment.my.Fragment_my;
import com.quarevan.zhanetong.fragment.video.Fragment_video;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * The expected centre colours of the chosen tab's icon and the other icons, compared against
	 * icon().
	 */
	private static final int SELECTED = 0xFF1E88E5, NOT_SELECTED = 0xFFBBBBBB;

	/** The colour in the middle of a tab's icon, once Glide has put the backend's picture in. */
	private static int icon(TabWidget tabs, int tab) {
		ImageView image = (ImageView) tabs.getChildTabViewAt(tab).findViewById(R.id.imageview);
		Drawable drawable = image.getDrawable();
		// Returns 0 while no picture is set; with both expected colours fully opaque, 0 matches
		// neither, so the waits keep going.
		if (drawable == null) {
			return 0;
		}
		// Draws the icon into a 24x24 bitmap and reads pixel (12, 12), its centre.
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 24, 24);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(12, 12);
	}

	@Test
	public void startShowsTheBackendTabsAndTheirFragments() {
		waitForBackend();
		// The activity is only created, so the single placeholder tab with an empty tag can be
		// checked before it is started.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		TabHost host = (TabHost) activity.findViewById(R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		// the placeholder tab until the backend answers
		assertEquals(1, tabs.getTabCount());
		assertEquals("", host.getCurrentTabTag());
		controller.start().resume().visible();
		waitUntil("the tabs", () -> tabs.getTabCount() == 5);
		String[] titles = {"首页", "资讯", "视频", "报名", "我的"};
		Class<?>[] fragments = {Fragment_home.class, Fragment_find.class, Fragment_video.class, Fragment_enroll.class, Fragment_my.class};
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.foot_tab)).getText().toString());
			tap(tabs.getChildTabViewAt(i));
			assertEquals(titles[i], host.getCurrentTabTag());
			assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_framelayout)));
			int tab = i;
			// Icons load asynchronously, so the test waits until tab i is SELECTED and the four
			// others are NOT_SELECTED.
			waitUntil("the icons of tab " + titles[i], () -> {
				for (int j = 0; j < 5; j++) {
					if (icon(tabs, j) != (j == tab ? SELECTED : NOT_SELECTED)) {
						return false;
					}
				}
				return true;
			});
		}
		// back: the first press only warns and is consumed
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theLocationFixIsStoredForTheNavigation() {
		MainActivity activity = startMain();
		assertTrue(activity.mlocationClient.isStarted());
		// A fix that carries an error code must leave latitude unset.
		AMapLocation failed = new AMapLocation("");
		failed.setErrorCode(12);
		activity.onLocationChanged(failed);
		assertEquals("", SharedPreferencesUtils.get(activity, "latitude", ""));
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(43.88);
		fix.setLongitude(125.35);
		// A good fix is stored as string latitude and longitude. The guide screen shows them and
		// builds a geo: uri with them for the navigation intent.
		activity.onLocationChanged(fix);
		assertEquals("43.88", SharedPreferencesUtils.get(activity, "latitude", ""));
		assertEquals("125.35", SharedPreferencesUtils.get(activity, "longitude", ""));
		ServiceGuideActivity guide = Robolectric.buildActivity(ServiceGuideActivity.class).setup().get();
		assertEquals("您的位置：纬度 43.88，经度 125.35", ((TextView) guide.findViewById(R.id.txt_location)).getText().toString());
		tap(guide.findViewById(R.id.btn_navigate));
		assertEquals("geo:43.88,125.35?q=43.88,125.35", shadowOf(guide).getNextStartedActivity().getData().toString());
	}
}
