/*
 * Marks an inventory as one of this plugin's menus and carries what a click handler needs to
 * react: its category, current and last page, whether linear paging is on, and an action per slot.
 * The click listener finds this holder on the top inventory, reads the page bounds to gate paging
 * buttons, and looks up slot actions filled in while the menu was built.
 */
package dev.selmeno.paper;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.Nullable;

public final class DataPackMenuHolder implements InventoryHolder {
    private final MenuCategory category;
    private final int page;
    private final int maxPage;
    private final boolean linearMode;
    /**
     * Keyed by raw slot index; a later setAction on the same slot replaces the earlier one, and
     * unset slots give null.
     */
    private final Map<Integer, ClickAction> slotActions = new HashMap<>();

    public DataPackMenuHolder(MenuCategory category, int page, int maxPage, boolean linearMode) {
        this.category = category;
        this.page = page;
        this.maxPage = maxPage;
        this.linearMode = linearMode;
    }

    @Override
    public @Nullable Inventory getInventory() {
        // No inventory is kept here, because the holder is only ever used as a tag found through
        // getHolder.
        return null;
    }

    public MenuCategory category() {
        return category;
    }

    public int page() {
        return page;
    }

    public int maxPage() {
        return maxPage;
    }

    public boolean linearMode() {
        return linearMode;
    }

    public void setAction(int slot, ClickAction action) {
        slotActions.put(slot, action);
    }

    public @Nullable ClickAction actionAt(int slot) {
        return slotActions.get(slot);
    }

    public enum ActionType {
        LOOT
    }

    public record ClickAction(ActionType type, String id) {
    }
}
