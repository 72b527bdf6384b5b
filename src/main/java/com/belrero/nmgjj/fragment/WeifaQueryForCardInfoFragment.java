/*
 * Shows a query form with two text fields (etJszh, etDabh) and a captcha, checks the input, and
 * runs a background request through IlleaglBusinessWS.fetchAllIlleagelInfo with those values, the
 * typed code and the captcha's uuid. CaptchaUtil loads the captcha, and captchaCallBack stores the
 * result in mdl, which onClick requires before it starts a query. When the response parses to a
 * non-empty list, it replaces the contents of the static list and DriverIlleaglActivity is opened.
 * After every response, a new captcha is loaded and the code field is cleared.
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
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.ImageUtil;
import com.belrero.nmgjj.webserver.IlleaglBusinessWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeifaQueryForCardInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached across onCreateView calls, so init, and with it the first captcha load, runs only
     * once per fragment instance.
     */
    private View rootView;
    private EditText etJszh, etDabh, etVercode;
    private ImageView ivVercode;
    private ProgressBar pbVercode;
    private Button btnQuery;

    private CaptchaUtil captchaUtil;
    /**
     * Set only in captchaCallBack.onSuccess, so it stays null until a captcha has loaded; its uuid
     * is sent alongside the typed code.
     */
    private CaptchaMDL mdl;

    /**
     * The last task started by query(), kept so that a still-running one can be cancelled before a
     * new one starts.
     */
    private Query queryTask;
    /**
     * Static, so it is shared by every instance; WeifajiaofaQueryFragment aliases the same object,
     * so both fragments write their results into one list.
     */
    public static List<DriverIlleaglMDL> list = new ArrayList<>();

    public WeifaQueryForCardInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_weifa_query_for_card_info, container, false);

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
        etJszh = (EditText) view.findViewById(R.id.et_jszh);
        etDabh = (EditText) view.findViewById(R.id.et_dabh);

        etVercode = (EditText) view.findViewById(R.id.et_vercode);
        ivVercode = (ImageView) view.findViewById(R.id.iv_vercode);
        pbVercode = (ProgressBar) view.findViewById(R.id.pb_vercode);

        btnQuery = (Button) view.findViewById(R.id.btn_query);

        btnQuery.setOnClickListener(this);
        //刷新验证码
        ivVercode.setOnClickListener(this);

        DataTransferUtil.edittextUpperCase(etJszh);

        //初始化验证码，获取验证码
        captchaUtil = new CaptchaUtil(getActivity());
        // The callback is registered before loadCaptcha so the first load's progress and result
        // already reach the views.
        captchaUtil.setCallBack(captchaCallBack);
        captchaUtil.loadCaptcha();
    }


    @Override
    public void onClick(View v) {
        // Checks run in order (etJszh, etDabh, captcha loaded, code), and only the first failure
        // is reported: its field gets focus and an error, or a toast is shown, and the method
        // returns without querying.
        if (v.equals(btnQuery)) {
            if (etJszh.getText().toString().trim().isEmpty()) {
                etJszh.requestFocus();
                etJszh.setError("请输入驾驶证号！");
                return;
            }
            if (etDabh.getText().toString().trim().isEmpty()) {
                etDabh.requestFocus();
                etDabh.setError("请输入档案编号！");
                return;
            }
            // mdl is null when no load has succeeded yet, because onFail does not set it.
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
            // Tapping the image requests a new captcha, and a successful load replaces mdl.
            captchaUtil.loadCaptcha();
        }
    }

    private void query() {
        // Only a RUNNING task is cancelled; a pending or finished one is simply replaced. Because
        // a cancelled AsyncTask skips onPostExecute, an older response cannot overwrite the list.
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
            // The qualified this is needed because the parameter shadows the field of the same
            // name.
            WeifaQueryForCardInfoFragment.this.mdl = mdl;
            ivVercode.setImageBitmap(ImageUtil.base64ToBitmap(mdl.getImage()));
        }

        @Override
        public void onFail(String msg) {

        }
    };

    class Query extends AsyncTask<String, String, JSONObject> {

        /**
         * Snapshotted from the views in onPreExecute, on the UI thread, so doInBackground does not
         * read widgets.
         */
        private String jszh,dabh,code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showIOSProgressDialog("违法查询中...", getActivity());
            jszh=etJszh.getText().toString().trim();
            dabh=etDabh.getText().toString().trim();
            code=etVercode.getText().toString().trim();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread. jszh and dabh fill the third and fourth arguments and the
            // others are empty strings; mdl is read here, so the uuid is that of the captcha
            // current when the task runs.
            return new IlleaglBusinessWS(getActivity()).fetchAllIlleagelInfo("", "", jszh,dabh,"", code, mdl.getUuid());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Runs after every response, whatever its outcome, so the next query uses a freshly
            // loaded captcha and an empty code field.
            captchaUtil.loadCaptcha();
            etVercode.setText("");
            DialogHelper.closeIOSProgressDialog();
            // The response is parsed only if JsonUtil.canDispose accepts it; otherwise nothing
            // more happens here.
            if (JsonUtil.canDispose(json,getActivity())) {
                List<DriverIlleaglMDL> list = JsonUtil.fromJson(json, new TypeToken<List<DriverIlleaglMDL>>() {
                }.getType());
                // There are three outcomes: a non-empty list opens DriverIlleaglActivity, an empty
                // list shows a toast, and null does nothing.
                if (list != null && list.size() > 0) {
                    // Cleared first so entries from an earlier query, by either fragment, do not
                    // remain alongside the new ones.
                    WeifaQueryForCardInfoFragment.list.clear();
                    WeifaQueryForCardInfoFragment.list.addAll(list);
                    ActivityUtil.openActivity(getActivity(), DriverIlleaglActivity.class);
                } else if(list!=null){
                    DialogHelper.showTost(getActivity(), "该驾驶人暂无违法");
                }
            }
        }
    }
}
