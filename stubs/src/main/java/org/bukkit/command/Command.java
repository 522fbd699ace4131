// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// A command that a plug-in's plugin.yml names; its executor is the plug-in until one is set.
package org.bukkit.command;

public class Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    /**
     * Null stays null; Bukkit's PluginCommand falls back to its plug-in.
     */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
