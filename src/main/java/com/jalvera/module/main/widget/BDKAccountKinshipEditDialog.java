/*
 * Builds a centred list dialog step by step. create() must come first, because it builds the
 * Dialog and views that the setters and show use. Items added with addItem are kept in a list, and
 * show clears the container and rebuilds one clickable row per item. A click passes the row's
 * 1-based position to that item's listener and then dismisses the dialog. Row backgrounds depend
 * on position and on whether setTitle was called.
 */
package com.jalvera.module.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvera.module.main.R;

import java.util.ArrayList;
import java.util.List;

public class BDKAccountKinshipEditDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * Set only by setTitle; buildItems reads it to pick row backgrounds, so the title must be set
     * before show.
     */
    private boolean showTitle = false;
    /**
     * Created lazily by addItem; stays null if no item is ever added.
     */
    private List<SheetItem> sheetItemList;
    /**
     * Default display, used for the view's minimum width and the scroll-height cap.
     */
    private Display display;

    public BDKAccountKinshipEditDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * The window is sized to 90% of the display width with wrapped height; for example, 1080 px
     * gives 972 px. Zero x and y keep it at the centre gravity.
     */
    public BDKAccountKinshipEditDialog create() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.bdk_account_kinship_edit_dialog, null);
        view.setMinimumWidth(display.getWidth());
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        lp.width = (int) (d.getWidth() * 0.9); 
        dialogWindow.setLayout(lp.width, LayoutParams.WRAP_CONTENT);
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Needs create() first, since txt_title is assigned there.
     */
    public BDKAccountKinshipEditDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public BDKAccountKinshipEditDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public BDKAccountKinshipEditDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BDKAccountKinshipEditDialog addItem(String strItem,
                                       SheetItemColor color, OnItemClickListener2 listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * Does nothing when there are no items, so show then displays only the title, if one was set.
     */
    private void buildItems()
    {
        if (sheetItemList == null || sheetItemList.size() <= 0)
            return;
        int sizeY = sheetItemList.size();
        // With 7 or more items, the scroll area is fixed at half the display height (for example,
        // 2000 px gives 1000); fewer items keep the layout's own height.
        if (sizeY >= 7)
        {
            LayoutParams params = (LayoutParams) sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }
        // The loop is 1-based. With a title, every row but the last gets "middle" and the last
        // gets "bottom". Without one, 3 rows get top, middle, bottom, and a single row gets
        // "single".
        for (int i = 1; i <= sizeY; i++)
        {
            final int index = i;
            SheetItem sheetItem = sheetItemList.get(i - 1);
            String strItem = sheetItem.text;
            SheetItemColor color = sheetItem.color;
            final OnItemClickListener2 listener = sheetItem.listener;
            TextView textView = new TextView(context);
            textView.setText(strItem);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // 背景图片
            if (sizeY == 1)
            {
                if (showTitle)
                    textView
                            .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_bottom);
                else
                {
                    textView
                            .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_single);
                }

            } else
            {
                if (showTitle)
                {
                    if (i >= 1 && i < sizeY)
                    {
                        textView
                                .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_middle);
                    } else
                    {
                        textView
                                .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_bottom);
                    }
                } else
                {
                    if (i == 1)
                    {
                        textView
                                .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_top);
                    } else if (i < sizeY)
                    {
                        textView
                                .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_middle);
                    } else
                    {
                        textView
                                .setBackgroundResource(R.drawable.bdk_account_kinship_edit_dialog_selector_bottom);
                    }
                }

            }
            // 字体颜色
            if (color == null)
            {
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue
                        .getName()));
            } else
            {
                textView.setTextColor(Color.parseColor(color.getName()));
            }
            // 高度
            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 45 dp to pixels with rounding; at density 3.0 this gives 135.
            int height = (int) (45 * scale + 0.5f);
            textView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, height));
            // 点击事件
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss and receives the 1-based row number, not a
                    // list index.
                    listener.onItemClick(index);
                    dialog.dismiss();
                }
            });

            lLayout_content.addView(textView);
        }
    }
    public void show() {
        // Clearing first lets show be called again without duplicating rows.
        lLayout_content.removeAllViews();
        buildItems();
        dialog.show();
    }

    public enum SheetItemColor {
        /**
         * Hex strings passed to Color.parseColor when rows are built.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    public class SheetItem {
        String text;
        OnItemClickListener2 listener;
        SheetItemColor color;

        public SheetItem(String text, SheetItemColor color,
                         OnItemClickListener2 listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
