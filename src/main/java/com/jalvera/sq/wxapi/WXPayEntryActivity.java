/*
 * Receives payment results from the WeChat SDK, which calls onResp once handleIntent is fed the
 * intent in onCreate or onNewIntent. For a type 5 response it reads isService and type from the
 * JSON extData. It then posts a PayResultEvent with those values and the error code on the default
 * EventBus. Last it branches on the code: 0 records the purchase and may finish, while -2 and
 * every other code show a message and finish.
 */
package com.jalvera.sq.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.event.PayResultEvent;
import com.jalvera.module.main.manager.PurchaseType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * These defaults are used when extData can't be parsed on the first response. A later parse
     * failure keeps the previous response's values.
     */
    private boolean isService = true;
    private int payType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bdk_activity_wx_entry);

        api = WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi();

        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and do not close the activity.
        if (resp.getType() == 5) {
            String extData = ((PayResp) resp).extData;
            int errorCode = resp.errCode;

            // A JSONException is only printed. If isService parses but type does not, isService
            // takes the new value while payType keeps its old one.
            try {
                JSONObject object = new JSONObject(extData);
                isService = object.getBoolean("isService");
                payType = object.getInt("type");
                object.getString("outTradeNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The event is posted for every code, so subscribers also see cancellations and
            // failures.
            PayResultEvent event = new PayResultEvent();
            event.setService(isService);
            event.setType(payType);
            event.setCode(errorCode);
            EventBus.getDefault().post(event);

            if (errorCode == 0) {
                // The purchase record is updated before finishIfUnpaid decides whether to close.
                // When it doesn't close, the activity stays open.
                PurchaseType.updatePurchaseTypes(activity, isService, payType);
                finishIfUnpaid();
            } else if (errorCode == -2) {
                showToastAndFinish(activity.getString(R.string.tip_wechat_pay_canceled));
            } else {
                showToastAndFinish(activity.getString(R.string.tip_wechat_pay_fail));
            }
        }
    }

    private void showToastAndFinish(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.showToast(tip);
        }
        activity.finish();
    }

    /**
     * Finishes only when paid comes out true. That is always the case for a service of type 0.
     * Otherwise it holds only when checkFlag(4) is false for services, or checkFlag(3) is false
     * for non-services.
     */
    private void finishIfUnpaid() {
        boolean paid;
        if (isService) {
            if (payType == 0) {
                paid = true;
            } else {
                paid = !AppActivityManager.getInstance().checkFlag(4);
            }
        } else {
            paid = !AppActivityManager.getInstance().checkFlag(3);
        }

        if (paid) {
            finish();
        }
    }

}
