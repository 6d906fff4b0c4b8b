/*
 * Edits one exhibit item on a single form: three required text rows (name, original price,
 * discounted price) and one picture, with a footer holding the picture grid, the submit button and
 * the review history. On start a worker thread posts uid and gid to the item-info endpoint, fills
 * the row models, thumbnail path and review array, then sends handler message 0 so the main thread
 * can render them. Pictures come from the album or the camera through onActivityResult, which
 * decodes a downsampled bitmap into mPicList. Submit runs Check, then a second worker thread posts
 * the fields with the first picture as Base64 JPEG and reports the outcome through handler
 * messages 1 and 2. The worker threads write fields that the handler later reads on the main
 * thread.
 */
package com.quarevan.zhanetong.activity;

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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.quarevan.zhanetong.adapter.AddGoodsAdapter;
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
 * 展品管理编辑
 */
public class AddGoodsActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    /**
     * One model per form row in the fixed order name, original price, discounted price; Check,
     * getGoodsData and addGoods all address rows by index 0 to 2, so the order built in init must
     * not change.
     */
    private List<EditModel> mListModel;
    private List<String> addCertificateList;
    private AddGoodsAdapter addGoodsAdapter;
    private ImageView img_title_left;
    private TextView txt_title_left;
    private LoadingFramelayout mLoadingFramelayout;
    private View foot_enroll;
    private NoScrollGridView gridView;
    private GridImgAdapter mGridViewAddImgAdapter;
    /**
     * Pictures shown in the grid: replaced by the adapter's list through changeList, cleared and
     * refilled by a pick, and appended to when the thumbnail loads; only the first element is
     * uploaded.
     */
    private ArrayList<Bitmap> mPicList = new ArrayList<>();
    private Button btn_submit;
    private ListViewForScrollView list_look;
    /**
     * Review records from the server; stays null until getGoodsData parses a reply.
     */
    private JSONArray lookArr;
    private Intent intent;
    private TextView txt_buy_aptitude;
    private String uid;
    /**
     * An empty gid makes getGoodsData blank the rows instead of filling them from the reply.
     */
    private String gid;
    /**
     * Last picture decoded from the album or the camera.
     */
    private Bitmap zizhi_images1;
    private static String path = "/sdcard/myHead/";
    /**
     * Server code and message from addGoods, written on the worker thread and read by the handler
     * for the toast.
     */
    private String recode = "";
    private String message = "";
    /**
     * Server-relative image path of the item; the handler prefixes the host before loading it.
     */
    private String thumb;
    private String country;
    private String province;
    private String countryProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is wrapped in a loading frame; completeLoading() is called from handler
        // message 0 once the item data has arrived or failed to load.
        mLoadingFramelayout = new LoadingFramelayout(AddGoodsActivity.this, R.layout.activity_addgoods);
        setContentView(mLoadingFramelayout);
        // Both ids come from the caller and are sent in both requests.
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
        // The footer is inflated detached and added to the list, so it scrolls below the three
        // input rows.
        foot_enroll = LayoutInflater.from(this).inflate(R.layout.foot_enroll, null);
        txt_buy_aptitude = (TextView) foot_enroll.findViewById(R.id.txt_buy_aptitude);
        txt_buy_aptitude.setText("展品图片:");
        gridView = (NoScrollGridView) foot_enroll.findViewById(R.id.gridView);
        initGridView();
        btn_submit = (Button) foot_enroll.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);


        listView = (ListView) findViewById(R.id.list_addGoods);
        listView.addFooterView(foot_enroll);
        mListModel = new ArrayList<>();
        addCertificateList = new ArrayList<>();
        // These three labels fix the row order: index 0 name, 1 original price, 2 discounted
        // price.
        addCertificateList = Arrays.asList("*展品名称:", "*展品原价:", "*现优惠价:");
        for (int i = 0; i < addCertificateList.size(); i++) {
            EditModel mEditModel = new EditModel();
            mEditModel.setLabel(addCertificateList.get(i));
            mListModel.add(mEditModel);
        }
        addGoodsAdapter = new AddGoodsAdapter(AddGoodsActivity.this, mListModel);
        listView.setAdapter(addGoodsAdapter);
        list_look = (ListViewForScrollView) foot_enroll.findViewById(R.id.list_look);

        try {
            // Network work runs off the main thread; its result comes back through handler message
            // 0.
            new Thread(getGoodsData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_submit:   //按钮使用多次点击无效
                // A rapid repeat tap, as the helper judges it, only shows a toast, so two uploads
                // are not started.
                if (BtnClickUtils.isFastDoubleClick()) {
                    Toast.makeText(AddGoodsActivity.this, "请勿重复点击", Toast.LENGTH_SHORT).show();
                } else {
                    boolean check = Check();

                    if (check) {
                        // The progress dialog stays up until handler message 1 or 2 cancels it.
                        ProgressBarUtils.create(AddGoodsActivity.this, "添加中……", true);
                        try {
                            new Thread(addGoods).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case R.id.img_title_left:
            case R.id.txt_title_left:
                // Both title-bar back views close the screen without saving anything.
                finish();
                break;
        }
    }


    /**
     * 初始化九宫格
     */
    private void initGridView() {
        mGridViewAddImgAdapter = new GridImgAdapter(this, mPicList, "addCertificate");
        // Keeps mPicList pointing at whatever list the adapter reports, so Check and addGoods see
        // its changes.
        mGridViewAddImgAdapter.setListListener(new GridImgAdapter.ListListener() {
            @Override
            public void changeList(ArrayList<Bitmap> list) {
                mPicList = list;
            }
        });
        gridView.setAdapter(mGridViewAddImgAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Any cell opens the source picker; a pick then replaces the whole list with one
                // picture.
                if (position == parent.getChildCount() - 1) {
                    showImagePickDialog(AddGoodsActivity.this, position);
                } else {
                    showImagePickDialog(AddGoodsActivity.this, position);
                }
            }
        });
    }


    /**
     * 显示选择上传方式的对话框
     *
     * @param context
     */
    public void showImagePickDialog(Activity context, final int position) {
        LinearLayout ispick_dialog_ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ispickimg, null);
        // The dialog is shown before setContentView because an AlertDialog only accepts custom
        // content once its window exists after show().
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ispick_dialog_ll);

        TextView txt_title = (TextView) ispick_dialog_ll.findViewById(R.id.txt_title);
        txt_title.setText("选择获取图片方式");
        Button btn_album = (Button) ispick_dialog_ll.findViewById(R.id.btn_album);
        Button btn_photograph = (Button) ispick_dialog_ll.findViewById(R.id.btn_photograph);
        btn_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size photo to head.jpg at the root of external
                // storage; request code 2 reads that same file back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, 2);
            }
        });
        btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 marks an album pick.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 are the ones set in showImagePickDialog.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String path1 = "";
                    Uri selectedImage = data.getData();
                    String authority = selectedImage.getAuthority();
                    //判断是哪种类型图片
                    if (!TextUtils.isEmpty(authority)) {
                        // For a content URI the file path is read from the DATA column; if the
                        // column is missing or the cursor is empty, path1 stays empty and opening
                        // it below fails.
                        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (columnIndex >= 0 && cursor.moveToFirst()) {
                                path1 = cursor.getString(columnIndex);
                                cursor.close();
                            }
                        }
                    } else {
                        // A URI without an authority, such as a file URI, carries the path
                        // directly.
                        path1 = selectedImage.getPath();
                    }

                    try {
                        FileInputStream fileInputStream1 = new FileInputStream(path1);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 keeps every fourth pixel in each direction, e.g. a
                        // 4000x3000 photo decodes to 1000x750, a sixteenth of the memory.
                        options.inSampleSize = 4;
                        zizhi_images1 = BitmapFactory.decodeStream(fileInputStream1, null, options);
                    } catch (FileNotFoundException e) {
                        // An unreadable pick leaves the current picture in place.
                        break;
                    }
                    // The grid holds a single picture: a new pick replaces any earlier one,
                    // including the loaded thumbnail.
                    mPicList.clear();
                    mPicList.add(zizhi_images1);
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The same file the camera intent was told to write.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    // 将temp中的数据转化为图片
                    try {
                        FileInputStream fileInputStream2 = new FileInputStream(temp.getPath());
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inSampleSize = 4;
                        zizhi_images1 = BitmapFactory.decodeStream(fileInputStream2, null, options2);
                    } catch (FileNotFoundException e) {
                    }
                    mPicList.clear();
                    mPicList.add(zizhi_images1);
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (data != null) {
                    Bitmap photo = data.getExtras().getParcelable("data");
                    int width = photo.getWidth();
                    Log.e("1233", String.valueOf(width));
                }
                break;
        }
    }

    /**
     * 判断是否为空
     */
    private boolean Check() {
        // Checks run in row order and stop at the first empty value, so only one toast shows; the
        // picture is checked last.
        if (ValidateUtils.isEmpty(mListModel.get(0).getInputContent())) {
            Toast.makeText(AddGoodsActivity.this, "展品名称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (ValidateUtils.isEmpty(mListModel.get(1).getInputContent())) {
            Toast.makeText(AddGoodsActivity.this, "展品原价不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (ValidateUtils.isEmpty(mListModel.get(2).getInputContent())) {
            Toast.makeText(AddGoodsActivity.this, "展品优惠价不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPicList.size() == 0) {
            Toast.makeText(AddGoodsActivity.this, "资质图片不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 展品信息
     */
    Runnable getGoodsData = new Runnable() {
        @Override
        public void run() {
            // uid and gid go as a JSON body; the reply must carry a data object with gd_name,
            // price1, price2, gd_image and a shenhe array, or parsing throws and the catch still
            // sends message 0.
            HttpPost httpPost = new HttpPost("http://api.example/?m=app&c=app_my_data&a=app_goods_info");
            JSONObject js = new JSONObject();

            try {
                js.put("uid", uid);
                js.put("gid", gid);

                httpPost.setEntity(new StringEntity(js.toString(), "UTF-8"));
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String httpGetdata = EntityUtils.toString(entity);

                JSONObject jsonObject = new JSONObject(httpGetdata);
                JSONObject data = jsonObject.getJSONObject("data");
                Log.e("1233", data.toString());

                // Rows are filled by index from the reply; a null gid makes equals throw, which
                // lands in the catch with the rows left as they were.
                for (int i = 0; i < mListModel.size(); i++) {
                    if (gid.equals("")) {
                        mListModel.get(i).setInputContent("");
                    } else {
                        if (i == 0) {
                            mListModel.get(i).setInputContent(data.getString("gd_name"));
                        } else if (i == 1) {
                            mListModel.get(i).setInputContent(data.getString("price1"));
                        } else if (i == 2) {
                            mListModel.get(i).setInputContent(data.getString("price2"));
                        }
                    }
                }
                thumb = data.getString("gd_image");
                lookArr = data.getJSONArray("shenhe");


                // Message 0 makes the handler show the rows, thumbnail and review list on the main
                // thread; the adapter is refreshed only there.
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
                // The form is shown all the same, with what has been filled in.
                handler.sendEmptyMessage(0);
            }
        }
    };


    /**
     * 添加展品
     */
    Runnable addGoods = new Runnable() {
        @Override
        public void run() {
            HttpPost httpPost = new HttpPost("http://api.example/?m=app&c=app_my_data&a=app_goods_add");
            JSONObject js = new JSONObject();

            try {
                js.put("gid", gid);
                js.put("uid", uid);
                // zid is always sent as 2.
                js.put("zid", "2");
                js.put("gd_name", mListModel.get(0).getInputContent());
                js.put("price1", mListModel.get(1).getInputContent());
                js.put("price2", mListModel.get(2).getInputContent());
                List<String> list = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray();

                // Each picture is compressed to JPEG at quality 80 and Base64-encoded; one whose
                // compression throws is skipped.
                for (int j = 0; j < mPicList.size(); j++) {               //多张图片转成数组
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        Bitmap bitmap = mPicList.get(j);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        byte[] buffer = bos.toByteArray();
                        list.add(Base64.encodeToString(buffer, Base64.DEFAULT));
                    } catch (Exception e) {
                        Log.v("myApp", "Some error came up");
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    jsonArray.put(list.get(i));
                }


                // Only the first encoded picture is sent; if none was encoded, get(0) throws and
                // the catch reports failure with a generic message.
                js.put("gd_image", list.get(0));

                Log.e("1233", js.toString());
                httpPost.setEntity(new StringEntity(js.toString(), "UTF-8"));
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String httpGetdata = EntityUtils.toString(entity);

                JSONObject jsonObject = new JSONObject(httpGetdata);
                recode = jsonObject.getString("code");
                message = jsonObject.getString("message");
                Log.e("1233", jsonObject.toString());

                // Only code 200 counts as success; any other code shows the server's message
                // through message 2.
                if (recode.equals("200")) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "添加失败,请稍后重试";
                handler.sendEmptyMessage(2);
            }
        }
    };


    /**
     * Created with the activity on the main thread, so messages sent from the worker runnables are
     * handled where views can be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLoadingFramelayout.completeLoading();
                    addGoodsAdapter.notifyDataSetChanged();
                    ProgressBarUtils.cancel();

                    try {
                        // Glide appends the thumbnail when it finishes loading, so it joins
                        // whatever mPicList already holds at that moment.
                        Glide.with(AddGoodsActivity.this).load("http://api.example" + thumb).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                mPicList.add(resource);
                                mGridViewAddImgAdapter.notifyDataSetChanged();
                            }
                        });
                        String info;
                        List<String> list = new ArrayList<>();
                        // One row more than there are records: row 0 is the heading and row i
                        // shows record i-1, so two records give three rows and none gives the
                        // heading with a note; a null lookArr throws here and the empty catch
                        // leaves the review list unset.
                        for (int i = 0; i < lookArr.length() + 1; i++) {

                            if (i == 0) {
                                if (lookArr.length() == 0) {
                                    info = "审核意见:\n" + "暂无";
                                    list.add(info);
                                } else {
                                    info = "审核意见:";
                                    list.add(info);
                                }
                            } else {
                                JSONObject js = lookArr.getJSONObject(i - 1);
                                String check_time = js.getString("check_time");
                                String check_status = js.getString("check_status");
                                String check_content = js.getString("check_content");
                                // Each review row reads time, status and content separated by
                                // spaces.
                                info = check_time + " " + check_status + " " + check_content;
                                list.add(info);
                            }

                        }

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddGoodsActivity.this, R.layout.listitem_text, list);
                        list_look.setAdapter(arrayAdapter);
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    ProgressBarUtils.cancel();
                    Toast.makeText(AddGoodsActivity.this, message, Toast.LENGTH_SHORT).show();
                    // A handler on the main looper runs finish 2000 ms later, after the success
                    // toast has appeared.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    handler.postDelayed(runnable, 2000);//两秒后关闭页面
                    break;

                case 2:
                    ProgressBarUtils.cancel();
                    Toast.makeText(AddGoodsActivity.this, message, Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

}
