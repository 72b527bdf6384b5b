/*
 * Shows one traffic violation record from the launching intent, lets the user apply for its fine
 * bill, then hands over to a bank payment web page. onClick picks a path from wflx and ispay;
 * IllegalBillApply creates the order and, on success, either shows the result step in the shared
 * dialog or moves toward payment. While Constants.isFirstWarning is set, FetchDrivingLicenceInfo
 * checks licence points first and may run IllegalPaymentCheck, which applies the bill again.
 * toNext then requests the payment page or opens MyDealActivity. The tasks share orderId, ispay
 * and curStatu, and each starter cancels a still-running task of its kind before starting a new
 * one.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.model.DrivingLicenceMDL;
import com.belrero.nmgjj.webserver.IllegalPaymentWS;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.widget.WeifaNoticeDialog;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WeifaPayActivity extends BaseActivity implements
		View.OnClickListener {
	private String hphm;
	private String type;
	private TextView tvJdsbh;
	private TextView tvTime;
	private TextView tvAddress;
	private TextView tvWfxw;
	private TextView tvWflx;
	private TextView tvWfjf;
	private TextView tvFkje;
	private TextView tvZnj;
	private TextView tvPrice;
	private TextView tvHint;
	private Button btnPay;
	private TableRow trJdsbh;
	private GoogleApiClient client;
	private CarResultFromQueryClassMDL.Record record;
	private String wfjfs;
	private String wflx;
	private DecimalFormat format;
	private String orderId;
	/**
	 * Stays -1 unless init finds a fine or late fee, and onClick refuses any value not above 0, so
	 * such a record can never start a bill or payment.
	 */
	private double price = -1;
	/**
	 * Once true, onClick shows the dialog instead of applying again for wflx "1", and toNext goes
	 * to payment rather than MyDealActivity.
	 */
	private boolean ispay = false;
	IllegalPaymentCheck checkTask;

	private Dialog disposeDialog;
	private LinearLayout llTitle;
	private ImageView ivSuccess;
	private ProgressBar progressBar;
	private TextView tvProgress;
	private TextView tvWeifaRemind;
	private Button btnOk;
	
	private int STATU_GET_SCORE_11 = 11;
	private int STATU_GET_SCORE_9 = 9;
	private int STATU_ILLEGAL_BILL_DONE = 1;
	/**
	 * Chooses how FetchDrivingLicenceInfo treats the returned score: it starts at the first stage
	 * and moves to the second only after a score passes the first-stage check.
	 */
	private int curStatu = STATU_GET_SCORE_11;
	private GetCCBPaymentURLTask ccbPayTask;
	private FetchDrivingLicenceInfo fetchDrivingTask;
	private IllegalBillApply billTask;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_weifa_pay);
		hphm = getIntent().getStringExtra("hphm");
		type = getIntent().getStringExtra("type");
		// init reads record without a null check, so the intent must carry this extra; hphm is
		// used as the title and is sent with the payment check.
		record = (CarResultFromQueryClassMDL.Record) getIntent().getSerializableExtra("data");
		setTitle(hphm);
		loadFrame();
		
		initDialog();

		// Connected in onStart and disconnected in onStop, bracketing the App Indexing view
		// action.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	
	/**
	 * Builds the dialog once; showStep2 and setDialogStep3 later switch the same views between
	 * progress and result states instead of creating new dialogs.
	 */
	private void initDialog(){
		disposeDialog = new Dialog(this, R.style.MyDialog1);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_weifa_dispose, null);
		llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
		ivSuccess = (ImageView) view.findViewById(R.id.iv_success);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		tvProgress = (TextView) view.findViewById(R.id.tv_progress);
		tvWeifaRemind = (TextView) view.findViewById(R.id.tv_weifa_remind);
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the licence points check, which is the only route from this button to
				// pay().
				FetchDrivingLicence();
			}
		});
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disposeDialog.dismiss();
			}
		});
		disposeDialog.setContentView(view);
	}
	
	/**
	 * Progress state of the dialog, used while a bill request or payment check is running.
	 */
	private void showStep2() {
		llTitle.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tvProgress.setVisibility(View.VISIBLE);
		tvWeifaRemind.setVisibility(View.GONE);
		btnOk.setVisibility(View.GONE);
	}

	@Override
	public void init() {
		super.init();
		// Two fixed decimals, so 5 shows as "5.00" and 12.5 as "12.50".
		format = new DecimalFormat("0.00");
		trJdsbh = (TableRow) findViewById(R.id.tr_jdsbh);
		tvJdsbh = (TextView) findViewById(R.id.tv_jdsbh);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvWfxw = (TextView) findViewById(R.id.tv_wfxw);
		tvWflx = (TextView) findViewById(R.id.tv_wflx);
		tvWfjf = (TextView) findViewById(R.id.tv_wfjf);
		tvFkje = (TextView) findViewById(R.id.tv_fkje);
		tvZnj = (TextView) findViewById(R.id.tv_znj);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		btnPay = (Button) findViewById(R.id.btn_pay);

		tvTime.setText(record.getWfsj() == null ? "" : record.getWfsj());
		tvAddress.setText(record.getWfdz() == null ? "" : record.getWfdz());
		tvWfxw.setText(record.getWfxwmc() == null ? "" : record.getWfxwmc());
		// A null or empty type hides the decision number row entirely.
		if (TextUtils.isEmpty(type)) {
			trJdsbh.setVisibility(View.GONE);
		} else {
			trJdsbh.setVisibility(View.VISIBLE);
			tvJdsbh.setText(record.getJdsbh() == null ? "" : record.getJdsbh());
		}
		wflx = record.getWflx();
		wfjfs = record.getWfjfs();
		// Codes "0" and "1" enable the button, codes "2", "7", "3" and "4" disable it with a
		// reason, and code "5" marks the record payable at once. Any other code leaves the button
		// as the layout defines it.
		if ("0".equals(wflx)) {
			tvWflx.setText("有违法事实");
			setEnableTrue();
		} else if ("1".equals(wflx)) {
			tvWflx.setText("非现场违法信息");
			setEnableTrue();
			// Set after setEnableTrue because that method overwrites the label with the default
			// pay text.
			btnPay.setText("违法处理");
		} else if ("2".equals(wflx) || "7".equals(wflx)) {
			tvWflx.setText("本系统暂不支持");
			setEnableFalse("本系统暂不支持");
		} else if ("3".equals(wflx)) {
			tvWflx.setText("正在处理中");
			setEnableFalse("正在处理中");
		} else if ("4".equals(wflx)) {
			tvWflx.setText("扣分不可缴");
			setEnableFalse("扣分不可缴");
		} else if ("5".equals(wflx)) {
			tvWflx.setText("扣分可缴");
			ispay = true;
			setEnableTrue();
			btnPay.setText("违法处理");
		}

		// String concatenation binds tighter than the conditional, so the suffix only follows a
		// present value: "3" shows with the points suffix, and null shows nothing.
		tvWfjf.setText(record.getWfjfs() == null ? "" : record.getWfjfs() + "分");
		tvFkje.setText(record.getFkje() == null ? "¥--.--" : "¥"
				+ format.format(ObjectHelper.Convert2Double(record.getFkje())));
		tvZnj.setText(record.getZnj() == null ? "¥--.--" : "¥"
				+ format.format(ObjectHelper.Convert2Double(record.getZnj())));
		// The total is computed if either amount exists; for example, a fine of "200" and a late
		// fee of "10" give 210.0, shown as "¥210.00".
		if (record.getFkje() != null || record.getZnj() != null) {
			price = ObjectHelper.Convert2Double(record.getFkje())
					+ ObjectHelper.Convert2Double(record.getZnj());
			tvPrice.setText("¥" + format.format(price));
		}
	}

	/**
	 * Disabled state with the reason as the label and a gray background.
	 */
	private void setEnableFalse(String text) {
		btnPay.setText(text);
		btnPay.setEnabled(false);
		btnPay.setBackgroundResource(R.drawable.shape_gray_uncheck);
	}

	private void setEnableTrue() {
		btnPay.setText("立即支付");
		btnPay.setEnabled(true);
		btnPay.setBackgroundResource(R.drawable.selector_btn_blue);
	}

	@Override
	public void setListener() {
		super.setListener();
		btnPay.setOnClickListener(this);
	}

	/**
	 * For wflx "0", ispay is set before applying, so a successful bill goes straight toward
	 * payment. For wflx "1", the first tap applies inside the progress dialog and later taps show
	 * the dialog with its OK button. Code "5" and paid records only reopen the dialog.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(btnPay)) {
			if (price > 0) {
				if ("0".equals(wflx)) {
					ispay = true;
					billApply();
				} else if ("1".equals(wflx)) {
					if (!ispay) {
						// The isShowing check keeps a second tap from starting a second bill
						// request while the dialog is up.
						if(disposeDialog!=null && !disposeDialog.isShowing()){
							showStep2();
							disposeDialog.show();
							billApply();
						}
					} else { // 交款
						if(disposeDialog!=null && !disposeDialog.isShowing()){
							btnOk.setVisibility(View.VISIBLE);
							disposeDialog.show();
						}
					}
				} else if ("5".equals(wflx) || ispay) {
					if(disposeDialog!=null && !disposeDialog.isShowing()){
						disposeDialog.show();
					}
				}
			} else {
				showShortToast("支付金额异常，请确认支付金额。");
				return;
			}
		}
	}

	/**
	 * Payment starts with a server-side check; IllegalPaymentCheck applies the bill again only
	 * when the check succeeds.
	 */
	private void pay() {
		check();
	}

	private void check() {
		if (checkTask != null
				&& checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled AsyncTask does not run onPostExecute, so only the newest task's result
			// reaches billApply.
			checkTask.cancel(true);
		}
		checkTask = new IllegalPaymentCheck();
		checkTask.execute();
	}

	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("WeifaPay Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	private void billApply() {
		// Cancelling the older task means only the latest bill response can change orderId or
		// ispay.
		if(billTask!=null && billTask.getStatus() == AsyncTask.Status.RUNNING){
			billTask.cancel(true);
		}
		billTask = new IllegalBillApply();
		billTask.execute();
	}

	/**
	 * Shows the result state, then after one second closes the dialog and continues only after a
	 * success and if the dialog is still open, so closing it in that second stops the flow.
	 */
	private void setDialogStep3(String text, final boolean success) {
		if (success) {
			ivSuccess.setImageResource(R.drawable.icon_dialog_success);
		} else {
			ivSuccess.setImageResource(R.drawable.icon_dialog_error);
		}
		llTitle.setVisibility(View.GONE);
		ivSuccess.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
		tvProgress.setText(text);
		tvWeifaRemind.setVisibility(View.GONE);
		btnOk.setVisibility(View.GONE);
		tvHint.setVisibility(View.VISIBLE);

		// Created on the UI thread, since this is called from onPostExecute, so the delayed
		// runnable may touch the dialog views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (disposeDialog != null && disposeDialog.isShowing()) {
					disposeDialog.dismiss();
					if (!success)
						return;
					// The shared flag lets the licence check run only once; it is cleared after
					// the fetch starts, so later successes call toNext directly.
					if(Constants.isFirstWarning){
						FetchDrivingLicence();
						Constants.isFirstWarning = false;
					}else {
						toNext();
					}
				}
			}
		}, 1000);
	}
	
	public void getCCBPaymentURL() {
		if(ccbPayTask!=null && ccbPayTask.getStatus() == AsyncTask.Status.RUNNING){
			ccbPayTask.cancel(true);
		}
		ccbPayTask = new GetCCBPaymentURLTask();
		ccbPayTask.execute();
	}
	
	class GetCCBPaymentURLTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				showIOSProgressDialog("正在跳转到支付页面...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String mFine_uuid = NmgJJApplication.getUserInfo().getId();
			String mOrder_no = record.getXh();
			String mFine_number = record.getJdsbh();
			// orderId comes from the preceding bill response, so this must run after
			// IllegalBillApply has stored it.
			return new IllegalPaymentWS(WeifaPayActivity.this)
					.getCCBPaymentURL(mFine_uuid, orderId, mFine_number);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(result, WeifaPayActivity.this)) {
				try {
					JSONObject jObject = result.getJSONObject("data");
					orderId = jObject.getString("orderId");
					String price = jObject.getString("amount");

					String html = jObject.getString("html");
					// The regex matches one literal backslash and removes every one, so an escaped
					// quote in an attribute becomes a plain quote before the page is loaded.
					html = html.replaceAll("\\\\", "");
					// Emptiness is tested after stripping, so a body made only of backslashes is
					// rejected too.
					if (TextUtils.isEmpty(html)) {
						showShortToast("获取页面失败，请重试");
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putString("html", html);
					bundle.putString("orderId", orderId);
					bundle.putString("title", "违法办理");
					openActivity(PayWebViewActivity.class, bundle);
					
					Handler handler = new Handler();
					// The activity closes one second after the web page is launched, so going back
					// from payment does not return here.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void FetchDrivingLicence() {
		if(fetchDrivingTask!=null && fetchDrivingTask.getStatus() == AsyncTask.Status.RUNNING){
			fetchDrivingTask.cancel(true);
		}
		fetchDrivingTask = new FetchDrivingLicenceInfo();
		fetchDrivingTask.execute();
	}
	
	class FetchDrivingLicenceInfo extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return new ManagementBusinessWS(WeifaPayActivity.this)
					.fetchDrivingLicenceInfo(NmgJJApplication.getUserInfo()
							.getId(), NmgJJApplication.getUserInfo().getPhone(),
							NmgJJApplication.getUserInfo().getIdCard());
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(result, WeifaPayActivity.this)) {
				DrivingLicenceMDL mdl = JsonUtil.fromJson(result,
						DrivingLicenceMDL.class);
				if(mdl == null){
					return;
				}
				// Score must be an integer string, because parseInt throws
				// NumberFormatException otherwise; a missing wfjfs counts as 0.
				int score = Integer.parseInt(mdl.getScore());
				// First stage, for example: 3 points pending plus a score of 9 gives 12, which is
				// over 11, so the dialog shows the blocking reminder with OK hidden. A pending 2
				// plus a score of 6 gives 8, so the progress state shows and pay() starts.
				if(curStatu == STATU_GET_SCORE_11){
					if(ObjectHelper.Convert2Int(wfjfs) + score > 11){
						btnOk.setVisibility(View.INVISIBLE);
						tvWeifaRemind.setText("驾驶证的累积记分加本次记分已超过12分，不能办理！");
						tvWeifaRemind.setVisibility(View.VISIBLE);
						disposeDialog.show();
					}else if(ObjectHelper.Convert2Int(wfjfs) > (12 - score)){
						disposeDialog.dismiss();
						showShortToast("驾驶证分值不足");
					}else {
						showStep2();
						pay();
						// Set after pay() only starts the asynchronous check, so the next licence
						// fetch is the one that uses the second stage.
						curStatu = STATU_GET_SCORE_9;
					}
				}else if(curStatu == STATU_GET_SCORE_9){
					// A score of 9 or more routes through WeifaNoticeDialog, whose agree callback
					// calls toNext; lower scores call toNext directly.
					if(score >= 9){
						new WeifaNoticeDialog(WeifaPayActivity.this, mdl.getNumber(), score+"", new WeifaNoticeDialog.WeifaNoticeClickListener(){

							@Override
							public void agree() {
								toNext();
							}
						});
					}else {
						toNext();
					}
				}
			}
		}
	}
	
	/**
	 * Payable records fetch the bank payment page; others open MyDealActivity and close this
	 * screen.
	 */
	private void toNext(){
		if(ispay){ //去支付
			getCCBPaymentURL();
		}else {
			openActivity(MyDealActivity.class);
			finish();
		}
	}

	class IllegalPaymentCheck extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String account = NmgJJApplication.getUserInfo().getId();
			String mOrder_no = record.getXh();
			String mFine_number = record.getJdsbh();
			String XB_HPZL = record.getHpzl();
			String sName = record.getJszh();
			// When the record has no licence number, the one from the signed-in user's licence
			// info is sent instead.
			if (TextUtils.isEmpty(sName)) {
				sName = NmgJJApplication.getUserInfo()
						.getDrivingLicenceInfoResult().getJszh();
			}
			String XB_WFSJ = record.getWfsj();
			String wfjfs = record.getWfjfs();
			return new IllegalPaymentWS(WeifaPayActivity.this)
					.illegalPaymentCheck(account, mOrder_no, mFine_number,
							hphm, XB_HPZL, sName, XB_WFSJ, wfjfs);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (JsonUtil.canDispose(result, WeifaPayActivity.this)) {
				billApply();
			}
		}
	}

	class IllegalBillApply extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only code "0" needs this progress dialog; code "1" already shows progress in the
			// dispose dialog.
			if ("0".equals(wflx)) {
				showIOSProgressDialog("下单中...");
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String account = NmgJJApplication.getUserInfo().getId();
			String clbj = record.getClbj();
			String orderno = "";
			String jdsbh = "";
			// Clbj "0" sends the record's xh and clbj "1" sends the decision number; any other
			// value sends both as empty strings.
			if ("0".equals(clbj)) {
				orderno = record.getXh();
			} else if ("1".equals(clbj)) {
				jdsbh = record.getJdsbh();
			}
			return new IllegalPaymentWS(WeifaPayActivity.this)
					.illegalBillApply(account, orderno, jdsbh);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.canDispose(result, WeifaPayActivity.this)) {
				try {
					JSONObject jsonObject = result.getJSONObject("data");
					// Stored for GetCCBPaymentURLTask, which sends it when requesting the payment
					// page.
					orderId = jsonObject.getString("orderId");
					if (!TextUtils.isEmpty(orderId)) {
						// An already-payable record other than code "5" continues toward payment.
						// Otherwise this was the first application, so the record becomes payable,
						// the button resets to pay, and the success step is shown.
						if (ispay && !"5".equals(wflx)) {
							if(Constants.isFirstWarning){
								FetchDrivingLicence();
								Constants.isFirstWarning = false;
							}else {
								toNext();
							}
							
						} else {
							ispay = true;
							setEnableTrue();
							setDialogStep3(
									"已认罚成功，请立即支付，否则15个工作日后将产生滞纳金！", true);
						}
					} else {
						// An empty orderId after payment started only shows a toast, while a
						// failed first application shows the failure step, which does not
						// continue.
						if (ispay) {
							showShortToast("下单失败，请稍后重试");
						}else {
							setDialogStep3("认罚失败", false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
