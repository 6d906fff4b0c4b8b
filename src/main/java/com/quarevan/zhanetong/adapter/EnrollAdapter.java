/*
 * Renders a registration form as an Android list, one row per EditModel, with each row's layout
 * chosen from its label. The constructor sorts each label into one of three row types: a text
 * field, a spinner, or a text field followed by a unit word. getItemViewType and getView both read
 * those type codes to pick the layout and view holder. Text typed into a row is written back into
 * the shared model list by a watcher that follows the holder's current position. Spinner choices
 * go out through SexListener or PavilionListener, which are called without a null check, so they
 * must be set before a spinner row is shown.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.model.EditModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EnrollAdapter extends BaseAdapter {
    private Context context;
    private List<EditModel> mListModel;
    private LayoutInflater inflater;
    /**
     * One code per model entry, at the same index as mListModel: "0" plain text row, "1" spinner
     * row, "2" text row with unit suffix. It is parsed back to an int on every lookup.
     */
    private List<String> listForType = new ArrayList<String>();
    private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
    private ArrayAdapter<String> pavilion_adapter;
    private List<String> list_spin_sex;
    private List<String> list_spin_pavilion;
    private ArrayAdapter<String> sex_adapter;
    /**
     * Shared by every sex row or every pavilion row, starting at 0; each holds the last matched or
     * user-picked index, so a row whose content matches no option reuses the previous value.
     */
    private int sexpo = 0, pavilionpo = 0;
    private SexListener sexListener;
    private PavilionListener pavilionListener;

    public EnrollAdapter(Context context, List<EditModel> listModel) {
        this.context = context;
        this.mListModel = listModel;
        inflater = LayoutInflater.from(context);
        this.listForType = new ArrayList<String>();
        // Labels are compared exactly, including the leading asterisk and the colon; for example
        // "*性别:" gives "1", "*净地面积:" gives "2", and "*展品:" falls through to "0".
        for (int i = 0; i < mListModel.size(); i++) {
            if (mListModel.get(i).getLabel().equals("*性别:") || mListModel.get(i).getLabel().equals("*展馆:"))
                listForType.add("1");
            else if (mListModel.get(i).getLabel().equals("*标准展位:") || mListModel.get(i).getLabel().equals("*净地面积:"))
                listForType.add("2");
            else listForType.add("0");
        }
        // Built once and shared by every sex spinner row, so rebinding a row never creates a new
        // adapter.
        list_spin_sex = Arrays.asList("男", "女");// 数据源
        sex_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black,
                list_spin_sex);// 数组适配器子布局，数据源
        sex_adapter.setDropDownViewResource(R.layout.listitem_city);// 下拉列表下拉样式

        list_spin_pavilion = Arrays.asList("1馆：东北亚国家馆", "2—5馆：进口商品馆",
                "6馆：康养产业馆", "7馆：吉林馆", "8馆：东北振兴与对口合作馆", "9馆：主题馆—5G新时代馆");// 数据源
        pavilion_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black,
                list_spin_pavilion);// 数组适配器子布局，数据源
        pavilion_adapter.setDropDownViewResource(R.layout.listitem_city);// 下拉列表下拉样式
    }
    public void setSexListener(SexListener listener) {
        this.sexListener = listener;
    }

    public void setPavilionListener(PavilionListener listener) {
        this.pavilionListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, 1 or 2 given the constructor's codes, which keeps it below getViewTypeCount as
        // BaseAdapter requires.
        return Integer.valueOf(listForType.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // A null model list shows as an empty list rather than throwing here.
        return this.mListModel != null ? this.mListModel.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The type picks both the layout and the holder class; ListView only hands back a
        // convertView of the same type, so each getTag cast finds the holder built for that
        // layout.
        int type = Integer.valueOf(listForType.get(position));
        switch (type) {
            case 0:
                ViewHolderKeyValue holderKeyValue;
                if (null == convertView) {
                    holderKeyValue = new ViewHolderKeyValue();
                    view = inflater.inflate(R.layout.listitem_keyvalue, null);
                    holderKeyValue.txt_key = (TextView) view.findViewById(R.id.txt_key);
                    holderKeyValue.edit_value = (EditText) view.findViewById(R.id.edit_value);
                    // The watcher is attached only when the view is first inflated, so a recycled
                    // view keeps exactly one watcher, which reads holder.position to find its
                    // model entry.
                    holderKeyValue.edit_value.addTextChangedListener(new MyTextWatcher(holderKeyValue));
                    view.setTag(holderKeyValue);
                } else {
                    view = convertView;
                    holderKeyValue = (ViewHolderKeyValue) view.getTag();
                }
                // Position must be updated before the setText below, because setText fires the
                // watcher, which writes into mListModel at holder.position; if the position were
                // stale, this row's text would overwrite the previous row's model.
                holderKeyValue.position = position;
                holderKeyValue.edit_value.setTag(position);
                holderKeyValue.txt_key.setText(mListModel.get(position).getLabel());
                holderKeyValue.edit_value.setText(mListModel.get(position).getInputContent());
                // Labels not listed get an empty hint so a recycled view does not keep the hint of
                // the row it showed before.
                if (holderKeyValue.txt_key.getText().equals("*姓名:")) {
                    holderKeyValue.edit_value.setHint("联系人");
                } else if (holderKeyValue.txt_key.getText().equals("*手机:")) {
                    holderKeyValue.edit_value.setHint("手机和密码,用于登录,修改资料");
                } else if (holderKeyValue.txt_key.getText().equals("*密码:")) {
                    holderKeyValue.edit_value.setHint("密码,6-16个英文或数字");
                } else if (holderKeyValue.txt_key.getText().equals("*中文:")) {
                    holderKeyValue.edit_value.setHint("单位中文名称");
                } else if (holderKeyValue.txt_key.getText().equals("*英文:")) {
                    holderKeyValue.edit_value.setHint("单位英文名称");
                } else if (holderKeyValue.txt_key.getText().equals("*地址:")) {
                    holderKeyValue.edit_value.setHint("单位有效地址");
                } else if (holderKeyValue.txt_key.getText().equals("*展品:")) {
                    holderKeyValue.edit_value.setHint("单位展品名称");
                } else holderKeyValue.edit_value.setHint("");
                break;
            case 1:
                final ViewHolderKeySpinner holderKeySpinner;
                if (null == convertView) {
                    holderKeySpinner = new ViewHolderKeySpinner();
                    view = inflater.inflate(R.layout.listitem_keyspinner, null);
                    holderKeySpinner.txt_key = (TextView) view.findViewById(R.id.txt_key);
                    holderKeySpinner.spin_value = (Spinner) view.findViewById(R.id.spin_value);
                    view.setTag(holderKeySpinner);
                } else {
                    view = convertView;
                    holderKeySpinner = (ViewHolderKeySpinner) view.getTag();
                }
                holderKeySpinner.position = position;
                holderKeySpinner.txt_key.setText(mListModel.get(position).getLabel());
                if (mListModel.get(position).getLabel().equals("*性别:")) {
                    holderKeySpinner.spin_value.setAdapter(sex_adapter);
                    // Finds the index of the stored content among the options, for example stored
                    // "女" gives sexpo 1; if nothing matches, sexpo is left unchanged.
                    for (int j = 0; j < list_spin_sex.size(); j++) {
                        if (list_spin_sex.get(j).equals(mListModel.get(position).getInputContent())) sexpo = j;
                    }
                    // A new listener replaces the old one on every bind; a pick updates sexpo and
                    // passes the chosen text, such as "男", to sexListener.
                    holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                            sexpo = i;
                            sexListener.addSex(list_spin_sex.get(i));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The listener is attached before setSelection, so the restored choice can
                    // also be reported through sexListener.
                    holderKeySpinner.spin_value.setSelection(sexpo);
                } else {
                    holderKeySpinner.spin_value.setAdapter(pavilion_adapter);
                    // Same matching as for sex, for example stored "7馆：吉林馆" gives pavilionpo 3.
                    for (int j = 0; j < list_spin_pavilion.size(); j++) {
                        if (list_spin_pavilion.get(j).equals(mListModel.get(position).getInputContent()))
                            pavilionpo = j;
                    }
                    holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                            pavilionpo = i;
                            pavilionListener.addPavilion(list_spin_pavilion.get(i));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    holderKeySpinner.spin_value.setSelection(pavilionpo);
                }
                break;
            case 2:
                ViewHolderKeyValueTail holderKeyValueTail;
                if (null == convertView) {
                    holderKeyValueTail = new ViewHolderKeyValueTail();
                    view = inflater.inflate(R.layout.listitem_keyvaluetail, null);
                    holderKeyValueTail.txt_key = (TextView) view.findViewById(R.id.txt_key);
                    holderKeyValueTail.edit_value = (EditText) view.findViewById(R.id.edit_value);
                    holderKeyValueTail.txt_tail = (TextView) view.findViewById(R.id.txt_tail);
                    // This watcher is also attached only at inflation and follows
                    // holderKeyValueTail.position, which is set before the setText below for the
                    // same reason as in the plain text rows.
                    holderKeyValueTail.edit_value.addTextChangedListener(new MyTailTextWatcher(holderKeyValueTail));
                    view.setTag(holderKeyValueTail);
                } else {
                    view = convertView;
                    holderKeyValueTail = (ViewHolderKeyValueTail) view.getTag();
                }
                holderKeyValueTail.position = position;
                holderKeyValueTail.edit_value.setTag(position);
                holderKeyValueTail.txt_key.setText(mListModel.get(position).getLabel());
                holderKeyValueTail.edit_value.setText(mListModel.get(position).getInputContent());
                // The suffix is "个" for the standard booth count; the only other type-2 label, net
                // area, gets "平方米".
                if (mListModel.get(position).getLabel().equals("*标准展位:"))
                    holderKeyValueTail.txt_tail.setText("个");
                else
                    holderKeyValueTail.txt_tail.setText("平方米");
                break;
        }
        // Stays null only for a type outside 0 to 2, which the constructor never produces.
        return view;
    }

    /**
     * Caches the row's child views; position is rewritten on each bind so the shared watcher
     * always targets the row the view currently shows.
     */
    class ViewHolderKeyValue {
        private TextView txt_key;
        private EditText edit_value;
        int position;
    }

    /**
     * Bound to a holder rather than a fixed index, so the same watcher keeps working after the
     * view is recycled for another row.
     */
    class MyTextWatcher implements TextWatcher {
        private ViewHolderKeyValue viewHolderKeyValue;

        public MyTextWatcher(ViewHolderKeyValue viewHolderKeyValue) {
            this.viewHolderKeyValue = viewHolderKeyValue;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = s.toString();
            EditModel editModel = mListModel.get(viewHolderKeyValue.position);
            // Empty input is stored as an empty string, so the model always holds text, never
            // null.
            if (TextUtils.isEmpty(txt)) editModel.setInputContent("");
            else editModel.setInputContent(txt);
            // Stores the same object back at the same index; the setter call above has already
            // changed it in place.
            mListModel.set(viewHolderKeyValue.position, editModel);
        }
    }

    /**
     * Does the same write-back as MyTextWatcher, for the rows that end in a unit word.
     */
    class MyTailTextWatcher implements TextWatcher {
        private ViewHolderKeyValueTail viewHolderKeyValueTail;

        public MyTailTextWatcher(ViewHolderKeyValueTail viewHolderKeyValueTail) {
            this.viewHolderKeyValueTail = viewHolderKeyValueTail;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = s.toString();
            EditModel editModel = mListModel.get(viewHolderKeyValueTail.position);
            if (TextUtils.isEmpty(txt)) editModel.setInputContent("");
            else editModel.setInputContent(txt);
            mListModel.set(viewHolderKeyValueTail.position, editModel);
        }
    }

    class ViewHolderKeySpinner {
        private TextView txt_key;
        private Spinner spin_value;
        int position;
    }

    class ViewHolderKeyValueTail {
        private TextView txt_key;
        private EditText edit_value;
        private TextView txt_tail;
        int position;
    }

    /**
     * Receives the exact option text from list_spin_sex each time the user or setSelection changes
     * the sex spinner.
     */
    public interface SexListener {
        void addSex(String sex);
    }

    /**
     * Receives the full pavilion display string, hall number included, exactly as listed in
     * list_spin_pavilion.
     */
    public interface PavilionListener {
        void addPavilion(String pavilion);
    }
}
