/*
 * Stand-in for the platform SDK's server list entry (not the platform).
 */
package com.beldelin.platform.android;

public class BeldelinServerListEntity {
    private final String serverId;
    private final String serverName;

    BeldelinServerListEntity(String serverId, String serverName) {
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
