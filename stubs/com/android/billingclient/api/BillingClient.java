// Stand-in for Play billing's BillingClient: a store that connects, knows no product and ends every billing flow
// unpaid (USER_CANCELED), unless a test adds products or paid purchases through the test-only BillingClient.Store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mListener = listener;
        Store.packageName = context.getPackageName();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This builds even without enablePendingPurchases or a listener, while the Play billing
         * builder throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Every feature string answers OK here, while the Play client can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                for (String sku : params.skusList) {
                    SkuDetails details = Store.products.get(sku);
                    if (details != null && details.getType().equals(params.skuType)) {
                        found.add(details);
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean paid = Store.nextPurchasePaid;
        Store.nextPurchasePaid = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(Store.addPurchase(params.skuDetails.getSku(), params.developerId, false));
                    mListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
                } else {
                    mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<Purchase, String> owned : Store.owned.entrySet()) {
            if (owned.getValue().equals(skuType)) {
                purchases.add(owned.getKey());
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : Store.owned.keySet()) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        Store.owned.remove(purchase);
                        listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
                        return;
                    }
                }
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
            }
        });
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    /**
     * Test-only: what the store knows. Nothing in the SDK calls it; the store starts empty and unpaid.
     */
    public static final class Store {
        static final Map<String, SkuDetails> products = new LinkedHashMap<>();
        static final Map<Purchase, String> owned = new LinkedHashMap<>();
        static boolean nextPurchasePaid;
        static String packageName = "";

        private Store() {
        }

        /** Makes a product known, type SkuType.INAPP or SkuType.SUBS. */
        public static void addProduct(String sku, String type, long priceMicros, String currency) {
            products.put(sku, new SkuDetails(sku, type, priceMicros, currency));
        }

        /** The next billing flow ends paid (OK with a new purchase) instead of USER_CANCELED. */
        public static void setNextPurchasePaid(boolean paid) {
            nextPurchasePaid = paid;
        }

        /** Adds a paid purchase the user owns, as one made outside the app; its type is the product's, else INAPP. */
        public static Purchase addPurchase(String sku, String developerPayload, boolean acknowledged) {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
                json.put("developerPayload", developerPayload == null ? "" : developerPayload);
                json.put("acknowledged", acknowledged);
                // the stand-in store signs nothing: the signature is only a random value
                Purchase purchase = new Purchase(json.toString(), UUID.randomUUID().toString().replace("-", ""));
                SkuDetails details = products.get(sku);
                owned.put(purchase, details != null ? details.getType() : SkuType.INAPP);
                return purchase;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Forgets every product, purchase and the paid flag. */
        public static void reset() {
            products.clear();
            owned.clear();
            nextPurchasePaid = false;
        }
    }
}
