/*
 * Provides a reusable title bar by inflating a layout into this FrameLayout and exposing setters
 * for its parts. The parts are up to three title texts, left and right images, up to two right
 * image buttons, and right-side text. The constructor hides the image buttons and the right image,
 * and each setter reveals the part it fills. Setters attach a click listener only when it is
 * non-null, so passing null keeps whatever listener was set before.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvera.lib.common.R;

/**
 * Description: 标题栏控件
 */

public class TitleView extends FrameLayout {
    private RelativeLayout titleBar;
    private TextView titleText;
    private TextView titleText2;
    private TextView titleText3;
    private ImageView leftImage;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private ImageButton rightImageButton2;
    private ImageView rightImage;
    private TextView rightText;


    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here. Inflating with attachToRoot true adds the layout as
     * a child, so findViewById can find its views right away.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bdk_layout_title_view, this, true);

        titleBar = findViewById(R.id.relative_layout);
        titleText = findViewById(R.id.title_text);
        titleText2 = findViewById(R.id.title_text_2);
        titleText3 = findViewById(R.id.title_text_3);
        leftImage = findViewById(R.id.left_img);
        leftImageButton = findViewById(R.id.left_imgBtn);
        rightImageButton = findViewById(R.id.right_imgBtn);
        rightImageButton2 = findViewById(R.id.right_imgBtn2);
        rightImage = findViewById(R.id.right_img);
        rightText = findViewById(R.id.right_text);

        // Only these four start hidden. The left image, right text and title texts keep the
        // visibility the layout gives them.
        leftImageButton.setVisibility(GONE);
        rightImageButton.setVisibility(GONE);
        rightImageButton2.setVisibility(GONE);
        rightImage.setVisibility(GONE);
    }

    public String getTitle(){
        // Returns only the main title, not the secondary texts.
        return titleText.getText().toString();
    }

    // 设置背景
    public void setBackGround(@DrawableRes int resId){
        // Applied to the inner bar layout, not to this FrameLayout, so the background covers only
        // the bar.
        titleBar.setBackgroundResource(resId);
    }

    // 设置标题
    public void setTitle(String text){
        // Hides the secondary texts, so after using the three-text overload, this call goes back
        // to a single title.
        titleText2.setVisibility(GONE);
        titleText3.setVisibility(GONE);
        titleText.setText(text);
    }

    /**
     * Shows all three texts. Sizes are in sp, and the third text keeps its size from the layout.
     */
    public void setTitle(String text, int textSize, String text2, int textSize2, String text3){
        titleText.setText(text);
        titleText.setTextSize(textSize);

        titleText2.setVisibility(VISIBLE);
        titleText2.setText(text2);
        titleText2.setTextSize(textSize2);

        titleText3.setVisibility(VISIBLE);
        titleText3.setText(text3);
    }

    public void setTitle(String text, OnClickListener listener){
        // Leaves the visibility of the secondary texts as it was.
        titleText.setText(text);
        if(listener != null){
            titleText.setOnClickListener(listener);
        }
    }

    // 设置左边图标
    public void setLeftImage(@DrawableRes int resId){
        // Makes the left image visible and sets its drawable.
        leftImage.setVisibility(VISIBLE);
        leftImage.setImageResource(resId);
    }

    // 设置左边按钮
    public void setLeftImageButton(@DrawableRes int resId, OnClickListener listener){
        // Reveals the left button; a null listener keeps any earlier listener on it.
        leftImageButton.setVisibility(VISIBLE);
        leftImageButton.setImageResource(resId);
        if(listener != null){
            leftImageButton.setOnClickListener(listener);
        }
    }

    // 设置右边图标
    public void setRightImage(@DrawableRes int resId){
        rightImage.setVisibility(VISIBLE);
        rightImage.setImageResource(resId);
    }

    // 设置右边按钮
    public void setRightImageButton(@DrawableRes int bgId, @DrawableRes int resId, OnClickListener listener){
        // bgId replaces the button's background, while resId is the icon drawn on top of it.
        rightImageButton.setVisibility(VISIBLE);
        rightImageButton.setImageResource(resId);
        rightImageButton.setBackgroundResource(bgId);
        if(listener != null){
            rightImageButton.setOnClickListener(listener);
        }
    }
    public void setRightImageButton(@DrawableRes int resId, OnClickListener listener){
        // Unlike the three-argument overload, this keeps the background from the layout.
        rightImageButton.setVisibility(VISIBLE);
        rightImageButton.setImageResource(resId);
        if(listener != null){
            rightImageButton.setOnClickListener(listener);
        }
    }

    // 设置右边按钮
    public void setRightImageButton2(@DrawableRes int bgId, @DrawableRes int resId, OnClickListener listener){
        // Second right button, handled the same way as the three-argument setRightImageButton.
        rightImageButton2.setVisibility(VISIBLE);
        rightImageButton2.setImageResource(resId);
        rightImageButton2.setBackgroundResource(bgId);
        if(listener != null){
            rightImageButton2.setOnClickListener(listener);
        }
    }

    // 设置右边文字
    public void setRightText(String text, OnClickListener listener){
        // Reveals the right text even if the layout hid it.
        rightText.setVisibility(VISIBLE);
        rightText.setText(text);
        if(listener != null){
            rightText.setOnClickListener(listener);
        }
    }
}
