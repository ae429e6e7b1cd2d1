/*
 * A ViewPager meant to sit inside another scrolling parent: it takes every touch from its children
 * and tells its parent not to intercept, so swipes stay with this pager.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * 拦截所有触摸事件，交由本控件处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //注意 必须要出事拦截，不然接收不到
        return true;
    }

    /*
     * 按下、抬起和移动时请求父控件不拦截事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            //ACTION_DOWN按下的时候请求父控件不拦截事件，那么拦截事件将会失效
            case MotionEvent.ACTION_DOWN:
                // Asking on the first touch keeps an enclosing pager or scroller from taking over
                // the gesture; actions such as cancel fall to the default branch.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            //请求父控件不拦截事件
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
