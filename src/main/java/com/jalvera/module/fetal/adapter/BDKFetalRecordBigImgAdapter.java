/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page's view is added to the container
 * when instantiated and removed when destroyed, and the view itself serves as the page key.
 */
package com.jalvera.module.fetal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BDKFetalRecordBigImgAdapter extends PagerAdapter {

    private ArrayList<View> views;

    /**
     * The list is held by reference, so the pager only sees outside changes after
     * notifyDataSetChanged.
     */
    public BDKFetalRecordBigImgAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the very view it added.
        return view == object;
    }
}
