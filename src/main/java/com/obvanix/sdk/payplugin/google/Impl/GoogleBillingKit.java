package com.obvanix.sdk.payplugin.google.Impl;

import java.math.BigDecimal;

/**
 * Small helpers for Google billing amounts and product ids.
 */
public class GoogleBillingKit {

    /**
     * Price in micros (millionths of the currency unit) as display text, e.g. 1990000 -> "1.99".
     */
    public static String getDisPlayAmount(long priceAmountMicros) {
        // Scale 6 moves micros to units, and stripTrailingZeros drops zeros such as ".00". So
        // 49000000000 becomes "49000", and toPlainString keeps it out of the form "4.9E+4".
        return BigDecimal.valueOf(priceAmountMicros, 6).stripTrailingZeros().toPlainString();
    }

    /**
     * Subscription products are named with ".sub" in their id (as OOAP ones end in ".ooap").
     */
    public static boolean isSubOrder(String sku) {
        // The check ignores case and matches anywhere in the id. A null id is never a
        // subscription.
        return sku != null && sku.toLowerCase().contains(".sub");
    }
}
