/*
 * Signs a police user in with an 18-character ID number and a password. The login button checks
 * both fields, replaces the password with its MD5 hash and starts policemenLoginTask, which sends
 * the ID number and hash through PoliceBusinessWS. An accepted reply is parsed into UserInfoMDL,
 * stored through NmgJJApplication.setUserInfo, and the activity closes. The register and
 * forgot-password controls only open their own activities.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class PoliceLoginActivity extends BaseActivity
{

	/**
	 * Set by the login click handler and read in doInBackground; by the time the task runs,
	 * password holds the hash.
	 */
	private String sfzmhm, password;
	private EditText et_sfzmhm;
	private EditText et_password;
	private TextView tv_forget;
	private Button btn_login;
	private Button btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_police_login);
		setTitle("警员登录");
		initView();
		setListenet();
	}

	private void initView()
	{
		et_sfzmhm = (EditText) findViewById(R.id.et_sfzhm);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	private void setListenet()
	{
		btn_login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sfzmhm = et_sfzmhm.getText().toString().trim();
				password = et_password.getText().toString().trim();

				if (TextUtils.isEmpty(sfzmhm))
				{
					et_sfzmhm.setError("请输入身份证号");
				} else if (sfzmhm.length() < 18)
				{
					et_sfzmhm.setError("身份证号码错误，请重新输入");
				} else if (TextUtils.isEmpty(password))
				{
					et_password.setError("请输入密码");
				} else
				{
					// The hash replaces the typed password before the task starts, so the plain
					// text is never sent.
					password = StringUtils.md5(password);
					policemenLogin();
				}

			}
		});

		btn_register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				openActivity(PoliceRegistPage1Activity.class);

			}
		});

		tv_forget.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openActivity(PoliceForgetPasswordActivity.class);
			}
		});
	}

	private void policemenLogin()
	{
		new policemenLoginTask().execute();
	}

	private class policemenLoginTask extends AsyncTask<String, Integer, JSONObject>
	{

		@Override
		protected void onPreExecute()
		{
			showIOSProgressDialog("正在登录...");
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{

			return new PoliceBusinessWS(PoliceLoginActivity.this).policemenLogin(sfzmhm, password);
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);

			closeIOSProgressDialog();
			LogUtil.logI("PoliceLoginActivity", "警员登录result：" + result.toString());
			// Once canDispose accepts the reply, the activity finishes even if parsing gives null;
			// only the toast and the stored user depend on a non-null userInfo.
			if (JsonUtil.canDispose(result, PoliceLoginActivity.this))
			{
				UserInfoMDL userInfo = JsonUtil.fromJson(result, UserInfoMDL.class);
				if (null != userInfo)
				{
					showShortToast("登录成功");
					NmgJJApplication.setUserInfo(userInfo);
				}
				PoliceLoginActivity.this.finish();
			}

		}

	}

}
