package com.belrero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager taken from a list of views. The caller's list is kept by reference, so
 * pages added to it later show after notifyDataSetChanged(). The context is not needed.
 */
public class BasePageAdapter extends PagerAdapter {
    private List<? extends View> views;

    public BasePageAdapter(Context context, List<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pages are the views themselves, so the key returned by instantiateItem is the view
        // and this identity test matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same view object is added again when its page comes back, so it has to be detached
        // here; Android rejects adding a view that already has a parent.
        container.removeView((View) object);
    }
}
