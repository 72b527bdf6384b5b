/*
 * Shows the logged-in user's driving licence. On creation the activity loads the frame and starts
 * a background request keyed by the id, phone and ID card number of the user stored in the
 * application. A progress dialog covers the request, and a usable response fills the seven text
 * views, with the number masked for display.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.DrivingLicenceMDL;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class MainDrivingLicenceActivity extends BaseActivity {
    private String jszh, sjhm;
    private TextView tvScore, tvNumber, tvEffectiveTime, tvClearTime, tvCensorTime, tvDriveType, tvIlleagelnum;
    private Getdrivinglicence getdrivinglicenceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("驾驶证");
        setBaseContentLayout(R.layout.activity_main_driving_licence);
        jszh = getIntent().getStringExtra("jszh");
        sjhm = getIntent().getStringExtra("sjhm");
        loadFrame();
        // The fetch starts once per creation. The text views it fills are bound in init.
        getdrivinglicence();
    }

    @Override
    public void init() {
        super.init();
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvEffectiveTime = (TextView) findViewById(R.id.tv_effectiveTime);
        tvClearTime = (TextView) findViewById(R.id.tv_clearTime);
        tvCensorTime = (TextView) findViewById(R.id.tv_censorTime);
        tvDriveType = (TextView) findViewById(R.id.tv_driveType);
        tvIlleagelnum = (TextView) findViewById(R.id.tv_illeagel_num);
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    private void getdrivinglicence() {
        // A task still running is cancelled with interruption before a new one starts, so two
        // results never race to fill the views.
        if (getdrivinglicenceTask != null && getdrivinglicenceTask.getStatus() == AsyncTask.Status.RUNNING) {
            getdrivinglicenceTask.cancel(true);
        }
        getdrivinglicenceTask = new Getdrivinglicence();
        getdrivinglicenceTask.execute();
    }

    class Getdrivinglicence extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            ManagementBusinessWS bws = new ManagementBusinessWS(MainDrivingLicenceActivity.this);
            // Reads the user from the application, so this screen needs a stored user. Without
            // one, this line throws on the background thread.
            return bws.fetchDrivingLicenceInfo(NmgJJApplication.getUserInfo().getId(), NmgJJApplication.getUserInfo().getPhone(),NmgJJApplication.getUserInfo().getIdCard());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("正在加载数据...");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog shown in onPreExecute is closed before the result is checked, so it also
            // goes away on failure.
            closeIOSProgressDialog();
            if (JsonUtil.canDispose(result, MainDrivingLicenceActivity.this)) {
                DrivingLicenceMDL data = JsonUtil.fromJson(result, DrivingLicenceMDL.class);
                // The number goes through getPrivateIdcard before display, and the score and count
                // fields get a unit suffix. The type and the three time fields are shown exactly
                // as returned.
                tvNumber.setText(StringUtils.getPrivateIdcard(data.getNumber()));
                tvScore.setText(data.getScore() + "分");
                tvIlleagelnum.setText(data.getIlleagel_num()+"笔");
                tvDriveType.setText(data.getDriveType());
                tvCensorTime.setText(data.getCensorTime());
                tvClearTime.setText(data.getClearTime());
                tvEffectiveTime.setText(data.getEffectiveTime());
            }
        }
    }
}
