// Stand-in for the Paper API: a click with the stack held in one hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper's event, this one carries no clicked block or block face.
 */
public final class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final EquipmentSlot hand;
    private final ItemStack item;

    public PlayerInteractEvent(Player player, Action action, EquipmentSlot hand, ItemStack item) {
        this.player = player;
        this.action = action;
        this.hand = hand;
        this.item = item;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public ItemStack getItem() {
        return item;
    }
}
