/*
 * Binds CarMDL entries to rows showing the plate, the inspection expiry, the count of pending
 * violations and the alert plan name. Three areas report taps to the AdapterCallback with a FLAG_*
 * value and the row position: delete, the violation count and the alert entry. The violation area
 * is clickable only when the count is above zero, and delete is hidden when only one car is
 * listed.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.interfaces.AdapterCallback;
import com.belrero.nmgjj.model.CarMDL;
import com.belrero.util.ObjectHelper;

import java.util.List;

/**
 * 车辆管理页面 适配器
 */
public class CarAdapter extends BaseAdapter {

	private Context mContext;
	private List<CarMDL> list;
	private AdapterCallback callback;
	
	/**
	 * Values passed as the flag argument of AdapterCallback.onAdapterClick.
	 */
	public static final int FLAG_DELETE = 1;
	public static final int FLAG_WEIFA = 2;
	public static final int FLAG_WFTX = 3;

	public CarAdapter(Context context,  List<CarMDL> list, AdapterCallback callback) {
		this.mContext = context;
		this.list = list;
		this.callback = callback;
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_car, null);
			holder.car_num = (TextView) convertView.findViewById(R.id.car_num);
			holder.check_date = (TextView) convertView.findViewById(R.id.check_date);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tvWftx = (TextView) convertView.findViewById(R.id.tv_wftx);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.rlDclwf = (RelativeLayout) convertView.findViewById(R.id.rl_dclwf);
			holder.rlWftx = (RelativeLayout) convertView.findViewById(R.id.rl_wftx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getCarInfoResultList() and its total_num must not be null for the count logic below.
		final CarMDL data = list.get(position);
		// Each field is set in both branches, so a recycled row keeps nothing of a previous car.
		if (!TextUtils.isEmpty(data.getLicensePlate())) {
			holder.car_num.setText(data.getLicensePlate());
		} else {
			holder.car_num.setText("");
		}
		if (!TextUtils.isEmpty(data.getEffectiveTime())) {
			holder.check_date.setText("检验有效期止：" + data.getEffectiveTime());
		} else {
			holder.check_date.setText("");
		}
        //显示车辆对应未处理信息
		if(!data.getCarInfoResultList().getTotal_num().isEmpty()) {
			// A non-empty total_num is shown as-is. The area gets a FLAG_WEIFA listener only when
			// ObjectHelper.Convert2Int turns it into a number above 0; otherwise the listener is
			// cleared so a recycled row cannot fire. Example: "0" shows 0 and the area is not
			// clickable.
			holder.tv_count.setText(data.getCarInfoResultList().getTotal_num());
			if(ObjectHelper.Convert2Int(data.getCarInfoResultList().getTotal_num())>0){
				holder.rlDclwf.setOnClickListener(new MyOnclick(position, FLAG_WEIFA));
			} else {
				holder.rlDclwf.setOnClickListener(null);
			}
		} else {
			holder.tv_count.setText("");
			holder.rlDclwf.setOnClickListener(null);
		}
		//删除按钮
		holder.iv_delete.setTag(position);
		// The listener carries this row's position as it is bound.
		holder.iv_delete.setOnClickListener(new MyOnclick(position, FLAG_DELETE));
		// Delete is hidden when only one car remains.
		if (list.size() <= 1){
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			holder.iv_delete.setVisibility(View.VISIBLE);
		}

		//违法提醒状态
		holder.tvWftx.setText(data.getPlanName());
		//违法提醒跳转
		holder.rlWftx.setOnClickListener(new MyOnclick(position,FLAG_WFTX));
		// rlWftx gets a FLAG_WFTX listener on every row, whatever the plan name is.
		return convertView;
	}

	class MyOnclick implements View.OnClickListener {

		private int position;
		private int flag;
		
		/**
		 * Takes its arguments as (position, flag), the reverse of AddressAdapter.MyClick.
		 */
		public MyOnclick(int position,int flag){
			this.position = position;
			this.flag = flag;
		}
		
		@Override
		public void onClick(View v) {
			// Passes the flag and the position to the callback given to the constructor, which
			// must not be null.
			callback.onAdapterClick(flag, position);
		}

	}

	class ViewHolder {

		TextView car_num; //车牌号
		TextView check_date;  //检验有效期止
		RelativeLayout rlDclwf;	//违法查询
		RelativeLayout rlWftx;	//违法提醒
		ImageView iv_delete;  //删除小车按钮
		TextView tv_count;  //待处理违法数量
		TextView tvWftx;	//违法提醒状态
	}

}
