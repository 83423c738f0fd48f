/*
 * Builds and opens a paged 54-slot chest menu of catalog entries for a player. `open` reloads the
 * config and clamps the page. It then picks linear mode for ops when the config flag is set,
 * joining all four categories into one list, or otherwise shows a single category.
 * `entriesForCategory` wraps catalog results in `MenuEntry` records, with a loot click action for
 * items and blocks only. `renderMenu` takes one 45-entry page and records page, category, mode and
 * per-slot actions in a `DataPackMenuHolder`, which is set as the inventory's holder. It then
 * fills the bottom control row.
 */
package dev.selmeno.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperMenuService {
    public static final NamespacedKey CUSTOM_EGG_KEY = new NamespacedKey("selmeno", "entity_id");
    /**
     * Control slots sit in the bottom row, after content slots 0–44: 45 is its first slot, 49 its
     * middle and 53 its last.
     */
    public static final int PREVIOUS_SLOT = 45;
    public static final int CATEGORY_SLOT = 49;
    public static final int NEXT_SLOT = 53;

    private static final int INVENTORY_SIZE = 54;
    /**
     * Five rows of nine slots hold entries, so one page shows at most 45 entries.
     */
    private static final int CONTENT_SIZE = 45;

    private final JavaPlugin plugin;
    private final PaperEntryCatalog catalog;

    public PaperMenuService(JavaPlugin plugin) {
        this.plugin = plugin;
        this.catalog = new PaperEntryCatalog(plugin);
    }

    /**
     * Reloading here lets `isLinearMode` see the current config flag on every open. Only the lower
     * page bound is applied here; `renderMenu` caps the page at the last one.
     */
    public void open(Player player, MenuCategory category, int page) {
        plugin.reloadConfig();
        int safePage = Math.max(1, page);
        if (isLinearMode(player)) {
            openLinear(player, safePage);
            return;
        }
        openCategory(player, category, safePage);
    }

    /**
     * A page of 1 with offset -1 gives 0, which `open` raises back to 1.
     */
    public void openRelative(Player player, MenuCategory category, int pageOffset, int currentPage) {
        open(player, category, currentPage + pageOffset);
    }

    public void openNextCategory(Player player, MenuCategory currentCategory) {
        open(player, nextCategory(currentCategory), 1);
    }

    /**
     * Sections are joined in the fixed order items, blocks, mobs, enchants. `ITEMS` is only the
     * fallback category used when the chosen page is empty.
     */
    private void openLinear(Player player, int page) {
        List<MenuEntry> entries = new ArrayList<>();
        entries.addAll(entriesForCategory(player, MenuCategory.ITEMS));
        entries.addAll(entriesForCategory(player, MenuCategory.BLOCKS));
        entries.addAll(entriesForCategory(player, MenuCategory.MOBS));
        entries.addAll(entriesForCategory(player, MenuCategory.ENCHANTS));

        renderMenu(player, entries, "All", MenuCategory.ITEMS, page, true);
    }

    private void openCategory(Player player, MenuCategory category, int page) {
        List<MenuEntry> entries = entriesForCategory(player, category);
        renderMenu(player, entries, formatCategory(category), category, page, false);
    }

    /**
     * Stacks are cloned so menu items are separate copies of the catalog's stacks. Only `ITEMS`
     * and `BLOCKS` entries carry a `LOOT` action with their loot table id. `MOBS` and `ENCHANTS`
     * entries get a null action, so no slot action is registered for them.
     */
    private List<MenuEntry> entriesForCategory(Player player, MenuCategory category) {
        return switch (category) {
            case ITEMS -> {
                List<MenuEntry> out = new ArrayList<>();
                for (PaperEntryCatalog.LootEntry entry : catalog.collectItems(player)) {
                    out.add(new MenuEntry(entry.stack().clone(),
                            new DataPackMenuHolder.ClickAction(DataPackMenuHolder.ActionType.LOOT, entry.lootTableId()),
                            MenuCategory.ITEMS));
                }
                yield out;
            }
            case BLOCKS -> {
                List<MenuEntry> out = new ArrayList<>();
                for (PaperEntryCatalog.LootEntry entry : catalog.collectBlocks(player)) {
                    out.add(new MenuEntry(entry.stack().clone(),
                            new DataPackMenuHolder.ClickAction(DataPackMenuHolder.ActionType.LOOT, entry.lootTableId()),
                            MenuCategory.BLOCKS));
                }
                yield out;
            }
            case MOBS -> {
                List<MenuEntry> out = new ArrayList<>();
                for (PaperEntryCatalog.SummonEntry entry : catalog.collectMobs()) {
                    out.add(new MenuEntry(entry.stack().clone(), null, MenuCategory.MOBS));
                }
                yield out;
            }
            case ENCHANTS -> {
                List<MenuEntry> out = new ArrayList<>();
                for (ItemStack stack : catalog.collectEnchantBooks()) {
                    out.add(new MenuEntry(stack.clone(), null, MenuCategory.ENCHANTS));
                }
                yield out;
            }
        };
    }

    private void renderMenu(Player player, List<MenuEntry> entries, String titleLabel, MenuCategory requestedCategory,
                            int page, boolean linearMode) {
        // An empty list still yields one page, so the title reads 1/1. With 100 entries, maxPage
        // is ceil(100/45) = 3. A requested page 5 is bounded to 3, which gives start 90 and end
        // 100, so 10 entries are shown.
        int maxPage = Math.max(1, (int) Math.ceil(entries.size() / (double) CONTENT_SIZE));
        int boundedPage = Math.min(page, maxPage);
        int start = (boundedPage - 1) * CONTENT_SIZE;
        int end = Math.min(entries.size(), start + CONTENT_SIZE);

        MenuCategory displayCategory = requestedCategory;
        // In linear mode, the holder takes the category of the first entry on the page, so it
        // reflects the section being viewed. An empty page keeps the requested category.
        if (linearMode && start < end) {
            displayCategory = entries.get(start).category();
        }

        DataPackMenuHolder holder = new DataPackMenuHolder(displayCategory, boundedPage, maxPage, linearMode);
        Inventory inventory = Bukkit.createInventory(holder, INVENTORY_SIZE,
                ChatColor.GOLD + "Modded Creative " + titleLabel + " " + boundedPage + "/" + maxPage);

        // Entries map to slots 0–44 via `i - start`, and click actions are keyed by that same slot
        // index.
        for (int i = start; i < end; i++) {
            int slot = i - start;
            MenuEntry entry = entries.get(i);
            inventory.setItem(slot, entry.stack().clone());
            if (entry.action() != null) {
                holder.setAction(slot, entry.action());
            }
        }

        // Controls are placed after the content. Content never reaches past slot 44, so the two
        // never overlap.
        addControls(inventory, displayCategory, boundedPage, maxPage, linearMode);
        player.openInventory(inventory);
    }

    private void addControls(Inventory inventory, MenuCategory category, int page, int maxPage, boolean linearMode) {
        // Filler covers the whole bottom row first; the three control slots are then overwritten
        // below.
        decorateControlRow(inventory);

        inventory.setItem(PREVIOUS_SLOT, page > 1
                ? button(Material.WHITE_STAINED_GLASS_PANE, ChatColor.YELLOW + "Previous Page",
                ChatColor.GRAY + "Go to page " + (page - 1))
                : button(Material.WHITE_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + "Previous Page",
                ChatColor.GRAY + "Already on first page"));

        inventory.setItem(NEXT_SLOT, page < maxPage
                ? button(Material.WHITE_STAINED_GLASS_PANE, ChatColor.YELLOW + "Next Page",
                ChatColor.GRAY + "Go to page " + (page + 1))
                : button(Material.WHITE_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + "Next Page",
                ChatColor.GRAY + "Already on last page"));

        // In linear mode, the category button is a gray dye labelled as disabled. Otherwise a
        // compass shows which category comes next.
        if (linearMode) {
            inventory.setItem(CATEGORY_SLOT, button(Material.GRAY_DYE,
                    ChatColor.DARK_GRAY + "Change Category",
                    ChatColor.GRAY + "Disabled in OP linear mode"));
        } else {
            MenuCategory next = nextCategory(category);
            inventory.setItem(CATEGORY_SLOT, button(Material.COMPASS,
                    ChatColor.AQUA + "Change Category",
                    ChatColor.GRAY + "Next: " + formatCategory(next)));
        }
    }

    private void decorateControlRow(Inventory inventory) {
        ItemStack filler = button(Material.BLACK_STAINED_GLASS_PANE,
                ChatColor.DARK_GRAY + " ", (String) null);
        // Fills slots 45 through 53 inclusive, all nine slots of the bottom row.
        for (int slot = CONTENT_SIZE; slot <= NEXT_SLOT; slot++) {
            inventory.setItem(slot, filler);
        }
    }

    private boolean isLinearMode(Player player) {
        // Both operator status and the config flag are required; the flag defaults to false when
        // absent.
        return player.isOp() && plugin.getConfig().getBoolean("ui.ops-linear-pages", false);
    }

    /**
     * Categories cycle in a fixed order, wrapping from `ENCHANTS` back to `ITEMS`.
     */
    private MenuCategory nextCategory(MenuCategory category) {
        return switch (category) {
            case ITEMS -> MenuCategory.BLOCKS;
            case BLOCKS -> MenuCategory.MOBS;
            case MOBS -> MenuCategory.ENCHANTS;
            case ENCHANTS -> MenuCategory.ITEMS;
        };
    }

    /**
     * `MOBS` becomes "mobs" and then "Mobs". `Locale.ROOT` keeps the lowercasing independent of
     * the server's default locale.
     */
    private String formatCategory(MenuCategory category) {
        String raw = category.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    /**
     * A null lore line becomes an empty list, and the overload below then leaves lore unset.
     */
    private ItemStack button(Material material, String name, String loreLine) {
        return button(material, name, loreLine == null ? List.of() : List.of(loreLine));
    }

    private ItemStack button(Material material, String name, List<String> loreLines) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        // Lore is set only when there is at least one line, so filler panes carry just a display
        // name.
        if (!loreLines.isEmpty()) {
            meta.setLore(loreLines);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Pairs a display stack with an optional click action (null means none) and its source
     * category. Linear mode uses the category to label each page.
     */
    private record MenuEntry(ItemStack stack, DataPackMenuHolder.ClickAction action, MenuCategory category) {
    }
}
