/*
 * Changes the phone number on the current user's account after SMS verification.
 * StringUtils.isEligiblePhone returns null for an acceptable number and an error message
 * otherwise. Tapping the code button validates the number and asks PhoneCodeUtil to send a code,
 * and the callback stores the code it receives. Tapping affirm requires a stored code and an entry
 * that PhoneCodeUtil.checkCode accepts, then hands the code and the number to UserinfoUpdataUtil.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.interfaces.SendCodeCallback;
import com.belrero.nmgjj.util.PhoneCodeUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.util.UserinfoUpdataUtil;

public class UserChangePhoneActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText etPhone,etVercode;
	private Button btnVercode;
	private Button btnAffirm;
	private UserinfoUpdataUtil updataUtil;
	private PhoneCodeUtil codeUtil;
	/**
	 * Null until a send succeeds. It only gates the affirm path; whether the entry matches is
	 * decided by codeUtil.checkCode.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改手机");
		setBaseContentLayout(R.layout.activity_user_change_phone);
		loadFrame();
	}
	
	@Override
	public void init() {
		super.init();
		updataUtil=new UserinfoUpdataUtil(this);
		etPhone=(EditText) findViewById(R.id.et_phone);
		etVercode=(EditText) findViewById(R.id.et_vercode);
		btnVercode=(Button) findViewById(R.id.btn_vercode);
		btnAffirm=(Button) findViewById(R.id.btn_affirm);
		codeUtil=new PhoneCodeUtil(this);
		// Field initializers run during construction, before init, so callback is already non-null
		// here.
		codeUtil.setSendCallback(callback);
	}
	
	@Override
	public void setListener() {
		super.setListener();
		btnVercode.setOnClickListener(this);
		btnAffirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btnAffirm)){
			String isEligiblePhone=StringUtils.isEligiblePhone(etPhone.getText().toString().trim());
			// Null means the number is acceptable. Any other value is shown as the field's error.
			if(isEligiblePhone==null){
				if(code==null){
					showShortToast("请获取验证码！");
				}else if(etVercode.getText().toString().trim().isEmpty()){
					etVercode.requestFocus();
					etVercode.setError("请输入验证码！");
				}else if(!codeUtil.checkCode(etVercode.getText().toString().trim())){
					etVercode.requestFocus();
					etVercode.setError("验证码错误！");
				}else{
					updataUtil.setCode(etVercode.getText().toString().trim());
					updataUtil.updata(NmgJJApplication.getUserInfo().getId(),UserinfoUpdataUtil.KEY_PHONE,etPhone.getText().toString().trim());
				}
			}else{
				etPhone.requestFocus();
				etPhone.setError(isEligiblePhone);
			}
		}else if (v.equals(btnVercode)) {
			String isEligiblePhone=StringUtils.isEligiblePhone(etPhone.getText().toString().trim());
			if(isEligiblePhone==null){
				codeUtil.sendPhoneCode(etPhone.getText().toString().trim());
			}else{
				etPhone.requestFocus();
				etPhone.setError(isEligiblePhone);
			}
		}
	}

	/**
	 * Shows a progress dialog while the code is sent and closes it in onSendComplate. Success
	 * records the returned code.
	 */
	SendCodeCallback callback=new SendCodeCallback() {
		@Override
		public void onSending() {
			showIOSProgressDialog("获取验证码中...");
		}
		@Override
		public void onSendSuccess(String verifyCode) {
			showShortToast("发送成功！");
			code=verifyCode;
		}
		@Override
		public void onSendFailed() {
			showShortToast("发送失败！");
		}
		@Override
		public void onSendComplate() {
			closeIOSProgressDialog();
		}
	};

}
