/*
 * Displays a text record passed in by the launching Intent and lets the user share a web link for
 * it to a WeChat chat or to moments. onCreate sets the layout and then calls initViews before
 * loadIntentData, because loadIntentData writes into the TextView that initViews looks up. The
 * sbid extra read at startup is kept in a field and later appended to the share link. The title
 * bar's left button closes the screen and its right button opens the share popup.
 */
package com.jalvera.module.fetal.ui.record.disease;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.widget.BottomPopup;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 胎心监护--病历模式的病历记录详情
 */

public class BDKFetalRecordDiseaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used wherever a Context is needed, including inside the share listener.
     */
    private final Context context = this;

    private TextView contentView;
    /**
     * Record id from the sbid extra, 0 when the extra is absent; it is only used to build the
     * share link.
     */
    private int sbid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_record_disease_record);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        loadIntentData();
    }

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.tx_record_disease_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        if ("sq".equals("sq")) {
            titleView.setRightImageButton(R.color.transparent, R.mipmap.bdk_share_white, this);
        }

        contentView = (TextView) findViewById(R.id.et_case);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        sbid = intent.getIntExtra("sbid", 0);
        // May be null when the extra is missing, in which case the view shows no text.
        String content = intent.getStringExtra("content");

        contentView.setMovementMethod(ScrollingMovementMethod.getInstance()); // 在多行情况下触摸可以滚动
        contentView.setText(content);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_imgBtn) {
            finish();
        } else if (view.getId() == R.id.right_imgBtn) {
            shareRecord();
        }
    }

    /**
     * 分享病历
     */
    private void shareRecord() {
        // 微信分享链接
        String shareUrl = "http://www.monitor.example:8133/webs/app_webview/txb/sbjl_fx.jsp?sbid=" + sbid;

        // 分享图标
        final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_tx_share_logo);
        // The decoded logo is scaled to 150 by 150 pixels for the share thumbnail and then
        // recycled.
        final Bitmap ThumbBitmap = Bitmap.createScaledBitmap(logo, 150, 150, true);
        logo.recycle();

        // 微信分享网页
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getString(R.string.share_title);
        msg.description = context.getString(R.string.share_description_tx_record_disease_record);
        msg.thumbData = BitmapUtils.bmpToByteArray(ThumbBitmap, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string gives each share request its own id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        // One request object is built here and shared by both buttons; each button only sets scene
        // before sending.
        BottomPopup popupWin = new BottomPopup(BDKFetalRecordDiseaseActivity.this,
                getWindow().getDecorView(),
                new BottomPopup.ShareListener() {
                    @Override
                    public void onWeixinClick() {
                        // The session scene targets a single chat.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // Sends only when WeChat is installed and reports a positive supported API
                        // level; otherwise a failure toast is shown.
                        if (WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi().isWXAppInstalled() && WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi().getWXAppSupportAPI() > 0) {
                            WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi().sendReq(req);
                        } else {
                            ToastUtil.showToast(context.getString(R.string.tip_share_wx_fail));
                        }
                    }

                    @Override
                    public void onWeixinFriendsClick() {
                        // The timeline scene targets moments; the same install and API checks
                        // apply.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if (WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi().isWXAppInstalled() && WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi().getWXAppSupportAPI() > 0) {
                            WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi().sendReq(req);
                        } else {
                            ToastUtil.showToast(context.getString(R.string.tip_share_wx_fail));
                        }
                    }
                });
        popupWin.showAtBottom();
    }

}
