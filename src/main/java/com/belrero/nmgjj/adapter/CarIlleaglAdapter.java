/*
 * Binds violation entries (CarIlleaglMDL.Wfinfo) to rows showing time, place, description, fine
 * and points. Any null field is shown as an empty string. The fine is prefixed with ¥ and the
 * points are suffixed with 分.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.model.CarIlleaglMDL;

import java.util.List;

/**
 * 车辆 违法列表
 */
public class CarIlleaglAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read at every getView, so the caller must refresh the adapter after changing it.
	 */
	private List<CarIlleaglMDL.Wfinfo> list;
	
	public CarIlleaglAdapter(Context context,List<CarIlleaglMDL.Wfinfo> list){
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_car_illeagl, null);
			viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tvAddress=(TextView)convertView.findViewById(R.id.tv_address);
			viewHolder.tvDetail=(TextView)convertView.findViewById(R.id.tv_detail);
			viewHolder.tvFkje=(TextView)convertView.findViewById(R.id.tv_fkje);
			viewHolder.tvWfjf=(TextView)convertView.findViewById(R.id.tv_wfjf);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Example: fkje "200" shows as "¥200" and wfjfs "3" shows as "3分". A null value in either
		// field shows "" with no prefix or suffix.
		CarIlleaglMDL.Wfinfo data=list.get(position);
//		违法时间
		viewHolder.tvTime.setText(data.getWfsj()==null?"":data.getWfsj());
//		违法地点
		viewHolder.tvAddress.setText(data.getWfdz()==null?"":data.getWfdz());
//		违法详细事项
		viewHolder.tvDetail.setText(data.getWfxwmc()==null?"":data.getWfxwmc());
//		罚款金额
		viewHolder.tvFkje.setText(data.getFkje()==null?"":"¥"+data.getFkje());
//		违法记分
		viewHolder.tvWfjf.setText(data.getWfjfs()!=null?data.getWfjfs()+"分":"");
		return convertView;
	}

	class ViewHolder{
//		处罚时间
		TextView tvTime;
//		处罚地点
		TextView tvAddress;
//		处罚详细
		TextView tvDetail;
//		罚款
		TextView tvFkje;
//		扣分
		TextView tvWfjf;
	}
}
