// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
package org.bukkit;

/**
 * Only nine of Bukkit's colours; unlike Bukkit, x codes are neither translated nor stripped.
 */
public enum ChatColor {
    DARK_AQUA('3'), GOLD('6'), GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e');

    private static final String CODES = "[0-9A-FK-ORa-fk-or]";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=" + CODES + ")", "\u00a7");
    }

    public static String stripColor(String text) {
        return text.replaceAll("\u00a7" + CODES, "");
    }
}
