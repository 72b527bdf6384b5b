/*
 * Shows four UploadMatterFragment pages, built with type "0" to "3" and approval false, under four
 * radio tabs that each have an underline view. Tabs and pager stay in step both ways. Checking a
 * tab moves the pager and shows its underline, and a page change checks the matching tab, which
 * fires the tab listener in turn. The right button opens MaterialEditActivity, and onResume jumps
 * to the page named by Constants.status. onDestroy empties the shared BitmapUtil selection lists.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.fragment.UploadMatterFragment;
import com.belrero.nmgjj.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 上传素材(四个状态接口通用)
 * */
public class UploadMatterActrivity extends BaseActivity {
	
	private RadioButton rbAdded;// 已添加
	private View viewAdded;
	
	private RadioButton rbPending;// 待审核
	private View viewPending;

	private RadioButton rbTurnDown;// 已驳回
	private View viewTurnDown;
	
	private RadioButton rbPass;// 已通过
	private View viewPass;
	
	private RadioGroup rgTitle;
	private ViewPager vpMatter;
	private ViewPagerAdapter pagerAdapter;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_upload_matter);
		setTitle("素材上送");
		loadFrame();
		// setData needs vpMatter, which init assigns, so init must have run before it.
		setData();
	}
	
	private void setData() {
		fragments = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		UploadMatterFragment fragment = new UploadMatterFragment();
		// The type string equals the page index, matching the tab order in the listeners below: 0
		// rbAdded, 1 rbPending, 2 rbTurnDown, 3 rbPass.
		bundle.putString("type", "0");
		bundle.putBoolean("approval", false);
		fragment.setArguments(bundle);
		fragments.add(fragment);

		fragment = new UploadMatterFragment();
		bundle = new Bundle();
		bundle.putString("type", "1");
		bundle.putBoolean("approval", false);
		fragment.setArguments(bundle);
		fragments.add(fragment);

		fragment = new UploadMatterFragment();
		bundle = new Bundle();
		bundle.putString("type", "2");
		bundle.putBoolean("approval", false);
		fragment.setArguments(bundle);
		fragments.add(fragment);

		fragment = new UploadMatterFragment();
		bundle = new Bundle();
		bundle.putString("type", "3");
		bundle.putBoolean("approval", false);
		fragment.setArguments(bundle);
		fragments.add(fragment);

		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		vpMatter.setAdapter(pagerAdapter);
	}

	@Override
	public void init() {
		super.init();
		rbAdded = (RadioButton) findViewById(R.id.rb_added);
		viewAdded = findViewById(R.id.view_added);
		
		rbPending = (RadioButton) findViewById(R.id.rb_pending_trial);
		viewPending = findViewById(R.id.view_pending);
		
		rbTurnDown = (RadioButton) findViewById(R.id.rb_turn_down);
		viewTurnDown = findViewById(R.id.view_turn_down);
		
		rbPass = (RadioButton) findViewById(R.id.rb_pass);
		viewPass = findViewById(R.id.view_pass);
		
		rgTitle = (RadioGroup) findViewById(R.id.rg_upload_matter);
		
		vpMatter = (ViewPager) findViewById(R.id.vp_matter);
		setRightBtn("新增");
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		openActivity(MaterialEditActivity.class);
	}
	
	@Override
	public void setListener() {
		super.setListener();
		
		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkId) {
				// Each case shows that tab's underline and selects its page; when reached from a
				// swipe the pager is already on that page, so setCurrentItem changes nothing.
				switch (checkId) {
				case R.id.rb_added:
					setCheckTitle(viewAdded);
					vpMatter.setCurrentItem(0);
					break;
				case R.id.rb_pending_trial:
					setCheckTitle(viewPending);
					vpMatter.setCurrentItem(1);
					break;
				case R.id.rb_turn_down:
					setCheckTitle(viewTurnDown);
					vpMatter.setCurrentItem(2);
					break;
				case R.id.rb_pass:
					setCheckTitle(viewPass);
					vpMatter.setCurrentItem(3);
					break;
				default:
					break;
				}
			}
		});
		
		vpMatter.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPage) {

				// The underline is not set here; checking the tab fires the radio listener above,
				// which updates it.
				switch (selectedPage) {
				case 0:
					rbAdded.setChecked(true);
					break;

				case 1:
					rbPending.setChecked(true);
					break;
					
				case 2:
					rbTurnDown.setChecked(true);
					break;
					
				case 3:
					rbPass.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int scrolledPage, float offset, int offsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Hides all four underlines first, so only the given one is visible afterwards.
	 */
	private void setCheckTitle(View view) {
		viewAdded.setVisibility(View.INVISIBLE);
		viewPending.setVisibility(View.INVISIBLE);
		viewTurnDown.setVisibility(View.INVISIBLE);
		viewPass.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		///设置页面转跳
		if (!TextUtils.isEmpty(Constants.status)) {
			int pagePosition=Integer.parseInt(Constants.status);
			vpMatter.setCurrentItem(pagePosition);
			Constants.status = "";
		}
	}
	
	@Override
	protected void onDestroy() {
		// These static lists are also used by ReportGalleryActivity, so clearing them here leaves
		// no selected images behind once this screen is gone.
		BitmapUtil.tempSelectBitmap.clear();
		BitmapUtil.selectBitmapSize.clear();
		super.onDestroy();
	}

	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the prebuilt fragment for the index instead of creating a new one.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void finishUpdate(View container) {
			super.finishUpdate(container);
			int position = vpMatter.getCurrentItem();

		}

	}
}
