/*
 * Binds a list of goods records, each a string-keyed map, to rows showing a square thumbnail, the
 * name, a struck-through market price, an offer price and an audit-status badge. Rows are reused
 * through a ViewHolder kept in the view's tag. Every bind re-attaches the click handlers, so they
 * act on the position the row currently shows. The delete action asks for confirmation and then
 * hands the row's "id" to the registered ListListener. The edit action opens AddGoodsActivity for
 * that id, together with the uid given to the constructor.
 */
package com.quarevan.zhanetong.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.AddGoodsActivity;
import com.quarevan.zhanetong.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private List<LinkedHashMap<String, Object>> list = new ArrayList<>();
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;
    private String uid;
    /**
     * Set through setListListener and called from the delete confirmation, so it has to be set
     * before a user can confirm a delete.
     */
    private ListListener listListener;

    public GoodsAdapter(List<LinkedHashMap<String, Object>> list, Context context, ListView listView, String uid) {
        this.list = list;
        this.context = context;
        this.listView = listView;
        this.uid = uid;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    @Override
    public int getCount() {
        // An empty list gives 0, the same as size(). Either way the count follows the backing
        // list, and changes to that list show after notifyDataSetChanged.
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
        // Screen width drives the thumbnail size. On a 1080-pixel-wide screen the image is 360 by
        // 360 (1080 / 3).
        int screenW = ScreenUtils
                .getWidth(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_goods, null);
            holder = new ViewHolder();
            holder.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.txt_mprice = (TextView) convertView.findViewById(R.id.txt_mprice);
            holder.txt_nprice = (TextView) convertView.findViewById(R.id.txt_nprice);
            holder.txt_revise = (TextView) convertView.findViewById(R.id.txt_revise);
            holder.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);
            // Sizing happens only when a row is first inflated; recycled rows keep the square size
            // they were given then.
            ViewGroup.LayoutParams imgParams = holder.img_goods.getLayoutParams();
            imgParams.width = screenW /3;
            imgParams.height = screenW /3;
            holder.img_goods.setLayoutParams(imgParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list == null || list.isEmpty()) {
            return convertView;
        }
        // gd_image, gd_name, price1, price2, audit_status and id must each be present and
        // non-null, because their values go straight through toString.
        final HashMap map = list.get(position);
        // Glide decodes at the same third-of-width square the ImageView was given and shows the
        // placeholder until the load finishes.
        Glide.with(context)
                .load("http://zet.example/"+map.get("gd_image").toString())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_pic_1).override(screenW /3, screenW /3).into(holder.img_goods);
        holder.txt_name.setText(map.get("gd_name").toString());
        holder.txt_mprice.setText("市场价:"+map.get("price1").toString()+"万元");
        // The strike-through flag marks the market price as the crossed-out figure beside the
        // offer price.
        holder.txt_mprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.txt_nprice.setText("优惠价:"+map.get("price2").toString()+"万元");
        // "0" and "1" each have their own badge; any other audit_status value falls through to
        // review2.
        if(map.get("audit_status").toString().equals("0")){
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.review0));
        }else if(map.get("audit_status").toString().equals("1")){
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.review1));
        }else {
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.review2));
        }
        // A new listener is set on each bind, so a recycled row's button refers to the position it
        // now shows.
        holder.txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout itemView  = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.isquit  , null);
                final Dialog dialogForClean = new AlertDialog.Builder(context).create();
                // The dialog is shown before setContentView so that the custom layout replaces the
                // alert's own content once its window exists.
                dialogForClean.show();
                dialogForClean.setContentView(itemView);
                ((TextView) itemView.findViewById(R.id.txt_title)).setText("确定要删除该展品?");
                Button btn_confirm = (Button) itemView.findViewById(R.id.btn_confirm);
                Button btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogForClean.dismiss();
                    }
                });
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogForClean.dismiss();
                        // The adapter's list is not changed here. Only the row's id goes to the
                        // listener, which decides what happens to the record.
                        if(list.size()>0){
                            notifyDataSetChanged();
                            listListener.changeList(list.get(position).get("id").toString());
                        }
                    }
                });
            }
        });
        holder.txt_revise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the record id as "gid" and the constructor's uid as
                // "uid".
                Intent i = new Intent(context, AddGoodsActivity.class);
                i.putExtra("gid",list.get(position).get("id").toString());
                i.putExtra("uid",uid);
                context.startActivity(i);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView img_goods,img_status;
        TextView txt_name,txt_mprice,txt_nprice,txt_revise,txt_delete;
    }
    /**
     * Called after a confirmed delete with the "id" value of the chosen row.
     */
    public interface ListListener {
        void changeList(String goodsId);
    }
}
