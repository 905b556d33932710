// Stand-in for the host platform's bean of the player in the game (uid, server, role).
package com.obvanix.utils.config;

public class PDPayUserInfo {
    private String gameUid;
    private String serverId;
    private String roleId;

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
