package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Result of a Google purchase for the game's order id.
 */
public interface GooglePayCallback {
    /**
     * orderId is the game's order id given to the purchase call, in every outcome.
     */
    void onSuccess(Purchase purchase, String orderId, String msg);

    void onFailed(Purchase purchase, String orderId, String msg);

    void onCancel(Purchase purchase, String orderId, String msg);
}
