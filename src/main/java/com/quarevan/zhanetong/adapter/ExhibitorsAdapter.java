/*
 * Backs a list-style exhibitor registration form in which each EditModel row is drawn as one of
 * four layouts, chosen from its label: a label with an EditText, a label with a Spinner, a
 * stand/area radio choice with two EditTexts, or a label with a tappable TextView. The constructor
 * fixes each row's layout type and builds the fixed spinner option lists, and setHallDataJson
 * supplies the pavilion options later. getView binds recycled rows and installs listeners that
 * write edits and selections straight back into the EditModel objects of the list passed in, so
 * the caller reads the finished form from that same list. Spinner picks, stand/area choices and
 * country taps are also forwarded to callback interfaces the host registers through the setters.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.model.EditModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row contents live in mListModel, which the adapter changes in place, and each row's view-type
 * code lives in the parallel listForType list, index for index.
 */
public class ExhibitorsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list itself, so edits land in its EditModel objects and not in a separate copy.
     */
    private List<EditModel> mListModel;
    /**
     * One view-type code per row, kept as a string from "0" to "3" and parsed back to int in
     * getItemViewType and getView; it is filled only in the constructor, so mListModel must keep
     * the same size and order afterwards.
     */
    private List<String> listForType = new ArrayList<>();
    private Intent intent;

    // 国地区
    private CountryListener countryListener;
    public void setCountryListener(CountryListener countryListener) {
        this.countryListener = countryListener;
    }
    /**
     * Called with an empty string whenever the value text of a type-3 row is tapped; nothing in
     * this adapter writes a country into the model itself.
     */
    public interface CountryListener{
        void setCountry(String country);
    }

    //dealer
    private DealerListener dealerListener;
    public void setDealerListener(DealerListener dealerListener) {
        this.dealerListener = dealerListener;
    }
    public interface DealerListener{
        void addDealer(String dealer);
    }

    //性別
    private SexListener sexListener;
    public void setSexListener(SexListener sexListener) {
        this.sexListener = sexListener;
    }
    public interface SexListener{
        void addSex(String sex);
    }

    //展館名
    private PavilionListener pavilionListener;
    public void setPavilionListener(PavilionListener pavilionListener) {
        this.pavilionListener = pavilionListener;
    }
    public interface PavilionListener{
        void addPavilion(String pavilion);
    }

    //dealer　type
    private DealertypeListener dealertypeListener;
    public void setDealertypeListener(DealertypeListener dealertypeListener) {
        this.dealertypeListener = dealertypeListener;
    }
    public interface DealertypeListener{
        void addDealertype(String dealertype);
    }

    //dealer character
    private DealercharacterListener dealercharacterListener;
    public void setDealercharacterListener(DealercharacterListener dealercharacterListener) {
        this.dealercharacterListener = dealercharacterListener;
    }
    public interface DealercharacterListener{
        void addDealercharacter(String dealercharacter);
    }

    //stand　タイプ

    private StandListener standListener;
    public void setStandListener(StandListener standListener) {
        this.standListener = standListener;
    }
    /**
     * Receives "1" when the stand radio button is checked and "2" for the area button, the same
     * codes stored through EditModel.setType.
     */
    public interface StandListener{
        void addStand(String stand);
    }

    /**
     * Rows are classified by exact label match, so a label that differs even in its leading
     * asterisk or trailing colon falls into type 0 and is drawn as a plain text field.
     */
    public ExhibitorsAdapter(Context context, List<EditModel> mListModel) {
        this.context = context;
        this.mListModel = mListModel;
        inflater = LayoutInflater.from(context);
        listForType = new ArrayList<>();

        for (int i = 0; i < mListModel.size(); i++) {
            if (this.mListModel.get(i).getLabel().equals("*参展商类型:") || this.mListModel.get(i).getLabel().equals("*性别:")
                    || this.mListModel.get(i).getLabel().equals("*展馆名称:") || this.mListModel.get(i).getLabel().equals("企业类型:")
                    || this.mListModel.get(i).getLabel().equals("企业性质:")) {

                // Example: a row labeled *性别: gets "1" and becomes a spinner, *预定展位: gets "2" and
                // *所属国别/地区: gets "3".
                listForType.add("1");
            } else if (this.mListModel.get(i).getLabel().equals("*预定展位:")) {
                listForType.add("2");
            } else if (this.mListModel.get(i).getLabel().equals("*所属国别/地区:")) {
                listForType.add("3");
            } else {
                listForType.add("0");
            }

        }

        // Spinner options are fixed here, and the chosen entry's text, not its index, is stored in
        // the model, so a saved value is matched back to an option by string equality when the row
        // is bound.
        list_spin_dealer = Arrays.asList("独立参展商", "联合参展商", "展团");
        // spinner_item_text_black draws the closed spinner, and listitem_city draws each entry of
        // the open drop-down list.
        dealer_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black, list_spin_dealer);
        dealer_adapter.setDropDownViewResource(R.layout.listitem_city);

        list_spin_sex = Arrays.asList("男", "女");
        sex_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black, list_spin_sex);
        sex_adapter.setDropDownViewResource(R.layout.listitem_city);

        // The type and character lists put a 请选择 placeholder at index 0, so a row whose saved
        // value matches no option starts on the placeholder at its first bind.
        list_spin_dealertype = Arrays.asList("请选择", "外贸", "生产", "服务类");
        dealertype_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black, list_spin_dealertype);
        dealertype_adapter.setDropDownViewResource(R.layout.listitem_city);


        list_spin_dealercharacter = Arrays.asList("请选择", "国有", "民营", "境外", "外商投资企业");
        dealercharacter_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black, list_spin_dealercharacter);
        dealercharacter_adapter.setDropDownViewResource(R.layout.listitem_city);

        // Pavilion options start empty and are filled only by setHallDataJson.
        list_spin_pavilion = new ArrayList<>();


    }

    private JSONArray hallData;


    /**
     * Appends the ex_name of each array element in order to the pavilion options, then creates
     * pavilion_adapter. Until a call finishes, pavilion_adapter is null and a bound pavilion
     * spinner receives a null adapter. Example: [{"ex_name":"A"},{"ex_name":"B"}] yields A at
     * index 0 and B at index 1.
     */
    public void setHallDataJson(JSONArray hallData) {

        this.hallData = hallData;
        try {
            // A JSONException from getJSONObject or get keeps the names already appended but skips
            // the adapter creation after the loop inside the same try. Each call appends to the
            // existing list, so options from an earlier call stay in front.
            for(int i=0; i<hallData.length(); i++){

                JSONObject obj = hallData.getJSONObject(i);
                // get(...).toString() turns any JSON value, numbers included, into its text form.
                list_spin_pavilion.add(obj.get("ex_name").toString());
            }

            pavilion_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_text_black, list_spin_pavilion);
            pavilion_adapter.setDropDownViewResource(R.layout.listitem_city);
        }catch (JSONException e){}
    }




    /**
     * One remembered index per spinner kind, shared by every row of that kind. It changes when a
     * saved value matches during bind and when the user picks, and it is the index that
     * setSelection restores.
     */
    private int dealerpo = 0;
    private int sexpo = 0;
    private int pavilionpo = 0;
    private int dealertypepo = 0;
    private int dealercharacterpo = 0;
    private List<String> list_spin_dealer;
    private ArrayAdapter<String> dealer_adapter;
    private List<String> list_spin_sex;
    private ArrayAdapter<String> sex_adapter;
    private List<String> list_spin_dealercharacter;
    private ArrayAdapter<String> dealercharacter_adapter;
    private List<String> list_spin_dealertype;
    private ArrayAdapter<String> dealertype_adapter;
    private List<String> list_spin_pavilion;
    private ArrayAdapter<String> pavilion_adapter;

    private List<Map<String, String>> mData = new ArrayList<>();

    /**
     * Must cover every code stored in listForType, 0 to 3, so that ListView hands each row a
     * convertView of its own layout only.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Example: a row labeled *预定展位: was stored as "2", so this returns 2 and that row only ever
     * receives a recycled tail layout.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.valueOf(listForType.get(position)).intValue();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return mListModel != null ? mListModel.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    /**
     * The position doubles as the id, so ids follow positions and not the EditModel objects.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same parsed type code as getItemViewType, so a non-null convertView was inflated by
     * this same branch and its tag casts to the matching holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        int type = Integer.valueOf(listForType.get(position)).intValue();
        if (type == 0) {
            ViewHolderKeyValue holderKeyValue;
            if (convertView == null) {
                holderKeyValue = new ViewHolderKeyValue();
                // Inflating with a null parent skips the list's layout params for the root, so the
                // row keeps its XML size rules without being attached.
                view = inflater.inflate(R.layout.listitem_keyvalue, null);
                holderKeyValue.txt_key = (TextView) view.findViewById(R.id.txt_key);
                holderKeyValue.edit_value = (EditText) view.findViewById(R.id.edit_value);
                // The watcher is attached once per inflated view and reads holder.position when
                // the text changes, so after recycling it writes to whichever row the view now
                // shows.
                holderKeyValue.edit_value.addTextChangedListener(new MyTextWatcher(holderKeyValue));
                view.setTag(holderKeyValue);

            } else {
                view = convertView;
                holderKeyValue = (ViewHolderKeyValue) view.getTag();
            }

            // position must be updated before the setText below, because setText fires the
            // watcher, which writes into mListModel at holder.position; with the old index it
            // would copy this row's text into the previous row.
            holderKeyValue.position = position;
            holderKeyValue.edit_value.setTag(position);
            holderKeyValue.txt_key.setText(mListModel.get(position).getLabel());
            holderKeyValue.edit_value.setText(mListModel.get(position).getInputContent());
            // Hints are chosen by the label text, and the final else clears the hint so a recycled
            // view does not keep one from a different label.
            if (holderKeyValue.txt_key.getText().equals("*联系人:")) {
                holderKeyValue.edit_value.setHint("企业联系人");
            } else if (holderKeyValue.txt_key.getText().equals("*手机:")) {
                holderKeyValue.edit_value.setHint("手机和密码,用于登录,修改资料");
            } else if (holderKeyValue.txt_key.getText().equals("*密码:")) {
                holderKeyValue.edit_value.setHint("密码,6-16个英文或数字");
            } else if (holderKeyValue.txt_key.getText().equals("座机:")) {
                holderKeyValue.edit_value.setHint("座机");
            } else if (holderKeyValue.txt_key.getText().equals("传真:")) {
                holderKeyValue.edit_value.setHint("传真");
            } else if (holderKeyValue.txt_key.getText().equals("邮箱:")) {
                holderKeyValue.edit_value.setHint("E-mail");
            } else if (holderKeyValue.txt_key.getText().equals("邮编:")) {
                holderKeyValue.edit_value.setHint("邮编");
            } else if (holderKeyValue.txt_key.getText().equals("*中文名称:")) {
                holderKeyValue.edit_value.setHint("参展商中文名称");
            } else if (holderKeyValue.txt_key.getText().equals("*英文名称:")) {
                holderKeyValue.edit_value.setHint("参展商英文名称");
            } else if (holderKeyValue.txt_key.getText().equals("*企业职务:")) {
                holderKeyValue.edit_value.setHint("企业职务");
            } else if (holderKeyValue.txt_key.getText().equals("*中文地址:")) {
                holderKeyValue.edit_value.setHint("企业中文地址");
            } else if (holderKeyValue.txt_key.getText().equals("*英文地址:")) {
                holderKeyValue.edit_value.setHint("企业英文地址");
            } else if (holderKeyValue.txt_key.getText().equals("企业网址:")) {
                holderKeyValue.edit_value.setHint("企业网址");
            } else if (holderKeyValue.txt_key.getText().equals("*参展内容:")) {
                holderKeyValue.edit_value.setHint("参展内容");
            } else if (holderKeyValue.txt_key.getText().equals("营业执照编码:")) {
                holderKeyValue.edit_value.setHint("营业执照编码");
            } else {
                holderKeyValue.edit_value.setHint("");
            }

        } else if (type == 1) {
            ViewHolderKeySpinner holderKeySpinner;
            if (convertView == null) {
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
            // Each spinner label goes through the same steps: set its adapter, find the saved
            // text's index, install a listener bound to this position, then restore the index.
            if (mListModel.get(position).getLabel().equals("*性别:")) {
                holderKeySpinner.spin_value.setAdapter(sex_adapter);
                //遍历，检索对应的索引
                for (int i = 0; i < list_spin_sex.size(); i++) {

                    // If no option equals the saved content, sexpo keeps its previous value, which
                    // is 0 before any match or pick. Example: saved content 女 matches index 1, so
                    // sexpo becomes 1 and the spinner shows 女.
                    if (list_spin_sex.get(i).equals(mListModel.get(position).getInputContent())) {
                        sexpo = i;
                    }
                }

                // The listener is replaced on every bind and captures the final position, so a
                // recycled spinner writes its pick to the row it currently shows. It is installed
                // before setSelection, so a selection the spinner reports later goes through this
                // new listener.
                holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        sexpo = i;
                        // Stores the option text, so the model holds 男 or 女 rather than an index.
                        // sexListener is called directly, so it must be registered before a
                        // selection is reported.
                        mListModel.get(position).setInputContent(list_spin_sex.get(i));
                        sexListener.addSex(list_spin_sex.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                holderKeySpinner.spin_value.setSelection(sexpo);
            } else if (mListModel.get(position).getLabel().equals("*展馆名称:")) {
                // pavilion_adapter is non-null only after setHallDataJson has run.
                holderKeySpinner.spin_value.setAdapter(pavilion_adapter);
                //遍历，检索对应的索引
                for (int i = 0; i < list_spin_pavilion.size(); i++) {

                    if (list_spin_pavilion.get(i).equals(mListModel.get(position).getInputContent())) {
                        pavilionpo = i;
                    }
                }
                holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        pavilionpo = i;
                        mListModel.get(position).setInputContent(list_spin_pavilion.get(i));
                        pavilionListener.addPavilion(list_spin_pavilion.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                holderKeySpinner.spin_value.setSelection(pavilionpo);

            } else if (mListModel.get(position).getLabel().equals("*参展商类型:")) {
                // The exhibitor-type list has no placeholder, so index 0, 独立参展商, is shown and,
                // once the spinner reports it, written to the model even when nothing was saved.
                holderKeySpinner.spin_value.setAdapter(dealer_adapter);
                //遍历，检索对应的索引
                for (int i = 0; i < list_spin_dealer.size(); i++) {

                    if (list_spin_dealer.get(i).equals(mListModel.get(position).getInputContent())) {
                        dealerpo = i;
                    }
                }
                holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        dealerpo = i;
                        mListModel.get(position).setInputContent(list_spin_dealer.get(i));
                        dealerListener.addDealer(list_spin_dealer.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                holderKeySpinner.spin_value.setSelection(dealerpo);
            } else if (mListModel.get(position).getLabel().equals("企业类型:")) {
                holderKeySpinner.spin_value.setAdapter(dealertype_adapter);
                //遍历，检索对应的索引
                for (int i = 0; i < list_spin_dealertype.size(); i++) {

                    if (list_spin_dealertype.get(i).equals(mListModel.get(position).getInputContent())) {
                        dealertypepo = i;
                    }
                }
                holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        dealertypepo = i;
                        mListModel.get(position).setInputContent(list_spin_dealertype.get(i));
                        dealertypeListener.addDealertype(list_spin_dealertype.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                holderKeySpinner.spin_value.setSelection(dealertypepo);

            } else if (mListModel.get(position).getLabel().equals("企业性质:")) {
                holderKeySpinner.spin_value.setAdapter(dealercharacter_adapter);
                //遍历，检索对应的索引
                for (int i = 0; i < list_spin_dealercharacter.size(); i++) {

                    if (list_spin_dealercharacter.get(i).equals(mListModel.get(position).getInputContent())) {
                        dealercharacterpo = i;
                    }
                }

                holderKeySpinner.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        dealercharacterpo = i;
                        mListModel.get(position).setInputContent(list_spin_dealercharacter.get(i));
                        dealercharacterListener.addDealercharacter(list_spin_dealercharacter.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                holderKeySpinner.spin_value.setSelection(dealercharacterpo);

            }

        } else if (type == 2) {
            ViewHolderKeyValueTail holderKeyValueTail;
            if (convertView == null) {
                holderKeyValueTail = new ViewHolderKeyValueTail();

                view = inflater.inflate(R.layout.listitem_keyvaluetail, null);
                holderKeyValueTail.txt_key = (TextView) view.findViewById(R.id.txt_key);
                holderKeyValueTail.rg_stand = (RadioGroup) view.findViewById(R.id.rg_stand);
                holderKeyValueTail.rb_stand = (RadioButton) view.findViewById(R.id.rb_stand);
                holderKeyValueTail.rb_area = (RadioButton) view.findViewById(R.id.rb_area);
                holderKeyValueTail.edit_value1 = (EditText) view.findViewById(R.id.edit_value1);
                holderKeyValueTail.edit_value2 = (EditText) view.findViewById(R.id.edit_value2);
                holderKeyValueTail.edit_value1.addTextChangedListener(new MyTextWatcher(holderKeyValueTail));
                holderKeyValueTail.edit_value2.addTextChangedListener(new MyTextWatcher(holderKeyValueTail));

                view.setTag(holderKeyValueTail);
            } else {
                view = convertView;
                holderKeyValueTail = (ViewHolderKeyValueTail) view.getTag();
            }
            holderKeyValueTail.position = position;

            // Detaching the listener first keeps the setChecked calls below from running a
            // listener left from an earlier bind, which captured another row's position and would
            // write that row's type and call standListener.
            holderKeyValueTail.rg_stand.setOnCheckedChangeListener(null);
            // Type "2" selects area, "1" selects stand, and any other value clears both buttons;
            // getType must not be null, since equals is called on it.
            if (mListModel.get(position).getType().equals("2")) {
                holderKeyValueTail.rb_area.setChecked(true);
            } else if (mListModel.get(position).getType().equals("1")) {
                holderKeyValueTail.rb_stand.setChecked(true);
            } else {
                holderKeyValueTail.rb_stand.setChecked(false);
                holderKeyValueTail.rb_area.setChecked(false);
            }
            // Only the enabled field gets the saved content and a position tag, and both fields
            // share the row's single inputContent, so whichever one the user edits overwrites it.
            // Example: type "1" with content 12 puts 12 into edit_value1, enables it and disables
            // edit_value2.
            if (holderKeyValueTail.rb_stand.isChecked()) {
                holderKeyValueTail.edit_value1.setTag(position);
                holderKeyValueTail.edit_value1.setText(mListModel.get(position).getInputContent());
                holderKeyValueTail.edit_value1.setEnabled(true);
                holderKeyValueTail.edit_value2.setEnabled(false);
            } else if (holderKeyValueTail.rb_area.isChecked()) {
                holderKeyValueTail.edit_value2.setTag(position);
                holderKeyValueTail.edit_value2.setText(mListModel.get(position).getInputContent());
                holderKeyValueTail.edit_value1.setEnabled(false);
                holderKeyValueTail.edit_value2.setEnabled(true);
            } else {
                holderKeyValueTail.edit_value1.setEnabled(false);
                holderKeyValueTail.edit_value2.setEnabled(false);
            }

            holderKeyValueTail.txt_key.setText(mListModel.get(position).getLabel());

            // Installed after the buttons are set, so only user changes or later checks reach it,
            // and it captures this bind's position.
            holderKeyValueTail.rg_stand.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = (RadioButton) group.findViewById(checkedId);
                    String text = rb.getText().toString();
                    // The model's type code and the standListener argument always agree here: 1
                    // for the stand button and 2 for the area button.
                    switch (checkedId) {
                        case R.id.rb_stand:

                                holderKeyValueTail.edit_value1.setEnabled(true);
                                holderKeyValueTail.edit_value2.setEnabled(false);
                                mListModel.get(position).setType("1");
                                standListener.addStand("1");

                            break;
                        case R.id.rb_area:

                                holderKeyValueTail.edit_value1.setEnabled(false);
                                holderKeyValueTail.edit_value2.setEnabled(true);
                                mListModel.get(position).setType("2");
                                standListener.addStand("2");

                            break;
                    }
                }
            });
        } else {
            ViewHolderKeyTextView holderKeyTextView;
            if (convertView == null) {
                holderKeyTextView = new ViewHolderKeyTextView();
                view = inflater.inflate(R.layout.listitem_keytextview, null);
                holderKeyTextView.txt_key = (TextView) view.findViewById(R.id.txt_key);
                holderKeyTextView.txt_value = (TextView) view.findViewById(R.id.txt_value);
                view.setTag(holderKeyTextView);
            } else {
                view = convertView;
                holderKeyTextView = (ViewHolderKeyTextView) view.getTag();
            }

            holderKeyTextView.position = position;
            holderKeyTextView.txt_key.setText(mListModel.get(position).getLabel());

            // Row 0 shows a prompt when its content is empty, and other type-3 rows show their
            // content as it is.
            if (position == 0) {
                if (!TextUtils.isEmpty(mListModel.get(position).getInputContent())) {
                    holderKeyTextView.txt_value.setText(mListModel.get(position).getInputContent());
                } else {
                    holderKeyTextView.txt_value.setText("选择国家城市");
                }
            } else {
                holderKeyTextView.txt_value.setText(mListModel.get(position).getInputContent());
            }

            // Every tap reports an empty string, and countryListener is called directly, so it
            // must be set before the rows can be tapped.
            holderKeyTextView.txt_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countryListener.setCountry("");
                }
            });
        }
        return view;
    }

    /**
     * Exactly one holder field is set, depending on which constructor ran, and afterTextChanged
     * uses the null check to pick which holder's position to write to.
     */
    class MyTextWatcher implements TextWatcher {
        private ViewHolderKeyValue viewHolderKeyValue;
        private ViewHolderKeyValueTail viewHolderKeyValueTail;

        public MyTextWatcher(ViewHolderKeyValue viewHolderKeyValue) {
            this.viewHolderKeyValue = viewHolderKeyValue;
        }

        /**
         * Both EditTexts of a tail row get watchers built from this one holder, so either field
         * writes into the same model's inputContent.
         */
        public MyTextWatcher(ViewHolderKeyValueTail viewHolderKeyValueTail) {
            this.viewHolderKeyValueTail = viewHolderKeyValueTail;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text is written back too, so a cleared field is empty in the model.
            String str = editable.toString();
            // The position is read when the text changes, not when the watcher was made, which is
            // what lets a recycled view write to its current row.
            if (null == viewHolderKeyValue) {
                EditModel model = mListModel.get(viewHolderKeyValueTail.position);
                if (TextUtils.isEmpty(str)) {
                    model.setInputContent("");
                } else {
                    model.setInputContent(str);
                }
                mListModel.set(viewHolderKeyValueTail.position, model);
            } else {
                EditModel model = mListModel.get(viewHolderKeyValue.position);
                if (TextUtils.isEmpty(str)) {
                    model.setInputContent("");
                } else {
                    model.setInputContent(str);
                }
                mListModel.set(viewHolderKeyValue.position, model);
            }
        }

    }

    //类型0 text左 edit右
    class ViewHolderKeyValue {
        private TextView txt_key;
        private EditText edit_value;
        /**
         * Row index this view is bound to, set on every bind and read by MyTextWatcher.
         */
        int position;
    }

    //类型1 text左 spin右
    class ViewHolderKeySpinner {
        private TextView txt_key;
        private Spinner spin_value;
        int position;
    }

    //类型2 text左 edit_tail右
    class ViewHolderKeyValueTail {
        private TextView txt_key;
        private RadioGroup rg_stand;
        private RadioButton rb_stand;
        private RadioButton rb_area;
        private EditText edit_value1;
        private EditText edit_value2;
        /**
         * Shared by both watchers of this row and read when either field changes.
         */
        int position;
    }

    //类型3 text左 text右
    class ViewHolderKeyTextView {
        private TextView txt_key;
        /**
         * Acts as the tap target that reports to countryListener.
         */
        private TextView txt_value;
        int position;
    }
}
