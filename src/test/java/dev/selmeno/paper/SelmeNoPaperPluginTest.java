/*
 * Drives the enabled plug-in through the stub Server with two players, op Alex and non-op Bob. It
 * checks the commands, menu pages, the control row, taking entries and using taken eggs. Setup
 * writes 46 item tables, one block table, two summon functions and one enchantment into a world
 * datapack before enabling, so Items needs two 45-slot pages. Each test dispatches commands or
 * fires click, drag and use events, then reads titles, slots, messages, the config file or the
 * console lines kept for commands no plug-in took.
 */
package dev.selmeno.paper;

import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.YELLOW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class SelmeNoPaperPluginTest {
    @TempDir
    Path folder;
    private Server server;
    private Player alex;
    private Player bob;

    /**
     * Creates the parent folders first, since Files.writeString fails when the folder is missing,
     * and replaces any existing file. PaperEntryCatalogTest imports this helper too.
     */
    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @BeforeEach
    void start() throws Exception {
        Path data = folder.resolve("world/datapacks/pack/data/test");
        // The 46 table names i00 to i45 are zero-padded, so string order matches number order.
        // Tables i00 to i44 fill the first page and i45 lands alone on page 2.
        for (int i = 0; i < 46; i++) {
            write(data.resolve("loot_table/items/i%02d.json".formatted(i)), "{}");
        }
        // Its _block suffix puts this table in Blocks, so Items keeps exactly 46.
        write(data.resolve("loot_table/items/ruby_block.json"), "{}");
        write(data.resolve("function/summon/bone_lord.mcfunction"), "summon skeleton");
        write(data.resolve("function/summon/zombie_king.mcfunction"), "summon zombie");
        write(data.resolve("enchantment/bleed.json"), "{}");
        server = new Server(folder.toFile());
        server.loadWorld();
        server.enable(getClass().getClassLoader());
        // Alex joins as op and Bob does not; the style command, its completion and linear mode
        // depend on this.
        alex = server.join("Alex", true);
        bob = server.join("Bob", false);
    }

    private static Inventory top(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    private static String title(Player player) {
        return player.getOpenInventory().getTitle();
    }

    private static String lore(ItemStack stack) {
        return stack.getItemMeta().getLore().getFirst();
    }

    /**
     * Server.enable gives the plug-in the folder plugins/ followed by the name from plugin.yml.
     */
    private Path config() {
        return folder.resolve("plugins/ModdedCreativeMenu/config.yml");
    }

    @Test
    void enableWritesTheDefaultConfigAndAnswersBothCommands() throws IOException {
        // Enabling alone writes the default config, with linear pages off.
        assertEquals("ui:\n  ops-linear-pages: false\n", Files.readString(config()));
        server.dispatchCommand(server.getConsoleSender(), "moddedcreativemenu");
        server.dispatchCommand(server.getConsoleSender(), "fauxcreative books 2");
        assertEquals(List.of("Players only.", "Players only."), server.getConsoleSender().messages());
        // The list of console lines is empty, so both names were taken as plug-in commands.
        // Server.dispatchCommand would have recorded an unknown name here.
        assertEquals(List.of(), server.consoleLines());
    }

    @Test
    void styleSavesTheFlagForAdminsOnly() throws IOException {
        // Bob's attempt leaves the flag at true, and upper-case CATEGORY is accepted. The unknown
        // word pages gets the usage line, so Alex has three messages and Bob one.
        server.dispatchCommand(alex, "moddedcreativemenu style linear");
        assertTrue(Files.readString(config()).contains("ops-linear-pages: true"));
        server.dispatchCommand(bob, "moddedcreativemenu style category");
        assertTrue(Files.readString(config()).contains("ops-linear-pages: true"));
        server.dispatchCommand(alex, "moddedcreativemenu style CATEGORY");
        assertTrue(Files.readString(config()).contains("ops-linear-pages: false"));
        server.dispatchCommand(alex, "fauxcreative style pages");
        assertEquals(List.of(GREEN + "Menu style set to linear pages for OPs.",
                GREEN + "Menu style set to category mode for OPs.",
                YELLOW + "Usage: /fauxcreative style <linear|category>"), alex.messages());
        assertEquals(List.of(RED + "You do not have permission."), bob.messages());
    }

    @Test
    void openPicksTheCategoryAndBoundsThePage() {
        server.dispatchCommand(bob, "moddedcreativemenu");
        assertEquals(GOLD + "Modded Creative Items 1/2", title(bob));
        assertEquals(GOLD + "I00", top(bob).getItem(0).getItemMeta().getDisplayName());
        assertEquals(GRAY + "test:items/i44", lore(top(bob).getItem(44)));
        // Page 0 is raised to 1, and page 9 is lowered to the last page, 2.
        server.dispatchCommand(bob, "fauxcreative 0");
        assertEquals(GOLD + "Modded Creative Items 1/2", title(bob));
        server.dispatchCommand(bob, "fauxcreative items 9");
        assertEquals(GOLD + "Modded Creative Items 2/2", title(bob));
        assertEquals(GRAY + "test:items/i45", lore(top(bob).getItem(0)));
        // Page 2 holds only i45, so the next slot is empty.
        assertNull(top(bob).getItem(1));
        server.dispatchCommand(bob, "fauxcreative blocks 2");
        assertEquals(GOLD + "Modded Creative Blocks 1/1", title(bob));
        assertEquals(GRAY + "test:items/ruby_block", lore(top(bob).getItem(0)));
        // The word entity opens Mobs and books opens Enchants.
        server.dispatchCommand(bob, "fauxcreative entity");
        assertEquals(GOLD + "Modded Creative Mobs 1/1", title(bob));
        server.dispatchCommand(bob, "fauxcreative books");
        assertEquals(GOLD + "Modded Creative Enchants 1/1", title(bob));
    }

    @Test
    void tabCompletionOffersStyleToAdminsOnly() {
        // Only ops are offered style. The subcommand matches case-insensitively and options are
        // filtered by prefix, so l leaves only linear; unknown words get nothing.
        assertEquals(List.of("style"), server.tabComplete(alex, "moddedcreativemenu "));
        assertEquals(List.of("category", "linear"), server.tabComplete(alex, "fauxcreative style "));
        assertEquals(List.of("linear"), server.tabComplete(alex, "fauxcreative STYLE l"));
        assertEquals(List.of(), server.tabComplete(alex, "fauxcreative x"));
        assertEquals(List.of(), server.tabComplete(bob, "moddedcreativemenu "));
    }

    @Test
    void linearModeListsEverythingInOrderForOpsOnly() {
        server.dispatchCommand(alex, "moddedcreativemenu style linear");
        server.dispatchCommand(alex, "moddedcreativemenu mobs 2");
        // Linear mode lists items, blocks, mobs and enchants in that order, and the mobs argument
        // still gives All. Page 1 holds i00 to i44, so page 2 starts at i45.
        assertEquals(GOLD + "Modded Creative All 2/2", title(alex));
        assertEquals(List.of(GRAY + "test:items/i45", GRAY + "test:items/ruby_block", GRAY + "test:summon/bone_lord",
                        GRAY + "test:summon/zombie_king", GRAY + "test:bleed"),
                IntStream.range(0, 5).mapToObj(slot -> lore(top(alex).getItem(slot))).toList());
        // In this mode the category button is gray dye, and clicking it keeps the same inventory
        // open.
        assertEquals(Material.GRAY_DYE, top(alex).getItem(49).getType());
        Inventory shown = top(alex);
        server.click(alex, 49, false);
        assertSame(shown, top(alex));
        server.dispatchCommand(bob, "moddedcreativemenu");
        // Bob is no op, so he still gets category mode.
        assertEquals(GOLD + "Modded Creative Items 1/2", title(bob));
    }

    @Test
    void controlRowTurnsPagesAndCyclesCategories() {
        server.dispatchCommand(alex, "moddedcreativemenu");
        Inventory first = top(alex);
        // Slots 45, 49 and 53 of the 54-slot menu are previous page, category and next page. A
        // click on previous from page 1 is cancelled and opens no new inventory.
        assertTrue(server.click(alex, 45, false).isCancelled());
        assertSame(first, top(alex));
        server.click(alex, 53, false);
        assertEquals(GOLD + "Modded Creative Items 2/2", title(alex));
        Inventory last = top(alex);
        server.click(alex, 53, false);
        // Next on the last page also keeps the same inventory.
        assertSame(last, top(alex));
        server.click(alex, 45, false);
        assertEquals(GOLD + "Modded Creative Items 1/2", title(alex));
        List<String> titles = new ArrayList<>();
        // Each category click opens the next category at page 1, wrapping from Enchants back to
        // Items.
        for (int i = 0; i < 4; i++) {
            server.click(alex, 49, false);
            titles.add(title(alex));
        }
        assertEquals(List.of(GOLD + "Modded Creative Blocks 1/1", GOLD + "Modded Creative Mobs 1/1",
                GOLD + "Modded Creative Enchants 1/1", GOLD + "Modded Creative Items 1/2"), titles);
    }

    @Test
    void takingAnEntryGivesLootOrACopyAndGuardsTheMenu() {
        server.dispatchCommand(alex, "moddedcreativemenu");
        assertTrue(server.click(alex, 0, false).isCancelled());
        // Taking an item entry gives no stack directly. Instead it dispatches loot give, which the
        // stub Server records because loot is not a plug-in command.
        assertEquals(List.of("loot give Alex loot test:items/i00"), server.consoleLines());
        assertNull(alex.getInventory().getItem(0));
        server.dispatchCommand(alex, "moddedcreativemenu mobs");
        server.click(alex, 1, false);
        // A mob entry gives a copy that carries the summon id, placed in the first free slot.
        assertEquals(GRAY + "test:summon/zombie_king", lore(alex.getInventory().getItem(0)));
        // Slots 0 to 35 are now all full, so the next mob copy must be dropped at the player.
        for (int slot = 1; slot < 36; slot++) {
            alex.getInventory().setItem(slot, new ItemStack(Material.PAPER));
        }
        server.click(alex, 0, false);
        // Slot 10 of the menu is empty, so clicking it adds nothing to the dropped list.
        server.click(alex, 10, false);
        List<ItemStack> dropped = server.getWorlds().getFirst().dropped();
        assertEquals(List.of(GRAY + "test:summon/bone_lord"), dropped.stream().map(SelmeNoPaperPluginTest::lore).toList());
        // Raw slot 60 lies in the player's own inventory, below the 54 menu slots. A plain click
        // there is allowed, while a shift-click, which would move a stack into the menu, is
        // cancelled.
        assertFalse(server.click(alex, 60, false).isCancelled());
        assertTrue(server.click(alex, 60, true).isCancelled());
        // A drag is cancelled when any of its slots lies in the menu and allowed when all lie
        // below it.
        assertTrue(server.drag(alex, Set.of(3, 60)).isCancelled());
        assertFalse(server.drag(alex, Set.of(60, 61)).isCancelled());
    }

    @Test
    void usingATakenEggRunsItsSummonFunctionOnce() {
        server.dispatchCommand(alex, "moddedcreativemenu mobs");
        // The two clicks give bone_lord eggs in slots 0 and 1, and the book then goes to slot 2.
        server.click(alex, 0, false);
        server.click(alex, 0, false);
        server.dispatchCommand(alex, "moddedcreativemenu books");
        server.click(alex, 0, false);
        // Using the off hand, holding the book or the empty slot 3, or left-clicking leaves the
        // event alone and runs nothing.
        assertFalse(server.use(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND, 0).isCancelled());
        assertFalse(server.use(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND, 2).isCancelled());
        assertFalse(server.use(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND, 3).isCancelled());
        assertFalse(server.use(alex, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND, 0).isCancelled());
        assertEquals(List.of(), server.consoleLines());
        // Only a right click with the egg in the main hand is cancelled. It runs the function at
        // the player's location, printed with three decimals, in the world keyed
        // minecraft:overworld.
        assertTrue(server.use(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND, 0).isCancelled());
        assertEquals(List.of("execute positioned 0.500 64.000 0.500 in minecraft:overworld run function test:summon/bone_lord"),
                server.consoleLines());
        // The used egg is removed from slot 0 while the second egg stays, so each egg runs once.
        assertNull(alex.getInventory().getItem(0));
        assertNotNull(alex.getInventory().getItem(1));
    }
}
