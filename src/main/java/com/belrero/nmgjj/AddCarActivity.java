/*
 * Lets a logged-in user bind a vehicle to their account. The plate type is picked from a list that
 * FetchTypeUtil loads, the province prefix comes from a string-array resource, and the plate
 * number and engine digits are typed in. init wires the views, starts the type fetch and then
 * registers the click handlers. onClick validates the form and calls bind, which runs the Bind
 * AsyncTask. Bind snapshots the form on the UI thread, calls ManagementBusinessWS off the main
 * thread, and on success appends the car to the application's cached user info and closes the
 * screen.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.FetchTypeUtil;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.util.RegexUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddCarActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout rl_car_type;
	private TextView tv_car_type, tv_car_city;
	/**
	 * Display names for the type dialog; carTypeNum below holds the matching ids at the same
	 * indices, and both lists start empty until the fetch succeeds.
	 */
	private ArrayList<String> carType = new ArrayList<String>() {
		{
		}
	};
	private ArrayList<String> carTypeNum = new ArrayList<String>() {
		{
		}
	};

	private Button btn_bang_car;
	private EditText et_car_num;
	private EditText etFdjh;

	/**
	 * Province names from R.array.array_province, used both as dialog items and as the prefix of
	 * the plate string sent by Bind.
	 */
	String[] carCity;
	ListDialogUtil listDialogUtil;
	/**
	 * Taken once in init; Bind reads its id as the member id.
	 */
	private UserInfoMDL user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("添加车辆");
		setBaseContentLayout(R.layout.activity_add_car);
		init();
	}

	@Override
	public void init() {
		rl_car_type = (RelativeLayout) findViewById(R.id.rl_car_type);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_car_city = (TextView) findViewById(R.id.tv_car_city);
		btn_bang_car = (Button) findViewById(R.id.btn_bang_car);
		et_car_num = (EditText) findViewById(R.id.et_car_num);
		etFdjh = (EditText) findViewById(R.id.et_fdjh);
		carCity = getResources().getStringArray(R.array.array_province);
		listDialogUtil = new ListDialogUtil();
		user = NmgJJApplication.getUserInfo();
		DataTransferUtil.edittextUpperCase(etFdjh);
		DataTransferUtil.edittextUpperCase(et_car_num);

		// The fetch starts before the listeners exist, but it is asynchronous, so tapping the type
		// row before it returns shows whatever names have been added so far.
		fetchType();

		setListener();
	}

	private void fetchType() {
		FetchTypeUtil.getInstance(this).fetchcarnumType(
				new FetchTypeUtil.onFetchTypeCallback() {

					@Override
					public void onLoading() {
					}

					@Override
					public void onLoadFail() {
						// Retry closes the confirm dialog and calls fetchType again, issuing a
						// fresh request with a fresh callback.
						View.OnClickListener onClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogHelper.closeComfrimDialog();
								fetchType();
							}
						};

						// Cancel closes the dialog and finishes the activity, leaving the screen
						// without a type list.
						View.OnClickListener onCalcelListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogHelper.closeComfrimDialog();
								finish();
							}
						};
						DialogHelper.showComfrimDialog(AddCarActivity.this,
								"提示！", "获许数据失败，是否重新获取？", onClickListener,
								onCalcelListener);
					}

					@Override
					public void onFetchComplate() {

					}

					@Override
					public void onFetchTypeSuccess(List<TypeMDL> lists,
							String code) {
						// Only results tagged TYPE_CAR_NUM are used. Each entry adds its name and
						// its id in the same iteration, which keeps the two lists index-aligned.
						if (code.equals(FetchTypeUtil.TYPE_CAR_NUM)) {
							for (int i = 0; i < lists.size(); i++) {
								carType.add(lists.get(i).getName());
								carTypeNum.add(lists.get(i).getId());
							}
						}

					}

				});
	}

	@Override
	public void setListener() {
		rl_car_type.setOnClickListener(this);
		tv_car_city.setOnClickListener(this);
		btn_bang_car.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_car_type) {
			listDialogUtil.showListDialog(AddCarActivity.this, "车辆类型",
					carType, new ListDialogUtil.DialogClick() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id, Dialog dlg) {
							tv_car_type.setText(carType.get(position));
							// carTypeCode takes the id at the same position as the chosen name,
							// relying on the two lists staying index-aligned.
							carTypeCode = carTypeNum.get(position);
							dlg.dismiss();
						}
					});
		} else if (v.getId() == R.id.tv_car_city) {
			listDialogUtil.showListDialog(AddCarActivity.this, "车辆省份",
					carCity, new ListDialogUtil.DialogClick() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id, Dialog dlg) {
							tv_car_city.setText(carCity[position]);
							dlg.dismiss();
						}
					});
		} else if (v.getId() == R.id.btn_bang_car) {
			// A logged-out user is sent to the login screen and none of the checks run.
			if (NmgJJApplication.isLogin()) {
				String carTypeName = tv_car_type.getText().toString().trim();
				String carNum = et_car_num.getText().toString().trim();
				// The checks run in order: type code, non-empty plate, plate length, letters or
				// digits only, engine field non-empty, engine field exactly 4 characters. The
				// first one that fails reports and returns.
				if (TextUtils.isEmpty(carTypeCode)) {
					showShortToast("请选择车辆类型");
					return;
				} else if (TextUtils.isEmpty(carNum)) {
					showShortToast("请输入车牌号码");
					return;
				} else if (et_car_num.getText().toString().length() < 6) {
					et_car_num.requestFocus();
					et_car_num.setError("请输入正确的车牌号码");
					return;
				}

				if (!RegexUtils.checkNumOrAlphabet(carNum)) {
					et_car_num.requestFocus();
					et_car_num.setError("请输入正确的车牌号码");
					return;
				}

				if (etFdjh.getText().toString().trim().isEmpty()) {
					etFdjh.requestFocus();
					etFdjh.setError("请输入发动机号后四位");
					return;
				}

				// After trimming, "1234" passes, while "123" and "12345" both fail.
				if (etFdjh.getText().toString().trim().length() != 4) {
					etFdjh.requestFocus();
					etFdjh.setError("请输入正确的发动机号后四位");
					return;
				}
				bind();
			} else {
				openActivity(UserLoginActivity.class);
			}
		}
	}

	/**
	 * Holds "17" until the user picks a type, after which it holds the chosen id; Bind sends
	 * whatever value it has when the task starts.
	 */
	String carTypeCode = "17";
	private Bind bindTask;

	private void bind() {
		// A task still running is cancelled with interruption before a new one starts, so bindTask
		// only ever refers to the latest request. A cancelled AsyncTask gets onCancelled instead
		// of onPostExecute.
		if (bindTask != null && bindTask.getStatus() == AsyncTask.Status.RUNNING) {
			bindTask.cancel(true);
		}
		bindTask = new Bind();
		bindTask.execute();
	}

	/**
	 * The fields are filled in onPreExecute on the UI thread, so doInBackground never touches
	 * views.
	 */
	class Bind extends AsyncTask<String, String, JSONObject> {
		String memberId;
		String carType, hphm, fdjhBack4No;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("正在绑车");
			memberId = user.getId();
			carType = carTypeCode;
			// The plate is the province text joined directly to the typed number; province "X"
			// with "A12345" gives "XA12345".
			hphm = tv_car_city.getText().toString().trim()
					+ et_car_num.getText().toString().trim();
			fdjhBack4No = etFdjh.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS ws = new ManagementBusinessWS(AddCarActivity.this);
			JSONObject json = ws.bindCarInfo(memberId, carType, hphm,
					fdjhBack4No);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// The progress dialog closes first, whatever the response; only a response that
			// JsonUtil.canDispose accepts leads to the success path.
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(jsonObject, AddCarActivity.this)) {
				DialogHelper.showDialog(AddCarActivity.this, "绑定成功");
				// The car is built locally from the values that were sent and appended to the
				// application's user info, so the in-memory car list includes it after this screen
				// finishes.
				UserInfoMDL userInfo = new UserInfoMDL();
				UserInfoMDL.CarInfoResult carInfo = userInfo.new CarInfoResult();
				carInfo.setLicensePlate(hphm);
				carInfo.setLicensePlateTypeCode(carType);
				carInfo.setEngineNum(fdjhBack4No);
				carInfo.setFetched(false);
				NmgJJApplication.getUserInfo().getCarInfoResultList()
						.add(carInfo);
				finish();
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
