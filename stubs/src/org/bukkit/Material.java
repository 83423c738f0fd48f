// Stand-in for the Paper API: only the materials the plug-in names, with isBlock as in the game.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true),
    BLACK_STAINED_GLASS_PANE(true),
    COMPASS(false),
    EGG(false),
    ENCHANTED_BOOK(false),
    GRAY_DYE(false),
    PAPER(false),
    WHITE_STAINED_GLASS_PANE(true);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return block;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
