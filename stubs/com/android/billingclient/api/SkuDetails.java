// Stand-in for Play billing's SkuDetails: a product the stand-in store knows.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    /**
     * This stub is built from separate fields, while Play billing builds SkuDetails from a JSON
     * string.
     */
    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        mSku = sku;
        mType = type;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
