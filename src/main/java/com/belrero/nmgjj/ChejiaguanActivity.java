/*
 * Shows the vehicle and driver business screen with a fixed title and layout.
 */
package com.belrero.nmgjj;

import android.os.Bundle;

import com.belrero.nmgjj.common.BaseActivity;

public class ChejiaguanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("车驾管业务");
		setBaseContentLayout(R.layout.activity_chejiaguan);
	}
}
