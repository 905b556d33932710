/*
 * Names three payment stages, each with an integer code; fromCode maps codes 0, 1 and 2 back to
 * their constants.
 */
package com.tencent.gsdk.api;

public enum PayStage {
    PayStart(0), ClickPay(1), PayDone(2);

    int code = 0;

    PayStage(int code) {
        this.code = code;
    }

    /**
     * Any code other than 0, 1 or 2 returns null, so callers must check the result.
     */
    public static PayStage fromCode(int code) {
        PayStage res = null;
        switch (code) {
            case 0:
                res = PayStart;
                break;
            case 1:
                res = ClickPay;
                break;
            case 2:
                res = PayDone;
                break;
        }
        return res;
    }
}
