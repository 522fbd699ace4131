// Stand-in for the Minecraft server, not part of the PlugPilot plug-in. Started in a server folder as
// `java -jar stubs-1.0.jar`, it loads and enables every jar in plugins/, then reads its console until end of
// input, when it disables them. Each line is what one player (an operator) does, then the plug-ins' tasks run:
// "/<command> <args>" (slash optional), "click <slot>" in the open inventory, or "tab /<command> <args>".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public final PluginManager pluginManager = new PluginManager();
    public final Player player = new Player();
    public final BukkitScheduler scheduler = new BukkitScheduler();

    public Server() {
        Bukkit.server = this;
        // A replaced jar is read afresh
        URLConnection.setDefaultUseCaches("jar", false);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        new File("plugins").mkdirs();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        server.start(jars);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                server.act(line);
                server.scheduler.runUntilIdle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.pluginManager.disablePlugin(plugin);
        }
    }

    // Loads each plug-in jar or folder, then enables them in load order
    public void start(File... plugins) throws Exception {
        for (File file : plugins) {
            pluginManager.loadPlugin(file);
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    private void act(String line) throws Exception {
        if (line.startsWith("click ")) {
            if (player.getOpenInventory() == null) System.out.println("No inventory is open.");
            else click(Integer.parseInt(line.substring(6).trim()));
        } else if (line.startsWith("tab ")) {
            System.out.println(tab(player, line.substring(4)));
        } else if (!line.isBlank()) {
            command(player, line);
        }
    }

    public void command(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        Command command = find(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            // Neither the command's permission is checked nor its usage sent on false, as Bukkit
            // does.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // Splits as a server does for completion: a trailing space gives an empty last argument
    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        Command command = find(words[0]);
        // With no completer, Bukkit would ask a completing executor, then offer player names.
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The player clicks a slot of the inventory open on their screen
    public InventoryClickEvent click(int slot) throws ReflectiveOperationException {
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
        pluginManager.callEvent(event);
        return event;
    }

    private Command find(String label) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            Command command = ((JavaPlugin) plugin).getCommand(label.toLowerCase());
            // Disabled plug-ins' commands are skipped here; Bukkit finds them and refuses with an
            // error.
            if (plugin.isEnabled() && command != null) return command;
        }
        return null;
    }
}
