/*
 * Shows video entries in a grid, each a map holding a thumbnail location, title, duration text,
 * date and video link. Cells are reused through a ViewHolder stored in the view's tag. Tapping a
 * cell's image opens WebViewActivity with that entry's video link and thumbnail.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridAdapter extends BaseAdapter
{
    private List<HashMap<String, Object>> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private SearchActivity context1;

    public GridAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives 0, the same value size() would return.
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
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.imageView);
            holder.txt = (TextView) convertView.findViewById(R.id.text);
            holder.txt_time_long = (TextView) convertView.findViewById(R.id.txt_time_long);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            ViewGroup.LayoutParams imgParams = holder.img.getLayoutParams();
            // The image is half the screen wide and 23/75 of the screen high. On a 1080-pixel
            // screen that is 540 by 331, since 1080*23/75 = 331.2 and integer division drops the
            // fraction.
            imgParams.width = width / 2;
            imgParams.height = width * 23 / 75;
            holder.img.setLayoutParams(imgParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Returns the bare cell before any map is read when there is no entry to bind.
        if (list == null || list.isEmpty()) {
            return convertView;
        }
        final HashMap map = list.get(position);
        // thumb is handed to Glide exactly as stored, with no prefix added, and the placeholder
        // shows until it loads.
        Glide.with(context).load(map.get("thumb")).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_pic).into(holder.img);
        // title, time_long and v_date must each be non-null, since toString is called on them
        // directly.
        holder.txt.setText(map.get("title").toString());
        holder.txt_time_long.setText(map.get("time_long").toString());
        holder.txt_date.setText(map.get("v_date").toString());
        // The listener is set on each bind and captures this cell's map, so a recycled cell opens
        // the entry it currently shows.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("img_url",map.get("thumb").toString());
                intent.putExtra("url",map.get("video_link").toString());
                // For every entry the extras set id to "video", title to an empty string and a
                // constant share title.
                intent.putExtra("id","video");
                intent.putExtra("title","");
                intent.putExtra("sharetitle", "视频直播");
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView txt,txt_time_long,txt_date;
    }
}
