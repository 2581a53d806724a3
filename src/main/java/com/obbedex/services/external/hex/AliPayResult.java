/*
 * Copies three keys of a raw result map into fields when parse is called. The getter and toString
 * read only those fields, never the map.
 */
package com.obbedex.services.external.hex;

import java.util.Map;

/**
 * Alipay's pay result map: resultStatus, result and memo.
 */
public class AliPayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Until parse runs, or when the map is null, every field stays null. A key missing from the
     * map also leaves its field null.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
