/*
 * Checks whether a string is a ten-character phone number whose first three characters appear in a
 * fixed set of prefixes, filled once when the class loads.
 */
package com.dorbetor.intecom.vtc.util;

import java.util.HashSet;
import java.util.Set;

public class PhoneUtil {

    /**
     * This set is public and mutable, so anything added to or removed from it at runtime changes
     * what isValidPhoneNumber accepts.
     */
    public static Set<String> TEN_NUMBER_PHONE_PREFIX;


    static {
        TEN_NUMBER_PHONE_PREFIX = new HashSet<>();
        TEN_NUMBER_PHONE_PREFIX.add("096");
        TEN_NUMBER_PHONE_PREFIX.add("097");
        TEN_NUMBER_PHONE_PREFIX.add("098");
        TEN_NUMBER_PHONE_PREFIX.add("086");

        TEN_NUMBER_PHONE_PREFIX.add("091");
        TEN_NUMBER_PHONE_PREFIX.add("094");
        TEN_NUMBER_PHONE_PREFIX.add("088");

        TEN_NUMBER_PHONE_PREFIX.add("090");
        TEN_NUMBER_PHONE_PREFIX.add("093");
        TEN_NUMBER_PHONE_PREFIX.add("089");

        TEN_NUMBER_PHONE_PREFIX.add("092");
        TEN_NUMBER_PHONE_PREFIX.add("095");
        TEN_NUMBER_PHONE_PREFIX.add("099");

        TEN_NUMBER_PHONE_PREFIX.add("032");
        TEN_NUMBER_PHONE_PREFIX.add("033");
        TEN_NUMBER_PHONE_PREFIX.add("034");
        TEN_NUMBER_PHONE_PREFIX.add("035");
        TEN_NUMBER_PHONE_PREFIX.add("036");
        TEN_NUMBER_PHONE_PREFIX.add("037");
        TEN_NUMBER_PHONE_PREFIX.add("038");
        TEN_NUMBER_PHONE_PREFIX.add("039");

        TEN_NUMBER_PHONE_PREFIX.add("081");
        TEN_NUMBER_PHONE_PREFIX.add("082");
        TEN_NUMBER_PHONE_PREFIX.add("083");
        TEN_NUMBER_PHONE_PREFIX.add("084");
        TEN_NUMBER_PHONE_PREFIX.add("085");

        TEN_NUMBER_PHONE_PREFIX.add("076");
        TEN_NUMBER_PHONE_PREFIX.add("077");
        TEN_NUMBER_PHONE_PREFIX.add("078");
        TEN_NUMBER_PHONE_PREFIX.add("079");

        TEN_NUMBER_PHONE_PREFIX.add("070");

        TEN_NUMBER_PHONE_PREFIX.add("056");

        TEN_NUMBER_PHONE_PREFIX.add("052");

        TEN_NUMBER_PHONE_PREFIX.add("058");

        TEN_NUMBER_PHONE_PREFIX.add("059");


    }

    /**
     * Returns false for null, empty, or any length other than 10, then tests only the first three
     * characters. "0912345678" gives prefix "091", which is in the set, so it passes. "912345678"
     * fails the length check, and "+84912345678" fails it too.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone != null && !phone.isEmpty()) {
            if (phone.length() != 10) return false;
            String prefix = phone.substring(0, 3);
            if (TEN_NUMBER_PHONE_PREFIX.contains(prefix)) return true;
        }

        return false;
    }
}
