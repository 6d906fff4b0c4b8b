package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.DealerActivity;
import com.quarevan.zhanetong.utils.GlideLoadUtils;
import com.quarevan.zhanetong.view.XListView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 展商列表 适配器:每行显示 image、name、address、tel,点击一行打开该展商的详情页(spid)
 */
public class DealerAdapter extends BaseAdapter {
	private List<LinkedHashMap<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;

	public DealerAdapter(List<LinkedHashMap<String, Object>> list, Context context, XListView listView) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DealerAdapter.this.context, DealerActivity.class);
				intent.putExtra("spid", DealerAdapter.this.list.get((int) id).get("id").toString());
				DealerAdapter.this.context.startActivity(intent);
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_dealer, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_dealer);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_dealer_name);
			holder.txt_address = (TextView) convertView.findViewById(R.id.txt_dealer_address);
			holder.txt_tel = (TextView) convertView.findViewById(R.id.txt_dealer_tel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinkedHashMap<String, Object> map = list.get(position);
		new GlideLoadUtils().glideLoad(context, "http://api.example/" + map.get("image").toString(), holder.img,
				R.drawable.default_pic);
		holder.txt_name.setText(map.get("name").toString());
		holder.txt_address.setText("展商地址: " + map.get("address").toString());
		holder.txt_tel.setText(map.get("tel").toString());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView txt_name, txt_address, txt_tel;
	}
}
