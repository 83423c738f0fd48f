/*
 * Connects the plugin to the server: on enable it writes the default config, creates the menu
 * service, and binds both command names and this listener. A command either switches the operator
 * paging style in the config or opens a menu page. The click and drag handlers keep menu contents
 * from being moved while handing out copies or loot. A right-click handler runs a datapack
 * function, stored on a tagged item, at the spot the player looks at.
 */
package dev.selmeno.paper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelmeNoPaperPlugin extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    private PaperMenuService menuService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        menuService = new PaperMenuService(this);
        // A name missing from the plugin descriptor gives null from getCommand and is skipped, so
        // enabling still succeeds.
        for (String commandName : List.of("moddedcreativemenu", "fauxcreative")) {
            PluginCommand command = getCommand(commandName);
            if (command != null) {
                command.setExecutor(this);
                command.setTabCompleter(this);
            }
        }
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The style subcommand needs both words; a lone "style" falls through and
        // MenuCategory.parse turns it into ITEMS page 1.
        if (args.length >= 2 && "style".equalsIgnoreCase(args[0])) {
            if (!sender.hasPermission("moddedcreativemenu.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            String mode = args[1].toLowerCase(Locale.ROOT);
            if ("linear".equals(mode)) {
                // saveConfig writes the choice to disk right away, so it survives a restart.
                getConfig().set("ui.ops-linear-pages", true);
                saveConfig();
                sender.sendMessage(ChatColor.GREEN + "Menu style set to linear pages for OPs.");
                return true;
            }
            if ("category".equals(mode)) {
                getConfig().set("ui.ops-linear-pages", false);
                saveConfig();
                sender.sendMessage(ChatColor.GREEN + "Menu style set to category mode for OPs.");
                return true;
            }
            sender.sendMessage(ChatColor.YELLOW + "Usage: /" + label + " style <linear|category>");
            return true;
        }
        // A number alone is an ITEMS page, a word is a category, and a second argument is a page:
        // "mobs 3" opens MOBS page 3, while "2 blocks" opens ITEMS page 2, because the numeric
        // first argument leaves the category unchanged and the unparsable second keeps page 2. The
        // page is not range-checked here.
        if (sender instanceof Player player) {
            int page = 1;
            MenuCategory category = MenuCategory.ITEMS;
            if (args.length > 0) {
                try {
                    page = Integer.parseInt(args[0]);
                } catch (NumberFormatException ignored) {
                    category = MenuCategory.parse(args[0]);
                }
            }
            if (args.length > 1) {
                try {
                    page = Integer.parseInt(args[1]);
                } catch (NumberFormatException ignored) {
                    // keep current page
                }
            }
            menuService.open(player, category, page);
            return true;
        }
        sender.sendMessage("Players only.");
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Only admins get suggestions, and these cover just the style subcommand and its two
        // modes.
        if (!sender.hasPermission("moddedcreativemenu.admin")) {
            return List.of();
        }
        if (args.length == 1) {
            return List.of("style").stream().filter(option -> option.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
        }
        if (args.length == 2 && "style".equalsIgnoreCase(args[0])) {
            return Stream.of("category", "linear")
                    .filter(option -> option.startsWith(args[1].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        return List.of();
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        // Only views whose top inventory has a DataPackMenuHolder are handled; all other
        // inventories are left untouched.
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof DataPackMenuHolder holder)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        int rawSlot = event.getRawSlot();
        // A negative raw slot is a click outside the window, so it is ignored.
        if (rawSlot < 0) {
            return;
        }
        // Slots at or past the top size are the player's own inventory: plain clicks there work
        // normally, but shift-clicks are cancelled so nothing moves into the menu.
        if (rawSlot >= top.getSize()) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
            } else {
                event.setCancelled(false);
            }
            return;
        }
        // Every click inside the menu is cancelled first, so no stack can be taken directly; items
        // are only handed out by the code below.
        event.setCancelled(true);

        // Bottom row controls: 45 previous page, 49 next category, 53 next page
        if (rawSlot == PaperMenuService.PREVIOUS_SLOT && holder.page() > 1) {
            menuService.openRelative(player, holder.category(), -1, holder.page());
            return;
        }
        if (rawSlot == PaperMenuService.NEXT_SLOT && holder.page() < holder.maxPage()) {
            menuService.openRelative(player, holder.category(), 1, holder.page());
            return;
        }
        // In linear mode the category button does nothing, but the click still ends here.
        if (rawSlot == PaperMenuService.CATEGORY_SLOT) {
            if (!holder.linearMode()) {
                menuService.openNextCategory(player, holder.category());
            }
            return;
        }
        // Slots from the previous-page slot upward form the control row; this also stops paging
        // buttons clicked on the first or last page.
        if (rawSlot >= PaperMenuService.PREVIOUS_SLOT) {
            return;
        }
        ItemStack clicked = top.getItem(rawSlot);
        if (clicked == null || clicked.getType().isAir()) {
            return;
        }
        // A slot with a LOOT action gives the loot table named by its id through a console loot
        // command instead of the shown item.
        DataPackMenuHolder.ClickAction action = holder.actionAt(rawSlot);
        if (action != null && action.type() == DataPackMenuHolder.ActionType.LOOT) {
            getServer().dispatchCommand(getServer().getConsoleSender(), "loot give " + player.getName() + " loot " + action.id());
            return;
        }
        // addItem returns whatever did not fit, and those stacks are dropped at the player's
        // position.
        HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(clicked.clone());
        leftovers.values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    @EventHandler
    public void onMenuDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        // The drag is cancelled if any dragged slot lies in the menu; drags that stay in the
        // player's own inventory go through.
        if (top.getHolder() instanceof DataPackMenuHolder && event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerUseCustomEgg(PlayerInteractEvent event) {
        // Only main-hand right-clicks count, so the off-hand copy of the event cannot run the
        // function again.
        if (event.getHand() != EquipmentSlot.HAND || !event.getAction().isRightClick()) {
            return;
        }
        ItemStack stack = event.getItem();
        if (stack == null) {
            return;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return;
        }
        // Items without this tag, with blank text, or with text that is not a valid namespaced key
        // are ignored.
        String functionId = meta.getPersistentDataContainer().get(PaperMenuService.CUSTOM_EGG_KEY, PersistentDataType.STRING);
        if (functionId == null || functionId.isBlank()) {
            return;
        }
        NamespacedKey functionKey = NamespacedKey.fromString(functionId);
        if (functionKey == null) {
            return;
        }
        Player player = event.getPlayer();
        // The function runs one block above the point hit within 6 blocks, with fluids ignored, or
        // at the player's feet if nothing is hit; a hit at y 64.0 runs at y 65.000.
        RayTraceResult hit = player.rayTraceBlocks(6.0, FluidCollisionMode.NEVER);
        Vector position = hit != null && hit.getHitPosition() != null
                ? hit.getHitPosition().add(new Vector(0, 1, 0))
                : player.getLocation().toVector();
        ConsoleCommandSender console = getServer().getConsoleSender();
        // Produces, for example, "execute positioned 10.500 65.000 -3.250 in minecraft:overworld
        // run function" followed by the key.
        String commandLine = "execute positioned " + format(position.getX()) + " " + format(position.getY()) + " " + format(position.getZ())
                + " in " + player.getWorld().getKey() + " run function " + functionKey;
        getServer().dispatchCommand(console, commandLine);
        // One item is used per trigger, with the amount kept from going below zero, and the event
        // is cancelled so the item's normal use does not also happen.
        stack.setAmount(Math.max(0, stack.getAmount() - 1));
        event.setCancelled(true);
    }

    private String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so the
        // command parses; values keep three decimals.
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
