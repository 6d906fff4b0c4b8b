/*
 * Binds search results, held as string-keyed maps, to rows with a thumbnail, a title with the
 * search term highlighted, a date and a hidden hit count. getView inflates and sizes a row once
 * and keeps its views in a ViewHolder tag. On every call it refills those views from the map at
 * the given position.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.SearchActivity;
import com.quarevan.zhanetong.utils.ScreenUtils;
import com.quarevan.zhanetong.utils.TextToolUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果 资讯列表 适配器
 */
public class SearchNewsAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;

	public SearchNewsAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size() <= 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_search_news, null);
			holder = new ViewHolder();
			holder.img_news = (ImageView) convertView.findViewById(R.id.img_news);
			holder.title = (TextView) convertView.findViewById(R.id.txt_news_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_news_date);
			holder.hits = (TextView) convertView.findViewById(R.id.txt_news_comment);
			// The hit count is set on each bind but never shown.
			holder.hits.setVisibility(View.INVISIBLE);

			// The box is a quarter of the screen width plus 50, by (width + 200) / 6; on a
			// 720-pixel screen that is 230 by 153.
			ViewGroup.LayoutParams params = holder.img_news.getLayoutParams();
			params.width = width * 1 / 4 + 50;
			params.height = (width * 1 + 200) / 6;
			holder.img_news.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && !list.isEmpty()) {
			// thumb, title, date and hits must be non-null in each map; thumb is a path joined to
			// a fixed host.
			HashMap<String, Object> tempHashMap = list.get(position);
			Glide.with(context)
					.load("http://media.example/"
							+ tempHashMap.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.override(width * 1 / 4 + 50, (width * 1 + 200) / 6)
					.placeholder(R.drawable.default_pic_32).into(holder.img_news);
			// The keyword is read from the static SearchActivity.searchText at bind time, so rows
			// bound after a new search use the new term.
			String unhigh = tempHashMap.get("title").toString();
			// Highlight the search keyword in the title
			SpannableStringBuilder style = TextToolUtils.highlight(unhigh,
					SearchActivity.searchText);

			holder.title.setText(style);
			holder.date.setText(tempHashMap.get("date").toString());
			holder.hits.setText("浏览量：" + tempHashMap.get("hits").toString());
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img_news;
		TextView title;
		TextView date;
		TextView hits;
	}
}
