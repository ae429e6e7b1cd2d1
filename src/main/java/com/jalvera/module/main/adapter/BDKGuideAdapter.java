/*
 * Pages through a fixed list of ImageViews. instantiateItem adds the page's own view to the
 * container and returns that view as the page key. destroyItem removes it again, and
 * isViewFromObject matches views to keys by identity.
 */
package com.jalvera.module.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页适配器
 */
public class BDKGuideAdapter extends PagerAdapter {

    private List<ImageView> images;

    public BDKGuideAdapter(List<ImageView> views) {
        this.images = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = images.get(position);
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
