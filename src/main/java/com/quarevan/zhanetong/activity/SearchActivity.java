/*
 * Drives one search screen that, depending on the "pageType" intent extra ("news", "video" or
 * "dealer"), sends the typed keyword to a server search endpoint and shows the hits in a news
 * list, a video grid or a dealer list. A click on the search button clears the current results,
 * resets pageNum to 1 and calls getNewsResult, getVideoList or getDealerList. Those fill the
 * shared lists from the JSON "data" array and post a message to the handler, which refreshes the
 * views. Pull-to-refresh and load-more on the two XListViews reuse the same fetch methods with the
 * shared pageNum counter. The static searchText keeps the last submitted keyword until finish()
 * clears it.
 */
package com.quarevan.zhanetong.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.DealerAdapter;
import com.quarevan.zhanetong.adapter.GridAdapter;
import com.quarevan.zhanetong.adapter.RecommendedAdapter;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.ToastCustom;
import com.quarevan.zhanetong.view.NoScrollGridView;
import com.quarevan.zhanetong.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends FragmentActivity implements OnClickListener {
	private ImageView img_title_left;
	private Intent intent;
	private EditText edit_search;
	private TextView txt_btn;
	private ImageView img_delete;
	/**
	 * Static, so it lives beyond this instance; it holds the last submitted keyword that refresh
	 * and load-more resend, and finish() resets it to null.
	 */
	public static String searchText;
	/**
	 * Selects the mode; each branch below compares it with "news", "video" or "dealer", and any
	 * other value, including null, matches none of them.
	 */
	private String pageType;
	private XListView listViewNews;
	private List<HashMap<String, Object>> listNews;
	private RecommendedAdapter newsAdapter;
	private List<HashMap<String, Object>> list_introduce;
	private NoScrollGridView video_content;
	private GridAdapter grid_adapter;
	private List<LinkedHashMap<String, Object>> list;
	private XListView listView;
	private DealerAdapter adapter;
	/**
	 * One page counter shared by all three modes; page 1 is asked for without a page parameter,
	 * and the handler's message 5 steps it back after a failed load-more.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		intent = getIntent();
		pageType = intent.getStringExtra("pageType");

		init();
	}

	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);

		edit_search = (EditText) findViewById(R.id.edit_search);
		txt_btn = (TextView) findViewById(R.id.txt_search_enter);
		img_delete = (ImageView) findViewById(R.id.img_delete);

		listViewNews = (XListView) findViewById(R.id.list_search_news);
		// Turns on the footer load-more gesture for the news list, which triggers onLoadMore in
		// the listener set further down.
		listViewNews.setPullLoadEnable(true);

		txt_btn.setText("搜索");
		listNews = new ArrayList<HashMap<String, Object>>();
		newsAdapter = new RecommendedAdapter(this, listNews);
		listViewNews.setAdapter(newsAdapter);

		video_content = (NoScrollGridView) findViewById(R.id.video_content);

		list_introduce = new ArrayList<HashMap<String, Object>>();
		grid_adapter = new GridAdapter(list_introduce, this);
		video_content.setAdapter(grid_adapter);

		listView = (XListView) findViewById(R.id.list_dealer);
		listView.setPullLoadEnable(true);

		list = new ArrayList<LinkedHashMap<String, Object>>();
		adapter = new DealerAdapter(list, this, listView);
		listView.setAdapter(adapter);

		img_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An input of spaces alone trims to "" and counts as empty here, which hides the
				// delete icon and drops the current mode's results.
				String s_text = s.toString().trim();
				if (s_text == null || "".equals(s_text) || s_text.length() < 1) {
					img_delete.setVisibility(View.GONE);
					// In news mode the list is hidden instead of having its adapter notified; the
					// video and dealer branches notify their adapters and leave the views visible.
					if (pageType != null && "news".equals(pageType)) {
						listNews.clear();
						listViewNews.setVisibility(View.GONE);
					} else if (pageType != null && "video".equals(pageType)) {
						list_introduce.clear();
						grid_adapter.notifyDataSetChanged();
					} else if (pageType != null && "dealer".equals(pageType)) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					img_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		img_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the text to null also fires afterTextChanged with empty text, so the
				// mode's list is cleared there as well as in the branch below.
				edit_search.setText(null);
				if (pageType != null && "news".equals(pageType)) {
					listNews.clear();
					listViewNews.setVisibility(View.GONE);
				} else if (pageType != null && "video".equals(pageType)) {
					list_introduce.clear();
					video_content.setVisibility(View.GONE);
				} else if (pageType != null && "dealer".equals(pageType)) {
					list.clear();
					listView.setVisibility(View.GONE);
				}
			}
		});
		txt_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw text is stored untrimmed, so a keyword of spaces alone passes the
				// isEmpty check below and is sent to the server.
				searchText = edit_search.getText().toString();
				Log.e("1233", searchText);
				if (TextUtils.isEmpty(searchText)) {
					ToastCustom.showToast(SearchActivity.this, "关键字不能为空", 2000);
				} else if (pageType != null && "news".equals(pageType)) {
					Log.e("12331", searchText);
					ProgressBarUtils.create(SearchActivity.this, "加载中……",
							true);
					listNews.clear();
					newsAdapter.notifyDataSetChanged();
					// Every new search restarts at page 1 with an emptied list, so the handler
					// sees an empty list when nothing is found and shows the dialog.
					pageNum = 1;
					getNewsResult(searchText, pageNum);
				} else if (pageType != null && "video".equals(pageType)) {
					ProgressBarUtils.create(SearchActivity.this, "加载中……",
							true);
					list_introduce.clear();
					grid_adapter.notifyDataSetChanged();
					pageNum = 1;
					getVideoList(searchText, pageNum);
				} else if (pageType != null && "dealer".equals(pageType)) {
					ProgressBarUtils.create(SearchActivity.this, "加载中……",
							true);
					list.clear();
					adapter.notifyDataSetChanged();
					pageNum = 1;
					getDealerList(searchText, pageNum);
				}
				// The keyboard is hidden after any click, including the empty-keyword case and a
				// pageType that matches no branch.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
			}
		});
		listViewNews.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads page 1 of the last submitted keyword, not what is currently
				// typed into the box.
				pageNum = 1;
				listNews.clear();
				newsAdapter.notifyDataSetChanged();
				getNewsResult(searchText, pageNum);
			}

			@Override
			public void onLoadMore() {
				// The counter is advanced before the request. A server "400" reply or a failed
				// request (message 5) moves it back, so the next load-more asks for the same page.
				pageNum = pageNum + 1;
				getNewsResult(searchText, pageNum);
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				getDealerList(searchText, pageNum);
			}

			@Override
			public void onLoadMore() {
				// Same page stepping as the news list: the counter moves first and message 5 moves
				// it back when the server returns no further page.
				pageNum = pageNum + 1;
				getDealerList(searchText, pageNum);
			}
		});

		// 新闻资讯点击事件
		listViewNews.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, cast to int, is used as the index into listNews, and the link,
				// thumb, id and title stored for that hit are passed to the web view.
				String url = listNews.get((int) id).get("link").toString();
				String thumb = listNews.get((int) id).get("thumb").toString();
				String news_id = listNews.get((int) id).get("id").toString();
				String news_title = listNews.get((int) id).get("title")
						.toString();
				intent = new Intent(SearchActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("img_url", thumb);
				intent.putExtra("id", news_id);
				intent.putExtra("title", "新闻详情");
				intent.putExtra("sharetitle", news_title);
				startActivity(intent);
			}
		});
	}

	// 对搜索关键字做URL编码
	private static String encodeKeywords(String keywords) {
		// A null keyword returns null, and string concatenation then writes the text "null" into
		// the query.
		if (keywords == null) {
			return null;
		}
		try {
			// Percent-encodes the keyword as UTF-8 so spaces, '&' and non-ASCII characters survive
			// in the query; for example a space becomes '+'.
			return URLEncoder.encode(keywords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return keywords;
		}
	}

	// 获取新闻资讯列表
	private void getNewsResult(String keywords, int pageNum) {
		// 创建httpUtils请求data对象
		HttpUtils utils = new HttpUtils();
		String path = "";
		if (pageType.equals("news")) {
			// For example, pageNum 3 adds "&page=3", while pageNum 1 leaves the parameter out.
			if (pageNum > 1) {
				path = "http://server.example/?m=app&c=app_news_data&a=app_news_search"
						+ "&k=" + encodeKeywords(keywords)
						+ "&page=" + pageNum;
			} else {
				path = "http://server.example/?m=app&c=app_news_data&a=app_news_search"
						+ "&k=" + encodeKeywords(keywords);
			}
		}
		utils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			// 请求成功是调用的方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						// A "code" of "400" is treated like a failed request; otherwise each
						// element of "data" becomes one map appended to listNews, and any missing
						// key throws, ends the loop and is only printed.
						String code = jsonObject.getString("code");
						if ("400".equals(code)) {
							handler.sendEmptyMessage(5);
						} else {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							if (pageType.equals("news")) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject news = jsonArray
											.getJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", news.getString("id"));
									map.put("desc", news.getString("desc"));
									map.put("title", news.getString("title"));
									// Only news thumbnails are prefixed with the server root here;
									// video thumbnails are stored exactly as received.
									map.put("thumb", "http://server.example/"
											+ news.getString("thumb"));
									map.put("link", news.getString("link"));
									map.put("from", news.getString("from"));
									map.put("date", news.getString("date"));
									listNews.add(map);
								}
								handler.sendEmptyMessage(1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failure is handled as message 5, which stops the progress dialog and the pull/refresh
			// indicators and tells the user.
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(5);
			}
		});
	}

	// 获取视频号列表
	private void getVideoList(String keywords, int pageNum) {
		HttpUtils utils = new HttpUtils();
		String path = "";
		// The video grid has no refresh or load-more listener, so in practice only the search
		// button calls this, always with pageNum 1.
		if (pageNum > 1) {
			path = "http://server.example/?m=app&c=app_video&a=app_video_search"
					+ "&&k=" + encodeKeywords(keywords)
					+ "&page=" + pageNum;
		} else {
			path = "http://server.example/?m=app&c=app_video&a=app_video_search"
					+ "&&k=" + encodeKeywords(keywords);
		}
		utils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			// 请求成功是调用的方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if ("400".equals(code)) {
							handler.sendEmptyMessage(5);
						} else {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							// Hits are appended to list_introduce, which backs the grid adapter;
							// the grid itself is refreshed only when the handler gets message 2.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject video = jsonArray.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", video.getString("id"));
								map.put("title", video.getString("title"));
								map.put("v_date", video.getString("v_date"));
								map.put("time_long", video.getString("time_long"));
								map.put("thumb", video.getString("thumb"));
								map.put("video_link",
										video.getString("video_link"));
								list_introduce.add(map);
							}
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(5);
			}
		});
	}

	// 获取网点地址列表
	private void getDealerList(String keywords, int pageNum) {
		HttpUtils utils = new HttpUtils();
		String path = "";
		// The URL is built only when pageType is "dealer"; otherwise path stays the empty string.
		if (pageType.equals("dealer")) {
			if (pageNum > 1) {
				path = "http://server.example/?m=app&c=app_shops_data&a=app_shops_search"
						+ "&k=" + encodeKeywords(keywords)
						+ "&page=" + pageNum;
			} else {
				path = "http://server.example/?m=app&c=app_shops_data&a=app_shops_search"
						+ "&k=" + encodeKeywords(keywords);
			}
		}
		utils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			// 请求成功是调用的方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if ("400".equals(code)) {
							handler.sendEmptyMessage(5);
						} else {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								// A LinkedHashMap keeps the fields in insertion order (id, name,
								// tel, address, image) for DealerAdapter.
								LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
								JSONObject shop = jsonArray.getJSONObject(i);
								map.put("id", shop.getString("id"));
								map.put("name", shop.getString("name"));
								map.put("tel", shop.getString("tel"));
								map.put("address", shop.getString("address"));
								map.put("image", shop.getString("image"));
								list.add(map);
							}
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(5);
			}
		});
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * that thread and may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 news, 2 video, 3 dealer, 5 server "400" or a failed request. The
			// request callbacks only fill the lists. The views are updated here.
			switch (msg.what) {
			case 1:// 新闻资讯列表
				ProgressBarUtils.cancel();
				listViewNews.setVisibility(View.VISIBLE);
				// Disabling transcript mode keeps the list from jumping to the bottom when the
				// adapter is notified of appended hits.
				listViewNews.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				newsAdapter.notifyDataSetChanged();
				listViewNews.stopRefresh();
				listViewNews.stopLoadMore();
				break;
			case 2:// 视频号列表
				ProgressBarUtils.cancel();
				video_content.setVisibility(View.VISIBLE);
				grid_adapter.notifyDataSetChanged();
				break;
			case 3:// 经销商网点列表
				ProgressBarUtils.cancel();
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			case 5:
				ProgressBarUtils.cancel();
				// For example, a failed load-more for page 2 sets pageNum back to 1; on page 1 it
				// stays at 1.
				if (pageNum > 1) {
					pageNum--;
				}
				// The mode is inferred from whichever list still holds hits, checked in the order
				// news, video, dealer; a non-empty list means earlier pages exist, so only a toast
				// is shown.
				if (listNews.size() != 0) {
					listViewNews.stopRefresh();
					listViewNews.stopLoadMore();
					Toast.makeText(SearchActivity.this, "已无更多数据",
							Toast.LENGTH_SHORT).show();
				} else if (list_introduce.size() != 0) {
					Toast.makeText(SearchActivity.this, "已无更多数据",
							Toast.LENGTH_SHORT).show();
				} else if (list.size() != 0) {
					listView.stopRefresh();
					listView.stopLoadMore();
					Toast.makeText(SearchActivity.this, "已无更多数据",
							Toast.LENGTH_SHORT).show();
				} else {
					// Reached when all three lists are empty, as after a new search with no hits,
					// and the "no results, please retry" dialog is shown.
					listViewNews.setVisibility(View.GONE);
					listView.stopRefresh();
					showDialog();
				}
				break;
			default:
				break;
			}
		}

	};

	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.isquit,
				null);
		// The dialog is shown before its content view is set, because AlertDialog installs its own
		// layout when first shown and would replace a view set earlier.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(ll);

		TextView txt_title = (TextView) ll.findViewById(R.id.txt_title);
		txt_title.setText("未查询到相关信息,请重试");
		Button btnConfirm = (Button) ll.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) ll.findViewById(R.id.btn_cancel);
		// With the cancel button hidden, its listener never runs, and the confirm button is the
		// only button that closes the dialog.
		btnCancel.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key goes through the overridden finish(), so the static keyword is cleared
			// as well.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public void finish() {
		super.finish();
		// Clearing the static keyword after the activity closes keeps the next instance from
		// reusing the old search text in refresh or load-more.
		searchText = null;
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click that reaches this listener falls through to
		// default and does nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
