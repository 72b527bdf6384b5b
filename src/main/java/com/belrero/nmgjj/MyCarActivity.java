/*
 * Shows the signed-in user's bound cars in a list and lets the user unbind a car, look up a car's
 * violations, or pick a violation reminder plan for it. Each action runs as an AsyncTask against
 * the web-service classes, and the task updates carList, the adapter and the layout from
 * onPostExecute. The adapter reports row clicks through callback, which stores the row index in
 * position and the car id in id. The tasks read those fields later, so they act on whichever row
 * was clicked last. The list is reloaded on every onResume, so changes made in AddCarActivity show
 * up on return.
 */
package com.belrero.nmgjj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.adapter.CarAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.interfaces.AdapterCallback;
import com.belrero.nmgjj.model.CarIlleaglMDL;
import com.belrero.nmgjj.model.CarMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.webserver.IlleaglBusinessWS;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.widget.ScrollViewListView;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的车辆
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_add_car;
	private Button btn_band;
	private ScrollViewListView lv_my_car;
	/**
	 * Backing list shared by reference with carAdapter; it is changed in place (clear, addAll,
	 * remove) and never replaced, so the adapter keeps seeing the same list.
	 */
	private List<CarMDL> carList = new ArrayList<CarMDL>();
	private CarAdapter carAdapter;
	private FetchCarInfo fetchCarInfoTask;
	private CancelBindCar cancelBindCarTask;
	private UserInfoMDL user;
	/**
	 * Id of the car chosen for unbinding, set by the delete branch of callback and read by
	 * CancelBindCar.
	 */
	private String id;
	private LinearLayout ll_car1, ll_car2;
	private LinearLayout ll_layout;
	private TextView tv_count_car;
	private String[] wftxStrs;
	private String[] wftxNums;
	/**
	 * Reminder code from wftxNums, set when a reminder option is chosen and read by
	 * RemindTrafficViolation.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的车辆");
		setBaseContentLayout(R.layout.activity_my_car);
		// The two arrays are read together by index: wftxStrs holds the labels shown in the dialog
		// and wftxNums holds the code sent to the server.
		wftxStrs = getResources().getStringArray(R.array.array_wftx);
		wftxNums = getResources().getStringArray(R.array.array_wftx_num);
		dialogUtil = new ListDialogUtil();
		// init must run before setAdapter, because init is where carAdapter is created.
		init();
		lv_my_car.setAdapter(carAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate also refreshes the list when the user comes back
		// from AddCarActivity.
		fetchCar();
	}

	@Override
	public void init() {
		btn_add_car = (Button) findViewById(R.id.btn_add_car);
		btn_band = (Button) findViewById(R.id.btn_band);
		user = NmgJJApplication.getUserInfo();
		lv_my_car = (ScrollViewListView) findViewById(R.id.lv_my_car);
		ll_car1 = (LinearLayout) findViewById(R.id.ll_car1);
		ll_car2 = (LinearLayout) findViewById(R.id.ll_car2);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		tv_count_car = (TextView) findViewById(R.id.tv_count_car);
		carAdapter = new CarAdapter(MyCarActivity.this, carList, callback);
		setListener();
	}

	@Override
	public void setListener() {
		btn_add_car.setOnClickListener(this);
		btn_band.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_car) {
			openActivity(AddCarActivity.class);
		} else if (v.equals(btn_band)) {
			openActivity(AddCarActivity.class);
		}
	}

	private void fetchCar() {
		// A still-running fetch is cancelled before a new one starts; AsyncTask then calls
		// onCancelled instead of onPostExecute, so the older result never refills the list.
		if (fetchCarInfoTask != null
				&& fetchCarInfoTask.getStatus().equals(
						AsyncTask.Status.RUNNING)) {
			fetchCarInfoTask.cancel(true);
		}
		fetchCarInfoTask = new FetchCarInfo();
		fetchCarInfoTask.execute();
	}

	private void cancelBindCar() {
		if (cancelBindCarTask != null
				&& cancelBindCarTask.getStatus().equals(
						AsyncTask.Status.RUNNING)) {
			cancelBindCarTask.cancel(true);
		}
		cancelBindCarTask = new CancelBindCar();
		cancelBindCarTask.execute();
	}

	private Query queryTask;

	private void query() {
		if (queryTask != null
				&& queryTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			queryTask.cancel(true);
		}
		queryTask = new Query();
		queryTask.execute();
	}

	public static CarIlleaglMDL illMDL;

	class Query extends AsyncTask<String, String, JSONObject> {
		private String hphm, cartype, fdjh;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("违法查询中...", MyCarActivity.this);
			// The chosen car's plate, plate type and engine number are read on the UI thread
			// before the background call, using the row index stored in position.
			hphm = carList.get(position).getLicensePlate();
			cartype = carList.get(position).getLicensePlateTypeCode();
			fdjh = carList.get(position).getEngineNum();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			IlleaglBusinessWS illWS = new IlleaglBusinessWS(MyCarActivity.this);
			return illWS.fetchCarIlleagelInfo(NmgJJApplication.getUserInfo()
					.getId(), hphm, cartype, fdjh, "", "", "", "");
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			DialogHelper.closeIOSProgressDialog();
			// JsonUtil.canDispose decides whether the response is usable; when it returns false,
			// nothing further happens here.
			if (JsonUtil.canDispose(json, MyCarActivity.this)) {
				CarIlleaglMDL mdl = JsonUtil.fromJson(json, CarIlleaglMDL.class);
				// Three outcomes: a non-empty result opens the detail screen, an empty result
				// shows a toast, and a null model or null result list does nothing.
				if (mdl != null && mdl.getResult() != null
						&& mdl.getResult().size() != 0) {
					// The result is handed over through a static field on CarIlleaglActivity, not
					// through the intent; only the plate number goes into the extras.
					CarIlleaglActivity.mdl = mdl; // 返回结果
					Intent intent = new Intent();
					intent.setClass(MyCarActivity.this,
							CarIlleaglActivity.class);
					intent.putExtra("carnum", hphm);
					startActivity(intent);
				} else if (mdl != null && mdl.getResult() != null
						&& mdl.getResult().size() == 0) {

					DialogHelper.showTost(MyCarActivity.this, "该车辆暂无违法");

				}
			}
		}
	}

	class FetchCarInfo extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("查询中...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS mangerWS = new ManagementBusinessWS(
					MyCarActivity.this);
			// Cars are looked up by the user's id and phone, with the other filters passed as
			// null.
			return mangerWS.fetchCarInfo(user.getId(), null,
					user.getPhone(), null, null, null, null);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(json, MyCarActivity.this)) {
				List<CarMDL> list = JsonUtil.fromJson(json,
						new TypeToken<List<CarMDL>>() {
						}.getType());
				// The list is cleared even when the response holds no cars. In that case the
				// adapter is still notified, but the layout visibility is not changed.
				carList.clear();
				if (list != null && list.size() > 0) {
					ll_car1.setVisibility(View.VISIBLE);
					ll_car2.setVisibility(View.GONE);
					// The copied params keep the existing width and height and only change
					// gravity: with cars present, the block is pinned to the top.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ll_layout.getLayoutParams());
					params.gravity = Gravity.TOP;
					ll_layout.setLayoutParams(params);
					carList.addAll(list);
					// This is three minus the number of cars; with 1 car the text becomes "2辆车",
					// and with 4 cars count is -1 so the text is left as it was.
					int count = 3 - carList.size();
					if (count >= 0) {
						tv_count_car.setText(count + "辆车");
					}
				}
				carAdapter.notifyDataSetChanged();
			}
		}
	}

	class CancelBindCar extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("正在删除...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS mangerWS = new ManagementBusinessWS(
					MyCarActivity.this);
			return mangerWS.cancelBindCarInfo(user.getId(), id);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(json, MyCarActivity.this)) {
				Toast.makeText(MyCarActivity.this, "解除绑定车辆成功",
						Toast.LENGTH_SHORT).show();
				// The same index is removed from both carList and the application's cached car
				// list, so both lists must hold this car at the same position.
				carList.remove(position);
				NmgJJApplication.getUserInfo().getCarInfoResultList()
						.remove(position);
				carAdapter.notifyDataSetChanged();
				int count = 3 - carList.size();
				if (count >= 0) {
					tv_count_car.setText(count + "辆车");
				}
				// Once the last car is removed, the layout swaps to the empty view and the block
				// is centred.
				if (carList.size() <= 0) {
					ll_car1.setVisibility(View.GONE);
					ll_car2.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ll_layout.getLayoutParams());
					params.gravity = Gravity.CENTER;
					ll_layout.setLayoutParams(params);
				}
			} else {
				Toast.makeText(MyCarActivity.this, "解除绑定车辆失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Index of the row last clicked in the adapter; Query, CancelBindCar and
	 * RemindTrafficViolation read it when they run.
	 */
	int position;
	AdapterCallback callback = new AdapterCallback() {
		@Override
		public void onAdapterClick(int action, int position) {
			MyCarActivity.this.position = position;
			switch (action) {
			case CarAdapter.FLAG_DELETE:
				// The car is only unbound after the user confirms: id is stored now, and the
				// network call starts from the positive button.
				CarMDL mdl = carList.get(position);
				id = mdl.getId();

				String content = "您确定要解除绑定车辆？" + mdl.getFileCode();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyCarActivity.this);
				builder.setMessage(content);
				builder.setTitle("提示");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								cancelBindCar();
							}
						});
				builder.show();

				break;
			case CarAdapter.FLAG_WEIFA:
				// Query reads the car through position, which was set at the top of this callback.
				query();
				break;
			case CarAdapter.FLAG_WFTX:
				// The dialog's own item position picks the reminder option; the car is still the
				// one stored in the outer position field.
				dialogUtil.showListDialog(MyCarActivity.this, "违法提醒",
						wftxStrs, new ListDialogUtil.DialogClick() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id,
									final Dialog dialog) {
								// position is the chosen reminder option; the car is the one clicked in the list
								// wftxNums is indexed in step with wftxStrs, so the two string
								// arrays must have the same length and order.
								type = wftxNums[position];

								new RemindTrafficViolation().execute(wftxStrs[position]);
								dialog.dismiss();
							}
						});

				break;
			default:
				break;
			}
		}
	};

	private ListDialogUtil dialogUtil;

	class RemindTrafficViolation extends AsyncTask<String, String, JSONObject> {
		private String planName;

		@Override
		protected JSONObject doInBackground(String... params) {
			planName = params[0];
			ManagementBusinessWS mangerWS = new ManagementBusinessWS(
					MyCarActivity.this);
			// Reads carList on the background thread using the stored position.
			return mangerWS.remindTrafficViolation(NmgJJApplication
					.getUserInfo().getId(), carList.get(position).getId(), type);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// The chosen plan is shown only once the server has set it.
			if (JsonUtil.canDispose(json, MyCarActivity.this)) {
				// planName is the label chosen in the dialog and passed as the task's first
				// parameter; it is written into the car model so the row shows the new plan.
				carList.get(position).setPlanName(planName);
				carAdapter.notifyDataSetChanged();
			}
		}
	}
}
