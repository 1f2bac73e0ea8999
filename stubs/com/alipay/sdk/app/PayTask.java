/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask, not served). No payment can be made here:
 * pay() answers that the member cancelled (resultStatus 6001). Only test code (under src/test) may
 * set paidInTest, to get a paid answer (9000) instead.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Set by tests only. */
    public static boolean paidInTest = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paidInTest) {
            return "resultStatus={9000};memo={};result={trade_status=TRADE_SUCCESS}";
        }
        return "resultStatus={6001};memo={cancel};result={}";
    }
}
