/*
 * First step of registering through a 12123 account. The user picks an ID type from a dialog
 * backed by two index-aligned resource arrays, one of display names and one of codes, and enters a
 * card number and an optional dabh value. MemberRegisterCheck captures the entered text on the UI
 * thread and sends it with the chosen code to memberRegisterCheck in the background. If
 * JsonUtil.canDispose accepts the reply, step 2 opens. A missing type list is tracked with the
 * sentinel code "-1".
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
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class UserRegister12123Step1Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvCardType;
    private String[] cardTypeStrs;
    private String[] cardTypeNums;
    private ListDialogUtil dialogUtil;
    private String cardtype;

    private EditText etCard;
    private EditText etDabh;

    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_12123_step1);
        // Both arrays share an index, so position i of cardTypeStrs labels code i of cardTypeNums;
        // an empty code array leaves cardtype as "-1".
        cardTypeStrs = getResources().getStringArray(R.array.array_idcard_type);
        cardTypeNums = getResources().getStringArray(R.array.array_idcard_type_num);
        cardtype=cardTypeNums.length>0?cardTypeNums[0]:"-1";
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        dialogUtil = new ListDialogUtil();
        tvCardType = (TextView) findViewById(R.id.tv_card_type);
        etCard = (EditText) findViewById(R.id.et_card);
        etDabh = (EditText) findViewById(R.id.et_dabh);
        btnNext = (Button) findViewById(R.id.btn_next);

        // The label shows the same first entry that cardtype defaults to.
        tvCardType.setText(cardTypeStrs.length>0?cardTypeStrs[0]:"");
    }

    @Override
    public void setListener() {
        super.setListener();
        tvCardType.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(tvCardType)) {
            dialogUtil.showListDialog(this, "证件类型", cardTypeStrs, new ListDialogUtil.DialogClick() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id, Dialog Adialog) {
                    // One dialog position indexes both arrays, which keeps the shown name and the
                    // code to be sent in step.
                    tvCardType.setText(cardTypeStrs[position]);
                    cardtype=cardTypeNums[position];
                    Adialog.dismiss();
                }
            });
        } else if (view.equals(btnNext)) {
            // "-1" means no ID types were loaded in onCreate, so the flow closes instead of
            // sending an unusable type.
            if (cardtype.equals("-1")) {
                showShortToast("未获取到证件类型，请稍后再重试。");
                finish();
                return;
            }
            // Only the card number is required; dabh may be empty and is sent as entered.
            if (etCard.getText().toString().trim().equals("")) {
                etCard.requestFocus();
                etCard.setError("请输入证件号码！");
                return;
            }
            check();
        }
    }

    private MemberRegisterCheck checkTask;

    private void check() {
        // A check already running is cancelled so only the newest request opens step 2.
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
        checkTask = new MemberRegisterCheck();
        checkTask.execute();
    }

    class MemberRegisterCheck extends AsyncTask<String, String, JSONObject> {
        String idcard;
        String dabh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("注册校验中...");
            // Field values are read here on the UI thread, before the background call, and kept on
            // the task.
            idcard = etCard.getText().toString().trim();
            dabh = etDabh.getText().toString().trim();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The first argument, which the ordinary registration screen fills with the phone
            // number, stays empty here; the card number, type code and dabh travel in the
            // remaining slots.
            return new ManagementBusinessWS(UserRegister12123Step1Activity.this).memberRegisterCheck("", idcard, "1", cardtype, dabh);
        }

        @Override
        protected void onPostExecute(JSONObject resultJson) {
            super.onPostExecute(resultJson);
            closeIOSProgressDialog();
            if (JsonUtil.canDispose(resultJson, UserRegister12123Step1Activity.this)) {
                // Step 2 opens without extras, so its "phone" extra is absent and it shows the
                // message without a number.
                openActivity(UserRegister12123Step2Activity.class);
            }
        }
    }
}
