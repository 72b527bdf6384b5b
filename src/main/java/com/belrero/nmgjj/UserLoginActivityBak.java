/*
 * Login screen that accepts a mobile number or ID card number plus a password, checks the input
 * locally, then runs the Login AsyncTask to call ManagementBusinessWS.memberLogin off the UI
 * thread. onClick validates the input and writes the shared phone, idCard and password fields,
 * which the background task reads when it runs. When JsonUtil.canDispose accepts the response, it
 * is parsed into UserInfoMDL and passed to NmgJJApplication. If the launching intent named an
 * activity in the "className" extra, that activity opens before this screen finishes; the register
 * button opens the registration notice instead.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.RegexUtils;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

/**
 * 用户登录
 */
public class UserLoginActivityBak extends BaseActivity implements View.OnClickListener {
	private static final String TAG = UserLoginActivityBak.class.getSimpleName();

	private EditText etUsername;// 用户名
	private EditText etPassword;// 密码
	private Button btnLogin;// 登录按钮
	private Button btnRegister;//注册按钮
	private TextView tvForget;//忘记密码
	private Class<?> targetClass=null ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("用户登录");
		setBaseContentLayout(R.layout.fragment_user_login);
		// The caller can name the screen to open after login; the name is resolved by reflection,
		// and a bad name is logged and leaves targetClass null, so a successful login only closes
		// this screen.
		String class_name = getIntent().getStringExtra("className");
		if (class_name != null) {
			try {
				targetClass = Class.forName(class_name);
				System.out.println(class_name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "传入目标类名有误！ error_class_name:" + class_name);
				targetClass = null;
			}
		}
		loadFrame();
	}

	@Override
	public void init() {
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);
		tvForget=(TextView)findViewById(R.id.tv_forget);

		// In debug builds the fields are pre-filled so login can be tried without typing.
		if (Constants.isDebug){
			//debug模式，自动填写数据
			etUsername.setText("13800000000");
			etPassword.setText("password1");
		}
	}

	@Override
	public void setListener() {
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvForget.setOnClickListener(this);
	}
	
	private String phone;
	private String idCard;
	private String password;
	@Override
	public void onClick(View v) {
		if (v.equals(btnLogin)) {
			String username = etUsername.getText().toString().trim(); // 手机号或者身份证
			String pwd = etPassword.getText().toString().trim(); // 密码

			if (TextUtils.isEmpty(username)) {
				etUsername.requestFocus();
				etUsername.setError("请输入手机号或身份证号！");
				return;
			}

			// Input is rejected only when it matches neither pattern; passing either mobile or ID
			// card validation is enough.
			if (!RegexUtils.checkMobile(username) && !RegexUtils.checkIdCard(username)) {
				etUsername.requestFocus();
				etUsername.setError("手机号或身份证号有误！");
				return;
			}

			if (TextUtils.isEmpty(pwd)) {
				etPassword.requestFocus();
				etPassword.setError("请输入密码");
				return;
			}
			
			// Exactly one of phone and idCard ends up non-empty; if the input matched both
			// patterns, the ID card branch runs second, so idCard keeps the value and phone is
			// cleared.
			if (RegexUtils.checkMobile(username)){
				phone=username;
				idCard="";
			}
			if (RegexUtils.checkIdCard(username)){
				idCard=username;
				phone="";
			}
			// The server receives the md5 of the trimmed password, never the typed text.
			password= StringUtils.md5(pwd);

			login();
		}else if (v.equals(btnRegister)){
			//点击注册按钮
			openActivity(UserRegisterNoticeActivity.class);
		}

	}
	
	private void login() {
		// A login still running is cancelled before a new one starts, so only the latest click
		// produces a result.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}
		loginTask = new Login();
		loginTask.execute();
	}


	private Login loginTask;

	class Login extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("登录中...");
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = new ManagementBusinessWS(UserLoginActivityBak.this)
					.memberLogin(phone, idCard, password);// 登陆接口
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			closeIOSProgressDialog();
			// Nothing more happens unless canDispose accepts the response.
			if (JsonUtil.canDispose(result, UserLoginActivityBak.this)) {
				UserInfoMDL mdl = JsonUtil.fromJson(result, UserInfoMDL.class);
				if (mdl != null) {
					NmgJJApplication.setUserInfo(mdl);
					showShortToast("登录成功");
					// With no target class, finishing returns the user to the screen that opened
					// login.
					if (targetClass!=null) {
						openActivity(targetClass);
					}
					finish();
				} else {
					showShortToast("登录失败");
					NmgJJApplication.setUserInfo(mdl);
				}
			}
		}
	}
}
