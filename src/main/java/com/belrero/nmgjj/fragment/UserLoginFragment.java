/*
 * Runs the password login: onClick checks that the input is a mobile or ID card number, stores an
 * MD5 digest of the password, and starts the Login AsyncTask, which calls
 * ManagementBusinessWS.memberLogin on a worker thread. On a reply accepted by JsonUtil.canDispose
 * the credentials are saved through AuthLoginUtil, the JSON is parsed into UserInfoMDL, and test
 * vehicle or licence data is added when the Constants flags ask for it. The user is then stored in
 * NmgJJApplication and UserLoginBufferActivity is started for a result. The phone, idCard and
 * password fields carry the values from onClick to the task.
 */
package com.belrero.nmgjj.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.UserForgetPasswordActivity;
import com.belrero.nmgjj.UserLoginBufferActivity;
import com.belrero.nmgjj.UserRegisterNoticeActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.util.RegexUtils;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

/**
 * Fragment - 用户登录-普通登录
 * 
 */
public class UserLoginFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = UserLoginFragment.class.getSimpleName();

	private View rootView;

	private EditText etUsername, etPassword;
	private Button btnLogin ,btnRegister;
	private TextView tvForget;
	private Class<?> targetClass = null;
	/**
	 * Written by onClick just before login() and read by the Login task both in the background and
	 * in onPostExecute.
	 */
	private String password;
	private String phone;// 手机
	private String idCard;// 身份证号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_user_login, container,
					false);
			init(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void init(View view) {
		etUsername = (EditText) view.findViewById(R.id.et_username);
		etPassword = (EditText) view.findViewById(R.id.et_password);
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnRegister = (Button) view.findViewById(R.id.btn_register);
		tvForget = (TextView) view.findViewById(R.id.tv_forget);
		// In debug mode both inputs are prefilled.
		if (Constants.isDebug) {
			etUsername.setText("13800000000");
			etPassword.setText("PASSWORD_PLACEHOLDER");
		}
		setListener();
	}

	public void setListener() {
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvForget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnLogin)) {
			String user = etUsername.getText().toString().trim();
			String pass = etPassword.getText().toString().trim();
			if(TextUtils.isEmpty(user)){
				etUsername.requestFocus();
				etUsername.setError("请输入手机号或身份证号！");
				return;
			}
			// Input is accepted if it matches either pattern; otherwise the error is shown on the
			// username field and no request is made.
			if(!RegexUtils.checkMobile(user)&&!RegexUtils.checkIdCard(user)){
				etUsername.requestFocus();
				etUsername.setError("手机号或身份证号有误！");
				return;
			}
			if(TextUtils.isEmpty(pass)){
				etPassword.requestFocus();
				etPassword.setError("请输入密码");
				return;
			}
			// Exactly one of phone and idCard ends up non-empty; for example "13800000000" passes
			// checkMobile, so phone is set and idCard is "". Input matching both patterns ends up
			// as an ID card, because that check runs second.
			if(RegexUtils.checkMobile(user)){
				phone=user;
				idCard="";
			}
			if(RegexUtils.checkIdCard(user)){
				idCard=user;
				phone="";
			}
			// Only the digest is kept in the field, sent to the server and saved after a
			// successful login.
			password = StringUtils.md5(pass);
			login();
		} else if (v.equals(btnRegister)) {
			ActivityUtil.openActivity(getActivity(),
					UserRegisterNoticeActivity.class);
		} else if (v.equals(tvForget)) {
			ActivityUtil.openActivity(getActivity(),
					UserForgetPasswordActivity.class);
		}
	}

	private Login loginTask;

	/**
	 * Cancels a login still running so only the newest request's onPostExecute runs.
	 */
	private void login() {
		if (loginTask != null
				&& loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}
		loginTask = new Login();
		loginTask.execute();
	}

	class Login extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("登录中...", getActivity());
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS ws = new ManagementBusinessWS(getActivity());
			JSONObject result = ws.memberLogin(phone, idCard, password);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			LogUtil.logI(TAG, "登录结果：" + result.toString());
			if (JsonUtil.canDispose(result, getActivity())) {
				// Credentials are saved before the reply is parsed into a user object.
				AuthLoginUtil.getInstance(getActivity()).upDataUserinfo(phone,
						idCard, password);
				UserInfoMDL userinfo = JsonUtil.fromJson(result,
						new TypeToken<UserInfoMDL>() {
						}.getType());
				if (null != userinfo) {
					UserInfoMDL.CarInfoResult carInfo;
					// When the flag is set, a fixed test vehicle is appended to the car list
					// parsed from the reply.
					if (Constants.needCarTestData) {
						carInfo = userinfo.new CarInfoResult();// 测试车辆数据
						carInfo.setEngineNum("0135");
						carInfo.setLicensePlate("蒙A00000");
						carInfo.setLicensePlateType("小型汽车");
						carInfo.setLicensePlateTypeCode("02");
						userinfo.getCarInfoResultList().add(carInfo);
					}
					UserInfoMDL.DrivingLicenceInfoResult drivingLicenceInfo;
					// When the flag is set, the licence info from the reply is replaced with fixed
					// test data marked as fetched.
					if (Constants.needDrivingLicenceData) {
						drivingLicenceInfo = userinfo.new DrivingLicenceInfoResult();// 测试驾驶证数据
						drivingLicenceInfo.setJszh("150000199001010000");
						drivingLicenceInfo.setDabh("34345345345345");
						drivingLicenceInfo.setLjjf("3");
						drivingLicenceInfo.setYxqz("2020-12-12");
						drivingLicenceInfo.setZjcx("A1");
						drivingLicenceInfo.setFetched(true);
						userinfo.setDrivingLicenceInfoResult(drivingLicenceInfo);
					}
					NmgJJApplication.setUserInfo(userinfo);
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							UserLoginBufferActivity.class);
					intent.putExtra("type", "normal");
					// Launched from the host activity with request code 1, so the result goes to
					// that activity's onActivityResult rather than to this fragment.
					getActivity().startActivityForResult(intent, 1);
				} else {
					// Parsing yielded no user, so the stored user is set to null and the app stays
					// logged out.
					DialogHelper.showTost(getActivity(), "登录失败");
					NmgJJApplication.setUserInfo(userinfo);
				}

			}
		}
	}

}
