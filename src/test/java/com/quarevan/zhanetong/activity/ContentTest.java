package com.quarevan.zhanetong.activity;

import static com.quarevan.zhanetong.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.fragment.find.Fragment_find;
import com.quarevan.zhanetong.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/** Hosts a tab's fragment the way MainActivity does, in a FragmentActivity. */
	static FragmentActivity host(Fragment fragment) {
		waitForBackend();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** The data rows a list holds (its pull header and load-more footer left out). */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void waitForRows(ListView list, int count) {
		waitUntil(count + " rows", () -> rows(list) == count);
	}

	/** A tap on data row i. */
	static void clickRow(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		int position = i + list.getHeaderViewsCount();
		sleep(600);
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** A tap on the list's "加载更多" footer. */
	static void loadMore(ListView list) {
		tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
	}

	/** Drags the list down by 200 px from its top and lets go, as a finger pulls to refresh. */
	static void pullToRefresh(ListView list) {
		long now = SystemClock.uptimeMillis();
		float[] ys = { 10, 110, 210 };
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, 50, ys[Math.min(i, 2)], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** First page, load more, pull to refresh and a row's detail page, on a news list. */
	static void newsListWorks(Activity activity, XListView list) {
		waitForRows(list, 5);
		assertEquals("展会开幕：2026国际汽车博览会今日盛大开幕", text(row(list, 0), R.id.txt_recommended_title));
		loadMore(list);
		waitForRows(list, 7);
		assertEquals("闭幕在即：新能源车型订单创新高", text(row(list, 6), R.id.txt_recommended_title));
		pullToRefresh(list);
		assertEquals(0, rows(list));
		waitForRows(list, 5);
		clickRow(list, 1);
		Intent detail = next(activity, WebViewActivity.class);
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("新闻详情", detail.getStringExtra("title"));
		assertEquals("新能源展区首次单独设馆", detail.getStringExtra("sharetitle"));
		assertTrue(detail.getStringExtra("url").endsWith("id=2"));
	}

	@Test
	public void newsTabAndNewsListPageRefreshAndOpenDetail() {
		FragmentActivity tab = host(new Fragment_find());
		newsListWorks(tab, (XListView) tab.findViewById(R.id.list_newsinfo));
		NewsInfoListActivity screen = Robolectric.buildActivity(NewsInfoListActivity.class).setup().get();
		newsListWorks(screen, (XListView) screen.findViewById(R.id.list_newsinfo));
	}
}
