/*
 * Shows an exhibitor enrollment form as list rows, in one of two modes chosen by the "uid"
 * argument: an empty uid gives a 22-row new registration, and any other value gives a 12-row edit
 * of an existing record that is prefilled from the server. onCreateView builds the rows and
 * selector listeners, then starts a worker thread that loads saved data and an xUtils GET that
 * loads the hall list; both report back through the handler, which updates views on the main
 * thread. Gallery or camera images are decoded into mPicList. On submit, Check validates rows by
 * index and the enroll runnable posts the fields plus Base64 JPEG images, then the handler shows
 * the server message. Row indices are shared by the label arrays, Check, enroll and getEnrollData,
 * so they must change together.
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
import android.widget.AdapterView;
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
import com.quarevan.zhanetong.adapter.ExhibitorsAdapter;
import com.quarevan.zhanetong.adapter.GridImgAdapter;
import com.quarevan.zhanetong.model.EditModel;
import com.quarevan.zhanetong.utils.BtnClickUtils;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.ValidateUtils;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.ListViewForScrollView;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 参展商报名
 */
public class Fragment_exhibitors extends Fragment {
	/**
	 * Labels for the current mode; their order fixes the row index each value is later read from.
	 */
	private List<String> enrollList;
	private ExhibitorsAdapter enrollAdapter;
	/**
	 * One EditModel per label, in label order; the adapter stores typed text in each model's input
	 * content, and the rest of the class reads it back by index.
	 */
	private List<EditModel> listModel;
	private ListViewForScrollView listView;// 主

	private TextView txt_introduce;
	private String introduce;
	private NoScrollGridView gridView;// 资质图片

	/**
	 * Root view inflated in onCreateView; initView looks up views inside it, so it must be
	 * assigned first.
	 */
	private View view;
	/**
	 * Footer holding the image grid, the submit button and the review list; added below the form
	 * rows so they scroll together.
	 */
	private View foot_enroll;
	private Button btn_submit;
	/**
	 * Must be supplied through setPager before onCreateView runs, since onCreateView calls it
	 * without a null check.
	 */
	private CustomPager vp;
	/**
	 * Comes from the fragment arguments; "" selects new-registration mode, and any other value
	 * selects edit mode and is sent as the record id.
	 */
	private String uid;

	/**
	 * "1" sends row 18 as ex_number, and any other value sends it as ex_area; the adapter's
	 * StandListener overwrites it.
	 */
	private String standType = "1";// 标准展位 or 净地面积

	private ListViewForScrollView list_look;

	/**
	 * country and province are filled from the chooser result, split at the space.
	 */
	private String country;
	private String countryProvince;
	/**
	 * Selector values pushed in by adapter listeners; initView gives them defaults, and enroll
	 * reads them instead of row text.
	 */
	private String dealers;
	private String sexs;
	private String pavilions;
	private String province;
	private String dealertypes;
	private String dealercharacters;
	private Intent intent;
	private GridImgAdapter mGridViewAddImgAdapter;
	/**
	 * Bitmaps shown by the grid and encoded on submit; the grid adapter can replace this list
	 * through changeList.
	 */
	private ArrayList<Bitmap> mPicList = new ArrayList<Bitmap>();
	/**
	 * Holds the most recently decoded gallery or camera image before it is appended to mPicList.
	 */
	private Bitmap zizhi_images1;

	/**
	 * recode and message are written by the enroll worker thread before it posts to the handler,
	 * which then reads message for the toast.
	 */
	private String recode = "";
	private String message = "";
	/**
	 * From the arguments; "activity" makes a successful submit close the host activity instead of
	 * clearing the form.
	 */
	private String type;
	// 资质图片存放路径
	private static String path = "/sdcard/myHead/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setPager(CustomPager vp) {
		this.vp = vp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_exhibitors, null);
		// Registers this page's view with the pager at position 0, so setPager must have been
		// called before the view is created.
		vp.setObjectForPosition(view, 0);

		// The arguments must carry "uid" and "type"; both are later compared with equals, so a
		// missing value would fail there.
		uid = getArguments().getString("uid");
		type = getArguments().getString("type");
		initView();

		try {
			// Network access runs off the main thread; getEnrollData reports through handler
			// message 0 in both modes.
			new Thread(getEnrollData).start();// 显示个人数据
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The hall list loads asynchronously and arrives as handler message 3.
		getHallData();
		return view;
	}

	private void initView() {
		// The footer is inflated on its own and attached with addFooterView, so its controls sit
		// after the last form row.
		foot_enroll = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_enroll, null);
		gridView = (NoScrollGridView) foot_enroll.findViewById(R.id.gridView);
		initGridView();

		btn_submit = (Button) foot_enroll.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeat taps only get a toast. A tap that passes Check shows the progress
				// dialog and starts the enroll thread, and handler message 1 or 2 dismisses the
				// dialog.
				if (!BtnClickUtils.isFastDoubleClick()) {
					if (Check()) {
						ProgressBarUtils.create(getActivity(), "报名中……",
								true);
						try {
							new Thread(enroll).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getActivity(), "请勿重复点击",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Found inside view, so onCreateView must assign view before calling initView.
		listView = (ListViewForScrollView) view
				.findViewById(R.id.list_exhibitors);
		listView.addFooterView(foot_enroll);

		listModel = new ArrayList<EditModel>();
		enrollList = new ArrayList<String>();
		if (uid.equals("")) {
			// New-mode rows. Each position here is the index used elsewhere: for example, 0 is the
			// country row filled by the chooser, 18 is the booked stand and 19 is the licence
			// code.
			String temp[] = { "*所属国别/地区:", "*参展商类型:",  "*联系人:", "*性别:", "*手机:",
					"*密码:", "座机:", "传真:", "邮箱:", "邮编:", "*中文名称:", "*英文名称:",
					"*企业职务:", "*中文地址:", "*英文地址:", "企业网址:", "*展馆名称:", "*参展内容:",
					"*预定展位:", "营业执照编码:", "企业类型:", "企业性质:" };
			enrollList = Arrays.asList(temp);
		} else {
			// 与下面读取、提交和检查所用的序号一一对应
			String temp[] = { "*姓名:", "*性别:", "*手机:", "*座机:", "*邮箱:", "*中文:",
					"*英文:", "*地址:", "*展馆名称:", "*展品:", "*标准展位:", "*净地面积:" };
			enrollList = Arrays.asList(temp);
		}

		// One model per label keeps listModel.size() equal to enrollList.size(), so index-based
		// reads stay in range for the active mode.
		for (int i = 0; i < enrollList.size(); i++) {
			EditModel model = new EditModel();
			model.setLabel(enrollList.get(i));
			model.setType("");
			listModel.add(model);
		}
		// 默认参展商类型
		dealers = "独立参展商";
		// 默认性别
		sexs = "男";
		// 默认展馆名称
		pavilions = "1馆:东北亚国家馆";
		// These placeholder values are sent as they are if the user never opens these selectors.
		dealertypes = "请选择";
		dealercharacters = "请选择";

		enrollAdapter = new ExhibitorsAdapter(getActivity(), listModel);
		// These listeners copy adapter selections into the fragment's fields for enroll to read,
		// and they leave listModel untouched.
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
		enrollAdapter
				.setDealercharacterListener(new ExhibitorsAdapter.DealercharacterListener() {

					@Override
					public void addDealercharacter(String dealercharacter) {
						dealercharacters = dealercharacter;
					}
				});
		
		enrollAdapter.setStandListener(new ExhibitorsAdapter.StandListener() {
			
			@Override
			public void addStand(String standType) {
				Fragment_exhibitors.this.standType=standType;
			}
		});
		
		// The country row opens ChooseCountryActivity with request code 0, and the listener's
		// argument is not used. The picked value comes back in onActivityResult case 0.
		enrollAdapter.setCountryListener(new ExhibitorsAdapter.CountryListener() {
			
			@Override
			public void setCountry(String countryProvince) {
				intent = new Intent(getActivity(),ChooseCountryActivity.class);
				intent.putExtra("aid", "");
				startActivityForResult(intent, 0);
			}
		});

		listView.setAdapter(enrollAdapter);
		// 展馆说明
		txt_introduce = (TextView) view.findViewById(R.id.txt_introduce);
		list_look = (ListViewForScrollView) foot_enroll
				.findViewById(R.id.list_look);

		// Review history exists only for a saved record, so the list is shown only in edit mode.
		if (uid.equals("")) {
			list_look.setVisibility(View.GONE);
		} else {
			list_look.setVisibility(View.VISIBLE);
		}

	}

	private void initGridView() {
		mGridViewAddImgAdapter = new GridImgAdapter(getActivity(), mPicList,
				"enroll");
		// The adapter reports its own changes to the list and the fragment adopts that list, so
		// later adds and submissions see them.
		mGridViewAddImgAdapter.setListListener(new GridImgAdapter.ListListener() {

			@Override
			public void changeList(ArrayList<Bitmap> list) {
				mPicList = list;
			}
		});
		gridView.setAdapter(mGridViewAddImgAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The add cell and an image cell both open the same picker, so tapping an existing
				// image adds another one instead of replacing it.
				if (position == parent.getChildCount() - 1) {// 添加图片按钮被点击
					showImagePickDialog(getActivity(), position);
				} else {// 图片被点击
					showImagePickDialog(getActivity(), position);
				}
			}
		});

	}

	public void showImagePickDialog(Activity activity, final int position) {
		LayoutInflater inflater = LayoutInflater
				.from(getActivity());

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.ispickimg, null);

		// 对话框
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		// setContentView comes after show() because an AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		dialog.show();
		dialog.setContentView(layout);

		TextView title = (TextView) layout.findViewById(R.id.txt_title);
		title.setText("选择获取图片方式");

		Button btn_photograph = (Button) layout
				.findViewById(R.id.btn_photograph);
		Button btn_album = (Button) layout.findViewById(R.id.btn_album);

		btn_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 拍照
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定照相保存目录
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(intentCamera, 2);

			}
		});
		btn_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 从图册中选择
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(i, 1);

			}
		});

	}

	/**
	 * 处理选择国别、相册选图和拍照的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are 0 for the country chooser, 1 for the gallery, 2 for the camera and 3
		// for a "data" bitmap extra.
		switch (requestCode) {
		case 0://参展商所属国别
			if (resultCode == Activity.RESULT_OK) {
				// The result is expected as "country province" separated by a space: "A B" gives
				// country A and province B. A result with no space yields a single element, so
				// reading temp[1] would throw.
				countryProvince=data.getExtras().getString("result");
				String temp[]=countryProvince.split(" ");
				country=temp[0];
				province=temp[1];
				// Row 0 displays the whole string, and it is the value Check tests for emptiness.
				listModel.get(0).setInputContent(countryProvince);
				enrollAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String imgFilePath = "";
				Uri uri = data.getData();
				// A content Uri has an authority, so its path is looked up through the DATA
				// column, while a file Uri's path is used directly. If the query finds no row, the
				// path stays "", the open fails, and the method returns without adding an image.
				if (!TextUtils.isEmpty(uri.getAuthority())) {// content uri需查询图片路径
					// 查询选择图片
					Cursor cursor = getActivity().getContentResolver().query(
							uri, null, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 光标移动至开头 获取图片路径
						if (cursor.moveToFirst()) {
							imgFilePath = cursor.getString(columnIndex);
							cursor.close();
						}
					}
				} else {
					imgFilePath = uri.getPath();
				}
				try {
					FileInputStream fis = new FileInputStream(imgFilePath);
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					// 缩放以减少内存占用
					bfo.inSampleSize = 4;
					zizhi_images1 = BitmapFactory.decodeStream(fis, null, bfo);
				} catch (FileNotFoundException e) {
					return;
				}
				mPicList.add(zizhi_images1);
				mGridViewAddImgAdapter.notifyDataSetChanged();
			}

			break;
		case 2:

			if (resultCode == Activity.RESULT_OK) {
				// This is the same fixed file the camera intent was told to write to.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				try {
					FileInputStream fis = new FileInputStream(temp.getPath());
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					// 缩放以减少内存占用
					bfo.inSampleSize = 4;
					zizhi_images1 = BitmapFactory.decodeStream(fis, null, bfo);
				} catch (FileNotFoundException e) {
					return;
				}
				mPicList.add(zizhi_images1);
				mGridViewAddImgAdapter.notifyDataSetChanged();
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				Bitmap bitmap = extras.getParcelable("data");
				Log.e("1233", String.valueOf(bitmap.getWidth()));
			}
			break;
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named head.jpg under path, creating the directory
	 * first, and does nothing if external storage is not mounted.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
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
	 * 报名
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 刷新适配器
				enrollAdapter.notifyDataSetChanged();
				ProgressBarUtils.cancel();
				txt_introduce.setText(Html.fromHtml("展馆说明:\n" + introduce));

				try {
					// 资质图片
					for (int i = 0; i < thumbArr.length(); i++) {
						Glide.with(getActivity())
								.load("http://zet.expo.example/"
										+ thumbArr.get(i))
								.asBitmap()
								.into(new SimpleTarget<Bitmap>() {
											@Override
											public void onResourceReady(
													Bitmap resource,
													GlideAnimation<? super Bitmap> glideAnimation) {
												// Each image arrives asynchronously and is appended
												// as it finishes, so grid order follows load
												// completion rather than server order.
												mPicList.add(resource);
												mGridViewAddImgAdapter.notifyDataSetChanged();
											}
										});
					}

					mGridViewAddImgAdapter.notifyDataSetChanged();

					List<String> list = new ArrayList<String>();
					// Runs length+1 times: i=0 adds the heading and each later i shows entry i-1,
					// so two reviews give three rows.
					for (int i = 0; i < lookArr.length() + 1; i++) {
						if (i == 0) {
							list.add("审核意见:");
						} else {
							JSONObject temp = lookArr.getJSONObject(i - 1);
							list.add(temp.getString("check_time") + " "
									+ temp.getString("check_status") + " "
									+ temp.getString("check_content"));
						}
					}
					list_look.setAdapter(new ArrayAdapter<String>(getActivity(),
							R.layout.listitem_text, list));
				} catch (Exception e) {

				}

				break;
			case 1:
				// 停止动画
				ProgressBarUtils.cancel();
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
				// When hosted as a standalone activity, it closes after 2000 ms so the toast stays
				// visible. Otherwise only the row text is cleared, while selector fields and
				// images are kept.
				if (type.equals("activity")) {
					// 延时
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getActivity().finish();
						}
					}, 2000);
				} else {
					for (int i = 0; i < listModel.size(); i++) {
						listModel.get(i).setInputContent("");
					}
					enrollAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// 停止动画
				ProgressBarUtils.cancel();
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();

				break;
			case 3:
				// The adapter receives the hall array, which is empty unless getHallData parsed a
				// response.
				enrollAdapter.setHallDataJson(hallData);
				enrollAdapter.notifyDataSetChanged();
				break;
			default:
				break;

			}
		}
	};

	Runnable enroll = new Runnable() {

		@Override
		public void run() {
			// New registrations and edits post to different endpoints.
			String enrollUrl = "";
			if (uid.equals("")) {
				enrollUrl = "http://zet.expo.example/?m=app&c=app_baoming&a=app_exhibitors_baoming";
			} else {
				enrollUrl = "http://zet.expo.example/?m=app&c=app_baoming&a=app_baoming_update";
			}
			HttpPost request = new HttpPost(enrollUrl);
			JSONObject enrollJson = new JSONObject();
			try {
				// Indices follow the label array of the active mode; for example, in new mode row
				// 2 is the contact and row 18 is the booked stand.
				if (uid.equals("")) {
					enrollJson.put("id", "");
					enrollJson.put("bm_language", "1");
					enrollJson.put("country", country);
					enrollJson.put("province", province);
					enrollJson.put("czs_type", dealers);
					enrollJson.put("name2", listModel.get(2).getInputContent());
					enrollJson.put("sex", sexs);// 默认男
					enrollJson.put("tel3", listModel.get(4).getInputContent());
					enrollJson.put("password1",
							listModel.get(5).getInputContent());
					enrollJson.put("tel4", listModel.get(6).getInputContent());
					enrollJson.put("fax", listModel.get(7).getInputContent());
					enrollJson.put("email", listModel.get(8).getInputContent());
					enrollJson
							.put("postal_code", listModel.get(9)
									.getInputContent());
					enrollJson.put("chinese_name2",
							listModel.get(10).getInputContent());
					enrollJson.put("english_name",
							listModel.get(11).getInputContent());
					enrollJson.put("job", listModel.get(12).getInputContent());
					enrollJson.put("sp_address2",
							listModel.get(13).getInputContent());
					enrollJson.put("sp_english_address", listModel.get(14)
							.getInputContent());
					enrollJson.put("website",
							listModel.get(15).getInputContent());
					enrollJson.put("ex_hall", pavilions);
					enrollJson.put("ex_goods",
							listModel.get(17).getInputContent());
					// With standType "1", row 18 goes out as ex_number and ex_area is blank; any
					// other value swaps the two fields.
					if(standType.equals("1")){
						enrollJson.put("ex_number",
								listModel.get(18).getInputContent());
						enrollJson.put("ex_area", "");
					}else{
						enrollJson.put("ex_number", "");
						enrollJson.put("ex_area",
								listModel.get(18).getInputContent());
					}
					
					enrollJson.put("sp_license_code", listModel.get(19)
							.getInputContent());
					enrollJson.put("sp_type", dealertypes);
					enrollJson.put("sp_property", dealercharacters);
				} else {
					// Edit mode sends both stand fields, from rows 10 and 11, without consulting
					// standType.
					enrollJson.put("id", uid);
					enrollJson.put("name2", listModel.get(0).getInputContent());
					enrollJson.put("sex", sexs);// 默认男
					enrollJson.put("tel3", listModel.get(2).getInputContent());
					enrollJson.put("tel4", listModel.get(3).getInputContent());
					enrollJson.put("email", listModel.get(4).getInputContent());
					enrollJson.put("chinese_name2",
							listModel.get(5).getInputContent());
					enrollJson.put("english_name",
							listModel.get(6).getInputContent());
					enrollJson.put("sp_address2",
							listModel.get(7).getInputContent());
					enrollJson.put("ex_hall", pavilions);
					enrollJson.put("ex_goods",
							listModel.get(9).getInputContent());
					enrollJson.put("ex_number",
							listModel.get(10).getInputContent());
					enrollJson.put("ex_area", listModel.get(11)
							.getInputContent());
				}

				enrollJson.put("from1", "3");

				/*
				 * 资质图片
				 */
				List<String> zizhiList = new ArrayList<String>();
				JSONArray zizhiJsonArray = new JSONArray();
				// Each bitmap becomes a quality-80 JPEG in Base64. Base64.DEFAULT inserts line
				// breaks, and a bitmap that throws is logged and skipped, so the array can be
				// shorter than mPicList.
				for (int i = 0; i < mPicList.size(); i++) {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						mPicList.get(i).compress(Bitmap.CompressFormat.JPEG,
								80, baos);
						byte[] bytes = baos.toByteArray();
						String zizhi_image = Base64.encodeToString(bytes,
								Base64.DEFAULT);
						zizhiList.add(zizhi_image);
					} catch (Exception e) {
						Log.v("myApp", "Some error came up");
					}
				}
				for (int i = 0; i < zizhiList.size(); i++) {
					zizhiJsonArray.put(zizhiList.get(i));
				}
				enrollJson.put("thumb", zizhiJsonArray);
				// The body is the raw JSON text encoded as UTF-8, not form fields.
				request.setEntity(new StringEntity(enrollJson.toString(),
						"UTF-8"));

				HttpResponse response = new DefaultHttpClient().execute(request);
				// 得到json字符串
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(strResult);
				recode = jsonObject.getString("code");
				message = jsonObject.getString("message");
				Log.e("1233", jsonObject.toString());
				// Code "200" posts 1, any other code posts 2 with the server's message, and any
				// exception posts 2 with a generic message. message is always set before the post,
				// so the handler reads a current value.
				if (recode.equals("200")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = "报名失败,请稍后重试";
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * 显示数据
	 */
	Runnable getEnrollData = new Runnable() {

		@Override
		public void run() {
			// Posts {"id": uid} and expects "desc", a "baoming" record and a "shenhe" review array
			// inside "data".
			String url = "http://zet.expo.example/?m=app&c=app_my_data&a=app_baoming_info";
			HttpPost request = new HttpPost(url);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", uid);
				request.setEntity(new StringEntity(jsonObject.toString(),
						"UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(request);
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(strResult);
				JSONObject data = json.getJSONObject("data");
				// A missing key throws, and the catch only logs, so no handler message is sent and
				// the form stays as built.
				introduce = data.getString("desc");

				// New mode clears every row. Edit mode copies row i from the matching "baoming"
				// key, and rows 1 and 8 also set sexs and pavilions so an unchanged resubmit keeps
				// them.
				for (int i = 0; i < listModel.size(); i++) {
					if (uid.equals("")) {
						listModel.get(i).setInputContent("");
					} else {
						if (i == 0) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"name2"));
						} else if (i == 1) {
							sexs = data.getJSONObject("baoming").getString(
									"sex");
							listModel
									.get(i)
									.setInputContent(
											data.getJSONObject("baoming")
													.getString("sex"));
						} else if (i == 2) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"tel3"));
						} else if (i == 3) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"tel4"));
						} else if (i == 4) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"email"));
						} else if (i == 5) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"chinese_name2"));
						} else if (i == 6) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"english_name"));
						} else if (i == 7) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"sp_address2"));
						} else if (i == 8) {
							pavilions = data.getJSONObject("baoming")
									.getString("ex_hall");
							listModel.get(i)
									.setInputContent(
											data.getJSONObject("baoming")
													.getString("ex_hall"));
						} else if (i == 9) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"ex_goods"));
						} else if (i == 10) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"ex_number"));
						} else if (i == 11) {
							listModel.get(i).setInputContent(
									data.getJSONObject("baoming").getString(
											"ex_area"));
						}
						// 资质图片
						thumbArr = data.getJSONObject("baoming").getJSONArray(
								"thumb");
					}
				}
				// 审核意见
				lookArr = data.getJSONArray("shenhe");
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * thumbArr holds edit-mode image paths that the handler loads, hallData holds the hall list
	 * for the adapter, and lookArr holds the review entries.
	 */
	private JSONArray thumbArr;
	private JSONArray hallData;
	private JSONArray lookArr;

	/**
	 * Returns false at the first failing rule after a toast, so rule order decides which message
	 * the user sees. New mode requires rows 0, 2, 4 (which must also pass the phone check), 5, 10
	 * to 14, 17 and 18, plus at least one image.
	 */
	private boolean Check() {
		if (uid.equals("")) {
			if (ValidateUtils.isEmpty(listModel.get(0).getInputContent())) {
				Toast.makeText(getActivity(), "国别地区不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(2).getInputContent())) {
				Toast.makeText(getActivity(), "联系人不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(4).getInputContent())) {
				Toast.makeText(getActivity(), "手机不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (!ValidateUtils.isPhone(listModel.get(4)
					.getInputContent())) {
				Toast.makeText(getActivity(), "手机号格式不对", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(5).getInputContent())) {
				Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(10)
					.getInputContent())) {
				Toast.makeText(getActivity(), "参展商中文名称不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(11)
					.getInputContent())) {
				Toast.makeText(getActivity(), "参展商英文名称不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(12)
					.getInputContent())) {
				Toast.makeText(getActivity(), "企业职务不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(13)
					.getInputContent())) {
				Toast.makeText(getActivity(), "企业中文地址不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(14)
					.getInputContent())) {
				Toast.makeText(getActivity(), "企业英文地址不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(17)
					.getInputContent())) {
				Toast.makeText(getActivity(), "参展内容不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(18)
					.getInputContent())) {
				Toast.makeText(getActivity(), "预定展位不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}else if (standType.equals("1") && ValidateUtils.isEmpty(listModel.get(18)
					.getInputContent())) {
				Toast.makeText(getActivity(), "标准展位不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (standType.equals("2") && ValidateUtils.isEmpty(listModel.get(18)
					.getInputContent())) {
				Toast.makeText(getActivity(), "净地面积不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}else if (mPicList.size()==0) {
				Toast.makeText(getActivity(), "资质图片不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}

		} else {
			// Edit mode requires rows 0 and 2 to 7, with row 2 passing the phone check, plus rows
			// 9, 10 and 11 and at least one image. Rows 1 and 8 come from selectors and are not
			// checked.
			if (ValidateUtils.isEmpty(listModel.get(0).getInputContent())) {
				Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(2).getInputContent())) {
				Toast.makeText(getActivity(), "手机不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (!ValidateUtils.isPhone(listModel.get(2)
					.getInputContent())) {
				Toast.makeText(getActivity(), "手机号格式不对", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(3).getInputContent())) {
				Toast.makeText(getActivity(), "座机不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(4).getInputContent())) {
				Toast.makeText(getActivity(), "邮箱不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(5).getInputContent())) {
				Toast.makeText(getActivity(), "单位中文名称不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(6).getInputContent())) {
				Toast.makeText(getActivity(), "单位英文名称不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(7).getInputContent())) {
				Toast.makeText(getActivity(), "单位地址不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(9).getInputContent())) {
				Toast.makeText(getActivity(), "单位展品不能为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(10)
					.getInputContent())) {
				Toast.makeText(getActivity(), "标准展位不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (ValidateUtils.isEmpty(listModel.get(11)
					.getInputContent())) {
				Toast.makeText(getActivity(), "净地面积不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}else if (mPicList.size()==0) {
				Toast.makeText(getActivity(), "资质图片不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}

	/*
	 * 展馆数据
	 */
	private void getHallData() {
		// Starts as an empty array and is replaced only when a response parses.
		hallData = new JSONArray();
		HttpUtils http = new HttpUtils();
		// Uses 2000 ms connect and read timeouts, a cache expiry of 10 and up to 10 retries.
		http.configTimeout(2000);// 超时时间
		http.configCurrentHttpCacheExpiry(10);// 缓存时间
		http.configSoTimeout(2000);// 获取数据的超时时间
		http.configRequestRetryCount(10);// 失败后重新访问次数
		http.send(HttpRequest.HttpMethod.GET,"http://zet.expo.example/?m=app&c=app_baoming&a=app_hall_list", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String data = responseInfo.result;
					// A null result or a parse error leaves hallData empty and sends no message.
					// onFailure does nothing either, so in both cases the adapter keeps whatever
					// hall data it already had.
					if(data!=null){
						JSONObject json = new JSONObject(data);
						hallData=json.getJSONArray("data");
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});

	}
}
