/*
 * A single tab cell inflated from a layout, with a title text, an underline and a small dot.
 * BottomTabLayout creates these, sets their text, and calls setSelectedState with true for the
 * chosen tab and false for the rest; showDot and hideDot toggle the dot independently of
 * selection.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvera.lib.common.R;

public class BottomTabView extends RelativeLayout {

    private RelativeLayout layoutTab;
    private TextView textTab;
    private View underline;
    private ImageView dotView;         // Tab上小圆点

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.bdk_layout_bottom_tab_view, this, true);
        layoutTab = findViewById(R.id.layout_tab);
        textTab = findViewById(R.id.txt_tab);
        underline = findViewById(R.id.view_underline);
        dotView = findViewById(R.id.img_dot);
    }

    // 显示小圆点
    public void showDot() {
        dotView.setVisibility(View.VISIBLE);
    }

    // 隐藏小圆点
    public void hideDot() {
        // GONE rather than INVISIBLE, so the hidden dot takes no room in the layout.
        dotView.setVisibility(View.GONE);
    }

    //设置当前选中
    public void setSelectedState(boolean isSelected) {
        // Selected means primary text colour, grey background and visible underline; unselected
        // means black text, the default selector background and no underline.
        if (isSelected) {
            textTab.setTextColor(getResources().getColor(R.color.colorPrimary));
            layoutTab.setBackgroundColor(getResources().getColor(R.color.lib_bg_grey));
            underline.setVisibility(VISIBLE);
        } else {
            textTab.setTextColor(getResources().getColor(R.color.lib_word_black));
            layoutTab.setBackgroundResource(R.drawable.bdk_selector_default_bg);
            underline.setVisibility(GONE);
        }
    }

    //获取Dot
    public ImageView getDot() {
        return dotView;
    }

    //获取下划线
    public View getView() {
        // Despite its name, this returns the underline view.
        return underline;
    }

    //获取TxT
    public TextView getText() {
        return textTab;
    }

    //设置TxTTAB
    public void setText(String title) {
        textTab.setText(title);
    }

    //设置文字颜色
    public void setTextColor(int color) {
        textTab.setTextColor(color);
    }
}
