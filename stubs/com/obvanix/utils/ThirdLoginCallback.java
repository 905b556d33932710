// Stand-in for the host platform's login callback: a plugin reports the login outcome here.
package com.obvanix.utils;

import com.obvanix.utils.config.PDThirdUserInfo;

public interface ThirdLoginCallback {

    void onSuccess(int code, PDThirdUserInfo userInfo);

    void onFailed(int code, PDThirdUserInfo userInfo);
}
