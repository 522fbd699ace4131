/*
 * Lets a player manage the server's other loaded plugins through /plugpilot: enable, disable,
 * reload, show info and dependencies, list them, open the menu, reload this config, or update a
 * plugin from the web. onEnable stores the static instance, writes the default config, binds this
 * class as executor and tab completer, and registers the menu listener, which reaches back through
 * getInstance for config and updatePlugin. Replies come from getMessage, and each caller fills
 * %plugin%-style placeholders afterwards. An update runs off the main thread: a web search picks a
 * link, the jar is downloaded and its plugin.yml name checked, then a main-thread task disables
 * the old plugin and loads the new file.
 */
package midemex.dev.plugPilot;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PlugPilot extends JavaPlugin implements TabCompleter {

    /**
     * Set only in onEnable, so getInstance returns null until this plugin has been enabled.
     */
    private static PlugPilot instance;

    /**
     * Relative to the server's working directory; the download target and the file passed to
     * loadPlugin are both built as this plus the name plus ".jar", e.g. "Foo" gives
     * plugins/Foo.jar, so the two must agree.
     */
    private static final String PLUGIN_DIRECTORY = "plugins/";

    // Plugin enable function
    @Override
    public void onEnable() {
        // Assigned first so the menu listener registered below can already reach config through
        // getInstance.
        instance = this;
        // Writes the bundled config.yml only when no config file exists yet, keeping any edits an
        // admin made.
        saveDefaultConfig();
        getLogger().info("PlugPilot enabled");

        // Register the command executor and tab completer
        getCommand("plugpilot").setExecutor(this);
        // Both calls need the command declared in plugin.yml for getCommand to find it.
        getCommand("plugpilot").setTabCompleter(this);

        // Register events for the GUI
        Bukkit.getPluginManager().registerEvents(new PlugPilotGUI(), this);
    }

    // Plugin disable function
    @Override
    public void onDisable() {
        getLogger().info("PlugPilot disabled");
    }

    // Static method to get the instance of PlugPilot
    public static PlugPilot getInstance() {
        return instance;
    }

    // Function to colorize messages
    public String colorize(String message) {
        // Turns '&' codes into colour codes, e.g. "&aDone" becomes green "Done".
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    // Function to get messages from the config with default values
    public String getMessage(String key, String defaultMsg) {
        // Read on every call, so a /plugpilot reloadconfig changes the prefix on the next message.
        String prefix = getConfig().getString("prefix", "&7[&6PlugPilot&7] ");
        // The caller's default is used when the key is absent under "messages.".
        String msg = getConfig().getString("messages." + key, defaultMsg);
        // Prefix and message are colourised together; callers replace placeholders after this, so
        // inserted names are not colour-translated.
        return colorize(prefix + msg);
    }

    // Function to check if a plugin is protected from disabling or reloading
    private boolean isProtected(String pluginName) {
        // Exact, case-sensitive match against the registered name, unlike the menu's trimmed,
        // case-insensitive check.
        return getConfig().getStringList("protected_plugins").contains(pluginName);
    }

    // Command handler for the /plugpilot command
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked first because the "gui" branch casts the sender to Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(colorize("Only players can use this command."));
            return true;
        }

        // This permission gates every subcommand; reloadconfig also needs plugpilot.reloadconfig.
        if (!sender.hasPermission("plugpilot.use")) {
            sender.sendMessage(getMessage("no_permission", "&cYou do not have permission to use this command."));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(getMessage("usage", "Usage: /plugpilot <enable/disable/reload/info/dependencies/pluginlist/update/gui/reloadconfig>"));
            return true;
        }

        // Only the subcommand is lowercased; the plugin name in args[1] keeps its case and is
        // passed straight to the lookups.
        String subcommand = args[0].toLowerCase();

        // Handle subcommands
        switch (subcommand) {
            case "enable":
                if (args.length < 2) { 
                    sender.sendMessage(getMessage("usage", "Usage: /plugpilot enable <plugin>"));
                    return true; 
                }
                enablePlugin(sender, args[1]);
                break;
            case "disable":
                if (args.length < 2) {
                    sender.sendMessage(getMessage("usage", "Usage: /plugpilot disable <plugin>"));
                    return true;
                }
                disablePlugin(sender, args[1]);
                break;
            case "reload":
                if (args.length < 2) {
                    sender.sendMessage(getMessage("usage", "Usage: /plugpilot reload <plugin>"));
                    return true;
                }
                reloadPlugin(sender, args[1]);
                break;
            case "info":
                if (args.length < 2) {
                    sender.sendMessage(getMessage("usage", "Usage: /plugpilot info <plugin>"));
                    return true;
                }
                showPluginInfo(sender, args[1]);
                break;
            case "dependencies":
                if (args.length < 2) {
                    sender.sendMessage(getMessage("usage", "Usage: /plugpilot dependencies <plugin>"));
                    return true;
                }
                listDependencies(sender, args[1]);
                break;
            case "pluginlist":
                listPlugins(sender);
                break;
            case "update":
                if (args.length < 2) {
                    sender.sendMessage(getMessage("usage", "Usage: /plugpilot update <pluginname/all>"));
                    return true;
                }
                // The "all" case is recognised inside updatePlugin, case-insensitively.
                updatePlugin(sender, args[1]); // Either update one or all plugins
                break;
            case "gui":
                // The menu always opens at page 1.
                PlugPilotGUI.openPluginListGUI((Player) sender, 1);
                break;
            case "reloadconfig":
                if (!sender.hasPermission("plugpilot.reloadconfig")) {
                    sender.sendMessage(getMessage("no_permission", "&cYou do not have permission to use this command."));
                    return true;
                }
                reloadConfig();
                sender.sendMessage(getMessage("config_reloaded", "&aPlugPilot config reloaded!"));
                break;
            default:
                sender.sendMessage(getMessage("usage", "Usage: /plugpilot <enable/disable/reload/info/dependencies/pluginlist/update/gui/reloadconfig>"));
                break;
        }

        // Always true, so Bukkit never prints the plugin.yml usage text; every usage reply is sent
        // above.
        return true;
    }

    // Method to enable a plugin
    private void enablePlugin(CommandSender sender, String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        // A missing plugin and an already-enabled one share one reply; enabling is not checked
        // against the protected list.
        if (plugin != null && !plugin.isEnabled()) {
            Bukkit.getPluginManager().enablePlugin(plugin);
            sender.sendMessage(getMessage("plugin_enabled", "Enabled plugin: %plugin%").replace("%plugin%", pluginName));
        } else {
            sender.sendMessage(getMessage("plugin_already_enabled", "Plugin is already enabled or not found.").replace("%plugin%", pluginName));
        }
    }

    // Method to disable a plugin
    private void disablePlugin(CommandSender sender, String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin == null) {
            sender.sendMessage(getMessage("plugin_not_found", "Plugin not found: %plugin%").replace("%plugin%", pluginName));
            return;
        }

        // Checks the registered name rather than the typed text, so the protected list must use
        // exact registered names.
        if (isProtected(plugin.getName())) {
            sender.sendMessage(getMessage("plugin_protected", "You cannot disable this plugin."));
            return;
        }

        // Only an enabled plugin is disabled; otherwise the reply reports nothing changed.
        if (plugin.isEnabled()) {
            Bukkit.getPluginManager().disablePlugin(plugin);
            sender.sendMessage(getMessage("plugin_disabled", "Disabled plugin: %plugin%").replace("%plugin%", pluginName));
        } else {
            sender.sendMessage(getMessage("plugin_already_disabled", "Plugin is already disabled or not found.").replace("%plugin%", pluginName));
        }
    }

    // Method to reload a plugin
    private void reloadPlugin(CommandSender sender, String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin == null) {
            sender.sendMessage(getMessage("plugin_not_found", "Plugin not found: %plugin%").replace("%plugin%", pluginName));
            return;
        }

        if (isProtected(plugin.getName())) {
            sender.sendMessage(getMessage("plugin_protected", "You cannot reload this plugin."));
            return;
        }

        // Disable and enable the plugin to reload it
        Bukkit.getPluginManager().disablePlugin(plugin);
        // Disables then enables the same Plugin object, so its jar is not read again; a plugin
        // that was already disabled ends up enabled.
        Bukkit.getPluginManager().enablePlugin(plugin);
        sender.sendMessage(getMessage("plugin_reloaded", "Reloaded plugin: %plugin%").replace("%plugin%", pluginName));
    }

    // Method to show detailed info about a plugin
    private void showPluginInfo(CommandSender sender, String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin != null) {
            // The template is fetched first and filled in below; with version "1.2" and authors
            // [a, b] the result reads "Version: 1.2, Authors: a, b".
            String info = getMessage("plugin_info", "Plugin Info: Name: %plugin%, Version: %version%, Authors: %authors%, Enabled: %enabled%");
            info = info.replace("%plugin%", plugin.getName())
                    .replace("%version%", plugin.getDescription().getVersion())
                    .replace("%authors%", String.join(", ", plugin.getDescription().getAuthors()))
                    .replace("%enabled%", plugin.isEnabled() ? "Yes" : "No");
            sender.sendMessage(info);
        } else {
            sender.sendMessage(getMessage("plugin_not_found", "Plugin not found: %plugin%").replace("%plugin%", pluginName));
        }
    }

    // Method to list the dependencies of a specific plugin
    private void listDependencies(CommandSender sender, String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin != null) {
            // Only hard dependencies; an empty list joins to "", which is shown as "None".
            String dependencies = String.join(", ", plugin.getDescription().getDepend());
            String msg = getMessage("dependencies", "Dependencies for %plugin%: %dependencies%");
            msg = msg.replace("%plugin%", plugin.getName()).replace("%dependencies%", dependencies.isEmpty() ? "None" : dependencies);
            sender.sendMessage(msg);
        } else {
            sender.sendMessage(getMessage("plugin_not_found", "Plugin not found: %plugin%").replace("%plugin%", pluginName));
        }
    }

    // Method to list all installed plugins
    private void listPlugins(CommandSender sender) {
        StringBuilder pluginList = new StringBuilder();
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            // Green marks an enabled plugin, red a disabled one; each entry ends with a newline,
            // and the whole list goes into one message.
            String color = p.isEnabled() ? ChatColor.GREEN.toString() : ChatColor.RED.toString();
            pluginList.append(color).append(p.getName()).append(" ").append(ChatColor.GRAY)
                    .append("(").append(p.getDescription().getVersion()).append(")").append("\n");
        }
        sender.sendMessage(getMessage("pluginlist", "Installed Plugins: %pluginlist%").replace("%pluginlist%", pluginList.toString()));
    }

    // Method to update a plugin, off the server's main thread
    public void updatePlugin(CommandSender sender, String pluginName) {
        // Runs on an async task so the network calls below do not hold up the server's main
        // thread.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            if (pluginName.equalsIgnoreCase("all")) {
                // With "all", every loaded plugin, this one included, is tried in turn on the same
                // async task, each with its own replies.
                for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
                    updateSinglePlugin(sender, plugin.getName());
                }
            } else {
                updateSinglePlugin(sender, pluginName);
            }
        });
    }

    // Helper function to update a single plugin
    private void updateSinglePlugin(CommandSender sender, String pluginName) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin == null) {
            sender.sendMessage(getMessage("plugin_not_found", "Plugin not found: %plugin%").replace("%plugin%", pluginName));
            return;
        }

        // Search for the plugin on SpigotMC and/or BuiltByBit if enabled in config
        sender.sendMessage(getMessage("update_searching", "Searching for latest version of %plugin%...").replace("%plugin%", pluginName));

        boolean spigotEnabled = getConfig().getBoolean("update.spigotmc", true);
        // Defaults: the first site is searched unless turned off, the second only when turned on.
        boolean builtbybitEnabled = getConfig().getBoolean("update.builtbybit", false);

        String downloadLink = null;
        if (spigotEnabled) {
            downloadLink = findPluginDownloadLink(pluginName, "spigotmc.org/resources");
        }
        // The second site is tried only when the first gave no link or was disabled.
        if (downloadLink == null && builtbybitEnabled) {
            downloadLink = findPluginDownloadLink(pluginName, "builtbybit.com/resources");
        }
        if (downloadLink == null) {
            sender.sendMessage(getMessage("update_failed", "Could not find a download link for %plugin%").replace("%plugin%", pluginName));
            return;
        }

        // Check if it's a paid plugin or free
        if (!downloadLink.equals("PAID") && !downloadLink.contains("premium")) {
            sender.sendMessage(getMessage("update_download", "Downloading latest version..."));
            if (downloadPlugin(pluginName, downloadLink)) {
                sender.sendMessage(getMessage("update_success", "Plugin updated! Reloading..."));
                // On the main thread, the old plugin makes way for the downloaded one
                Bukkit.getScheduler().runTask(this, () -> {
                    try {
                        Bukkit.getPluginManager().disablePlugin(plugin);
                        // The old Plugin is disabled before the file written by downloadPlugin is
                        // loaded and enabled.
                        Bukkit.getPluginManager().enablePlugin(Bukkit.getPluginManager().loadPlugin(new File(PLUGIN_DIRECTORY + pluginName + ".jar")));
                        sender.sendMessage(getMessage("plugin_reloaded", "%plugin% has been reloaded with the latest version.").replace("%plugin%", pluginName));
                    } catch (Exception e) {
                        e.printStackTrace();
                        sender.sendMessage(getMessage("update_failed", "Failed to update %plugin%").replace("%plugin%", pluginName));
                    }
                });
            } else {
                sender.sendMessage(getMessage("update_failed", "Failed to update %plugin%").replace("%plugin%", pluginName));
            }
        } else {
            sender.sendMessage(getMessage("update_paid", "%plugin% is a paid plugin. Please update manually.").replace("%plugin%", pluginName));
        }
    }

    // Function to search for plugin download link on specified site
    private String findPluginDownloadLink(String pluginName, String site) {
        try {
            String query = "site:" + site + " " + pluginName;
            // Only spaces are turned into '+', e.g. "site:spigotmc.org/resources Foo" becomes
            // "site:spigotmc.org/resources+Foo"; nothing else is escaped.
            String searchUrl = "https://www.google.com/search?q=" + query.replace(" ", "+");
            HttpURLConnection connection = (HttpURLConnection) new URL(searchUrl).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestMethod("GET");
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            String result = response.toString();
            // Takes the first redirect-style result whose target starts with the site path.
            int linkStart = result.indexOf("/url?q=https://" + site + "/");
            if (linkStart == -1) return null;
            int linkEnd = result.indexOf("&", linkStart);
            String link = result.substring(linkStart + 7, linkEnd);
            // Any link containing "premium" is reported as the "PAID" marker rather than returned.
            if (!link.contains("premium")) {
                return link;  // This is a free plugin
            }
            return "PAID";  // This is a paid plugin
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Function to download the plugin from the given URL; only a jar whose plugin.yml names the plugin is kept
    private boolean downloadPlugin(String pluginName, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestMethod("GET");
            byte[] jar;
            try (InputStream in = connection.getInputStream()) {
                // The whole body is held in memory so it can be checked before anything is written
                // to disk.
                jar = in.readAllBytes();
            }
            // Bytes that are not a jar either give no plugin.yml entry or throw; both paths end in
            // false.
            try (JarInputStream entries = new JarInputStream(new ByteArrayInputStream(jar))) {
                JarEntry entry = entries.getNextJarEntry();
                // Scans entries until one named exactly plugin.yml at the jar root.
                while (entry != null && !entry.getName().equals("plugin.yml")) {
                    entry = entries.getNextJarEntry();
                }
                // The stream is now positioned at plugin.yml's contents; the declared name must
                // match the requested name ignoring case, or nothing is written.
                if (entry == null || !pluginName.equalsIgnoreCase(new PluginDescriptionFile(entries).getName())) return false;
            }
            // Written only after the name check passes; an existing file with the same name is
            // overwritten.
            Files.copy(new ByteArrayInputStream(jar), Paths.get(PLUGIN_DIRECTORY + pluginName + ".jar"), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Tab completion implementation
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        // The first argument is offered every subcommand name.
        if (args.length == 1) {
            suggestions.add("enable");
            suggestions.add("disable");
            suggestions.add("reload");
            suggestions.add("info");
            suggestions.add("dependencies");
            suggestions.add("pluginlist");
            suggestions.add("update");
            suggestions.add("gui");
            suggestions.add("reloadconfig");
        } else if (args.length == 2) {
            String subcommand = args[0].toLowerCase();
            // Only subcommands that take a plugin get plugin names; "all" is not offered for
            // update.
            if (subcommand.equals("enable") || subcommand.equals("disable") || subcommand.equals("reload")
                    || subcommand.equals("info") || subcommand.equals("dependencies") || subcommand.equals("update")) {
                for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
                    suggestions.add(plugin.getName());
                }
            }
        }

        // Any other argument position gets an empty list.
        return suggestions;
    }
}
