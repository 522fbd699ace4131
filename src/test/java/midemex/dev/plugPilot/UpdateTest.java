/*
 * Runs /plugpilot update against web sites that WebSites serves over HTTPS from the web folder.
 * startWebSites builds that folder once for the whole class: a spigotmc.org resource folder for
 * Alpha and a builtbybit.com premium folder holding Beta's jar. Each test writes Alpha.jar there
 * to decide what a download returns. Each test still gets a fresh server and plug-ins from
 * ServerTest.
 */
package midemex.dev.plugPilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import web.WebSites;

// /plugpilot update against the stand-in web sites, served on this machine (see the surefire argLine)
class UpdateTest extends ServerTest {
    /**
     * Relative to the server folder; this is the file served under Alpha's spigotmc.org resource
     * path.
     */
    static final Path ALPHA = Path.of("web/spigotmc.org/resources/alpha.42/Alpha.jar");
    static HttpsServer web;

    @BeforeAll
    static void startWebSites() throws Exception {
        // Cleared so that nothing left from an earlier run is served.
        delete(Path.of("web"));
        Files.createDirectories(Path.of("web/spigotmc.org/resources/alpha.42"));
        Files.createDirectories(Path.of("web/builtbybit.com/resources/premium/beta.7"));
        Files.writeString(Path.of("web/builtbybit.com/resources/premium/beta.7/Beta.jar"), "paid Beta");
        web = WebSites.start(Path.of("web"));
    }

    @AfterAll
    static void stopWebSites() {
        // Stops at once, without waiting for open exchanges.
        web.stop(0);
    }

    // Serves Alpha 2.0's jar, whose main class is the tests' plug-in
    static void serveAlpha() throws IOException {
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(ALPHA))) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write("name: Alpha\nversion: '2.0'\nmain: midemex.dev.plugPilot.TestPlugin\n".getBytes());
        }
    }

    @Test
    void updateDownloadsAFreePluginJarAndLoadsItOffTheMainThread() throws Exception {
        Files.writeString(Path.of("plugins/Alpha.jar"), "old Alpha");
        Files.writeString(ALPHA, "<html>Alpha's page</html>");
        assertEquals("[PlugPilot] Failed to update Alpha", run("/plugpilot update Alpha").get(2));
        assertEquals("old Alpha", Files.readString(Path.of("plugins/Alpha.jar")));
        serveAlpha();
        int before = player.messages.size();
        assertEquals(List.of("[PlugPilot] Searching for latest version of Alpha...", "[PlugPilot] Downloading latest version...",
                "[PlugPilot] Plugin updated! Reloading...", "[PlugPilot] Alpha has been reloaded with the latest version."),
                received(() -> {
                    // Held here, the messages take none from another thread
                    synchronized (player.messages) {
                        // While this thread holds the list's lock, sendMessage from any other
                        // thread blocks. So the unchanged size on the next line shows that the
                        // command returns before any search result is sent, and the rest arrives
                        // once received drains the scheduler.
                        server.command(player, "/plugpilot update Alpha");
                        assertEquals(before, player.messages.size());
                    }
                }));
        assertEquals("2.0", plugin("Alpha").getDescription().getVersion());
        // The new Alpha was enabled on the test thread that drains the scheduler, not on the
        // download's thread.
        assertEquals(Thread.currentThread(), ((TestPlugin) plugin("Alpha")).enabledOn);
        // Slot 23 of Alpha's options menu runs the same update and then closes the inventory.
        assertEquals("[PlugPilot] Alpha has been reloaded with the latest version.", choose(11, 23).get(3));
        assertNull(player.getOpenInventory());
    }

    @Test
    void updateReportsPaidPluginsAndMissingLinks() throws Exception {
        // Without the builtbybit setting, Beta's premium page gives no link.
        assertEquals("[PlugPilot] Could not find a download link for Beta", run("/plugpilot update Beta").get(1));
        // Turning builtbybit on and reloading the config makes Beta be reported as paid.
        Files.writeString(PlugPilotTest.CONFIG, "update:\n  builtbybit: true\n");
        run("/plugpilot reloadconfig");
        serveAlpha();
        // Compared as a set, so neither the order of the plug-ins nor the interleaving of their
        // messages is checked.
        assertEquals(Set.of("[PlugPilot] Searching for latest version of PlugPilot...", "[PlugPilot] Could not find a download link for PlugPilot",
                "[PlugPilot] Searching for latest version of Alpha...", "[PlugPilot] Downloading latest version...",
                "[PlugPilot] Plugin updated! Reloading...", "[PlugPilot] Alpha has been reloaded with the latest version.",
                "[PlugPilot] Searching for latest version of Beta...", "[PlugPilot] Beta is a paid plugin. Please update manually."),
                new HashSet<>(run("/plugpilot update all")));
    }
}
