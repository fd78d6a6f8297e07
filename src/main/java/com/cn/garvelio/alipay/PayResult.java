/*
 * Splits the raw string from the Alipay PayTask.pay call into its resultStatus, memo and result
 * parts. The constructor runs getValue once for each key. An empty or null string skips parsing
 * and leaves all three null.
 */
package com.cn.garvelio.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between "key={" and the "}" that ends the entry; null when the key is absent.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The prefix must start the string or follow a semicolon, so the same text inside another
        // entry's value, e.g. "memo={result={x}}", is not taken for the key.
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        // Searching again from start finds the prefix itself, even when start points at the
        // semicolon; adding its length moves start to the first character of the value.
        start = content.indexOf(prefix, start) + prefix.length();
        // The value ends at the next "};". The last entry has no ";" after it, so its end falls
        // back to the final "}". E.g. "resultStatus={9000};memo={};result={ok}" gives "9000", ""
        // and "ok".
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        // Catches a closing brace found before the value start, which substring would reject.
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
