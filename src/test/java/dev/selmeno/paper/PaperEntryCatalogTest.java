/*
 * Checks that PaperEntryCatalog finds entries in datapack files written under a temporary server
 * folder and turns them into menu stacks, where the catalog is built on the plug-in that the stub
 * Server enables. Each test writes JSON or mcfunction files under world/datapacks/pack/data. It
 * then calls collectItems, collectBlocks, collectMobs or collectEnchantBooks and compares ids,
 * lore and item metadata. The first test goes through the menu command instead and reads lore from
 * the open top inventory. It also starts a second server with no world, to check that packs under
 * the plug-in's own folder are read.
 */
package dev.selmeno.paper;

import static dev.selmeno.paper.SelmeNoPaperPluginTest.write;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.LIGHT_PURPLE;
import static org.bukkit.ChatColor.RESET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class PaperEntryCatalogTest {
    @TempDir
    Path folder;
    private Path data;
    private Server server;
    private PaperEntryCatalog catalog;

    @BeforeEach
    void start() throws Exception {
        // The pack sits in the world folder that Server.loadWorld adds under the temporary folder.
        // Tests write their files here after the catalog exists, so the catalog is expected to
        // read files when a collect method runs.
        data = folder.resolve("world/datapacks/pack/data");
        server = new Server(folder.toFile());
        server.loadWorld();
        catalog = new PaperEntryCatalog(server.enable(getClass().getClassLoader()));
    }

    /**
     * Reduces entries to their loot table ids, so one equals checks both which entries came back
     * and their order.
     */
    private static List<String> ids(List<PaperEntryCatalog.LootEntry> entries) {
        return entries.stream().map(PaperEntryCatalog.LootEntry::lootTableId).toList();
    }

    /**
     * Reads the first lore line of each of the first n slots of the open menu. That line holds the
     * entry's id in gray, so this lists ids in menu order.
     */
    private static List<String> menuLore(Player player, int entries) {
        return IntStream.range(0, entries).mapToObj(slot -> player.getOpenInventory().getTopInventory().getItem(slot)
                .getItemMeta().getLore().getFirst()).toList();
    }

    @Test
    void menuReadsFolderAndZipPacksOrTheDataFolderBeforeAnyWorld() throws Exception {
        Path packs = folder.resolve("world/datapacks");
        write(packs.resolve("folder/data/gems/loot_table/items/ruby.json"), "{}");
        // Opening a zip file system with create makes the archive. Closing it at the end of the
        // try writes the entry out before the server reads it.
        try (FileSystem zip = FileSystems.newFileSystem(packs.resolve("zipped.zip"), Map.of("create", "true"))) {
            write(zip.getPath("data/zipped/loot_table/items/opal.json"), "{}");
        }
        // A plain file beside the packs must not break the scan or put an entry ahead of the two
        // tables.
        write(packs.resolve("notes.txt"), "not a pack");
        Player player = server.join("Alex", false);
        server.dispatchCommand(player, "moddedcreativemenu");
        assertEquals(List.of(GRAY + "gems:items/ruby", GRAY + "zipped:items/opal"), menuLore(player, 2));

        // This server never calls loadWorld and so has no world. It can only find the pack under
        // plugins/ModdedCreativeMenu/pack, which is written after enabling.
        Server early = new Server(folder.resolve("early").toFile());
        early.enable(getClass().getClassLoader());
        write(folder.resolve("early/plugins/ModdedCreativeMenu/pack/data/early/function/summon/wolf.mcfunction"), "");
        Player first = early.join("Bob", false);
        early.dispatchCommand(first, "moddedcreativemenu mobs");
        assertEquals(List.of(GRAY + "early:summon/wolf"), menuLore(first, 1));
    }

    @Test
    void onlyItemTablesSummonFunctionsAndEnchantmentsOutsideMinecraftCount() throws Exception {
        // The plural folders loot_tables and functions count like the singular ones and keep
        // subfolders in the id. Chests tables, tick functions, the minecraft namespace, the plural
        // enchantments folder and the malformed table are all left out.
        write(data.resolve("a/loot_table/items/one.json"), "{}");
        write(data.resolve("a/loot_tables/items/deep/two.json"), "{}");
        write(data.resolve("a/loot_table/chests/no.json"), "{}");
        write(data.resolve("a/loot_table/items/malformed.json"), "{\"pools\":[");
        write(data.resolve("minecraft/loot_table/items/no.json"), "{}");
        write(data.resolve("a/function/summon/wolf.mcfunction"), "");
        write(data.resolve("a/functions/summon/deep/bear.mcfunction"), "");
        write(data.resolve("a/function/tick/no.mcfunction"), "");
        write(data.resolve("minecraft/function/summon/no.mcfunction"), "");
        write(data.resolve("a/enchantment/weapon/bleed.json"), "{}");
        write(data.resolve("a/enchantments/no.json"), "{}");
        write(data.resolve("minecraft/enchantment/no.json"), "{}");
        // Ids sort as strings: a:items/deep/two comes before a:items/one because d precedes o.
        assertEquals(List.of("a:items/deep/two", "a:items/one"), ids(catalog.collectItems(null)));
        assertEquals(List.of("a:summon/deep/bear", "a:summon/wolf"),
                catalog.collectMobs().stream().map(PaperEntryCatalog.SummonEntry::functionId).toList());
        // No enchantment a:weapon/bleed is registered, so the book only carries its id as gray
        // lore.
        assertEquals(List.of(List.of(GRAY + "a:weapon/bleed")),
                catalog.collectEnchantBooks().stream().map(book -> book.getItemMeta().getLore()).toList());
    }

    @Test
    void eachTableIsEitherAnItemOrABlock() throws Exception {
        // The first item entry names white_stained_glass_pane, a block in the stub Material. So
        // glass counts as a block even though its path has no block in it.
        write(data.resolve("a/loot_table/items/glass.json"),
                "{\"pools\":[{\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"white_stained_glass_pane\"}]}]}");
        // The folders block/ and blocks/ and the suffix _block mark blocks. Blockade only starts
        // with block and gem has none of these, so both stay items.
        for (String id : List.of("block/stone", "blocks/dirt", "ruby_block", "blockade", "gem")) {
            write(data.resolve("a/loot_table/items/" + id + ".json"), "{}");
        }
        assertEquals(List.of("a:items/block/stone", "a:items/blocks/dirt", "a:items/glass", "a:items/ruby_block"),
                ids(catalog.collectBlocks(null)));
        assertEquals(List.of("a:items/blockade", "a:items/gem"), ids(catalog.collectItems(null)));
    }

    @Test
    void previewsTakeTheFirstItemEntrysComponents() throws Exception {
        // The tag entry is skipped and the alternatives child supplies the compass. The set_count
        // function is ignored, and set_components supplies the model, the model data and the
        // names, where custom_name wins over item_name.
        write(data.resolve("a/loot_table/items/ring.json"), """
                {"pools": [{"entries": [{"type": "minecraft:tag", "name": "minecraft:logs"},
                  {"type": "minecraft:alternatives", "children": [{"type": "minecraft:item", "name": "minecraft:compass",
                    "functions": [{"function": "minecraft:set_count"}, {"function": "minecraft:set_components",
                      "components": {"minecraft:item_model": "a:ring", "minecraft:custom_model_data": 7,
                        "minecraft:custom_name": {"text": "Ring"}, "minecraft:item_name": "Other"}}]}]}]}]}""");
        write(data.resolve("a/loot_table/items/sapphire.json"), """
                {"pools": [{"entries": [{"type": "minecraft:item", "name": "minecraft:diamond",
                  "functions": [{"function": "minecraft:set_components", "components": {
                    "minecraft:custom_model_data": {"floats": [1.5], "flags": [true], "strings": ["blue"]},
                    "minecraft:item_name": ["Sap", {"translate": "ph"}, {"extra": [{"text": "ire"}]}]}}]}]}]}""");
        // A table with no pools has no item to preview. It is expected to fall back to paper with
        // a gold name built from its id, so ruby_ring becomes Ruby ring.
        write(data.resolve("a/loot_table/items/ruby_ring.json"), "{\"pools\": []}");
        // Stacks come in id order ring, ruby_ring, sapphire, since i precedes u and r precedes s.
        List<ItemStack> stacks = catalog.collectItems(null).stream().map(PaperEntryCatalog.LootEntry::stack).toList();

        ItemMeta ring = stacks.get(0).getItemMeta();
        assertEquals(Material.COMPASS, stacks.get(0).getType());
        assertEquals(NamespacedKey.fromString("a:ring"), ring.getItemModel());
        assertEquals(7, ring.getCustomModelData());
        assertEquals(RESET + "Ring", ring.getDisplayName());
        assertEquals(List.of(GRAY + "a:items/ring"), ring.getLore());

        ItemMeta ruby = stacks.get(1).getItemMeta();
        assertEquals(Material.PAPER, stacks.get(1).getType());
        assertEquals(GOLD + "Ruby ring", ruby.getDisplayName());
        assertNull(ruby.getItemModel());

        ItemMeta sapphire = stacks.get(2).getItemMeta();
        CustomModelDataComponent component = sapphire.getCustomModelDataComponent();
        // DIAMOND is not among the stub materials, so this stack is also expected to stay paper
        // while keeping its components.
        assertEquals(Material.PAPER, stacks.get(2).getType());
        // The object form of custom_model_data fills the component's lists and leaves the single
        // legacy number unset.
        assertNull(sapphire.getCustomModelData());
        assertEquals(List.of(List.of(1.5f), List.of(true), List.of("blue")),
                List.of(component.getFloats(), component.getFlags(), component.getStrings()));
        // The item_name parts join in order, with the translate key used as its own text: Sap plus
        // ph plus ire gives Sapphire.
        assertEquals(RESET + "Sapphire", sapphire.getDisplayName());
    }

    @Test
    void registeredEnchantmentsAreStoredAndSortedBeforeNamedBooks() throws Exception {
        NamespacedKey sharp = NamespacedKey.fromString("b:sharp");
        // Registry.ENCHANTMENT is a static map, so b:sharp stays registered for later tests in the
        // same run. The a:zeal and a:frost enchantments stay unregistered.
        Registry.ENCHANTMENT.register(sharp, new Enchantment(sharp));
        for (String id : List.of("a/enchantment/zeal", "a/enchantment/frost", "b/enchantment/sharp")) {
            write(data.resolve(id + ".json"), "{}");
        }
        List<ItemStack> books = catalog.collectEnchantBooks();
        EnchantmentStorageMeta stored = (EnchantmentStorageMeta) books.get(0).getItemMeta();
        // The registered enchantment goes on the book as a stored enchant at level 1, and the book
        // keeps its default name.
        assertEquals(Map.of(new Enchantment(sharp), 1), stored.getStoredEnchants());
        assertFalse(stored.hasDisplayName());
        // Unregistered enchantments become named books after it, sorted by name with Frost before
        // Zeal. Their lore drops the enchantment folder, as in a:zeal.
        assertEquals(List.of(LIGHT_PURPLE + "Frost I", LIGHT_PURPLE + "Zeal I"),
                books.subList(1, 3).stream().map(book -> book.getItemMeta().getDisplayName()).toList());
        assertEquals(List.of(GRAY + "a:zeal"), books.get(2).getItemMeta().getLore());
    }
}
