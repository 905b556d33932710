// Stand-in for Play services' CommonStatusCodes: only the code-to-text lookup the SDK logs.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static String getStatusCodeString(int statusCode) {
        // Play services names known codes (NETWORK_ERROR and so on); this stub gives "status code
        // " plus the number for every code.
        return "status code " + statusCode;
    }
}
