// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();

    PluginDescriptionFile getDescription();
}
