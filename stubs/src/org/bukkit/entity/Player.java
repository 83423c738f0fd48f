// Stand-in for the Paper API: a player with a 36-slot inventory and an open view; ops hold every permission,
// as the plug-in's permission defaults to op.
package org.bukkit.entity;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.util.RayTraceResult;

public final class Player extends CommandSender {
    private final boolean op;
    private final Location location;
    private final Inventory inventory;
    private InventoryView openView;

    public Player(String name, boolean op, Location location) {
        super(name);
        this.op = op;
        this.location = location;
        this.inventory = new Inventory(null, 36, name + "'s inventory");
        this.openView = new InventoryView(new Inventory(null, 5, "Crafting"), inventory);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOp() {
        return op;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory);
        System.out.println("[" + getName() + " sees] " + top);
        return openView;
    }

    /** The stand-in world has no blocks, so nothing is hit. */
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        return null;
    }
}
