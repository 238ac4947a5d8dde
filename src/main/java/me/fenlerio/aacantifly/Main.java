/*
 * Adds a fly check on top of AAC: airborne players who keep rising too long, too slowly, by
 * exactly the same step twice, or by several small steps in a row get their AAC fly violation
 * level raised by one and are teleported four blocks down. The move handler keeps per-player state
 * in three UUID-keyed maps: a count of rising moves, the previous rise, and a streak of small
 * rises. These are cleared on ground or liquid contact, while the player is exempt, and on death.
 * Explosion, projectile or attack damage starts a one-second timer per player, and moves are not
 * checked while it runs.
 */
package me.fenlerio.aacantifly;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.konsolas.aac.api.AACAPIProvider;
import me.konsolas.aac.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Rise of the previous upward move, compared against the next rise; absent after any reset, so
     * the first rise of a new stretch is never compared.
     */
    public HashMap<UUID, Double> lastMotion = new HashMap<>();
    /**
     * Length of the current streak of consecutive rises where both the previous and the current
     * rise are at most 0.15.
     */
    public HashMap<UUID, Integer> lastMotionInt = new HashMap<>();

    /**
     * Number of rising moves since the last reset; falling or level moves in the air leave it
     * unchanged, so it keeps counting across several climbs before landing.
     */
    public HashMap<UUID, Integer> upTime = new HashMap<>();

    /**
     * Concurrent because timer threads remove their own entries off the server thread; an entry
     * marks a player still inside the one-second window after qualifying damage.
     */
    public ConcurrentHashMap<UUID, Thread> thread = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        super.onEnable();

        System.out.println();
        System.out.println("[]======================================[]");
        System.out.println("[]> Author from AAC-Addition; exampledev");
        System.out.println("[]> Youtube: exampledev");
        System.out.println("[]======================================[]");

        // Without this registration none of the event handlers below would run.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (command.getName().equalsIgnoreCase("aacantifly")) {
            sender.sendMessage("§6[AAC] §f> §6This server is running on AAC and AACANTIFLY");
        }

        return false;
    }

    @EventHandler
    public void join(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Only the previous rise is cleared here; the other counters are left as they are.
        if (lastMotion.containsKey(p.getUniqueId())) {
            lastMotion.remove(p.getUniqueId());
        }
        if (p.getUniqueId().equals(Bukkit.getOfflinePlayer("exampledev").getUniqueId())) {
            p.sendMessage("§6[AAC] §f> §6Hey exampledev dieser Server nutzt deine Erweiterung!");
        }
    }

    /**
     * Checks ten blocks: the block at the feet, the block below, and the four side neighbours of
     * each; diagonal neighbours are not checked. Returns true if any of them is liquid.
     */
    public boolean isLiquid(Player p) {
        if (p.getLocation().getBlock().getRelative(BlockFace.DOWN).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.SELF).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.SELF).getRelative(BlockFace.WEST).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.SELF).getRelative(BlockFace.NORTH).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.SELF).getRelative(BlockFace.EAST).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.SELF).getRelative(BlockFace.SOUTH).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.WEST).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.NORTH).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.EAST).isLiquid()
                || p.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.SOUTH).isLiquid()) {
            return true;
        }
        return false;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // Clears all three maps so a respawned player starts every counter from zero.
        if (upTime.containsKey(p.getUniqueId())) {
            upTime.remove(p.getUniqueId());
        }
        if (lastMotionInt.containsKey(p.getUniqueId())) {
            lastMotionInt.remove(p.getUniqueId());
        }
        if (lastMotion.containsKey(p.getUniqueId())) {
            lastMotion.remove(p.getUniqueId());
        }
    }

    @EventHandler
    public void damage(EntityDamageEvent e) {
        try {
            if (e.getEntity() instanceof Player) {
                Player p = (Player) e.getEntity();

                // Only these four causes open the window; damage from other causes does not.
                if (e.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
                        || e.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                        || e.getCause() == EntityDamageEvent.DamageCause.PROJECTILE
                        || e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {

                    if (thread.containsKey(p.getUniqueId())) {
                        // Interrupting the running timer ends its sleep through the exception, so
                        // it exits without touching the map, and the new entry below restarts a
                        // full second.
                        thread.get(p.getUniqueId()).interrupt();
                    }
                    thread.put(p.getUniqueId(), new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                // The two-argument remove deletes the entry only if it still maps
                                // to this thread, so an older timer never clears a newer one.
                                thread.remove(p.getUniqueId(), Thread.currentThread());
                            } catch (InterruptedException e) {
                            }
                        }
                    }));
                    // Started only after the put, so the entry already exists when the thread
                    // later tries to remove it.
                    thread.get(p.getUniqueId()).start();

                }
            }
        } catch (Exception ex) {

        }
    }

    @EventHandler
    public void move(PlayerMoveEvent e) {
        try {
            Player p = e.getPlayer();

            // Inside the damage window no check runs, and the stored rise is dropped so the first
            // rise afterwards is not compared against an older one.
            if (thread.containsKey(p.getUniqueId())) {
                if (lastMotion.containsKey(p.getUniqueId())) {
                    lastMotion.remove(p.getUniqueId());
                }
                return;
            }

            if (AACAPIProvider.getAPI().isBypassed(p)
                    || p.getGameMode() == GameMode.CREATIVE
                    || p.getGameMode() == GameMode.SPECTATOR
                    || p.getAllowFlight() || p.isFlying()) {
                if (upTime.containsKey(p.getUniqueId())) {
                    upTime.remove(p.getUniqueId());
                }
                if (lastMotion.containsKey(p.getUniqueId())) {
                    lastMotion.remove(p.getUniqueId());
                }
                return;
            }

            // Touching ground or any nearby liquid resets all three counters.
            if (AACAPIProvider.getAPI().isPlayerOnGround(p) || isLiquid(p)) {
                if (upTime.containsKey(p.getUniqueId())) {
                    upTime.remove(p.getUniqueId());
                }
                if (lastMotionInt.containsKey(p.getUniqueId())) {
                    lastMotionInt.remove(p.getUniqueId());
                }
                if (lastMotion.containsKey(p.getUniqueId())) {
                    lastMotion.remove(p.getUniqueId());
                }
                return;
            }

            // Only moves that gain height are checked.
            if (e.getTo().getY() > e.getFrom().getY()) {
                double motion = e.getTo().getY() - e.getFrom().getY();
                if (!upTime.containsKey(p.getUniqueId())) {
                    upTime.put(p.getUniqueId(), 0);
                }
                int upTicks = upTime.get(p.getUniqueId()); // get up time
                upTicks = upTicks + 1; // add one to the ticks
                upTime.put(p.getUniqueId(), upTicks);

                // With eight or more rises in one airborne stretch, any rise under 0.35 triggers,
                // e.g. the eighth rise of 0.30. This path returns before storing the rise, and the
                // count is not reset, so every further slow rise triggers again.
                if (upTicks > 7 && motion < 0.35) {
                    tpDown(p);
                    return;
                } else {
                    if (lastMotion.containsKey(p.getUniqueId())) {
                        double last = lastMotion.get(p.getUniqueId());
                        // Exact double equality: two consecutive rises of, say, 0.2 and 0.2
                        // trigger at once.
                        if (motion == last) {
                            if (lastMotionInt.containsKey(p.getUniqueId())) {
                                lastMotionInt.remove(p.getUniqueId());
                            }
                            tpDown(p);
                        } else {
                            // Trace for rises 0.10, 0.12, 0.10, 0.11: the first has nothing to
                            // compare, then the count goes to 1, 2 and 3, and 3 > 2 triggers on
                            // the fourth.
                            if (last <= 0.15 && motion <= 0.15) {
                                if (!lastMotionInt.containsKey(p.getUniqueId())) {
                                    lastMotionInt.put(p.getUniqueId(), 0);
                                }
                                int count = lastMotionInt.get(p.getUniqueId());
                                count = count + 1;
                                lastMotionInt.put(p.getUniqueId(), count);

                                if (count > 2) {
                                    tpDown(p);
                                    if (lastMotionInt.containsKey(p.getUniqueId())) {
                                        lastMotionInt.remove(p.getUniqueId());
                                    }
                                }
                            } else {
                                // A rise above 0.15 on either side breaks the small-rise streak.
                                if (lastMotionInt.containsKey(p.getUniqueId())) {
                                    lastMotionInt.remove(p.getUniqueId());
                                }
                            }
                        }
                    }

                    // Reached on every non-returning path, including after a trigger on equal
                    // rises, so the next move compares against this rise.
                    lastMotion.put(p.getUniqueId(), motion);
                    return;
                }
            }
        } catch (Exception ex) {

        }
    }

    private void tpDown(Player p) {
        // Adds exactly one to AAC's current fly violation level for this player.
        int level = AACAPIProvider.getAPI().getViolationLevel(p, HackType.FLY); // Get level
        level = level + 1; // Add one
        AACAPIProvider.getAPI().setViolationLevel(p, HackType.FLY, level); // Set level
        // Moves the player straight down by 4 blocks at the same horizontal position; none of the
        // counters is reset here.
        p.teleport(p.getLocation().clone().subtract(0, 4, 0)); // Tp down
    }

}
