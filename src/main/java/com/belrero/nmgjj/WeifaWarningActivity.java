/*
 * Takes a plate string ("hphm") for the title and a serialized violation Record ("data") from the
 * launching intent. Pressing the agree button starts IllegalBillApply, which sends the user id
 * plus an identifier from the record. If the server returns an orderId, the activity opens
 * MyDealActivity and closes itself. FetchDrivingLicenceInfo looks up the user's licence through
 * ManagementBusinessWS; depending on the score it builds a WeifaNoticeDialog or opens
 * MyDealActivity directly. Each background task is kept in a field so that a running one is
 * cancelled before a new one starts.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.model.DrivingLicenceMDL;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.webserver.IllegalPaymentWS;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.widget.WeifaNoticeDialog;
import com.belrero.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章提醒页面
 */
public class WeifaWarningActivity extends BaseActivity {
	
	private Button btnAgree;
	/**
	 * Latest apply task, kept so that billApply can cancel a running one.
	 */
	private IllegalBillApply billTask;
	private CarResultFromQueryClassMDL.Record record;
	/**
	 * Latest licence lookup task, kept so that FetchDrivingLicence can cancel a running one.
	 */
	private FetchDrivingLicenceInfo fetchDrivingTask;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_weifa_warning);
		setTitle(getIntent().getStringExtra("hphm"));
		// The clbj field of this record decides which identifier IllegalBillApply sends.
		record = (CarResultFromQueryClassMDL.Record) getIntent().getSerializableExtra("data");
		initView();
		initListener();
	}

	private void initView() {
		btnAgree = (Button) findViewById(R.id.btn_agree);
	}

	private void initListener() {
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				billApply();

			}
		});
	}

	/**
	 * 申请违法代交
	 */
	private void billApply() {
		// Only a task in RUNNING state is cancelled. cancel(true) also interrupts its worker
		// thread, and AsyncTask then calls onCancelled instead of onPostExecute for that task.
		if (billTask != null && billTask.getStatus() == AsyncTask.Status.RUNNING)
			billTask.cancel(true);
		billTask = new IllegalBillApply();
		billTask.execute();
	}
	/**
	 * Uses the same cancel-then-restart pattern as billApply, applied to the licence lookup.
	 */
	private void FetchDrivingLicence() {
		if (fetchDrivingTask != null && fetchDrivingTask.getStatus() == AsyncTask.Status.RUNNING)
			fetchDrivingTask.cancel(true);
		fetchDrivingTask = new FetchDrivingLicenceInfo();
		fetchDrivingTask.execute();
	}
	class FetchDrivingLicenceInfo extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			ManagementBusinessWS ws = new ManagementBusinessWS(
					WeifaWarningActivity.this);
			// Identifies the user by the id, phone and ID card of the user info held in
			// NmgJJApplication.
			JSONObject result = ws.fetchDrivingLicenceInfo(NmgJJApplication.getUserInfo().getId(),NmgJJApplication.getUserInfo().getPhone(),NmgJJApplication.getUserInfo().getIdCard());
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// Results are used only if JsonUtil.canDispose accepts them and they parse into a
			// non-null DrivingLicenceMDL.
			if (JsonUtil.canDispose(result, WeifaWarningActivity.this)) {
				DrivingLicenceMDL info = JsonUtil.fromJson(result, DrivingLicenceMDL.class);
				// A score of 9 or more builds a WeifaNoticeDialog with the licence number and
				// score, and its agree callback continues to MyDealActivity. Example: score "12"
				// goes through the dialog, while score "3" opens MyDealActivity at once.
				if (info != null) {
					//计算积分
					int score = Integer.parseInt(info.getScore());
					//弹出提醒弹窗
					if(score >= 9){
						new WeifaNoticeDialog(WeifaWarningActivity.this, info.getNumber(), ""+score, new WeifaNoticeDialog.WeifaNoticeClickListener() {
							@Override
							public void agree() {
								openActivity(MyDealActivity.class);
								finish();
							}
						});
					}else {
						openActivity(MyDealActivity.class);
						finish();
					}

				}
			}
		}
	}
	/**
	 * 申请代交
	 */
	class IllegalBillApply extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog is closed in onPostExecute, whatever the result.
			showIOSProgressDialog("认罚中...");
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			String uid = NmgJJApplication.getUserInfo().getId();
			String clbj = record.getClbj();
			String car = "", sfzmhm = "";
			// When clbj is "0", the record's xh is sent as car; when it is "1", its jdsbh is sent
			// as sfzmhm. With any other clbj both are sent as empty strings.
			if ("0".equals(clbj)) {
				car = record.getXh();
			} else if ("1".equals(clbj)) {
				sfzmhm = record.getJdsbh();
			}
			IllegalPaymentWS ws = new IllegalPaymentWS(WeifaWarningActivity.this);
			JSONObject result = ws.illegalBillApply(uid, car, sfzmhm);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// On a success status, orderId is read from the "data" object and kept in the field.
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					JSONObject jsonObject = result.getJSONObject("data");
					orderId = jsonObject.getString("orderId");
					// An empty orderId is treated as failure even when the status reports success.
					if(!TextUtils.isEmpty(orderId)){
						showShortToast("认罚成功");
						openActivity(MyDealActivity.class);
						finish();
					}else {
						showShortToast("违法认罚失败，请稍后重试");
					}
				} catch (JSONException e) {
					// A malformed reply is only printed to the log; no toast is shown and the
					// activity stays open.
					e.printStackTrace();
				}
			} else {
				// The server's "msg" goes to the log, while the user sees a generic failure toast.
				LogUtil.logE("WeifaWarningActivity",JsonUtil.GetString(result, "msg"));
				showShortToast("认罚失败");
			}
		}
	}
}
