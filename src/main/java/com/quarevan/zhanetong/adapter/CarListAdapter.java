/*
 * Renders a list of goods maps as rows with a picture, a name, a struck-through market price and a
 * sale price. Each map has the keys "goods_image", "goods_name", "market_price" and "sale_price".
 * getView reuses rows through a ViewHolder, sizes the picture from the screen width, and loads the
 * image with Glide into that ImageView. Each of the four keys must be present with a non-null
 * value, since every value is read with toString.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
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
import java.util.LinkedHashMap;
import java.util.List;

public class CarListAdapter extends BaseAdapter {

    private List<LinkedHashMap<String,Object>> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private Boolean isClick;
    public CarListAdapter(List<LinkedHashMap<String,Object>> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return list.size()<=0?0:list.size();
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
        ViewHolder viewHolder = null;
        // Read on every call because it sizes both the ImageView, on inflate, and the Glide
        // request, on each bind.
        int width = ScreenUtils.getWidth(context);
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_carlist,null);
            viewHolder.img_car = (ImageView) convertView.findViewById(R.id.img_car);
            viewHolder.txt_carname = (TextView) convertView.findViewById(R.id.txt_carname);
            viewHolder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
            viewHolder.txt_price_now = (TextView) convertView.findViewById(R.id.txt_price_now);

            ViewGroup.LayoutParams lp = viewHolder.img_car.getLayoutParams();
            // The image is one third of the screen wide, with a height of 46/225 of the screen
            // width. On a 1080 px screen that is 360 by 220 px, since 46*1080/225 = 220.8
            // truncates in integer division.
            lp.width = width/3;
            lp.height = 46*width/225;
            viewHolder.img_car.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(null != list && !list.isEmpty()){
            // Glide is handed the same ImageView on every bind, so binding a recycled row replaces
            // the request made for its earlier position. override asks for the exact size set on
            // the view, and centerCrop fills it.
            HashMap<String,Object> map = list.get(position);
            //使用Glide
            Glide.with(context).load("http://media.example/"+map.get("goods_image").toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_pic)
                    .override(width/3,46*width/225)
                    .centerCrop().into(viewHolder.img_car);
            viewHolder.txt_carname.setText(map.get("goods_name").toString());
            String s = "市场价: "+map.get("market_price").toString()+"万元";
            SpannableStringBuilder builder =new SpannableStringBuilder(s);
            StrikethroughSpan span = new StrikethroughSpan();
            // The span covers the whole string, from 0 to its length, so the label and unit are
            // struck through as well as the number.
            builder.setSpan(span, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.txt_price.setText(builder);
            String ss = "优惠价: "+map.get("sale_price").toString()+"万元";
            viewHolder.txt_price_now.setText(ss);
        }
        return convertView;
    }

    public Boolean canClick(){
        return isClick;
    }

    class ViewHolder{
        ImageView img_car;
        TextView txt_carname,txt_price,txt_price_now;
    }
}
