/*
 * Shows a four-image intro pager on the first launch and goes straight to MainActivity on later
 * ones, using the "nmgjj_01" flag in the "app_common_info" preferences. On the last page, a drag
 * that keeps producing scroll callbacks with zero pixel offset closes the intro and opens
 * MainActivity.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页
 * 
 */
public class StartActivity extends BaseActivity {

	private ViewPager vpStart;
	private BasePageAdapter pageAdapter;
	private List<View> views = new ArrayList<View>();
	private int[] images = { R.drawable.img_start_bswd, R.drawable.img_start_wfjn,
			R.drawable.img_start_xxzx,R.drawable.img_start_yjnc};
	private int times = -1;

	private SharedUtil sharedUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBaseContentLayoutWithoutTitle(R.layout.activity_start);

		sharedUtil = new SharedUtil(this, "app_common_info");
		if (sharedUtil.getValue("nmgjj_01",false)) {
			finish();
			openActivity(MainActivity.class);
		} 
		else {

			loadFrame();

			// The flag is written as soon as the intro is shown, so it appears only once even if
			// the user leaves it early.
			sharedUtil.putValue("nmgjj_01", true);
		}
	}

	@Override
	public void init() {
		super.init();
		vpStart = (ViewPager) findViewById(R.id.vp_start);

		for (int image : images) {
			ImageView iv = new ImageView(StartActivity.this);
			// FIT_XY stretches each image to fill the page without keeping its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(image);
			views.add(iv);
		}
		pageAdapter = new BasePageAdapter(StartActivity.this, views);
		vpStart.setAdapter(pageAdapter);
	}

	@Override
	public void setListener() {
		super.setListener();
		vpStart.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e("onPageSelected", "position = " + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Each zero-offset callback on the last page counts once; after a drag resets
				// times to 0, the third such callback (0, 1, 2, 3) ends the intro.
				if (position == images.length - 1) {
					if (positionOffsetPixels == 0) {
						times++;
					}
					if (times == 3) {
						finish();
						openActivity(MainActivity.class);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Each new drag resets the counter, and the initial -1 prevents an exit before any
				// drag.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					times = 0;
				} 
			}

		});

	}

}
