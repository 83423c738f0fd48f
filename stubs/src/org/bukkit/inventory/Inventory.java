// Stand-in for the Paper API: slots of stacks; a stack used up to amount 0 counts as empty.
package org.bukkit.inventory;

import java.util.HashMap;

public final class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    /** The stored stack itself, as a held item is in the game, or null for an empty slot. */
    public ItemStack getItem(int slot) {
        return empty(slots[slot]) ? null : slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack == null ? null : stack.clone();
    }

    /** Puts each stack into the first empty slot; what finds none is returned by its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = 0;
            while (free < slots.length && !empty(slots[free])) {
                free++;
            }
            if (free < slots.length) {
                setItem(free, stacks[i]);
            } else {
                leftovers.put(i, stacks[i]);
            }
        }
        return leftovers;
    }

    private static boolean empty(ItemStack stack) {
        return stack == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(title);
        for (int slot = 0; slot < slots.length; slot++) {
            if (!empty(slots[slot])) {
                out.append("\n  ").append(slot).append(": ").append(slots[slot]);
            }
        }
        return out.toString();
    }
}
