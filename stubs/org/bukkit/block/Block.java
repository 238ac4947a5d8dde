// Stand-in for the Bukkit server API.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class Block {

    private final int x, y, z;

    public Block(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getRelative(BlockFace face) { return new Block(x + face.x, y + face.y, z + face.z); }
    public boolean isEmpty() { return type() == Material.AIR; }
    public boolean isLiquid() { return type() == Material.WATER || type() == Material.LAVA; }
    /**
     * Positions not in the server's map count as air.
     */
    private Material type() { return Bukkit.getServer().blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
}
