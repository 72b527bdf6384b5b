/*
 * The last registration step: it verifies the phone with an SMS code and then submits the
 * registration. The phone field is read-only and filled from the shared model. PhoneCodeUtil sends
 * the code, and its callback stores the returned code and starts a 120-second countdown on the
 * send button through a Timer and Handler. The submit button validates the input and then runs two
 * AsyncTasks in sequence. SubmitCheck calls memberRegisterCheck, and only if JsonUtil.canDispose
 * accepts its result does Submit send every model field through memberBind. On success Submit sets
 * register_success and finishes, which lets the earlier steps close when they resume.
 */
package com.belrero.nmgjj;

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
import com.belrero.nmgjj.model.UserRegisterSubmitMDL;
import com.belrero.nmgjj.util.PhoneCodeUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserRegisterStep4Activity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone,etVercode;
    private Button btnVercode,btnSubmit;

    private Timer timer;
    private TimerTask task;
    /**
     * Countdown seconds, lowered by one on each tick. The handler resets it to 120 once it drops
     * below zero.
     */
    private int times = 120;
    private SubmitCheck submitCheckTask;
    private Submit submitTask;

    /**
     * Code returned by a successful send. It stays null until then, and submit refuses to continue
     * while it is null.
     */
    private String code;
    private PhoneCodeUtil codeUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_step4);
        loadFrame();
    }

    @Override
    public void init() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVercode = (EditText) findViewById(R.id.et_vercode);
        btnVercode = (Button) findViewById(R.id.btn_vercode);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // The phone number cannot be edited here; it comes from the model filled in earlier.
        etPhone.setEnabled(false);
        etPhone.setText(Constants.registerSubmitMDL.getPhone());

        codeUtil = new PhoneCodeUtil(this);
        codeUtil.setSendCallback(callback);
    }

    @Override
    public void setListener() {
        btnVercode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(btnVercode)){
            // isEligiblePhone returns null for an acceptable number and otherwise returns the
            // error message to show.
            String err = StringUtils.isEligiblePhone(etPhone.getText().toString().trim());
            if(err!=null){
                etPhone.requestFocus();
                etPhone.setError(err);
                return;
            }
            codeUtil.sendPhoneCode(etPhone.getText().toString().trim());
        }
        else if(v.equals(btnSubmit)){
            if(code==null){
                showShortToast("请获取验证码！");
                return;
            }
            String err = StringUtils.isEligiblePhone(etPhone.getText().toString().trim());
            if(err!=null){
                etPhone.requestFocus();
                etPhone.setError(err);
                return;
            }
            if(etVercode.getText().toString().trim().isEmpty()){
                etVercode.requestFocus();
                etVercode.setError("请输入验证码！");
                return;
            }
            // The entered code must be at least 6 characters. It is then compared by
            // codeUtil.checkCode before anything is sent to the server.
            if(etVercode.getText().toString().trim().length()<6){
                etVercode.requestFocus();
                etVercode.setError("请输入正确的验证码！");
                return;
            }

            if(code==null){
                etVercode.requestFocus();
                etVercode.setError("请获取验证码！");
                return;
            }
            if(!codeUtil.checkCode(etVercode.getText().toString().trim())){
                etVercode.requestFocus();
                etVercode.setError("验证码错误！");
                return;
            }
            // The entered code is stored in the model for memberBind. submitCheck then starts the
            // two-stage network call.
            Constants.registerSubmitMDL.setCode(etVercode.getText().toString().trim());
            submitCheck();
        }
    }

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
            showShortToast("发送成功！");
            UserRegisterStep4Activity.this.code = code;
            // On a resend the previous task and timer are cancelled, so only one countdown is
            // running at a time.
            if(task!=null){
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
            // The first tick fires immediately and then one fires every 1000 ms. The TimerTask
            // runs on the timer's own thread, so it only posts a message and the handler changes
            // the button.
            timer.schedule(task,0,1000);
        }

        @Override
        public void onSendFailed() {
            showShortToast("发送失败！");
        }
    };

    /**
     * Updates the send button on each tick. Trace: the ticks show "120s后获取" down to "0s后获取" while
     * times goes from 120 to -1. The next tick finds times below zero, so it re-enables the button
     * and stops the timer. That happens about 121 seconds after the send succeeded.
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
                    btnVercode.setText(times+"s后获取");
                    times--;
                }
            }
        }
    };

    private void submit(){
        // A previous submit that is still running is asked to cancel before a new one starts, so
        // repeated taps do not start a second request alongside it.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
        }
        submitTask = new Submit();
        submitTask.execute();
    }

    private void submitCheck(){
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
            // Phone and id card are read from the model before the background call. The last three
            // arguments to memberRegisterCheck are passed as empty strings.
            phone = Constants.registerSubmitMDL.getPhone();
            idCard = Constants.registerSubmitMDL.getIdCard();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return new ManagementBusinessWS(UserRegisterStep4Activity.this).memberRegisterCheck(phone,idCard,"","","");
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            closeIOSProgressDialog();
            // The actual registration is sent only when JsonUtil.canDispose accepts the check
            // response. Otherwise the chain stops here and the dialog has already been closed.
            if(JsonUtil.canDispose(jsonObject,UserRegisterStep4Activity.this)){
                submit();
            }
        }
    }
    class Submit extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("注册中...");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // All twelve values come from the shared model filled in by the earlier steps. A field
            // that the chosen branch never set, such as jszh or hpzl and hphm, is sent with
            // whatever value the model holds.
            UserRegisterSubmitMDL mdl = Constants.registerSubmitMDL;
            String idCard = mdl.getIdCard();
            String idCardType = mdl.getIdCardType();
            String name = mdl.getName();
            String phone = mdl.getPhone();
            String province = mdl.getProvince();
            String city = mdl.getCity();
            String password = mdl.getPassword();
            String type = mdl.getType();
            String hpzl = mdl.getHpzl();
            String hphm = mdl.getHphm();
            String jszh = mdl.getJszh();
            String vecode = mdl.getCode();
            return new ManagementBusinessWS(UserRegisterStep4Activity.this).memberBind(idCard,idCardType,name,phone,province,city,password,type,hpzl,hphm,jszh,vecode);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            closeIOSProgressDialog();
            if(JsonUtil.canDispose(jsonObject,UserRegisterStep4Activity.this)){
                DialogHelper.showTost(UserRegisterStep4Activity.this,"注册成功");
                // The static flag makes each earlier step activity call finish in its onResume as
                // the back stack returns to it.
                UserRegisterNoticeActivity.register_success = true;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells PhoneCodeUtil to drop its stored code when this screen is destroyed.
        codeUtil.clearCode();
    }
}
