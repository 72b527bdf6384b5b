/*
 * Lets a logged-in user bind a driving licence by entering the licence number and the first-issue
 * date. onCreate runs init to wire the views and listeners, then initDatePicker to prefill today's
 * date and create customDatePicker1. The date field and the calendar icon both call show on that
 * picker, so it must exist before either can be clicked. The bind button validates the form and
 * runs the Bind AsyncTask, which sends the data through ManagementBusinessWS and, on success,
 * stores the licence number in the cached user info and closes the screen.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.RegexUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.widget.CustomDatePicker;
import com.belrero.nmgjj.widget.calendar.views.GridCalendarView;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AddDrivingLicenceActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText etLicenceNum;
	private EditText etFirstTime;
	private ImageView ivDay;
	private Button btnBangLicence;
	private UserInfoMDL user;
	private CustomDatePicker customDatePicker1;
	private LinearLayout llShowDate;

	private GridCalendarView gv_calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("添加驾驶证");
		setBaseContentLayout(R.layout.activity_add_licence);
		init();

		// Runs after init, so the click listeners are registered before customDatePicker1 exists;
		// a click that arrives in between would reach a null picker.
		initDatePicker();
	}

	@Override
	public void init() {
		ivDay = (ImageView) findViewById(R.id.iv_day);
		etLicenceNum = (EditText) findViewById(R.id.et_licence_num);
		etFirstTime = (EditText) findViewById(R.id.et_first_time);
		btnBangLicence = (Button) findViewById(R.id.btn_bang_licence);
		llShowDate = (LinearLayout) findViewById(R.id.ll_show_date);
		user = NmgJJApplication.getUserInfo();
		gv_calendar = (GridCalendarView) findViewById(R.id.gv_calendar);

		DataTransferUtil.edittextUpperCase(etLicenceNum);
		setListener();
	}

	@Override
	public void setListener() {
		btnBangLicence.setOnClickListener(this);
		etFirstTime.setOnClickListener(this);
		gv_calendar.setOnClickListener(this);
		ivDay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched against the stored view fields rather than by id; the date field and
		// the icon share the same action.
		if (v.equals(btnBangLicence)) {
			// A logged-out user is sent to login and the form is not checked.
			if (NmgJJApplication.isLogin()) {
				String licenceNum = etLicenceNum.getText().toString().trim();
				String firsttime = etFirstTime.getText().toString().trim();
				// The checks are an empty number, then any character other than a letter or digit
				// per RegexUtils, then an empty date. Each failure shows a toast and stops.
				if (TextUtils.isEmpty(licenceNum)) {
					showShortToast("请输入驾驶证号");
					return;
				} else {
					if (!RegexUtils.checkNumOrAlphabet(licenceNum)) {
						showShortToast("驾驶证号输入格式有误");
						return;
					}
				}

				if (TextUtils.isEmpty(firsttime)) {
					showShortToast("请输入首次领取驾驶证的时间");
					return;
				}
				bind();
			} else {
				openActivity(UserLoginActivity.class);
			}
		} else if (v.equals(etFirstTime)) {
			customDatePicker1.show(etFirstTime.getText().toString());
		} else if (v.equals(ivDay)) {
			customDatePicker1.show(etFirstTime.getText().toString());
		}

	}

	private Bind bindTask;

	private void bind() {
		if (bindTask != null && bindTask.getStatus() == AsyncTask.Status.RUNNING) {
			bindTask.cancel(true);
		}
		bindTask = new Bind();
		bindTask.execute();
	}

	/**
	 * Like the car binding task, it copies the form values on the UI thread before the background
	 * call.
	 */
	class Bind extends AsyncTask<String, String, JSONObject> {
		String memberId;
		String jszh, firstTime;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("正在绑定驾驶证");
			memberId = user.getId();
			jszh = etLicenceNum.getText().toString().trim();
			firstTime = etFirstTime.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS ws = new ManagementBusinessWS(
					AddDrivingLicenceActivity.this);
			// The fourth argument is passed as null here.
			JSONObject json = ws.bindDrivingLicence(memberId, jszh, firstTime,
					null);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			closeIOSProgressDialog();
			// Only the licence number is written back to the cached DrivingLicenceInfoResult; the
			// first-issue date is sent but not kept locally.
			if (JsonUtil.canDispose(jsonObject, AddDrivingLicenceActivity.this)) {
				DialogHelper.showDialog(AddDrivingLicenceActivity.this, "绑定成功");
				NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult()
						.setJszh(jszh);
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

	private void initDatePicker() {
		// Today is formatted as "yyyy-MM-dd HH:mm" with Locale.CHINA, and split(" ")[0] keeps only
		// the yyyy-MM-dd part for the field.
		String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA).format(new Date());
		etFirstTime.setText(nowDate.split(" ")[0]);
		// The selectable range runs from the fixed start string to the current minute. The handler
		// also drops the time part, so the field only ever holds the date portion of what the
		// picker returns.
		customDatePicker1 = new CustomDatePicker(this,
				new CustomDatePicker.ResultHandler() {
					@Override
					public void handle(String time) {
						etFirstTime.setText(time.split(" ")[0]);
					}
				}, "1950-01-01 00:00", nowDate);
		customDatePicker1.showSpecificTime(false);
		customDatePicker1.setIsLoop(false);

	}

}
