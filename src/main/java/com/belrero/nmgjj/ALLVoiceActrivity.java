/*
 * Shows one audio and video screen with five tabs, each a VoiceAllfragment given a different
 * "type" argument. A RadioGroup of tab buttons and a ViewPager are kept in step in both
 * directions: checking a button moves the pager and marks its underline view, and swiping the
 * pager checks the matching button. Tab position i, fragment list index i and the button cases in
 * setListener must line up for indexes 0 to 4. onDestroy also empties two static collections held
 * by BitmapUtil.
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
import com.belrero.nmgjj.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ALLVoiceActrivity extends BaseActivity {

	/**
	 * Each RadioButton has a paired View shown as the underline of the selected tab; setCheckTitle
	 * makes exactly one of them visible.
	 */
	private RadioGroup rg_all_voice;
	private RadioButton rb_all_voice;
	private View view_all_voice;
	private RadioButton rb_traffic_voice;
	private View view_traffic_voice;
	private RadioButton rb_featrues;
	private View view_featrues;
	private RadioButton rb_case;
	private View view_case;
	private RadioButton rb_hotspot;
	private View view_hotspot;
	private ViewPager vp_voice;
	/**
	 * Holds the five page fragments in tab order; the adapter reads them directly, so getItem
	 * returns these same instances.
	 */
	private List<Fragment> fragments;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Category values passed to each fragment under the "type" key, one per tab.
	 */
	private static final String CID_ALL = "424";
	private static final String CID_JTZS = "442";
	private static final String CID_ZT = "429";
	private static final String CID_AL = "430";
	private static final String CID_RD = "431";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and frame are set up before setData, which calls setAdapter on vp_voice and so
		// needs init to have assigned it.
		setBaseContentLayout(R.layout.activity_voice_all);
		this.setTitle("视频音频");
		this.loadFrame();
		setData();
	}

	/**
	 * Page order here must match the indexes 0 to 4 used by both listeners in setListener. The
	 * first page loads the CID_ALL group, the second CID_JTZS alone.
	 */
	private void setData() {
		fragments = new ArrayList<Fragment>();
		VoiceAllfragment voiceAllfragment = new VoiceAllfragment();
		Bundle allVoice = new Bundle();
		allVoice.putString("type", CID_ALL);
		voiceAllfragment.setArguments(allVoice);
		fragments.add(voiceAllfragment);
		VoiceAllfragment voicefragment = new VoiceAllfragment();
		Bundle trafficVoice = new Bundle();
		trafficVoice.putString("type", CID_JTZS);
		voicefragment.setArguments(trafficVoice);
		fragments.add(voicefragment);
		VoiceAllfragment featruesfragment = new VoiceAllfragment();
		Bundle featrues = new Bundle();
		featrues.putString("type", CID_ZT);
		featruesfragment.setArguments(featrues);
		fragments.add(featruesfragment);
		VoiceAllfragment casefragment = new VoiceAllfragment();
		Bundle carcase = new Bundle();
		carcase.putString("type", CID_AL);
		casefragment.setArguments(carcase);
		fragments.add(casefragment);
		VoiceAllfragment hotspotfragment = new VoiceAllfragment();
		Bundle hotspot = new Bundle();
		hotspot.putString("type", CID_RD);
		hotspotfragment.setArguments(hotspot);
		fragments.add(hotspotfragment);
		// The adapter only indexes the fragments list, so it is created after all five pages are
		// added.
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		vp_voice.setAdapter(pagerAdapter);
	}

	@Override
	public void init() {
		super.init();

		rb_all_voice = (RadioButton) findViewById(R.id.rb_all_voice);
		view_all_voice = findViewById(R.id.view_all_voice);
		rb_traffic_voice = (RadioButton) findViewById(R.id.rb_traffic_voice);
		view_traffic_voice = findViewById(R.id.view_traffic_voice);
		rb_featrues = (RadioButton) findViewById(R.id.rb_featrues);
		view_featrues = findViewById(R.id.view_featrues);
		rb_case = (RadioButton) findViewById(R.id.rb_case);
		view_case = findViewById(R.id.view_case);
		rb_hotspot = (RadioButton) findViewById(R.id.rb_hotspot);
		view_hotspot = findViewById(R.id.view_hotspot);

		rg_all_voice = (RadioGroup) findViewById(R.id.rg_all_voice);
		vp_voice = (ViewPager) findViewById(R.id.vp_voice);
	}

	@Override
	public void setListener() {
		super.setListener();
		// Button to page: for a checked id, shows its underline and moves the pager to the
		// matching index; ids not listed are ignored.
		rg_all_voice
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_all_voice:
							setCheckTitle(view_all_voice);
							vp_voice.setCurrentItem(0);
							break;
						case R.id.rb_traffic_voice:
							setCheckTitle(view_traffic_voice);
							vp_voice.setCurrentItem(1);
							break;
						case R.id.rb_featrues:
							setCheckTitle(view_featrues);
							vp_voice.setCurrentItem(2);
							break;
						case R.id.rb_case:
							setCheckTitle(view_case);
							vp_voice.setCurrentItem(3);
							break;
						case R.id.rb_hotspot:
							setCheckTitle(view_hotspot);
							vp_voice.setCurrentItem(4);
							break;
						default:
							break;
						}
					}
				});
		// Page to button: checking the button fires the group listener above, which updates the
		// underline and sets the same page again; this is how a swipe also moves the underline.
		vp_voice.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Positions outside 0 to 4 match no case and change nothing.
				switch (position) {
				case 0:
					rb_all_voice.setChecked(true);
					break;
				case 1:
					rb_traffic_voice.setChecked(true);
					break;
				case 2:
					rb_featrues.setChecked(true);
					break;
				case 3:
					rb_case.setChecked(true);
					break;
				case 4:
					rb_hotspot.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Hides all five underline views first, then shows the given one, so exactly one is visible.
	 * For example, passing view_case leaves only the fourth tab marked.
	 */
	private void setCheckTitle(View view) {
		view_all_voice.setVisibility(View.INVISIBLE);
		view_traffic_voice.setVisibility(View.INVISIBLE);
		view_featrues.setVisibility(View.INVISIBLE);
		view_case.setVisibility(View.INVISIBLE);
		view_hotspot.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * State pager adapter over the prebuilt list; page count is the list size, five after setData.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void finishUpdate(View container) {
			super.finishUpdate(container);
			vp_voice.getCurrentItem();
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	protected void onDestroy() {
		// The two static collections are cleared before super.onDestroy, so any image selection
		// they hold does not outlive this screen.
		BitmapUtil.tempSelectBitmap.clear();
		BitmapUtil.selectBitmapSize.clear();
		super.onDestroy();
	}

}
