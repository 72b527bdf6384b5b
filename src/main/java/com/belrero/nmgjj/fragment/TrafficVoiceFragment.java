/*
 * Hosts five VoiceFragment pages in a ViewPager beneath a five-button RadioGroup tab bar; each
 * page gets a "type" category code, and only the first also gets a "title". A checked button moves
 * the pager to its page and shows its indicator view. A swipe checks the matching button, which
 * fires the group listener, so both paths end in setCheckTitle. The inflated root view is kept in
 * a field, so the pages, adapter and listeners are built once per fragment instance and reused on
 * later onCreateView calls.
 */
package com.belrero.nmgjj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.adapter.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TrafficVoiceFragment extends Fragment {
    /**
     * Non-null after the first onCreateView; the guard in onCreateView relies on it to skip
     * rebuilding.
     */
    private View rootView;
    private RadioGroup rg_title;
    private RadioButton rb_all_voice, rb_traffic_voice, rb_hotspot, rb_case, rb_features;
    private View view_all_voice, view_traffic_voice, view_features, view_case, view_hotspot;
    private ViewPager vp_content;
    private List<Fragment> list;
    private BaseFragmentPagerAdapter adapter;
    private static final String CID_JTZS = "442"; // 交通指数
    private static final String CID_ZT = "429";//专题
    private static final String CID_AL = "430";//案例
    private static final String CID_RD = "431";//热点
    private static final String CID_RDWT = "416";//热点问题
    private static final String CID_TTXW = "363";// 头条新闻
    private static final String CID_LKXX = "364";// 路况信息
    private static final String CID_JGDT = "362";// 交管动态
    /**
     * This single code is what the first page receives; the other four pages each get one of
     * CID_JTZS, CID_ZT, CID_AL and CID_RD.
     */
    private static final String CID_ALL = "424";// 全部

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_traffic_voice, container, false);
            init();
            setListener();
        }
        // Detaches the reused root from any container it still sits in, since Android throws
        // IllegalStateException when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void init() {
        rg_title = (RadioGroup) rootView.findViewById(R.id.rg_title);
        rb_all_voice = (RadioButton) rootView.findViewById(R.id.rb_all_voice);
        rb_traffic_voice = (RadioButton) rootView.findViewById(R.id.rb_traffic_voice);
        rb_features = (RadioButton) rootView.findViewById(R.id.rb_features);
        rb_case = (RadioButton) rootView.findViewById(R.id.rb_case);
        rb_hotspot = (RadioButton) rootView.findViewById(R.id.rb_hotspot);
        view_all_voice = rootView.findViewById(R.id.view_all_voice);
        view_traffic_voice = rootView.findViewById(R.id.view_traffic_voice);
        view_features = rootView.findViewById(R.id.view_features);
        view_case = rootView.findViewById(R.id.view_case);
        view_hotspot = rootView.findViewById(R.id.view_hotspot);
        vp_content = (ViewPager) rootView.findViewById(R.id.vp_content);

        //内容
        list = new ArrayList<>();
        VoiceFragment allVoiceFragment = new VoiceFragment();
        Bundle allVoiceArgs = new Bundle();
        allVoiceArgs.putString("type", CID_ALL);
        allVoiceArgs.putString("title","视频音频");
        allVoiceFragment.setArguments(allVoiceArgs);
        list.add(allVoiceFragment);
        VoiceFragment trafficVoiceFragment = new VoiceFragment();
        Bundle trafficVoiceArgs = new Bundle();
        // This bundle and the three after it carry only "type", so a lookup of "title" in them
        // returns null.
        trafficVoiceArgs.putString("type", CID_JTZS);
        trafficVoiceFragment.setArguments(trafficVoiceArgs);
        list.add(trafficVoiceFragment);
        VoiceFragment featuresFragment = new VoiceFragment();
        Bundle featuresArgs = new Bundle();
        featuresArgs.putString("type", CID_ZT);
        featuresFragment.setArguments(featuresArgs);
        list.add(featuresFragment);
        VoiceFragment caseFragment = new VoiceFragment();
        Bundle caseArgs = new Bundle();
        caseArgs.putString("type", CID_AL);
        caseFragment.setArguments(caseArgs);
        list.add(caseFragment);
        VoiceFragment hotspotFragment = new VoiceFragment();
        Bundle hotspotArgs = new Bundle();
        hotspotArgs.putString("type", CID_RD);
        hotspotFragment.setArguments(hotspotArgs);
        list.add(hotspotFragment);

        // Child fragment manager, since the five pages are nested inside this fragment.
        adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), list);
        vp_content.setAdapter(adapter);
    }

    private void setListener() {
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case pairs an indicator view with the page index set up in init; adding a
                // page means extending this switch, onPageSelected and setCheckTitle together.
                switch (checkedId) {
                    case R.id.rb_all_voice:
                        setCheckTitle(view_all_voice);
                        vp_content.setCurrentItem(0);
                        break;
                    case R.id.rb_traffic_voice:
                        setCheckTitle(view_traffic_voice);
                        vp_content.setCurrentItem(1);
                        break;
                    case R.id.rb_features:
                        setCheckTitle(view_features);
                        vp_content.setCurrentItem(2);
                        break;
                    case R.id.rb_case:
                        setCheckTitle(view_case);
                        vp_content.setCurrentItem(3);
                        break;
                    case R.id.rb_hotspot:
                        setCheckTitle(view_hotspot);
                        vp_content.setCurrentItem(4);
                        break;
                }
            }
        });

        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After a tap the pager has already moved and the button is already checked, so
                // setChecked here changes nothing and the listeners stop. After a swipe it does
                // change the check and runs the group listener once.
                switch (position) {
                    case 0:
                        rb_all_voice.setChecked(true);
                        break;
                    case 1:
                        rb_traffic_voice.setChecked(true);
                        break;
                    case 2:
                        rb_features.setChecked(true);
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
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Hides all five indicators and then shows the given one, leaving exactly one visible; before
     * the first change the layout decides which one shows.
     */
    private void setCheckTitle(View checkView) {
        view_all_voice.setVisibility(View.INVISIBLE);
        view_traffic_voice.setVisibility(View.INVISIBLE);
        view_features.setVisibility(View.INVISIBLE);
        view_case.setVisibility(View.INVISIBLE);
        view_hotspot.setVisibility(View.INVISIBLE);
        checkView.setVisibility(View.VISIBLE);
    }

}
