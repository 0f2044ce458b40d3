/*
 * Copies three keys from the payment result map into fields; only the status and the result have
 * getters.
 */
package com.norrorix.work.jiumanstore.utils.pay;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2返回的Map）
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key absent from the map leaves its field null; a null map throws.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
