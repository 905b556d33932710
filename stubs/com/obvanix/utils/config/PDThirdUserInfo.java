// Stand-in for the host platform's bean of a user signed in through a plugin.
package com.obvanix.utils.config;

public class PDThirdUserInfo {
    private String openId;
    private String openName;
    private String token;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
