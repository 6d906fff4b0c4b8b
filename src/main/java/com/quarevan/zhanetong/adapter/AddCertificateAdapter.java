/*
 * Builds the rows of an editable form from a list of EditModel objects, each row showing the
 * model's label and its current input. The row whose label is "*国别:" uses a read-only layout whose
 * value opens ChooseCountryActivity for a result. Every other row uses a layout with an EditText,
 * and its MyTextWatcher copies each edit back into the model at the row's position. The view type
 * of each position is worked out once in the constructor into listForType, which getItemViewType
 * and getView both read, so the ListView only hands back a recycled row of the matching layout.
 * The caller's list is edited in place, so it holds the typed values when the form is read.
 */
package com.quarevan.zhanetong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.ChooseCountryActivity;
import com.quarevan.zhanetong.model.EditModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddCertificateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private Intent intent;
    private List<EditModel> mListModel;
    /**
     * Holds one entry per model: "1" for the country row and "0" for an editable row. The entries
     * are stored as strings and parsed back with Integer.valueOf.
     */
    private List<String> listForType = new ArrayList<>();//标记是哪个布局
    private List<Map<String,String>> mData = new ArrayList<>();

    public AddCertificateAdapter(Context context,List<EditModel> mListModel){
        this.context = context;
        this.mListModel = mListModel;
        inflater = LayoutInflater.from(this.context);

        // listForType is filled only here, so it matches mListModel only while that list keeps the
        // size and labels it had at construction. Example: labels "*姓名:", "*国别:", "*电话:" give "0",
        // "1", "0".
        listForType = new ArrayList<>();
        for(int i=0;i<mListModel.size();i++){
            if (mListModel.get(i).getLabel().equals("*国别:")) {
                listForType.add("1");
            }else {
                listForType.add("0");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return Integer.valueOf(listForType.get(position));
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

    /**
     * Two layouts, types 0 and 1, so the ListView keeps separate recycle pools and the getTag
     * casts in getView meet the holder type they expect.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType=Integer.valueOf(listForType.get(position));
        ViewHolderKeyValue viewHolderKeyValue = null;
        ViewHolderKeyTextView viewHolderKeyTextView = null;
        if(viewType==0){
            // The watcher is attached once, when the row is inflated, and holds the holder rather
            // than a position. A recycled row therefore keeps a single watcher that follows
            // whatever position the holder is rebound to.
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
            // Position must be set before setText below, because setText fires afterTextChanged.
            // With the old position still in place, the new row's text would be written into the
            // previous row's model.
            viewHolderKeyValue.position = position;
            viewHolderKeyValue.edit_value.setTag(position);
            viewHolderKeyValue.txt_key.setText(mListModel.get(position).getLabel());
            viewHolderKeyValue.edit_value.setText(mListModel.get(position).getInputContent());
            // The hint is chosen by matching the label just set. Other labels reset it to empty so
            // a recycled row does not keep an earlier row's hint.
            if(viewHolderKeyValue.txt_key.getText().equals("*姓名:")){
                viewHolderKeyValue.edit_value.setHint("请输入姓名");
            }else if(viewHolderKeyValue.txt_key.getText().equals("*电话:")){
                viewHolderKeyValue.edit_value.setHint("请输入电话");
            }else if(viewHolderKeyValue.txt_key.getText().equals("*护照:")){
                viewHolderKeyValue.edit_value.setHint("请输入护照号");
            }else if(viewHolderKeyValue.txt_key.getText().equals("*单位:")){
                viewHolderKeyValue.edit_value.setHint("请输入单位");
            }else if(viewHolderKeyValue.txt_key.getText().equals("*职务:")){
                viewHolderKeyValue.edit_value.setHint("请输入职务");
            }else if (viewHolderKeyValue.txt_key.getText().equals("*身份证号:")){
                viewHolderKeyValue.edit_value.setHint("请输入身份证号");
            }else {
                viewHolderKeyValue.edit_value.setHint("");
            }
        }else if(viewType==1){
            if(convertView==null){
                viewHolderKeyTextView = new ViewHolderKeyTextView();
                convertView = inflater.inflate(R.layout.listitem_keytextview,null);
                viewHolderKeyTextView.txt_key = (TextView) convertView.findViewById(R.id.txt_key);
                viewHolderKeyTextView.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
                convertView.setTag(viewHolderKeyTextView);
            }else {
                viewHolderKeyTextView = (ViewHolderKeyTextView) convertView.getTag();
            }
            viewHolderKeyTextView.position = position;
            viewHolderKeyTextView.txt_key.setText(mListModel.get(position).getLabel());
            // Only position 0 shows a placeholder when the model has no input yet. A country row
            // at any other position shows its content as is, even when empty.
            if(position == 0){
                if(!TextUtils.isEmpty(mListModel.get(position).getInputContent())){
                    viewHolderKeyTextView.txt_value.setText(mListModel.get(position).getInputContent());
                }else {
                    viewHolderKeyTextView.txt_value.setText("选择国家城市");
                }
            }else {
                viewHolderKeyTextView.txt_value.setText(mListModel.get(position).getInputContent());
            }
            // The listener is set again on every bind. context must be an Activity for the cast,
            // and the result comes back to that Activity's onActivityResult with request code 0.
            viewHolderKeyTextView.txt_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context,ChooseCountryActivity.class);
                    intent.putExtra("aid","");
                    ((Activity)context).startActivityForResult(intent,0);
                }
            });
        }
        return convertView;
    }

    /**
     * position is rewritten on every bind and read by MyTextWatcher to find which model to update.
     */
    class ViewHolderKeyValue{
        int position;
        private TextView txt_key;
        private EditText edit_value;
    }
    class ViewHolderKeyTextView{
        int position;
        private TextView txt_key;
        private TextView txt_value;
    }
    class ViewHolderKeyValueTail{
        int position;
        private TextView txt_key,txt_tail;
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
         * Stores the new text, with empty input stored as "", into the model at the holder's
         * current position. The set call puts back the same object, so the list keeps the same
         * entries.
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
