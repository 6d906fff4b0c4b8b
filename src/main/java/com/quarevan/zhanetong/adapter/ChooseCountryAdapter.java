/*
 * Shows a list of JSONObject entries, each with "pinyin_first" and "area_name", as name rows
 * grouped under letter headers. Through SectionIndexer it lets an index jump to a letter. A row
 * shows its header only when it is the first row or when its "pinyin_first" differs from the
 * previous row's, so the list is expected to be sorted by that field. getPositionForSection scans
 * for the first entry whose letter matches the section index as a character code.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quarevan.zhanetong.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCountryAdapter extends BaseAdapter implements SectionIndexer{

	private List list = null;
	private Context context;
	public ChooseCountryAdapter(List list,Context context) {
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list!=null&&!list.isEmpty()?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read entries from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_choose,null);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(null != list && !list.isEmpty()) {
			JSONObject jsonObject = (JSONObject) list.get(position);
			try {
				// Example: entries with "pinyin_first" values "a", "a", "b" show header "A" on row
				// 0, none on row 1 and "B" on row 2. The header is set to GONE explicitly because
				// a recycled row may still show one.
				if (position == 0) {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.tvLetter.setText(jsonObject.getString("pinyin_first").toUpperCase());
				} else {
					JSONObject object = (JSONObject) list.get(position - 1);
					String lastCatalog = object.getString("pinyin_first");

					if (jsonObject.getString("pinyin_first").equals(lastCatalog)) {
						viewHolder.tvLetter.setVisibility(View.GONE);
					} else {
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
						viewHolder.tvLetter.setText(jsonObject.getString("pinyin_first").toUpperCase());
					}
				}
				viewHolder.txt_name.setText(jsonObject.getString("area_name"));
			} catch (JSONException e) {
			}
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if(sectionIndex == 35){
			return 0;
		}

		// The section index is compared as a char code, so passing 'B' (66) finds the first entry
		// whose "pinyin_first" starts with "b" or "B". Empty values are skipped, and -1 means no
		// entry has that letter.
		for (int i = 0; i < getCount(); i++) {
			JSONObject jsonObject = (JSONObject) list.get(i);
			try {
				String sortStr = jsonObject.getString("pinyin_first");
				if (sortStr != null) {
					if (!sortStr.equals("")) {
						char firstChar = sortStr.toUpperCase().charAt(0);
						if (firstChar == sectionIndex) {
							return i+1;
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	final static class ViewHolder {
		TextView tvLetter,txt_name;
	}
}
