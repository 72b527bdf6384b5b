/*
 * Binds MapPointMDL entries to list rows showing name, phone and address. Each row has a location
 * icon that is shown only when the point has both coordinates. Null text fields are shown as
 * empty, so recycled rows never keep an earlier point's text.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.model.MapPointMDL;
import com.belrero.util.StringUtils;

import java.util.List;

/**
 * 网点列表适配器
 */
public class BswdAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read at every getCount and getView call, so changes the caller makes to the list appear
	 * after the adapter is told to refresh.
	 */
	private List<MapPointMDL> list;
	
	public BswdAdapter(Context context,List<MapPointMDL> list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created with a new row or taken back from the tag of a recycled one.
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_bswd, null);
			viewHolder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvPhone=(TextView)convertView.findViewById(R.id.tv_phone);
			viewHolder.tvAddress=(TextView)convertView.findViewById(R.id.tv_address);
			viewHolder.ivLocation=(ImageView)convertView.findViewById(R.id.iv_location);
			viewHolder.tvDistance=(TextView)convertView.findViewById(R.id.tv_distance);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		MapPointMDL data=list.get(position);
		// Null fields are set to "" rather than skipped, which clears text left in a recycled row.
		viewHolder.tvName.setText(data.getName()==null?"":data.getName());
		viewHolder.tvPhone.setText(data.getPhone()==null?"":data.getPhone());
		viewHolder.tvAddress.setText(data.getAddress()!=null?data.getAddress():"");
		// The icon is hidden when StringUtils.isEmpty reports either lat or lng as empty.
		if(StringUtils.isEmpty(data.getLat())||StringUtils.isEmpty(data.getLng())){
			viewHolder.ivLocation.setVisibility(View.GONE);
		}else{
			viewHolder.ivLocation.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		//名称
		TextView tvName;
		//电话
		TextView tvPhone;
		//地址
		TextView tvAddress;
		//距离
		TextView tvDistance;
		//跳转定位
		ImageView ivLocation;
	}
	
}
