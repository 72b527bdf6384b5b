/*
 * Shows one material item and lets the user act on it. Each onResume reads the list item from the
 * intent extras, picks the status panels and buttons from type and approval, and starts a
 * background fetch of the full detail. When the detail arrives it fills the views and a horizontal
 * photo strip, and copies the photos into BitmapUtil's static lists, which are shared beyond this
 * class. Submit sends the update with the photo urls and sizes joined by commas, then closes the
 * screen on success. Edit and audit hand the loaded detail to other screens, so the detail must
 * arrive before any of the three buttons can proceed.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.ImageItemMDL;
import com.belrero.nmgjj.model.MaterialDetailMDL;
import com.belrero.nmgjj.model.MaterialListMDL;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.util.ImageLoadHelper;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.nmgjj.widget.HorizontalListView;
import com.belrero.util.JsonUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 素材详情
 */
public class MaterialDetailActivity extends BaseActivity {
	private static final int EDIT_REQUEST_CODE = 1;
	private MaterialDetailMDL detailMDL;
	/**
	 * type only drives setView. status starts from the list item and is set to "1" by submit; it
	 * is sent to the server and picks the toast in the upload task.
	 */
	private String type,status;// type:0/新增;1/待审;2/驳回;3/通过
	private MaterialListMDL.ResultList item;
	private LinearLayout ll_review_info, ll_status, ll_policemenName, ll_audit, ll_submit;
	private TextView tv_status, tv_name, tv_reviewTime, tv_more_context, tv_context, tv_title, tv_type,
			tv_policemenName, tv_createTime, tv_description, tv_photo_count;
	private HorizontalListView hlv_photo;
	private List<MaterialDetailMDL.Photos> photos;
	/**
	 * Read from the extras. With type "1" it shows the audit panel, and with type "2" it hides the
	 * submit area.
	 */
	private boolean approval = false;
	private Button btn_edit_again, btn_submit, btn_audit;
	private View view_name;
	private boolean isUpdate = false;
	/**
	 * Two decimals, e.g. 1536 bytes / 1024 gives "1.50".
	 */
	private DecimalFormat sizeFormat=new DecimalFormat("0.00");
	//图片路径接口所需参数
	private long allSize;
	private String photos_url,photoSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No data loads here; loadData runs in onResume, so coming back from another screen
		// fetches the detail again.
		setBaseContentLayout(R.layout.activity_material_detail);
		setTitle("素材详情");
		initView();
		initListener();
	}

	private void initView() {
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		ll_review_info = (LinearLayout) findViewById(R.id.ll_review_info);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_reviewTime = (TextView) findViewById(R.id.tv_reviewTime);
		tv_more_context = (TextView) findViewById(R.id.tv_more_context);
		tv_context = (TextView) findViewById(R.id.tv_context);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_policemenName = (TextView) findViewById(R.id.tv_policemenName);
		tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_photo_count = (TextView) findViewById(R.id.tv_photo_count);
		ll_policemenName = (LinearLayout) findViewById(R.id.ll_policemenName);
		view_name = findViewById(R.id.view_name);
		hlv_photo = (HorizontalListView) findViewById(R.id.hlv_photo);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		btn_edit_again = (Button) findViewById(R.id.btn_edit_again);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_audit = (LinearLayout) findViewById(R.id.ll_audit);
		btn_audit = (Button) findViewById(R.id.btn_audit);
	}

	private void initListener() {
		hlv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(MaterialDetailActivity.this, ReportGalleryActivity.class);
					// The strip has no adapter until setData, so photos is set by the time a click
					// comes. The "type" extra carries the photo count as a string, and id equals
					// position because getItemId returns position.
					intent.putExtra("type", String.valueOf(photos.size()));// 拿到的图片的条数
					intent.putExtra("position", position);
					intent.putExtra("ID", id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_more_context.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailMDL == null) {
					showShortToast("找不到对应素材");
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", detailMDL);
					openActivity(MaterialReviewDetialActivity.class, bundle);
				}
			}
		});
		btn_edit_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putBoolean("approval", approval);
				bundle.putString("mid",item.getMid());
				// Always true for the editor, whatever the isUpdate field holds.
				bundle.putBoolean("isUpdate",true);
				if (detailMDL != null) {
					bundle.putSerializable("item", detailMDL);
					// A RESULT_OK from the editor is relayed to this screen's caller, and this
					// screen then closes.
					openActivityForResult(MaterialEditActivity.class, bundle, EDIT_REQUEST_CODE);
				} else {
					showShortToast("找不到对应素材");
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the detail has come, photos is still null, so there is nothing to send yet.
				if (detailMDL == null) {
					showShortToast("找不到对应素材");
					return;
				}
				status="1";
				// The static Constants.status is set as well; the update task itself reads the
				// status field.
				Constants.status="1";
				updateMaterial();
			}
		});
		btn_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailMDL == null) {
					showShortToast("找不到对应素材");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("mid", item.getMid());
					bundle.putSerializable("item", detailMDL);
					openActivity(MaterialReviewActivity.class, bundle);
					// This screen closes once the review screen is opened.
					finish();
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Requires extras holding an "item"; type and approval choose the layout.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");
		approval = bundle.getBoolean("approval");
		isUpdate = bundle.getBoolean("isUpdate");
		item = (MaterialListMDL.ResultList) bundle.getSerializable("item");
		// The list item's fields fill the views first, so something shows while the detail loads;
		// setData later overwrites them.
		setView();
		tv_title.setText(item.getTitle());
		tv_description.setText(item.getDescription());
		// Shows the list item's type for now; setData replaces it with detailMDL.getTypeName().
		tv_type.setText(item.getType());
		tv_createTime.setText(item.getCreateTime());
		status=item.getStatus();
		// Each resume starts a new fetch.
		getMaterialDetail();
	}

	/**
	 * 根据type(0/新增;1/待审;2/驳回;3/通过)和approval设置界面
	 */
	private void setView() {
		// E.g. type "1" with approval true shows the status and audit panels and hides submit. A
		// type outside "0" to "3" leaves the layout's own visibility. btn_submit is made visible
		// only for "0"; for "2" without approval the submit area shows without it, leaving
		// edit-again.
		if ("0".equals(type)) {
			tv_status.setText("新增");
			tv_status.setBackgroundResource(R.drawable.ic_add_big);
			ll_status.setVisibility(View.GONE);
			ll_audit.setVisibility(View.GONE);
			ll_submit.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			ll_policemenName.setVisibility(View.GONE);
			view_name.setVisibility(View.GONE);
		} else if ("1".equals(type)) {
			tv_status.setText("待审");
			tv_status.setBackgroundResource(R.drawable.ic_pending_big);
			ll_policemenName.setVisibility(View.VISIBLE);
			view_name.setVisibility(View.VISIBLE);
			if (approval) {
				ll_submit.setVisibility(View.GONE);
				ll_status.setVisibility(View.VISIBLE);
				ll_audit.setVisibility(View.VISIBLE);
			} else {
				ll_status.setVisibility(View.VISIBLE);
				ll_submit.setVisibility(View.GONE);
				ll_audit.setVisibility(View.GONE);
			}
		} else if ("2".equals(type)) {
			tv_status.setText("驳回");
			tv_status.setBackgroundResource(R.drawable.ic_turn_down_big);
			ll_policemenName.setVisibility(View.VISIBLE);
			view_name.setVisibility(View.VISIBLE);
			if (approval) {
				ll_status.setVisibility(View.VISIBLE);
				ll_submit.setVisibility(View.GONE);
				ll_audit.setVisibility(View.GONE);
			} else {
				ll_status.setVisibility(View.VISIBLE);
				ll_submit.setVisibility(View.VISIBLE);
				ll_audit.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
			}
		} else if ("3".equals(type)) {
			tv_status.setText("通过");
			tv_status.setBackgroundResource(R.drawable.ic_pass_big);
			ll_status.setVisibility(View.VISIBLE);
			ll_submit.setVisibility(View.GONE);
			ll_audit.setVisibility(View.GONE);
			ll_policemenName.setVisibility(View.VISIBLE);
			view_name.setVisibility(View.VISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void setData() {
		// getReviewMsg must return a list, since size() is called on it.
		photos = detailMDL.getPhotos();
		List<MaterialDetailMDL.ReviewMsg> reviewMsg = detailMDL.getReviewMsg();
		getPhoto();
		if (reviewMsg.size() > 0) {
			ll_review_info.setVisibility(View.VISIBLE);
			// The last entry in the list is shown, e.g. index 2 of three messages.
			MaterialDetailMDL.ReviewMsg msg = reviewMsg.get(reviewMsg.size() - 1);
			tv_name.setText(msg.getName());
			tv_context.setText(msg.getContext());
			tv_reviewTime.setText(detailMDL.getReviewTime());
		} else {
			ll_review_info.setVisibility(View.GONE);
			tv_context.setText("暂无审批数据！");
		}
		tv_title.setText(detailMDL.getTitle());
		tv_type.setText(detailMDL.getTypeName());
		tv_policemenName.setText(detailMDL.getPolicemenName());
		tv_createTime.setText(detailMDL.getCreateTime());
		tv_description.setText(detailMDL.getDescription());
		tv_photo_count.setText("(共" + photos.size() + "张图片)");
		HLVAdapter adapter = new HLVAdapter();
		hlv_photo.setAdapter(adapter);
		// getPhoto runs a second time after the adapter is set. Each run clears and refills the
		// shared lists, so the result is the same, but all bitmaps are loaded twice.
		getPhoto();
	}

	/**
	 * Reads the activity's photos field directly; each setData builds a new adapter instead of
	 * notifying the old one.
	 */
	private class HLVAdapter extends BaseAdapter {

		public HLVAdapter() {
		}

		public int getCount() {
			return photos.size();
		}

		public MaterialDetailMDL.Photos getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View contentView, ViewGroup viewGroup) {
			if (contentView == null) {
				contentView = View.inflate(MaterialDetailActivity.this, R.layout.item_material_detail, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_size = (TextView) contentView.findViewById(R.id.tv_size);
				holder.iv_photo = (ImageView) contentView.findViewById(R.id.iv_photo);
				contentView.setTag(holder);

			}
			ViewHolder holder = (ViewHolder) contentView.getTag();
			MaterialDetailMDL.Photos photo = getItem(position);
			String photoUrl = photo.getUrl().replaceAll("\\\\", "");
			ImageLoader.getInstance().displayImage(photoUrl, holder.iv_photo,
					ImageLoadHelper.getInstance().getOptions(MaterialDetailActivity.this));
			// Size is in bytes. Below 512 the raw string gets "B". From 512 up to 524288 it is
			// shown in KB, e.g. 2048 gives "2.00KB". From 524288 up it is in MB, e.g. 786432 /
			// 1048576 gives "0.75MB".
			double size=Double.parseDouble(photo.getSize());

			if (size < 512) {
				holder.tv_size.setText(photo.getSize() + "B");
			} else if (size >= 512 && size < 1024* 512) {
				String  sizeStr=sizeFormat.format(size/1024);
				holder.tv_size.setText(sizeStr + "KB");
			} else if (size>=1024*512) {
				String  sizeStr=sizeFormat.format(size/1048576);
				holder.tv_size.setText(sizeStr + "MB");
			}
			return contentView;
		}

		class ViewHolder {
			TextView tv_size;
			ImageView iv_photo;
		}
	}

	/**
	 * 设置选中的图片
	 */
	private void getPhoto() {
		if (photos != null && photos.size() > 0) {
			// Both static lists are emptied so they mirror photos. They stay index-aligned with
			// each other, but a photo with a null url is skipped in both, so their indices can
			// then differ from photos.
			BitmapUtil.tempSelectBitmap.clear();
			BitmapUtil.selectBitmapSize.clear();
			for (int i = 0; i < photos.size(); i++) {
				MaterialDetailMDL.Photos photo = photos.get(i);
				if (photo.getUrl() != null) {
					// The bitmap is loaded on ImageLoader's own threads and set when it comes; until
					// then the gallery shows the photo from its url.
					final ImageItemMDL mdl = new ImageItemMDL();
					ImageLoader.getInstance().loadImage(photo.getUrl(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mdl.setBitmap(loadedImage);
						}
					});
					mdl.setImagePath(photo.getUrl());
					BitmapUtil.tempSelectBitmap.add(mdl);
					// The size must be a whole-number string here, while the adapter parses it as
					// a double.
					BitmapUtil.selectBitmapSize.add(Long.parseLong(photo.getSize()));
				}
			}

		}
	}

	/**
	 * 获取素材详情
	 */
	public void getMaterialDetail() {
		GetMaterialDetailTask getDetailTask = new GetMaterialDetailTask();
		getDetailTask.execute();
	}

	private class GetMaterialDetailTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Empty when no user is logged in.
		 */
		private String idCard;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected JSONObject doInBackground(String... params) {
			if (NmgJJApplication.getUserInfo() != null) {
				idCard = NmgJJApplication.getUserInfo().getIdCard();
			} else {
				idCard = "";
			}

			// The network call runs on the task's worker thread; item must already be set by
			// loadData.
			return new PoliceBusinessWS(MaterialDetailActivity.this).getMaterialDetail(item.getMid(), idCard);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Logged before canDispose; a null response (no network) logs as "null".
			LogUtil.logI("获取素材详情", "返回结果：" + result);
			// Only when JsonUtil.canDispose accepts the response is the detail parsed and shown;
			// otherwise detailMDL keeps its earlier value.
			if (JsonUtil.canDispose(result, MaterialDetailActivity.this)) {
				detailMDL = JsonUtil.fromJson(result, MaterialDetailMDL.class);
				setData();
			}
		}
	}

	/**
	 * 文件重新上传
	 */
	private void uploadMaterial() {
		// Sends the photos as a new upload with the current status; success closes the screen.
		uploadMaterialTask uploadTask= new uploadMaterialTask();
		uploadTask.execute();
	}

	private class uploadMaterialTask extends AsyncTask<Integer, String, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected JSONObject doInBackground(Integer... params) {
			getPhotoUrl();
			return new PoliceBusinessWS(MaterialDetailActivity.this).uploadMaterial(
					NmgJJApplication.getUserInfo().getIdCard(), item.getTitle(), item.getTypeId(), status,
					allSize+"", "0",
					item.getDescription(), photoSize, photos_url, "", "", "", "");
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			LogUtil.logI("素材上送", "素材上送结果：" + result);
			if (JsonUtil.canDispose(result, MaterialDetailActivity.this)) {
				// "0" reports a save. "1" reports a submit and also sets Constants.status.
				if ("0".equals(status)) {
					showShortToast("保存成功");
				} else if ("1".equals(status)) {
					showShortToast("提交成功");
					Constants.status="1";
				}
				finish();
			}
		}
	}

	/**
	 * 拼接图片url和大小,并计算总大小
	 */
	private void getPhotoUrl() {
		// Trace: sizes "100","250" with urls a,b give allSize 350, photos_url "a,b" and photoSize
		// "100,250". An empty list leaves 0 and two empty strings. photos must not be null; the
		// submit handler checks only detailMDL.
		allSize = 0;
		photos_url = "";
		photoSize="";
		if (photos.size() > 0) {
			for (int i = 0; i < photos.size(); i++) {
				//拿到每一个url
				MaterialDetailMDL.Photos individualMDL=photos.get(i);
				//累计每一个url对应的素材大小
				String size=individualMDL.getSize();
				allSize+=Long.parseLong(size);//获得总大小
				// The first entry has no leading comma; each later one is appended after a comma.
				if(i==0){
					photos_url = individualMDL.getUrl();
					photoSize=individualMDL.getSize();
				}else{
					photos_url += "," + individualMDL.getUrl();
					photoSize+=","+individualMDL.getSize();
				}
			}
		}
	}

	/**
	 * 素材更新
	 */
	private void updateMaterial() {
		updateMaterialTask updateTask = new updateMaterialTask();
		updateTask.execute();
	}

	private class updateMaterialTask extends AsyncTask<Integer, String, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(Integer... params) {
			getPhotoUrl();
			// Sends the mid plus title, typeId and description from the list item, not from
			// detailMDL; "0" and the four empty strings are fixed values.
			return new PoliceBusinessWS(MaterialDetailActivity.this).updateMaterial(item.getMid(),
					NmgJJApplication.getUserInfo().getIdCard(),
					item.getTitle(),item.getTypeId(),status,
					allSize+"","0",item.getDescription(),
					photoSize,photos_url,"","",
					"","");
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			LogUtil.logI("MaterialDetailActivity", "素材更新结果：" + result);
			if (JsonUtil.canDispose(result, MaterialDetailActivity.this)) {
				// The toast is always "提交成功", since this task is reached only through submit.
				showShortToast("提交成功");
				finish();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void clearData() {
		// Only the bitmap list is cleared, not selectBitmapSize. The screen then closes after 500
		// ms unless it is already finishing.
		BitmapUtil.tempSelectBitmap.clear();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					finish();
				}
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An editor result of RESULT_OK is passed up to this screen's caller; any other result
		// leaves this screen open.
		if (requestCode == EDIT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
