// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// What a player has open: an inventory under its title.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.title;
    }
}
