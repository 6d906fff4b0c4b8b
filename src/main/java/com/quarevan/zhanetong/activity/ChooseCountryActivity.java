/*
 * Shows a two-level picker read from the country.json asset: first a country list, then the
 * provinces of the chosen country. Launched with an empty "aid" extra, it lists countries and
 * opens a second instance of itself for the tapped one, passing its area_id and area_name. That
 * instance lists that country's provinces and returns "countryName provinceName" as the "result"
 * extra. The first instance relays it back to its own caller. A SideBar beside the list is given a
 * floating square overlay window, which onDestroy removes.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.ChooseCountryAdapter;
import com.quarevan.zhanetong.utils.ScreenUtils;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.SideBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCountryActivity extends Activity {
	private String aid, aname;
	private TextView txt_title,txt_title_left;
	private ListView countryListView;
	private SideBar sideBar;
	private TextView dialog;
	private WindowManager mWindowManager;
	private ChooseCountryAdapter chooseCountryAdapter;
	private View head;
	/**
	 * jsonValues holds every country from the asset; jsonProvince holds only the provinces of the
	 * country whose area_id equals aid, so it stays empty at the country level.
	 */
	private List<JSONObject> jsonValues, jsonProvince;
	private Intent intent;
	private LoadingFramelayout mLoadingFramelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choosecountry);
		// A non-null "aid" extra is expected, since init calls equals on it; the empty string
		// selects the country level.
		aid = getIntent().getStringExtra("aid");
		aname = getIntent().getStringExtra("aname");
		init();
	}

	private void init() {
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.txt_title);

		if (aid.equals("")) {
			txt_title.setText("选择国家");
		}else {
			txt_title.setText("选择城市");
		}
		countryListView = (ListView) findViewById(R.id.list_country);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		// The overlay is inflated without a parent because it lives in its own window added below,
		// not in the activity layout.
		dialog = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		dialog.setVisibility(View.INVISIBLE);
		head = LayoutInflater.from(this).inflate(R.layout.header, null);
		countryListView.addHeaderView(head);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay is square with a side of a quarter of the screen width, e.g. 1080 px wide
		// gives 270 x 270; the not-focusable and not-touchable flags leave all input to the list
		// underneath.
		int Width = ScreenUtils.getWidth(ChooseCountryActivity.this) / 4;
		int Height = Width;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				Width, Height, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		// This window is removed in onDestroy; the two calls must stay paired.
		mWindowManager.addView(dialog, params);
		countryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the header view, data rows start at 1
						if (position < 1) {
							return;
						}
						try {

							// At the country level a tap opens a nested instance with request code
							// 1, and its answer comes back through onActivityResult.
							if (aid.equals("")) {
								intent = new Intent(ChooseCountryActivity.this,
										ChooseCountryActivity.class);
								intent.putExtra("aid",
										jsonValues.get(position - 1).getString(
												"area_id"));
								intent.putExtra("aname",
										jsonValues.get(position - 1).getString(
												"area_name"));
								startActivityForResult(intent, 1);
							} else {
								intent = new Intent();
								// The result joins the country name from the launching intent and
								// the tapped province name with one space, e.g. "A" and "B" give
								// "A B".
								intent.putExtra(
										"result",
										aname
												+ " "
												+ jsonProvince.get(position - 1)
														.getString("area_name"));
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e1) {
						}
					}
				});

		// If the asset cannot be read this is an empty string, so new JSONArray throws, the catch
		// below runs, and no adapter is set.
		String json = getFromAssets("country.json");

		try {
			JSONArray jsonArray = new JSONArray(json);
			jsonValues = new ArrayList<JSONObject>();
			jsonProvince = new ArrayList<JSONObject>();
			List<String> m_index = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonValues.add(jsonArray.getJSONObject(i));
			}

			JSONArray jsonProvinceArray = new JSONArray();
			// Every country is checked, so if several share the area_id the last one wins; with no
			// match, which is the case at the country level, the province array stays empty.
			for (int i = 0; i < jsonValues.size(); i++) {
				if (jsonValues.get(i).getString("area_id").equals(aid)) {
					jsonProvinceArray = jsonValues.get(i).getJSONArray(
							"province");
				}
			}

			for (int i = 0; i < jsonProvinceArray.length(); i++) {
				jsonProvince.add(jsonProvinceArray.getJSONObject(i));
			}

			if (aid.equals("")) {
				// "@" sorts before every other pinyin_first value and "#" after every other, and
				// the rest compare as strings: "@" < "A" < "Z" < "#". An entry missing the key
				// counts as equal to anything.
				Collections.sort(jsonValues, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						try {
							String left = lhs.getString("pinyin_first");
							String right = rhs.getString("pinyin_first");
							if (left.equals(right)) {
								return 0;
							} else if (left.equals("@") || right.equals("#")) {
								return -1;
							} else if (left.equals("#") || right.equals("@")) {
								return 1;
							} else {
								return left.compareTo(right);
							}
						} catch (JSONException e) {
							return 0;
						}
					}
				});
				Log.e("1233", jsonValues.toString());
				m_index = new ArrayList<String>();
				for (int i = 0; i < jsonValues.size(); i++) {
					m_index.add(jsonValues.get(i).getString("area_name"));
				}
				// The adapter gets the list in its sorted order, which keeps list row n matched to
				// list index n - 1 in the click handler.
				chooseCountryAdapter = new ChooseCountryAdapter(jsonValues,
						ChooseCountryActivity.this);
			} else {
				Collections.sort(jsonProvince, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						try {
							String left = lhs.getString("pinyin_first");
							String right = rhs.getString("pinyin_first");
							if (left.equals(right)) {
								return 0;
							} else if (left.equals("@") || right.equals("#")) {
								return -1;
							} else if (left.equals("#") || right.equals("@")) {
								return 1;
							} else {
								return left.compareTo(right);
							}
						} catch (JSONException e) {
							return 0;
						}
					}
				});
				m_index = new ArrayList<String>();
				for (int i = 0; i < jsonProvince.size(); i++) {
					m_index.add(jsonProvince.get(i).getString("area_name"));
				}
				chooseCountryAdapter = new ChooseCountryAdapter(jsonProvince,
						ChooseCountryActivity.this);
			}

			countryListView.setAdapter(chooseCountryAdapter);
			sideBar.setListView(countryListView);
			sideBar.setTextView(dialog);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole asset with one read into a buffer sized by available() and decodes it as
	 * UTF-8; any exception yields the empty string.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			Result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(dialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the nested level is passed up; otherwise, as on back press there,
		// this country list stays open.
		if (resultCode == RESULT_OK) {
			intent = new Intent();
			Log.e("1233", data.getExtras().getString("result"));
			intent.putExtra("result", data.getExtras().getString("result"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
