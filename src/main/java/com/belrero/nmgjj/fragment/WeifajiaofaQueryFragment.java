/*
 * Shows a query form with a single field, etJdsbh, plus a captcha. It runs the same background
 * request as WeifaQueryForCardInfoFragment but puts the entered value in the first argument. The
 * captcha from CaptchaUtil is kept in mdl and must be present before onClick starts a query. A
 * non-empty result replaces the contents of the list shared with WeifaQueryForCardInfoFragment,
 * and DriverIlleaglActivity is opened; after each response the captcha reloads and the code field
 * is cleared.
 */
package com.belrero.nmgjj.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.DriverIlleaglActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.interfaces.CaptchaCallBack;
import com.belrero.nmgjj.model.CaptchaMDL;
import com.belrero.nmgjj.model.DriverIlleaglMDL;
import com.belrero.nmgjj.util.CaptchaUtil;
import com.belrero.nmgjj.util.ImageUtil;
import com.belrero.nmgjj.webserver.IlleaglBusinessWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeifajiaofaQueryFragment extends Fragment implements View.OnClickListener {

    /**
     * Reused on later onCreateView calls, so the views and the captcha state survive re-creation
     * of the fragment's view.
     */
    private View rootView;

    private EditText etVercode, etJdsbh;
    private ImageView ivVercode;
    private ProgressBar pbVercode;
    private Button btnQuery;

    private CaptchaUtil captchaUtil;
    /**
     * Holds the latest successfully loaded captcha and stays null until onSuccess first runs; the
     * query sends its uuid.
     */
    private CaptchaMDL mdl;

    /**
     * The list DriverIlleaglActivity shows, shared with WeifaQueryForCardInfoFragment.
     */
    private List<DriverIlleaglMDL> list = WeifaQueryForCardInfoFragment.list;

    /**
     * Kept so that query() can cancel a task that is still running.
     */
    private Query queryTask;

    public WeifajiaofaQueryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_weifajiaofa_query, container, false);

            init(rootView);
        }

        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void init(View view) {
        etVercode = (EditText) view.findViewById(R.id.et_vercode);
        etJdsbh = (EditText) view.findViewById(R.id.et_jdsbh);

        ivVercode = (ImageView) view.findViewById(R.id.iv_vercode);
        btnQuery = (Button) view.findViewById(R.id.btn_query);

        pbVercode = (ProgressBar) view.findViewById(R.id.pb_vercode);

        //初始化验证码，获取验证码
        captchaUtil = new CaptchaUtil(getActivity());
        // Set before loadCaptcha so the first load's loading state and image are shown.
        captchaUtil.setCallBack(captchaCallBack);
        captchaUtil.loadCaptcha();

        btnQuery.setOnClickListener(this);
        //刷新验证码
        ivVercode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only etJdsbh is required here, then a loaded captcha, then a typed code; the first
        // failing check sets focus and an error or shows a toast, then returns.
        if (v.equals(btnQuery)) {
            if (etJdsbh.getText().toString().trim().isEmpty()) {
                etJdsbh.requestFocus();
                etJdsbh.setError("请输入决定书编号！");
                return;
            }
            // onFail leaves mdl untouched, so a failed first load keeps this check failing until a
            // later load succeeds.
            if (mdl==null) {
                DialogHelper.showTost(getActivity(),"请获取验证码！");
                return;
            }
            if (etVercode.getText().toString().trim().isEmpty()) {
                etVercode.requestFocus();
                etVercode.setError("请输入验证码！");
                return;
            }
            query();
        } else if (v.equals(ivVercode)) {
            captchaUtil.loadCaptcha();
        }
    }

    private void query() {
        // Cancelling a running task means its onPostExecute will not run, so only the newest
        // task's response updates the list and the captcha.
        if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
            queryTask.cancel(true);
        }
        queryTask = new Query();
        queryTask.execute();
    }

    CaptchaCallBack captchaCallBack = new CaptchaCallBack() {
        @Override
        public void onLoadding() {
            ivVercode.setVisibility(View.GONE);
            pbVercode.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadComplate() {
            ivVercode.setVisibility(View.VISIBLE);
            pbVercode.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(CaptchaMDL mdl) {
            // Qualified because the parameter shadows the field.
            WeifajiaofaQueryFragment.this.mdl = mdl;
            ivVercode.setImageBitmap(ImageUtil.base64ToBitmap(mdl.getImage()));
        }

        @Override
        public void onFail(String msg) {

        }
    };

    class Query extends AsyncTask<String, String, JSONObject> {

        /**
         * Read on the UI thread in onPreExecute before the background step runs.
         */
        private String jdsbh,code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showIOSProgressDialog("违法查询中...", getActivity());
            jdsbh=etJdsbh.getText().toString().trim();
            code=etVercode.getText().toString().trim();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // jdsbh is passed first, followed by four empty strings, then the code and the current
            // captcha's uuid.
            return new IlleaglBusinessWS(getActivity()).fetchAllIlleagelInfo(jdsbh, "", "","","", code, mdl.getUuid());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The captcha is reloaded and the code cleared for every response, so a captcha and
            // code pair is sent only once.
            captchaUtil.loadCaptcha();
            etVercode.setText("");
            DialogHelper.closeIOSProgressDialog();
            // Parsing happens only when JsonUtil.canDispose accepts the response.
            if (JsonUtil.canDispose(json,getActivity())) {
                List<DriverIlleaglMDL> list = JsonUtil.fromJson(json, new TypeToken<List<DriverIlleaglMDL>>() {
                }.getType());
                // An empty list shows a toast, a null list does nothing, and only a non-empty list
                // opens DriverIlleaglActivity.
                if (list != null && list.size() > 0) {
                    // Through the alias, this clears and refills
                    // WeifaQueryForCardInfoFragment.list itself, so any earlier results from
                    // either fragment are replaced.
                    WeifajiaofaQueryFragment.this.list.clear();
                    WeifajiaofaQueryFragment.this.list.addAll(list);
                    ActivityUtil.openActivity(getActivity(), DriverIlleaglActivity.class);
                } else if(list!=null){
                    DialogHelper.showTost(getActivity(), "该驾驶人暂无违法");
                }
            }
        }
    }
}
