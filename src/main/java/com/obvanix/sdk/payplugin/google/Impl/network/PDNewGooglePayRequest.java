/*
 * Sends a completed Google purchase to the account server's confirm-order endpoint and reports the
 * answer through VerifyPurchase. The signed-in user's billing access token from
 * SDKManager.userModel goes into the JSON body and into the Bearer header. The body also carries
 * the store's receipt and signature, the purchase's own ids and the game's order number. An error
 * answer calls onverifyFailed and a success answer calls onverifySuccess, each with the same
 * Purchase.
 */
package com.obvanix.sdk.payplugin.google.Impl.network;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a Google purchase to the account server for its receipt check, as the signed-in user.
 */
public class PDNewGooglePayRequest {

    /**
     * The result comes back only through verifyPurchase, from the connection's listener. The user
     * must be signed in before the call, since the token is read from SDKManager.userModel at call
     * time.
     */
    public static void ReceiptVerifyToBilling(final Purchase purchase, Context context, String orderId,
                                              final VerifyPurchase verifyPurchase) {
        // Read once, so the body and the Authorization header always carry the same token.
        String billingAccessToken = SDKManager.userModel.getBillingAccessToken();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ParserJson.API_BILLING_ACCESS_TOKEN_J, billingAccessToken);
            // The original JSON and its signature are sent together as the receipt the store
            // signed.
            jsonObject.put(ParserJson.API_RECEIPT_DATA_J, purchase.getOriginalJson());
            jsonObject.put(ParserJson.API_PARAMETER_SNT, purchase.getSignature());
            jsonObject.put(ParserJson.API_PRODUCT_ID_J, purchase.getSku());
            // This is Google's own order id; the game's order number goes under its own key below,
            // so the server gets both.
            jsonObject.put(ParserJson.API_PARAMETER_ORDER_ID_J, purchase.getOrderId());
            jsonObject.put(ParserJson.API_RECEIPT_TRANSACTION_ID_J, purchase.getPurchaseToken());
            jsonObject.put(ParserJson.API_PURCHASE_DATE_J, purchase.getPurchaseTime());
            jsonObject.put(ParserJson.API_PARAMETER_ORDER_NO_J, orderId);
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the request still goes out with the
            // fields put so far.
            e.printStackTrace();
        }

        VtcConnection vtcConnection = new VtcConnection(context, new RequestListener() {
            @Override
            public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg,
                                           String info, String reponseFullData) {
                // Any error answer counts as a failed check, whatever its code.
                Common.showLog("Confirm order failed: " + errorcode + " " + msg);
                verifyPurchase.onverifyFailed(purchase);
            }

            @Override
            public void onPostExecuteSuccess(TypeActionConnection keyType, String responseFullMessage,
                                             String reponseFullData) {
                // The response body is only logged; any success answer counts as verified.
                Common.showLog("Confirm order: " + reponseFullData);
                verifyPurchase.onverifySuccess(purchase);
            }
        });
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFIRM_ORDER,
                RequestListener.API_CONNECTION_CONFIRM_ORDER, jsonObject, true, "Bearer " + billingAccessToken);
    }
}
