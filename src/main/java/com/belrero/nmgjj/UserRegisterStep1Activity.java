/*
 * Main registration form. onCreate replaces the shared Constants.registerSubmitMDL with a new
 * model and loads cities from CityDAL by finding the code of the named province and then selecting
 * its child cities for the city picker. Next checks the card number (18 characters for type "42"),
 * name, phone and both password fields. SubmitCheck then asks memberRegisterCheck whether the
 * phone and card can be used. If canDispose accepts the reply, the shared model is filled from the
 * form and step 2 opens. The "12123" link opens the alternative flow. onResume closes this screen
 * once the notice's register_success flag is set, and onDestroy sets the shared model to null.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.model.CityMDL;
import com.belrero.nmgjj.model.UserRegisterSubmitMDL;
import com.belrero.nmgjj.spl.CityDAL;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class UserRegisterStep1Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvRegister12123;
    private ListDialogUtil dialogUtil;
    private EditText etCard;
    private EditText etName;
    private EditText etPhone;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private TextView tvCity;
    private TextView tvIdcardType;
    private String idcardtype;

    private Button btnNext;
    private List<CityMDL> citys;
    private List<String> cityStrList = new ArrayList<String>();

    private String[] idcardtypeStr;
    private String[] idcardtypeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_step1);
        // A new model on each creation drops anything left from an earlier attempt; it is filled
        // only after the server check passes.
        Constants.registerSubmitMDL = new UserRegisterSubmitMDL();
        citys = new CityDAL(this).SelectProvince();
        String provinceCode = "";
        // The loop keeps the last province whose name matches; if none matches, provinceCode stays
        // empty and is passed to SelectByPcode as is.
        for (CityMDL city : citys) {
            if (city.getName().equals("内蒙古自治区")) {
                provinceCode = city.getCode();
            }
        }
        // The province list is replaced by that province's cities, and cityStrList is built in the
        // same order, so list positions match.
        citys = new CityDAL(this).SelectByPcode(provinceCode);
        for (CityMDL city : citys) {
            cityStrList.add(city.getName());
        }
        idcardtypeStr = getResources().getStringArray(R.array.array_idcard_type);
        idcardtypeNum = getResources().getStringArray(R.array.array_idcard_type_num);
        // The default type code is the first entry, which needs the code array to hold at least
        // one element.
        idcardtype = idcardtypeNum[0];
        loadFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserRegisterNoticeActivity.register_success) {
            finish();
        }
    }

    @Override
    public void init() {
        dialogUtil = new ListDialogUtil();
        tvRegister12123 = (TextView) findViewById(R.id.tv_register_12123);
        etCard = (EditText) findViewById(R.id.et_card);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvIdcardType = (TextView) findViewById(R.id.tv_idcard_type);
        btnNext = (Button) findViewById(R.id.btn_next);

        // The form starts with the first city and first ID type, so at least one city must have
        // been loaded.
        tvCity.setText(cityStrList.get(0));
        tvIdcardType.setText(idcardtypeStr[0]);
        DataTransferUtil.edittextUpperCase(etCard);
    }

    @Override
    public void setListener() {
        tvRegister12123.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvIdcardType.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(tvRegister12123)) {
            openActivity(UserRegister12123Step1Activity.class);
        } else if (view.equals(tvCity)) {
            dialogUtil.showListDialog(this, "请选择盟市", cityStrList, new ListDialogUtil.DialogClick() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id, Dialog Adialog) {
                    // Only the label changes; the city stored later is read back from this label's
                    // text.
                    tvCity.setText(cityStrList.get(position));
                    Adialog.dismiss();
                }
            });
        } else if (view.equals(tvIdcardType)) {
            dialogUtil.showListDialog(this, "证件类型", idcardtypeStr, new ListDialogUtil.DialogClick() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id, Dialog Adialog) {
                    tvIdcardType.setText(idcardtypeStr[position]);
                    idcardtype = idcardtypeNum[position];
                    Adialog.dismiss();
                }
            });
        } else if (view.equals(btnNext)) {

            if (etCard.getText().toString().trim().isEmpty()) {
                etCard.requestFocus();
                etCard.setError("请输入证件号码！");
                return;
            }
            // Type code "42" needs exactly 18 characters, so a 17-character entry is rejected;
            // other types only need to be non-empty.
            if (idcardtype.trim().equals("42") && etCard.getText().toString().trim().length() != 18) {
                etCard.requestFocus();
                etCard.setError("请输入正确的18位身份证号码!");
                return;
            }
            if (etName.getText().toString().trim().isEmpty()) {
                etName.requestFocus();
                etName.setError("请输入真实姓名！");
                return;
            }
            if (etPhone.getText().toString().trim().isEmpty()) {
                etPhone.requestFocus();
                etPhone.setError("请输入手机号码！");
                return;
            }

            // Because of short-circuit evaluation, substring runs only when the length is exactly
            // 11, so it cannot go out of range; a 10-character number fails on length, and an
            // 11-character one that starts with '2' fails on the prefix.
            if (etPhone.getText().toString().trim().length() != 11 || !etPhone.getText().toString().trim().substring(0, 1).equals("1")) {
                etPhone.requestFocus();
                etPhone.setError("请输入正确的手机号码！");
                return;
            }

            if (etPassword.getText().toString().trim().isEmpty()) {
                etPassword.requestFocus();
                etPassword.setError("请输入6-10位字母数字组合的密码！");
                return;
            }
            if (etPasswordAgain.getText().toString().trim().isEmpty()) {
                etPasswordAgain.requestFocus();
                etPasswordAgain.setError("请输入确认密码！");
                return;
            }

            // The character rule is checked first, then a minimum of six characters; each failure
            // shows the same message.
            if (!isLetterDigit(etPassword.getText().toString().trim())) {
                etPassword.requestFocus();
                etPassword.setError("请输入6-10位字母数字组合的密码！");
                return;
            }
            if (etPassword.getText().toString().trim().length() < 6) {
                etPassword.requestFocus();
                etPassword.setError("请输入6-10位字母数字组合的密码！");
                return;
            }
            // On a mismatch both fields are cleared so the user must enter the password twice
            // again.
            if (!etPassword.getText().toString().trim().equals(etPasswordAgain.getText().toString().trim())) {
                etPasswordAgain.requestFocus();
                etPasswordAgain.setError("两次密码输入不一致！");
                etPasswordAgain.setText("");
                etPassword.setText("");
                return;
            }
            submitCheck();

        }
    }

    private SubmitCheck submitCheckTask;

    private void submitCheck() {
        // A check still running is cancelled so only the latest request can open step 2.
        if (submitCheckTask != null && submitCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitCheckTask.cancel(true);
        }
        submitCheckTask = new SubmitCheck();
        submitCheckTask.execute();
    }

    class SubmitCheck extends AsyncTask<String, String, JSONObject> {
        private String phone;
        private String idCard;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("注册校验中...");
            // Phone and card are captured on the UI thread before the request; the stored model
            // later reads the views again.
            phone = etPhone.getText().toString();
            idCard = etCard.getText().toString();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Only phone and card are sent; the three slots the 12123 flow uses for type data stay
            // empty.
            return new ManagementBusinessWS(UserRegisterStep1Activity.this).memberRegisterCheck(phone, idCard, "", "", "");
        }

        @Override
        protected void onPostExecute(JSONObject resultJson) {
            super.onPostExecute(resultJson);
            closeIOSProgressDialog();
            if (JsonUtil.canDispose(resultJson, UserRegisterStep1Activity.this)) {
                // Values are read from the views when the reply arrives, so edits made while the
                // request ran end up in the model.
                Constants.registerSubmitMDL.setIdCard(etCard.getText().toString().trim());
                Constants.registerSubmitMDL.setName(etName.getText().toString().trim());
                Constants.registerSubmitMDL.setPhone(etPhone.getText().toString().trim());
                Constants.registerSubmitMDL.setProvince("内蒙古");
                Constants.registerSubmitMDL.setCity(tvCity.getText().toString().trim());
                // The password is stored as the md5 of the trimmed entry, the same hashing the
                // login screen uses before sending.
                Constants.registerSubmitMDL.setPassword(StringUtils.md5(etPassword.getText().toString().trim()));
                Constants.registerSubmitMDL.setIdCardType(idcardtype);
                openActivity(UserRegisterStep2Activity.class);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this screen is destroyed the shared model is null, and any later reader must
        // create or check it.
        Constants.registerSubmitMDL = null;
    }
}
