// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.UUID;

public final class Bukkit {

    /**
     * Replaced by every new Server, whereas Bukkit refuses to set its server a second time.
     */
    static Server server;

    public static Server getServer() { return server; }

    public static OfflinePlayer getOfflinePlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        return () -> uuid;
    }
}
