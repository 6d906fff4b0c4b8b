/*
 * Binds a list of string-keyed maps to news rows that show a thumbnail, a title, a date and a
 * hidden view count. getView inflates a row once, keeps its child views in a ViewHolder stored as
 * the row's tag, and sizes the image from the screen width. Later calls reuse that holder and only
 * refill it from the map at the given position, so the adapter reads the same list object the
 * caller passed in.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资讯列表 适配器
 */
public class NewsInfoListAdapter extends BaseAdapter {

	/**
	 * Overwritten by the constructor with the caller's list, which is kept by reference, so
	 * changes to that list show after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;

	public NewsInfoListAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = inflater.inflate(R.layout.listitem_newsinfo, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_newsinfo);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_newsinfo_title);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.txt_newsinfo_date);
			holder.txt_comment = (TextView) convertView
					.findViewById(R.id.txt_newsinfo_comment);
			// The view count is filled in on every bind but stays invisible.
			holder.txt_comment.setVisibility(View.INVISIBLE);

			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			// The thumbnail box scales with screen width using integer math; for a 1080-pixel
			// width it is 1080 / 4 + 50 = 320 wide and (1080 + 200) / 6 = 213 high.
			params.width = width * 1 / 4 + 50;
			params.height = (width * 1 + 200) / 6;
			holder.img.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && !list.isEmpty()) {
			// Each map must hold non-null imgUrl, title, date and comment values, since toString
			// is called on each; imgUrl is a path appended to a fixed host, and the decode size
			// matches the box set on the view above.
			Glide.with(context)
					.load("http://media.example/"
							+ list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width * 1 / 4 + 50, (width * 1 + 200) / 6)
					.into(holder.img);
			holder.txt_title.setText(list.get(position).get("title").toString());
			holder.txt_date.setText(list.get(position).get("date").toString());
			holder.txt_comment.setText("浏览量："
					+ list.get(position).get("comment").toString());
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_comment;
		private TextView txt_author;
	}
}
