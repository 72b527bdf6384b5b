/*
 * Lets the logged-in user change their password. init binds the three password fields and the
 * confirm button, setListener wires the button, and onClick validates the input before it starts a
 * ChangePassword task. The old, new and repeated entries each pass through StringUtils.md5 and are
 * kept in fields, which the background task sends to ManagementBusinessWS.updateMemberInfo for the
 * current user. When JsonUtil.canDispose accepts the reply, the new digest is stored through
 * AuthLoginUtil and the screen closes.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class UserChangePasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText etNewpassword,etNewpasswordagain,etOldpassword;
	private Button btnConfirm;
	private ChangePassword changePassword;
	/**
	 * Digests of the three entries, set on every confirm click and read later by ChangePassword,
	 * so they must be assigned before the task starts.
	 */
	private String oldpassword,password,passwordagin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_changepassword);
		setTitle("修改密码");
		loadFrame();
		
		
	}
	
	@Override
	public void init() {
		super.init();
		etNewpassword = (EditText) findViewById(R.id.et_newpassword);
		etNewpasswordagain = (EditText) findViewById(R.id.et_newpassword_again);
		etOldpassword = (EditText) findViewById(R.id.et_oldpassword);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
	}
	@Override
	public void setListener() {
		super.setListener();
		btnConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(btnConfirm)){
			// The digests are taken before validation so the equality checks below compare
			// digests. The fields are overwritten even when a later check fails.
			oldpassword=StringUtils.md5(etOldpassword.getText().toString().trim());
			password=StringUtils.md5(etNewpassword.getText().toString().trim());
			passwordagin=StringUtils.md5(etNewpasswordagain.getText().toString().trim());
			// The checks run in order and the first failure focuses its field and returns. The
			// old-password checks come before the new-password ones.
			if (!isLetterDigit(etOldpassword.getText().toString().trim())) {

				etOldpassword.requestFocus();
				etOldpassword.setError("请输入6-10位字母数字组合的密码！");
				return;

			}else if (etOldpassword.getText().toString().trim().length()<6) {

				etOldpassword.requestFocus();
				etOldpassword.setError("请输入6-10位字母数字组合的密码！");
				return;

			}if (!isLetterDigit(etNewpassword.getText().toString().trim())) {

				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;

			}else if (etNewpassword.getText().toString().trim().length()<6) {

				etNewpassword.requestFocus();
				etNewpassword.setError("请输入6-10位字母数字组合的密码！");
				return;

			}else if (etOldpassword.getText().toString().trim().isEmpty()) {
				etOldpassword.requestFocus();
				etOldpassword.setError("请输入旧密码！");
				return;

			}else if (etNewpassword.getText().toString().trim().isEmpty()) {
				etNewpassword.requestFocus();
				etNewpassword.setError("请输入新密码！");
				return;

			}else if (etNewpasswordagain.getText().toString().trim().isEmpty()) {

				etNewpasswordagain.requestFocus();
				etNewpasswordagain.setError("请再次输入新密码！");
				return;

			}else if (password.equals(oldpassword)) {

				showShortToast("旧密码和新密码不能相同");

				return;

			}else if (password.equals(passwordagin)) {
				changePassword=new ChangePassword();
				changePassword.execute();
			}else {

				showShortToast("两次输入的新密码不相同，请重新输入！");

				return;

			}
		}
		
	}
	
	/**
	 * Runs the update off the UI thread and reads the digests from the enclosing activity's
	 * fields.
	 */
	class ChangePassword extends AsyncTask<String, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... parmas) {
			ManagementBusinessWS ws=new ManagementBusinessWS(UserChangePasswordActivity.this);
			// Only the user id, the new password digest and the old password digest carry values.
			// Every other argument is an empty string.
			return ws.updateMemberInfo(NmgJJApplication.getUserInfo().getId(), "", password, "", "", "", "", "", "", "", "", "", "", "", "", "", oldpassword, "");
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Boolean isSccess=JsonUtil.canDispose(result, UserChangePasswordActivity.this);
			if (isSccess) {
				AuthLoginUtil util=AuthLoginUtil.getInstance(UserChangePasswordActivity.this);
				// Keeps the locally stored password in step with the value the server just
				// accepted.
				util.upDataPassword(password);
				showShortToast("修改成功");
				finish();
			}else {
				showShortToast("修改失败");
			}
		}
		
	}

}
