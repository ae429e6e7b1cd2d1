/*
 * Pages through a list of Views built by the caller. instantiateItem attaches the view at a
 * position to the container and returns that same View as the page key, isViewFromObject matches
 * by identity, and destroyItem detaches it.
 */
package com.jalvera.module.fetal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TXRecordBigImgAdapter extends PagerAdapter{
    private ArrayList<View> views;

    public TXRecordBigImgAdapter(ArrayList<View> views){
        // The list reference is kept as given, so a caller that changes the list also changes what
        // getCount reports.
        this.views = views;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView(views.get(position));
    }

    @Override public int getCount(){
        return views.size();
    }

    @Override public Object instantiateItem(ViewGroup container, int position){
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override public boolean isViewFromObject(View arg0, Object arg1){
        return arg0 == arg1;
    }
}
