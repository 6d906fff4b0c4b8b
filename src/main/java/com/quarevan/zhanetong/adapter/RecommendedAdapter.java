/*
 * Binds recommended items, held as string-keyed maps, to rows that show a thumbnail, title,
 * description, source and date. getView creates a holder on first inflation and keeps it under a
 * keyed tag. Both the new-row and reused-row paths then resize the image from the screen width and
 * fill every field from the map at the position, so a recycled row never keeps the previous item's
 * content.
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
 * 首页列表 适配器
 */
public class RecommendedAdapter extends BaseAdapter {

	/**
	 * Overwritten by the constructor with the caller's list, which is read directly on each bind.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;

	public RecommendedAdapter(Context context,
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
		ViewHolderOneImage holder = null;
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			holder = new ViewHolderOneImage();
			convertView = inflater.inflate(R.layout.listitem_recommended, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_recommended);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_recommended_title);
			holder.txt_desc = (TextView) convertView.findViewById(R.id.txt_recommended_desc);
			holder.txt_from = (TextView) convertView
					.findViewById(R.id.txt_recommended_from);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_recommended_date);

			// This is the same width-based box as the other list rows: with a 1080-pixel screen it
			// is 1080 / 4 + 50 = 320 by (1080 + 200) / 6 = 213 after integer division.
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			params.width = width * 1 / 4 + 50;
			params.height = (width * 1 + 200) / 6;
			holder.img.setLayoutParams(params);
			// The thumb value is loaded as a complete address, without the host prefix the news
			// adapters add; thumb, title, date, desc and from must all be non-null or toString
			// throws.
			Glide.with(context)
					.load(list.get(position).get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width * 1 / 4 + 50, (width * 1 + 200) / 6)
					.into(holder.img);
			holder.txt_title.setText(list.get(position).get("title").toString());
			holder.txt_date.setText(list.get(position).get("date").toString());
			holder.txt_desc.setText(list.get(position).get("desc").toString());
			holder.txt_from.setText(list.get(position).get("from").toString());

			// The holder is stored under a keyed tag, so the view's plain tag stays free and
			// getTag must use the same key.
			convertView.setTag(R.id.viewHolderOneImage, holder);
		} else {
			holder = (ViewHolderOneImage) convertView.getTag(R.id.viewHolderOneImage);
			// Recycled rows repeat the sizing and binding because they arrive holding another
			// position's data.
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			params.width = width * 1 / 4 + 50;
			params.height = (width * 1 + 200) / 6;
			holder.img.setLayoutParams(params);

			Glide.with(context)
					.load(list.get(position).get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width * 1 / 4 + 50, (width * 1 + 200) / 6)
					.into(holder.img);

			holder.txt_title.setText(list.get(position).get("title").toString());
			holder.txt_date.setText(list.get(position).get("date").toString());
			holder.txt_desc.setText(list.get(position).get("desc").toString());
			holder.txt_from.setText(list.get(position).get("from").toString());
		}

		return convertView;
	}

	class ViewHolderOneImage {
		private ImageView img;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_desc;
		private TextView txt_from;

	}
}
