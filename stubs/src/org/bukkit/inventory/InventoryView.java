// Stand-in for the Paper API: what a player has open, the top inventory above the player's own.
package org.bukkit.inventory;

public record InventoryView(Inventory top, Inventory bottom) {
    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.title;
    }
}
