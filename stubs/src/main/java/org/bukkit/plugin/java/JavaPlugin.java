// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// A plug-in's main class: its plugin.yml, its data folder plugins/<name>/ and that folder's config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private final Map<String, Command> commands = new HashMap<>();
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private File configFile;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(PluginDescriptionFile description, URLClassLoader loader) {
        this.description = description;
        this.loader = loader;
        configFile = new File("plugins/" + description.getName(), "config.yml");
        for (Object name : description.getCommands()) {
            commands.put(name.toString(), new Command(this));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only sets the flag in this stub; Bukkit's own setEnabled is protected and also runs onEnable
     * or onDisable, which here PluginManager calls itself.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    // Copies the plug-in jar's own config.yml into the data folder when that has none
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        // With no config.yml in the jar, this stub fails with a NullPointerException, where Bukkit
        // throws IllegalArgumentException.
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try (InputStream in = configFile.exists() ? Files.newInputStream(configFile.toPath()) : InputStream.nullInputStream()) {
            // Unlike Bukkit, the jar's config.yml is not set as defaults on the loaded config.
            config = new FileConfiguration(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
