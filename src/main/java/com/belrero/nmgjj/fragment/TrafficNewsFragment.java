/*
 * Hosts three NewsFragment pages in a ViewPager beneath a three-button RadioGroup tab bar, giving
 * each page a "type" argument of category codes and a "title". Checking a button moves the pager
 * to that page and shows the button's indicator view. Swiping the pager checks the matching
 * button, which fires the group listener, so both paths end in setCheckTitle. The inflated root
 * view is kept in a field, so the pages, adapter and listeners are built once per fragment
 * instance.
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

public class TrafficNewsFragment extends Fragment {
    /**
     * Null until the first onCreateView; afterwards the same view is handed back each time the
     * fragment's view is requested again.
     */
    private View rootView;
    private RadioGroup rg_title;
    private RadioButton rb_all_news,rb_traffic_state,rb_front_page;
    private View view_all_news,view_traffic_state,view_front_page;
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
     * Holds the JGDT and TTXW codes joined by a comma, so the first page's "type" argument carries
     * both codes.
     */
    private static final String CID_ALL = "362,363";// 全部
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_traffic_news, container, false);
            init();
            setListener();
        }
        // A cached root may still be attached to the container of an earlier view, and Android
        // throws IllegalStateException when a view that has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void init() {
        rg_title = (RadioGroup) rootView.findViewById(R.id.rg_title);
        rb_all_news = (RadioButton) rootView.findViewById(R.id.rb_all_news);
        rb_traffic_state = (RadioButton) rootView.findViewById(R.id.rb_traffic_state);
        rb_front_page = (RadioButton) rootView.findViewById(R.id.rb_front_page);
        view_all_news = rootView.findViewById(R.id.view_all_news);
        view_traffic_state = rootView.findViewById(R.id.view_traffic_state);
        view_front_page = rootView.findViewById(R.id.view_front_page);
        vp_content = (ViewPager) rootView.findViewById(R.id.vp_content);

        //内容
        list = new ArrayList<>();
        NewsFragment allNewsFragment = new NewsFragment();
        Bundle allNewsArgs = new Bundle();
        allNewsArgs.putString("type", CID_ALL);
        allNewsArgs.putString("title","交管资讯");
        allNewsFragment.setArguments(allNewsArgs);
        list.add(allNewsFragment);
        NewsFragment trafficNewsFragment = new NewsFragment();
        Bundle trafficNewsArgs = new Bundle();
        trafficNewsArgs.putString("type",CID_JGDT);
        trafficNewsArgs.putString("title","交管动态");
        trafficNewsFragment.setArguments(trafficNewsArgs);
        list.add(trafficNewsFragment);
        NewsFragment frontPageFragment = new NewsFragment();
        Bundle frontPageArgs = new Bundle();
        frontPageArgs.putString("type",CID_TTXW);
        frontPageArgs.putString("title","头条");
        frontPageFragment.setArguments(frontPageArgs);
        list.add(frontPageFragment);

        // Uses the child fragment manager because the pages live inside this fragment rather than
        // in the activity.
        adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(),list);
        vp_content.setAdapter(adapter);
    }

    private void setListener() {
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_all_news:
                        setCheckTitle(view_all_news);
                        vp_content.setCurrentItem(0);
                        break;
                    case R.id.rb_traffic_state:
                        setCheckTitle(view_traffic_state);
                        vp_content.setCurrentItem(1);
                        break;
                    case R.id.rb_front_page:
                        setCheckTitle(view_front_page);
                        vp_content.setCurrentItem(2);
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
                // When the change started from a tap, the group listener already chose this page
                // and the button is already checked, so setChecked changes nothing and the two
                // listeners do not keep calling each other.
                switch (position){
                    case 0:
                        rb_all_news.setChecked(true);
                        break;
                    case 1:
                        rb_traffic_state.setChecked(true);
                        break;
                    case 2:
                        rb_front_page.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }



    /**
     * Hides all three indicators before showing the given one, so exactly one is visible after any
     * change; until the first change the starting state comes from the layout.
     */
    private void setCheckTitle(View checkView) {
        view_all_news.setVisibility(View.INVISIBLE);
        view_traffic_state.setVisibility(View.INVISIBLE);
        view_front_page.setVisibility(View.INVISIBLE);
        checkView.setVisibility(View.VISIBLE);
    }

}
