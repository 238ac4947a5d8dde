// Stand-in for the Bukkit server, and the start: runs a script from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.konsolas.aac.api.AACAPIProvider;
import me.konsolas.aac.api.HackType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;

    public Server() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, String>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public Player join(String name, Location location) {
        Player p = new Player(name, location);
        players.put(name, p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void move(Player p, Location to) {
        Location at = p.getLocation();
        pluginManager.callEvent(new PlayerMoveEvent(p, at.clone(), to));
        // Bukkit would apply the event's possibly changed destination; here a listener can
        // redirect the move only by teleporting.
        if (p.getLocation() == at) {
            p.teleport(to);
        }
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Map<String, String> command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.get("usage").replace("<command>", words[0]));
        }
    }

    private Player player(String name) { return Objects.requireNonNull(players.get(name), name); }

    /**
     * Script commands a real server lacks: a leading slash runs a command as the console, and
     * "<name> /cmd" runs it as that player. Otherwise the line is block x y z MATERIAL, join, move
     * (which prints the position and FLY level), damage, death, or wait in milliseconds.
     */
    private void run(String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            dispatch(System.out::println, line.substring(1));
            return;
        }
        switch (w[1].startsWith("/") ? "/" : w[0]) {
            case "/" -> dispatch(player(w[0]), line.substring(line.indexOf('/') + 1));
            case "block" -> blocks.put(List.of(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
                    Material.valueOf(w[4]));
            case "join" -> join(w[1], location(w));
            case "move" -> {
                Player p = player(w[1]);
                move(p, location(w));
                Location l = p.getLocation();
                System.out.println(w[1] + " at " + l.x + " " + l.y + " " + l.z + ", FLY level "
                        + AACAPIProvider.getAPI().getViolationLevel(p, HackType.FLY));
            }
            case "damage" -> pluginManager.callEvent(new EntityDamageEvent(player(w[1]),
                    EntityDamageEvent.DamageCause.valueOf(w[2])));
            case "death" -> pluginManager.callEvent(new PlayerDeathEvent(player(w[1])));
            case "wait" -> Thread.sleep(Long.parseLong(w[1]));
            default -> throw new IllegalArgumentException(line);
        }
    }

    private static Location location(String[] w) {
        return new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.run(line.trim());
                }
            } catch (RuntimeException e) {
                System.out.println("Can't read: " + line);
            }
        }
    }
}
