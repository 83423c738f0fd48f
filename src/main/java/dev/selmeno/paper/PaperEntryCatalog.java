/*
 * Scans the server's datapacks (loose folders and .zip packs) for item loot tables, summon
 * functions and enchantments outside the minecraft namespace, and turns each into a preview
 * ItemStack. Each public collect method rescans the disk through scanDatapackContent, which walks
 * every pack, matches each file path against three patterns, and parses the first minecraft:item
 * entry of each loot table into a LootPreviewDef. The collect methods then sort the ids, split
 * loot tables into items or blocks, and build stacks whose lore shows the datapack id. Nothing is
 * cached between calls, and the only state kept is the plugin, used to find the world folder.
 */
package dev.selmeno.paper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperEntryCatalog {
    public record LootEntry(String lootTableId, ItemStack stack) {
    }

    public record SummonEntry(String functionId, ItemStack stack) {
    }

    /**
     * Matched against the lowercased, slash-normalized path, so
     * "world/datapacks/p/data/mypack/loot_table/items/tools/wand.json" yields group 1 "mypack" and
     * group 2 "items/tools/wand". Both the singular and plural folder names are accepted.
     */
    private static final Pattern ITEM_LOOT_PATTERN = Pattern
            .compile(".*/data/([^/]+)/loot_table[s]?/(items/.+)\\.json$");
    /**
     * Only .mcfunction files under a summon/ folder count, so
     * "data/mypack/function/summon/boss.mcfunction" gives "mypack:summon/boss".
     */
    private static final Pattern SUMMON_FUNCTION_PATTERN = Pattern
            .compile(".*/data/([^/]+)/function[s]?/(summon/.+)\\.mcfunction$");
    /**
     * Any JSON file under an enchantment folder becomes an id, including nested paths such as
     * "mypack:tools/reach".
     */
    private static final Pattern ENCHANTMENT_PATTERN = Pattern
            .compile(".*/data/([^/]+)/enchantment/(.+)\\.json$");

    private final JavaPlugin plugin;

    public PaperEntryCatalog(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns every loot table that isBlockCategory rejects, sorted by id. The index map is copied
     * with Map.copyOf, which has no fixed iteration order, so this sort is what makes the list
     * order stable.
     */
    public List<LootEntry> collectItems(Player viewer) {
        DatapackContentIndex index = scanDatapackContent(resolveDatapackDirectory());

        List<LootEntry> out = new ArrayList<>();
        for (Map.Entry<String, LootPreviewDef> entry : index.itemLootTables().entrySet().stream()
                .sorted(Map.Entry.comparingByKey()).toList()) {
            if (isBlockCategory(entry.getKey(), entry.getValue())) {
                continue;
            }
            out.add(new LootEntry(entry.getKey(), toPreviewStack(entry.getKey(), entry.getValue())));
        }
        return out;
    }

    /**
     * Mirror of collectItems that keeps only the tables isBlockCategory accepts. The two lists
     * never overlap, and together they cover every indexed table.
     */
    public List<LootEntry> collectBlocks(Player viewer) {
        DatapackContentIndex index = scanDatapackContent(resolveDatapackDirectory());

        List<LootEntry> out = new ArrayList<>();
        for (Map.Entry<String, LootPreviewDef> entry : index.itemLootTables().entrySet().stream()
                .sorted(Map.Entry.comparingByKey()).toList()) {
            if (!isBlockCategory(entry.getKey(), entry.getValue())) {
                continue;
            }
            out.add(new LootEntry(entry.getKey(), toPreviewStack(entry.getKey(), entry.getValue())));
        }
        return out;
    }

    /**
     * Builds one plain egg per summon function, named from the last path segment. For example,
     * "mypack:summon/fire_golem" becomes "Fire golem Spawn Egg".
     */
    public List<SummonEntry> collectMobs() {
        DatapackContentIndex index = scanDatapackContent(resolveDatapackDirectory());

        List<SummonEntry> out = new ArrayList<>();
        for (String functionId : index.summonFunctions().stream().sorted().toList()) {
            ItemStack egg = new ItemStack(Material.EGG);
            ItemMeta meta = egg.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + prettyName(lastPathPart(functionId)) + " Spawn Egg");
                meta.setLore(List.of(ChatColor.GRAY + functionId));
                // The function id in the persistent data lets the plug-in tell which summon
                // function a used egg runs.
                meta.getPersistentDataContainer().set(PaperMenuService.CUSTOM_EGG_KEY, PersistentDataType.STRING,
                        functionId);
                egg.setItemMeta(meta);
            }
            out.add(new SummonEntry(functionId, egg));
        }
        return out;
    }

    /**
     * Produces one level-1 book per enchantment id that parses as a NamespacedKey. Ids that fail
     * to parse are skipped.
     */
    public List<ItemStack> collectEnchantBooks() {
        DatapackContentIndex index = scanDatapackContent(resolveDatapackDirectory());

        List<ItemStack> out = new ArrayList<>();
        for (String enchantId : index.enchantments().stream().sorted().toList()) {
            NamespacedKey key = NamespacedKey.fromString(enchantId);
            if (key == null) {
                continue;
            }
            // A datapack enchantment is only in the registry once the server has loaded it. When
            // the lookup returns null, the book is labeled by hand instead.
            Enchantment enchantment = Registry.ENCHANTMENT.get(key);
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
            if (meta == null) {
                continue;
            }
            if (enchantment != null) {
                // The true flag lets level 1 be stored even if the enchantment's own level rules
                // would refuse it.
                meta.addStoredEnchant(enchantment, 1, true);
            } else {
                meta.setDisplayName(ChatColor.LIGHT_PURPLE + prettyName(key.getKey()) + " I");
                meta.setLore(List.of(ChatColor.GRAY + enchantId));
            }
            book.setItemMeta(meta);
            out.add(book);
        }
        // Registered enchantments get no display name, so they all sort under "ENCHANTED_BOOK".
        // Because List.sort is stable, they keep their id order among themselves, while hand-named
        // books sort by their shown name, color code included.
        out.sort(Comparator.comparing(
                stack -> stack.getItemMeta() != null && stack.getItemMeta().hasDisplayName() ? stack.getItemMeta()
                        .getDisplayName() : stack.getType().name()));
        return out;
    }

    /**
     * A table counts as a block when its first item is a block material, or when its id has a
     * block folder or suffix. For example, "mypack:items/blocks/ruby" is a block even if its item
     * is not.
     */
    private boolean isBlockCategory(String lootTableId, LootPreviewDef def) {
        if (def.material().isBlock()) {
            return true;
        }
        String id = lootTableId.toLowerCase(Locale.ROOT);
        return id.contains("/block/") || id.contains("/blocks/") || id.endsWith("_block");
    }

    /**
     * The legacy integer custom model data wins over the floats, flags and strings form. The
     * component is only written when at least one of those lists has values.
     */
    private ItemStack toPreviewStack(String lootTableId, LootPreviewDef def) {
        // Null or AIR falls back to PAPER, since an AIR stack cannot carry meta.
        Material material = def.material() == null || def.material() == Material.AIR ? Material.PAPER : def.material();
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack;
        }

        if (def.itemModel() != null) {
            meta.setItemModel(def.itemModel());
        }
        if (def.legacyCustomModelData() != null) {
            meta.setCustomModelData(def.legacyCustomModelData());
        } else if (!def.cmdFloats().isEmpty() || !def.cmdFlags().isEmpty() || !def.cmdStrings().isEmpty()) {
            CustomModelDataComponent component = meta.getCustomModelDataComponent();
            if (!def.cmdFloats().isEmpty()) {
                component.setFloats(def.cmdFloats());
            }
            if (!def.cmdFlags().isEmpty()) {
                component.setFlags(def.cmdFlags());
            }
            if (!def.cmdStrings().isEmpty()) {
                component.setStrings(def.cmdStrings());
            }
            meta.setCustomModelDataComponent(component);
        }

        // A name from the table is shown with RESET so the item's default italic and color styling
        // do not apply. Without one, the gold prettified last path segment is used.
        if (def.displayName() != null && !def.displayName().isBlank()) {
            meta.setDisplayName(ChatColor.RESET + def.displayName());
        } else {
            meta.setDisplayName(ChatColor.GOLD + prettyName(lastPathPart(lootTableId)));
        }
        meta.setLore(List.of(ChatColor.GRAY + lootTableId));
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Uses the datapacks folder of the first loaded world. If no world is loaded yet, it falls
     * back to the plugin's own data folder, which then acts as the pack directory.
     */
    private Path resolveDatapackDirectory() {
        if (plugin.getServer().getWorlds().isEmpty()) {
            return plugin.getDataFolder().toPath();
        }
        return plugin.getServer().getWorlds().getFirst().getWorldFolder().toPath().resolve("datapacks");
    }

    /**
     * A missing directory gives an empty index rather than an error. A failure while listing the
     * top level keeps whatever packs were already scanned.
     */
    private DatapackContentIndex scanDatapackContent(Path datapacksDirectory) {
        if (datapacksDirectory == null || !Files.isDirectory(datapacksDirectory)) {
            return new DatapackContentIndex(Map.of(), Set.of(), Set.of());
        }

        Map<String, LootPreviewDef> itemLootTables = new LinkedHashMap<>();
        Set<String> summonFunctions = new LinkedHashSet<>();
        Set<String> enchantments = new LinkedHashSet<>();

        // The try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> stream = Files.list(datapacksDirectory)) {
            stream.forEach(packPath -> scanPack(packPath, itemLootTables, summonFunctions, enchantments));
        } catch (IOException ignored) {
        }

        // The index holds immutable copies, so callers cannot change it, but these copies do not
        // keep the LinkedHash insertion order.
        return new DatapackContentIndex(Map.copyOf(itemLootTables), Set.copyOf(summonFunctions),
                Set.copyOf(enchantments));
    }

    /**
     * Folders are walked directly, and .zip files are opened as a zip file system and walked from
     * their roots. Any other file is ignored. An IOException anywhere in a pack, including a
     * failed read of one loot table, ends the scan of that pack only.
     */
    private void scanPack(
            Path packPath,
            Map<String, LootPreviewDef> itemLootTables,
            Set<String> summonFunctions,
            Set<String> enchantments) {
        try {
            if (Files.isDirectory(packPath)) {
                scanTree(packPath, itemLootTables, summonFunctions, enchantments);
            } else if (packPath.toString().endsWith(".zip")) {
                // The zip file system is closed after walking because the LootPreviewDef values
                // are parsed during the walk, so nothing needs the file system afterward.
                try (FileSystem fs = FileSystems.newFileSystem(packPath)) {
                    for (Path root : fs.getRootDirectories()) {
                        scanTree(root, itemLootTables, summonFunctions, enchantments);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void scanTree(
            Path root,
            Map<String, LootPreviewDef> itemLootTables,
            Set<String> summonFunctions,
            Set<String> enchantments) throws IOException {
        // Each visited file is tested against all three patterns, so one walk fills the map and
        // both sets.
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                String normalizedPath = file.toString().replace('\\', '/');
                collectLootTable(file, normalizedPath, itemLootTables);
                collect(normalizedPath, SUMMON_FUNCTION_PATTERN, summonFunctions);
                collect(normalizedPath, ENCHANTMENT_PATTERN, enchantments);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Parses the table only after the path matches and the namespace is not minecraft. The file is
     * read as it is visited, during the walk.
     */
    private void collectLootTable(Path file, String normalizedPath, Map<String, LootPreviewDef> output)
            throws IOException {
        Matcher matcher = ITEM_LOOT_PATTERN.matcher(normalizedPath.toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return;
        }
        String namespace = matcher.group(1);
        if ("minecraft".equals(namespace)) {
            return;
        }
        String path = matcher.group(2);
        String lootId = namespace + ":" + path;
        try {
            // When two packs define the same id, the one listed first keeps its preview. The file
            // is still parsed before putIfAbsent checks.
            output.putIfAbsent(lootId, parsePreview(file));
        } catch (JsonParseException ignored) {
            // A malformed table is left out, as the game itself does not load it.
        }
    }

    /**
     * Same path rule as collectLootTable, but it records only the id without reading the file.
     * Duplicates across packs collapse in the set.
     */
    private void collect(String normalizedPath, Pattern pattern, Set<String> output) {
        Matcher matcher = pattern.matcher(normalizedPath.toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return;
        }
        String namespace = matcher.group(1);
        if ("minecraft".equals(namespace)) {
            return;
        }
        String path = matcher.group(2);
        output.add(namespace + ":" + path);
    }

    /**
     * Every field except the material stays null or empty unless a minecraft:set_components
     * function on the first item entry supplies it.
     */
    private LootPreviewDef parsePreview(Path file) throws IOException {
        String json = Files.readString(file, StandardCharsets.UTF_8);
        JsonElement root = JsonParser.parseString(json);

        JsonObject firstItemEntry = findFirstItemEntry(root);
        if (firstItemEntry == null) {
            // A table with no item entry, such as one that only drops tags or other tables,
            // previews as plain paper named from its path.
            return LootPreviewDef.fallback();
        }

        Material material = parseMaterial(firstItemEntry);
        NamespacedKey itemModel = null;
        Integer legacyCmd = null;
        List<Float> cmdFloats = List.of();
        List<Boolean> cmdFlags = List.of();
        List<String> cmdStrings = List.of();
        String displayName = null;

        JsonObject components = findSetComponents(firstItemEntry);
        if (components != null) {
            if (components.has("minecraft:item_model")
                    && components.get("minecraft:item_model").isJsonPrimitive()) {
                itemModel = NamespacedKey.fromString(components.get("minecraft:item_model").getAsString());
            }

            if (components.has("minecraft:custom_model_data")) {
                JsonElement cmd = components.get("minecraft:custom_model_data");
                if (cmd.isJsonPrimitive() && cmd.getAsJsonPrimitive().isNumber()) {
                    // A bare number is taken as the legacy integer form, for example 1001. The
                    // object form instead fills the three lists from "floats", "flags" and
                    // "strings".
                    legacyCmd = cmd.getAsInt();
                } else if (cmd.isJsonObject()) {
                    JsonObject obj = cmd.getAsJsonObject();
                    cmdFloats = parseFloatList(obj.get("floats"));
                    cmdFlags = parseBooleanList(obj.get("flags"));
                    cmdStrings = parseStringList(obj.get("strings"));
                }
            }

            // custom_name takes priority, and item_name is only read when custom_name is absent.
            if (components.has("minecraft:custom_name")) {
                displayName = flattenTextComponent(components.get("minecraft:custom_name"));
            } else if (components.has("minecraft:item_name")) {
                displayName = flattenTextComponent(components.get("minecraft:item_name"));
            }
        }

        return new LootPreviewDef(material, itemModel, legacyCmd, cmdFloats, cmdFlags, cmdStrings, displayName);
    }

    /**
     * Depth-first search that returns the first object with type "minecraft:item" and a name. It
     * checks the object itself before its entries, children and pools. For example,
     * pools[0].entries[0] with type alternatives and children [{type:"minecraft:item",
     * name:"minecraft:diamond"}] returns that diamond entry.
     */
    private JsonObject findFirstItemEntry(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }

        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                JsonObject found = findFirstItemEntry(child);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        if (!element.isJsonObject()) {
            return null;
        }

        JsonObject obj = element.getAsJsonObject();
        if (obj.has("type") && obj.has("name")) {
            // A non-string type is treated as the empty string, so the object is not a match but
            // its nested arrays are still searched.
            String type = obj.get("type").isJsonPrimitive() ? obj.get("type").getAsString() : "";
            if ("minecraft:item".equals(type)) {
                return obj;
            }
        }

        if (obj.has("entries")) {
            JsonObject found = findFirstItemEntry(obj.get("entries"));
            if (found != null) {
                return found;
            }
        }
        if (obj.has("children")) {
            JsonObject found = findFirstItemEntry(obj.get("children"));
            if (found != null) {
                return found;
            }
        }
        if (obj.has("pools")) {
            JsonObject found = findFirstItemEntry(obj.get("pools"));
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Only the first set_components function with an object "components" value is used. Later
     * ones, and every other function type, are ignored.
     */
    private JsonObject findSetComponents(JsonObject itemEntry) {
        if (!itemEntry.has("functions") || !itemEntry.get("functions").isJsonArray()) {
            return null;
        }
        JsonArray functions = itemEntry.getAsJsonArray("functions");
        for (JsonElement funcElement : functions) {
            if (!funcElement.isJsonObject()) {
                continue;
            }
            JsonObject func = funcElement.getAsJsonObject();
            if (!func.has("function")) {
                continue;
            }
            String function = func.get("function").isJsonPrimitive() ? func.get("function").getAsString() : "";
            if (!"minecraft:set_components".equals(function)) {
                continue;
            }
            if (!func.has("components") || !func.get("components").isJsonObject()) {
                continue;
            }
            return func.getAsJsonObject("components");
        }
        return null;
    }

    /**
     * PAPER is returned when the name is missing, is not a valid key, or is not a known material.
     * That means the returned material is never null.
     */
    private Material parseMaterial(JsonObject itemEntry) {
        if (!itemEntry.has("name") || !itemEntry.get("name").isJsonPrimitive()) {
            return Material.PAPER;
        }
        NamespacedKey key = NamespacedKey.fromString(itemEntry.get("name").getAsString());
        if (key == null) {
            return Material.PAPER;
        }
        Material material = Registry.MATERIAL.get(key);
        return material == null ? Material.PAPER : material;
    }

    /**
     * Values of the wrong type are dropped instead of failing the table. For example, [1, "x",
     * 2.5] gives [1.0, 2.5].
     */
    private List<Float> parseFloatList(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return List.of();
        }
        List<Float> out = new ArrayList<>();
        for (JsonElement value : element.getAsJsonArray()) {
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                out.add(value.getAsFloat());
            }
        }
        return out;
    }

    private List<Boolean> parseBooleanList(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return List.of();
        }
        List<Boolean> out = new ArrayList<>();
        for (JsonElement value : element.getAsJsonArray()) {
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                out.add(value.getAsBoolean());
            }
        }
        return out;
    }

    private List<String> parseStringList(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return List.of();
        }
        List<String> out = new ArrayList<>();
        for (JsonElement value : element.getAsJsonArray()) {
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                out.add(value.getAsString());
            }
        }
        return out;
    }

    /**
     * Reduces a text component to its plain text, without any styling. A string is returned as is,
     * an array is joined in order (["A", {"text":"B"}] gives "AB"), and an object gives its
     * "text", else its raw translate key, else its flattened "extra". Extra parts next to a "text"
     * value are not included.
     */
    private String flattenTextComponent(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        if (element.isJsonArray()) {
            StringBuilder out = new StringBuilder();
            for (JsonElement child : element.getAsJsonArray()) {
                String text = flattenTextComponent(child);
                if (text != null) {
                    out.append(text);
                }
            }
            return out.toString();
        }
        if (!element.isJsonObject()) {
            return null;
        }
        JsonObject obj = element.getAsJsonObject();
        if (obj.has("text") && obj.get("text").isJsonPrimitive()) {
            return obj.get("text").getAsString();
        }
        if (obj.has("translate") && obj.get("translate").isJsonPrimitive()) {
            return obj.get("translate").getAsString();
        }
        if (obj.has("extra")) {
            return flattenTextComponent(obj.get("extra"));
        }
        return null;
    }

    /**
     * Removes the namespace and any folders, so "mypack:items/tools/fire_wand" gives "fire_wand".
     * An id without a colon or slash is returned unchanged.
     */
    private String lastPathPart(String id) {
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Turns slashes and underscores into spaces and capitalizes only the first character, so
     * "fire_wand" becomes "Fire wand". An empty input gives "Custom".
     */
    private String prettyName(String rawPath) {
        String normalized = rawPath.replace('/', ' ').replace('_', ' ');
        if (normalized.isEmpty()) {
            return "Custom";
        }
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    /**
     * Holds the parsed preview data of a single loot table, taken from its first item entry and
     * that entry's set_components function.
     */
    private record LootPreviewDef(
            Material material,
            NamespacedKey itemModel,
            Integer legacyCustomModelData,
            List<Float> cmdFloats,
            List<Boolean> cmdFlags,
            List<String> cmdStrings,
            String displayName) {
        static LootPreviewDef fallback() {
            return new LootPreviewDef(Material.PAPER, null, null, List.of(), List.of(), List.of(), null);
        }
    }

    /**
     * Holds the scan result. Loot tables are keyed by "namespace:path" ids, while function and
     * enchantment ids use the same form.
     */
    private record DatapackContentIndex(
            Map<String, LootPreviewDef> itemLootTables,
            Set<String> summonFunctions,
            Set<String> enchantments) {
    }
}
