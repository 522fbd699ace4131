package midemex.dev.plugPilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import web.WebSites;

// /plugpilot update against the stand-in web sites, served on this machine (see the surefire argLine)
class UpdateTest extends ServerTest {
    static HttpsServer web;

    @BeforeAll
    static void startWebSites() throws Exception {
        delete(Path.of("web"));
        Files.createDirectories(Path.of("web/spigotmc.org/resources/alpha.42"));
        Files.writeString(Path.of("web/spigotmc.org/resources/alpha.42/Alpha.jar"), "served Alpha");
        Files.createDirectories(Path.of("web/builtbybit.com/resources/premium/beta.7"));
        Files.writeString(Path.of("web/builtbybit.com/resources/premium/beta.7/Beta.jar"), "paid Beta");
        web = WebSites.start(Path.of("web"));
    }

    @AfterAll
    static void stopWebSites() {
        web.stop(0);
    }

    @Test
    void updateDownloadsAFreePluginAndReloadsIt() throws Exception {
        Files.writeString(Path.of("plugins/Alpha.jar"), "old Alpha");
        assertEquals(List.of("[PlugPilot] Searching for latest version of Alpha...", "[PlugPilot] Downloading latest version...",
                "[PlugPilot] Plugin updated! Reloading...", "[PlugPilot] Alpha has been reloaded with the latest version."),
                run("/plugpilot update Alpha"));
        assertEquals("served Alpha", Files.readString(Path.of("plugins/Alpha.jar")));
        assertEquals(2, ((TestPlugin) plugin("Alpha")).enables);
        assertEquals("[PlugPilot] Alpha has been reloaded with the latest version.", choose(11, 23).get(3));
        assertNull(player.getOpenInventory());
    }

    @Test
    void updateReportsPaidPluginsAndMissingLinks() throws Exception {
        assertEquals("[PlugPilot] Could not find a download link for Beta", run("/plugpilot update Beta").get(1));
        Files.writeString(PlugPilotTest.CONFIG, "update:\n  builtbybit: true\n");
        run("/plugpilot reloadconfig");
        assertEquals("[PlugPilot] Beta is a paid plugin. Please update manually.", run("/plugpilot update Beta").get(1));
        assertEquals(List.of("[PlugPilot] Searching for latest version of PlugPilot...", "[PlugPilot] Could not find a download link for PlugPilot",
                "[PlugPilot] Searching for latest version of Alpha...", "[PlugPilot] Downloading latest version...",
                "[PlugPilot] Plugin updated! Reloading...", "[PlugPilot] Alpha has been reloaded with the latest version.",
                "[PlugPilot] Searching for latest version of Beta...", "[PlugPilot] Beta is a paid plugin. Please update manually."),
                run("/plugpilot update all"));
    }
}
