/*
 * A pager adapter that shows one image per page, stretched to fill it, from a list of drawable
 * resource ids. Each page is a new ImageView, added to the container on instantiate and removed on
 * destroy. The view itself is the page key, and isViewFromObject compares it by identity.
 */
package com.jalvera.module.pressure.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 血压首页轮播图适配器：每页一张图片
 */
public class BDKPressureMainBannerAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> images;

    public BDKPressureMainBannerAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(images.get(position));
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
