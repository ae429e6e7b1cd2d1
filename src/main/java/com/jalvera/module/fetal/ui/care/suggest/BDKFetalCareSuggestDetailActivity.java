/*
 * Shows the analysis results of one monitoring session and lets the user share a link to them.
 * onCreate looks up the views, then loadData reads the serialized record from the launching
 * intent. A missing record shows a toast and closes the screen. Otherwise fillData writes the text
 * fields and shows each optional metric row only when its value is non-empty. The title bar's
 * share button builds a web-page message keyed by the record's dataId and sends it to a chat
 * session or the timeline from a bottom popup.
 */
package com.jalvera.module.fetal.ui.care.suggest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.BottomPopup;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalSuggestData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * @Description: 胎心监测-分析建议详情
 */

public class BDKFetalCareSuggestDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the intent in loadData; fillData reads every displayed value from it.
     */
    private BDKFetalSuggestData suggestData;

    private TextView processTimeText;
    private TextView heartIdText;
    private TextView resultText;
    private LinearLayout tdcsLayout; //胎动次数
    /**
     * Each layout wraps one optional metric row, paired with the text view of the same suffix
     * below; fillData hides the row when its value is empty.
     */
    private LinearLayout txljsLayout;
    private LinearLayout txlbyfzLayout;
    private LinearLayout txlzsLayout;
    private LinearLayout txlbyjsLayout;

    private TextView tdcsText;
    private TextView txljsText;
    private TextView txlbyfzText;
    private TextView txlzsText;
    private TextView txlbyjsText;

    private IWXAPI wxApi;
    /**
     * Copied from the record in fillData, shown as the record id and appended to the share link.
     */
    private int dataId;

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.fetal_care_suggest_detail);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightImageButton(R.color.fetal_transparent, R.mipmap.bdk_share_white, this);
        titleView.setTitle("分析建议");


        processTimeText = (TextView) findViewById(R.id.txt_process_time);
        heartIdText = (TextView) findViewById(R.id.txt_heart_id);
        resultText = (TextView) findViewById(R.id.txt_result);
        tdcsLayout = (LinearLayout) findViewById(R.id.layout_tdcs);
        txljsLayout = (LinearLayout) findViewById(R.id.layout_txljs);
        txlbyfzLayout = (LinearLayout) findViewById(R.id.layout_txlbyfz);
        txlzsLayout = (LinearLayout) findViewById(R.id.layout_txlzs);
        txlbyjsLayout = (LinearLayout) findViewById(R.id.layout_txlbyjs);

        tdcsText = (TextView) findViewById(R.id.txt_tdcs);
        txljsText = (TextView) findViewById(R.id.txt_txljs);
        txlbyfzText = (TextView) findViewById(R.id.txt_txlbyfz);
        txlzsText = (TextView) findViewById(R.id.txt_txlzs);
        txlbyjsText = (TextView) findViewById(R.id.txt_txlbyjs);
    }

    private void loadData() {
        // wxApi is created before the null check, so it exists even when the screen is about to
        // close.
        wxApi = WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi();
        suggestData = (BDKFetalSuggestData)getIntent()
                .getSerializableExtra("key_tx_analysis");
        if (suggestData != null) {
            fillData();
        } else {
            // A record missing from the intent ends the screen after the toast, so fillData never
            // runs on null.
            ToastUtil.showToast("数据丢失请重试");
            finish();
        }
    }

    private void fillData() {
        dataId = suggestData.getDataid();

        String d_clsj = suggestData.getD_clsj();
        String fxjy = suggestData.getFxjy();
        String d_tdcs = suggestData.getD_tdcs();
        // clsc only picks the suffix of the tdcs count; it is not shown by itself.
        int clsc = suggestData.getClsc();
        String txljs = suggestData.getTxljs();
        String txlbyfz = suggestData.getTxlbyfz();
        String txlzs = suggestData.getTxlzs();
        String txlbyjs = suggestData.getTxlbyjs();

        processTimeText.setText(d_clsj);
        heartIdText.setText(String.valueOf(dataId));
        resultText.setText(fxjy);

        if (!TextUtils.isEmpty(d_tdcs)) {
            // clsc 1200 and 2400 get suffixes with a duration, and any other value gets the plain
            // count suffix. For example, d_tdcs "15" with clsc 1200 shows "15 次/20分钟".
            if (clsc == 1200) {
                tdcsText.setText(String.valueOf(d_tdcs + " 次/20分钟"));
            } else if (clsc == 2400) {
                tdcsText.setText(String.valueOf(d_tdcs + " 次/40分钟"));
            } else {
                tdcsText.setText(String.valueOf(d_tdcs + " 次"));
            }

            tdcsLayout.setVisibility(View.VISIBLE);
        } else {
            tdcsLayout.setVisibility(View.GONE);
        }

        // The remaining metrics follow one pattern: a non-empty value is shown with its unit, and
        // an empty or null value hides the whole row.
        if (!TextUtils.isEmpty(txljs)) {
            txljsText.setText(String.valueOf(txljs + " bpm"));
            txljsLayout.setVisibility(View.VISIBLE);
        } else {
            txljsLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(txlbyfz)) {
            txlbyfzText.setText(String.valueOf(txlbyfz + " bpm"));
            txlbyfzLayout.setVisibility(View.VISIBLE);
        } else {
            txlbyfzLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(txlzs)) {
            // txlzs is the only metric shown in seconds; the others use bpm.
            txlzsText.setText(String.valueOf(txlzs + " s"));
            txlzsLayout.setVisibility(View.VISIBLE);
        } else {
            txlzsLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(txlbyjs)) {
            txlbyjsText.setText(String.valueOf(txlbyjs + " bpm"));
            txlbyjsLayout.setVisibility(View.VISIBLE);
        } else {
            txlbyjsLayout.setVisibility(View.GONE);
        }
    }

    private void share() {
        // The link carries the int dataId set in fillData.
        String shareUrl = "http://www.fetal-app.example:8133/webs/app_webview/txb/fxjy_fx.jsp?dataid=" + dataId;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_fetal_share_logo);
        // The logo is scaled to a 150x150 thumbnail and the full-size bitmap is recycled once the
        // copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例社区";
        msg.description = "这是您本次监护的分析建议！";
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag includes the current time, so each share request gets its own tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        BottomPopup popup = new BottomPopup(this,
                getWindow().getDecorView(),
                new BottomPopup.ShareListener() {
                    @Override
                    public void onWeixinClick() {
                        // Both buttons reuse the one request and only set its scene before
                        // sending, so the last tapped button decides the target.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        if (wxApi.isWXAppInstalled()) {
                            wxApi.sendReq(req);
                        } else {
                            ToastUtil.showToast("微信分享失败啦！");
                        }
                    }

                    @Override
                    public void onWeixinFriendsClick() {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if (wxApi.isWXAppInstalled()) {
                            wxApi.sendReq(req);
                        } else {
                            ToastUtil.showToast("微信分享失败啦！");
                        }
                    }
                });
        popup.showAtBottom();
    }

    @Override
    public void onClick(View v) {
        // The left title button closes the screen and the right one opens the share popup.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_imgBtn) {
            share();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_suggest_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // initViews must come before loadData, because fillData writes into the views it looks up.
        initViews();
        loadData();
    }
}
