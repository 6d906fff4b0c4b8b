/*
 * Binds ticket orders, each a map keyed as listed in the comment below, to rows with a square
 * image, title, QR-code number and order time. Rows are reused through a ViewHolder stored in the
 * view's tag. Tapping a row opens OrderDetailActivity for that order's id.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.OrderDetailActivity;
import com.quarevan.zhanetong.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
    private List<LinkedHashMap<String, Object>> list = new ArrayList<>();
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;

    public MyOrderAdapter(List<LinkedHashMap<String, Object>> list, Context context, ListView listView) {
        this.list = list;
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }
    /*
    *
    *
    * title
    * buy_time
    * p_code
    * p_image
    * id
    * */

    @Override
    public int getCount() {
        if (list.size() <= 0) {
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int width = ScreenUtils
                .getWidth(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_myorder, null);
            holder = new ViewHolder();
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.img_order = (ImageView) convertView.findViewById(R.id.img_order);
            holder.txt_code = (TextView) convertView.findViewById(R.id.txt_code);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_show = (TextView) convertView.findViewById(R.id.txt_show);
            // The image is a quarter of the screen width on each side, so 270 by 270 on a
            // 1080-pixel screen. This is set only when the row is first inflated.
            ViewGroup.LayoutParams imgParams = holder.img_order.getLayoutParams();
            imgParams.width = width /4;
            imgParams.height = width /4;
            holder.img_order.setLayoutParams(imgParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Returns the bare row before any map is read when there is nothing to bind.
        if (list == null || list.isEmpty()) {
            return convertView;
        }
        // title, p_image, p_code, buy_time and id must all be present and non-null, since each
        // value goes through toString.
        final HashMap map = list.get(position);

        holder.txt_title.setText("门票:"+map.get("title").toString());
        // p_image is joined to a fixed host prefix with nothing between them. Glide decodes at the
        // same quarter-width square and center-crops to fill it.
        Glide.with(context)
                .load("http://zet.example"+map.get("p_image").toString())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_pic_1).override(width /4, width /4).centerCrop().into(holder.img_order);
        holder.txt_code.setText("二维码编号:"+map.get("p_code").toString());
        holder.txt_time.setText("下单时间:"+map.get("buy_time").toString());
        // The click listener is replaced on every bind and captures this row's map, so a recycled
        // row opens the order it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order's id travels to the detail screen under the key "did".
                Intent i = new Intent(context,OrderDetailActivity.class);
                i.putExtra("did",map.get("id").toString());
                context.startActivity(i);
            }
        });

        return convertView;
    }
    class ViewHolder {
        ImageView img_order;
        TextView txt_title,txt_code,txt_time,txt_show;
    }
}
