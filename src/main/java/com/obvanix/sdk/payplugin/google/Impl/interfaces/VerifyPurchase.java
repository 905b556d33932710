package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Result of the server's receipt check for a purchase.
 */
public interface VerifyPurchase {
    void onverifySuccess(Purchase purchase);

    /**
     * Both results hand back the purchase that was sent. The caller then decides whether to
     * consume it.
     */
    void onverifyFailed(Purchase purchase);
}
