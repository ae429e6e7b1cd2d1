/*
 * Shows a full-width share panel at the bottom of the host window, with two share targets and a
 * cancel row, and dims the host activity's window to half opacity while the panel is open.
 * showAtBottom() lowers the window alpha and then shows the popup. The dismiss listener restores
 * full opacity however the popup closes. Each share row reports to the ShareListener before
 * dismissing; the cancel row only dismisses.
 */
package com.jalvera.lib.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalvera.lib.common.R;

/**
 * Description: 底部弹出框PopupWindow
 */
public class BottomPopup extends PopupWindow {
    private Context context;
    private ShareListener callback;

    private View anchor;

    /**
     * The context must be an Activity, because setWindowAlpha casts it. The anchor only supplies
     * the window that showAtLocation attaches to.
     */
    public BottomPopup(final Context context, View anchor, ShareListener callback) {
        super(context);

        this.context = context;
        this.callback = callback;
        this.anchor = anchor;

        View contentView = LayoutInflater.from(context).inflate(R.layout.bdk_popupwindow_bottom, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key and touch focus from the activity while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimationBottomFade);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Popup Window 消失的时候恢复窗口透明度
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // The callback runs before dismiss(). With a null callback, the row just closes the popup.
        contentView.findViewById(R.id.layout_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BottomPopup.this.callback != null) {
                    BottomPopup.this.callback.onWeixinClick();
                }
                BottomPopup.this.dismiss();
            }
        });

        contentView.findViewById(R.id.layout_weixin_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BottomPopup.this.callback != null) {
                    BottomPopup.this.callback.onWeixinFriendsClick();
                }
                BottomPopup.this.dismiss();
            }
        });

        contentView.findViewById(R.id.txt_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPopup.this.dismiss();
            }
        });
    }

    /**
     * Changes the alpha of the activity's whole window, not just the popup. 0.5 dims the window
     * behind the panel and 1 restores it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    // 将此Popup Window显示在窗口底部
    public void showAtBottom() {
        // The window is dimmed before showing so the dimming appears together with the popup.
        // Bottom gravity with zero offsets places the panel flush against the bottom edge.
        setWindowAlpha(0.5f);
        // 显示在窗口底部并水平居中
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Receives the chosen share target. Each method runs just before the popup dismisses itself.
     */
    public interface ShareListener {
        void onWeixinClick();

        void onWeixinFriendsClick();
    }
}
