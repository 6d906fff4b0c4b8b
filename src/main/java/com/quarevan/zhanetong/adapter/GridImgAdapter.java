/*
 * Shows a grid of picked bitmaps followed by an upload tile. The type string decides how many
 * cells exist and which edit buttons are visible. The adapter reads and shrinks the caller's own
 * ArrayList. A confirmed delete removes the picture from that list, refreshes the grid and passes
 * the same list to the ListListener.
 */
package com.quarevan.zhanetong.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarevan.zhanetong.R;

import java.util.ArrayList;

public class GridImgAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Bitmap> mList;
    /**
     * The values checked in this class are "addCertificate", "dealerImage" and "enroll". Any other
     * value gets the six-cell layout with both edit and delete visible.
     */
    private String type;
    private LayoutInflater inflater;
    private ListListener listListener;

    public GridImgAdapter(Context mContext, ArrayList<Bitmap> mList,String type) {
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    @Override
    public int getCount() {
        // addCertificate is always one cell. For dealerImage the count is pictures plus the upload
        // tile, capped at 3. For example, 2 pictures give 3 cells, and 5 pictures also give 3,
        // showing only the first three.
        if(type.equals("addCertificate")){
            return 1;
        }else if(type.equals("dealerImage")){
            int i = 1;
            if (mList != null)
                i += mList.size();
            if (i >3)
                i = 3;
            return i;
        }else {
            int i = 1;
            if (mList != null)
                i += mList.size();
            if (i > 6)
                i = mList.size();
            return i;
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every position and convertView is never reused, so no state
        // carries between cells. Passing the parent with attach set to false keeps the grid's
        // layout parameters.
        View view = inflater.inflate(R.layout.grid_img_item, parent, false);
        ImageView imgV = (ImageView) view.findViewById(R.id.imgV);
        TextView txt_revise = (TextView) view.findViewById(R.id.txt_revise);
        TextView txt_delete = (TextView) view.findViewById(R.id.txt_delete);
        if(type.equals("enroll")){//报名时不能修改
            txt_revise.setVisibility(View.GONE);
        }else if(type.equals("addCertificate")){//添加证件，只用来上传，其他都不需要
            txt_revise.setVisibility(View.GONE);
            txt_delete.setVisibility(View.GONE);
        }else {//发布作品 编辑和删除都可以
            txt_revise.setVisibility(View.VISIBLE);
            txt_delete.setVisibility(View.VISIBLE);
        }

        // Positions past the last bitmap are the upload tile, which never shows edit or delete,
        // whatever the type.
        if(position < mList.size()){
            imgV.setImageBitmap(mList.get(position));
        }else {
            imgV.setImageResource(R.drawable.upload);
            txt_revise.setVisibility(View.GONE);
            txt_delete.setVisibility(View.GONE);
        }
        txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.isquit, null);
                final Dialog dialogForClean = new AlertDialog.Builder(mContext).create();
                dialogForClean.show();
                dialogForClean.setContentView(itemView);
                ((TextView) itemView.findViewById(R.id.txt_title)).setText("确定要删除图片吗?");
                Button btn_confirm = (Button) itemView.findViewById(R.id.btn_confirm);
                Button btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogForClean.dismiss();
                    }
                });
                // position was captured at bind time. notifyDataSetChanged rebinds every cell, so
                // later taps use the shifted positions.
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogForClean.dismiss();
                        if(mList.size()>0){
                            mList.remove(position);
                            notifyDataSetChanged();
                            // The listener receives the adapter's own list object after the
                            // removal, so the caller holds the shortened list directly.
                            listListener.changeList(mList);
                        }
                    }
                });
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView txt_key;
        private EditText edit_value;
        int position;
    }


    /**
     * Called after a confirmed deletion with the remaining bitmaps.
     */
    public interface ListListener {
        void changeList(ArrayList<Bitmap> list);
    }
}
