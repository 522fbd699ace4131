/*
 * Drives the PlugPilot plug-in as the server's one player and checks the uncoloured messages it
 * gets back, plug-in states, and the titles and item names of the open inventory. ServerTest
 * clears plugins/ and starts a fresh server before each test, so every test begins with PlugPilot,
 * Alpha and Beta enabled and the player an operator. The run and choose helpers also drain the
 * scheduler, so messages from scheduled tasks count too. Load order fixes the GUI slots: PlugPilot
 * at 10, Alpha at 11 and Beta at 12.
 */
package midemex.dev.plugPilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlugPilotTest extends ServerTest {
    /**
     * Relative to the server folder; since plugins/ is deleted before each test, this file exists
     * only if PlugPilot writes it while enabling.
     */
    static final Path CONFIG = Path.of("plugins/PlugPilot/config.yml");
    /**
     * Compared with titles after their colour codes are stripped.
     */
    static final String PAGE_1 = "☀ PlugPilot - Plugin List (Page 1) ☀";

    @Test
    void startSavesTheDefaultConfigAndRegistersTheCommandAndTheGui() throws Exception {
        // The bundled default config from target/classes must be copied unchanged.
        assertEquals(Files.readString(Path.of("../classes/config.yml")), Files.readString(CONFIG));
        run("/plugpilot gui");
        server.click(11);
        assertEquals("⚙ Options: Alpha", title());
    }

    @Test
    void enableEnablesADisabledPluginOnly() throws Exception {
        // Disabled directly through the plug-in manager so that enable has something to do.
        server.pluginManager.disablePlugin(plugin("Alpha"));
        assertEquals(List.of("[PlugPilot] Enabled plugin: Alpha"), run("/plugpilot enable Alpha"));
        assertTrue(plugin("Alpha").isEnabled());
        // The same message covers both an already enabled plug-in and an unknown one, as
        // unknownPluginsAreNotFound shows.
        assertEquals(List.of("[PlugPilot] Plugin is already enabled or not found."), run("/plugpilot enable Alpha"));
    }

    @Test
    void disableDisablesAnEnabledPlugin() throws Exception {
        assertEquals(List.of("[PlugPilot] Disabled plugin: Alpha"), run("/plugpilot disable Alpha"));
        assertFalse(plugin("Alpha").isEnabled());
        assertEquals(List.of("[PlugPilot] Plugin is already disabled or not found."), run("/plugpilot disable Alpha"));
    }

    @Test
    void reloadDisablesAndEnablesAPlugin() throws Exception {
        assertEquals(List.of("[PlugPilot] Reloaded plugin: Alpha"), run("/plugpilot reload Alpha"));
        // onEnable ran once at server start and once for the reload, so 2 proves the reload really
        // enabled Alpha again.
        assertEquals(2, ((TestPlugin) plugin("Alpha")).enables);
        assertTrue(plugin("Alpha").isEnabled());
    }

    @Test
    void infoShowsNameVersionAuthorsAndState() throws Exception {
        // Beta's author comes from the "author: Someone" line that pluginFolder adds.
        assertEquals(List.of("[PlugPilot] Plugin Info: Name: Beta, Version: 1.0, Authors: Someone, Enabled: Yes"), run("/plugpilot info Beta"));
    }

    @Test
    void dependenciesListsTheDependListOrNone() throws Exception {
        // Alpha's plugin.yml has "depend: [Beta]", and Beta has no depend list, hence None.
        assertEquals(List.of("[PlugPilot] Dependencies for Alpha: Beta"), run("/plugpilot dependencies Alpha"));
        assertEquals(List.of("[PlugPilot] Dependencies for Beta: None"), run("/plugpilot dependencies Beta"));
    }

    @Test
    void pluginlistShowsEveryPluginGreenWhenEnabledRedWhenNot() throws Exception {
        server.pluginManager.disablePlugin(plugin("Beta"));
        // Once stripped, the list is "name (version)" lines in load order ending in a newline, and
        // disabled Beta is still listed.
        assertEquals(List.of("[PlugPilot] Installed Plugins: PlugPilot (1.0)\nAlpha (1.0)\nBeta (1.0)\n"), run("/plugpilot pluginlist"));
        // The last raw message still holds the colour codes that run strips.
        String list = player.messages.get(player.messages.size() - 1);
        assertTrue(list.contains(ChatColor.GREEN + "Alpha " + ChatColor.GRAY + "(1.0)"));
        assertTrue(list.contains(ChatColor.RED + "Beta " + ChatColor.GRAY + "(1.0)"));
    }

    @Test
    void guiListsTwentyEightPluginsAPageInsideAGlassBorder() throws Exception {
        // With the three started plug-ins this gives 30, so 28 go on page 1 and 2 on page 2.
        for (int i = 1; i <= 27; i++) {
            server.pluginManager.loadPlugin(pluginFolder("P" + i, ""));
        }
        run("/plugpilot gui");
        assertEquals(PAGE_1, title());
        // Plug-ins fill slots 10-16, 19-25, 28-34 and 37-43 in load order: PlugPilot 10, Alpha 11,
        // Beta 12, P1 13, then P5 at 19 after border slot 17, and P25 at 43. Slot 45 is a blank "
        // " pane because page 1 has no previous page.
        assertEquals(List.of("PlugPilot", "P1", " ", "P5", "P25", "Next Page", " "), List.of(item(10), item(13), item(17), item(19), item(43), item(53), item(45)));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, player.getOpenInventory().getTopInventory().getItem(0).getType());
        server.click(53);
        assertEquals("☀ PlugPilot - Plugin List (Page 2) ☀", title());
        // P26 and P27 start again at 10, so slot 12 is a blank pane, and the arrows swap: Previous
        // at 45, blank at 53.
        assertEquals(List.of("P26", "P27", " ", "Previous Page", " "), List.of(item(10), item(11), item(12), item(45), item(53)));
        server.click(45);
        assertEquals(PAGE_1, title());
    }

    @Test
    void guiOptionsActOnTheChosenPluginAndClose() throws Exception {
        // In an options menu, slot 12 disables the plug-in, 10 enables it, 14 reloads it, 16 shows
        // info, 21 lists dependencies and 26 goes back. Each action closes the inventory.
        assertEquals(List.of("[PlugPilot] Disabled Alpha"), choose(11, 12));
        assertFalse(plugin("Alpha").isEnabled());
        assertNull(player.getOpenInventory());
        assertEquals(List.of("[PlugPilot] Enabled Alpha"), choose(11, 10));
        assertEquals(List.of("[PlugPilot] Reloaded Alpha"), choose(11, 14));
        // Alpha was enabled three times: at start, by the enable at slot 10, and by the reload at
        // slot 14.
        assertEquals(3, ((TestPlugin) plugin("Alpha")).enables);
        // Through the GUI, info comes as five lines instead of the command's single line.
        assertEquals(List.of("[PlugPilot] Plugin Info:", "[PlugPilot] Name: Beta", "[PlugPilot] Version: 1.0",
                "[PlugPilot] Authors: Someone", "[PlugPilot] Enabled: Yes"), choose(12, 16));
        assertEquals(List.of("[PlugPilot] Dependencies for Alpha: Beta"), choose(11, 21));
        choose(11, 26);
        assertEquals(PAGE_1, title());
    }

    @Test
    void guiCancelsClicksOnGlassAndDoesNothing() throws Exception {
        run("/plugpilot gui");
        // Slot 0 is a border pane, so the click is cancelled and page 1 stays open.
        assertTrue(server.click(0).isCancelled());
        assertEquals(PAGE_1, title());
        server.click(11);
        // A second click on slot 11, now inside Alpha's options menu, is also cancelled and leaves
        // that menu open.
        assertTrue(server.click(11).isCancelled());
        assertEquals("⚙ Options: Alpha", title());
    }

    @Test
    void protectedPluginsAreRefusedByCommandAndGui() throws Exception {
        // PlugPilot refuses to disable or reload itself, both by command and from its own options
        // at slot 10.
        assertEquals(List.of("[PlugPilot] You cannot disable this plugin."), run("/plugpilot disable PlugPilot"));
        assertEquals(List.of("[PlugPilot] You cannot reload this plugin."), run("/plugpilot reload PlugPilot"));
        assertEquals(List.of("[PlugPilot] You cannot disable this plugin."), choose(10, 12));
        assertEquals(List.of("[PlugPilot] You cannot reload this plugin."), choose(10, 14));
        assertTrue(plugin("PlugPilot").isEnabled());
    }

    @Test
    void reloadconfigRereadsTheConfigOnlyWithThePermission() throws Exception {
        assertEquals(List.of("[PlugPilot] Plugin not found: Nope"), run("/plugpilot info Nope"));
        // Rewrites the config with a new prefix and a not-found message where %plugin% stands for
        // the name; the &8 colour code is stripped from what arrives.
        Files.writeString(CONFIG, "prefix: '&8<PP> '\nmessages:\n  plugin_not_found: '&cNo plugin %plugin%'\n");
        player.op = false;
        player.permissions.add("plugpilot.use");
        assertEquals(List.of("[PlugPilot] You do not have permission to use this command."), run("/plugpilot reloadconfig"));
        assertEquals(List.of("[PlugPilot] Plugin not found: Nope"), run("/plugpilot info Nope"));
        player.op = true;
        // The confirmation already carries the new prefix, so the config is read again before the
        // message is sent.
        assertEquals(List.of("<PP> PlugPilot config reloaded!"), run("/plugpilot reloadconfig"));
        assertEquals(List.of("<PP> No plugin Nope"), run("/plugpilot info Nope"));
    }

    @Test
    void onlyPermittedPlayersActAndOnlyInPlugPilotsOwnMenus() throws Exception {
        player.op = false;
        assertEquals(List.of("[PlugPilot] You do not have permission to use this command."), run("/plugpilot disable Alpha"));
        // Same title and the same red dye named "Disable Plugin" at slot 12, but not opened by
        // PlugPilot. With op still false, clicking it must leave Alpha enabled.
        Inventory chest = Bukkit.createInventory(null, 27, "⚙ Options: Alpha");
        chest.setItem(12, new ItemStack(Material.RED_DYE));
        // The name sticks because getItemMeta returns the stack's own meta object.
        chest.getItem(12).getItemMeta().setDisplayName("Disable Plugin");
        player.openInventory(chest);
        server.click(12);
        assertTrue(plugin("Alpha").isEnabled());
    }

    @Test
    void tabCompletesSubcommandsThenPluginNames() {
        assertEquals(List.of("enable", "disable", "reload", "info", "dependencies", "pluginlist", "update", "gui", "reloadconfig"),
                server.tab(player, "/plugpilot "));
        // After a subcommand, the completions are the plug-in names in load order; after gui,
        // none.
        assertEquals(List.of("PlugPilot", "Alpha", "Beta"), server.tab(player, "/plugpilot update "));
        assertEquals(List.of(), server.tab(player, "/plugpilot gui "));
    }

    @Test
    void mistakesGiveTheUsage() throws Exception {
        String usage = "[PlugPilot] Usage: /plugpilot <enable/disable/reload/info/dependencies/pluginlist/update/gui/reloadconfig>";
        // Both a bare command and an unknown subcommand give the general usage.
        assertEquals(List.of(usage, usage), received(() -> {
            server.command(player, "/plugpilot");
            server.command(player, "/plugpilot nope");
        }));
        for (String subcommand : List.of("enable", "disable", "reload", "info", "dependencies")) {
            assertEquals(List.of("[PlugPilot] Usage: /plugpilot " + subcommand + " <plugin>"), run("/plugpilot " + subcommand));
        }
        // update has its own usage because it also takes "all".
        assertEquals(List.of("[PlugPilot] Usage: /plugpilot update <pluginname/all>"), run("/plugpilot update"));
    }

    @Test
    void unknownPluginsAreNotFound() throws Exception {
        for (String subcommand : List.of("disable", "reload", "info", "dependencies")) {
            assertEquals(List.of("[PlugPilot] Plugin not found: Nope"), run("/plugpilot " + subcommand + " Nope"));
        }
        // An unknown name given to enable gets the combined already-enabled-or-not-found message
        // instead of "Plugin not found".
        assertEquals(List.of("[PlugPilot] Plugin is already enabled or not found."), run("/plugpilot enable Nope"));
    }

    @Test
    void onlyPlayersMayUseTheCommand() {
        List<String> received = new ArrayList<>();
        // This sender is not a Player and grants every permission, so the refusal depends on the
        // sender's type alone.
        server.command(new CommandSender() {
            public void sendMessage(String message) {
                received.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }
        }, "/plugpilot pluginlist");
        // Read raw, with no prefix and no stripping.
        assertEquals(List.of("Only players can use this command."), received);
    }
}
