/*
 * Edits one address passed in as the "data" extra and sends all of its fields back to the server.
 * onCreate loads the provinces from CityDAL, moves one named province to the front and builds the
 * name lists. init then fills the form and loads the cities of the address's own province. The
 * provices and citys string lists keep the same order as proviceList and cityList, so an index
 * picked in a dialog selects the matching code. Edit reads the form on the main thread, sends it
 * with flag, and closes the screen when the reply is accepted.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.AddressMDL;
import com.belrero.nmgjj.model.CityMDL;
import com.belrero.nmgjj.spl.CityDAL;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserChangeAddressActivity extends BaseActivity implements View.OnClickListener {
    private AddressMDL mdl;//接收到的地址bean

    private EditText etName;
    private EditText etPhone;
    private EditText etZipcode;
    private EditText etAddress;
    private ImageView ivSwitch;
    private Button btnChange;
    private TextView tvProvice;
    private TextView tvCity;

    private Edit edit;

    /**
     * Default-switch state parsed from getIsDefault: 0 shows the on image and 1 the off image.
     * Each tap on ivSwitch flips it, and Edit sends it as a string. For example, "1" tapped once
     * becomes 0 and is sent as "0".
     */
    private int flag;

    private List<CityMDL> proviceList = new ArrayList<CityMDL>();
    private List<CityMDL> cityList = new ArrayList<CityMDL>();

    /**
     * getProvices and getCitys clear and refill these same instances, so the lists handed to the
     * dialogs always hold the current names.
     */
    private List<String> provices = new ArrayList<String>();
    private List<String> citys = new ArrayList<String>();

    private CityDAL dal;
    private ListDialogUtil dialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_editaddress);
        dal = new CityDAL(this);
        dialogUtil = new ListDialogUtil();
        proviceList = dal.SelectProvince();
        CityMDL temp = null;
        int removePosition = -1;
        for (int i = 0; i < proviceList.size(); i++) {
            CityMDL mdl = proviceList.get(i);
            // Moves the province with this exact name to the front so it is the first choice and
            // the source of the initial city list (init loads the address's own province instead).
            if (mdl.getName().equals("内蒙古自治区")) {
                removePosition = i;
                temp = mdl;
            }
        }
        if (removePosition != -1) {
            proviceList.remove(removePosition);
            proviceList.add(0, temp);
        }
        // The first province is the front one chosen above; get(0) throws if SelectProvince
        // returned no provinces.
        cityList = dal.SelectByPcode(proviceList.get(0).getCode());
        provices = getProvices();
        citys = getCitys();
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        mdl = (AddressMDL) getIntent().getSerializableExtra("data");
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etZipcode = (EditText) findViewById(R.id.et_zipcode);
        etAddress = (EditText) findViewById(R.id.et_address);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        tvProvice = (TextView) findViewById(R.id.tv_provice);
        tvCity = (TextView) findViewById(R.id.tv_city);
        btnChange = (Button) findViewById(R.id.btn_change_address);
        if (mdl.getIsDefault().equals("0")) {
            ivSwitch.setImageResource(R.drawable.img_switch_on);
        } else if (mdl.getIsDefault().equals("1")) {
            ivSwitch.setImageResource(R.drawable.img_switch_off);
        }
        // parseInt throws on a non-numeric value. Any number other than 0 or 1 leaves the switch
        // image unset, and taps on ivSwitch then change nothing.
        flag = Integer.parseInt(mdl.getIsDefault());
        etName.setText(mdl.getConsignee());
        etPhone.setText(mdl.getPhone());
        etZipcode.setText(mdl.getZipCode());
        etAddress.setText(mdl.getAddress());
        tvProvice.setText(mdl.getProvince());
        tvCity.setText(mdl.getCity());
        // The city picker offers the cities of the address's province.
        for (CityMDL provice : proviceList) {
            if (provice.getName().equals(mdl.getProvince())) {
                cityList = dal.SelectByPcode(provice.getCode());
                citys = getCitys();
            }
        }

    }

    @Override
    public void setListener() {
        super.setListener();
        btnChange.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvProvice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivSwitch)) {
            switch (flag) {
                case 0:
                    flag = 1;
                    ivSwitch.setImageResource(R.drawable.img_switch_off);
                    break;
                case 1:
                    flag = 0;
                    ivSwitch.setImageResource(R.drawable.img_switch_on);
                    break;
            }
        } else if (v.equals(btnChange)) {
            edit = new Edit();
            edit.execute();
        } else if (v.equals(tvProvice)) {
            dialogUtil.showListDialog(this, "选择省份", provices, new ListDialogUtil.DialogClick() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, Dialog dialog) {
                    tvProvice.setText(provices.get(i));
                    // Index i works in proviceList because provices was built from it in the same
                    // order.
                    cityList = dal.SelectByPcode(proviceList.get(i).getCode());
                    citys = getCitys();
                    // The new province's first city is filled in, so at least one city must exist
                    // or get(0) throws.
                    tvCity.setText(citys.get(0));
                    dialog.dismiss();
                }
            });

        } else if (v.equals(tvCity)) {
            dialogUtil.showListDialog(this, "选择城市", citys, new ListDialogUtil.DialogClick() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, Dialog dialog) {
                    tvCity.setText(citys.get(i));
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns the refilled field itself, so the assignments in onCreate hand back the same
     * instance.
     */
    private List<String> getProvices() {
        provices.clear();
        for (CityMDL mdl : proviceList) {
            provices.add(mdl.getName());
        }
        return provices;
    }

    private List<String> getCitys() {
        citys.clear();
        for (CityMDL mdl : cityList) {
            citys.add(mdl.getName());
        }
        return citys;
    }

    class Edit extends AsyncTask<String, String, JSONObject> {
        /**
         * Filled on the main thread in onPreExecute so that doInBackground reads no views, only
         * these fields and flag.
         */
        String name, phone, zipcode, address, provice, city, id, memberid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("修改地址中...");
            name = etName.getText().toString().trim();
            phone = etPhone.getText().toString().trim();
            zipcode = etZipcode.getText().toString().trim();
            address = etAddress.getText().toString().trim();
            provice = tvProvice.getText().toString().trim();
            city = tvCity.getText().toString().trim();
            id = mdl.getId();

            memberid = "";
            if (NmgJJApplication.getUserInfo() != null) {
                memberid = NmgJJApplication.getUserInfo().getId();
            }

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject object = new ManagementBusinessWS(UserChangeAddressActivity.this)
                    .updateMailPostAddress(id, memberid, flag + "", name, phone, zipcode, address, provice, city);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            closeIOSProgressDialog();

            if (JsonUtil.canDispose(jsonObject, UserChangeAddressActivity.this)) {
                showShortToast("修改成功");
                // Closing returns to UserAddressActivity, whose onResume reloads the list with
                // this change.
                finish();
            }
        }

    }

}
