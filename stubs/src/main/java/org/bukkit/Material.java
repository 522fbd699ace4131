// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
package org.bukkit;

public enum Material {
    AIR, ANVIL, ARROW, BLACK_STAINED_GLASS_PANE, BOOK, CHEST, LIME_DYE, ORANGE_DYE, RED_DYE
}
