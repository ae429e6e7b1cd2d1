/*
 * Represents one tab item by inflating a layout with a text, an underline and a dot into this
 * RelativeLayout. TopTabLayout calls setText when creating the tab and setUnderlineVisible when
 * selection changes. The getters expose the inner views so callers can restyle them or show the
 * dot.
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

/**
 * Description: 顶部分类项
 */

public class TopTabView extends RelativeLayout {
    private RelativeLayout tabLayout;
    private View underline;
    private TextView tabText;
    private ImageView dot;

    public TopTabView(Context context) {
        this(context, null);
    }

    public TopTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bdk_layout_top_tab_view, this, true);

        tabLayout = findViewById(R.id.layout_tab);
        tabText = findViewById(R.id.txt_tab);
        underline = findViewById(R.id.view_underline);
        dot = findViewById(R.id.img_dot);
    }

    public void setUnderlineVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden underline takes no space in the layout.
        if (visible) {
            underline.setVisibility(VISIBLE);
        } else {
            underline.setVisibility(GONE);
        }
    }

    // 获取圆点
    public ImageView getDot() {
        // Returns the dot view for callers to show, hide or restyle.
        return dot;
    }

    // 获取文本框
    public TextView getText() {
        // Returns the TextView itself, not its text; use setText to change the caption.
        return tabText;
    }

    public View getView(){
        // Returns the underline view, the same view setUnderlineVisible toggles.
        return underline;
    }

    public void setText(String text) {
        tabText.setText(text);
    }

    public void setTextColor(int textColor) { tabText.setTextColor(textColor); }
}
