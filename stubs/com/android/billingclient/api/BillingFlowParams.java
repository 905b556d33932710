// Stand-in for Play billing's BillingFlowParams: the product to buy and the developer's id for the order.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String developerId;

    private BillingFlowParams(SkuDetails skuDetails, String developerId) {
        this.skuDetails = skuDetails;
        this.developerId = developerId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails mSkuDetails;
        private String mDeveloperId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setDeveloperId(String developerId) {
            mDeveloperId = developerId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails, mDeveloperId);
        }
    }
}
