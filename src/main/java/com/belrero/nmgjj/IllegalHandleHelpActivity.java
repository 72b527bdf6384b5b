/*
 * Shows a fixed help screen: the activity only places its layout inside the base activity's frame
 * and sets a fixed title.
 */
package com.belrero.nmgjj;

import android.os.Bundle;

import com.belrero.nmgjj.common.BaseActivity;

public class IllegalHandleHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_illegal_handle_help);
        setTitle("办理须知");
    }
}
