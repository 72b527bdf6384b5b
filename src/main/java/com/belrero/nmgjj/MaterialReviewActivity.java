/*
 * Lets a reviewer approve or reject a material and shows its earlier review history. The intent
 * carries the material id under "mid" and a MaterialDetailMDL under "item". init reads both,
 * setData feeds the item's review messages to the history list, and setListener records the chosen
 * radio button in status. The review button requires both a status and non-empty opinion text,
 * then a background task sends the id, the reviewer's id card, the status and the opinion to the
 * web service. On success the shared Constants.status becomes "2" for a rejection or "3" for an
 * approval, and the screen closes.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.MaterialDetailMDL;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class MaterialReviewActivity extends BaseActivity {
	
	private RadioButton rb_pass; //通过单选按钮
	private RadioButton rb_turn_down; //驳回单选按钮
	private EditText et_content; //审核意见输入框
	private Button btn_review; //审核按钮
	private ImageView iv_refresh; // 刷新按钮 
	private ListView lv_review_history; //审核意见列表
	
	private String mid; // 从上一个页面传过来的id
	
	private MaterialDetailMDL item;//详情素材实体类
	
	/**
	 * Stays null until a radio button is checked, and the review button treats null as no choice
	 * made. The listeners only write on check, so the last checked button decides the value.
	 */
	private String status; // 审核结果状态 0表示驳回，1表示通过
	/**
	 * Read when the button is clicked, so the task sends the text as it was at that moment.
	 */
	private String context ; // 审核意见
	
	private List<MaterialDetailMDL.ReviewMsg> ReviewList ;//材料审核列表
	
	private MaterialReviewAdapter reviewAdapter; //材料审核适配器
	
	private ReviewMaterialDetailTask reviewTask; //材料审核异步任务
	private String materialId;//材料id
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_material_review);
		setTitle("\u7d20\u6750\u5ba1\u6838");
		loadFrame();
		// setData dereferences item and lv_review_history, which are both assigned in init, so
		// init must have run before this call.
		setData();
	}

	@Override
	public void init() {
		super.init();
		rb_pass = (RadioButton) findViewById(R.id.rb_pass);
		rb_turn_down = (RadioButton) findViewById(R.id.rb_turn_down);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_review = (Button) findViewById(R.id.btn_review);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		lv_review_history = (ListView) findViewById(R.id.lv_review_history);
		Bundle bundle = getIntent().getExtras();//接收上一个页面传过来的数据
		mid = bundle.getString("mid");
		// A missing "item" extra leaves item null, and setData then fails on getReviewMsg.
		item = (MaterialDetailMDL) bundle.getSerializable("item");//实体类
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		ReviewList = item.getReviewMsg();//材料审核列表
		reviewAdapter = new MaterialReviewAdapter();
		lv_review_history.setAdapter(reviewAdapter);
	}
	
	@Override
	public void setListener() {
		super.setListener();
		rb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					status = "1";
				}
			}
		});
		rb_turn_down.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					status = "0";
				}
			}
		});
		btn_review.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Trimming means an opinion made only of spaces counts as empty and is rejected by
				// the second check.
				context = et_content.getText().toString().trim();
				if(TextUtils.isEmpty(status)){
					showShortToast("\u8bf7\u9009\u62e9\u5ba1\u6838\u72b6\u6001\uff01");
					return;
				}
				if(TextUtils.isEmpty(context)){
					showShortToast("\u8bf7\u8f93\u5165\u5ba1\u6838\u610f\u89c1\uff01");
					return;
				}
				reviewMaterialDetail();
			}
		});
	}
	
	/**素材详情审核**/
	private void reviewMaterialDetail(){
		reviewTask = new ReviewMaterialDetailTask();
		reviewTask.execute();
	}
	/**素材审核异步任务**/
	private class ReviewMaterialDetailTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("\u6b63\u5728\u63d0\u4ea4...");
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs off the main thread and sends the status and opinion captured by the click
			// handler.
			return new PoliceBusinessWS(MaterialReviewActivity.this).reviewMaterialDetail(mid ,NmgJJApplication.getUserInfo().getIdCard(), status, context);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
				closeIOSProgressDialog();
				// The progress dialog closes whatever the outcome. Only an accepted result shows
				// the success toast, updates the shared status and finishes the screen.
				if (JsonUtil.canDispose(result, MaterialReviewActivity.this)) {
					showShortToast("\u63d0\u4ea4\u6210\u529f");
						// Maps the review choice onto the shared status: reject "0" gives "2", and
						// pass "1" gives "3".
						if ("0".equals(status)) { // 驳回
							Constants.status = "2";
						} else if ("1".equals(status)) { // 通过
							Constants.status = "3";
						}
						finish();
					}
				}
	}
	/**素材详情审核适配器**/
	private class MaterialReviewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ReviewList.size();
		}

		@Override
		public MaterialDetailMDL.ReviewMsg getItem(int position) {
			return ReviewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = View.inflate(MaterialReviewActivity.this, R.layout.item_material_review, null);
				holder = new ViewHolder();
				holder.iv_isreview = (ImageView) convertView.findViewById(R.id.iv_isreview);
				holder.tv_review_time = (TextView) convertView.findViewById(R.id.tv_review_time);
				holder.tv_review_status = (TextView) convertView.findViewById(R.id.tv_review_status);
				holder.tv_review_name = (TextView) convertView.findViewById(R.id.tv_review_name);
				holder.tv_review_context = (TextView) convertView.findViewById(R.id.tv_review_context);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MaterialDetailMDL.ReviewMsg  item = ReviewList.get(position);
			String status = item.getStatus();
			// Timeline icon by position. The first row gets ic_item_progress_1 with its connector
			// line shown. The last row gets ic_item_progress_2 with the line hidden. Middle rows
			// get ic_item_progress_2 with the line shown. With a single entry the first-row branch
			// wins, so its line stays visible.
			if(ReviewList.size()>0){
			if(position==0){
				holder.iv_isreview.setImageResource(R.drawable.ic_item_progress_1);
				holder.view_line.setVisibility(View.VISIBLE);
			}else if(position==ReviewList.size()-1){
				holder.iv_isreview.setImageResource(R.drawable.ic_item_progress_2);
				holder.view_line.setVisibility(View.GONE);
			}else{
				holder.iv_isreview.setImageResource(R.drawable.ic_item_progress_2);
				holder.view_line.setVisibility(View.VISIBLE);
			}
			}
			holder.tv_review_time.setText(item.getReviewTime());
			holder.tv_review_name.setText(item.getName());
			String context = item.getContext();
			// A null or empty opinion is replaced by placeholder text.
			if(TextUtils.isEmpty(context)){
				holder.tv_review_context.setText("\u6682\u65e0\u5ba1\u6838\u610f\u89c1");
			}else{
				holder.tv_review_context.setText(context);
			}
			// Only "1" counts as passed. Any other status, including null, is shown as rejected in
			// the reject color.
			if("1".equals(status)){//通过
				holder.tv_review_status.setText("\u901a\u8fc7");
				holder.tv_review_status.setTextColor(getResources().getColor(R.color.status_pass));
			}else{
				holder.tv_review_status.setText("\u9a73\u56de");
				holder.tv_review_status.setTextColor(getResources().getColor(R.color.status_turn_down));
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_isreview;//是否审核
			TextView tv_review_time;//审核时间
			TextView tv_review_status;//驳回，通过状态
			TextView tv_review_name;//审核人
			TextView tv_review_context;//审核意见
			View view_line;//灰色线
		}
		
	}
	

}
