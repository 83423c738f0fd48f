/*
 * Names the four menu categories and maps loose user text, in any letter case, to one of them.
 */
package dev.selmeno.paper;

public enum MenuCategory {
    ITEMS,
    BLOCKS,
    MOBS,
    ENCHANTS;

    public static MenuCategory parse(String raw) {
        // Null, blank and unknown text all fall back to ITEMS instead of failing.
        if (raw == null || raw.isBlank()) {
            return ITEMS;
        }
        return switch (raw.toLowerCase()) {
            case "item", "items" -> ITEMS;
            case "block", "blocks" -> BLOCKS;
            case "mob", "mobs", "entities", "entity" -> MOBS;
            case "enchant", "enchants", "enchantment", "enchantments", "books" -> ENCHANTS;
            default -> ITEMS;
        };
    }
}
