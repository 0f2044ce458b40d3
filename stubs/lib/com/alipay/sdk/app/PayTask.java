// Stand-in for the Alipay App-Pay SDK: com.alipay.sdk.app.PayTask, a billing service. It answers unpaid
// ("6001", the user cancelled) unless a test has called PayTask.setPaid(true); nothing in the app calls setPaid.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes every later payV2 answer paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * orderInfo is the app-pay order string (key=value&... with URL-encoded values); its biz_content JSON
     * holds out_trade_no. Paid answers "9000" with that number as both out_trade_no and trade_no; an order
     * string without it answers "4000" (order failed).
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        String outTradeNo = "";
        try {
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    outTradeNo = new JSONObject(URLDecoder.decode(pair.substring(12), "UTF-8")).optString("out_trade_no");
                }
            }
        } catch (Exception e) {
            outTradeNo = "";
        }
        if (outTradeNo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "订单信息错误");
            return result;
        }
        Map<String, String> response = new HashMap<>();
        response.put("code", "10000");
        response.put("msg", "Success");
        response.put("out_trade_no", outTradeNo);
        response.put("trade_no", outTradeNo);
        Map<String, Object> body = new HashMap<>();
        body.put("alipay_trade_app_pay_response", new JSONObject(response));
        // The sign is left empty in this stub; Alipay's own result carries its signature over the
        // response.
        body.put("sign", "");
        body.put("sign_type", "RSA2");
        result.put("resultStatus", "9000");
        result.put("result", new JSONObject(body).toString());
        result.put("memo", "");
        return result;
    }
}
