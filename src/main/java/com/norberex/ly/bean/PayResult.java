/*
 * Pulls the status and result strings out of a payment result map; a null map leaves both fields
 * null.
 */
package com.norberex.ly.bean;

import java.util.Map;

/**
 * Result map of an Alipay payment; resultStatus "9000" means paid, "6001" cancelled.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A missing key also gives null, so compare with the constant first, as in
        // "9000".equals(getResultStatus()).
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
