// Stand-in for the host platform's app info holder: keeps the player info the host sets.
package com.obvanix.utils.PDUtils;

import com.obvanix.utils.config.PDPayUserInfo;

public class PDAppInfoUtils {
    private static final PDAppInfoUtils INSTANCE = new PDAppInfoUtils();
    private PDPayUserInfo payUserInfo = new PDPayUserInfo();

    public static PDAppInfoUtils getInstance() {
        return INSTANCE;
    }

    public PDPayUserInfo getPayUserInfo() {
        return payUserInfo;
    }

    public void setPayUserInfo(PDPayUserInfo payUserInfo) {
        this.payUserInfo = payUserInfo;
    }
}
