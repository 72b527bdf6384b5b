/*
 * Reads a penalty decision number and the last six characters of a driving licence number, checks
 * them, then queries the server on a background task and opens a follow-up screen for the first
 * matching record. The query button's handler stores the trimmed inputs in jdsbh and jszhbacksix
 * before starting the task, and doInBackground reads those fields, so they must be set first. A
 * record whose wflx is "6" opens WeifaWarningActivity and any other record opens WeifaPayActivity,
 * both with the same bundle.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.webserver.IllegalQueryWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class DecisionPayActivity extends BaseActivity {

    private EditText etJdsbh;
    private EditText etJszbh;
    private TextView tvHint;
    private TextView tvIllegalHelp;
    private Button btnQuery;
    /**
     * Set by the query button's handler on the UI thread just before the task starts, then read by
     * doInBackground on a worker thread.
     */
    private String jdsbh;
    private String jszhbacksix;
    private IllegalInfoQueryByjsdsbhTask illegalInfoTask;

    private CarResultFromQueryClassMDL queryClassMdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_decision_pay);
        setTitle("决定书缴款");
        initView();
        initListener();
    }

    private void initView() {
        etJdsbh = (EditText) findViewById(R.id.et_jdsbh);
        etJszbh = (EditText) findViewById(R.id.et_jszh);
        btnQuery = (Button) findViewById(R.id.btn_query);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvIllegalHelp = (TextView) findViewById(R.id.tv_illegal_help);
        tvHint.setText(Html.fromHtml("<font><big>温馨提示</big></font><br/><br/><font>1.按处罚决定书编号缴纳，主要应用于交警已开罚单或已确认的非现场交通违法业务</font>"));
    }

    private void initListener() {
        tvIllegalHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(IllegalHandleHelpActivity.class);
            }
        });
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jdsbh = etJdsbh.getText().toString().trim();
                jszhbacksix = etJszbh.getText().toString().trim();
                // Checks run in this order and stop at the first failure, so only one toast shows.
                // The lengths are minimums only: a 14-character decision number fails, while a
                // 20-character one or a 7-character licence suffix passes.
                if (TextUtils.isEmpty(jdsbh)) {
                    showShortToast("决定书编号为空");
                } else if (jdsbh.length() < 15) {
                    showShortToast("处罚决定书编号错误，请重新输入");
                } else if (TextUtils.isEmpty(jszhbacksix)) {
                    showShortToast("驾驶证号后6位为空");
                } else if (jszhbacksix.length() < 6) {
                    showShortToast("请输入六位的驾驶证编号");
                } else
                    illegalInfoQueryByjsdsbh();
            }
        });
    }

    /**
     * 按决定书编号查询违法信息
     */
    private void illegalInfoQueryByjsdsbh() {
        // A tap while a query is still running is ignored. A finished task is replaced by a new
        // one, since an AsyncTask instance can execute only once.
        if (illegalInfoTask != null && illegalInfoTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        illegalInfoTask = new IllegalInfoQueryByjsdsbhTask();
        illegalInfoTask.execute();
    }

    class IllegalInfoQueryByjsdsbhTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            showIOSProgressDialog("正在查询");
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            IllegalQueryWS server = new IllegalQueryWS(DecisionPayActivity.this);
            // Sends the stored user's id together with the two inputs captured by the click
            // handler.
            return server.illegalInfoQueryByjsdsbh(NmgJJApplication.getUserInfo().getId(), jdsbh, jszhbacksix);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so it is dismissed on failure as
            // well.
            closeIOSProgressDialog();
            // When canDispose returns false, nothing more happens here.
            if (JsonUtil.canDispose(result, DecisionPayActivity.this)) {
                queryClassMdl = JsonUtil.fromJson(result, CarResultFromQueryClassMDL.class);
                // There are three outcomes: parsed with records opens the next screen, parsed with
                // no records shows "not found", and a null parse shows "query failed".
                // getRecords() must not return null when the model parses.
                if (queryClassMdl != null && !queryClassMdl.getRecords().isEmpty()) {
                    // Only the first record is used.
                    CarResultFromQueryClassMDL.Record record = queryClassMdl.getRecords().get(0);
                    Bundle bundle = new Bundle();
                    // The whole record is passed under "data". "type" is set to "jdsbh" to mark
                    // how the record was found, and the plate number goes under "hphm".
                    bundle.putSerializable("data", record);
                    bundle.putString("type", "jdsbh");
                    bundle.putString("hphm", record.getHphm());
                    // The constant comes first, so a null wflx compares false and opens the pay
                    // screen.
                    if ("6".equals(record.getWflx()))
                        openActivity(WeifaWarningActivity.class, bundle); //警告
                    else
                        openActivity(WeifaPayActivity.class, bundle);
                } else if (queryClassMdl != null) {
                    showShortToast("未查询到该决定书编号的违法记录");
                } else {
                    showShortToast("查询失败，请稍后重试");
                }
            }
        }
    }
}
