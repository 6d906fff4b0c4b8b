/*
 * Collects the details for one certificate entry, fetches any existing entry from the server, and
 * sends the result back. Six labeled input rows (country, name, phone, passport or ID number,
 * employer, position) sit in a list, with a photo grid and a submit button in its footer. At start
 * a background thread posts uid and gid, fills the row models and sends message 0 so the
 * main-thread handler refreshes the rows, loads the stored image and lists review comments.
 * Picking a photo from the gallery or camera replaces the grid contents with one downscaled
 * bitmap. Submit validates the rows and photo, then a second thread posts them; the handler shows
 * the reply and closes the screen on success (message 1) or stays open (message 2).
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.AddCertificateAdapter;
import com.quarevan.zhanetong.adapter.GridImgAdapter;
import com.quarevan.zhanetong.model.EditModel;
import com.quarevan.zhanetong.utils.BtnClickUtils;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.ValidateUtils;
import com.quarevan.zhanetong.view.ListViewForScrollView;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.NoScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker threads and the main thread share mListModel, country, province, thumb, lookArr, message
 * and mPicList; a worker writes them before sending a handler message, and the handler reads them
 * afterwards.
 */
public class AddCertificateActivity extends Activity implements OnClickListener {
    private LoadingFramelayout mLoadingFramelayout;
    private ImageView img_title_left;
    private TextView txt_title_left;
    private ListView listView;
    private NoScrollGridView gridView;
    private Intent intent;
    private List<String> addCertificateList;
    private List<EditModel> mListModel;
    private AddCertificateAdapter addCertificateAdapter;
    private View foot_enroll;
    private TextView txt_buy_aptitude;
    private Button btn_submit;
    private static String path = "/sdcard/myHead/";
    private GridImgAdapter mGridViewAddImgAdapter;
    /**
     * Both come from the launching intent; an empty gid makes the loader treat the entry as new.
     */
    private String gid, uid;
    private ListViewForScrollView list_look;
    /**
     * Holds the most recently decoded photo from the gallery or camera before it is put into
     * mPicList.
     */
    private Bitmap zizhi_images1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper shows a loading state until the handler calls completeLoading, or
        // loadingFailed when the fetch throws.
        mLoadingFramelayout = new LoadingFramelayout(this,
                R.layout.activity_addcertificate);
        setContentView(mLoadingFramelayout);
        intent = getIntent();
        gid = intent.getStringExtra("gid");
        uid = intent.getStringExtra("uid");
        init();

    }

    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        // Inflated without a parent so it can be attached below the rows with addFooterView.
        foot_enroll = LayoutInflater.from(this).inflate(R.layout.foot_enroll,
                null);
        txt_buy_aptitude = (TextView) foot_enroll
                .findViewById(R.id.txt_buy_aptitude);
        txt_buy_aptitude.setText("照片:");
        gridView = (NoScrollGridView) foot_enroll.findViewById(R.id.gridView);
        initGridView();
        btn_submit = (Button) foot_enroll.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_addCertificate);
        listView.addFooterView(foot_enroll);
        mListModel = new ArrayList<EditModel>();
        addCertificateList = new ArrayList<String>();

        // The label order fixes the row indices that Check, the loader and addCertificate all rely
        // on: 0 country, 1 name, 2 phone, 3 passport or ID, 4 employer, 5 position.
        addCertificateList = Arrays.asList("*国别:", "*姓名:", "*电话:", "*护照:", "*单位:",
                "*职务:");
        for (int i = 0; i < addCertificateList.size(); i++) {
            EditModel editModel = new EditModel();
            editModel.setLabel(addCertificateList.get(i));
            mListModel.add(editModel);
        }
        addCertificateAdapter = new AddCertificateAdapter(this, mListModel);
        listView.setAdapter(addCertificateAdapter);
        list_look = (ListViewForScrollView) foot_enroll
                .findViewById(R.id.list_look);
        try {
            // The fetch runs off the main thread because Android rejects network calls made on the
            // main thread.
            new Thread(getCertificateData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.txt_title_left:
                finish();
                break;
            case R.id.btn_submit:
                // When the helper reports a rapid repeat click, only a toast is shown and nothing
                // is sent.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    if (Check()) {
                        // The progress dialog opened here is closed by the handler in each of its
                        // cases 0, 1 and 2.
                        ProgressBarUtils.create(this, "添加中……", true);
                        try {
                            new Thread(addCertificate).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(AddCertificateActivity.this, "请勿重复点击",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initGridView() {
        // The adapter receives the activity's mPicList; changeList then swaps the field for
        // whatever list the adapter reports, so later reads use the adapter's list.
        mGridViewAddImgAdapter = new GridImgAdapter(this, mPicList, "addCertificate");
        mGridViewAddImgAdapter
                .setListListener(new GridImgAdapter.ListListener() {
                    @Override
                    public void changeList(ArrayList<Bitmap> list) {
                        mPicList = list;
                    }
                });
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Any cell, the last one included, opens the same picker dialog.
                if (position == parent.getChildCount() - 1) {
                    showImagePickDialog(AddCertificateActivity.this, position);
                } else {
                    showImagePickDialog(AddCertificateActivity.this, position);
                }
            }
        });
    }


    public void showImagePickDialog(final Activity activity, final int position) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.ispickimg, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content is set, because an AlertDialog builds its own
        // layout when first shown and would replace a view set earlier.
        alertDialog.show();
        alertDialog.setContentView(linearLayout);
        TextView textView = (TextView) linearLayout.findViewById(R.id.txt_title);
        textView.setText("选择获取图片方式");
        Button btn_album = (Button) linearLayout.findViewById(R.id.btn_album);
        Button btn_photograph = (Button) linearLayout.findViewById(R.id.btn_photograph);
        btn_photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size image to head.jpg in external storage; case 2 of
                // onActivityResult reads the same path back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, 2);// 用户点击了从照相机获取
            }
        });
        btn_album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResult(intent, 1);// 用户点击了从图库选择
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Expects a "result" extra holding country and province separated by a space, for
            // example "中国 北京", which gives country "中国" and relabels row 3 for an ID number; a
            // value without a space has no index 1.
            case 0:
                if (resultCode == RESULT_OK) {
                    countryProvince = data.getExtras().getString("result");
                    String[] countryProvinces = countryProvince.split(" ");
                    country = countryProvinces[0];
                    province = countryProvinces[1];
                    Log.e("1233", countryProvinces[0]);
                    mListModel.get(0).setInputContent(countryProvince);
                    if (country.equals("中国")) {
                        mListModel.get(3).setLabel("*身份证号:");
                    } else {
                        mListModel.get(3).setLabel("*护照:");
                    }
                    addCertificateAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                //如果是直接从相册获取
                if (resultCode == RESULT_OK) {
                    String imagePath = "";
                    Uri uri = data.getData();
                    // Content URIs that have an authority are resolved through the MediaStore DATA
                    // column. URIs without one use their path directly. If the query returns no
                    // row, imagePath stays empty, opening it fails, and the case exits without
                    // touching the grid.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        //查询选择图片
                        Cursor cursor = getContentResolver().query(
                                uri,
                                null,
                                null,
                                null,
                                null);
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            //光标移动至开头 获取图片路径
                            if (cursor.moveToFirst()) {
                                imagePath = cursor.getString(columnIndex);
                                cursor.close();
                            }
                        }
                    } else {
                        imagePath = uri.getPath();
                    }
                    //图片加载到内存中
                    try {
                        FileInputStream fis = new FileInputStream(imagePath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 keeps every fourth pixel in each direction, so a
                        // 4000x3000 photo decodes to 1000x750, one sixteenth of the memory.
                        options.inSampleSize = 4; //宽高缩小为原来的四分之一
                        zizhi_images1 = BitmapFactory.decodeStream(fis, null, options);//得到资质图片
                    } catch (FileNotFoundException e1) {
                        break;
                    }
                    // Clearing first keeps at most one picked photo in the grid, replacing one
                    // loaded from the server.
                    mPicList.clear();
                    mPicList.add(zizhi_images1);
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                //如果是直接从相机获取
                if (resultCode == RESULT_OK) {
                    // Reads the file the camera intent was told to write; if it is missing, the
                    // case exits and the grid is left as it was.
                    File file = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    //将保存在本地的图片取出并缩小后显示在界面上
                    try {
                        FileInputStream fis = new FileInputStream(file.getPath());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4; //宽高缩小为原来的四分之一
                        zizhi_images1 = BitmapFactory.decodeStream(fis, null, options);//得到资质图片
                    } catch (FileNotFoundException e1) {
                        break;
                    }
                    mPicList.clear();
                    mPicList.add(zizhi_images1);
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (data != null) {
                    // Reads the bitmap returned in the "data" extra and only logs its width; no
                    // field or view changes.
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    Log.e("1233", String.valueOf(bitmap.getWidth()));

                }
                break;

        }
    }

    /**
     * Created during instance setup on the main thread, so its messages run on the main looper,
     * where the views may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLoadingFramelayout.completeLoading();
                    addCertificateAdapter.notifyDataSetChanged();
                    ProgressBarUtils.cancel();
                    try {
                        // The stored image path from the fetch is loaded asynchronously and
                        // appended to mPicList when ready, so it can appear after the rows are
                        // already shown.
                        Glide.with(AddCertificateActivity.this)
                                .load("http://zet.example" + thumb)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        mPicList.add(bitmap);
                                        mGridViewAddImgAdapter.notifyDataSetChanged();
                                    }
                                });
                        List<String> zizhi_show = new ArrayList<String>();
                        // Runs one pass more than lookArr has entries. Pass 0 adds the heading,
                        // and each later pass j formats entry j-1 as time, status and content.
                        // With two entries you get three rows; with none you get only the heading
                        // with "暂无".
                        for (int j = 0; j < lookArr.length() + 1; j++) {
                            if (j == 0) {
                                if (lookArr.length() == 0) {
                                    zizhi_show.add("审核意见:\n暂无");
                                } else {
                                    zizhi_show.add("审核意见:");
                                }

                            } else {
                                JSONObject object = lookArr.getJSONObject(j - 1);
                                zizhi_show.add(object.getString("check_time") + " " + object.getString("check_status") + " " + object.getString("check_content"));
                            }
                        }
                        list_look.setAdapter(new ArrayAdapter(AddCertificateActivity.this, R.layout.listitem_text,
                                zizhi_show));
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    ProgressBarUtils.cancel();
                    Toast.makeText(AddCertificateActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Waiting 2000 ms lets the success toast appear before the screen closes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                case 2:
                    ProgressBarUtils.cancel();
                    Toast.makeText(AddCertificateActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    Runnable getCertificateData = new Runnable() {
        public void run() {
            // The request body is a UTF-8 JSON object carrying uid and gid.
            HttpPost httpPost = new HttpPost("http://zet.example/?m=app&c=app_my_data&a=app_certificate_info");
            JSONObject post = new JSONObject();
            try {
                post.put("uid", uid);
                post.put("gid", gid);
                StringEntity postEntity = new StringEntity(post.toString(),
                        "UTF-8");
                httpPost.setEntity(postEntity);
                HttpResponse httpResponse = new DefaultHttpClient()
                        .execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                String returnStr = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(returnStr);
                // A reply without a "data" object throws here, and the catch below switches the
                // screen to its failed state.
                JSONObject data = jsonObject.getJSONObject("data");

                Log.e("1233", data.toString());

                for (int i = 0; i < mListModel.size(); i++) {
                    // An empty gid means a new entry: only the employer row is prefilled, and
                    // every other row is cleared. Any other gid fills all six rows. gid must be
                    // non-null, since a null one throws here and ends in loadingFailed.
                    if (gid.equals("")) {
                        if (i == 4) {
                            mListModel.get(i).setInputContent(data.getString("company"));
                        } else {
                            mListModel.get(i).setInputContent("");
                        }
                    } else {
                        if (i == 0) {
                            country = data.getString("country");
                            province = data.getString("province");
                            mListModel.get(i).setInputContent(country + " " + province);
                        } else if (i == 1) {
                            mListModel.get(i).setInputContent(data.getString("name"));
                        } else if (i == 2) {
                            mListModel.get(i).setInputContent(data.getString("tel"));
                        } else if (i == 3) {
                            // The label is set first and then tested, so the country decides which
                            // key fills row 3: "中国" takes idnumber, and any other country takes
                            // passport.
                            if (country.equals("中国")) {
                                mListModel.get(3).setLabel("*身份证号:");
                            } else {
                                mListModel.get(3).setLabel("*护照:");
                            }
                            if (mListModel.get(i).getLabel().equals("*护照:")) {
                                mListModel.get(i).setInputContent(data.getString("passport"));
                            } else {
                                mListModel.get(i).setInputContent(data.getString("idnumber"));
                            }
                        } else if (i == 4) {
                            mListModel.get(i).setInputContent(data.getString("company"));
                        } else if (i == 5) {
                            mListModel.get(i).setInputContent(data.getString("job"));
                        }
                    }
                }
                // Stored as fields before message 0 is sent, so the handler reads them on the main
                // thread once the message is delivered.
                thumb = data.getString("image");
                lookArr = data.getJSONArray("shenhe");
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                // Posted to the handler because the loading view may only be changed on the main
                // thread.
                handler.post(new Runnable() {
                    public void run() {
                        mLoadingFramelayout.loadingFailed();
                    }
                });
            }

        }
    };
    private String thumb;
    private JSONArray lookArr;
    /**
     * Server reply code; "200" is treated as success.
     */
    private String recode = "";
    /**
     * Written by the submit thread before it sends message 1 or 2, then shown in the handler's
     * toast.
     */
    private String message = "";
    /**
     * Initialized along with the instance, before onCreate, so initGridView hands the adapter an
     * existing list.
     */
    private ArrayList<Bitmap> mPicList = new ArrayList<Bitmap>();
    Runnable addCertificate = new Runnable() {
        @Override
        public void run() {
            HttpPost httpPost = new HttpPost("http://zet.example/?m=app&c=app_my_data&a=app_certificate_add");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gid", gid);
                jsonObject.put("uid", uid);
                jsonObject.put("zid", "2");
                jsonObject.put("country", country);
                jsonObject.put("province", province);
                jsonObject.put("name", mListModel.get(1).getInputContent());
                jsonObject.put("tel", mListModel.get(2).getInputContent());
                // Both idnumber and passport carry the row-3 text, whichever label that row shows.
                jsonObject.put("idnumber", mListModel.get(3).getInputContent());
                jsonObject.put("passport", mListModel.get(3).getInputContent());
                jsonObject.put("company", mListModel.get(4).getInputContent());
                jsonObject.put("job", mListModel.get(5).getInputContent());
                List<String> list = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray();
                // Each bitmap is compressed to JPEG at quality 80 and Base64-encoded. A bitmap
                // that fails to encode is logged and skipped, so list can be shorter than
                // mPicList.
                for (int i = 0; i < mPicList.size(); i++) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mPicList.get(i).compress(Bitmap.CompressFormat.JPEG, 80,
                                baos);
                        byte[] b = baos.toByteArray();
                        String temp = Base64
                                .encodeToString(b, Base64.DEFAULT);
                        list.add(temp);
                    } catch (Exception e) {
                        Log.v("myApp", "Some error came up");
                    }
                }
                for (int j = 0; j < list.size(); j++) {
                    jsonArray.put(list.get(j));
                }

                // Only the first encoded photo is sent. If none encoded, get(0) throws and the
                // catch reports the generic failure.
                jsonObject.put("image", list.get(0));
                Log.e("1233", jsonObject.toString());
                StringEntity postEntity = new StringEntity(jsonObject.toString(),
                        "UTF-8");
                httpPost.setEntity(postEntity);
                HttpResponse httpResponse = new DefaultHttpClient()
                        .execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                String returnStr = EntityUtils.toString(entity);
                JSONObject json = new JSONObject(returnStr);
                recode = json.getString("code");
                message = json.getString("message");
                Log.e("1233", json.toString());
                // The code is compared as a string, so a reply of "200" selects message 1 and
                // anything else selects message 2 with the server's message.
                if (recode.equals("200")) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from the network or the JSON, replaces the message with a generic
                // retry notice before message 2.
                message = "添加失败,请稍后重试";
                handler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * Filled only from the picker result handled in request 0, as "country province".
     */
    private String countryProvince;
    /**
     * Set by the loader or by request 0. It is read when choosing the row-3 label and when
     * submitting, and stays null until one of them runs.
     */
    private String country;
    private String province;

    /**
     * Checks rows 0 to 5 in order and then the photo list, stopping at the first empty one with a
     * toast naming it; returns true only when every check passes.
     */
    private boolean Check() {
        if (ValidateUtils.isEmpty(mListModel.get(0).getInputContent())) {
            Toast.makeText(AddCertificateActivity.this, "国别不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidateUtils.isEmpty(mListModel.get(1).getInputContent())) {
            Toast.makeText(AddCertificateActivity.this, "姓名不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidateUtils.isEmpty(mListModel.get(2).getInputContent())) {
            Toast.makeText(AddCertificateActivity.this, "电话不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidateUtils.isEmpty(mListModel.get(3).getInputContent())) {
            Toast.makeText(AddCertificateActivity.this, "护照不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidateUtils.isEmpty(mListModel.get(4).getInputContent())) {
            Toast.makeText(AddCertificateActivity.this, "单位不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidateUtils.isEmpty(mListModel.get(5).getInputContent())) {
            Toast.makeText(AddCertificateActivity.this, "职务不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mPicList.size() == 0) {
            Toast.makeText(AddCertificateActivity.this, "资质图片不能为空",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
