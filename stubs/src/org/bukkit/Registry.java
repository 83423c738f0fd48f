// Stand-in for the Paper API: materials by their minecraft: key; enchantments only as registered here,
// since the game's own are not rebuilt.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public final class Registry<T> {
    public static final Registry<Material> MATERIAL = new Registry<>();
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>();

    static {
        for (Material material : Material.values()) {
            MATERIAL.register(material.getKey(), material);
        }
    }

    private final Map<NamespacedKey, T> entries = new HashMap<>();

    public T get(NamespacedKey key) {
        return entries.get(key);
    }

    public void register(NamespacedKey key, T value) {
        entries.put(key, value);
    }
}
