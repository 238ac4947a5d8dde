/*
 * Tests the plugin through the stub Server, which loads the main class named in plugin.yml and
 * enables it again for each test. The helpers join players, move them by given rises from wherever
 * they stand, and read the FLY level from the static AACAPI. Because they start from the current
 * position, a set-back by the plugin carries into the next move. That API outlives each test and
 * keys levels by player object, so tests join new players to start at level zero.
 */
package me.fenlerio.aacantifly;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.konsolas.aac.api.AACAPIProvider;
import me.konsolas.aac.api.HackType;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.Before;
import org.junit.Test;

public class MainTest {

    // Unequal, exact in binary, over 0.15 and under 0.35: only the eighth flags.
    private static final double[] RISES = {0.25, 0.3125, 0.25, 0.3125, 0.25, 0.3125, 0.25, 0.3125};
    private static final double[] SEVEN_RISES = Arrays.copyOf(RISES, 7);

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void load() throws Exception {
        // Set before the Server is built so the banner printed on enable is captured.
        System.setOut(new PrintStream(out, true, UTF_8));
        server = new Server();
    }

    private Player join(String name) {
        return server.join(name, new Location(0.5, 100.5, 0.5));
    }

    private int rise(Player p, double... rises) {
        for (double rise : rises) {
            Location l = p.getLocation();
            server.move(p, new Location(l.x, l.y + rise, l.z));
        }
        return AACAPIProvider.getAPI().getViolationLevel(p, HackType.FLY);
    }

    /**
     * Every rise but the last must leave the level at 0, and the last must raise it to 1 and put
     * the player 4 below the height before that rise rather than at the height reached.
     */
    private void assertFlaggedOnLast(Player p, double... rises) {
        assertEquals(0, rise(p, Arrays.copyOf(rises, rises.length - 1)));
        double y = p.getLocation().getY();
        assertEquals(1, rise(p, rises[rises.length - 1]));
        assertEquals(y - 4, p.getLocation().getY(), 0);
    }

    private void damage(Entity entity, DamageCause cause) {
        server.getPluginManager().callEvent(new EntityDamageEvent(entity, cause));
    }

    @Test
    public void enablingPrintsTheBannerAndRegistersTheListener() {
        assertTrue(out.toString(UTF_8).contains("[]> Author from AAC-Addition; exampledev"));
        // Two equal rises flag, so level 1 shows the listener was registered.
        assertEquals(1, rise(join("steve"), 0.25, 0.25));
    }

    @Test
    public void commandGivesTheInfoLineThenTheUsageLine() {
        List<String> got = new ArrayList<>();
        // got::add serves as the CommandSender, and the stub adds the plugin.yml usage line only
        // when onCommand returns false.
        server.dispatch(got::add, "aacantifly");
        assertEquals(List.of("§6[AAC] §f> §6This server is running on AAC and AACANTIFLY", "/aacantifly"), got);
    }

    @Test
    public void joinGreetsOnlyExampledevAndDropsTheLastRise() {
        rise(join("steve"), 0.25);
        // Both steve objects get the same UUID from the name, so this 0.25 would pair with the
        // first one and flag unless the join dropped it.
        assertEquals(0, rise(join("steve"), 0.25));
        assertFalse(out.toString(UTF_8).contains("Hey"));
        join("exampledev");
        assertTrue(out.toString(UTF_8)
                .contains("[exampledev] §6[AAC] §f> §6Hey exampledev dieser Server nutzt deine Erweiterung!"));
    }

    @Test
    public void eighthRiseTwoEqualRisesAndThreeSmallRisePairsFlag() {
        assertFlaggedOnLast(join("eighth"), RISES);
        assertFlaggedOnLast(join("equal"), 0.25, 0.25);
        assertFlaggedOnLast(join("small"), 0.125, 0.0625, 0.125, 0.0625);
    }

    @Test
    public void landingAndLiquidResetTheCount() {
        // The stone below puts a player at exactly y 100 on ground, and the water block holds a
        // player at y 90.5.
        server.blocks.put(List.of(0, 99, 0), Material.STONE);
        server.blocks.put(List.of(0, 90, 0), Material.WATER);
        for (double y : new double[] {100, 90.5}) {
            Player p = join("steve" + y);
            rise(p, SEVEN_RISES);
            server.move(p, new Location(0.5, y, 0.5));
            // A 0.25 rise off those blocks, which would be the eighth rise and flag had the count
            // not been reset.
            server.move(p, new Location(5.5, y + 0.25, 0.5));
            assertEquals(0, rise(p));
        }
    }

    @Test
    public void exemptPlayersAreNotFlagged() {
        Player[] exempt = {join("creative"), join("spectator"), join("allowed"), join("flying"), join("bypassed")};
        exempt[0].gameMode = GameMode.CREATIVE;
        exempt[1].gameMode = GameMode.SPECTATOR;
        exempt[2].allowFlight = true;
        exempt[3].flying = true;
        AACAPIProvider.getAPI().setBypassed(exempt[4]);
        for (Player p : exempt) {
            assertEquals(0, rise(p, RISES));
        }
    }

    @Test
    public void meleeProjectileAndExplosionDamageGiveAOneSecondGrace() throws InterruptedException {
        Player fallen = join("fallen");
        damage(fallen, DamageCause.FALL);
        damage(new Entity() { }, DamageCause.ENTITY_ATTACK);
        assertFlaggedOnLast(fallen, RISES);

        for (DamageCause cause : List.of(DamageCause.BLOCK_EXPLOSION, DamageCause.ENTITY_EXPLOSION, DamageCause.PROJECTILE)) {
            Player p = join(cause.name());
            damage(p, cause);
            assertEquals(0, rise(p, RISES));
        }

        // A second hit restarts the second.
        Player hit = join("hit");
        damage(hit, DamageCause.ENTITY_ATTACK);
        Thread.sleep(600);
        damage(hit, DamageCause.ENTITY_ATTACK);
        Thread.sleep(600);
        // This is 1200 ms after the first hit but only 600 ms after the second, so the player is
        // still within the restarted second.
        assertEquals(0, rise(hit, RISES));
        Thread.sleep(800);
        // At 1400 ms after the second hit the grace is over, and the eighth rise flags again.
        assertFlaggedOnLast(hit, RISES);
    }

    @Test
    public void deathResetsTheCount() {
        Player p = join("steve");
        rise(p, SEVEN_RISES);
        server.getPluginManager().callEvent(new PlayerDeathEvent(p));
        // This would be the eighth rise and flag if death had not reset the count.
        assertEquals(0, rise(p, 0.25));
    }
}
