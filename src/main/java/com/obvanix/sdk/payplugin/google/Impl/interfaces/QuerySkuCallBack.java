package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Result of a product details query.
 */
public interface QuerySkuCallBack {
    void onQuerySuccecss(List<SkuDetails> skuDetailsList);

    /**
     * Failure passes no list and no reason, so callers can only retry or report a general error.
     */
    void onQuertFailed();
}
