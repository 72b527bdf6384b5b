package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.util.UserinfoUpdataUtil;

public class UserChangePhoneActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText etPhone,etVercode;
	private Button btnVercode;
	private Button btnAffirm;
	private UserinfoUpdataUtil updataUtil;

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
			if(isEligiblePhone==null){
				updataUtil.updata(NmgJJApplication.getUserInfo().getId(),3,etPhone.getText().toString().trim());
			}else{
				etPhone.requestFocus();
				etPhone.setError(isEligiblePhone);
			}
		}else if (v.equals(btnVercode)) {
			
		}
	}

}
