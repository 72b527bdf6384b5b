/*
 * Shows a read-only preview of a material report built on the previous screen and submits it to
 * the police business web service. onCreate binds the views and wires the listeners, then loadData
 * pulls a MaterialPreviewMDL from the intent extras, hides the status, audit, report-time and
 * reporter sections, and fills the text fields. Thumbnails come from the shared
 * BitmapUtil.tempSelectBitmap list and their byte sizes from the item's imageSizes, and both lists
 * are read by the same index. The submit button starts the update task or the upload task
 * depending on item.isUpdate(). On success the screen sets RESULT_OK and finishes.
 */
package com.belrero.nmgjj;

import android.app.Activity;
import android.content.Intent;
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

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.ImageItemMDL;
import com.belrero.nmgjj.model.MaterialDetailMDL;
import com.belrero.nmgjj.model.MaterialPreviewMDL;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.nmgjj.widget.HorizontalListView;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class MaterialPreviewActivity extends BaseActivity {
	private String TAG = "MaterialPreviewActivity";

	// 素材信息
	private TextView tv_title;// 标题
	private TextView tv_type;// 类型
	private TextView tv_policemenName;// 上报民警
	private TextView tv_createTime;// 上报时间
	private TextView tv_description;// 描述
	private TextView tv_photo_count;// 图片数量
	private HorizontalListView hlv_photo;// 图片列表
	private LinearLayout ll_status;// 素材状态布局
	private TextView tv_status;// 素材状态
	private TextView tv_name;// 审核人
	private TextView tv_reviewTime;// 审核时间
	private LinearLayout ll_audit;// 驳回状态布局隐藏部分
	private TextView tv_more_context;// 更多审核意见
	private TextView tv_context;// 审核意见
	private Button btn_audit;// 材料详情
	private LinearLayout ll_createTime;// 上报时间时间布局
	private LinearLayout ll_policemenName;// 上报民警布局
	private View view_time;// 上报时间分割线
	private View view_name;// 上报民警分割线
	private LinearLayout ll_submit;// 提交按钮布局
	private Button btn_edit_again;// 修改重新上报按钮
	private Button btn_submit;// 提交按钮

	/**
	 * Set once in loadData and then read by setData, the submit listener and both background
	 * tasks. A missing "item" extra leaves it null, and setData then fails at its first
	 * dereference.
	 */
	private MaterialPreviewMDL item;// 上一个页面传过来的素材预览实体类
	/**
	 * Always formats with two decimals, e.g. 2048 bytes become 2.00 in the KB branch of
	 * HLVAdapter.getView.
	 */
	private DecimalFormat sizeFormat = new DecimalFormat("0.00");//格式化图片大小
	/**
	 * Byte size of each selected image. Both tasks sum it into the total size they send, and the
	 * thumbnail adapter indexes it by row position.
	 */
	private List<Long> imageSizes;//选择的图片大小的列表
	/**
	 * Copied from item in setData and passed unchanged to both the upload call and the update
	 * call.
	 */
	private String photoSize;//图片大小列表
	private String photoUrl;
	private MaterialDetailMDL detailMDL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_material_detail);
		setTitle("\u7d20\u6750\u8be6\u60c5");
		// initView must run first because setView and setData use the view fields it assigns. The
		// listeners read item and imageSizes only when clicked, which is after loadData has set
		// them.
		initView();
		initListener();
		loadData();
	}

	//加载数据
	private void loadData() {
		Bundle bundle = getIntent().getExtras();
		item = (MaterialPreviewMDL) bundle.getSerializable("item");
		setView();
		setData();

	}

	//设置预览状态下各布局的显示
	private void setView() {
		// Fixed layout for preview mode. Only the submit area and its submit button are shown; the
		// status, audit, report-time and reporter rows and their divider views are hidden.
		ll_status.setVisibility(View.GONE);//素材状态布局隐藏
		ll_submit.setVisibility(View.VISIBLE);//素材提交布局显示
		btn_edit_again.setVisibility(View.GONE);//重新编辑按钮隐藏
		btn_submit.setVisibility(View.VISIBLE);//提交按钮显示
		ll_audit.setVisibility(View.GONE);//审核状态全部布局隐藏
		ll_createTime.setVisibility(View.GONE);//上报时间布局隐藏
		view_time.setVisibility(View.GONE);//上报时间布局下面的View隐藏
		ll_policemenName.setVisibility(View.GONE);//上报民警布局隐藏
		view_name.setVisibility(View.GONE);//上报民警布局下面的View隐藏
	}

	//设置数据
	private void setData() {
		imageSizes = item.getImageSizes();//图片大小列表
		photoSize = item.getPhotoSize();//图片大小
		photoUrl = item.getPhotoUrl();//图片接口用
		tv_title.setText(item.getTitle());// 标题
		tv_type.setText(item.getTypeStr());// 类型
		// The reporter name comes from the logged-in user's info, not from item, even though
		// setView hides this row.
		tv_policemenName.setText(NmgJJApplication.getUserInfo().getName());// 上报民警
		tv_description.setText(item.getDescription());// 描述
		// The count uses the size of the shared tempSelectBitmap list, which is the same list
		// HLVAdapter renders.
		tv_photo_count.setText("(\u5171" + BitmapUtil.tempSelectBitmap.size() + "\u5f20\u56fe\u7247)");// 图片数量
		//水平的listview的适配器
		HLVAdapter adapter = new HLVAdapter();
		hlv_photo.setAdapter(adapter);
	}

	private void initView() {
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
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
		ll_createTime = (LinearLayout) findViewById(R.id.ll_createTime);
		ll_policemenName = (LinearLayout) findViewById(R.id.ll_policemenName);
		view_time = findViewById(R.id.view_time);
		view_name = findViewById(R.id.view_name);
		tv_photo_count = (TextView) findViewById(R.id.tv_photo_count);
		hlv_photo = (HorizontalListView) findViewById(R.id.hlv_photo);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		btn_edit_again = (Button) findViewById(R.id.btn_edit_again);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_audit = (LinearLayout) findViewById(R.id.ll_audit);
		btn_audit = (Button) findViewById(R.id.btn_audit);
	}

	private void initListener() {
		// 水平HorizontalListView的点击事件
		hlv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery receives the image count as a string under "type", plus the tapped
				// position and the id. HLVAdapter.getItemId makes the id equal to the position.
				// Any exception while building or starting the intent is only printed.
				try {
					Intent intent = new Intent(MaterialPreviewActivity.this, ReportGalleryActivity.class);
					intent.putExtra("type", String.valueOf(imageSizes.size()));
					intent.putExtra("position", position);
					intent.putExtra("ID", id);
					intent.putExtra("isDeleteAble", false);//不能删除图片
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isUpdate chooses between updating an existing material by its id and uploading a
				// new one. Both paths sum the sizes the same way and send the same remaining
				// fields.
				if (item.isUpdate()) {
					updateMaterial();
				} else {
					uploadMaterial();
				}
			}
		});
	}
	
	/**报备素材(新增)**/
	private void uploadMaterial() {
		new uploadMaterialTask().execute();//异步任务
	}

	// 提交素材
	private class uploadMaterialTask extends AsyncTask<Integer, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("\u63d0\u4ea4\u4e2d...");
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			// The total size is the sum of imageSizes; e.g. sizes 1024 and 2048 are sent as
			// "3072". The fixed "1" and "0" arguments and the trailing empty strings are passed as
			// they are.
			long imagesize = 0;
			//遍历图片的大小
			for (int i = 0; i < imageSizes.size(); i++) {
				imagesize += imageSizes.get(i);
			}
			//提交素材的接口
			return new PoliceBusinessWS(MaterialPreviewActivity.this).uploadMaterial(NmgJJApplication.getUserInfo().getIdCard(), item.getTitle(), item.getType(),
					"1", String.valueOf(imagesize), "0", item.getDescription(), photoSize, photoUrl, "", "", "", "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog closes whatever the outcome. The screen reports success only when
			// JsonUtil.canDispose accepts the result.
			closeIOSProgressDialog();
			LogUtil.logI(TAG, "\u7d20\u6750\u63d0\u4ea4\u7ed3\u679c\uff1a" + result.toString());
			if (JsonUtil.canDispose(result, MaterialPreviewActivity.this)) {//结果是正确的
				showShortToast("\u63d0\u4ea4\u6210\u529f");
				// Constants.status is a shared global. It is set to "1" here after a new upload,
				// while MaterialReviewActivity sets "2" or "3" after a review.
				Constants.status = "1";//更新全局状态
				// RESULT_OK tells the calling screen that the submission went through before this
				// screen finishes.
				setResult(Activity.RESULT_OK);
				MaterialPreviewActivity.this.finish();
			}
		}
	}

	/**更新素材**/
	private void updateMaterial() {
		new updateMaterialTask().execute();
	}

	// 更新素材
	private class updateMaterialTask extends AsyncTask<Integer, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is opened through DialogHelper, but onPostExecute closes it with the
			// activity's own closeIOSProgressDialog.
			DialogHelper.showIOSProgressDialog("\u63d0\u4ea4\u4e2d...", MaterialPreviewActivity.this);
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			// Computes the same total as the upload task. The material id taken from item
			// identifies which record the service updates.
			long imagesize = 0;
			for (int i = 0; i < imageSizes.size(); i++) {
				imagesize += imageSizes.get(i);
			}
			return new PoliceBusinessWS(MaterialPreviewActivity.this).updateMaterial(item.getMaterialId(), NmgJJApplication.getUserInfo().getIdCard(),
					item.getTitle(), item.getType(), "1", String.valueOf(imagesize), "0", item.getDescription(), photoSize, photoUrl, "", "", "", "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			LogUtil.logI(TAG, "\u7d20\u6750\u66f4\u65b0\u7ed3\u679c\uff1a" + result.toString());
			// Unlike the upload path, a successful update leaves Constants.status unchanged.
			if (JsonUtil.canDispose(result, MaterialPreviewActivity.this)) {
				showShortToast("\u66f4\u65b0\u6210\u529f");
				setResult(Activity.RESULT_OK);
				MaterialPreviewActivity.this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 清空数据
	private void clearData() {
		// Empties the shared tempSelectBitmap list, then finishes the activity after 500 ms.
		BitmapUtil.tempSelectBitmap.clear();
		// 延迟关闭页面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The isFinishing check prevents a second finish if the screen was already closing
				// during the delay.
				if (!MaterialPreviewActivity.this.isFinishing()) {
					finish();
				}
			}
		}, 500);
	}
	
	/**
	 * Thumbnail adapter backed by the static tempSelectBitmap list. Each item id equals its
	 * position.
	 */
	private class HLVAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return BitmapUtil.tempSelectBitmap.size();
		}

		@Override
		public ImageItemMDL getItem(int position) {
			return BitmapUtil.tempSelectBitmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView==null){
				convertView = View.inflate(MaterialPreviewActivity.this, R.layout.item_material_detail, null);
				holder = new ViewHolder();
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ImageItemMDL itemMDL = getItem(position);
			holder.iv_photo.setImageBitmap(itemMDL.getBitmap());
			// Thresholds are multiples of 512. Below 512 the raw bytes are printed, e.g. 300 gives
			// 300.0B. From 512 up to 524288 the size is shown in KB, e.g. 2048 gives 2.00KB. From
			// 524288 up it is shown in MB, e.g. 1572864 gives 1.50MB. imageSizes must hold an
			// entry for every position in tempSelectBitmap.
			double size = Double.parseDouble(imageSizes.get(position)+"");
			if(size<512){
				holder.tv_size.setText(size+"B");
			}else if(size>=512 && size<512*1024){
				holder.tv_size.setText(sizeFormat.format(size/1024.0)+"KB");
			}else if(size>=512*1024){
				holder.tv_size.setText(sizeFormat.format(size/(1024.0*1024.0))+"MB");
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_photo;
			TextView tv_size;
		}
		
	}
}
