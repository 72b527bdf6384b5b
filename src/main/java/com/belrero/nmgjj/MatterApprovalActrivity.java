/*
 * Shows three instances of UploadMatterFragment in a ViewPager, each in approval mode with a type
 * argument of "1", "2" or "3", and keeps the pages in step with a three-button RadioGroup tab bar.
 * Tapping a button moves the pager and shows the indicator view under that button. Swiping the
 * pager checks the matching button, which fires the same radio listener, so the indicator follows
 * both kinds of input. setData builds the fragment list that the inner adapter reads, and it needs
 * vpMatter to have been looked up by init() first. On destroy the activity clears two static
 * collections in BitmapUtil.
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
import com.belrero.nmgjj.fragment.UploadMatterFragment;
import com.belrero.nmgjj.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class MatterApprovalActrivity extends BaseActivity {

    private ViewPager vpMatter;
    private RadioGroup rgTitle;
    private View viewPending, viewTurnDown, viewPass;
    private RadioButton rbPending, rbTurnDown, rbPass;
    private ViewPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private String approval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_matter_approval);
        setTitle("素材审核");
        loadFrame();
        setData();
    }

    /**
     * Builds the pages in tab order: index 0 is type "1" under the pending button, 1 is type "2"
     * under turn-down, and 2 is type "3" under pass; the radio and page listeners hard-code these
     * same indices, so reordering here needs matching changes there.
     */
    private void setData() {

        fragments = new ArrayList<>();
        UploadMatterFragment fragment = new UploadMatterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        bundle.putBoolean("approval", true);
        fragment.setArguments(bundle);
        fragments.add(fragment);

        UploadMatterFragment fragment1 = new UploadMatterFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "2");
        bundle1.putBoolean("approval", true);
        fragment1.setArguments(bundle1);
        fragments.add(fragment1);

        UploadMatterFragment fragment2 = new UploadMatterFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "3");
        bundle2.putBoolean("approval", true);
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);


        // The adapter reads the fragments list directly, so the list must be filled before
        // setAdapter is called.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vpMatter.setAdapter(pagerAdapter);
    }

    @Override
    public void init() {
        super.init();

        rbPending = (RadioButton) findViewById(R.id.rb_pending_trial);
        viewPending = findViewById(R.id.view_pending);
        rbTurnDown = (RadioButton) findViewById(R.id.rb_turn_down);
        viewTurnDown = findViewById(R.id.view_turn_down);
        rbPass = (RadioButton) findViewById(R.id.rb_pass);
        viewPass = findViewById(R.id.view_pass);
        rgTitle = (RadioGroup) findViewById(R.id.rg_upload_matter);
        vpMatter = (ViewPager) findViewById(R.id.vp_matter);

    }

    @Override
    public void setListener() {
        super.setListener();
        // Selecting a button both moves the pager and moves the indicator; the indicator is only
        // ever changed from this listener.
        rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_pending_trial:

                        setCheckTitle(viewPending);
                        vpMatter.setCurrentItem(0);

                        break;
                    case R.id.rb_turn_down:

                        setCheckTitle(viewTurnDown);
                        vpMatter.setCurrentItem(1);

                        break;
                    case R.id.rb_pass:
                        setCheckTitle(viewPass);
                        vpMatter.setCurrentItem(2);

                        break;
                }

            }
        });

        vpMatter.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checking a button here fires the radio listener above, which calls setCurrentItem on
            // the page already shown and updates the indicator, so swiping and tapping end in the
            // same state.
            @Override
            public void onPageSelected(int position) {
                switch (position) {

                    case 0:
                        rbPending.setChecked(true);

                        break;
                    case 1:
                        rbTurnDown.setChecked(true);

                        break;
                    case 2:
                        rbPass.setChecked(true);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Hides all three indicator views and then shows the given one, so exactly one is visible
     * afterwards.
     */
    private void setCheckTitle(View view) {

        viewPending.setVisibility(View.INVISIBLE);
        viewTurnDown.setVisibility(View.INVISIBLE);
        viewPass.setVisibility(View.INVISIBLE);

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {

        // These collections are static and outlive this activity; clearing them before
        // super.onDestroy keeps their contents from carrying over to the next screen that uses
        // BitmapUtil.
        BitmapUtil.selectBitmapSize.clear();
        BitmapUtil.tempSelectBitmap.clear();

        super.onDestroy();
    }

    /**
     * Serves the prebuilt fragments from the activity's list rather than creating new ones; the
     * count is the list size, which is three here.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            return fragments.get(i);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }


        @Override
        public void finishUpdate(View container) {
            super.finishUpdate(container);

            vpMatter.getCurrentItem();
        }

    }

}
