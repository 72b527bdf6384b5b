/*
 * Runs a password-reset screen in which the user gives an old phone number, a new phone number, a
 * new password typed twice and an 18-character ID card number. The verification-code button
 * validates these fields and starts Registercheck, which sends the old phone and ID card to the
 * server. Only if that check does not come back as disposable does it ask PhoneCodeUtil to text a
 * code to the new phone. On send success, the callback stores the code and starts a Timer whose
 * ticks reach the Handler, which counts the button down. The next button repeats the checks,
 * compares the typed code through codeUtil, and runs ForgetPassword, which submits the reset and
 * finishes with RESULT_OK.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.interfaces.SendCodeCallback;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.PhoneCodeUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserForgetPasswordIdcardActivity extends BaseActivity implements android.view.View.OnClickListener {
	private Button btnVercode, btnNext;
	private int resultCode = 0;
	private PhoneCodeUtil codeUtil;
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds shown on the code button; the handler decrements it once per tick and resets it to
	 * 120 when the countdown ends.
	 */
	private int times = 120;
	/**
	 * Set only by onSendSuccess, so a null value here means no code has been sent yet and blocks
	 * the next button.
	 */
	private String code;
	private EditText etVercode, etOldphone, etPhone, etPassword, etNewpassword,
			etIdcard;
	private Registercheck registercheckTask;
	private ForgetPassword forgetPassword;
	private boolean Check = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("忘记密码");
		setBaseContentLayout(R.layout.activity_user_forgetpasswordidcard);
		loadFrame();
	}

	@Override
	public void init() {
		super.init();
		etNewpassword = (EditText) findViewById(R.id.et_newpassword);
		etVercode = (EditText) findViewById(R.id.et_vercode);
		btnVercode = (Button) findViewById(R.id.btn_vercode);
		etOldphone = (EditText) findViewById(R.id.et_oldphone);
		etIdcard = (EditText) findViewById(R.id.et_idcard);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnNext = (Button) findViewById(R.id.btn_next);
		codeUtil = new PhoneCodeUtil(this);
		codeUtil.setSendCallback(callback);
		DataTransferUtil.edittextUpperCase(etIdcard);
	}

	@Override
	public void setListener() {
		super.setListener();
		btnVercode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	/**
	 * Cancels a still-running check before starting a new one, so repeated taps leave only the
	 * latest task to show its result and send a code.
	 */
	private void registercheck() {
		if (registercheckTask != null
				&& registercheckTask.getStatus() == AsyncTask.Status.RUNNING) {
			registercheckTask.cancel(true);
		}
		registercheckTask = new Registercheck();
		registercheckTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnVercode)) {
			if (etOldphone.getText().toString().trim().isEmpty()) {
				etOldphone.requestFocus();
				etOldphone.setError("请输入旧手机号码！");
				return;
			}
			// The length test runs first and || short-circuits, so substring(0, 1) only runs on an
			// 11-character string; "13800000000" passes, while "23800000000" or a 10-digit entry
			// fails.
			if (etOldphone.getText().toString().trim().length() != 11
					|| !etOldphone.getText().toString().trim()
							.substring(0, 1).equals("1")) {
				etOldphone.requestFocus();
				etOldphone.setError("请输入正确的旧手机号码！");
				return;
			}
			if (etPhone.getText().toString().trim().isEmpty()) {
				etPhone.requestFocus();
				etPhone.setError("请输入新手机号码！");
				return;
			}
			if (etPhone.getText().toString().trim().length() != 11
					|| !etPhone.getText().toString().trim().substring(0, 1)
							.equals("1")) {
				etPhone.requestFocus();
				etPhone.setError("请输入正确的新手机号码！");
				return;
			}
			// Compared after trimming, so " 13800000000" and "13800000000" count as the same
			// number.
			if (etOldphone.getText().toString().trim()
					.equals(etPhone.getText().toString().trim())) {
				etPhone.requestFocus();
				etPhone.setError("新手机与旧手机重复！");
				return;
			}
			if(etPassword.getText().toString().trim()
					.isEmpty())
			{
				etPassword.requestFocus();
				etPassword.setError("请输入新密码！");
				return;
			}
			if (etNewpassword.getText().toString().trim()
					.isEmpty()) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入确认密码!");
				return;
			}
			StringUtils.isEligiblePhone(etPhone.getText()
					.toString().trim());
			if (!isLetterDigit(etPassword.getText().toString()
					.trim())) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (etPassword.getText().toString().trim()
					.length() < 6) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (!isLetterDigit(etNewpassword.getText().toString()
					.trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (etNewpassword.getText().toString().trim()
					.length() < 6) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			// On a mismatch both password fields are cleared, so the user must type both again.
			if (!etPassword.getText().toString().trim()
					.equals(etNewpassword.getText().toString().trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("两次输入的密码不一致！");
				etNewpassword.setText("");
				etPassword.setText("");
				return;
			}
			if (etIdcard.getText().toString()
					.trim().isEmpty()) {
				etIdcard.requestFocus();
				etIdcard.setError("请输入身份证号码！");
				return;
			}
			if (etIdcard.getText().toString().trim()
					.length() != 18) {
				etIdcard.requestFocus();
				etIdcard.setError("请输入18位身份证号码！");
				return;
			}
			// Every field except the code itself must pass before the server check and the SMS
			// send can start.
			registercheck();
		}
		// Repeats the field checks because the user may edit fields after requesting a code; here
		// the ID card is checked before the password rules.
		if (v.equals(btnNext)) {
			if (etOldphone.getText().toString().trim().isEmpty()) {
				etOldphone.requestFocus();
				etOldphone.setError("请输入旧手机号码！");
				return;
			}
			if (etOldphone.getText().toString().trim().length() != 11
					|| !etOldphone.getText().toString().trim()
							.substring(0, 1).equals("1")) {
				etOldphone.requestFocus();
				etOldphone.setError("请输入正确的旧手机号码！");
				return;
			}
			if (etPhone.getText().toString().trim().isEmpty()) {
				etPhone.requestFocus();
				etPhone.setError("请输入新手机号码！");
				return;
			}
			if (etPhone.getText().toString().trim().length() != 11
					|| !etPhone.getText().toString().trim().substring(0, 1)
							.equals("1")) {
				etPhone.requestFocus();
				etPhone.setError("请输入正确的新手机号码！");
				return;
			}
			if (etOldphone.getText().toString().trim()
					.equals(etPhone.getText().toString().trim())) {
				etPhone.requestFocus();
				etPhone.setError("新手机与旧手机重复！");
				return;
			}
			if(etPassword.getText().toString().trim()
					.isEmpty())
			{
				etPassword.requestFocus();
				etPassword.setError("请输入新密码！");
				return;
			}
			if (etNewpassword.getText().toString().trim()
					.isEmpty()) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入确认密码!");
				return;
			}
			if (etIdcard.getText().toString()
					.trim().isEmpty()) {
				etIdcard.requestFocus();
				etIdcard.setError("请输入身份证号码！");
				return;
			}
			if (etIdcard.getText().toString().trim()
					.length() != 18) {
				etIdcard.requestFocus();
				etIdcard.setError("请输入18位身份证号码！");
				return;
			}
			// A non-null return is used as the error text for the new phone field; it is shown
			// only after the password checks pass.
			String phoneMessage = StringUtils.isEligiblePhone(etPhone.getText()
					.toString().trim());
			if (!isLetterDigit(etPassword.getText().toString()
					.trim())) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (etPassword.getText().toString().trim()
					.length() < 6) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (!isLetterDigit(etNewpassword.getText().toString()
					.trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (etNewpassword.getText().toString().trim()
					.length() < 6) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (!etPassword.getText().toString().trim()
					.equals(etNewpassword.getText().toString().trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("两次输入的密码不一致！");
				etNewpassword.setText("");
				etPassword.setText("");
				return;
			}
			// A null message lets the flow continue to the code checks.
			if (phoneMessage != null) {
				etPhone.requestFocus();
				etPhone.setError(phoneMessage);
				return;
			}
			if (code == null) {
				etVercode.setError("请获取验证码！");
				return;
			}
			if (etVercode.getText().toString().trim().isEmpty()) {
				etVercode.requestFocus();
				etVercode.setError("请输入验证码！");
				return;
			}
			// Entries shorter than 6 characters are rejected here without consulting codeUtil.
			if (etVercode.getText().toString().trim().length() < 6) {
				etVercode.requestFocus();
				etVercode.setError("请输入正确的验证码！");
				return;
			}
			if (!codeUtil.checkCode(etVercode.getText().toString().trim())) {
				etVercode.requestFocus();
				etVercode.setError("验证码错误！");
				return;
			}
			// A new task is created each time because an AsyncTask instance can be executed only
			// once.
			forgetPassword=new ForgetPassword();
			forgetPassword.execute();
		}
	}

	/**
	 * Wired to codeUtil in init; sendPhoneCode in Registercheck drives these callbacks, with
	 * onSending and onSendComplate opening and closing the progress dialog.
	 */
	SendCodeCallback callback = new SendCodeCallback() {

		@Override
		public void onSending() {
			showIOSProgressDialog("获取验证码中...");
		}

		@Override
		public void onSendComplate() {
			closeIOSProgressDialog();
		}

		@Override
		public void onSendSuccess(String code) {
			showShortToast("发送成功!");
			// Saved on the activity so the next-button flow can tell that a code was requested.
			UserForgetPasswordIdcardActivity.this.code = code;
			// Stops any countdown still running from an earlier send before a new Timer replaces
			// it, so only one timer posts ticks.
			if (task != null) {
				task.cancel();
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					Message m = handler.obtainMessage();
					m.what = 0;
					m.sendToTarget();
				}
			};
			// A delay of 0 shows the first count at once, then ticks follow every 1000 ms on the
			// Timer thread, and each tick only posts a message.
			timer.schedule(task, 0, 1000);
		}

		@Override
		public void onSendFailed() {
			showShortToast("发送失败!");
		}
	};

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the button; Timer ticks
	 * arrive through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The label shows 120 down to 0, which is 121 ticks; the next tick finds -1,
				// re-enables the button and stops the timer, about 121 seconds after sending.
				if (times < 0) {
					btnVercode.setEnabled(true);
					btnVercode.setAlpha(1);
					btnVercode.setText("发送验证码");
					times = 120;
					task.cancel();
					timer.cancel();
				} else {
					btnVercode.setEnabled(false);
					btnVercode.setAlpha(0.6f);
					// Post-decrement shows the current value before lowering it, e.g. the first
					// tick shows "120s后获取" and leaves times at 119.
					btnVercode.setText((times--) + "s后获取");
				}
			}
		};
	};
	
	/**
	 * Submits the reset; fields are filled in onPreExecute on the UI thread and read by
	 * doInBackground on the worker thread.
	 */
	class ForgetPassword extends AsyncTask<String,String,JSONObject>
	{
		private String password;
		private String idcard;
		private String phone;
		private String type;
		private String oldphone;
		private String vercode;
		@Override
		protected JSONObject doInBackground(String... arg0) {
			ManagementBusinessWS service=new ManagementBusinessWS(UserForgetPasswordIdcardActivity.this);
			return service.forgetPassword( oldphone, phone, type, idcard, password, vercode);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showShortToast("提交申请中...");
			// Only the md5 hash of the trimmed password is sent to the server, never the plain
			// text.
			password = StringUtils.md5(etPassword.getText().toString()
					.trim());
			idcard = etIdcard.getText().toString()
					.trim();
			phone=etPhone.getText().toString().trim();
			oldphone=etOldphone.getText().toString().trim();
			vercode=etVercode.getText().toString().trim();
			type= "1";
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// On success the caller receives RESULT_OK and this screen closes; other results are
			// left to JsonUtil.canDispose.
			if(JsonUtil.canDispose(result, UserForgetPasswordIdcardActivity.this))
			{
				showShortToast("修改成功！");
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks are posted to the handler after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Server check run before sending a code; it sends the old phone, not the new one, together
	 * with the ID card.
	 */
	class Registercheck extends AsyncTask<String, String, JSONObject> {
		String phone;
		String idcard;
		@Override
		protected JSONObject doInBackground(String... arg0) {
			ManagementBusinessWS service = new ManagementBusinessWS(
					UserForgetPasswordIdcardActivity.this);
			return service.memberRegisterCheck(
					phone,idcard,
					Constants.SOURCE_TYPE, "", "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("");
			// Reads the fields here rather than in doInBackground, which must not touch views.
			phone=etOldphone.getText().toString().trim();
			idcard=etIdcard.getText().toString().trim();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// Passing false to canDispose changes how it handles the result; a true return shows
			// "旧手机或身份证有误！" and sends nothing, and any other result sends the code to the new
			// phone.
			if (JsonUtil.canDispose(result, UserForgetPasswordIdcardActivity.this,
					false)) {
				showShortToast("旧手机或身份证有误！");
				return;
			} else {
				codeUtil.sendPhoneCode(etPhone.getText()
						.toString().trim()); // 获取手机验证码
			}
		}
	}
}
