// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// The one player at the stand-in server's console, an operator: what it receives and sees is printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, whose getOpenInventory falls back to the player's own inventory view, this stub
 * returns null when nothing is open or after closeInventory.
 */
public class Player implements CommandSender {
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> permissions = new HashSet<>();
    public boolean op = true;
    private InventoryView view;

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public void openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        System.out.println("[Inventory] " + ChatColor.stripColor(view.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                System.out.println(("  " + slot + " " + item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName())
                        + " " + ChatColor.stripColor(String.join(" / ", item.getItemMeta().getLore()))).stripTrailing());
            }
        }
    }

    public void closeInventory() {
        view = null;
        System.out.println("[Inventory closed]");
    }
}
