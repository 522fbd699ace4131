package midemex.dev.plugPilot;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Chest menus listing the plugins and their options. Which menu was clicked is decided from its
 * title, so the title strings here must match the checks in onInventoryClick.
 */
public class PlugPilotGUI implements Listener {

    // The inventories this GUI opened, whatever other containers' titles say
    private static final Set<Inventory> menus = Collections.newSetFromMap(new WeakHashMap<>());

    // Function to open a GUI with a paginated list of plugins
    public static void openPluginListGUI(Player player, int page) {
        // With 28 per page, page 2 starts at index 28.
        int pluginsPerPage = 28; // Number of plugins per page (4 rows of 7 inner slots)
        int startIndex = (page - 1) * pluginsPerPage;
        // For example, 30 plugins give ceil(30 / 28) = 2 pages. The result is 0 only when no
        // plugins are installed.
        int totalPages = (int) Math.ceil((double) Bukkit.getPluginManager().getPlugins().length / pluginsPerPage);

        // Create an inventory to display the list of plugins
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_AQUA + "☀ " + ChatColor.GOLD + "PlugPilot - Plugin List (Page " + page + ")" + ChatColor.DARK_AQUA + " ☀");

        // Fill every slot of the GUI with black stained glass panes
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot is filled first. Plugins and arrows then overwrite slots, and the rest stay
        // as panes that cannot be taken.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }

        // Inner slots are 10–16, 19–25, 28–34 and 37–43, which is 4 rows of 7 matching
        // pluginsPerPage.
        int slot = 10; // Starting slot for plugins

        // Loop through and display the plugins for the current page
        Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
        for (int i = startIndex; i < plugins.length && i < startIndex + pluginsPerPage; i++) {
            // Skip border slots to leave them as filler items
            if (slot % 9 == 8) {
                slot += 2;
            }
            // Stops before the bottom row, where the arrows sit.
            if (slot >= 44) break; // No more inner slots for plugins

            Plugin plugin = plugins[i];
            ItemStack item = new ItemStack(Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + plugin.getName());
            meta.setLore(Arrays.asList(ChatColor.YELLOW + "Version: " + plugin.getDescription().getVersion(),
                               ChatColor.GRAY + (plugin.isEnabled() ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled")));
            item.setItemMeta(meta);
            inv.setItem(slot, item);
            slot++;
        }

        // Add navigation buttons
        if (page > 1) {
            // The arrows go in the bottom-left and bottom-right corners.
            inv.setItem(45, createItem(Material.ARROW, ChatColor.YELLOW + "Previous Page"));
        }
        // On the last page, or when no plugins are installed, there is no Next arrow.
        if (page < totalPages) {
            inv.setItem(53, createItem(Material.ARROW, ChatColor.YELLOW + "Next Page"));
        }

        // Open the inventory for the player
        menus.add(inv);
        player.openInventory(inv);
    }


    // Function to open a GUI with options for a specific plugin
    public static void openPluginOptionsGUI(Player player, Plugin plugin) {
        // The click handler recovers the plugin name by removing "⚙ Options: " from the stripped
        // title.
        String title = ChatColor.DARK_AQUA + "⚙ Options: " + ChatColor.GOLD + plugin.getName();
        Inventory inv = Bukkit.createInventory(null, 27, title);
    
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }
    
        // These display names are the action strings matched in onInventoryClick's switch.
        inv.setItem(10, createItem(Material.LIME_DYE, ChatColor.GREEN + "Enable Plugin"));
        inv.setItem(12, createItem(Material.RED_DYE, ChatColor.RED + "Disable Plugin"));
        inv.setItem(14, createItem(Material.ORANGE_DYE, ChatColor.GOLD + "Reload Plugin"));
        inv.setItem(16, createItem(Material.BOOK, ChatColor.AQUA + "Plugin Info"));
        inv.setItem(21, createItem(Material.CHEST, ChatColor.BLUE + "Dependencies"));
        inv.setItem(23, createItem(Material.ANVIL, ChatColor.LIGHT_PURPLE + "Update Plugin"));
    
        // "Back" reopens page 1 and leaves the inventory open.
        inv.setItem(26, createItem(Material.ARROW, ChatColor.RED + "Back"));
    
        menus.add(inv);
        player.openInventory(inv);
    }    

    // Function to create an itemstack with a name
    private static ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    // Get the prefix from the config file to use in messages
    private String getPrefix() {
        // The config is read on every call, so /plugpilot reloadconfig takes effect here at once.
        return ChatColor.translateAlternateColorCodes('&', PlugPilot.getInstance().getConfig().getString("prefix", "&7[&6PlugPilot&7] "));
    }

    // Function to send a message to the player with the prefix
    private void sendMsg(Player player, String message) {
        player.sendMessage(getPrefix() + message);
    }

    // Function to check if a plugin is protected from being disabled or reloaded
    private boolean isPluginProtected(Plugin plugin) {
        for (String prot : PlugPilot.getInstance().getConfig().getStringList("protected_plugins")) {
            // Both names are trimmed and compared ignoring case.
            if (prot.trim().equalsIgnoreCase(plugin.getName().trim())) return true;
        }
        return false;
    }

    // Event handler for inventory clicks in the plugin GUI
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Ensure the person clicking is a player
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        // The top inventory is checked, so clicks in the player's own inventory below a menu are
        // also handled.
        if (!menus.contains(event.getView().getTopInventory())) return;
        
        // Ignore clicks on empty slots and filler items
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR || event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE) {
            // Clicks on empty slots and panes are cancelled so filler cannot be picked up.
            String strippedTitle = ChatColor.stripColor(title);
            if (strippedTitle.contains("PlugPilot - Plugin List") || strippedTitle.contains("Options: ")) {
                event.setCancelled(true);
            }
            return;
        }

        // Handle page navigation or plugin selection
        if (ChatColor.stripColor(title).contains("PlugPilot - Plugin List")) {
            event.setCancelled(true); // Prevent the player from taking items from the GUI

            // Book display names are the plugin's registered name in gold, so stripping the colour
            // gives the lookup key.
            String itemName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());

            // Handle page navigation
            if (itemName.equals("Next Page")) {
                // For example, "☀ PlugPilot - Plugin List (Page 12) ☀" gives "12".
                int currentPage = Integer.parseInt(ChatColor.stripColor(title).replaceAll("[^0-9]", ""));
                openPluginListGUI(player, currentPage + 1); // Open next page
            } else if (itemName.equals("Previous Page")) {
                int currentPage = Integer.parseInt(ChatColor.stripColor(title).replaceAll("[^0-9]", ""));
                openPluginListGUI(player, currentPage - 1); // Open previous page
            } else {
                // Handle plugin selection
                Plugin plugin = Bukkit.getPluginManager().getPlugin(itemName);
                
                if (plugin != null) {
                    openPluginOptionsGUI(player, plugin); // Open the options GUI for the selected plugin
                } else {
                    sendMsg(player, ChatColor.RED + "Plugin not found.");
                }
            }
        }

        // Handle clicks in the plugin options menu
        else if (ChatColor.stripColor(title).contains("Options: ")) {
            event.setCancelled(true); // Prevent the player from taking items from the GUI

            // Retrieve the plugin name from the title and match with the options
            String pluginName = ChatColor.stripColor(title).replace("⚙ Options: ", "").trim();
            // The name comes from the title, so a plugin that is no longer registered ends up as
            // "Plugin not found".
            Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);

            if (plugin == null) {
                sendMsg(player, ChatColor.RED + "Plugin not found.");
                return;
            }

            String action = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());

            switch (action) {
                case "Enable Plugin":
                    // Enabling has no protection check, unlike disable and reload.
                    if (!plugin.isEnabled()) {
                        Bukkit.getPluginManager().enablePlugin(plugin);
                        sendMsg(player, ChatColor.GREEN + "Enabled " + plugin.getName());
                    } else {
                        sendMsg(player, ChatColor.RED + "Plugin is already enabled.");
                    }
                    break;
                case "Disable Plugin":
                    if (isPluginProtected(plugin)) {
                        sendMsg(player, ChatColor.RED + "You cannot disable this plugin.");
                    } else {
                        // Runs even when the plugin is already disabled.
                        Bukkit.getPluginManager().disablePlugin(plugin);
                        sendMsg(player, ChatColor.RED + "Disabled " + plugin.getName());
                    }
                    break;
                case "Reload Plugin":
                    if (isPluginProtected(plugin)) {
                        sendMsg(player, ChatColor.RED + "You cannot reload this plugin.");
                    } else {
                        // Same disable-then-enable as the command, so a disabled plugin ends up
                        // enabled.
                        Bukkit.getPluginManager().disablePlugin(plugin);
                        Bukkit.getPluginManager().enablePlugin(plugin);
                        sendMsg(player, ChatColor.GOLD + "Reloaded " + plugin.getName());
                    }
                    break;
                case "Plugin Info":
                    sendMsg(player, ChatColor.GOLD + "Plugin Info:");
                    sendMsg(player, ChatColor.YELLOW + "Name: " + plugin.getName());
                    sendMsg(player, ChatColor.YELLOW + "Version: " + plugin.getDescription().getVersion());
                    sendMsg(player, ChatColor.YELLOW + "Authors: " + String.join(", ", plugin.getDescription().getAuthors()));
                    sendMsg(player, ChatColor.YELLOW + "Enabled: " + (plugin.isEnabled() ? "Yes" : "No"));
                    break;
                case "Dependencies":
                    String dependencies = String.join(", ", plugin.getDescription().getDepend());
                    sendMsg(player, ChatColor.GOLD + "Dependencies for " + plugin.getName() + ": " + (dependencies.isEmpty() ? "None" : dependencies));
                    break;
                case "Update Plugin":
                    // Runs asynchronously. The inventory closes right after, before the search
                    // finishes.
                    PlugPilot.getInstance().updatePlugin(player, plugin.getName());
                    break;
                case "Back":
                    openPluginListGUI(player, 1); // Go back to the main plugin list
                    // Returns before closing, so the reopened list stays on screen.
                    return;
                default:
                    sendMsg(player, ChatColor.RED + "Unknown action: " + action);
                    break;
            }

            // Close the inventory after an action is performed
            player.closeInventory();
        }
    }
}
