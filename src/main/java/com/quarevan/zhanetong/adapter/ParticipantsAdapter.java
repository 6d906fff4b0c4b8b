/*
 * Turns a list of EditModel form rows into a ListView that uses seven view types, chosen once in
 * the constructor from each row's exact label. Free-text rows write what is typed back into their
 * EditModel. Spinner, radio, image and click rows pass the user's choice out through the listener
 * interfaces that the host registers. setmDataJson must run before the spinner and meeting rows
 * are bound: it builds the company-type and job-type spinner adapters and, through the handler,
 * the meeting list adapter. Each later type selection rebuilds its category spinner from the same
 * JSON. Selected indexes live in adapter fields, so a row that is rebound shows its earlier choice
 * again.
 */
package com.quarevan.zhanetong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.entity.MeetingEntity;
import com.quarevan.zhanetong.model.EditModel;
import com.quarevan.zhanetong.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Holds one view-type code per model row, at the same index as mListModel. The codes are
     * stored as the strings "0" to "6" and parsed back to int in getItemViewType.
     */
    private List<String> listForType = new ArrayList<String>();
    /**
     * Holds the text of the last selected company type. The company-type callback sets it and
     * compares it with "其他" to decide whether relay_keyvalue2 is shown.
     */
    private String companyType;
    //数据源
    private List<EditModel> mListModel;
    private List<Map<String,String>> mData = new ArrayList<>();
    /**
     * Holds the whole option payload passed to setmDataJson. The spinner callbacks read
     * "company_list" and "job_list" from it again on each selection. While it is null, the
     * category spinners are not filled.
     */
    private JSONObject mDataJson;
    //上下文
    private Context context;

    /**
     * These selection indexes belong to the adapter, not to a view. companytypepo indexes both
     * list_spin_company_type and company_list, and companycatepo indexes the current company
     * category list. yearpo indexes list_spin_year, and jobtypepo and jobcatepo mirror the company
     * pair for jobs. They survive view recycling and are restored on every bind.
     */
    private int companytypepo = 0;
    private int companycatepo = 0;
    private int yearpo= 0;
    private int jobtypepo = 0;
    private int jobcatepo = 0;

    /**
     * Source lists for the spinners. The two category lists are cleared and refilled in place on
     * each type selection, and a new ArrayAdapter is then wrapped around them.
     */
    private List<String> list_spin_company_type;
    private List<String> list_spin_company_cate;
    private List<String> list_spin_year;
    private List<String> list_spin_job_type;
    private List<String> list_spin_job_cate;

    /**
     * company_type_adapter and job_type_adapter stay null until setmDataJson reaches their step.
     * year_adapter is built in the constructor because its list is fixed.
     */
    private ArrayAdapter<String> company_type_adapter;
    private ArrayAdapter<String> company_cate_adapter;
    private ArrayAdapter<String> year_adapter;
    private ArrayAdapter<String> job_type_adapter;
    private ArrayAdapter<String> job_cate_adapter;

    /**
     * The setters below fill these fields. The row callbacks call them directly, so the host must
     * set the listener for every row kind it shows before the user can touch that row.
     */
    private CompanyTypeListener companyTypeListener;
    private JobTypeListener jobTypeListener;
    private CompanyCateListener companyCateListener;
    private JobCateListener jobCateListener;
    private YearListener yearListener;
    private CountryListener countryListener;
    private ArriveListener arriveListener;
    private ImgClickListener imgClickListener;
    private JobLevelListener jobLevelListener;
    private EatListener eatListener;
    private MeetingListener meetingListener;

    /**
     * Each callback carries one chosen value as a String. Spinner listeners get the selected item
     * text, and radio listeners get "1" for the first button or "2" for the second.
     */
    public interface CompanyTypeListener{
        void addCompanyType(String CompanyType);
    }
    public interface CompanyCateListener{
        void addCompanyCate(String CompanyCate);
    }
    public interface JobTypeListener{
        void addJobType(String JobType);
    }
    public interface JobCateListener{
        void addJobCate(String JobCate);
    }
    public interface YearListener{
        void addYear(String Year);
    }
    /**
     * Invoked by a tap on the value of a default-layout row, always with an empty string.
     */
    public interface CountryListener{
        void setCountry(String Country);
    }
    public interface ArriveListener {
        void addArrive(String arriveValue);
    }
    /**
     * Carries no value: a tap on the photo only tells the host to start its own image flow.
     */
    public interface ImgClickListener{
        void addImgClick();
    }
    public interface JobLevelListener {
        void addJobLevel(String jobLevel);
    }
    public interface EatListener {
        void addEat(String eatValue);
    }

    /**
     * Reports "1" or "2" from the meeting yes/no radio group. That choice also shows or hides the
     * meeting list in the same row.
     */
    public interface MeetingListener {
        void addMeeting(String meetValue);
    }
    /**
     * 根据标签确定每一项的布局类型
     * @param context
     */
    public ParticipantsAdapter(Context context, List<EditModel> mListModel){
        this.context = context;
        this.mListModel = mListModel;
        this.inflater = LayoutInflater.from(context);
        // Labels are matched by exact text, including the leading '*' and the trailing colon. Any
        // other label gets "0", an editable text row. For example, "*单位属地:" gets "3", and because
        // getView has no case 3, that row uses the default text layout.
        for (int i = 0; i < this.mListModel.size(); i++) {
            if (mListModel.get(i).getLabel().equals("*单位属性:")) {
                listForType.add("1");
            } else if(mListModel.get(i).getLabel().equals("*职务属性:")) {
                listForType.add("2");
            }else if(mListModel.get(i).getLabel().equals("*单位属地:"))
            {listForType.add("3");}
            else if(mListModel.get(i).getLabel().equals("*嘉宾照片:"))
            {listForType.add("4");}
            else if(mListModel.get(i).getLabel().equals("职务分类:")||mListModel.get(i).getLabel().equals("参加晚宴:")||mListModel.get(i).getLabel().equals("到达确认:"))
            {listForType.add("5");}
            else if(mListModel.get(i).getLabel().equals("参加会议:"))
            {listForType.add("6");}
            else {
                listForType.add("0");
            }
        }

                //单位属性
                list_spin_company_type = new ArrayList<>();
                //单位类别
                list_spin_company_cate = new ArrayList<>();
                //单位排名
                list_spin_year = Arrays.asList("2019","2018","2017");
                year_adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_text_black,list_spin_year);
                year_adapter.setDropDownViewResource(R.layout.listitem_city);

                //职务属性
                list_spin_job_type = new ArrayList<>();
                //职务类别
                list_spin_job_cate = new ArrayList<>();

        // Starts as an empty array, so the field is non-null before setmDataJson replaces it with
        // "meeting_list".
        jsaMeeting = new JSONArray();

    }
    /**
     * Parses three arrays in this order: "meeting_list", "company_list", then "job_list". A
     * JSONException at any step is swallowed and ends the method there. For example, if
     * "meeting_list" is missing, the company and job adapters stay null and their spinners bind
     * empty. Entries are appended to dataEntity and to the spinner lists without clearing them
     * first, so a second call adds them again.
     */
    public void setmDataJson(JSONObject mDataJson){
        this.mDataJson = mDataJson;
        Log.e("12333",mDataJson.toString());
        try {
            jsaMeeting = mDataJson.getJSONArray("meeting_list");
            for (int i = 0; i < jsaMeeting.length(); i++) {
                // Each meeting must have all five string keys. A missing key makes getString
                // throw, which stops parsing for every later meeting and for both spinner lists.
                MeetingEntity data = new MeetingEntity();
                data.id = jsaMeeting.getJSONObject(i).getString("id");
                data.start_time = jsaMeeting.getJSONObject(i).getString("start_time");
                data.title = jsaMeeting.getJSONObject(i).getString("title");
                data.address = jsaMeeting.getJSONObject(i).getString("address");
                data.conflict = jsaMeeting.getJSONObject(i).getString("conflict");
                dataEntity.add(data);
            }
            Log.e("1233hhjhjhj",dataEntity.toString());
            // The message goes straight to handleMessage rather than through the message queue.
            // The handler therefore runs on this thread before the method continues, and the
            // MeetingAdapter exists once the method returns.
            Message msg=new Message();
            msg.what=1;
            msg.obj = dataEntity;
            handler.handleMessage(msg);
            Log.e("1233a",jsaMeeting.toString());
            // Company types are added in array order. That order is what lets the spinner's
            // selected index also pick the matching object in company_list.
            JSONArray jsaCompany = mDataJson.getJSONArray("company_list");
            for (int i = 0; i < jsaCompany.length(); i++) {
                JSONObject company = jsaCompany.getJSONObject(i);
                list_spin_company_type.add(company.get("company_type").toString());
            }
            // A new adapter is created on each call. A spinner that is already bound keeps the old
            // adapter until getView sets it again.
            company_type_adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_text_black,list_spin_company_type);
            company_type_adapter.setDropDownViewResource(R.layout.listitem_city);

            // Same pattern as the company types: the index in list_spin_job_type matches the index
            // in job_list, which the job-type callback relies on.
            JSONArray jsaJob = mDataJson.getJSONArray("job_list");
            for (int i = 0; i < jsaJob.length(); i++) {
                JSONObject job = jsaJob.getJSONObject(i);
                list_spin_job_type.add(job.get("job_type").toString());
            }
            job_type_adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_text_black,list_spin_job_type);
            job_type_adapter.setDropDownViewResource(R.layout.listitem_city);
        } catch (JSONException e) {
        }
    }
    /**
     * Each setter only stores the listener. Nothing is called until a row callback fires.
     */
    public void setCountryListener(CountryListener listener){
        this.countryListener = listener;
    }

    public void setCompanyTypeListener(CompanyTypeListener listener){
        this.companyTypeListener = listener;
    }
    public void setCompanyCateListener(CompanyCateListener listener){
        this.companyCateListener = listener;
    }
    public void setYearListener(YearListener listener){
        this.yearListener = listener;
    }
    public void setJobTypeListener(JobTypeListener listener){
        this.jobTypeListener = listener;
    }
    public void setJobCateListener(JobCateListener listener){
        this.jobCateListener = listener;
    }
    public void setImgClickListener(ImgClickListener listener){
         this.imgClickListener = listener;
    }
    public void setJobLevelListener(JobLevelListener listener) {
        this.jobLevelListener = listener;
    }
    public void setEatListener(EatListener listener) {
        this.eatListener = listener;
    }
    public void setArriveListener(ArriveListener listener){
        this.arriveListener = listener;
    }
    public void setMeetingListener(MeetingListener listener){
        this.meetingListener = listener;
    }
    /**
     * arrListener gets whatever list the MeetingAdapter passes when a meeting item's checked state
     * changes.
     */
    public void setArrListener(ArrListener listener){
        this.arrListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Parses the stored code. Every value is between 0 and 6, so it stays below the count
        // returned by getViewTypeCount, as ListView requires.
        return Integer.valueOf(listForType.get(position)); 
    }
  
    @Override
    public int getViewTypeCount() {
        // One slot for each code from 0 to 6. Code 3 has its own recycling slot even though it
        // uses the default layout.
        return 7; 
    }
  
    @Override
    public int getCount() {
        // A null model list is shown as an empty list instead of throwing.
        return mListModel != null ? mListModel.size() : 0;
    }
  
    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }
  
    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are only stable while the model list keeps its
        // order.
        return position;
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ListView only passes back a convertView of the same view type, so each case can cast
        // getTag() to its own holder class.
        int type = getItemViewType(position); 
        //检索局部变量
        ViewHolderKeyValue viewHolderKeyValue = null;
        ViewHolderKeySpinner1 viewHolderKeySpinner1 = null;
        ViewHolderKeySpinner2 viewHolderKeySpinner2 = null;
        ViewHolderKeyImageView viewHolderKeyImageView = null;
        ViewHolderKeyRadioCheck viewHolderKeyRadioCheck = null;
        ViewHolderKeyTextView viewHolderKeyTextView = null;
        ViewHolderKeyRadio viewHolderKeyRadio = null;
        
        switch (type) {  
        case 0:
          
            if (null == convertView) {  
                viewHolderKeyValue = new ViewHolderKeyValue();  
                convertView = inflater.inflate(R.layout.listitem_keyvalue, null);  
                viewHolderKeyValue.txt_key = (TextView) convertView.findViewById(R.id.txt_key);  
                viewHolderKeyValue.edit_value = (EditText) convertView.findViewById(R.id.edit_value);

                //添加文本监听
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
                        int position = viewHolderKeyValue.position;
                        String content = s.toString();
                        EditModel editModel = mListModel.get(position);
                        //inputContent为空或删除内容
                        if (TextUtils.isEmpty(content)) {
                            // content comes from s.toString(), so it is never null here. Both
                            // branches store the text, and an empty field is stored as "".
                            editModel.setInputContent("");
                        } else {
                                editModel.setInputContent(content);
                        }
                        mListModel.set(position,editModel);
                    }
                }
                viewHolderKeyValue.edit_value.addTextChangedListener(new MyTextWatcher(viewHolderKeyValue));
                convertView.setTag(viewHolderKeyValue);  

            } else {  
                viewHolderKeyValue = (ViewHolderKeyValue) convertView.getTag();  
            }
            //为局部变量position赋值
            viewHolderKeyValue.position = position;
            viewHolderKeyValue.edit_value.setTag(position);
            viewHolderKeyValue.txt_key.setText(mListModel.get(position).getLabel());  
            viewHolderKeyValue.edit_value.setText(mListModel.get(position).getInputContent());
            // The hint depends on the exact label. Any unmatched label gets an empty hint, so a
            // recycled view does not keep the hint of its previous row.
            if (viewHolderKeyValue.txt_key.getText().equals("*单位中文:")) {
                viewHolderKeyValue.edit_value.setHint("单位中文名称");
            } else if (viewHolderKeyValue.txt_key.getText().equals("*单位英文:")) {
                viewHolderKeyValue.edit_value.setHint("单位英文名称");
            } else if (viewHolderKeyValue.txt_key.getText().equals("*中文姓名:")) {
                viewHolderKeyValue.edit_value.setHint("嘉宾中文姓名");
            } else if (viewHolderKeyValue.txt_key.getText().equals("*英文姓名:")) {
                viewHolderKeyValue.edit_value.setHint("嘉宾英文姓名");
            } else if (viewHolderKeyValue.txt_key.getText().equals("*手机号码:")) {
                viewHolderKeyValue.edit_value.setHint("个人登录、查看展证审核状态");
            } else if (viewHolderKeyValue.txt_key.getText().equals("*密码:")) {
                viewHolderKeyValue.edit_value.setHint("密码,6-16个英文或数字");
            } else {
                viewHolderKeyValue.edit_value.setHint("");
            }
            break;

          
        case 1:
            // A type-1 view bundles three groups: the company type, the company category with a
            // text field, and the ranking spinner in relay_keyvalue2.
            if (null == convertView) {  
                viewHolderKeySpinner1 = new ViewHolderKeySpinner1();  
                convertView = inflater.inflate(R.layout.listitem_keyspinner1, null);

                viewHolderKeySpinner1.txt_key = (TextView) convertView.findViewById(R.id.txt_key);  
                viewHolderKeySpinner1.spin_value = (Spinner) convertView.findViewById(R.id.spin_value);
                viewHolderKeySpinner1.txt_key1 = convertView.findViewById(R.id.txt_key1);
                viewHolderKeySpinner1.spin_value1 = convertView.findViewById(R.id.spin_value1);
                viewHolderKeySpinner1.txt_key2 = convertView.findViewById(R.id.txt_key2);
                viewHolderKeySpinner1.spin_value2 = convertView.findViewById(R.id.spin_value2);
                viewHolderKeySpinner1.edit_value = convertView.findViewById(R.id.edit_value);
                viewHolderKeySpinner1.relay_keyvalue2 = convertView.findViewById(R.id.relayout_keyvalue2);

                //添加文本监听
                class MyTextWatcher implements TextWatcher {
                    private ViewHolderKeySpinner1 viewHolderKeySpinner1;
                    public MyTextWatcher(ViewHolderKeySpinner1 viewHolderKeySpinner1) {
                        this.viewHolderKeySpinner1 = viewHolderKeySpinner1;
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        int position = viewHolderKeySpinner1.position;
                        String content = s.toString();
                        EditModel editModel = mListModel.get(position);
                        //inputContent为空或删除内容
                        if (TextUtils.isEmpty(content)) {
                            editModel.setInputContent("");
                        } else {
                            editModel.setInputContent(content);
                        }
                        mListModel.set(position,editModel);
                    }
                }
                viewHolderKeySpinner1.edit_value.addTextChangedListener(new MyTextWatcher(viewHolderKeySpinner1));
                convertView.setTag(viewHolderKeySpinner1);

            } else {  
                viewHolderKeySpinner1 = (ViewHolderKeySpinner1) convertView.getTag();
            } 

            viewHolderKeySpinner1.position = position;
            viewHolderKeySpinner1.txt_key.setText(mListModel.get(position).getLabel());
            // The secondary labels are fixed texts; only the first label comes from the model.
            viewHolderKeySpinner1.txt_key1.setText("*单位类别:");
            viewHolderKeySpinner1.txt_key2.setText("单位排名:");
            // The constructor gives type 1 only to this label, so every type-1 row passes this
            // check.
            if (mListModel.get(position).getLabel().equals("*单位属性:")) {
                // If setmDataJson has not run yet, this adapter is null and the type spinner shows
                // nothing.
                viewHolderKeySpinner1.spin_value.setAdapter(company_type_adapter);
                final ViewHolderKeySpinner1 holderSpinner1 = viewHolderKeySpinner1;
                viewHolderKeySpinner1.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // This index is used both for the spinner list and for company_list. That
                        // works because setmDataJson fills list_spin_company_type in company_list
                        // order. A rebound row reports the same type again, which keeps its category.
                        boolean newType = position != companytypepo;
                        companytypepo = position;
                        companyType = parent.getSelectedItem().toString();
                        // Choosing "其他" hides the relay_keyvalue2 group; any other type shows it
                        // again.
                        if (companyType.equals("其他")) {
                            holderSpinner1.relay_keyvalue2.setVisibility(View.GONE);
                        } else {
                            holderSpinner1.relay_keyvalue2.setVisibility(View.VISIBLE);
                        }
                        Log.e("12334", String.valueOf(companycatepo));
                        // Reports the type text through companyTypeListener before the category
                        // list is rebuilt.
                        companyTypeListener.addCompanyType(list_spin_company_type.get(companytypepo));
                        if (mDataJson != null) {
                            try {
                                JSONArray jsaCompany = mDataJson.getJSONArray("company_list");
                                Log.e("1233", jsaCompany.toString());
                                // Uses the spinner index to pick the company object. For example,
                                // selecting the third type (index 2) reads
                                // company_list[2].company_cate1 into the category spinner.
                                JSONObject strCt1 = jsaCompany.getJSONObject(companytypepo);
                                JSONArray jsaCc = strCt1.getJSONArray("company_cate1");
                                // Clears and refills the same list instance; a new adapter is then
                                // created around it.
                                list_spin_company_cate.clear();
                                //被选中不同的ct1时，companycate的值从0开始
                                for (int i = 0; i < jsaCc.length(); i++) {
                                    list_spin_company_cate.add(jsaCc.get(i).toString());
                                }
                                company_cate_adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_text_black,list_spin_company_cate);
                                company_cate_adapter.setDropDownViewResource(R.layout.listitem_city);
                                // Example: a type with five categories had index 4 selected, and
                                // the user switches to a type with two categories. Keeping 4 would
                                // point past the new list, so the index goes back to 0.
                                if (newType) {
                                    companycatepo = 0;
                                }
                                holderSpinner1.spin_value1.setAdapter(company_cate_adapter);
                                // Stores the category index so the next bind can restore it, and
                                // reports the category text.
                                holderSpinner1.spin_value1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        companycatepo = position;
                                        companyCateListener.addCompanyCate(list_spin_company_cate.get(position));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                // Selects the kept category, or the first one of a new type. The
                                // category listener reports it when the spinner fires its selection.
                                holderSpinner1.spin_value1.setSelection(companycatepo);
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The year adapter is ready from the constructor, so this spinner always has its
                // three entries.
                viewHolderKeySpinner1.spin_value2.setAdapter(year_adapter);
                viewHolderKeySpinner1.spin_value2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the index so a rebound row can restore it, and reports the year
                        // text.
                        yearpo = position;
                        yearListener.addYear(list_spin_year.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Restores the saved indexes. When the type spinner reports its selection, the
                // category adapter is rebuilt and companycatepo is selected again. Setting
                // spin_value1 here only matters when it already has an adapter.
                viewHolderKeySpinner1.spin_value.setSelection(companytypepo);
                viewHolderKeySpinner1.spin_value1.setSelection(companycatepo) ;
                viewHolderKeySpinner1.spin_value2.setSelection(yearpo) ;
            }

            break;

        // Job rows follow the company pattern without a ranking spinner or text field. The
        // constructor gives type 2 only to "*职务属性:".
        case 2:
            if (null == convertView) {  
                viewHolderKeySpinner2 = new ViewHolderKeySpinner2();
                convertView = inflater.inflate(R.layout.listitem_keyspinner2, null);

                viewHolderKeySpinner2.txt_key = (TextView) convertView.findViewById(R.id.txt_key);
                viewHolderKeySpinner2.spin_value = (Spinner) convertView.findViewById(R.id.spin_value);
                viewHolderKeySpinner2.spin_value1 = convertView.findViewById(R.id.spin_value1);
                convertView.setTag(viewHolderKeySpinner2);
                
            } else {  
                viewHolderKeySpinner2 = (ViewHolderKeySpinner2) convertView.getTag(); 
            }
            viewHolderKeySpinner2.position = position;
            viewHolderKeySpinner2.txt_key.setText(mListModel.get(position).getLabel());
            // Null until setmDataJson builds it, and then the spinner stays empty.
            viewHolderKeySpinner2.spin_value.setAdapter(job_type_adapter);
            final ViewHolderKeySpinner2 holderSpinner2 = viewHolderKeySpinner2;
            viewHolderKeySpinner2.spin_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Compares with the stored index before overwriting it. This lets a rebind
                    // that reports the same type keep its category.
                    boolean newType = position != jobtypepo;
                    jobtypepo = position;
                    Log.e("12334", String.valueOf(jobcatepo));
                    jobTypeListener.addJobType(list_spin_job_type.get(jobtypepo));
                    if (mDataJson != null) {
                        try {
                            JSONArray jsaJob = mDataJson.getJSONArray("job_list");
                            Log.e("1233", jsaJob.toString());
                            // The spinner index picks job_list[jobtypepo], which works because
                            // setmDataJson filled list_spin_job_type in job_list order.
                            JSONObject strCt1 = jsaJob.getJSONObject(jobtypepo);
                            JSONArray jsaCc = strCt1.getJSONArray("job_cate");
                            list_spin_job_cate.clear();
                            //被选中不同的职务属性时，jobcate的值从0开始
                            for (int i = 0; i < jsaCc.length(); i++) {
                                list_spin_job_cate.add(jsaCc.get(i).toString());
                            }
                            job_cate_adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_text_black,list_spin_job_cate);
                            job_cate_adapter.setDropDownViewResource(R.layout.listitem_city);
                            // Reset for the same reason as the company category: an old job
                            // category index can exceed the length of the new job_cate list.
                            // The same type bound again keeps its category.
                            if (newType) {
                                jobcatepo = 0;
                            }
                            holderSpinner2.spin_value1.setAdapter(job_cate_adapter);
                            holderSpinner2.spin_value1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Stores the category index so a rebind restores it, and
                                    // reports the category text.
                                    jobcatepo = position;
                                    jobCateListener.addJobCate(list_spin_job_cate.get(position));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                            holderSpinner2.spin_value1.setSelection(jobcatepo) ;
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Restores both job indexes; the type callback later rebuilds the category list and
            // reselects jobcatepo.
            viewHolderKeySpinner2.spin_value.setSelection(jobtypepo) ;
            viewHolderKeySpinner2.spin_value1.setSelection(jobcatepo) ;

            break;



        // A photo row. The model's inputContent holds the image as Base64 text, and an empty value
        // shows the upload placeholder.
        case 4:
            if (null == convertView) {
                viewHolderKeyImageView = new ViewHolderKeyImageView();
                convertView = inflater.inflate(R.layout.listitem_keyimageview, null);
                viewHolderKeyImageView.txt_key = (TextView) convertView.findViewById(R.id.txt_key);
                viewHolderKeyImageView.imgV = (ImageView) convertView.findViewById(R.id.imgV);
                convertView.setTag(viewHolderKeyImageView);

            } else {
                viewHolderKeyImageView = (ViewHolderKeyImageView) convertView.getTag();
            }

            viewHolderKeyImageView.position = position;
            viewHolderKeyImageView.txt_key.setText(mListModel.get(position).getLabel());
            String imgStr = mListModel.get(position).getInputContent();
            // The "".equals check comes first, so a null value does not throw and goes to the
            // placeholder branch.
            if (!"".equals(imgStr) && imgStr != null) {
                // The image is decoded again on every bind. If decoding fails, stringToBitmap
                // returns null and the ImageView shows no bitmap.
                viewHolderKeyImageView.imgV.setImageBitmap(stringToBitmap(mListModel.get(position).getInputContent()));
            } else {
                viewHolderKeyImageView.imgV.setImageResource(R.drawable.upload);
            }

            // A tap only notifies the host. The model's inputContent must be updated elsewhere,
            // and the list refreshed, before the new image appears here.
            viewHolderKeyImageView.imgV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgClickListener.addImgClick();
                }
            });

            break;

        // A yes/no row shared by three labels. The label picks the button texts and which listener
        // gets "1" or "2".
        case 5:
            if (null == convertView) {
                viewHolderKeyRadio = new ViewHolderKeyRadio();
                convertView = inflater.inflate(R.layout.listitem_keyradio, null);
                viewHolderKeyRadio.txt_key = convertView.findViewById(R.id.txt_key);
                viewHolderKeyRadio.rg = convertView.findViewById(R.id.rg);
                viewHolderKeyRadio.rb_first = convertView.findViewById(R.id.rb_first);
                viewHolderKeyRadio.rb_second = convertView.findViewById(R.id.rb_second);

                convertView.setTag(viewHolderKeyRadio);
            } else {
                viewHolderKeyRadio = (ViewHolderKeyRadio) convertView.getTag();
            }
            viewHolderKeyRadio.position = position;
            viewHolderKeyRadio.txt_key.setText(mListModel.get(position).getLabel());

            if (viewHolderKeyRadio.txt_key.getText().equals("职务分类:")) {
                viewHolderKeyRadio.rb_first.setText("正职");
                viewHolderKeyRadio.rb_second.setText("副职");
                // Setting a listener replaces the one a recycled RadioGroup had for its previous
                // label, so each row reports only to its own listener.
                viewHolderKeyRadio.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = group.findViewById(checkedId);
                        switch (checkedId) {
                            case R.id.rb_first: {
                                jobLevelListener.addJobLevel("1");
                                break;
                            }
                            case R.id.rb_second: {
                                jobLevelListener.addJobLevel("2");
                                break;
                            }
                        }
                    }
                });
            } else if (viewHolderKeyRadio.txt_key.getText().equals("参加晚宴:")) {
                viewHolderKeyRadio.rb_first.setText("是");
                viewHolderKeyRadio.rb_second.setText("否");
                viewHolderKeyRadio.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = group.findViewById(checkedId);
                        switch (checkedId) {
                            case R.id.rb_first: {
                                eatListener.addEat("1");
                                break;
                            }
                            case R.id.rb_second: {
                                eatListener.addEat("2");
                                break;
                            }
                        }
                    }
                });
            } else if (viewHolderKeyRadio.txt_key.getText().equals("到达确认:")) {
                viewHolderKeyRadio.rb_first.setText("确认");
                viewHolderKeyRadio.rb_second.setText("未确认");
                viewHolderKeyRadio.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = group.findViewById(checkedId);
                        switch (checkedId) {
                            case R.id.rb_first: {
                                arriveListener.addArrive("1");
                                break;
                            }
                            case R.id.rb_second: {
                                arriveListener.addArrive("2");
                                break;
                            }
                        }
                    }
                });
            }
            break;

        // The meeting row pairs a yes/no group with the meeting list; the list is shown only after
        // the first button is checked.
        case 6:
            if (null == convertView) {
                viewHolderKeyRadioCheck = new ViewHolderKeyRadioCheck();
                convertView = inflater.inflate(R.layout.listitem_keyradiocheck, null);
                viewHolderKeyRadioCheck.txt_key = convertView.findViewById(R.id.txt_key);
                viewHolderKeyRadioCheck.rg = convertView.findViewById(R.id.rg);
                viewHolderKeyRadioCheck.rb_first = convertView.findViewById(R.id.rb_first);
                viewHolderKeyRadioCheck.rb_second = convertView.findViewById(R.id.rb_second);
                viewHolderKeyRadioCheck.list_meeting = convertView.findViewById(R.id.list_meeting);

                convertView.setTag(viewHolderKeyRadioCheck);
            } else {
                viewHolderKeyRadioCheck = (ViewHolderKeyRadioCheck) convertView.getTag();
            }
            viewHolderKeyRadioCheck.position = position;
            viewHolderKeyRadioCheck.txt_key.setText(mListModel.get(position).getLabel());
            viewHolderKeyRadioCheck.rb_first.setText("是");
            viewHolderKeyRadioCheck.rb_second.setText("否");
            final ViewHolderKeyRadioCheck holderRadioCheck = viewHolderKeyRadioCheck;
            // Besides reporting "1" or "2", the checked button sets the visibility of the meeting
            // list in the same holder.
            viewHolderKeyRadioCheck.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = group.findViewById(checkedId);
                    switch (checkedId) {
                        case R.id.rb_first: {
                            meetingListener.addMeeting("1");
                            Log.e("1233","111");
                            holderRadioCheck.list_meeting.setVisibility(View.VISIBLE);
                            break;
                        }
                        case R.id.rb_second: {
                            meetingListener.addMeeting("2");
                            Log.e("1233","222");
                            holderRadioCheck.list_meeting.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            });
            // This is the MeetingAdapter that the handler built during setmDataJson. Before that
            // call it is null and the list shows nothing.
            viewHolderKeyRadioCheck.list_meeting.setAdapter(adapter);
            break;
        // Covers type 3 and any other code that has no case of its own; it shows the label and a
        // read-only value.
        default:
          
            if (null == convertView) {  
                viewHolderKeyTextView = new ViewHolderKeyTextView();
                convertView = inflater.inflate(R.layout.listitem_keytextview, null);
                viewHolderKeyTextView.txt_key = (TextView) convertView.findViewById(R.id.txt_key);
                viewHolderKeyTextView.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
                convertView.setTag(viewHolderKeyTextView);
            } else {

                viewHolderKeyTextView = (ViewHolderKeyTextView) convertView.getTag();

            }
            viewHolderKeyTextView.position = position;
            viewHolderKeyTextView.txt_key.setText(mListModel.get(position).getLabel());
            // This checks the row index, not the label: only the third row gets the placeholder
            // "选择国家城市" when its value is empty.
            if (position == 2) {
                if (!TextUtils.isEmpty(mListModel.get(position).getInputContent())) {
                    viewHolderKeyTextView.txt_value.setText(mListModel.get(position).getInputContent());
                } else {
                    viewHolderKeyTextView.txt_value.setText("选择国家城市");
                }
            } else {
                viewHolderKeyTextView.txt_value.setText(mListModel.get(position).getInputContent());
            }

            // A tap passes an empty string to countryListener. The shown text only changes when
            // the model changes and the row is bound again.
            viewHolderKeyTextView.txt_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countryListener.setCountry("");
                }
            });

        }  
        // Returns the new view, or the recycled one, after it has been filled for this position.
        return convertView;  
    }
    /**
     * Set through setArrListener; the MeetingAdapter callback calls it with the list that adapter
     * passes.
     */
    private ArrListener arrListener;
    public interface ArrListener {
        void addArr(ArrayList<String> arr);
    }

    /**
     * Created in the handler from the meetings parsed in setmDataJson and attached to the meeting
     * row's list on each bind.
     */
    private MeetingAdapter adapter;
    private Intent intent;
    /**
     * setmDataJson appends parsed meetings here, and the handler then assigns the same list back
     * from msg.obj.
     */
    private List<MeetingEntity> dataEntity = new ArrayList<>();
    /*会议列表*/
    private JSONArray jsaMeeting;
    /**
     * A Handler built without a Looper uses the Looper of the thread that creates the adapter.
     * setmDataJson calls handleMessage directly, so this code runs on the caller's thread at once.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){

                dataEntity = (List<MeetingEntity>)msg.obj;

                Log.e("1233hhjhjhj",dataEntity.toString());

                // The final copy lets the callback below reach the list that the adapter was built
                // with, even if dataEntity is reassigned later.
                final List<MeetingEntity> tmp = dataEntity;
                adapter = new MeetingAdapter(3,dataEntity, context, new MeetingAdapter.callBackInterface() {
                    @Override
                    public void setSelect(int position, boolean ischecked, ArrayList<String> arrayList) {
                        // Stores the new checked state on the meeting entity, redraws the meeting
                        // list, and forwards the list through arrListener.
                        tmp.get(position).Ischecked = ischecked;
                        adapter.notifyDataSetChanged();
                        arrListener.addArr(arrayList);
                    }
                });

            }
        }
    };
    /**
     * viewHolder优化
     * */
    class ViewHolderKeyValue {
        /**
         * Each holder's position is overwritten on every bind. The text watchers and callbacks use
         * it to find the row the view shows now.
         */
        int position;

        private TextView txt_key;  
        private EditText edit_value;  
    }
    /**
     * Holder for the company group: type spinner, category spinner with a text field, and ranking
     * spinner inside relay_keyvalue2.
     */
    class ViewHolderKeySpinner1 {
        int position;

        private TextView txt_key;
        private Spinner spin_value;
        private TextView txt_key1;
        private Spinner spin_value1;
        private TextView txt_key2;
        private Spinner spin_value2;
        private EditText edit_value;
        private RelativeLayout relay_keyvalue2;
    }
    class ViewHolderKeySpinner2 {
        int position;

        private TextView txt_key;
        private Spinner spin_value;
        private Spinner spin_value1;
    }
    class ViewHolderKeyImageView {
        int position;

        private TextView txt_key;
        private ImageView imgV;
    }
    class ViewHolderKeyRadio {
        int position;

        private TextView txt_key;
        private RadioGroup rg;
        private RadioButton rb_first;
        private RadioButton rb_second;

    }
    /**
     * Holder for the meeting row. Its list view gets the shared MeetingAdapter on every bind.
     */
    class ViewHolderKeyRadioCheck {
        int position;

        private TextView txt_key;
        private RadioGroup rg;
        private RadioButton rb_first;
        private RadioButton rb_second;
        private NoScrollListView list_meeting;

    }
    class ViewHolderKeyTextView {
        int position;

        private TextView txt_key;  
        private TextView txt_value;  
    }

    /**
     * 将base64格式转化为图片
     * */
    public Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        // Decodes Base64 with the DEFAULT flags and turns the bytes into a Bitmap. Bad Base64 or
        // any other exception is caught and gives null. Bytes that are not an image make
        // decodeByteArray return null.
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
