/*
 * Lists the review history of a material as read-only rows showing the review time, reviewer name
 * and opinion. loadData takes the MaterialDetailMDL passed under "item" and hands its review
 * messages to the adapter. It depends on init having bound lv_review_context before it runs.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.MaterialDetailMDL;

import java.util.List;

public class MaterialReviewDetialActivity extends BaseActivity {
	
	private MaterialDetailMDL item;
	private ListView lv_review_context;//审核意见列表
	private MaterialReviewDetailAdapter detailAdapter;//详情适配器
	private List<MaterialDetailMDL.ReviewMsg> detailList; //详情列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_material_turndown_detail);
		setTitle("\u5ba1\u6838\u8bb0\u5f55");
		loadFrame();
		loadData();
	}

	/**
	 * Needs lv_review_context from init. The adapter reads detailList directly, so entries appear
	 * in the order getReviewMsg returns them.
	 */
	private void loadData() {
		Bundle bundle = getIntent().getExtras();
		item = (MaterialDetailMDL) bundle.getSerializable("item");
		detailList = item.getReviewMsg();
		detailAdapter = new MaterialReviewDetailAdapter();
		lv_review_context.setAdapter(detailAdapter);
	}

	@Override
	public void init() {
		super.init();
		lv_review_context = (ListView) findViewById(R.id.lv_review_context);
	}

	/**
	 * 详情适配器
	 * */
	private class MaterialReviewDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailList.size();
		}

		@Override
		public MaterialDetailMDL.ReviewMsg getItem(int position) {
			return detailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and then reused through the ViewHolder in its tag. Unlike the
			// review screen, the opinion text is shown as is, with no placeholder for empty
			// values.
			if(convertView==null){
				convertView = View.inflate(MaterialReviewDetialActivity.this, R.layout.item_material_turndown_detail, null);
				holder = new ViewHolder();
				holder.tv_review_time = (TextView) convertView.findViewById(R.id.tv_review_time);
				holder.tv_review_name = (TextView) convertView.findViewById(R.id.tv_review_name);
				holder.tv_review_context = (TextView) convertView.findViewById(R.id.tv_review_context);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MaterialDetailMDL. ReviewMsg item = detailList.get(position);
			holder.tv_review_time.setText(item.getReviewTime());
			holder.tv_review_name.setText(item.getName());
			holder.tv_review_context.setText(item.getContext());
			return convertView;
		}
         
		class ViewHolder{
			TextView tv_review_time;//审核时间
			TextView tv_review_name;//审核民警
			TextView tv_review_context;//审核意见

		}
		
	}

}
