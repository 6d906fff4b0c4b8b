/*
 * Lists meetings with a tick box each and lets at most one ticked meeting share the same conflict
 * key. conflictArr holds the conflict keys of meetings ticked through the listener, and idArr
 * holds their ids; the two are changed together. Each accepted change is reported through
 * callBackInterface along with the current id list.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.entity.MeetingEntity;
import com.quarevan.zhanetong.utils.ToastCustom;

import java.util.ArrayList;
import java.util.List;

public class MeetingAdapter extends BaseAdapter {
    private List<MeetingEntity> list;
    private LayoutInflater inflater;
    private callBackInterface callBack;
    private Context context;
    /**
     * Both lists start empty for each new adapter and are changed only inside the tick listener
     * below.
     */
    private ArrayList<String> conflictArr;
    private ArrayList<String> idArr;

    public void setContext(Context context) {
        this.context = context;
    }

    private int number;

    public MeetingAdapter(int number, List<MeetingEntity> list, Context context, callBackInterface callBack) {
        this.number = number;
        this.list = list;
        this.callBack = callBack;
        this.context = context;
        inflater = LayoutInflater.from(context);
        conflictArr = new ArrayList<>();
        idArr = new ArrayList<>();
     }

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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_meeting, null);
        }
        final CheckBox rbo = ViewHolder.get(convertView, R.id.img_rbo_ischeck);
        TextView txtName = ViewHolder.get(convertView, R.id.txt_meeting_name);
        TextView txtTime = ViewHolder.get(convertView, R.id.txt_meeting_time);
        TextView txtAddress = ViewHolder.get(convertView, R.id.txt_meeting_address);


        // The row shows the meeting's stored tick; the listener is taken off first so that this
        // does not count as a tap.
        rbo.setOnCheckedChangeListener(null);
        rbo.setChecked(list.get(position).Ischecked);
        rbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("1233rrr", String.valueOf(rbo.isChecked()));
                Log.e("1233rrr", String.valueOf(list.get(position).conflict));
                Log.e("1233rrr", conflictArr.toString());
                // Unticking removes the meeting's key and id by value. ArrayList.remove(Object)
                // drops only the first equal entry and does nothing when there is none.
                if (!isChecked){
                    conflictArr.remove(list.get(position).conflict);
                    idArr.remove(list.get(position).id);
                    // callBack receives idArr itself, so the caller sees later additions and
                    // removals to that same list.
                    callBack.setSelect(position, isChecked,idArr);
                }else {
                    // 同一时间段的会议只能选择一个
                    if (conflictArr.contains(list.get(position).conflict)) {
                        // setChecked(false) from inside this listener does not fire it again
                        // (CompoundButton skips nested calls), so nothing is removed for it.
                        rbo.setChecked(false);
                        // The refusal is reported by toast only; no callback is made, so the
                        // caller's selection stays as it was.
                        ToastCustom.showToast(context, "会议时间冲突,不能重复参加", 1900);
                    } else {
                        // Example: with conflictArr empty, ticking a meeting keyed "A" adds "A".
                        // Ticking a second "A" meeting is then refused above, while a meeting
                        // keyed "B" is added.
                        conflictArr.add(list.get(position).conflict);
                        idArr.add(list.get(position).id);
                        callBack.setSelect(position, isChecked,idArr);
                    }

                }
                Log.e("1233rrr", conflictArr.toString());
            }
        });



        txtName.setText(list.get(position).title);
        txtTime.setText(list.get(position).start_time);
        txtAddress.setText(list.get(position).address);


        return convertView;
    }

    private boolean isSatisfy(int target) {
        int num = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).Ischecked) {
                num++;
            }
            if (target == num) {
                return true;
            }
        }
        return false;
    }



    /**
     * Reports each accepted tick change with the row position, its new state and the ids of all
     * meetings ticked so far.
     */
    public interface callBackInterface {
        void setSelect(int pos, boolean flag,ArrayList<String> ids);
    }

}
