/*
 * Lets the user pick one of four registration types, stores the chosen type code in the shared
 * Constants.registerSubmitMDL, and opens the next step for that type. Each of the four rows maps
 * to a code through setCheck, which also moves the checked icon to the tapped row. The code starts
 * as "2" and is only written to the model when next is pressed. onResume closes the screen once
 * UserRegisterNoticeActivity.register_success is set, so this step leaves the back stack after a
 * successful registration.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;

public class UserRegisterStep2Activity extends BaseActivity implements View.OnClickListener {

    private TableRow trType1,trType2,trType3,trType4;
    private ImageView ivType1,ivType2,ivType3,ivType4;
    private Button btnNext;

    /**
     * Type code sent with the registration. It starts as "2", the same code that setCheck(1) gives
     * the first row, so pressing next without tapping a row takes the
     * UserRegisterStep3ByCardActivity route.
     */
    private String type = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_step2);
        loadFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This static flag is set by the final step on success, and each step checks it when it
        // comes back to the front.
        if(UserRegisterNoticeActivity.register_success){
            finish();
        }
    }

    @Override
    public void init() {
        trType1 = (TableRow) findViewById(R.id.tr_type_1);
        trType2 = (TableRow) findViewById(R.id.tr_type_2);
        trType3 = (TableRow) findViewById(R.id.tr_type_3);
        trType4 = (TableRow) findViewById(R.id.tr_type_4);
        ivType1 = (ImageView) findViewById(R.id.iv_type1);
        ivType2 = (ImageView) findViewById(R.id.iv_type2);
        ivType3 = (ImageView) findViewById(R.id.iv_type3);
        ivType4 = (ImageView) findViewById(R.id.iv_type4);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void setListener() {
        trType1.setOnClickListener(this);
        trType2.setOnClickListener(this);
        trType3.setOnClickListener(this);
        trType4.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(trType1)){
            setCheck(1);
        }
        else if(v.equals(trType2)){
            setCheck(2);
        }
        else if(v.equals(trType3)){
            setCheck(3);
        }
        else if(v.equals(trType4)){
            setCheck(4);
        }
        else if(v.equals(btnNext)){
            // The type is stored before branching so that the final submit reads it from the
            // shared model whichever screen comes next.
            Constants.registerSubmitMDL.setType(type);
            // "2" leads to UserRegisterStep3ByCardActivity and "3" to
            // UserRegisterStep3ByOwnerActivity. Any other code ("1" or "4") goes straight to the
            // phone verification step.
            if(type.equals("2")){
                openActivity(UserRegisterStep3ByCardActivity.class);
            }
            else if(type.equals("3")){
                openActivity(UserRegisterStep3ByOwnerActivity.class);
            }
            else{
                openActivity(UserRegisterStep4Activity.class);
            }
        }
    }

    /**
     * Row numbers are not the codes: row 1 gives "2", row 2 gives "3", row 3 gives "1" and row 4
     * gives "4". All icons are cleared first so only the tapped row shows checked. A number
     * outside 1 to 4 clears every icon and leaves the code unchanged.
     */
    private void setCheck(int type){
        ivType1.setImageResource(R.drawable.icon_radio_unchecked);
        ivType2.setImageResource(R.drawable.icon_radio_unchecked);
        ivType3.setImageResource(R.drawable.icon_radio_unchecked);
        ivType4.setImageResource(R.drawable.icon_radio_unchecked);
        switch (type){
            case 1:
                this.type = "2";
                ivType1.setImageResource(R.drawable.icon_radio_checked);
                break;
            case 2:
                this.type = "3";
                ivType2.setImageResource(R.drawable.icon_radio_checked);
                break;
            case 3:
                this.type = "1";
                ivType3.setImageResource(R.drawable.icon_radio_checked);
                break;
            case 4:
                this.type = "4";
                ivType4.setImageResource(R.drawable.icon_radio_checked);
                break;
        }
    }
}
