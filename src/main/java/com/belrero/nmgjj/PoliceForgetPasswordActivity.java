/*
 * Resets a police account password by phone number. The user enters a phone number, the new
 * password twice and a verification code. The send-code button checks the phone and both passwords
 * before asking PhoneCodeUtil to send a code. Its callback stores the code and starts a 120-second
 * countdown, with a Timer posting ticks to a Handler on the main thread. The next button repeats
 * the checks, requires a received code that passes checkCode, then submits through ForgetPassword.
 * The other link opens PoliceForgetPasswordIdcardActivity for a result and closes this screen when
 * it returns RESULT_OK.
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
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.interfaces.SendCodeCallback;
import com.belrero.nmgjj.util.PhoneCodeUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PoliceForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etNewpassword, etPassword, etPhone, etVercode;
	private TextView tvOther;
	private Button btnNext, btnVercode;
	/**
	 * Seconds left in the resend countdown; decremented each tick and reset to 120 when the
	 * countdown ends.
	 */
	private int times = 120;
	private PhoneCodeUtil codeUtil;
	private TimerTask task;
	private Timer timer;
	/**
	 * Null until onSendSuccess stores the sent code, which gates the next step; ForgetPassword
	 * overwrites it with the typed code before submitting.
	 */
	private String code;
	private ForgetPassword forgetPasswordTask;
	private Intent mIntent;
	/**
	 * Set to 0 before startActivityForResult and matched in onActivityResult.
	 */
	private int RequestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("忘记密码");
		setBaseContentLayout(R.layout.activity_police_forgetpassword);
		loadFrame();
	}

	@Override
	public void init() {
		super.init();
		etNewpassword = (EditText) findViewById(R.id.et_newpassword);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etVercode = (EditText) findViewById(R.id.et_vercode);
		tvOther = (TextView) findViewById(R.id.tv_other);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnVercode = (Button) findViewById(R.id.btn_vercode);
		codeUtil = new PhoneCodeUtil(this);
		codeUtil.setSendCallback(callback);
		// Built once and reused on each tap of the other link.
		mIntent = new Intent();
		mIntent.setClass(PoliceForgetPasswordActivity.this,
				PoliceForgetPasswordIdcardActivity.class);
	}

	@Override
	public void setListener() {
		super.setListener();
		btnNext.setOnClickListener(this);
		btnVercode.setOnClickListener(this);
		tvOther.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnVercode)) {
			if (etPhone.getText().toString().trim().isEmpty()) {
				etPhone.requestFocus();
				etPhone.setError("请输入手机号码！");
				return;
			}
			// The phone must be 11 characters starting with "1", e.g. "13800000000". A non-null
			// string from isEligiblePhone is then shown as the field's error text.
			if (etPhone.getText().toString().trim().length() != 11
					|| !etPhone.getText().toString().trim().substring(0, 1)
							.equals("1")) {
				etPhone.requestFocus();
				etPhone.setError("请输入正确的手机号码！");
				return;
			}
			String phone = StringUtils.isEligiblePhone(etPhone.getText()
					.toString().trim());
			if (phone != null) {
				etPhone.requestFocus();
				etPhone.setError(phone);
				return;
			}
			// Each password must pass isLetterDigit and be at least 6 characters after trimming.
			if (!isLetterDigit(etPassword.getText().toString().trim())) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			} else if (etPassword.getText().toString().trim().length() < 6) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (!isLetterDigit(etNewpassword.getText().toString().trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			} else if (etNewpassword.getText().toString().trim().length() < 6) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			// On a mismatch both fields are cleared so the user retypes both.
			if (!etPassword.getText().toString().trim()
					.equals(etNewpassword.getText().toString().trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("两次输入的密码不一致！");
				etNewpassword.setText("");
				etPassword.setText("");
				return;
			}
			if (phone != null) {
				etPhone.requestFocus();
				etPhone.setError(phone);
				return;
			}
			// A code is requested only after the whole form is valid, so the user fills in the
			// passwords first.
			codeUtil.sendPhoneCode(etPhone.getText().toString().trim());
		} else if (v.equals(btnNext)) {
			if (etPhone.getText().toString().trim().isEmpty()) {
				etPhone.requestFocus();
				etPhone.setError("请输入手机号码！");
				return;
			}
			if (etPhone.getText().toString().trim().length() != 11
					|| !etPhone.getText().toString().trim().substring(0, 1)
							.equals("1")) {
				etPhone.requestFocus();
				etPhone.setError("请输入正确的手机号码！");
				return;
			}
			String phone = StringUtils.isEligiblePhone(etPhone.getText()
					.toString().trim());
			if (phone != null) {
				etPhone.requestFocus();
				etPhone.setError(phone);
				return;
			}
			if (!isLetterDigit(etPassword.getText().toString().trim())) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			} else if (etPassword.getText().toString().trim().length() < 6) {
				etPassword.requestFocus();
				etPassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			}
			if (!isLetterDigit(etNewpassword.getText().toString().trim())) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;
			} else if (etNewpassword.getText().toString().trim().length() < 6) {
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
			if (phone != null) {
				etPhone.requestFocus();
				etPhone.setError(phone);
				return;
			}
			// Null here means no send has succeeded on this screen yet.
			if (code == null) {
				etVercode.setError("请获取验证码！");
				return;
			}
			if (etVercode.getText().toString().trim().isEmpty()) {
				etVercode.requestFocus();
				etVercode.setError("请输入验证码！");
				return;
			}
			// Entries shorter than 6 characters are rejected before checkCode is asked.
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
			forgetPasswordTask = new ForgetPassword();
			forgetPasswordTask.execute();
		} else if (v.equals(tvOther)) {
			RequestCode = 0;
			startActivityForResult(mIntent, RequestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful id-card reset also ends this screen.
		if (requestCode == RequestCode && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * onSending and onSendComplate bracket the progress dialog, and the other two methods report
	 * the outcome.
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
		public void onSendSuccess(String verCode) {
			showShortToast("发送成功！");
			code = verCode;
			// Stops any earlier countdown so only one timer ticks at a time.
			if (task != null) {
				task.cancel();
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					Message message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
				}
			};
			// Ticks start at once and repeat every 1000 ms. The TimerTask runs on the timer's
			// thread, so it posts a message rather than touching views itself.
			timer.schedule(task, 0, 1000);
		}

		@Override
		public void onSendFailed() {
			showShortToast("发送失败！");
		}
	};
	/**
	 * Built when the activity is constructed, so it handles messages on the main thread. Starting
	 * at 120, ticks show 120 down to 0, and the next tick, with times at -1, re-enables the button
	 * and stops the timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (times < 0) {
					btnVercode.setEnabled(true);
					btnVercode.setAlpha(1);
					btnVercode.setText("发送验证码");
					times = 120;
					task.cancel();
					timer.cancel();
				} else {
					btnVercode.setEnabled(false);
					btnVercode.setAlpha((float) 0.6);
					btnVercode.setText(times + "s后获取");
					times--;
				}
			}
		}
	};

	/**
	 * onPreExecute runs on the main thread and fills these fields from the form before
	 * doInBackground reads them.
	 */
	class ForgetPassword extends AsyncTask<String, String, JSONObject> {

		private String phone;
		private String type;
		private String password;

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Sends type "0" and empty strings for the other two arguments.
			JSONObject result = new PoliceBusinessWS(
					PoliceForgetPasswordActivity.this).policemenForgetPassWord(
					phone, "", type, "", password, code);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// On success it confirms and finishes; otherwise the form stays open.
			if (JsonUtil.canDispose(result, PoliceForgetPasswordActivity.this)) {
				showShortToast("修改成功！");
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showShortToast("提交申请中...");
			phone = etPhone.getText().toString().trim();
			// Replaces the sent code with the typed one, which has already passed checkCode.
			code = etVercode.getText().toString().trim();
			// The password is sent as its MD5 hash, not as plain text.
			password = StringUtils.md5(etPassword.getText().toString().trim());
			type = "0";
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks once the screen is gone; timer is null if no code was ever sent.
		if (timer != null) {
			timer.cancel();
		}
	}

}
