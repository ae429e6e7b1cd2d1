package com.jalvera.module.main.ui.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.widget.BottomPopup;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class BDKAccountDownloadActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout cardLayout;
    private LinearLayout shareLayout;

    //微信api
    private IWXAPI wxApi;

    private void initWxApi(){
        wxApi = WeChatApi.getInstance("WX_APP_ID_PLACEHOLDER").getApi();
    }

    private void initViews(){
        TitleView titleView = (TitleView)findViewById(R.id.account_download_title);
        titleView.setTitle(activity.getString(R.string.user_download_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        cardLayout = (LinearLayout)findViewById(R.id.account_download_card_ly);
        shareLayout = (LinearLayout)findViewById(R.id.account_download_share_ly);
        shareLayout.setOnClickListener(this);
    }

    private void shareCard(){
        cardLayout.buildDrawingCache();
        Bitmap bitmap = cardLayout.getDrawingCache();

        //分享图片
        Bitmap shareBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;
        msg.thumbData = BitmapUtils.bmpToByteArray(shareBitmap, true);

        //分享请求
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "bdk_app" + "_" + System.currentTimeMillis();
        req.message = msg;

        BottomPopup popup = new BottomPopup(this, getLayoutInflater().inflate(R.layout.bdk_account_download, null), new BottomPopup.ShareListener() {
            @Override
            public void onWeixinClick() {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                if(wxApi.isWXAppInstalled()){
                    wxApi.sendReq(req);
                }else{
                    ToastUtil.showToast(activity.getString(R.string.account_download_share_fail));
                }
            }

            @Override
            public void onWeixinFriendsClick() {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if(wxApi.isWXAppInstalled()){
                    wxApi.sendReq(req);
                }else{
                    ToastUtil.showToast(activity.getString(R.string.account_download_share_fail));
                }
            }
        });
        popup.showAtBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_download);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        initWxApi();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.left_imgBtn){
            finish();
        }else if(view.getId() == R.id.account_download_share_ly){
            shareCard();
        }
    }
}
