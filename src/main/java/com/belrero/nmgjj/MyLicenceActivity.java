/*
 * Loads the signed-in user's driving licence from the server each time the screen resumes and
 * fills in its fields. The button for adding a licence stays until a licence comes back. When the
 * response parses into a model, the button is hidden and the detail block is shown. The fetch is
 * sent with the user's id, phone and ID card number from the application's stored user.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.DrivingLicenceMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

/**
 * 
 * 我的驾驶证
 */
public class MyLicenceActivity extends BaseActivity implements View.OnClickListener {
	private UserInfoMDL user;
	private FetchDrivingLicenceInfo fetchDrivingTask;
	private Button btnMyLicense;
	private LinearLayout llShowLicense;
	private TextView license_num;
	private TextView license_statu;
	private TextView permit_car;
	private TextView total_score;
	private TextView vertify_date;
	private TextView license_effective_date;
	private TextView next_full_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的驾驶证");
		setBaseContentLayout(R.layout.activity_my_license);
		// init also reads the stored user, which the fetch started in onResume depends on.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume reloads the licence after returning from
		// AddDrivingLicenceActivity.
		FetchDrivingLicence();
	}

	@Override
	public void init() {
		license_num = (TextView) findViewById(R.id.license_num);
		license_statu = (TextView) findViewById(R.id.license_statu);
		permit_car = (TextView) findViewById(R.id.permit_car);
		total_score = (TextView) findViewById(R.id.total_score);
		vertify_date = (TextView) findViewById(R.id.vertify_date);
		license_effective_date = (TextView) findViewById(R.id.license_effective_date);
		next_full_date = (TextView) findViewById(R.id.next_full_date);

		btnMyLicense = (Button) findViewById(R.id.btn_my_license);
		llShowLicense = (LinearLayout) findViewById(R.id.ll_show_license);

		btnMyLicense.setOnClickListener(this);

		user = NmgJJApplication.getUserInfo();
	}

	private void FetchDrivingLicence() {
		// Any fetch still running is cancelled before a new one starts, so only the latest
		// request's onPostExecute updates the views.
		if (fetchDrivingTask != null
				&& fetchDrivingTask.getStatus().equals(
						AsyncTask.Status.RUNNING)) {
			fetchDrivingTask.cancel(true);
		}
		fetchDrivingTask = new FetchDrivingLicenceInfo();
		fetchDrivingTask.execute();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(btnMyLicense)) {
			openActivity(AddDrivingLicenceActivity.class);
		}
	}

	class FetchDrivingLicenceInfo extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("正在查询驾驶证...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS mangerWS = new ManagementBusinessWS(
					MyLicenceActivity.this);
			return mangerWS.fetchDrivingLicenceInfo(user.getId(),
					user.getPhone(), user.getIdCard());
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(json, MyLicenceActivity.this)) {
				DrivingLicenceMDL mdl = JsonUtil.fromJson(json,
						DrivingLicenceMDL.class);
				// A null model leaves the screen unchanged, so the add button stays visible.
				if (mdl != null) {
					btnMyLicense.setVisibility(View.GONE);
					llShowLicense.setVisibility(View.VISIBLE);
					// The licence number goes through StringUtils.getPrivateIdcard before it is
					// displayed, rather than being shown as received.
					license_num.setText(StringUtils.getPrivateIdcard(mdl
							.getNumber()));
					// Only the status is null-checked, so a null status leaves whatever text the
					// view already had.
					if (mdl.getStatus() != null) {
						license_statu.setText(mdl.getStatus());
					}
					permit_car.setText(mdl.getDriveType());
					total_score.setText(mdl.getScore());
					vertify_date.setText(mdl.getCensorTime());
					license_effective_date.setText(mdl.getEffectiveTime());
					next_full_date.setText(mdl.getClearTime());
				}
			}
		}
	}
}
