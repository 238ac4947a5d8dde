// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements Entity, OfflinePlayer, CommandSender {

    private final String name;
    private Location location;
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean allowFlight, flying;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() { return Bukkit.getOfflinePlayer(name).getUniqueId(); }
    public Location getLocation() { return location; }
    public GameMode getGameMode() { return gameMode; }
    public boolean getAllowFlight() { return allowFlight; }
    public boolean isFlying() { return flying; }

    /**
     * Sets the location without a teleport event and always reports success, whereas Bukkit fires
     * PlayerTeleportEvent and can refuse.
     */
    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
}
