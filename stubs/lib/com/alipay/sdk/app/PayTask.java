// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Alipay is a billing service and is not rebuilt:
// payV2, the one call the app makes, pays nothing and always answers unpaid (resultStatus 4000, the order's
// payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        return result;
    }
}
