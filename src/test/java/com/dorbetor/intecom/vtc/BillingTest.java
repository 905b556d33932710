/*
 * Robolectric tests of GoogleBillingHelper's product list, purchase, restore and OOAP payment
 * flows, run against Store and the account server. Products and purchases are added to Store
 * before each call. Outcomes are read from three places: the Pay callback, server.payments (the
 * receipts the server accepted) and owned(), which lists what the store still holds unconsumed.
 * Before each test, connect resets Store and the pay user info and initialises the helper on a
 * fresh activity.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClient.Store;
import com.android.billingclient.api.Purchase;
import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.login.Authen;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.obvanix.sdk.payplugin.google.Impl.GoogleBillingHelper;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDPayUserInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** GoogleBillingHelper against the store stand-in and the account server's receipt check. */
public class BillingTest extends SdkTestBase {

    /** What the game's GooglePayCallback received: "outcome orderId". */
    private static class Pay implements GooglePayCallback {
        /**
         * Overwritten by each call, so only the latest outcome is kept; stays null until the
         * helper answers.
         */
        String result;

        @Override
        public void onSuccess(Purchase purchase, String orderId, String msg) {
            result = "success " + orderId;
        }

        @Override
        public void onFailed(Purchase purchase, String orderId, String msg) {
            result = "failed " + orderId;
        }

        @Override
        public void onCancel(Purchase purchase, String orderId, String msg) {
            result = "cancel " + orderId;
        }
    }

    private final GoogleBillingHelper billing = GoogleBillingHelper.getInstance();
    private Activity game;

    @Before
    public void connect() {
        Store.reset();
        PDAppInfoUtils.getInstance().setPayUserInfo(new PDPayUserInfo());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        billing.initGoogleBillingHelper(game);
        // Runs the queued main-looper work, so the connection started by initGoogleBillingHelper
        // is in place before a test uses it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in through Authen, so SDKManager.userModel holds a billing access token for the
     * receipt check.
     */
    private void signIn(String name) throws Exception {
        server.createAccount(name, "secret1", "", "");
        SDKManager.SignIn(game, 7);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        Authen authen = Robolectric.buildActivity(Authen.class, intent).setup().get();
        type(authen, R.id.txt_UserName, name);
        type(authen, R.id.txt_Password, "secret1");
        authen.findViewById(R.id.btn_Login).performClick();
        waitFor(authen::isFinishing);
    }

    /** Skus the user still owns in the store (not consumed). */
    private List<String> owned() {
        // A separate client queries the same Store, so consumed purchases drop out of this list
        // while kept ones stay.
        BillingClient store = BillingClient.newBuilder(game).build();
        List<String> skus = new ArrayList<>();
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            for (Purchase p : store.queryPurchases(type).getPurchasesList()) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }

    @Test
    public void productListThenPurchaseIsVerifiedConsumedAndReported() throws Exception {
        signIn("buyer1");
        Store.addProduct("gem.100", SkuType.INAPP, 1990000L, "USD");
        // 49000000000 micros divided by 1000000 is 49000, shown as "49000" with no decimals;
        // 1990000 micros gives "1.99".
        Store.addProduct("vip.sub", SkuType.SUBS, 49000000000L, "VND");
        final String[] list = new String[1];
        // The third entry has no goods_register_id, so it matches no store product and comes back
        // without a display price.
        billing.getGoogleProductList("[{\"goods_register_id\":\"gem.100\",\"goods_id\":1},"
                + "{\"goods_register_id\":\"vip.sub\",\"goods_id\":2},{\"goods_id\":3}]",
                new PDPayProductListCallback() {
                    @Override
                    public void onProductListSuccess(String msg, String json) {
                        list[0] = json;
                    }

                    @Override
                    public void onProductListFailed(String msg) {
                        list[0] = msg;
                    }
                });
        waitFor(() -> list[0] != null);
        JSONArray products = new JSONArray(list[0]);
        assertEquals("1.99", products.getJSONObject(0).getString("goods_dis_price"));
        assertEquals("USD", products.getJSONObject(0).getString("goods_dis_currency"));
        assertEquals("49000", products.getJSONObject(1).getString("goods_dis_price"));
        assertFalse(products.getJSONObject(2).has("goods_dis_price"));

        // Snapshot of the count, so the new receipt is read at this index whatever earlier tests
        // stored.
        int paid = server.payments.size();
        // Only a purchase marked paid completes; unmarked, the store ends the next purchase as a
        // cancel, as the second test shows.
        Store.setNextPurchasePaid(true);
        Pay pay = new Pay();
        billing.initiatePurchaseFlow(game, "gem.100", SkuType.INAPP, "order-1", pay);
        // Reporting success and consuming the item are separate steps, so the wait covers both.
        waitFor(() -> pay.result != null && owned().isEmpty());
        assertEquals("success order-1", pay.result);
        assertEquals("gem.100", server.payments.get(paid).getString("productId"));
        // The receipt went out with the signed-in user's billing token.
        assertEquals(SDKManager.userModel.getBillingAccessToken(),
                server.payments.get(paid).getString("billingAccessToken"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void cancelUnknownProductAndRefusedReceiptFail() throws Exception {
        Store.addProduct("gem.100", SkuType.INAPP, 1990000L, "USD");
        Pay cancel = new Pay();
        // Without setNextPurchasePaid, this purchase comes back as a cancel.
        billing.initiatePurchaseFlow(game, "gem.100", SkuType.INAPP, "order-2", cancel);
        waitFor(() -> cancel.result != null);
        assertEquals("cancel order-2", cancel.result);

        Pay unknown = new Pay();
        // gold.999 was never added to Store, so the flow fails.
        billing.initiatePurchaseFlow(game, "gold.999", SkuType.INAPP, "order-3", unknown);
        waitFor(() -> unknown.result != null);
        assertEquals("failed order-3", unknown.result);

        // paid in the store, but no signed-in user: the server refuses the receipt
        SDKManager.userModel = new UserModel();
        int paid = server.payments.size();
        Store.setNextPurchasePaid(true);
        Pay refused = new Pay();
        billing.initiatePurchaseFlow(game, "gem.100", SkuType.INAPP, "order-4", refused);
        waitFor(() -> refused.result != null);
        assertEquals("failed order-4", refused.result);
        // The refused receipt is not recorded by the server.
        assertEquals(paid, server.payments.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the queued work has run, the paid gem.100 is still owned: a refused receipt leaves
        // the purchase unconsumed.
        assertEquals("[gem.100]", owned().toString());
    }

    @Test
    public void restoreVerifiesOwnedPurchasesOfAKnownPlayer() throws Exception {
        signIn("buyer2");
        final List<String> ooap = new ArrayList<>();
        // Collects the OOAP skus that the helper hands to the host instead of settling them
        // itself.
        PDPayCallback.setOoapCallback(new PDPayCallback() {
            @Override
            public void onOoapProduct(String sku) {
                ooap.add(sku);
            }
        });
        Store.addProduct("vip.sub", SkuType.SUBS, 49000000000L, "VND");
        Store.addPurchase("gem.100", "order-5", false);
        Store.addPurchase("vip.sub", "order-6", true);
        // pack.ooap has no order id and false as its last argument; it is the only purchase passed
        // to onOoapProduct instead of a receipt check.
        Store.addPurchase("pack.ooap", "", false);
        Store.addPurchase("old.ooap", "order-7", true);
        int paid = server.payments.size();

        // no player data from the host yet: nothing is restored
        billing.queryPurchases();
        // Four seconds of looper time let any delayed restore work run before the test checks that
        // nothing was handed over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ooap.isEmpty());

        PDPayUserInfo player = new PDPayUserInfo();
        player.setGameUid("uid-1");
        player.setServerId("s1");
        PDAppInfoUtils.getInstance().setPayUserInfo(player);
        // With a game uid and server id set, the same query now sends each owned purchase except
        // pack.ooap to the server.
        billing.queryPurchases();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Waits until three receipts are accepted and two consumes are done, leaving pack.ooap and
        // vip.sub owned.
        waitFor(() -> server.payments.size() == paid + 3 && owned().size() == 2);
        assertEquals(paid + 3, server.payments.size()); // gem.100, vip.sub, old.ooap
        // in-app and acknowledged ooap consumed; the subscription kept; the new ooap left to the host
        assertEquals("[pack.ooap, vip.sub]", owned().toString());
        assertEquals("[pack.ooap]", ooap.toString());
    }

    @Test
    public void payOoapSettlesAnOwnedItemOrFails() throws Exception {
        signIn("buyer3");
        Pay none = new Pay();
        billing.doPayOOAPP("pack.ooap", "order-8", none);
        waitFor(() -> none.result != null);
        assertEquals("failed order-8", none.result);

        Store.addPurchase("pack.ooap", "", false);
        int paid = server.payments.size();
        Pay pay = new Pay();
        // The upper-case PACK.ooap still settles the owned pack.ooap, so the match ignores case.
        billing.doPayOOAPP("PACK.ooap", "order-9", pay);
        waitFor(() -> pay.result != null && owned().isEmpty());
        assertEquals("success order-9", pay.result);
        // The receipt carries the game's order number from this call.
        assertEquals("order-9", server.payments.get(paid).getString("orderNo"));
        assertTrue(owned().isEmpty());
    }
}
