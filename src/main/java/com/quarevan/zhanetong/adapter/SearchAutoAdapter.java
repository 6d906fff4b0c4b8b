/*
 * Shows search suggestions that match a typed prefix. performFiltering builds the visible list
 * mObjects from the original list and then calls notifyDataSetChanged. Until it first runs,
 * mObjects is null, so getCount reports zero and no rows are bound.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.model.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchAutoData> mObjects;
	private final Object mLock = new Object();
	private int mMaxMatch = 10; // Maximum number of results to match
	/**
	 * This is the source list for filtering; an empty or null prefix makes mObjects this same list
	 * object, not a copy.
	 */
	private ArrayList<SearchAutoData> mOriginalValues;
	private View.OnClickListener mOnClickListener;

	public SearchAutoAdapter(Context context, ArrayList<SearchAutoData> originalValues) {
		mContext = context;
		mOriginalValues = originalValues;
	}

	@Override
	public int getCount() {
		Log.i("cyl", "getCount");
		Log.e("2222222222222", String.valueOf(mObjects));
		return (mObjects == null) ? 0 : mObjects.size();
	}

	public class AutoHolder {
		TextView content;

	}

	@Override
	public Object getItem(int position) {
		// With no filtered list the result is the boxed integer 0, not a SearchAutoData.
		return (mObjects == null) ? 0 : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AutoHolder autoHolder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.auto_search_listitem, parent, false);

			autoHolder = new AutoHolder();
			autoHolder.content = (TextView) convertView
					.findViewById(R.id.auto_content);
			convertView.setTag(autoHolder);
		} else {
			autoHolder = (AutoHolder) convertView.getTag();
		}
		// Reads mObjects directly; rows are requested only when getCount is positive, which needs
		// a filtered list.
		SearchAutoData item = mObjects.get(position);
		autoHolder.content.setText(item.getContent());

		return convertView;
	}

	public void performFiltering(CharSequence prefix) {
		if (prefix == null || prefix.length() == 0) {
			synchronized (mLock) {
				mObjects = mOriginalValues;
			}
		} else {
			// Matching ignores case: the prefix and each value are lowercased before comparing.
			String prefixString = prefix.toString().toLowerCase();

			final int count = mOriginalValues.size();
			final ArrayList<SearchAutoData> newValues = new ArrayList<SearchAutoData>(
					count);

			for (int i = 0; i < count; i++) {
				final String valueText = mOriginalValues.get(i).getContent();
				final String valueTextLower = valueText.toLowerCase();
				// First match against the whole, non-splitted value
				if (valueTextLower.startsWith(prefixString)) {
					newValues.add(new SearchAutoData()
							.setContent(valueText));
				} else {
					// Otherwise a value matches if any space-separated word starts with the
					// prefix; for prefix "ba", "foo bar" splits into foo and bar and matches on
					// bar. Each match adds a new item holding the original-case text.
					final String[] words = valueTextLower.split(" ");
					final int wordCount = words.length;

					// Start at index 0, in case valueTextLower starts with
					// space(s)
					for (int k = 0; k < wordCount; k++) {
						if (words[k].startsWith(prefixString)) {
							newValues.add(new SearchAutoData()
									.setContent(valueText));
							break;
						}
					}
				}

				// Stop once the maximum number of matches is reached
				if (mMaxMatch > 0) {
					// With mMaxMatch at 10, the loop stops once 10 items are collected; a zero or
					// negative limit disables the stop.
					if (newValues.size() > mMaxMatch - 1) {
						break;
					}
				}
			}
			mObjects = newValues;
		}
		notifyDataSetChanged();

	}

}
