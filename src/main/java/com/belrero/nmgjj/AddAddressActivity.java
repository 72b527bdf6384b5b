/*
 * Builds a form for adding a postal address and sends it to a web service. onCreate loads
 * provinces from CityDAL, moves one named province to the front, and loads the cities of whichever
 * province is first. Tapping the province or city text opens a list dialog, and a province choice
 * reloads the cities. The add button validates the fields, then runs the AddAddress task, which
 * sends the form plus the switch state and closes the screen on success.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.CityMDL;
import com.belrero.nmgjj.spl.CityDAL;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etName;
	private EditText etPhone;
	private EditText etZipcode;
	private EditText etAddress;
	private TextView tvProvice;
	private TextView tvCity;
	private Button btnAdd;
	private AddAddress addressTask;
	private ListDialogUtil dialogUtil;
	private CityDAL dal;
	private ImageView ivSwitch;
	/**
	 * Province and city records from CityDAL; provices and citys hold their names at the same
	 * indexes, so a dialog position maps straight back to a record.
	 */
	private List<CityMDL> proviceList = new ArrayList<CityMDL>();
	private List<CityMDL> cityList = new ArrayList<CityMDL>();
	private List<String> provices = new ArrayList<String>();
	private List<String> citys = new ArrayList<String>();
	/**
	 * Switch state sent with the address: 1 initially and with the off image, 0 with the on image.
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle("添加地址");
		this.setBaseContentLayout(R.layout.activity_add_address);

		dal = new CityDAL(this);
		dialogUtil = new ListDialogUtil();
		proviceList = dal.SelectProvince();

		// move Inner Mongolia to the top of the province list
		CityMDL m = null;
		int index = -1;
		// Keeps the index of the last matching name; if no province matches, index stays -1 and
		// the order is unchanged.
		for (int i = 0; i < proviceList.size(); i++) {

			CityMDL city = proviceList.get(i);
			if (city.getName().equals("内蒙古自治区")) {
				index = i;
				m = city;
			}

		}

		if (index != -1) {
			proviceList.remove(index);
			proviceList.add(0, m);
		}
		// Requires at least one province; the city list starts as the cities of the first
		// province, which is the moved one when it was found.
		cityList = dal.SelectByPcode(proviceList.get(0).getCode());
		provices = getProvices();
		citys = getCitys();
		// The name lists are filled before loadFrame, since init sets the two text views from the
		// first entry of each.
		this.loadFrame();
	}

	@Override
	public void setListener() {
		super.setListener();
		tvProvice.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		ivSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but a view equals at most one of these fields, so each
		// click runs one branch.
		if (v.equals(tvProvice)) {
			dialogUtil.showListDialog(this, "选择省份", provices,
					new ListDialogUtil.DialogClick() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id, Dialog dialog) {
							tvProvice.setText(provices.get(position));
							// Position indexes proviceList directly because provices was built
							// from it in the same order.
							cityList = dal.SelectByPcode(proviceList
									.get(position).getCode());
							citys = getCitys();
							// Resets the city to the first city of the new province; this requires
							// the province to have at least one city.
							tvCity.setText(citys.get(0));
							dialog.dismiss();
						}
					});
		}
		if (v.equals(tvCity)) {
			dialogUtil.showListDialog(this, "选择城市", citys,
					new ListDialogUtil.DialogClick() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id, Dialog dialog) {
							tvCity.setText(citys.get(position));
							dialog.dismiss();
						}
					});
		}
		if (v.equals(btnAdd)) {
			addAddress();
		}
		if (v.equals(ivSwitch)) {
			// Toggles between the two values: flag 1 becomes 0 and shows the on image, flag 0
			// becomes 1 and shows the off image; this value is sent as "0" or "1".
			switch (flag) {
			case 1:
				flag = 0;
				ivSwitch.setImageResource(R.drawable.img_switch_on);
				break;
			case 0:
				flag = 1;
				ivSwitch.setImageResource(R.drawable.img_switch_off);
				break;

			}
		}
	}

	/**
	 * Checks name, phone, zip code and address in that order; the first failing field gets focus
	 * and an error, and nothing is sent. Phone and zip code fail when their StringUtils check
	 * returns a non-null message.
	 */
	private void addAddress() {
		String name = etName.getText().toString().trim();
		if (name.isEmpty()) {
			etName.requestFocus();
			etName.setError("请输入收件人姓名！");
			return;
		}
		String phone = etPhone.getText().toString().trim();
		String error = StringUtils.isEligiblePhone(phone);
		if (error != null) {
			etPhone.requestFocus();
			etPhone.setError(error);
			return;
		}
		String zipcode = etZipcode.getText().toString().trim();
		String zipcodeerror = StringUtils.isZIPCode(zipcode);
		if (zipcodeerror != null) {
			etZipcode.requestFocus();
			etZipcode.setError(zipcodeerror);
			return;
		}
		String address = etAddress.getText().toString().trim();
		if (address.isEmpty()) {
			etAddress.requestFocus();
			etAddress.setError("请输入详细地址！");
			return;
		}

		// A running request is cancelled before a new one starts, so repeated taps do not run two
		// submissions at once.
		if (addressTask != null
				&& addressTask.getStatus() == AsyncTask.Status.RUNNING) {
			addressTask.cancel(true);
		}
		addressTask = new AddAddress();
		addressTask.execute();

	}

	@Override
	public void init() {
		super.init();
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etZipcode = (EditText) findViewById(R.id.et_zipcode);
		etAddress = (EditText) findViewById(R.id.et_address);
		ivSwitch = (ImageView) findViewById(R.id.iv_switch);
		tvProvice = (TextView) findViewById(R.id.tv_provice);
		tvCity = (TextView) findViewById(R.id.tv_city);
		btnAdd = (Button) findViewById(R.id.btn_add_address);
		tvProvice.setText(provices.get(0));
		tvCity.setText(citys.get(0));

	}

	/**
	 * Refills and returns the same list instance, so the field keeps its identity when assigned
	 * the result.
	 */
	private List<String> getProvices() {
		provices.clear();
		for (CityMDL city : proviceList) {
			provices.add(city.getName());
		}
		return provices;
	}

	/**
	 * Like getProvices, clears and refills citys in place from the current cityList.
	 */
	private List<String> getCitys() {
		citys.clear();
		for (CityMDL city : cityList) {
			citys.add(city.getName());
		}
		return citys;
	}

	/**
	 * Sends the address in the background. onPreExecute copies the field values on the UI thread
	 * and shows a progress dialog; doInBackground uses only those copies and flag.
	 */
	class AddAddress extends AsyncTask<String, String, JSONObject> {
		private String name;
		private String phone;
		private String zipcode;
		private String address;
		private String provice;
		private String city;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("添加地址中...");
			name = etName.getText().toString().trim();
			phone = etPhone.getText().toString().trim();
			zipcode = etZipcode.getText().toString().trim();
			address = etAddress.getText().toString().trim();
			provice = tvProvice.getText().toString().trim();
			city = tvCity.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS ws = new ManagementBusinessWS(
					AddAddressActivity.this);
			// The user id is an empty string when no user info is present; flag becomes its string
			// form, for example 1 becomes "1".
			return ws.addMailPostAddress(
					NmgJJApplication.getUserInfo() != null ? NmgJJApplication
							.getUserInfo().getId() : "", flag + "", name,
					phone, zipcode, address, provice, city);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// The progress dialog is closed in every case; only when JsonUtil.canDispose accepts
			// the result does the user see success and the screen finish, otherwise the form stays
			// open.
			if (JsonUtil.canDispose(result, AddAddressActivity.this)) {
				showShortToast("添加成功！");
				finish();
			}
		}
	}

}
