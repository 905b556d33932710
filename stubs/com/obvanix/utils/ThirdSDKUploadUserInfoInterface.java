// Stand-in for the host platform's contract through which it gives a plugin the player's game info.
package com.obvanix.utils;

import com.obvanix.utils.config.PDPayUserInfo;

public interface ThirdSDKUploadUserInfoInterface {

    void uploadUserInfo(PDPayUserInfo payUserInfo);
}
