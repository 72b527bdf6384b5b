/*
 * Shows three query pages in a ViewPager under a row of three tabs, each tab being a label
 * TextView paired with an underline View. Tapping a tab only moves the pager to page 0, 1 or 2.
 * The pager's onPageSelected callback then restyles the tabs, so taps and swipes go through the
 * same highlight code. The order of the fragments added in initViewPager, the indices in onClick
 * and the cases in onPageSelected must stay in step.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belrero.nmgjj.adapter.BaseFragmentPagerAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.fragment.WeifaQueryForCarInfoFragment;
import com.belrero.nmgjj.fragment.WeifaQueryForCardInfoFragment;
import com.belrero.nmgjj.fragment.WeifajiaofaQueryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 违法查询页面
 */
public class WeifaQueryActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Tab labels: the selected one is drawn in the title_bg colour and the other two in textblack.
	 */
	private TextView tvCardinfo,tvCarinfo,tvJdsbhinfo;
	/**
	 * Underlines under the tabs. Only the selected one is VISIBLE; the others are INVISIBLE rather
	 * than GONE, so they keep their space in the layout.
	 */
	private View vCardinfo,vCarinfo,vJdsbhinfo;
	/**
	 * Set in initViewPager.
	 */
	private ViewPager vpMain;
	/**
	 * The page order in this list sets the indices that onClick and onPageSelected rely on.
	 */
	private List<Fragment> list;
	private BaseFragmentPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("违法查询");
		setBaseContentLayout(R.layout.activity_weifa_query);
		loadFrame();
		initViewPager();
	}
	@Override
	public void init() {
		super.init();
		tvCarinfo=(TextView)findViewById(R.id.tv_carinfo);
		tvCardinfo=(TextView)findViewById(R.id.tv_cardinfo);
		tvJdsbhinfo=(TextView)findViewById(R.id.tv_jdsbhinfo);
		vCarinfo=findViewById(R.id.v_carinfo);
		vCardinfo=findViewById(R.id.v_cardinfo);
		vJdsbhinfo=findViewById(R.id.v_jdsbhinfo);
	}
	@Override
	public void setListener() {
		tvCarinfo.setOnClickListener(this);
		tvCardinfo.setOnClickListener(this);
		tvJdsbhinfo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the pager page changes here. The tab styling follows in onPageSelected, which the
		// pager calls when the page actually changes.
		if(v.equals(tvCarinfo)){
			vpMain.setCurrentItem(0);
		}
		if(v.equals(tvCardinfo)){
			vpMain.setCurrentItem(1);
		}
		if(v.equals(tvJdsbhinfo)){
			vpMain.setCurrentItem(2);
		}
	}
	private void initViewPager() {
		vpMain = (ViewPager) findViewById(R.id.vp_weifa);
		list = new ArrayList<Fragment>();
		// Page 0 is paired with the tvCarinfo tab.
		Fragment carInfoFragment = new WeifaQueryForCarInfoFragment();
		list.add(carInfoFragment);

		// Page 1 is paired with the tvCardinfo tab.
		Fragment cardInfoFragment = new WeifaQueryForCardInfoFragment();
		list.add(cardInfoFragment);
		
		// Page 2 is paired with the tvJdsbhinfo tab.
		Fragment jdsbhInfoFragment =  new WeifajiaofaQueryFragment();
		list.add(jdsbhInfoFragment);

		adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), list);
		vpMain.setAdapter(adapter);
		vpMain.setCurrentItem(0);
		// Only onPageSelected does any work; the two scroll callbacks are left empty.
		vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 highlights the car tab, 1 the card tab and 2 the tvJdsbhinfo tab. Any
				// other position leaves the tabs as they are.
				switch (position) {
				case 0:
					setCarinfoCheck();
					break;
				case 1:
					setCardinfoCheck();
					break;
				case 2:
					setWeifaJiaonaCheck();
				default:
					break;
				}
			}
			
		});
	}
	/**
	 * Each of the three check methods sets all three labels and all three underlines, so the
	 * result never depends on which tab was selected before.
	 */
	private void setCardinfoCheck(){
		tvCardinfo.setTextColor(getResources().getColor(R.color.title_bg));
		tvCarinfo.setTextColor(getResources().getColor(R.color.textblack));
		tvJdsbhinfo.setTextColor(getResources().getColor(R.color.textblack));
		vCardinfo.setVisibility(View.VISIBLE);
		vCarinfo.setVisibility(View.INVISIBLE);
		vJdsbhinfo.setVisibility(View.INVISIBLE);
	}
	private void setCarinfoCheck(){
		tvCarinfo.setTextColor(getResources().getColor(R.color.title_bg));
		tvCardinfo.setTextColor(getResources().getColor(R.color.textblack));
		tvJdsbhinfo.setTextColor(getResources().getColor(R.color.textblack));
		vCarinfo.setVisibility(View.VISIBLE);
		vCardinfo.setVisibility(View.INVISIBLE);
		vJdsbhinfo.setVisibility(View.INVISIBLE);
	}
	private void setWeifaJiaonaCheck(){
		tvCarinfo.setTextColor(getResources().getColor(R.color.textblack));
		tvCardinfo.setTextColor(getResources().getColor(R.color.textblack));
		tvJdsbhinfo.setTextColor(getResources().getColor(R.color.title_bg));
		vCarinfo.setVisibility(View.INVISIBLE);
		vCardinfo.setVisibility(View.INVISIBLE);
		vJdsbhinfo.setVisibility(View.VISIBLE);
	}
}
