// Stand-in for the Paper API: the meta of an enchanted book, which stores enchantments with their levels.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public final class EnchantmentStorageMeta extends ItemMeta {
    private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<>();

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The stub ignores ignoreLevelRestriction and stores any level, unlike Paper, which
        // refuses levels above the maximum unless told to ignore the restriction.
        return !Integer.valueOf(level).equals(stored.put(enchantment, level));
    }

    public Map<Enchantment, Integer> getStoredEnchants() {
        return Map.copyOf(stored);
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }

    @Override
    public String toString() {
        return stored.isEmpty() ? super.toString() : super.toString() + " enchants=" + stored;
    }
}
