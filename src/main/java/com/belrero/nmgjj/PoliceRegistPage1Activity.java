/*
 * Validates the police registration form one field at a time. Once every check passes, it hashes
 * the password and runs a background task that checks the officer's details and then binds the
 * password. The first failing check focuses its field and shows an error there, and the later
 * checks wait for the next tap. The form values live in fields that onClick writes on the UI
 * thread and the task reads in doInBackground. A successful result shows a toast and closes the
 * screen.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

/**
 * 警员注册：核对警员信息(policemenCheck)后设置密码绑定(policemenBind)
 */
public class PoliceRegistPage1Activity extends BaseActivity implements View.OnClickListener {

    private EditText etName, etSfzmhm, etPhone, etPassword, etNewpassword;
    private Button btnSubmit;
    private String name, sfzmhm, phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("警员注册");
        setBaseContentLayout(R.layout.activity_police_regist_page1);
        // Runs after setBaseContentLayout because init looks up views inside the inflated form;
        // called earlier, those lookups would find nothing.
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        etName = (EditText) findViewById(R.id.et_name);
        etSfzmhm = (EditText) findViewById(R.id.et_sfzhm);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etNewpassword = (EditText) findViewById(R.id.et_newpassword);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void setListener() {
        super.setListener();
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        name = etName.getText().toString().trim();
        sfzmhm = etSfzmhm.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        String newpassword = etNewpassword.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        String phoneError = StringUtils.isEligiblePhone(phone);
        if (name.isEmpty()) {
            etName.requestFocus();
            etName.setError("请输入姓名");
        } else if (sfzmhm.isEmpty()) {
            etSfzmhm.requestFocus();
            etSfzmhm.setError("请输入身份证号");
        } else if (sfzmhm.length() < 18) {
            etSfzmhm.requestFocus();
            etSfzmhm.setError("身份证号码错误，请重新输入");
        } else if (phone.isEmpty()) {
            etPhone.requestFocus();
            etPhone.setError("请输入手机号码！");
        } else if (phoneError != null) {
            etPhone.requestFocus();
            etPhone.setError(phoneError);
        } else if (!isLetterDigit(password)) {
            etPassword.requestFocus();
            etPassword.setError("请输入6-10位字母数字组合的密码！");
        } else if (!password.equals(newpassword)) {
            etNewpassword.requestFocus();
            etNewpassword.setError("两次输入的密码不一致！");
        } else {
            // Replaces the plain password with its hash before the task reads it. A later tap
            // reads the field again, so the hash is never hashed twice.
            password = StringUtils.md5(password);
            new PolicemenRegistTask().execute();
        }
    }

    private class PolicemenRegistTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            showIOSProgressDialog("提交中...");
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            PoliceBusinessWS ws = new PoliceBusinessWS(PoliceRegistPage1Activity.this);
            JSONObject result = ws.policemenCheck(name, sfzmhm, phone);
            // When GetJsonStatu is false for the check result, binding is skipped and that result
            // goes to onPostExecute instead.
            if (!JsonUtil.GetJsonStatu(result)) {
                return result;
            }
            return ws.policemenBind(name, sfzmhm, phone, password);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            closeIOSProgressDialog();
            if (JsonUtil.canDispose(result, PoliceRegistPage1Activity.this)) {
                showShortToast("注册成功，请登录");
                finish();
            }
        }
    }
}
