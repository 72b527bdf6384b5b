/*
 * Shows the user's deals on four swipeable pages (all, complete, processing, expired), each an
 * AllDealFragment told its filter through a "type" argument. A RadioGroup of tabs and the
 * ViewPager keep each other in sync: checking a tab moves the pager, and swiping checks the
 * matching tab. The tab's checked-change handler is the only place that moves the underline
 * indicator. Page index and tab order must match, 0 to 3.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.fragment.AllDealFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易进度
 */
public class MyDealActivity extends BaseActivity {
	private View viewAll, viewComplete, viewProcessing, viewExpired;
	private RadioGroup rgTitle;
	private ViewPager vpMyDeal;
	private ViewPagerAdapter pagerAdapter;
	private RadioButton rbAll, rbComple, rbProcessing, rbExpired;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_my_deal);
		setTitle("我的交易");
		loadFrame();
		
		// setData sets the adapter on vpMyDeal, so the views must already have been looked up by
		// init.
		setData();
	}

	private void setData() {
		Bundle b = null;
		// The order fragments are added in sets the page index that the tab handlers use: all=0,
		// complete=1, processing=2, expired=3.
		fragments = new ArrayList<Fragment>();
		AllDealFragment d1 = new AllDealFragment();
		b = new Bundle();
		b.putString("type", "all");
		d1.setArguments(b);
		fragments.add(d1);
		AllDealFragment d2 = new AllDealFragment();
		b = new Bundle();
		b.putString("type", "complete");
		d2.setArguments(b);
		fragments.add(d2);
		AllDealFragment d3 = new AllDealFragment();
		b = new Bundle();
		b.putString("type", "processing");
		d3.setArguments(b);
		fragments.add(d3);
		AllDealFragment d4 = new AllDealFragment();
		b = new Bundle();
		b.putString("type", "expired");
		d4.setArguments(b);
		fragments.add(d4);

		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		vpMyDeal.setAdapter(pagerAdapter);
	}

	@Override
	public void init() {
		super.init();
		rbAll = (RadioButton) findViewById(R.id.rb_all);
		viewAll = findViewById(R.id.view_all);
		rbComple = (RadioButton) findViewById(R.id.rb_comple);
		viewComplete = findViewById(R.id.view_complete);
		rbProcessing = (RadioButton) findViewById(R.id.rb_processing);
		viewProcessing = findViewById(R.id.view_processing);
		rbExpired = (RadioButton) findViewById(R.id.rb_expired);
		viewExpired = findViewById(R.id.view_expired);
		rgTitle = (RadioGroup) findViewById(R.id.rg_title);
		vpMyDeal = (ViewPager) findViewById(R.id.vp_my_deal);
	}

	@Override
	public void setListener() {
		super.setListener();
		// Checking a tab hides all four indicator views, shows this tab's indicator and moves the
		// pager. The pager's onPageSelected then re-checks the same button, which does not fire
		// this listener again.
		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_all:
					setCheckTitle(viewAll);
					vpMyDeal.setCurrentItem(0);
					break;
				case R.id.rb_comple:
					setCheckTitle(viewComplete);
					vpMyDeal.setCurrentItem(1);
					break;
				case R.id.rb_processing:
					setCheckTitle(viewProcessing);
					vpMyDeal.setCurrentItem(2);
					break;
				case R.id.rb_expired:
					setCheckTitle(viewExpired);
					vpMyDeal.setCurrentItem(3);
					break;
				default:
					break;
				}
			}
		});

		// For a swipe, the path is: onPageSelected checks the matching tab, the RadioGroup
		// listener runs, and that updates the indicator. setCurrentItem is then called with the
		// page already showing.
		vpMyDeal.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rbAll.setChecked(true);
					break;
				case 1:
					rbComple.setChecked(true);
					break;
				case 2:
					rbProcessing.setChecked(true);
					break;
				case 3:
					rbExpired.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Exactly one indicator is left visible, the one passed in; the other three are set INVISIBLE
	 * rather than GONE, so they keep their space.
	 */
	private void setCheckTitle(View view) {
		viewAll.setVisibility(View.INVISIBLE);
		viewComplete.setVisibility(View.INVISIBLE);
		viewProcessing.setVisibility(View.INVISIBLE);
		viewExpired.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in setData rather than creating new ones.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void finishUpdate(View container) {
			super.finishUpdate(container);
			vpMyDeal.getCurrentItem();
		}
	}
}
