/*
 * Shows an event registration form as list rows and submits it to a remote server as a JSON POST.
 * The form has two modes, picked by whether the "uid" argument is empty: a guest form with 16 rows
 * or an exhibitor form with 12 rows. On creation a worker thread fetches the saved registration,
 * fills the row models and tells the main-thread handler to bind it. Adapter callbacks store
 * picker choices in string fields, and the country chooser and image pickers return through
 * onActivityResult. On submit, Check validates the rows, the enroll runnable builds and posts the
 * request, and the handler shows the outcome. Each row's meaning is its index in mListModel, and
 * initView, onActivityResult, enroll, getEnrollData and Check all use those same indices, so
 * reordering the label lists means updating every one of them.
 */
package com.quarevan.zhanetong.fragment.enroll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.ChooseCountryActivity;
import com.quarevan.zhanetong.adapter.GridImgAdapter;
import com.quarevan.zhanetong.adapter.ParticipantsAdapter;
import com.quarevan.zhanetong.model.EditModel;
import com.quarevan.zhanetong.utils.BtnClickUtils;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.ValidateUtils;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.ListViewForScrollView;
import com.quarevan.zhanetong.view.NoScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One fragment serves both form modes and sits at position 1 of a CustomPager; setPager must be
 * called before onCreateView, which registers the inflated view with the pager.
 */
public class Fragment_participants extends Fragment {
    private View view;
    private ListViewForScrollView listView;
    private ListViewForScrollView list_look;

    /**
     * The "data" object from the info response; it is handed to the adapter when handler message 0
     * arrives.
     */
    private JSONObject dataJson;
    /**
     * Needed before onCreateView runs, because onCreateView calls setObjectForPosition on it at
     * once.
     */
    private CustomPager vp;
    private Intent intent;
    /**
     * An empty string selects the guest form and any other value selects the exhibitor form; it is
     * also sent as "id" in both requests, so it must not be null because initView calls equals on
     * it.
     */
    private String uid;
    /**
     * When equal to "activity", a successful submit closes the host activity after a delay;
     * otherwise the form is cleared for another entry.
     */
    private String type;

    private ParticipantsAdapter enrollAdapter;
    private List<EditModel> mListModel;
    private List<String> enrollList;

    private Button btn_submit;
    private View foot_enroll;
    /**
     * The guest photo, decoded at reduced size from the camera or gallery result; enroll
     * re-encodes it as JPEG for the "image" field.
     */
    private Bitmap zizhi_images1;
    /**
     * Directory that setPicToView writes head.jpg into; the gallery branch of onActivityResult
     * uses a local variable with the same name.
     */
    private static String path = "/sdcard/myHead/";
    /**
     * Written by the enroll worker thread from the server reply and read by the handler when it
     * shows the Toast.
     */
    private String recode = "";
    private String message = "";

    private TextView txt_introduce;
    /**
     * Image paths from "baoming.thumb"; handler message 0 loads each one with Glide into mPicList.
     */
    private JSONArray thumbArr;
    /**
     * Review records from the "shenhe" array, shown as rows of list_look.
     */
    private JSONArray lookArr;
    private String introduce;
    private String countryProvince;

    private NoScrollGridView gridView;
    /**
     * Filled only by the Glide callbacks in handler message 0; Check requires it to be non-empty
     * in exhibitor mode.
     */
    private ArrayList<Bitmap> mPicList = new ArrayList<>();
    private GridImgAdapter mGridViewAddImgAdapter;

    /**
     * Picker results set by the adapter callbacks; enroll copies some as they are and maps the
     * code-valued ones ("1", "2") to request values.
     */
    private String years;
    private String country;
    private String province;
    private String companyTypes;
    private String companyCates;
    private String jobLevels;
    private String meetings;
    /**
     * Selected meetings as a JSON array; addArr replaces it each time, and enroll sends it as
     * "meeting_list".
     */
    private JSONArray jsaMeeting;
    private String eats;
    private String arrives;
    private String jobTypes;
    private String jobCates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPager(CustomPager vp) {
        this.vp = vp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_participants, null);
        // Registers this page's root view as pager position 1 so the CustomPager can measure it.
        vp.setObjectForPosition(view, 1);
        // Both arguments must be present; a missing "uid" gives a null that makes the equals calls
        // in initView throw.
        uid = getArguments().getString("uid");
        type = getArguments().getString("type");
        initView();

        try {
            // The fetch runs off the main thread because Android forbids network calls there; its
            // results come back through handler message 0.
            new Thread(getEnrollData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView() {
        // The footer holds the submit button, the qualification image grid and the review list;
        // the grid and its caption are hidden in both modes.
        foot_enroll = LayoutInflater.from(getActivity()).inflate(R.layout.foot_enroll, null);
        TextView txt_buy_aptitude = (TextView) foot_enroll.findViewById(R.id.txt_buy_aptitude);
        gridView = (NoScrollGridView) foot_enroll.findViewById(R.id.gridView);

        txt_buy_aptitude.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);

        btn_submit = (Button) foot_enroll.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick filters repeated taps so only one submit thread starts; a
                // rejected tap only shows a toast.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    if (Check()) {
                        // The progress dialog opened here is closed by handler message 1 or 2,
                        // which enroll sends on every outcome, including exceptions.
                        ProgressBarUtils.create(getActivity(), "报名中……", true);
                        try {
                            new Thread(enroll).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "请勿重复点击", Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView = (ListViewForScrollView) view.findViewById(R.id.list_exhibitors);
        // The footer is added before setAdapter, which runs later in this method, because older
        // ListView versions accept footers only before an adapter is set.
        listView.addFooterView(foot_enroll);

        mListModel = new ArrayList<>();
        enrollList = new ArrayList<>();

        // Guest labels, indices 0 to 15: index 2 is the location, index 8 the photo and index 9
        // the ID document row, whose label onActivityResult changes by country.
        if (uid.equals("")) {
            enrollList = Arrays.asList("*单位中文:", "*单位英文:", "*单位属地:", "*单位属性:", "*中文姓名:",
                    "*英文姓名:", "*手机号码:", "*密码:", "*嘉宾照片:", "*身份证号:", "*职务属性:",
                    "*职务名称:", "职务分类:", "参加会议:", "参加晚宴:", "到达确认:");

        } else {
            // Exhibitor labels, indices 0 to 11: getEnrollData fills every index except 8, and
            // Check skips indices 1 and 8.
            enrollList = Arrays.asList("*姓名:", "*性别:", "*手机:", "*座机:", "*邮箱:", "*中文:",
                    "*英文:", "*地址", "*展馆:", "*展品:", "*标准展位:", "*净地面积:");
        }

        // One EditModel per label in the same order, so index i of mListModel always stands for
        // label i.
        for (int i = 0; i < enrollList.size(); i++) {
            EditModel model = new EditModel();
            model.setLabel(enrollList.get(i));
            mListModel.add(model);
        }

        // Default picker values, so the request has these fields even if the user never opens
        // those pickers.
        companyTypes = "政府";
        companyCates = "境外政要";
        jobTypes = "政要";
        jobCates = "正国级";


        // Code-valued choices start empty; enroll turns an empty code into an empty request value.
        years = "";
        jobLevels = "";
        meetings = "";
        eats = "";
        arrives = "";

        jsaMeeting = new JSONArray();

        enrollAdapter = new ParticipantsAdapter(getActivity(), mListModel);
        // Each adapter listener keeps only the latest choice, overwriting the field on every call.
        enrollAdapter.setCompanyTypeListener(new ParticipantsAdapter.CompanyTypeListener() {
            @Override
            public void addCompanyType(String companyType) {
                companyTypes = companyType;
            }
        });

        enrollAdapter.setCompanyCateListener(new ParticipantsAdapter.CompanyCateListener() {
            @Override
            public void addCompanyCate(String companyCate) {
                companyCates = companyCate;
            }
        });

        enrollAdapter.setYearListener(new ParticipantsAdapter.YearListener() {
            @Override
            public void addYear(String year) {
                years = year;
            }
        });

        enrollAdapter.setJobTypeListener(new ParticipantsAdapter.JobTypeListener() {
            @Override
            public void addJobType(String jobType) {
                jobTypes = jobType;
            }
        });

        enrollAdapter.setJobCateListener(new ParticipantsAdapter.JobCateListener() {
            @Override
            public void addJobCate(String jobCate) {
                jobCates = jobCate;
            }
        });

        enrollAdapter.setCountryListener(new ParticipantsAdapter.CountryListener() {
            @Override
            public void setCountry(String res) {
                // Request code 0; the reply is handled in onActivityResult case 0, and "aid" is
                // sent empty.
                intent = new Intent(getActivity(), ChooseCountryActivity.class);
                intent.putExtra("aid", "");
                startActivityForResult(intent, 0);
            }
        });

        enrollAdapter.setImgClickListener(new ParticipantsAdapter.ImgClickListener() {
            @Override
            public void addImgClick() {
                showImagePickDialog(getActivity());
            }
        });

        enrollAdapter.setJobLevelListener(new ParticipantsAdapter.JobLevelListener() {
            @Override
            public void addJobLevel(String jobLevel) {
                jobLevels = jobLevel;
            }
        });

        enrollAdapter.setEatListener(new ParticipantsAdapter.EatListener() {
            @Override
            public void addEat(String eatValue) {
                eats = eatValue;
            }
        });

        enrollAdapter.setArriveListener(new ParticipantsAdapter.ArriveListener() {
            @Override
            public void addArrive(String arriveValue) {
                arrives = arriveValue;
            }
        });


        enrollAdapter.setMeetingListener(new ParticipantsAdapter.MeetingListener() {
            @Override
            public void addMeeting(String meetValue) {
                meetings = meetValue ;
            }
        });

        enrollAdapter.setArrListener(new ParticipantsAdapter.ArrListener() {
            @Override
            public void addArr(ArrayList<String> list) {
                // The array is rebuilt rather than appended to, so meetings the user deselected
                // drop out of it.
                jsaMeeting = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    jsaMeeting.put(list.get(i));
                }
            }
        });

        listView.setAdapter(enrollAdapter);
        txt_introduce = (TextView) view.findViewById(R.id.txt_introduce);
        list_look = (ListViewForScrollView) foot_enroll.findViewById(R.id.list_look);

        // The review history appears only in exhibitor mode, which is also the only mode where
        // getEnrollData loads review records.
        if (uid.equals("")) {
            list_look.setVisibility(View.GONE);
        } else {
            list_look.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers two image sources: the camera uses request code 2 and the gallery uses request code
     * 1, and both results end in onActivityResult.
     */
    public void showImagePickDialog(Activity activity) {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ispickimg, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown first so that setContentView replaces the content the AlertDialog
        // installs when it is shown.
        dialog.show();
        dialog.setContentView(root);
        TextView txt_title = (TextView) root.findViewById(R.id.txt_title);
        Button btn_photograph = (Button) root.findViewById(R.id.btn_photograph);
        Button btn_album = (Button) root.findViewById(R.id.btn_album);

        txt_title.setText("选择获取图片方式");

        btn_photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size picture to head.jpg in the external storage
                // root, and onActivityResult case 2 reads that same path back, so both paths must
                // stay equal.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, 2);
            }
        });

        btn_album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_PICK on the images content URI returns the chosen item's URI in
                // data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is the country chooser, 1 the gallery, 2 the camera, and 3 only reads a
        // "data" bitmap extra and logs its width.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The result holds country and province separated by a space, e.g. "中国 广东省"
                    // gives country "中国" and province "广东省"; with no space, parts[1] throws
                    // ArrayIndexOutOfBoundsException.
                    countryProvince = data.getExtras().getString("result");
                    Log.e("1233", countryProvince);
                    String[] parts = countryProvince.split(" ");
                    country = parts[0];
                    province = parts[1];
                    Log.e("1233", parts[0]);
                    // The whole string goes into row 2, the location row that Check requires in
                    // guest mode.
                    mListModel.get(2).setInputContent(countryProvince);
                    // Row 9 is relabelled with the same three-way rule that enroll uses to route
                    // its value: Macau, Hong Kong or Taiwan under China get the travel-permit
                    // label, the rest of China gets the ID label, and any other country gets the
                    // passport label.
                    if (country.equals("中国")) {
                        if (province.equals("澳门特别行政区") || province.equals("香港特别行政区") || province.equals("台湾地区")) {
                            mListModel.get(9).setLabel("*港澳居民来往内地通行证:");
                        } else {
                            mListModel.get(9).setLabel("*身份证号:");
                        }
                    } else {
                        mListModel.get(9).setLabel("*护照:");
                    }
                    enrollAdapter.notifyDataSetChanged();
                }
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String path = "";
                    Uri selectedImageUri = data.getData();// 获取系统返回的照片的Uri
                    // A content URI with an authority is resolved to a file path through the DATA
                    // column; otherwise the URI's own path is used as the file path.
                    if (!TextUtils.isEmpty(selectedImageUri.getAuthority())) {
                        Cursor cursor = getActivity().getContentResolver().query(
                                selectedImageUri, null, null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(columnIndex); // 获取照片路径
                                cursor.close();
                            }
                        }
                    } else {
                        path = selectedImageUri.getPath();
                    }
                    try {
                        FileInputStream fis = new FileInputStream(path);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo
                        // becomes 1000x750, which is one sixteenth of the pixels.
                        options.inSampleSize = 4;
                        zizhi_images1 = BitmapFactory.decodeStream(fis, null,
                                options);
                    } catch (FileNotFoundException e) {
                        // If the file can't be opened, the method returns and leaves both the form
                        // row and the stored bitmap unchanged.
                        return;
                    }
                    // Row 8 gets a Base64 PNG of the bitmap, which is what Check tests for the
                    // photo; the upload itself re-encodes zizhi_images1 separately.
                    mListModel.get(8).setInputContent(bitmapToString(zizhi_images1));
                    enrollAdapter.notifyDataSetChanged();
                }
                break;

            // 如果是直接从相机获取
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Same file that the camera intent was told to write to.
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/head.jpg");
                    try {
                        FileInputStream fis = new FileInputStream(temp.getPath());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        zizhi_images1 = BitmapFactory.decodeStream(fis, null,
                                options);
                    } catch (FileNotFoundException e) {
                        return;
                    }

                    mListModel.get(8).setInputContent(bitmapToString(zizhi_images1));
                    enrollAdapter.notifyDataSetChanged();
                }
                break;

            case 3:
                // Only logs the width of the returned thumbnail and doesn't change the form.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = extras.getParcelable("data");
                    Log.e("1233", String.valueOf(bitmap.getWidth()));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Encodes a bitmap as PNG bytes and then Base64; PNG is lossless, so the quality of 100 is
     * ignored, and Base64.DEFAULT inserts line breaks every 76 characters.
     */
    public String bitmapToString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;
    }

    /**
     * Saves a bitmap as JPEG to head.jpg under the path directory, creating the directory first.
     */
    private void setPicToView(Bitmap mBitmap) {
        String sdStatus = Environment.getExternalStorageState();
        // Returns without writing anything when external storage isn't mounted.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检查sd卡是否可用
            return;
        }
        FileOutputStream stream = null;
        File file = new File(path);
        file.mkdirs();// 创建文件夹
        String fileName = path + "head.jpg";// 图片名字
        try {
            stream = new FileOutputStream(fileName);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, which
     * lets these cases touch views after the worker threads finish.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 means the saved data was loaded, 1 means the submit succeeded with
            // code "200", and 2 means the submit failed or the server rejected it.
            switch (msg.what) {
                case 0:
                    enrollAdapter.setmDataJson(dataJson);
                    enrollAdapter.notifyDataSetChanged();
                    ProgressBarUtils.cancel();

                    // Html.fromHtml treats the newline as ordinary whitespace, so the caption and
                    // the text appear on one line unless introduce contains HTML breaks.
                    txt_introduce.setText(Html.fromHtml("展馆说明:" + "\n" + introduce));

                    try {
                        for (int i = 0; i < thumbArr.length(); i++) {
                            // Glide loads run asynchronously, so the bitmaps join mPicList after
                            // this loop ends and in the order they finish, not in thumbArr order.
                            Glide.with(getActivity())
                                    .load("http://expo-app.example/" + thumbArr.get(i))
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            mPicList.add(resource);
                                        }
                                    });
                        }
                        if (mGridViewAddImgAdapter != null) {
                            mGridViewAddImgAdapter.notifyDataSetChanged();
                        }

                        List<String> list = new ArrayList<>();
                        // Builds lookArr.length()+1 rows with a heading first: two review records
                        // give three rows, the heading followed by record 0 and record 1.
                        for (int j = 0; j < lookArr.length() + 1; j++) {
                            if (j == 0) {
                                list.add("审核意见:");
                            } else {
                                JSONObject look = lookArr.getJSONObject(j - 1);
                                // Each row joins check_time, check_status and check_content with
                                // spaces; a record without any of these keys throws and ends the
                                // block.
                                list.add(look.getString("check_time") + " " + look.getString("check_status") + " " + look.getString("check_content"));
                            }
                        }

                        list_look.setAdapter(new ArrayAdapter(getActivity(), R.layout.listitem_text, list));
                    } catch (Exception e) {
                    }

                    break;

                case 1:
                    ProgressBarUtils.cancel();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    // When the host is an activity it closes 2000 ms after the toast; otherwise
                    // every row is cleared so the form can be filled again.
                    if (type.equals("activity")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        }, 2000);
                    } else {
                        for (int i = 0; i < mListModel.size(); i++) {
                            mListModel.get(i).setInputContent("");
                        }
                        enrollAdapter.notifyDataSetChanged();
                    }

                    break;

                case 2:
                    ProgressBarUtils.cancel();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread and reads the fields and rows that the main thread set, so it must
     * start only after Check passes.
     */
    Runnable enroll = new Runnable() {
        @Override
        public void run() {
            Log.e("12332",jsaMeeting.toString());

            // Posts the form as a JSON request body.
            HttpPost http = new HttpPost("http://expo-app.example/?m=app&c=app_baoming&a=app_participants_baoming");
            JSONObject object = new JSONObject();
            try {
                object.put("id", uid);
                object.put("bm_language", "1");
                // Guest row indices map to request keys: 0 company, 1 English company, 3 ranking,
                // 4 name, 5 English name, 6 tel, 7 password.
                object.put("company", mListModel.get(0).getInputContent());
                object.put("english_company", mListModel.get(1).getInputContent());
                // If no country was chosen these are null, and org.json's put with a null value
                // removes the key, so it is left out of the body.
                object.put("country", country);
                object.put("province", province);
                object.put("company_type", companyTypes);
                object.put("company_cate", companyCates);
                object.put("ranking_year", years);
                object.put("ranking", mListModel.get(3).getInputContent());
                object.put("name", mListModel.get(4).getInputContent());
                object.put("english_name", mListModel.get(5).getInputContent());
                object.put("tel", mListModel.get(6).getInputContent());
                object.put("password", mListModel.get(7).getInputContent());

                // Exactly one of ID_number, passport and pass_card carries row 9 and the other two
                // are sent empty; writing "中国".equals(country) sends a null country to the
                // passport branch instead of throwing.
                if ("中国".equals(country)) {
                    if (province.equals("澳门特别行政区") || province.equals("香港特别行政区") || province.equals("台湾地区")) {
                        object.put("ID_number", "");
                        object.put("passport", "");
                        object.put("pass_card", mListModel.get(9).getInputContent());
                    } else {
                        object.put("ID_number", mListModel.get(9).getInputContent());
                        object.put("passport", "");
                        object.put("pass_card", "");
                    }
                } else {
                    object.put("ID_number", "");
                    object.put("passport", mListModel.get(9).getInputContent());
                    object.put("pass_card", "");
                }

                object.put("job_type", jobTypes);
                object.put("job_cate", jobCates);
                object.put("job", mListModel.get(11).getInputContent());

                Log.e("123333", jobLevels);
                // Job level code "1" becomes the principal title, "2" the deputy title, and any
                // other value an empty string.
                if (jobLevels.equals("1")) {
                    object.put("job_property", "正职");
                } else if (jobLevels.equals("2")) {
                    object.put("job_property", "副职");
                } else {
                    object.put("job_property", "");
                }

                // Meeting code "1" is sent as "1" and code "2" as "0"; an empty or other code is
                // sent as an empty string.
                if (meetings.equals("1")) {
                    object.put("meeting", "1");
                } else if (meetings.equals("2")) {
                    object.put("meeting", "0");
                } else {
                    object.put("meeting", "");
                }

                Log.e("1233www", jsaMeeting.toString());

                object.put("meeting_list", jsaMeeting);

                // Dinner and arrival codes "1" and "2" pass through unchanged; anything else is
                // sent as an empty string.
                if (eats.equals("1")) {
                    object.put("dinner", "1");
                } else if (eats.equals("2")) {
                    object.put("dinner", "2");
                } else {
                    object.put("dinner", "");
                }

                if (arrives.equals("1")) {
                    object.put("arrive", "1");
                } else if (arrives.equals("2")) {
                    object.put("arrive", "2");
                } else {
                    object.put("arrive", "");
                }


                object.put("from1", "3");

                // Re-encodes the photo as JPEG at quality 80 and then Base64; with no photo
                // picked, compress throws on the null bitmap and "image" is left out, while the
                // rest of the request still goes.
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    zizhi_images1.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    byte[] bytes = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
                    object.put("image", encodedImage);
                } catch (Exception e) {
                    Log.v("myApp", "Some error came up");
                }

                // UTF-8 is given explicitly so that Chinese text in the body is encoded correctly.
                http.setEntity(new StringEntity(object.toString(), "UTF-8"));
                HttpResponse response = new DefaultHttpClient().execute(http);
                String data = EntityUtils.toString(response.getEntity());
                JSONObject jobject = new JSONObject(data);
                // A "code" of "200" leads to message 1 and any other code to message 2 with the
                // server's own message; a reply missing either key throws and goes to the catch.
                recode = jobject.getString("code");
                message = jobject.getString("message");
                Log.e("1233", jobject.toString());

                if (recode.equals("200")) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                // Network, parsing and missing-key errors all end here with a generic failure
                // text, so the progress dialog is always closed.
                e.printStackTrace();
                message = "报名失败,请稍后重试";
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Runs on a worker thread: fetches the saved registration for uid, fills the rows and reports
     * through handler message 0.
     */
    Runnable getEnrollData = new Runnable() {

        @Override
        public void run() {
            HttpPost http = new HttpPost("http://expo-app.example/?m=app&c=app_my_data&a=app_per_baoming_info");
            JSONObject object = new JSONObject();
            try {
                object.put("id", uid);
                // bm_language is "1" here and in enroll alike.
                object.put("bm_language", "1");
                http.setEntity(new StringEntity(object.toString(), "UTF-8"));
                HttpResponse response = new DefaultHttpClient().execute(http);
                String data = EntityUtils.toString(response.getEntity());
                JSONObject jobject = new JSONObject(data);
                dataJson = jobject.getJSONObject("data");
                Log.e("1233", dataJson.toString());
                // A missing "data" or "desc" key throws and skips everything below, including the
                // handler message, so nothing is bound.
                introduce = dataJson.getString("desc");

                // Guest mode clears every row; exhibitor mode copies fixed "baoming" keys into
                // rows by index and leaves row 8 untouched.
                for (int i = 0; i < mListModel.size(); i++) {
                    if (uid.equals("")) {
                        mListModel.get(i).setInputContent("");
                    } else {
                        if (i == 0) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("name2"));
                        } else if (i == 1) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("sex"));
                        } else if (i == 2) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("tel3"));
                        } else if (i == 3) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("tel4"));
                        } else if (i == 4) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("email"));
                        } else if (i == 5) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("chinese_name2"));
                        } else if (i == 6) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("english_name"));
                        } else if (i == 7) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("sp_address2"));
                        } else if (i == 8) {

                        } else if (i == 9) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("ex_goods"));
                        } else if (i == 10) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("ex_number"));
                        } else if (i == 11) {
                            mListModel.get(i).setInputContent(dataJson.getJSONObject("baoming").getString("ex_area"));
                        }
                        // Assigned again on every exhibitor iteration with the same array; a
                        // missing "thumb" key aborts the whole fetch.
                        thumbArr = dataJson.getJSONObject("baoming").getJSONArray("thumb");
                    }
                }

                // "shenhe" is read in both modes, so a reply without it throws before the handler
                // is told.
                lookArr = dataJson.getJSONArray("shenhe");

                // Hands the binding to the main thread, since views can't be changed from this
                // worker thread.
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Checks rows in index order and stops at the first failure with a toast. Guest mode requires
     * rows 0, 1, 2, 4, 5, 6 (also in phone format), 7, 8, 9 and 11. Exhibitor mode requires rows
     * 0, 2 (also in phone format), 3, 4, 5, 6, 7, 9, 10 and 11 and then at least one loaded image.
     */
    private boolean Check() {
        Log.e("1233", mPicList.toString());
        Log.e("1233", String.valueOf(mPicList.size()));
        if (uid.equals("")) {
            if (ValidateUtils.isEmpty(mListModel.get(0).getInputContent())) {
                Toast.makeText(getActivity(), "单位中文名称不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(1).getInputContent())) {
                Toast.makeText(getActivity(), "单位英文名称不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(2).getInputContent())) {
                Toast.makeText(getActivity(), "单位属地不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(4).getInputContent())) {
                Toast.makeText(getActivity(), "嘉宾中文姓名不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(5).getInputContent())) {
                Toast.makeText(getActivity(), "嘉宾英文姓名不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(6).getInputContent())) {
                Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!ValidateUtils.isPhone(mListModel.get(6).getInputContent())) {
                Toast.makeText(getActivity(), "手机号码格式不对", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(7).getInputContent())) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(8).getInputContent())) {
                Toast.makeText(getActivity(), "嘉宾照片不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The empty-document message follows the same country and province rule as the row 9
            // label.
            if (ValidateUtils.isEmpty(mListModel.get(9).getInputContent())) {
                if (country.equals("中国")) {
                    if (province.equals("澳门特别行政区") || province.equals("香港特别行政区") || province.equals("台湾地区")) {
                        Toast.makeText(getActivity(), "港澳居民来往内地通行证不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "身份证号不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "护照号不能为空", Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(11).getInputContent())) {
                Toast.makeText(getActivity(), "职务名称不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (ValidateUtils.isEmpty(mListModel.get(0).getInputContent())) {
                Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(2).getInputContent())) {
                Toast.makeText(getActivity(), "手机不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!ValidateUtils.isPhone(mListModel.get(2).getInputContent())) {
                Toast.makeText(getActivity(), "手机号格式不对", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(3).getInputContent())) {
                Toast.makeText(getActivity(), "座机不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(4).getInputContent())) {
                Toast.makeText(getActivity(), "邮箱不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(5).getInputContent())) {
                Toast.makeText(getActivity(), "单位中文名称不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(6).getInputContent())) {
                Toast.makeText(getActivity(), "单位英文名称不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(7).getInputContent())) {
                Toast.makeText(getActivity(), "单位地址不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(9).getInputContent())) {
                Toast.makeText(getActivity(), "单位展品不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(10).getInputContent())) {
                Toast.makeText(getActivity(), "标准展位不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (ValidateUtils.isEmpty(mListModel.get(11).getInputContent())) {
                Toast.makeText(getActivity(), "净地面积不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            // mPicList fills only from Glide loads of the server's thumb paths, so an exhibitor
            // can't submit until at least one such image has finished loading.
            if (mPicList.size() == 0) {
                Toast.makeText(getActivity(), "资质图片不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        // Reached only when every required row for the current mode passed.
        return true;
    }
}
