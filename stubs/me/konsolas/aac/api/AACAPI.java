// Stand-in for the anti-cheat plug-in's API.
package me.konsolas.aac.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class AACAPI {

    private final Map<List<Object>, Integer> levels = new HashMap<>();
    private final Set<Player> bypassed = new HashSet<>();

    public boolean isBypassed(Player p) { return bypassed.contains(p); }
    public void setBypassed(Player p) { bypassed.add(p); }

    public boolean isPlayerOnGround(Player p) {
        Block below = p.getLocation().getBlock().getRelative(BlockFace.DOWN);
        return p.getLocation().getY() % 1 == 0 && !below.isEmpty() && !below.isLiquid();
    }

    public int getViolationLevel(Player p, HackType type) { return levels.getOrDefault(List.of(p, type), 0); }
    public void setViolationLevel(Player p, HackType type, int level) { levels.put(List.of(p, type), level); }
}
