// Stand-in for Play billing's PurchaseHistoryRecord: the SDK only declares a field of this type.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
