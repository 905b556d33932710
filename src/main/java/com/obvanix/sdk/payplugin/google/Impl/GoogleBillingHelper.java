/*
 * Wraps one shared Google Play BillingClient to load product prices, start purchases and recover
 * unfinished ones, and consumes items once the server confirms them. initGoogleBillingHelper must
 * run first: it builds the client, caches the context and opens the connection. Requests made
 * while disconnected go through executeServiceRequest, which reconnects first. Purchase results
 * reach the purchases-updated listener, which passes each purchase to doConsumeForServer with the
 * order id saved by initiatePurchaseFlow. The callback and order id live in fields, so each new
 * purchase call replaces the previous caller's.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuCallBack;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.network.PDNewGooglePayRequest;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingHelper {

    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static final GoogleBillingHelper ourInstance = new GoogleBillingHelper();
    /**
     * Stays null until initGoogleBillingHelper runs, so every query, purchase or consume method
     * needs that call to have happened first.
     */
    private BillingClient mBillingClient;

    // A boolean to tell if the billing client is currently connected to the Google billing service.
    private boolean mIsServiceConnected;

    /**
     * Holds in-app details followed by subscription details from one getGoogleProductList run, and
     * ChangeSkuListToJsonList reads it to fill in prices.
     */
    private List<SkuDetails> mBillingSkusList = new ArrayList<>();
    private PDPayProductListCallback mPDPayProductListCallback;
    /**
     * The caller's product array, parsed in getGoogleProductList and then edited in place with
     * price fields before it is returned as a string.
     */
    private JSONArray mPorductJsonArry;

    /**
     * Callback for the purchase in progress; doPayOOAPP and initiatePurchaseFlow both overwrite
     * it, so only the latest caller is notified.
     */
    private GooglePayCallback mGooglePayCallback;
    /**
     * Set only by initiatePurchaseFlow from its payload and reported back by the purchases-updated
     * listener; doPayOOAPP passes its order id directly instead.
     */
    private String mOrderId;
    /**
     * Cached by initiatePurchaseFlow's precondition, initGoogleBillingHelper, and passed to server
     * receipt verification.
     */
    private Context mContext;
    //购买请求回调通知监听
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

            PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (purchases.isEmpty()) {
                    PDLog.e("List<Purchase> is empty!");
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onFailed(null, mOrderId, "List<Purchase> is empty!");
                    }
                } else {
                    // Each purchase is verified separately, so a result carrying two purchases can
                    // notify the callback twice.
                    for (Purchase purchase : purchases) {
                        doConsumeForServer(mContext, purchase, mOrderId);//开始消费操作，先与服务器校验
                    }
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                PDLog.d("user cancel pay");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onCancel(null, mOrderId, "user cancel pay");
                }
            } else {
                // Handle any other error codes.
                PDLog.d("user pay failed ");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onFailed(null, mOrderId, "user pay failed ");
                }
            }
        }
    };
    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;

    private GoogleBillingHelper() {

    }

    public static GoogleBillingHelper getInstance() {
        return ourInstance;
    }


    /**
     * Expects a JSON array of product objects. Each non-empty goods_register_id becomes a SKU; for
     * example [{"goods_register_id":"gem100"},{"name":"x"}] queries only "gem100", and the second
     * object just gets no price. A non-object entry makes optJSONObject return null, so the
     * following optString throws and the generic catch reports failure.
     */
    public void getGoogleProductList(final String JsonData, PDPayProductListCallback callback) {

        final List<String> skuList = new ArrayList<>();

        mPDPayProductListCallback = callback;//保存下监听，以供后面使用
        try { //获取到商家传递下来的list 保存下来，拿到google的获取完成以后直接在这个数据插入进去

            mPorductJsonArry = new JSONArray(JsonData);

            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                String goods_register_id = mPorductJsonArry.optJSONObject(i).optString("goods_register_id");
                if (!TextUtils.isEmpty(goods_register_id)) {
                    PDLog.d("register list add ：" + goods_register_id);
                    skuList.add(goods_register_id);
                }
            }

            mBillingSkusList.clear();//防止多次调用时list叠加
            // Queries the same ids as in-app products first, then as subscriptions only after that
            // succeeds; a failure at either step reports failure, and the JSON is never enriched.
            getGoogleSkulist(skuList, BillingClient.SkuType.INAPP, new QuerySkuCallBack() {
                @Override
                public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                    mBillingSkusList.addAll(skuDetailsList);//拿到商品详情信息，先保存到list中
                    //查询订阅的商品详情信息
                    getGoogleSkulist(skuList, BillingClient.SkuType.SUBS, new QuerySkuCallBack() {
                        @Override
                        public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                            mBillingSkusList.addAll(skuDetailsList);

                            ChangeSkuListToJsonList();

                        }

                        @Override
                        public void onQuertFailed() {
                            mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                        }
                    });
                }

                @Override
                public void onQuertFailed() {
                    mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                }

            });

        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("解析失败");
        } catch (Exception e) {
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }
    }


    /**
     * @param skuList          商品订单册ID  List<String>
     * @param type             SkuType.INAPP  or  SkuType.SUBS
     * @param querySkuCallBack 查询商品详情信息回调
     */
    private void getGoogleSkulist(List<String> skuList, String type, final QuerySkuCallBack querySkuCallBack) {

        // Only the response code is checked, so an OK result with an empty list still counts as
        // success and simply matches nothing later.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType(type);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            querySkuCallBack.onQuertFailed();
                        } else {
                            querySkuCallBack.onQuerySuccecss(skuDetailsList);
                        }
                    }
                });

    }

    /**
     * Matches each product object to SkuDetails by case-insensitive SKU and writes the display
     * price and currency code into it. The price comes from priceAmountMicros, which is the price
     * times 1,000,000 (0.99 becomes 990000), converted by GoogleBillingKit.getDisPlayAmount.
     * Objects with no match keep their original fields. If a SKU appears in both lists, the later
     * subscription entry overwrites the in-app values.
     */
    private void ChangeSkuListToJsonList() {
        try {
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject object = mPorductJsonArry.optJSONObject(i);

                String registerid = object.optString("goods_register_id");
                for (SkuDetails skuDetails : mBillingSkusList) {
                    if (skuDetails.getSku().equalsIgnoreCase(registerid)) {
                        PDLog.d("找到需要处理对应的registerID ：" + registerid);
                        object.put("goods_dis_price", GoogleBillingKit.getDisPlayAmount(skuDetails.getPriceAmountMicros())); //显示的price数字
                        object.put("goods_dis_currency", skuDetails.getPriceCurrencyCode());//显示的货币代码
                    }
                }
            }
            // toString(1) indents the JSON for the log only; the callback receives the compact
            // form.
            PDLog.d("处理完的商品列表为 ：" + mPorductJsonArry.toString(1));
            mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功", mPorductJsonArry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
        } catch (Exception e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
        }

    }


    /**
     * 初始化支付业务所需
     *
     * @param context 上下文
     */
    public void initGoogleBillingHelper(Context context) {
        // Builds the client and starts the connection; a successful setup and an exception during
        // building each report a different game event.
        try {
            PDLog.d("Creating Billing client.");
            mContext = context; //缓存上下文，供之后校验谷歌的购买记录使用

            // The library requires enablePendingPurchases before build, and the listener attached
            // here is where launchBillingFlow results arrive.
            mBillingClient =
                    BillingClient
                            .newBuilder(context)
                            .enablePendingPurchases()
                            .setListener(mPurchasesUpdatedListener)
                            .build();
            PDLog.d("Starting setup.");
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    PDLog.d("Setup successful. Querying inventory.");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "980", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "981", "");
        }
    }


    /**
     * Restores unfinished purchases, but only when the pay user info has both a game uid and a
     * server id. When connected, the scan is posted with a 3000 ms delay. When disconnected, it
     * runs as soon as reconnection succeeds, with no delay.
     */
    public void queryPurchases() {
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid()) || TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())) {
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");
                } else {
                    long time = System.currentTimeMillis();
                    // This queryPurchases overload returns synchronously from the client's cache,
                    // so the elapsed-time log measures that local lookup.
                    Purchase.PurchasesResult purchasesResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    PDLog.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                            + "ms");

                    // If there are subscriptions supported, we add subscription rows as well


                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult
                                = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        PDLog.i("Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");
                        PDLog.i("Querying subscriptions result code: "
                                + subscriptionResult.getResponseCode()
                                + " res: " + subscriptionResult.getPurchasesList().size());

                        if (subscriptionResult.getResponseCode()
                                == BillingResponseCode.OK) {
                            // Subscription purchases join the in-app list only when their own
                            // query is OK. onQueryPurchasesFinished then checks the in-app result
                            // code, so a failed in-app query drops the merged subscriptions too.
                            purchasesResult.getPurchasesList().addAll(
                                    subscriptionResult.getPurchasesList());
                        } else {
                            PDLog.e("Got an error response trying to query subscription purchases");
                        }
                    } else if (purchasesResult.getResponseCode()
                            == BillingResponseCode.OK) {
                        PDLog.i("Skipped subscription purchases query since they are not supported");
                    } else {
                        PDLog.w("queryPurchases() got an error response code: " +
                                purchasesResult.getResponseCode());
                    }
                    onQueryPurchasesFinished(purchasesResult);
                }
            }
        };
        executeServiceRequest(queryToExecute, 3000L);
    }

    /**
     * Looks for an owned purchase whose SKU ends in ".ooap" and equals skuid ignoring case, and
     * sends it to doConsumeForServer with mOrderID. The scan runs immediately when connected,
     * unlike queryPurchases. mOrderId is left untouched.
     */
    public void doPayOOAPP(final String skuid, final String mOrderID, GooglePayCallback mGooglePayCallback) {

        GoogleBillingHelper.this.mGooglePayCallback = mGooglePayCallback;
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult
                        = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                PDLog.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");

                // If there are subscriptions supported, we add subscription rows as well


                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    PDLog.i("Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    PDLog.i("Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode()
                            == BillingResponseCode.OK) {
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        PDLog.e("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode()
                        == BillingResponseCode.OK) {
                    PDLog.i("Skipped subscription purchases query since they are not supported");
                } else {
                    PDLog.w("queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                // Uses the same in-app plus subscription list as queryPurchases, but filters it
                // for one SKU instead of verifying everything.
                onConsumeOOAPPurchases(purchasesResult, skuid, mOrderID);
            }
        };
        executeServiceRequest(queryToExecute);

    }

    /**
     * Stores the callback and uses developPayload as the order id, then fetches details for the
     * single SKU of the given type and opens the billing window. The outcome is not returned here;
     * it comes back through mPurchasesUpdatedListener.
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType, final String developPayload, GooglePayCallback googlePayCallback) {
        GoogleBillingHelper.this.mGooglePayCallback = googlePayCallback;
        mOrderId = developPayload;
        // proceeding to the purchase
        final Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                List<String> skuIDList = new ArrayList<>();//每次只购买一个商品
                skuIDList.add(skuId);
                getGoogleSkulist(skuIDList, billingType, new QuerySkuCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList.isEmpty()) {
                            PDLog.e("没有在google找到对应的商品信息");
                            // An unknown SKU fails with an empty message and the same payload as
                            // the order id.
                            mGooglePayCallback.onFailed(null, developPayload, "");
                        } else {
                            // Only one SKU was requested, so the first detail is the one to buy.
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setDeveloperId(developPayload)
                                    .build();
                            //此处唤起pay窗口
                            mBillingClient.launchBillingFlow(activity, purchaseParams);
                        }
                    }

                    @Override
                    public void onQuertFailed() {
                        mGooglePayCallback.onFailed(null, developPayload, "");
                    }
                });
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Handles the purchase scan. A SKU ending in ".ooap" is re-verified only if it is already
     * acknowledged and has a non-empty developer payload; otherwise its SKU is only announced
     * through PDPayCallback, without verification. For example, an unacknowledged "vip.ooap"
     * triggers only the callback. Every other purchase goes to server verification, and an error
     * code or empty list just logs.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // If bad result code, then quit
        if (result.getBillingResult().getResponseCode() != BillingResponseCode.OK) {
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getResponseCode());
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getDebugMessage());

        } else {
            List<Purchase> purchaseList = result.getPurchasesList();
            if (purchaseList.isEmpty()) {
                PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
            } else {

                for (Purchase purchase : purchaseList) {
                    if (purchase.getSku().endsWith(".ooap")) {
                        PDLog.d("查询OOAP商品,查询是否需要补单");
                        if (purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                            PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                            doVerifyForServer(mContext, purchase);
                        } else {
                            PDLog.d("查询到OOAP商品:" + purchase.toString());
                            PDPayCallback.callBackOoapCallback(purchase.getSku());
                        }
                    } else {
                        doVerifyForServer(mContext, purchase);//得到商品信息先去跟服务器校验
                    }
                }
            }
        }
    }

    /**
     * Consuming by purchase token is asynchronous, and its result is only logged; no caller learns
     * whether it succeeded. A null purchase logs and returns.
     */
    private void doConsume(final Purchase purchase) {
        if (purchase == null) {
            PDLog.d("doConsume purchase is null");
        } else {
            PDLog.d("开始消费：" + purchase.getPurchaseToken());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {

                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    PDLog.d("onConsumeResponse ：" + purchaseToken + billingResult);
                    PDLog.d("token :" + purchaseToken);
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }

    }

    /**
     * Shares the error and empty-list checks with onQueryPurchasesFinished, but an empty list also
     * reports onFailed to the current callback with the given order id.
     */
    private void onConsumeOOAPPurchases(Purchase.PurchasesResult result, String sku_id, String orderId) {
        if (result.getBillingResult().getResponseCode() != BillingResponseCode.OK) {
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getResponseCode());
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getDebugMessage());
        } else {
            List<Purchase> purchaseList = result.getPurchasesList();
            if (purchaseList.isEmpty()) {
                PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
                mGooglePayCallback.onFailed(null, orderId, "没有查到对应的OOAP商品");
            } else {

                for (Purchase purchase : purchaseList) {
                    if (purchase.getSku().endsWith(".ooap")) {
                        PDLog.d("查询OOAP商品,看是否需要支付");
                        if (purchase.getSku().equalsIgnoreCase(sku_id)) {
                            PDLog.d("查询OOAP商品,需要支付OOAP");
                            // Every matching purchase is verified with the same order id, so
                            // duplicates would produce one callback each.
                            GoogleBillingHelper.getInstance().doConsumeForServer(mContext, purchase, orderId);
                        }

                    }
                }
            }
        }
    }

    /**
     * Verifies a recovered purchase with an empty order id and reports only game events, never the
     * GooglePayCallback. On success the item is consumed unless GoogleBillingKit.isSubOrder treats
     * its SKU as a subscription. The catch covers only exceptions thrown before the asynchronous
     * verification reply.
     */
    public void doVerifyForServer(final Context context, final Purchase purchase) {
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "982", "");
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, "", new VerifyPurchase() {
                @Override
                public void onverifySuccess(Purchase purchase) {
                    PDLog.d("补单成功 ：" + purchase.getOriginalJson());
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "983", purchase.getSku());
                    if (!GoogleBillingKit.isSubOrder(purchase.getSku())) {
                        doConsume(purchase);//开始消费商品
                    }
                }

                @Override
                public void onverifyFailed(Purchase purchase) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "984", purchase.getOriginalJson());
                }
            });


        } catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "996", e.toString());
        }
    }

    /**
     * Verifies a fresh purchase with its order id. On success it starts consumption for
     * non-subscription SKUs and then reports onSuccess without waiting for the consume result. On
     * failure, or on an exception thrown synchronously, it reports onFailed with the purchase.
     */
    public void doConsumeForServer(final Context context, final Purchase purchase, final String orderId) {
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "985", orderId);
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, orderId, new VerifyPurchase() {
                @Override
                public void onverifySuccess(Purchase purchase) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "986", orderId + "|" + purchase.getSku());
                    if (!GoogleBillingKit.isSubOrder(purchase.getSku())) {
                        GoogleBillingHelper.getInstance().doConsume(purchase);//开始消费商品
                    }

                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onSuccess(purchase, orderId, "支付成功");
                    }
                }

                @Override
                public void onverifyFailed(Purchase purchase) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "986", orderId + "|" + purchase.getOriginalJson());
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
                    }
                }
            });


        } catch (Exception e) {
            PDLog.e(e);
            if (mGooglePayCallback != null) {
                mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
            }
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        // Anything but OK, including a disconnected service, counts as unsupported, so callers
        // skip the subscription query.
        return billingResult.getResponseCode() == BillingResponseCode.OK;
    }


    /**
     * Only an OK setup marks the client connected and runs the pending action, on the listener's
     * callback thread. Any other setup code drops the action. A later disconnect clears the flag,
     * so the next executeServiceRequest reconnects before running.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PDLog.d("Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request on the caller's thread when connected. Otherwise it hands the request to a
     * new connection attempt, where it runs only if setup returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * When connected, posts the request to the main looper after delayTime milliseconds, so it
     * runs on the main thread. When disconnected, the delay is ignored and the request runs right
     * after a successful setup.
     */
    private void executeServiceRequest(Runnable runnable, Long delayTime) {
        if (mIsServiceConnected) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, delayTime);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }


}
