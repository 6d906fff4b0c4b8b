/*
 * Robolectric tests of the content screens (news, comments, videos, exhibitors and search), run
 * against the backend's fixed data. The static helpers turn adapter positions into data rows by
 * skipping the XListView header and footer views. They also make taps, load-more and
 * pull-to-refresh gestures, and read which activity was started next. Shared checks such as
 * newsListWorks and videosWork run once on a main-screen tab fragment hosted alone and once on the
 * standalone list activity. The detail and commentIntent fields carry the news page and its
 * comment request from comments() into loggedInUserCommentsAndReplies, which hands the comment
 * screen's result back to that page.
 */
package com.quarevan.zhanetong.activity;

import static com.quarevan.zhanetong.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.SearchAutoAdapter;
import com.quarevan.zhanetong.fragment.find.Fragment_find;
import com.quarevan.zhanetong.fragment.video.Fragment_video;
import com.quarevan.zhanetong.model.SearchAutoData;
import com.quarevan.zhanetong.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/** The data rows a list holds (its pull header and load-more footer left out). */
	static int rows(ListView list) {
		// For example, with one header, five data rows and one footer, the adapter count is 7 and
		// this returns 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// The position is shifted past the headers so that i = 0 is the first data row; a fresh
		// view is built from the adapter instead of reading one off the screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static void waitForRows(ListView list, int count) {
		// Both the data-row count and the list's visibility must match before the wait ends.
		waitUntil(count + " rows shown", () -> rows(list) == count && list.getVisibility() == View.VISIBLE);
	}

	/** A tap on data row i. */
	static void clickRow(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// performItemClick takes the adapter position, header included, so the data index is
		// shifted the same way as in row().
		int position = i + list.getHeaderViewsCount();
		sleep(600);
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** A tap on the list's "加载更多" footer. */
	static void loadMore(ListView list) {
		// The footer sits at the adapter's last position.
		tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
	}

	/** A finger drags the list down 700 px from near its top and lets go: the list scrolls back to
	 * its top, then its header opens and refreshes. */
	static void pullToRefresh(ListView list) {
		// Sixteen events 20 ms apart. DOWN is at y = 10, the moves step 50 px down to y = 710, and
		// UP at i = 15 stays at 710 because min(15, 14) = 14. The whole drag is 700 px.
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i <= 15; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 15 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, 50, 10 + 50 * Math.min(i, 14), 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** How many of the views a list or grid draws hold the view {@code id} (data rows, not header or footer). */
	static int drawn(ViewGroup list, int id) {
		int count = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only views currently drawn are counted, and header or footer views lack the id, so a
			// cleared result list gives 0.
			count += list.getChildAt(i).findViewById(id) != null ? 1 : 0;
		}
		return count;
	}

	static Intent next(Activity activity, Class<?> screen) {
		// Takes the next started intent, checks that it targets the expected class, and returns it
		// so its extras can be checked.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** First page, load more, pull to refresh and a row's detail page, on a news list. */
	static void newsListWorks(Activity activity, XListView list) {
		// The first page holds 5 rows; one load-more adds 2, for 7.
		waitForRows(list, 5);
		assertEquals("展会开幕：2026国际汽车博览会今日盛大开幕", text(row(list, 0), R.id.txt_recommended_title));
		loadMore(list);
		waitForRows(list, 7);
		assertEquals("闭幕在即：新能源车型订单创新高", text(row(list, 6), R.id.txt_recommended_title));
		pullToRefresh(list);
		// Right after the pull the list is empty, before the refreshed first page of 5 arrives.
		assertEquals(0, rows(list));
		waitForRows(list, 5);
		// Data row 1 is the news with id 2, so the detail intent carries id "2" and a url ending
		// in id=2.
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

	/**
	 * The comment screen's result must be fed back to this very news page, so it is kept between
	 * comments() and the test.
	 */
	private WebViewActivity detail;
	private Intent commentIntent;

	/** The comment screen as the news detail page opens it, for result. */
	CommentActivity comments(String newsid) {
		waitForBackend();
		// The id extra becomes the comment screen's newsid; the url is only what the page loads.
		Intent news = new Intent().putExtra("id", newsid).putExtra("url", "http://expo-app.example/n" + newsid);
		detail = Robolectric.buildActivity(WebViewActivity.class, news).setup().get();
		tap(detail.findViewById(R.id.txt_comment));
		// The comment screen is started for result, and its intent is reused to build
		// CommentActivity so it gets exactly those extras.
		commentIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(newsid, commentIntent.getStringExtra("newsid"));
		return Robolectric.buildActivity(CommentActivity.class, commentIntent).setup().get();
	}

	@Test
	public void commentsPageAndLoggedOutIsSentToLogin() {
		CommentActivity screen = comments("1");
		XListView list = (XListView) screen.findViewById(R.id.list_comment);
		// Comments page as 5, then 6 after one load-more, then the no-more-data toast.
		waitForRows(list, 5);
		assertEquals("现场人很多，建议早点去。", text(row(list, 0), R.id.txt_comment_content));
		assertEquals("6楼", text(row(list, 0), R.id.txt_comment_lou));
		loadMore(list);
		waitForRows(list, 6);
		assertEquals("小王", text(row(list, 5), R.id.txt_comment_name));
		loadMore(list);
		waitForToast("已无更多数据");
		// While logged out, both the comment button and a row's reply link open LoginActivity.
		tap(screen.findViewById(R.id.comment));
		next(screen, LoginActivity.class);
		tap(row(list, 0).findViewById(R.id.txt_comment_reply));
		next(screen, LoginActivity.class);
	}

	@Test
	public void moreCommentsReachTheListOnTheMainThread() {
		CommentActivity screen = comments("1");
		XListView list = (XListView) screen.findViewById(R.id.list_comment);
		waitForRows(list, 5);
		// The footer view is built and tapped directly, with sleeps around it, so the main thread
		// stays busy while the answer arrives.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		sleep(600);
		more.performClick();
		sleep(1500);
		// the answer is in while the main thread is busy elsewhere: the list the adapter shows
		// changes only when the main thread takes it
		assertEquals(5, rows(list));
		waitForRows(list, 6);
		assertEquals("小王", text(row(list, 5), R.id.txt_comment_name));
	}

	static void send(CommentActivity screen, String words) {
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_edit).getVisibility());
		type(screen, R.id.edit_comment, words);
		tap(screen.findViewById(R.id.comment_well));
		waitForToast("评论成功！");
	}

	@Test
	public void loggedInUserCommentsAndReplies() {
		String name = "user" + loggedIn(false);
		CommentActivity screen = comments("3");
		XListView list = (XListView) screen.findViewById(R.id.list_comment);
		// News "3" starts without comments, so a notice is shown instead of rows.
		waitUntil("no comments yet", () -> "暂无评论，快来抢沙发".equals(text(screen.getWindow().getDecorView(), R.id.txt_notice)));
		tap(screen.findViewById(R.id.comment));
		// Sending with an empty field is refused with a toast before any text is typed.
		tap(screen.findViewById(R.id.comment_well));
		waitForToast("请填写您的评论！");
		send(screen, "展馆很大，记得穿舒适的鞋");
		// Hands the comment screen's result code and intent to the news page, which must reload
		// its WebView exactly once.
		shadowOf(detail).receiveResult(commentIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(1, shadowOf((WebView) detail.findViewById(R.id.webview)).getReloadInvocations());
		waitForRows(list, 1);
		assertEquals(name, text(row(list, 0), R.id.txt_comment_name));
		// The reply lands as row 0 with floor "2楼" and quotes the replied author and text. Only
		// the start and end of the quote are checked, and the part in brackets is left open.
		tap(row(list, 0).findViewById(R.id.txt_comment_reply));
		send(screen, "谢谢提醒");
		waitForRows(list, 2);
		View reply = row(list, 0);
		assertEquals("谢谢提醒", text(reply, R.id.txt_comment_content));
		assertEquals("2楼", text(reply, R.id.txt_comment_lou));
		assertTrue(text(reply, R.id.txt_reply_content).startsWith("回复 " + name + " ("));
		assertTrue(text(reply, R.id.txt_reply_content).endsWith("): 展馆很大，记得穿舒适的鞋"));
	}

	/** The featured video and the grid; the featured image and a cell open their videos. */
	static void videosWork(Activity activity) {
		// The featured title appearing in txt_theme marks that the backend answer has been
		// applied.
		waitUntil("the featured video", () -> "开幕式直播：2026国际汽车博览会".equals(text(activity.getWindow().getDecorView(), R.id.txt_theme)));
		GridView grid = (GridView) activity.findViewById(R.id.video_content);
		assertEquals(5, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("新能源展区探馆", text(cell, R.id.text));
		assertEquals("08:40", text(cell, R.id.txt_time_long));
		// The featured image opens the live stream url, while a grid cell opens its own file with
		// id "video".
		tap(activity.findViewById(R.id.img_video));
		assertEquals("http://media.example/live/expo.m3u8", next(activity, WebViewActivity.class).getStringExtra("url"));
		tap(cell.findViewById(R.id.imageView));
		Intent video = next(activity, WebViewActivity.class);
		assertEquals("http://media.example/video/2.mp4", video.getStringExtra("url"));
		assertEquals("video", video.getStringExtra("id"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, video).setup().get();
		// Opened with id "video", the web page hides its comment button.
		assertEquals(View.GONE, page.findViewById(R.id.txt_comment).getVisibility());
	}

	@Test
	public void videoTabAndVideoListShowFeaturedAndGrid() {
		videosWork(host(new Fragment_video()));
		videosWork(Robolectric.buildActivity(VideoListActivity.class).setup().get());
	}

	@Test
	public void videoTabLeftBeforeItsAnswerStaysQuiet() {
		Fragment_video tab = new Fragment_video();
		FragmentActivity activity = host(tab);
		GridView grid = (GridView) activity.findViewById(R.id.video_content);
		// The tab is removed before its answer arrives; the grid it built still fills to 5 items,
		// and handling that late answer on the detached tab must not fail the test.
		activity.getSupportFragmentManager().beginTransaction().remove(tab).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		waitUntil("the answer", () -> grid.getAdapter().getCount() == 5);
	}

	@Test
	public void exhibitorListOpensExhibitorPage() {
		waitForBackend();
		// Exhibitor paging runs 5, then 7, then the no-more-data toast; a pull-to-refresh returns
		// it to the first 5.
		DealerListActivity screen = Robolectric.buildActivity(DealerListActivity.class).setup().get();
		XListView list = (XListView) screen.findViewById(R.id.list_dealer);
		waitForRows(list, 5);
		loadMore(list);
		waitForRows(list, 7);
		loadMore(list);
		waitForToast("已无更多数据");
		pullToRefresh(list);
		waitForRows(list, 5);
		assertEquals("展商地址: 一号馆A01", text(row(list, 0), R.id.txt_dealer_address));
		clickRow(list, 0);
		Intent open = next(screen, DealerActivity.class);
		// The first exhibitor row opens DealerActivity with spid "201", which the page below is
		// built from.
		assertEquals("201", open.getStringExtra("spid"));

		DealerActivity page = Robolectric.buildActivity(DealerActivity.class, open).setup().get();
		waitUntil("the exhibitor", () -> "华晨新能源汽车有限公司".equals(text(page.getWindow().getDecorView(), R.id.txt_dealername)));
		assertEquals("展商地址: 一号馆A01", text(page.getWindow().getDecorView(), R.id.txt_dealeraddress));
		// The banner has two pages and one dot per page.
		assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.dotGroup)).getChildCount());
		TextView hotline = (TextView) page.findViewById(R.id.txt_dealerphone);
		assertEquals("任何问题请拨打: 400-800-0001", hotline.getText().toString());
		((Spanned) hotline.getText()).getSpans(0, hotline.length(), ClickableSpan.class)[0].onClick(hotline);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打客服热线?400-800-0001", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		// Confirming starts ACTION_CALL with a tel: uri of the same number.
		tap(dialog.findViewById(R.id.btn_confirm));
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-0001", call.getDataString());

		ListView exhibits = (ListView) page.findViewById(R.id.list_dealer_car);
		assertEquals(2, rows(exhibits));
		assertEquals("星辰EV", text(row(exhibits, 0), R.id.txt_carname));
		assertEquals("优惠价: 16.98万元", text(row(exhibits, 0), R.id.txt_price_now));
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.hsv_content);
		// The second tab header moves the detail pager to page 1, where the introduction is shown.
		tap(tabs.getChildAt(1));
		assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager_detail)).getCurrentItem());
		assertEquals("电动轿车与插电混动车型的研发与生产企业。", text(page.getWindow().getDecorView(), R.id.txt_introduce));
	}

	@Test
	public void exhibitorPageSurvivesARotation() {
		waitForBackend();
		Intent open = new Intent().putExtra("spid", "201");
		ActivityController<DealerActivity> controller = Robolectric.buildActivity(DealerActivity.class, open).setup();
		waitUntil("the exhibitor", () -> "华晨新能源汽车有限公司".equals(text(controller.get().getWindow().getDecorView(), R.id.txt_dealername)));
		// recreate replaces the activity with a new instance, which must load and show the
		// exhibitor, its two exhibits and the introduction again.
		controller.recreate();
		DealerActivity page = controller.get();
		waitUntil("the exhibitor again", () -> "华晨新能源汽车有限公司".equals(text(page.getWindow().getDecorView(), R.id.txt_dealername)));
		assertEquals(2, rows((ListView) page.findViewById(R.id.list_dealer_car)));
		assertEquals("电动轿车与插电混动车型的研发与生产企业。", text(page.getWindow().getDecorView(), R.id.txt_introduce));
	}

	@Test
	public void exhibitorPageThatCannotBeReadOffersAReload() {
		waitForBackend();
		// For spid "999" no exhibitor can be read, and the loading view must turn into the retry
		// prompt.
		DealerActivity page = Robolectric.buildActivity(DealerActivity.class, new Intent().putExtra("spid", "999")).setup().get();
		waitUntil("the failed page", () -> "加载失败,点击重试".equals(loadingState(page)));
	}

	@Test
	public void leftExhibitorPageStopsItsBanner() {
		waitForBackend();
		ActivityController<DealerActivity> page = Robolectric.buildActivity(DealerActivity.class, new Intent().putExtra("spid", "201")).setup();
		ViewPager banner = (ViewPager) page.get().findViewById(R.id.viewpager);
		waitUntil("the banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
		// The banner has 2 pages. After destroy, 3500 ms pass and it must still be on page 0, so
		// its automatic paging has stopped.
		page.pause().stop().destroy();
		pass(3500);
		assertEquals(0, banner.getCurrentItem());
	}

	static SearchActivity search(String pageType, String word) {
		waitForBackend();
		// pageType picks which result view the search fills: the news list, the video grid or the
		// exhibitor list.
		Intent intent = new Intent().putExtra("pageType", pageType);
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		type(screen, R.id.edit_search, word);
		tap(screen.findViewById(R.id.txt_search_enter));
		return screen;
	}

	@Test
	public void searchFindsTheWordInNewsVideosAndExhibitors() {
		SearchActivity news = search("news", "新能源");
		XListView newsList = (XListView) news.findViewById(R.id.list_search_news);
		// "新能源" matches two news items; the second row's detail id is "7".
		waitForRows(newsList, 2);
		assertEquals("新能源展区首次单独设馆", text(row(newsList, 0), R.id.txt_recommended_title));
		assertEquals("闭幕在即：新能源车型订单创新高", text(row(newsList, 1), R.id.txt_recommended_title));
		clickRow(newsList, 1);
		assertEquals("7", next(news, WebViewActivity.class).getStringExtra("id"));

		SearchActivity videos = search("video", "论坛");
		GridView grid = (GridView) videos.findViewById(R.id.video_content);
		waitUntil("a video", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 1);
		assertEquals("智能网联论坛实录", text(grid.getAdapter().getView(0, null, grid), R.id.text));

		SearchActivity dealers = search("dealer", "电池");
		XListView dealerList = (XListView) dealers.findViewById(R.id.list_dealer);
		waitForRows(dealerList, 1);
		assertEquals("极光电池科技有限公司", text(row(dealerList, 0), R.id.txt_dealer_name));
		clickRow(dealerList, 0);
		assertEquals("206", next(dealers, DealerActivity.class).getStringExtra("spid"));
	}

	@Test
	public void erasingTheWordClearsTheShownResults() {
		SearchActivity dealers = search("dealer", "电池");
		XListView dealerList = (XListView) dealers.findViewById(R.id.list_dealer);
		waitForRows(dealerList, 1);
		assertEquals(1, drawn(dealerList, R.id.txt_dealer_name));
		// Emptying the field must clear the drawn result rows within 100 ms of clock time; drawn()
		// counts what is on screen, not what the adapter holds.
		type(dealers, R.id.edit_search, "");
		pass(100);
		assertEquals(0, drawn(dealerList, R.id.txt_dealer_name));

		SearchActivity videos = search("video", "论坛");
		GridView grid = (GridView) videos.findViewById(R.id.video_content);
		waitUntil("a video", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 1);
		assertEquals(1, drawn(grid, R.id.text));
		type(videos, R.id.edit_search, "");
		pass(100);
		assertEquals(0, drawn(grid, R.id.text));
	}

	@Test
	public void searchRefusesAnEmptyWordAndTellsWhenNothingMatches() {
		// An empty word is refused with a toast before any request; a word with no match opens a
		// dialog instead.
		search("dealer", "");
		waitForToast("关键字不能为空");
		search("news", "不存在的词");
		// Waits until the latest dialog holds a txt_title view, which marks that the no-result
		// dialog has opened.
		waitUntil("the no-result dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
		assertEquals("未查询到相关信息,请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void searchSuggestionsMatchTheTypedStart() {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ArrayList<SearchAutoData> words = new ArrayList<>();
		for (String word : new String[] {"Audi A6", "BMW X5", "Tesla Autopilot"}) {
			words.add(new SearchAutoData().setContent(word));
		}
		SearchAutoAdapter suggestions = new SearchAutoAdapter(screen, words);
		// Filtering keeps words that start with the typed text regardless of case. "Audi A6" and
		// "Tesla Autopilot" (through "Autopilot") match "a"; "BMW X5" does not.
		suggestions.performFiltering("a");
		assertEquals(2, suggestions.getCount());
		assertEquals("Audi A6", text(suggestions.getView(0, null, null), R.id.auto_content));
		assertEquals("Tesla Autopilot", text(suggestions.getView(1, null, null), R.id.auto_content));
	}

	@Test
	public void exhibitorWithoutExhibitsSaysSo() {
		waitForBackend();
		// Exhibitor "203" has no exhibits, so the notice is shown and the exhibits list is hidden.
		Intent open = new Intent().putExtra("spid", "203");
		DealerActivity page = Robolectric.buildActivity(DealerActivity.class, open).setup().get();
		waitUntil("the exhibitor", () -> "远航汽车零部件有限公司".equals(text(page.getWindow().getDecorView(), R.id.txt_dealername)));
		assertEquals("暂无展品", text(page.getWindow().getDecorView(), R.id.txt_notice));
		assertEquals(View.GONE, page.findViewById(R.id.list_dealer_car).getVisibility());
	}
}
