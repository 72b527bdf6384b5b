/*
 * Collects a vehicle type and a plate number for the registration model. Province prefixes come
 * from a string-array resource. Vehicle types are fetched through FetchTypeUtil into two parallel
 * arrays: display names shown to the user and ids stored as hpzl. Both choices are made in
 * ListDialogUtil list dialogs. The next button validates the plate, writes hpzl and hphm to the
 * shared model and opens UserRegisterStep4Activity. The screen finishes on resume once
 * register_success is set.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.FetchTypeUtil;
import com.belrero.nmgjj.util.ListDialogUtil;

import java.util.List;

public class UserRegisterStep3ByOwnerActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCartype,tvSf;
    private EditText etCarnum;
    private Button btnNext;

    /**
     * Id of the chosen vehicle type. It stays "" until a fetch succeeds or the user picks a type,
     * so submitting before then stores an empty hpzl.
     */
    private String cartype = "";
    private ListDialogUtil dialogUtil;
    /**
     * carTypes and carTypeNums share indexes: dialog position i shows carTypes[i] and selects id
     * carTypeNums[i]. Both arrays are null until a fetch succeeds and are set back to null when a
     * fetch fails.
     */
    private String[] sf,carTypes,carTypeNums;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_step3);
        loadFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(UserRegisterNoticeActivity.register_success){
            finish();
        }
    }

    @Override
    public void init() {
        dialogUtil = new ListDialogUtil();
        sf = getResources().getStringArray(R.array.array_province);
        tvCartype = (TextView) findViewById(R.id.tv_cartype);
        tvSf = (TextView) findViewById(R.id.tv_sf);
        etCarnum = (EditText) findViewById(R.id.et_carnum);
        btnNext = (Button) findViewById(R.id.btn_next);
        DataTransferUtil.edittextUpperCase(etCarnum);

        // The first province is shown by default, so hphm gets a prefix even if the province
        // dialog is never opened.
        tvSf.setText(sf[0]);

        if(Constants.isDebug){
        }

        // The type list is requested as soon as the views exist. The vehicle type field cannot
        // open its dialog until this fetch has succeeded.
        fetchType();
    }

    @Override
    public void setListener() {
        tvCartype.setOnClickListener(this);
        tvSf.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(tvCartype)){
            // While the list is missing, because the fetch failed or has not returned yet, a tap
            // starts another fetch instead of showing the dialog. The user has to tap again once
            // the list has arrived.
            if(carTypes==null){
                fetchType();
                return;
            }else {
                dialogUtil.showListDialog(this, "车辆类型", carTypes, new ListDialogUtil.DialogClick() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, Dialog dialog) {
                        tvCartype.setText(carTypes[position]);
                        cartype = carTypeNums[position];
                        dialog.dismiss();
                    }
                });
            }
        }
        else if(v.equals(tvSf)){
            dialogUtil.showListDialog(this, "省份", sf, new ListDialogUtil.DialogClick() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id, Dialog dialog) {
                    tvSf.setText(sf[position]);
                    dialog.dismiss();
                }
            });
        }
        else if(v.equals(btnNext)){
            if(etCarnum.getText().toString().trim().isEmpty()){
                etCarnum.requestFocus();
                etCarnum.setError("请输入车牌号码！");
                return;
            }
            // Only a minimum of 6 characters is enforced; there is no upper limit.
            if(etCarnum.getText().toString().trim().length()<6){
                etCarnum.requestFocus();
                etCarnum.setError("请输入正确的车牌号码！");
                return;
            }

            Constants.registerSubmitMDL.setHpzl(cartype);
            // hphm is the province text followed by the trimmed plate. For example, the shown
            // prefix followed by "A12345" is stored as that prefix plus "A12345".
            Constants.registerSubmitMDL.setHphm(tvSf.getText().toString().trim()+etCarnum.getText().toString().trim());
            openActivity(UserRegisterStep4Activity.class);
        }
    }

    private void fetchType(){
        FetchTypeUtil.getInstance(this).fetchcarnumType(new FetchTypeUtil.onFetchTypeCallback() {
            @Override
            public void onFetchTypeSuccess(List<TypeMDL> typeList, String type) {
                // The arrays are sized from the returned list. An empty list leaves both arrays
                // empty but not null, so a later tap opens a dialog with no items instead of
                // fetching again.
                carTypes = new String[typeList.size()];
                carTypeNums = new String[typeList.size()];
                for (int i = 0; i < typeList.size(); i++) {
                    carTypes[i] = typeList.get(i).getName();
                    carTypeNums[i] = typeList.get(i).getId();

                    // Preselects the first type, so cartype has a value even if the dialog is
                    // never opened.
                    tvCartype.setText(carTypes[0]);
                    cartype = carTypeNums[0];
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onLoadFail() {
                // Clearing the arrays makes the next tap on the type field retry the fetch.
                carTypes = null;
                carTypeNums = null;
                showShortToast("获取车辆类型失败！");
            }

            @Override
            public void onFetchComplate() {

            }
        });
    }
}
