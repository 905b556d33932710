// Stand-in for the host platform's pay callback: a store item bought outside the app (".ooap") is passed on to the one the host set.
package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;

public abstract class PDPayCallback {
    private static PDPayCallback ooapCallback;

    public abstract void onOoapProduct(String sku);

    public static void setOoapCallback(PDPayCallback callback) {
        ooapCallback = callback;
    }

    public static void callBackOoapCallback(String sku) {
        PDLog.d("ooap product: " + sku);
        if (ooapCallback != null) {
            ooapCallback.onOoapProduct(sku);
        }
    }
}
