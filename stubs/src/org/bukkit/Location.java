// Stand-in for the Paper API.
package org.bukkit;

import org.bukkit.util.Vector;

/**
 * Unlike Bukkit's Location, carries no yaw or pitch.
 */
public record Location(World world, double x, double y, double z) {
    public World getWorld() {
        return world;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }
}
