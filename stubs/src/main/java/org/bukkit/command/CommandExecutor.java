// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
