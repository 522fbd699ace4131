// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
