/*
 * Shows a list of EditModel objects as label-and-EditText rows and writes whatever the user types
 * back into those models. getView inflates one key-value layout, binds the label and stored input,
 * and picks a hint from the label text. Each inflated EditText carries one MyTextWatcher, which
 * reads the holder's current position to choose which model to update. The caller's list is
 * therefore changed in place and holds the entered values when the form is read.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.model.EditModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddGoodsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private Intent intent;
    private List<EditModel> mListModel;
    private List<String> listForType = new ArrayList<>();//标记是哪个布局
    private List<String> list_spin_sex,list_spin_pavilion;//控件数据
    private List<Map<String,String>> mData = new ArrayList<>();
    @SuppressWarnings("unused")
    private int sexpo = 0,pavilionpo = 0;
    private ArrayAdapter<String> sex_adapter,pavilion_adapter;

    public AddGoodsAdapter(Context context,List<EditModel> mListModel){
        this.context = context;
        this.mListModel = mListModel;
        inflater = LayoutInflater.from(this.context);

        listForType = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mListModel!=null?mListModel.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderKeyValue viewHolderKeyValue = null;

        // The watcher is added only when the row is inflated, so a recycled row never gathers a
        // second watcher. It follows the row through the holder instead.
        if (convertView==null){
            viewHolderKeyValue = new ViewHolderKeyValue();
            convertView = inflater.inflate(R.layout.listitem_keyvalue,null);
            viewHolderKeyValue.txt_key = (TextView) convertView.findViewById(R.id.txt_key);
            viewHolderKeyValue.edit_value = (EditText) convertView.findViewById(R.id.edit_value);

            MyTextWatcher textWatcher = new MyTextWatcher(viewHolderKeyValue);
            viewHolderKeyValue.edit_value.addTextChangedListener(textWatcher);
            convertView.setTag(viewHolderKeyValue);
        }else {
            viewHolderKeyValue = (ViewHolderKeyValue) convertView.getTag();
        }
        // Set before setText, because setText triggers afterTextChanged, which writes to the model
        // at this position. If position were set later, the new text would land in the previous
        // row's model.
        viewHolderKeyValue.position = position;
        viewHolderKeyValue.edit_value.setTag(position);
        viewHolderKeyValue.txt_key.setText(mListModel.get(position).getLabel());
        viewHolderKeyValue.edit_value.setText(mListModel.get(position).getInputContent());
        // Labels other than these three get an empty hint, so a recycled row drops the hint it had
        // for its earlier label.
        if(viewHolderKeyValue.txt_key.getText().equals("*展品名称:")){
            viewHolderKeyValue.edit_value.setHint("请输入展品名称");
        }else if(viewHolderKeyValue.txt_key.getText().equals("*展品原价:")){
            viewHolderKeyValue.edit_value.setHint("请输入展品原价(元)");
        }else if(viewHolderKeyValue.txt_key.getText().equals("*现优惠价:")){
            viewHolderKeyValue.edit_value.setHint("请输入展品优惠价(元)");
        }else {
            viewHolderKeyValue.edit_value.setHint("");
        }
        return convertView;
    }

    /**
     * position is rewritten on each bind and is the only link between a reused EditText and its
     * model.
     */
    class ViewHolderKeyValue{
        int position;
        private TextView txt_key;
        private EditText edit_value;
    }

    class MyTextWatcher implements TextWatcher{
        private ViewHolderKeyValue viewHolderKeyValue;
        public MyTextWatcher(ViewHolderKeyValue viewHolderKeyValue){
            this.viewHolderKeyValue = viewHolderKeyValue;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit, including the setText during binding. It saves the text, with
         * empty stored as "", into the model at the holder's position, and the set call stores
         * back the same object.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            EditModel editModel = mListModel.get(viewHolderKeyValue.position);
            if(TextUtils.isEmpty(value)){
                editModel.setInputContent("");
            }else {
                editModel.setInputContent(value);
            }
            mListModel.set(viewHolderKeyValue.position,editModel);
        }
    }
}
