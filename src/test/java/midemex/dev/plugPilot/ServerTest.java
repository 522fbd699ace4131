package midemex.dev.plugPilot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeEach;

// Starts the stand-in server in the tests' server folder (target/server) with PlugPilot from target/classes
// and two plug-ins of the tests, Alpha (which depends on Beta) and Beta, all loaded by the server's own code
abstract class ServerTest {
    Server server;
    Player player;

    @BeforeEach
    void startServer() throws Exception {
        // Wiped so each test saves the default config afresh.
        delete(Path.of("plugins"));
        // Also makes the static Bukkit calls reach this server.
        server = new Server();
        player = server.player;
        server.start(new File("../classes"), pluginFolder("Alpha", "depend: [Beta]"), pluginFolder("Beta", "author: Someone"));
    }

    static File pluginFolder(String name, String more) throws IOException {
        // Reused between tests; plugin.yml is rewritten each time.
        Path folder = Files.createDirectories(Path.of("test-plugins", name));
        // Every test plug-in uses TestPlugin as its main class and version 1.0; more adds lines
        // such as depend.
        Files.writeString(folder.resolve("plugin.yml"), "name: " + name + "\nversion: '1.0'\nmain: midemex.dev.plugPilot.TestPlugin\n" + more);
        return folder.toFile();
    }

    static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            // Deepest paths first, so folders are empty when deleted; failures are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    Plugin plugin(String name) {
        return server.pluginManager.getPlugin(name);
    }

    // What the player receives from the block and its tasks, without colours
    List<String> received(ThrowingRunnable action) throws Exception {
        int from = player.messages.size();
        action.run();
        // Includes messages sent by tasks the action scheduled.
        server.scheduler.runUntilIdle();
        return player.messages.subList(from, player.messages.size()).stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    List<String> run(String line) throws Exception {
        return received(() -> server.command(player, line));
    }

    // Opens the GUI, clicks a plug-in of the list, then one of its options
    List<String> choose(int pluginSlot, int optionSlot) throws Exception {
        return received(() -> {
            server.command(player, "/plugpilot gui");
            server.click(pluginSlot);
            server.click(optionSlot);
        });
    }

    String title() {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    String item(int slot) {
        return ChatColor.stripColor(player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getDisplayName());
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
