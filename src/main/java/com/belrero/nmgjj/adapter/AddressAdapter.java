/*
 * Binds a list of AddressMDL entries to rows showing consignee, phone, the full address and a
 * default marker. Each row has default, edit and delete areas plus an add-address button. Every
 * tap goes to the shared AdapterCallback as a FLAG_* value with the row position, and the caller
 * acts on it. The add button appears only under the last row.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.interfaces.AdapterCallback;
import com.belrero.nmgjj.model.AddressMDL;

import java.util.List;

/**
 * 用户地址列表适配器
 */
public class AddressAdapter extends BaseAdapter {

	/**
	 * Callback positions index into this list, so the caller must resolve them against the same
	 * list.
	 */
	private List<AddressMDL> list;
	private Context context;

	/**
	 * May be null; taps are then ignored (checked in MyClick).
	 */
	private AdapterCallback callback;

	// 设置默认地址
	public final static int FLAG_DEFAULT = 1;
	// 编辑地址
	public final static int FLAG_EDIT = 2;
	// 删除地址
	public final static int FLAG_DELETE = 3;
	// 最后一个添加地址按钮
	public final static int FLAG_ADDADDRESS = 4;

	public AddressAdapter(List<AddressMDL> list, Context context, AdapterCallback callback) {
		this.list = list;
		this.context = context;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the row's root layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_address, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.llDefault = (LinearLayout) convertView.findViewById(R.id.ll_default);
			viewHolder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			viewHolder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			viewHolder.ivDefault = (ImageView) convertView.findViewById(R.id.iv_default);
			viewHolder.btnAddAddress = (Button) convertView.findViewById(R.id.btn_add_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AddressMDL data = list.get(position);
		//显示填充内容
		viewHolder.tvName.setText(data.getConsignee()!=null?data.getConsignee():"");
		viewHolder.tvPhone.setText(data.getPhone()!=null?data.getPhone():"");
		// Null parts become "" before they are joined. Example: province "A", a null city and
		// address "B" give "AB".
		viewHolder.tvAddress.setText((data.getProvince()!=null?data.getProvince():"") + (data.getCity()!=null?data.getCity():"") + (data.getAddress()!=null?data.getAddress():""));
		//设置显示默认地址或设置为默认地址
		if(data.getIsDefault().equals("0")){
			// isDefault equal to "0" marks the default address: the label is shown and the radio
			// is checked. Any other value hides the label and unchecks the radio. getIsDefault
			// must not be null here.
			viewHolder.tvDefault.setVisibility(View.VISIBLE);
			viewHolder.ivDefault.setImageResource(R.drawable.icon_radio_checked);
		}else{
			viewHolder.tvDefault.setVisibility(View.GONE);
			viewHolder.ivDefault.setImageResource(R.drawable.icon_radio_unchecked);
		}
		//设置最后一个添加按钮
		if (position == list.size() - 1) {
			// The add button shows only on the last row, and is hidden when the list holds exactly
			// 5 entries. Example: with 3 addresses it shows on row 2; with 5 it shows nowhere.
			if (list.size() == 5) {
				viewHolder.btnAddAddress.setVisibility(View.GONE);
			}else{
				viewHolder.btnAddAddress.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.btnAddAddress.setVisibility(View.GONE);
		}
		// New listeners are made on every bind, so a recycled row reports the position it now
		// shows, not the position it showed before.
		viewHolder.llDefault.setOnClickListener(new MyClick(FLAG_DEFAULT, position));
		viewHolder.llEdit.setOnClickListener(new MyClick(FLAG_EDIT, position));
		viewHolder.llDelete.setOnClickListener(new MyClick(FLAG_DELETE, position));
		viewHolder.btnAddAddress.setOnClickListener(new MyClick(FLAG_ADDADDRESS, position));
		return convertView;
	}

	class ViewHolder {
		// 收货人
		TextView tvName;
		// 收货人电话号码
		TextView tvPhone;
		// 是否是默认地址
		TextView tvDefault;
		// 收货地址
		TextView tvAddress;
		// 区域：默认地址
		LinearLayout llDefault;
		// 区域：编辑
		LinearLayout llEdit;
		// 区域：删除
		LinearLayout llDelete;
		// 是否为默认地址图标
		ImageView ivDefault;
		// 添加地址按钮
		Button btnAddAddress;
	}

	/**
	 * Carries one FLAG_* value and a row position, both fixed when the row is bound.
	 */
	class MyClick implements View.OnClickListener {

		private int flag;
		private int position;

		public MyClick(int flag, int position) {
			this.flag = flag;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (callback != null) {
				callback.onAdapterClick(flag, position);
			}
		}

	}
}
