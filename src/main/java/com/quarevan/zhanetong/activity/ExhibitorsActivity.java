/*
 * Runs an exhibitor registration form as a scrolling list of 21 labelled input rows, with a footer
 * that holds an image grid, a hall description, a review history and a submit button. onCreate
 * builds the rows in init, then starts a worker thread that fetches any saved registration and
 * writes it into the same row models. It also requests the hall list asynchronously. Row values
 * are read by position, so the label array order is shared by Check, enroll and getEnrollData.
 * Worker threads and the hall callback report back through handler codes 0 to 3, which run on the
 * UI thread.
 */
package com.quarevan.zhanetong.activity;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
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
import com.quarevan.zhanetong.adapter.ExhibitorsAdapter;
import com.quarevan.zhanetong.adapter.GridImgAdapter;
import com.quarevan.zhanetong.model.EditModel;
import com.quarevan.zhanetong.utils.BtnClickUtils;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.ValidateUtils;
import com.quarevan.zhanetong.view.ListViewForScrollView;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.NoScrollGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//参展商报名
@SuppressLint("ShowToast")
public class ExhibitorsActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView img_title_left;
	private TextView txt_title_left;
	
	private View foot_enroll;
	private TextView txt_introduce;
	private ListViewForScrollView list_look;
	private ListViewForScrollView listView;
	/**
	 * One EditModel per label in init's array, addressed by index everywhere. For example, index 0
	 * is country/region, 4 is mobile and 17 is the booth value, so inserting a label shifts every
	 * hard-coded index.
	 */
	private List<EditModel>  mListModel;
    private ExhibitorsAdapter enrollAdapter;
    
    private NoScrollGridView gridView;
	private GridImgAdapter mGridViewAddImgAdapter;
	/**
	 * Bitmaps shown in the footer grid and Base64-encoded into "thumb" on submit; the adapter's
	 * ListListener may replace this reference with its own list.
	 */
	private ArrayList<Bitmap> mPicList = new ArrayList<Bitmap>();
	private Button btn_submit;//提交

	private LoadingFramelayout mLoadingFramelayout;  
	private int width; 
	private Intent intent;
	/**
	 * Written by the enroll worker thread just before it sends handler message 1 or 2, which then
	 * shows message in a toast.
	 */
	private String recode = "";
	private String message = "";
	/**
	 * Server-relative image paths from the saved registration, loaded with Glide in handler case
	 * 0.
	 */
	private JSONArray thumbArr;
	private JSONArray lookArr;
	private String uid;
	private String introduce;
	
	private String countryProvince;
	private String country;
	private String province;
	private String dealers;
	private String sexs;
	private String pavilions;
	/**
	 * Controls how row 17 is sent: "1" puts it in ex_number with ex_area empty, and "2" does the
	 * reverse; the adapter's StandListener and getEnrollData overwrite it.
	 */
	private String standType = "1";
	private String dealertypes;
	private String dealercharacters;
	
	private List<String> enrollList;
	/**
	 * Replaced by the "data" array of the hall-list response; handler case 3 passes it to the
	 * adapter.
	 */
	private JSONArray hallData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The form layout is wrapped in a loading frame; handler case 0 calls completeLoading and
		// a failed fetch calls loadingFailed.
		mLoadingFramelayout = new LoadingFramelayout(this,R.layout.activity_exhibitors);
		setContentView(mLoadingFramelayout);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		width = dm.widthPixels;
		
		intent = getIntent();
		// The launching intent must carry a "uid" extra, because init calls uid.equals on it; an
		// empty string hides the review list.
		uid = intent.getStringExtra("uid");
		// init must run before the fetch thread starts, because that thread writes into
		// mListModel, which init creates.
		init();
		
		try {
			// The fetch runs off the main thread because Android rejects network calls on it; this
			// try only guards starting the thread, and errors inside run are caught there.
			new Thread(getEnrollData).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		getHallData();
		
		
	}
	
	private void init(){
		//导航条
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		//尾部视图
		foot_enroll = LayoutInflater.from(this).inflate(R.layout.foot_enroll, null);
		gridView = (NoScrollGridView) foot_enroll.findViewById(R.id.gridView);
		initGridView();
		btn_submit = (Button) foot_enroll.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission takes three steps: a double-tap guard, then Check, then a progress
				// dialog. The progress dialog is cancelled in handler case 1 or 2 after the enroll
				// thread reports.
				if (!BtnClickUtils.isFastDoubleClick()) {
					if(Check()){
						ProgressBarUtils.create(ExhibitorsActivity.this, "报名中……", true);
						try {
							new Thread(enroll).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else {
					Toast.makeText(ExhibitorsActivity.this, "请勿重复点击", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 第一个listView
		listView = (ListViewForScrollView) findViewById(R.id.list_exhibitors);
		// The footer is added before setAdapter at the end of init; older Android versions throw
		// if a footer is added after the adapter is set.
		listView.addFooterView(foot_enroll);
		mListModel = new ArrayList<EditModel>();
		
		enrollList = new ArrayList<>();
		// The order of these labels fixes the row indices used by Check, enroll and getEnrollData.
		String[] arr = {"*所属国别/地区:",
						"*参展商类型:",
		                "*联系人:",
		                "*性别:",
		                "*手机:",
		                "座机:",
		                "传真:",
		                "邮箱:",
		                "邮编:",
		                "*中文名称:",
		                "*英文名称:",
		                "*企业职务:",
		                "*中文地址:",
		                "*英文地址:",
		                "企业网址:",
		                "*展馆名称:",
		                "*参展内容:",
		                "*预定展位:",
		                "营业执照编码:",
		                "企业类型:",
		                "企业性质:" };
		enrollList=Arrays.asList(arr);
		// Each row starts with an empty type; only row 17 later gets "1" or "2" from
		// getEnrollData.
		for(int i = 0;i<enrollList.size();i++){
			EditModel model=new EditModel();
			model.setLabel(enrollList.get(i));
			model.setType("");
			mListModel.add(model);
		}
		// Defaults that are submitted when the user never changes the matching selector and no
		// saved data overrides them.
		dealers = "独立参展商";
		sexs = "男";
		pavilions="1馆:东北亚国家馆";
		dealertypes = "请选择";
		dealercharacters = "请选择";
		
		enrollAdapter=new ExhibitorsAdapter(this, mListModel);
		// The adapter reports selector changes through these listeners; the activity keeps the
		// chosen strings and sends them in enroll instead of reading rows 1, 3, 15, 19 and 20.
		enrollAdapter.setDealerListener(new ExhibitorsAdapter.DealerListener() {
			@Override
			public void addDealer(String dealer) {
				dealers = dealer;
			}
		});
		enrollAdapter.setSexListener(new ExhibitorsAdapter.SexListener() {
			@Override
			public void addSex(String sex) {
				sexs = sex;
			}
		});
		enrollAdapter.setPavilionListener(new ExhibitorsAdapter.PavilionListener() {
			@Override
			public void addPavilion(String pavilion) {
				pavilions = pavilion;
			}
		});
		enrollAdapter.setDealertypeListener(new ExhibitorsAdapter.DealertypeListener() {
			@Override
			public void addDealertype(String dealertype) {
				dealertypes = dealertype;
			}
		});
		enrollAdapter.setDealercharacterListener(new ExhibitorsAdapter.DealercharacterListener() {
			@Override
			public void addDealercharacter(String dealercharacter) {
				dealercharacters = dealercharacter;
			}
		});
		enrollAdapter.setStandListener(new ExhibitorsAdapter.StandListener() {
			@Override
			public void addStand(String stand) {
				standType = stand;
			}
		});
		enrollAdapter.setCountryListener(new ExhibitorsAdapter.CountryListener() {
			@Override
			public void setCountry(String countryString) {
				// The argument is ignored; the chooser is started with request code 0, and
				// onActivityResult case 0 writes its result into row 0. The intent field now holds
				// this chooser intent.
				intent = new Intent(ExhibitorsActivity.this, ChooseCountryActivity.class);
				intent.putExtra("aid", "");
				startActivityForResult(intent, 0);
			}
		});
		listView.setAdapter(enrollAdapter);
		
		txt_introduce = (TextView) foot_enroll.findViewById(R.id.txt_introduce);
		list_look = (ListViewForScrollView) foot_enroll.findViewById(R.id.list_look);
		// The review list is shown only when editing an existing registration.
		if (uid.equals("")) {
			list_look.setVisibility(View.GONE);
		}else {
			list_look.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_title_left:
			finish();
			break;
		case R.id.txt_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	private void initGridView() {
		mGridViewAddImgAdapter = new GridImgAdapter(this, mPicList,"enroll");
		
		// Keeps mPicList pointing at the adapter's list after the adapter changes it, so later
		// appends and the upload encode the same images that the grid shows.
		mGridViewAddImgAdapter.setListListener(new GridImgAdapter.ListListener() {
			@Override
			public void changeList(ArrayList<Bitmap> list) {
				mPicList = list;
			}
		});
		
		gridView.setAdapter(mGridViewAddImgAdapter);
		// Tapping any cell opens the source picker; the chosen image is always appended to the end
		// of mPicList in onActivityResult.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position==parent.getChildCount()-1) {
					showImagePickDialog(ExhibitorsActivity.this,position);
				}else {
					showImagePickDialog(ExhibitorsActivity.this,position);
				}
			}
		});
	}
	/**
	 * 图片弹出框 
	 * @param activity
	 * @param position 第几个位置
	 */
	public void showImagePickDialog(Activity activity,int position) {
		// Offers gallery (request 1) or camera (request 2).
		LinearLayout ll_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ispickimg, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// show comes before setContentView because an AlertDialog installs its own content when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(ll_layout);
		((TextView)ll_layout.findViewById(R.id.txt_title)).setText("选择获取图片方式");
		Button btn_album = (Button) ll_layout.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) ll_layout.findViewById(R.id.btn_photograph);
		
		btn_photograph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size photo to head.jpg in the external storage root,
				// and case 2 reads it back from the same path.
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
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * 拍照和选择图片的接口
	 */
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 is the country chooser, 1 the gallery, 2 the camera.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Expects "country province" separated by a space, e.g. "中国 北京" gives country "中国"
				// and province "北京"; a result with no space makes array[1] throw.
				countryProvince = data.getExtras().getString("result");//得到新Activity 关闭后返回的数据
				String[] array = countryProvince.split(" ");
				country = array[0];
				province = array[1];
				mListModel.get(0).setInputContent(countryProvince);
				enrollAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				String filePath = "";  
				Uri selectedImage = data.getData();
				// A content URI (one with an authority) is resolved to a file path through the
				// media DATA column; a URI without an authority is treated as a plain file path.
				if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
					Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
					if (cursor != null) {  
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst()) {
							filePath = cursor.getString(columnIndex);
							cursor.close();
						}
					}
				} else {
					filePath = selectedImage.getPath();
				}
				try {
					FileInputStream fis = new FileInputStream(filePath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 4 decodes at a quarter of each dimension, e.g. 4000x3000
					// becomes 1000x750, so each bitmap holds one sixteenth of the pixels.
					opts.inSampleSize = 4;
					zizhi_images1 = BitmapFactory.decodeStream(fis, null, opts);
				} catch (FileNotFoundException e) {
					// If the file cannot be opened, nothing is added and the grid is left
					// unchanged.
					break;
				}
				mPicList.add(zizhi_images1);
				mGridViewAddImgAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Reads back the file that the camera intent was told to write to.
				File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
				try {
					FileInputStream fis = new FileInputStream(temp.getPath());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;
					zizhi_images1 = BitmapFactory.decodeStream(fis, null, opts);
				} catch (FileNotFoundException e) {
					break;
				}
				mPicList.add(zizhi_images1);
				mGridViewAddImgAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				Bitmap photo = extras.getParcelable("data");
				Log.e("1233", String.valueOf(photo.getWidth()));
			}
			break;
		}
	}
	private static String path = "/sdcard/myHead/";// sd路径
    private Bitmap zizhi_images1;//资质图片
	
	/** 保存方法 */
	private void setPicToView(Bitmap mBitmap) {
		// Writes the bitmap as a quality-100 JPEG to head.jpg under path, creating the folder
		// first, but only when external storage is mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";
		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				b.flush();
				b.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private boolean Check(){
		// Returns false at the first failing rule and shows that rule's toast, so the user sees
		// one problem at a time. Rows are checked by index: 0, 2, 4 (non-empty and a phone
		// format), 9 to 13, 16 and 17. At least one image is also required.
		if (ValidateUtils.isEmpty(mListModel.get(0).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "国别地区不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(2).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (ValidateUtils.isEmpty(mListModel.get(4).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "手机不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!ValidateUtils.isPhone( mListModel.get(4).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "手机号格式不对", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(5).getInputContent())) {
			if (uid.equals("")) {
				Toast.makeText(ExhibitorsActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (ValidateUtils.isEmpty(mListModel.get(9).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "参展商中文名称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(10).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "参展商英文名称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(11).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "企业职务不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(12).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "企业中文地址不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(13).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "企业英文地址不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(16).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "参展内容不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (ValidateUtils.isEmpty(mListModel.get(17).getInputContent())) {
			Toast.makeText(ExhibitorsActivity.this, "预定展位不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (standType.equals("1")) {
			if (ValidateUtils.isEmpty(mListModel.get(17).getInputContent())) {
				Toast.makeText(ExhibitorsActivity.this, "标准展位不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (standType.equals("2")) {
			if (ValidateUtils.isEmpty(mListModel.get(17).getInputContent())) {
				Toast.makeText(ExhibitorsActivity.this, "净地面积不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// At least one image must be in the grid, either picked or loaded from the saved
		// registration.
		if (mPicList.size() == 0) {
			Toast.makeText(ExhibitorsActivity.this, "资质图片不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * uid:参展商id，为空如添加参展商，有值则编辑参展商
	 * bm_language:语言
	 * country:国家
	 * province:省份
	 * czs_type:参展商类型
	 * name2:联系人
	 * sex:性别
	 * tel3:手机
	 * password1:密码
	 * tel4:座机
	 * fax:传真
	 * email:邮箱
	 * postal_code:邮编
	 * chinese_name2:中文名称
	 * english_name:英文名称
	 * job:企业职务
	 * sp_address2: 企业中文地址
	 * sp_english_address:企业英文地址
	 * website:官网
	 * ex_hall:展馆
	 * ex_goods:参展内容
	 * ex_number:标准展位
	 * ex_area:净地面积
	 * sp_license_code:营业执照代码
	 * sp_type:企业类型
	 * sp_property:企业性质
	 * thumb:资质（BASE64）
	 * from1：来源
	 */
	Runnable enroll =new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread. It sends one JSON body built from rows read by index plus
			// the selector fields, then maps a response code of "200" to handler message 1 and
			// anything else to message 2, both with the server's message.
			HttpPost httpPost = new HttpPost("http://api.fair.example/?m=app&c=app_baoming&a=app_exhibitors_baoming");
			JSONObject json = new JSONObject();
	        try {
				json.put("id", uid);
				json.put("bm_language", "1");
				// country and province are set only by a chooser result; a prefilled row 0 from
				// getEnrollData does not set them.
				json.put("country", country);
				json.put("province", province);
				json.put("czs_type", dealers);
				json.put("name2", mListModel.get(2).getInputContent());
				json.put("sex", sexs);
				json.put("tel3", mListModel.get(4).getInputContent());
				json.put("password1", "");
				json.put("tel4", mListModel.get(5).getInputContent());
				json.put("fax", mListModel.get(6).getInputContent());
				json.put("email", mListModel.get(7).getInputContent());
				json.put("postal_code", mListModel.get(8).getInputContent());
				json.put("chinese_name2", mListModel.get(9).getInputContent());
				json.put("english_name", mListModel.get(10).getInputContent());
				json.put("job", mListModel.get(11).getInputContent());
				json.put("sp_address2", mListModel.get(12).getInputContent());
				json.put("sp_english_address", mListModel.get(13).getInputContent());
				json.put("website", mListModel.get(14).getInputContent());
				json.put("ex_hall", pavilions);
				json.put("ex_goods", mListModel.get(16).getInputContent());
				// Only one of ex_number and ex_area carries row 17; the other is sent as an empty
				// string.
				if (standType.equals("1")) {
					json.put("ex_number", mListModel.get(17).getInputContent());
					json.put("ex_area", "");
				}else{
					json.put("ex_number", "");
					json.put("ex_area", mListModel.get(17).getInputContent());
				}
				json.put("sp_license_code", mListModel.get(18).getInputContent());
				json.put("sp_type", dealertypes);
				json.put("sp_property", dealercharacters);
				json.put("from1", "3");
				
				//图片的base64展示
				List<String> pic = new ArrayList<String>();
				JSONArray jsis = new JSONArray();
				// Each bitmap is re-encoded as a quality-80 JPEG and then as Base64 with DEFAULT
				// flags, which inserts line breaks. An image that fails to encode is logged and
				// skipped, so thumb can hold fewer entries than the grid shows.
				for(int i=0;i<mPicList.size();i++){
					try {  
		                ByteArrayOutputStream bos=new ByteArrayOutputStream();
		                mPicList.get(i).compress(Bitmap.CompressFormat.JPEG, 80, bos);
		                byte[] b=bos.toByteArray();
		                String oImage=Base64.encodeToString(b, Base64.DEFAULT);
		                pic.add(oImage);
		            }  
		            catch (Exception e) {    
		                Log.v("myApp", "Some error came up");    
		            } 
				}
				for (int i = 0; i < pic.size(); i++) {
					jsis.put(pic.get(i));
				}
				json.put("thumb", jsis);
				
				// The body is the raw JSON text in UTF-8 rather than form fields.
				StringEntity se = new StringEntity(json.toString(),"UTF-8");  
		        httpPost.setEntity(se);  
		        HttpClient httpClient=new DefaultHttpClient();
		        HttpResponse httpresponse = httpClient.execute(httpPost);  
		        //取出应答字符串
		        String result = EntityUtils.toString(httpresponse.getEntity());  
		        JSONObject messObject=new JSONObject(result);
				// getString throws if "code" or "message" is missing, which falls into the catch
				// below and replaces message with a generic failure text.
				recode=messObject.getString("code");
				message=messObject.getString("message");
				Log.e("1233", messObject.toString());
				if(recode.equals("200")){
					handler.sendEmptyMessage(1);
				}else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// Any network, HTTP or JSON failure ends as handler message 2, so the progress
				// dialog is always cancelled.
				e.printStackTrace();
				message = "报名失败,请稍后重试";
				handler.sendEmptyMessage(2);
			}
		}
	}; 
	/**
	 * getEnrollData(获取已经填写的数据)
	 * post ?m=app&c=app_my_data&a=app_baoming_info
	 * 参数：id:商详id
	 */
	Runnable getEnrollData =new Runnable() {
		@Override
		public void run() {
			// Posts the uid and expects data.desc, data.baoming with one key per row, and
			// data.shenhe. It writes values straight into the row models and the selector fields,
			// then signals handler case 0.
			HttpPost httpPost = new HttpPost("http://api.fair.example/?m=app&c=app_my_data&a=app_baoming_info");
			JSONObject json = new JSONObject();
	        try {
				json.put("id", uid);
				StringEntity se = new StringEntity(json.toString(),"UTF-8");  
		        httpPost.setEntity(se);  
		        HttpClient httpClient=new DefaultHttpClient();
		        HttpResponse httpresponse = httpClient.execute(httpPost);  
		        //取出应答字符串
		        String result = EntityUtils.toString(httpresponse.getEntity());
		        JSONObject ResultObject=new JSONObject(result);
		        JSONObject data = ResultObject.getJSONObject("data");
		        introduce = data.getString("desc");
		        for (int i = 0; i < mListModel.size(); i++) {
		        	if (i == 0) {
		        		// Row 0 is rebuilt in the same "country province" form that the chooser
		        		// returns.
		        		mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("country")+" "+data.getJSONObject("baoming").getString("province"));
					}else if (i == 1) {
						dealers = data.getJSONObject("baoming").getString("czs_type");
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("czs_type"));
					}else if (i == 2) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("name2"));
					}else if (i == 3) {
						sexs = data.getJSONObject("baoming").getString("sex");
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("sex"));
					}else if (i == 4) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("tel3"));
					}else if (i == 5) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("tel4"));
					}else if (i == 6) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("fax"));
					}else if (i == 7) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("email"));
					}else if (i == 8) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("postal_code"));
					}else if (i == 9) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("chinese_name2"));
					}else if (i == 10) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("english_name"));
					}else if (i == 11) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("job"));
					}else if (i == 12) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("sp_address2"));
					}else if (i == 13) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("sp_english_address"));
					}else if (i == 14) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("website"));
					}else if (i == 15) {
						pavilions = data.getJSONObject("baoming").getString("ex_hall");
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("ex_hall"));
					}else if (i == 16) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("ex_goods"));
					}else if (i == 17) {
						// An ex_number of "0" is read as a net-area booking: standType becomes "2"
						// and the row shows ex_area. Any other value is read as standard booths
						// and the row shows ex_number.
						if (data.getJSONObject("baoming").getString("ex_number").equals("0")) {
							standType = "2";
							mListModel.get(i).setType("2");
							mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("ex_area"));
						}else {
							standType = "1";
							mListModel.get(i).setType("1");
							mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("ex_number"));
						}
					}else if (i == 18) {
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("sp_license_code"));
					}else if (i == 19) {
						dealertypes = data.getJSONObject("baoming").getString("sp_type");
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("sp_type"));
					}else if (i == 20) {
						dealercharacters = data.getJSONObject("baoming").getString("sp_property");
						mListModel.get(i).setInputContent(data.getJSONObject("baoming").getString("sp_property"));
					}
		        	thumbArr = data.getJSONObject("baoming").getJSONArray("thumb");
				}
		        // Review records, each with check_time, check_status and check_content, which
		        // handler case 0 turns into list rows.
		        lookArr = data.getJSONArray("shenhe");
		        handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				// Any missing key or request error switches the loading frame to its failure
				// state, posted to the UI thread because views cannot be touched from this worker.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mLoadingFramelayout.loadingFailed();
					}
				});
			}
		}
	}; 
	
	/**
	 * Created during field initialisation on the main thread, so messages posted from the worker
	 * threads run on the UI thread. Codes: 0 means saved data loaded, 1 means submit succeeded, 2
	 * means submit failed, and 3 means the hall list arrived.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("1233", "wqnm");
				mLoadingFramelayout.completeLoading();
				enrollAdapter.notifyDataSetChanged();//更新数据
				ProgressBarUtils.cancel();
				txt_introduce.setText(Html.fromHtml("展馆说明:\n"+introduce));
				Log.e("123333333", thumbArr.toString());
				try {
					for (int i = 0; i < thumbArr.length(); i++) {
						// Each path is prefixed with the server base and loaded asynchronously.
						// Bitmaps are appended as they arrive, and the grid refreshes when the
						// list size equals the thumb count, e.g. with 3 thumbs, after the third
						// arrives.
						Glide.with(ExhibitorsActivity.this).load("http://api.fair.example/"+thumbArr.get(i)).asBitmap().into(new SimpleTarget<Bitmap>() {
						    @Override
						    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						    	mPicList.add(resource);
						    	if (mPicList.size() == thumbArr.length()) {
						    		mGridViewAddImgAdapter.notifyDataSetChanged();
								}
						    }
						});
					}
					List<String> list = new ArrayList<>();
					// Runs one step past the record count so that row 0 can be the header, e.g. 2
					// review records give 3 list rows.
					for (int i = 0; i < lookArr.length()+1; i++) {
						if (i == 0) {
							list.add("审核意见:");
						}else {
							JSONObject jsonObject = lookArr.getJSONObject(i-1);
							list.add(jsonObject.getString("check_time")+" "+jsonObject.getString("check_status")+" "+jsonObject.getString("check_content"));
						}
					}
					list_look.setAdapter(new ArrayAdapter<String>(ExhibitorsActivity.this, R.layout.listitem_text, list));
				} catch (Exception e) {
				}
				
				break;
			case 1:
				ProgressBarUtils.cancel();
				Toast.makeText(ExhibitorsActivity.this, message, Toast.LENGTH_SHORT).show();
				// Closing is delayed 2000 ms so the success toast is visible before the screen
				// finishes.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case 2:
				ProgressBarUtils.cancel();
				Toast.makeText(ExhibitorsActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Hands the hall list to the adapter for the hall row.
				enrollAdapter.setHallDataJson(hallData);
				enrollAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		};
	};
	/**
	 * 展馆接口
	 */
	
	
	private void getHallData(){
		// Starts as an empty array; the failure callback does nothing, so on failure the adapter
		// never receives a hall list.
		hallData = new JSONArray();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(2000);//设置连接超时时间  
		httpUtils.configCurrentHttpCacheExpiry(10);//设置缓存  
		httpUtils.configSoTimeout(2000);//设置读取超时时间  
		// Connection and read timeouts are 2000 ms each, with up to 10 retries.
		httpUtils.configRequestRetryCount(10); //设置重试次数 (int ）   
        // 发送请求，分别为请求类型和请求的url  
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.fair.example/?m=app&c=app_baoming&a=app_hall_list",new RequestCallBack<String>() {  
            /** 
             * 请求失败时的回调函数 
             */  
            @Override  
            public void onFailure(HttpException arg0, String arg1) {  
            } 
  
            /** 
             * 请求成功时的回调函数 
             */  
            @Override  
            public void onSuccess(ResponseInfo<String> responseInfo) {  
            	try {  
            		String mess = responseInfo.result;
            		// A successful response must be a JSON object with a "data" array; a parse
            		// failure is only logged.
            		if (mess!=null) {
						JSONObject objectMess = new JSONObject(mess);
						hallData = objectMess.getJSONArray("data");
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	
	}
	
	
}
