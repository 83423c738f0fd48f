// Stand-in for the Paper server's world: a folder and a key, with no blocks; dropped stacks are kept and printed.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class World {
    private final File folder;
    private final NamespacedKey key;
    private final List<ItemStack> dropped = new ArrayList<>();

    public World(File folder, NamespacedKey key) {
        this.folder = folder;
        this.key = key;
    }

    public File getWorldFolder() {
        return folder;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public void dropItemNaturally(Location location, ItemStack stack) {
        dropped.add(stack);
        System.out.println("[dropped at " + location.x() + " " + location.y() + " " + location.z() + "] " + stack);
    }

    public List<ItemStack> dropped() {
        return dropped;
    }
}
