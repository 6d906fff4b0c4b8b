/*
 * Lists certificate maps as rows with name, phone, job, an image and an audit status icon, and
 * gives each row a delete and an edit action. Delete opens a confirmation dialog built from the
 * isquit layout, and confirming passes the row's "id" to the ListListener registered through
 * setListListener, which carries out the removal. Edit starts AddCertificateActivity with that
 * "id" as "gid" and the uid given to the constructor. Rows are recycled through a ViewHolder, and
 * both click listeners are set again on every bind so they capture the row's current position.
 */
package com.quarevan.zhanetong.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.quarevan.zhanetong.activity.AddCertificateActivity;
import com.quarevan.zhanetong.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CertificateAdapter extends BaseAdapter {

    private List<LinkedHashMap<String,Object>> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private ListView listView;
    private String uid;
    /**
     * Receives the id of a row whose delete was confirmed. It must be set before any delete is
     * confirmed, as the confirm handler calls it directly.
     */
    private ListListener listListener;

    public void setListListener(ListListener listListener){
        this.listListener = listListener;
    }

    public CertificateAdapter(List<LinkedHashMap<String,Object>> list, Context context,ListView listView,String uid) {
        super();
        this.list = list;
        this.context = context;
        this.listView = listView;
        this.uid = uid;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int width = ScreenUtils.getWidth(context);
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_certificate,null);
            viewHolder.img_certificate = (ImageView) convertView.findViewById(R.id.img_certificate);
            viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            viewHolder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
            viewHolder.txt_job = (TextView) convertView.findViewById(R.id.txt_job);
            viewHolder.txt_revise = (TextView) convertView.findViewById(R.id.txt_revise);
            viewHolder.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);

            ViewGroup.LayoutParams lp = viewHolder.img_certificate.getLayoutParams();
            // A square of one third of the screen width, for example 360 by 360 px on a 1080 px
            // wide screen. The Glide override asks for the same size.
            lp.width = lp.height = width/3;
            viewHolder.img_certificate.setLayoutParams(lp);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(null != list && !list.isEmpty()) {
            HashMap<String, Object> map = list.get(position);

            Glide.with(context).load("http://media.example"+map.get("image").toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_pic_1).override(width/3,width/3).into(viewHolder.img_certificate);

            viewHolder.txt_name.setText(map.get("name").toString());
            viewHolder.txt_phone.setText("电话:"+map.get("tel").toString());
            viewHolder.txt_job.setText("职务:"+map.get("job").toString());
            // Status "0" and "1" pick review0 and review1. Any other value shows review2.
            if(map.get("audit_status").toString().equals("0")) {
                viewHolder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.review0));
            }else if(map.get("audit_status").toString().equals("1")){
                viewHolder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.review1));
            }else {
                viewHolder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.review2));
            }

            // Set on every bind, so the final position captured here is the row's current one even
            // when the view was recycled from another position.
            viewHolder.txt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setContentView comes after show because AlertDialog sets up its own content
                    // when first shown, which would replace a layout set earlier. The buttons are
                    // then looked up in that layout.
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.isquit, null);
                    final Dialog dialogForClean = new AlertDialog.Builder(context).create();
                    dialogForClean.show();
                    dialogForClean.setContentView(layout);
                    TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
                    txt_title.setText("确定要删除该展证?");
                    Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
                    Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogForClean.dismiss();
                        }
                    });
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first. The list is not changed here, so
                            // notifyDataSetChanged only redraws, and removing the entry is left to
                            // the listener, which receives the "id" from the map at the captured
                            // position.
                            dialogForClean.dismiss();
                            if (list.size() > 0) {
                                notifyDataSetChanged();
                                listListener.changeList(list.get(position).get("id").toString());
                            }
                        }
                    });
                }
            });

            viewHolder.txt_revise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddCertificateActivity.class);
                    // The edit screen gets the row's "id" as "gid" plus the constructor's uid, and
                    // is started without expecting a result.
                    intent.putExtra("gid", list.get(position).get("id").toString());
                    intent.putExtra("uid",uid);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Implemented by the owner of the list. gid is the "id" value of the row confirmed for
     * deletion.
     */
    public interface ListListener{
        void changeList(String gid);
    }

    class ViewHolder{
        ImageView img_certificate,img_status;
        TextView txt_name,txt_phone,txt_job,txt_revise,txt_delete;
    }
}
