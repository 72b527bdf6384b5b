/*
 * Displays an "about" page whose two text fields hold the app's installed version name and a fixed
 * update date.
 */
package com.belrero.nmgjj;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("关于我们");
		this.setBaseContentLayout(R.layout.activity_aboutcxy);
		this.loadFrame();
		
	}

	@Override
	public void init() {
		super.init();
		TextView tvVision = (TextView) this.findViewById(R.id.tvVision);
		TextView tvUpdatetime = (TextView) this.findViewById(R.id.tvUpdatetime);
		tvVision.setText(getVision());
		tvUpdatetime.setText("2017.12.01");
	}


	/**
	 * Asks the PackageManager for this app's own package info and returns its versionName; if the
	 * package lookup fails, it logs the error and returns a fixed fallback string instead.
	 */
	private String getVision() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo = null;
		String vision = "";
		try {
			packageInfo = packageManager.getPackageInfo(this.getPackageName(),
					0);
			vision = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			vision = "1.1";
			e.printStackTrace();
		}
		return vision;
	}
}
