/*
 * Shows and edits up to three dealer images plus their review history, keeping them in sync with a
 * remote HTTP API. onCreate starts a worker thread that posts the uid and stores the returned
 * thumb paths and review entries. It then signals the main-thread handler, which loads the thumbs
 * with Glide and fills the grid. Picking a grid slot opens a camera/album dialog whose result is
 * decoded into that slot, and the whole list is re-posted by updateData. When the adapter reports
 * a changed list, deleteData posts it. Workers report failures through the shared message field
 * and handler message 2.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.GridImgAdapter;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.view.ListViewForScrollView;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.NoScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DealerImageActivity extends Activity implements View.OnClickListener{

    private String recode = "";
    /**
     * Server-side relative image paths from the fetch; index i lines up with the i-th bitmap in
     * mServerPicList, which lets unchanged images be re-sent as paths instead of pixels.
     */
    private  JSONArray thumbArr;
    /**
     * Review records from the fetch response's "shenhe" array; each object supplies check_time,
     * check_status and check_content.
     */
    private  JSONArray lookArr;
    private TextView exit;
    /**
     * Glide results for thumbs 0, 1 and 2; handler case 0 compares them against null to decide
     * when all expected thumbs have arrived.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Intent intent;
    private String uid;
    private ListViewForScrollView list_look;
    private ImageView img_title_left;
    private static String path = "/sdcard/myHead/";
    /**
     * Bitmaps currently shown in the grid, in slot order; this is the list both upload runnables
     * encode.
     */
    private ArrayList<Bitmap> mPicList = new ArrayList<Bitmap>();
    /**
     * The exact bitmap instances received from the server; uploads compare by reference against
     * mPicList, so a slot counts as unchanged only while it still holds the same object.
     */
    private ArrayList<Bitmap> mServerPicList = new ArrayList<Bitmap>();
    private Bitmap zizhi_images1;
    /**
     * Slot chosen in the picker dialog, remembered until onActivityResult decides where the new
     * bitmap goes.
     */
    private int currentCount;
    private NoScrollGridView gridView;
    private GridImgAdapter mGridViewAddImgAdapter;
    /**
     * Wraps the content layout so the screen can show a loading state, then completeLoading or
     * loadingFailed once the fetch thread reports back.
     */
    private LoadingFramelayout mLoadingFramelayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_dealerimage);
        setContentView(mLoadingFramelayout);
        intent=getIntent();
        uid=intent.getStringExtra("uid");
        // Views and the grid adapter are set up before the fetch thread starts because handler
        // case 0 writes into list_look and the adapter.
        initView();
        try {
            new Thread(getDealerImageData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化控件
    private void initView() {
        exit= (TextView) findViewById(R.id.exit);
        exit.setOnClickListener(this);
        img_title_left= (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        initGridView();
        list_look= (ListViewForScrollView) findViewById(R.id.list_look);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                // The text exit button and the title-bar back icon both just close the screen.
                finish();
                break;
            case R.id.img_title_left:
                finish();
                break;
        }
    }

    // 初始化GridView数据
    private void initGridView() {


        // The adapter shares the same mPicList instance at creation, so adding or setting items
        // and then calling notifyDataSetChanged updates the grid in place.
        mGridViewAddImgAdapter = new GridImgAdapter(this, mPicList,"dealerImage");
        mGridViewAddImgAdapter
                .setListListener(new GridImgAdapter.ListListener() {
                    // The adapter hands back its edited list; it replaces mPicList before
                    // deleteData starts so the worker encodes the new contents.
                    public void changeList(ArrayList<Bitmap> list) {
                        mPicList = list;
                        try {
                            new Thread(deleteData).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            }
                    }
                });
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only positions 0 to 2 open the picker, which caps the grid at three uploadable
                // slots.
                if (position < 3) {
                    showImagePickDialog(DealerImageActivity.this, position);
                }
            }
        });
    }

    /**
     * Builds the two-button chooser and remembers which slot was tapped. The camera path uses
     * request code 2 with the photo written to head.jpg at the external storage root. The album
     * path uses request code 1.
     */
    public void showImagePickDialog(Activity context, int count) {
        Log.e("123333", String.valueOf(count));
        currentCount = count;
        LinearLayout widget = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.ispickimg, null);
        final Dialog myDlg = new AlertDialog.Builder(this).create();
        // The AlertDialog is shown before setContentView so that the custom layout replaces the
        // dialog's own content.
        myDlg.show();
        myDlg.setContentView(widget);
        TextView titleTxt = (TextView) widget.findViewById(R.id.txt_title);
        final Button photoBtn = (Button) widget
                .findViewById(R.id.btn_photograph);
        final Button albumBtn = (Button) widget.findViewById(R.id.btn_album);
        titleTxt.setText("选择获取图片方式");
        // 拍照
        photoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myDlg.dismiss();
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(openCameraIntent, 2);
            }
        });
        // 相册选择
        albumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myDlg.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        // Request codes match those set in showImagePickDialog: 2 for the camera, 1 for the album;
        // 3 only reads the "data" extra and changes nothing.
        switch (requestCode) {
            case 2:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The camera wrote its full-size image to this fixed file, so it is read back from
                // disk rather than from the result intent.
                File file = new File(Environment.getExternalStorageDirectory()
                        +"/head.jpg");
                try {
                    FileInputStream fis = new FileInputStream(file.getPath());
                    // zizhi_images1是拍照后从相机获取的图片
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inSampleSize 4 decodes every fourth pixel in each direction, so a 4000x3000
                    // photo becomes 1000x750, a sixteenth of the memory.
                    opts.inSampleSize = 4;

                    zizhi_images1 = BitmapFactory.decodeStream(fis, null, opts);
                } catch (FileNotFoundException e) {
                }

                // When the slot is one past the end the bitmap is appended; for example, with two
                // images and slot 2 it becomes the third. Otherwise it replaces the image in that
                // slot, and the replaced slot no longer matches mServerPicList by reference, so it
                // will be re-encoded on upload.
                if (mPicList.size() <= currentCount) {
                    mPicList.add(currentCount, zizhi_images1);

                } else {
                    mPicList.set(currentCount, zizhi_images1);

                }

                try {
                    // The upload runs off the main thread because it does blocking HTTP; the grid
                    // is refreshed immediately without waiting for the server.
                    new Thread(updateData).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mGridViewAddImgAdapter.notifyDataSetChanged();

                break;
            case 3:
                if (imageData != null) {
                    Bundle extras = imageData.getExtras();
                    Bitmap photo = extras.getParcelable("data");
                }
                break;
            case 1:// 相册中选择图片回来
                if (resultCode == RESULT_OK) {
                    // The album returns a content URI; it is resolved to a filesystem path through
                    // the DATA column, or used directly as a path when it has no authority.
                    Uri uri = imageData.getData();

                    String imgPath = "";
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(
                                uri,
                                null,
                                null, null, null);
                        if (cursor != null) {
                            int columnIndex = cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA);
                            // moveToFirst guards against an empty cursor; if the column is missing
                            // or there are no rows, imgPath stays empty and opening it fails into
                            // the catch below.
                            if (columnIndex >= 0 && cursor.moveToFirst()) {
                                imgPath = cursor.getString(columnIndex);
                                cursor.close();
                            }
                        }
                    } else {
                        imgPath = uri.getPath();
                    }
                    try {
                        FileInputStream fis = new FileInputStream(imgPath);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 4;
                        zizhi_images1 = BitmapFactory
                                .decodeStream(fis, null, opts);
                    } catch (FileNotFoundException e) {
                        // 图片无法读取时保留原图,不上传
                        break;
                    }

                    // Same slot placement rule as the camera branch: append when the slot equals
                    // the list size, replace otherwise.
                    if (mPicList.size() <= currentCount) {
                        mPicList.add(currentCount, zizhi_images1);
                    } else {
                        mPicList.set(currentCount, zizhi_images1);

                    }
                    try {
                        new Thread(updateData).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }

    }
    /**
     * Error text written by worker threads just before they send handler message 2, which toasts
     * it on the main thread.
     */
    private String message = "";
    //获取数据线程
    Runnable getDealerImageData = new Runnable() {
        @Override
        public void run() {
            HttpPost httpPost = new HttpPost("http://api.dealer.example/?m=app&c=app_my_data&a=app_shop_face");
            JSONObject entity = new JSONObject();
            try {

                entity.put("id", uid);
                StringEntity postingString = new StringEntity(entity.toString(), "UTF-8");

                httpPost.setEntity(postingString);


                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                String entityStr = EntityUtils.toString(response.getEntity());

                JSONObject res = new JSONObject(entityStr);
                JSONObject object=res.getJSONObject("data");
                Log.e("1233",object.toString());
               thumbArr= object.getJSONArray("thumb");
               lookArr= object.getJSONArray("shenhe");
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() { public void run() {
                mLoadingFramelayout.loadingFailed();
                }});
            }
        }
    };
    //删除
    Runnable deleteData = new Runnable() {
        @Override
        public void run() {
            HttpPost httpPost = new HttpPost("http://api.dealer.example/?m=app&c=app_my_data&a=app_shop_face_del");
            JSONObject entity = new JSONObject();
            try {


                entity.put("id", uid);
                List<String> image_base64 = new ArrayList();
                JSONArray arr=new  JSONArray();
                // Each bitmap is compressed to JPEG at quality 80 and Base64-encoded; a bitmap
                // that fails to encode is skipped with only a log line.
                for (int i = 0; i < mPicList.size(); i++) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mPicList.get(i).compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] imageBytes = baos.toByteArray();// 转为byte数组
                        image_base64.add(Base64.encodeToString(imageBytes, Base64.DEFAULT));

                    } catch (Exception e) {
                        Log.v("myApp", "Some error came up");
                    }
                }

                for (int u = 0; u < image_base64.size(); u++) {

                    // For each slot, if the bitmap is the very instance loaded from the server at
                    // that index, the original thumb path is sent instead of the pixels. Otherwise
                    // the fresh Base64 data is sent. For example, after deleting slot 0 of three,
                    // the old slot 1 object now sits at index 0 and no longer matches, so it is
                    // sent as Base64.
                    if (mServerPicList.size() > u) {
                        if (mServerPicList.get(u) == mPicList.get(u)) {
                            arr.put(thumbArr.get(u));
                        }else{
                            arr.put(image_base64.get(u));
                        }
                    }else{
                        arr.put(image_base64.get(u));

                    }
                }
                entity.put("thumb",arr);
                StringEntity postingString = new StringEntity(entity.toString(), "UTF-8");

                httpPost.setEntity(postingString);

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                // Only an HTTP 200 is parsed; the server's own code field then decides success,
                // and its message is toasted either way.
                if(response.getStatusLine().getStatusCode() == 200){
                    String entityStr = EntityUtils.toString(response.getEntity());
                    JSONObject res = new JSONObject(entityStr);
                    String code = res.getString("code");
                    String msg= res.getString("message");

                    if(code.equals("200")){
                        // Message 3 has no branch in the handler, so it currently triggers nothing
                        // there.
                        handler.sendEmptyMessage(3);
                    }

                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(DealerImageActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }});
                }else{
                    System.out.println("Error Response: "+response.getStatusLine().toString());
                    // Transport failures and non-200 responses share the same user-facing text,
                    // shown through handler message 2.
                    message = "删除失败,请稍后重试";
                    handler.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                message = "删除失败,请稍后重试";
                handler.sendEmptyMessage(2);
            }
        }
    };
    //保存

    Runnable updateData = new Runnable() {
        @Override
        public void run() {
            HttpPost httpPost = new HttpPost("http://api.dealer.example/?m=app&c=app_my_data&a=app_shop_face_update");
            JSONObject entity = new JSONObject();
            try {


                entity.put("id", uid);
                List<String> image_base64 = new ArrayList();
                JSONArray arr=new  JSONArray();

                for (int i = 0; i < mPicList.size(); i++) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mPicList.get(i).compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] imageBytes = baos.toByteArray();// 转为byte数组
                        image_base64.add(Base64.encodeToString(imageBytes, Base64.DEFAULT));
                    } catch (Exception e) {
                        Log.v("myApp", "Some error came up");
                    }
                }

                // Unchanged server images go back as their stored paths and new or replaced ones
                // as Base64, keeping the array in slot order.
                for (int u = 0; u < image_base64.size(); u++) {
                    if (mServerPicList.size() > u) {
                        if (mServerPicList.get(u) == mPicList.get(u)) {
                            arr.put(thumbArr.get(u));

                        }else{

                            arr.put(image_base64.get(u));
                        }
                    }else{

                        arr.put(image_base64.get(u));
                    }
                }
                entity.put("thumb",arr);
                StringEntity postingString = new StringEntity(entity.toString(), "UTF-8");

                httpPost.setEntity(postingString);

                HttpResponse response = new DefaultHttpClient().execute(httpPost);

                if(response.getStatusLine().getStatusCode() == 200){

                    String entityStr = EntityUtils.toString(response.getEntity());
                    JSONObject res = new JSONObject(entityStr);
                    Log.e("1233",res.toString());
                    String code = res.getString("code");
                    String msg= res.getString("message");

                    // Toast and adapter refresh must run on the UI thread, hence runOnUiThread
                    // from this worker.
                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(DealerImageActivity.this, msg, Toast.LENGTH_SHORT).show();
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                    }});
                }else{
                    System.out.println("Error Response: "+response.getStatusLine().toString());
                    message = "保存失败,请稍后重试";
                    handler.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                message = "保存失败,请稍后重试";
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Created as a field while the activity is constructed on the main thread, so every message
     * handled here runs on the UI thread and may touch views. Message 0 means fetch done, 1 means
     * all thumbs decoded, and 2 means show the error in message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    mLoadingFramelayout.completeLoading();
                    ProgressBarUtils.cancel();
                    try{

                        // Each thumb path is prefixed with the API host and loaded asynchronously;
                        // the final copy of i tells each callback which bitmap field to fill.
                        for(int i=0;i<thumbArr.length();i++){
                            Log.e("12333","http://api.dealer.example" + thumbArr.get(i));
                            final int u=i;
                            Glide.with(DealerImageActivity.this)
                                    .load("http://api.dealer.example" + thumbArr.get(i))
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                            // Index 0 and 1 go to their own fields, and any other
                                            // index goes to bitmap3.
                                            if(u==0){
                                                bitmap1=bitmap;

                                            }else if(u==1){
                                                bitmap2=bitmap;
                                            }else{
                                                bitmap3=bitmap;
                                            }
                                            // Each callback checks whether every expected thumb
                                            // has arrived; only then is message 1 sent, so the
                                            // grid is filled once with images in order rather than
                                            // in completion order.
                                            if(thumbArr.length()==1){
                                                if(bitmap1!=null){
                                                    handler.sendEmptyMessage(1);
                                                }

                                            }else if(thumbArr.length()==2){
                                                if(bitmap1!=null&&bitmap2!=null){
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }else if(thumbArr.length()==3){
                                                if(bitmap1!=null&&bitmap2!=null&&bitmap3!=null){
                                                    handler.sendEmptyMessage(1);
                                                }

                                            }

                                        }
                                    });




                        }
                        // Builds one extra row: row 0 is a header that says there are no reviews
                        // when lookArr is empty, and rows 1..n show each review. For example, two
                        // reviews give three rows.
                        List<String> reviewList=new ArrayList<String>();
                        for(int i=0;i<lookArr.length()+1;i++){
                            if(i==0){

                                if(lookArr.length()==0){
                                    reviewList.add("审核意见:\n"+"暂无");
                                }else{

                                    reviewList.add("审核意见:");
                                }

                            }else{
                                JSONObject object=lookArr.getJSONObject(i-1);
                                reviewList.add(object.getString("check_time")+" "+object.getString("check_status")+" "+object.getString("check_content"));
                            }
                        }
                        list_look.setAdapter(new ArrayAdapter<String>(DealerImageActivity.this, R.layout.listitem_text,
                                reviewList));

                    } catch(Exception e) {

                    }

                    break;
                case 1:

                    // Each bitmap goes into both lists as the same object, which is what lets the
                    // upload runnables recognise unchanged server images by reference.
                    if(bitmap1!=null){
                        mPicList.add(bitmap1);
                        mServerPicList.add(bitmap1);
                    }
                    if(bitmap2!=null){
                        mPicList.add(bitmap2);
                        mServerPicList.add(bitmap2);
                    }
                    if(bitmap3!=null) {
                        mPicList.add(bitmap3);
                        mServerPicList.add(bitmap3);
                    }


                    mGridViewAddImgAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Shows the text the worker stored in message before it sent this message.
                    ProgressBarUtils.cancel();

                    Toast.makeText(DealerImageActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


}
