// Stand-in for the Paper server: enables a plug-in from its plugin.yml, holds the world, players and commands,
// and fires the events a player's clicks, drags and item uses make. The game's own commands (loot, execute)
// are not rebuilt: they are printed and kept as the console ran them.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final File folder;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<String> consoleLines = new ArrayList<>();

    public Server(File folder) {
        this.folder = folder;
    }

    /** Adds the world "world", key minecraft:overworld, in the server folder. */
    public void loadWorld() {
        worlds.add(new World(new File(folder, "world"), NamespacedKey.minecraft("overworld")));
    }

    /** Does the host's part: reads plugin.yml from the loader, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enable(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> own = new HashMap<>();
        for (String name : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            own.put(name, new PluginCommand());
        }
        commands.putAll(own);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), own);
        plugin.onEnable();
        return plugin;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(worlds.isEmpty() ? null : worlds.getFirst(), 0.5, 64, 0.5));
        players.put(name, player);
        System.out.println("[" + name + " joined" + (op ? " as op]" : "]"));
        return player;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            consoleLines.add(commandLine);
            System.out.println("[" + sender.getName() + " ran] " + commandLine);
            return true;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes a command line; a trailing space stands for an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        List<String> options = command == null || command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return options == null ? List.of() : options;
    }

    public InventoryClickEvent click(Player player, int rawSlot, boolean shiftClick) {
        return pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), player, rawSlot, shiftClick));
    }

    public InventoryDragEvent drag(Player player, Set<Integer> rawSlots) {
        return pluginManager.callEvent(new InventoryDragEvent(player.getOpenInventory(), rawSlots));
    }

    /** A click into the air with the given hand holding the stack in that slot of the player's inventory. */
    public PlayerInteractEvent use(Player player, Action action, EquipmentSlot hand, int slot) {
        return pluginManager.callEvent(new PlayerInteractEvent(player, action, hand, player.getInventory().getItem(slot)));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The lines that no plug-in command took, as the console ran them. */
    public List<String> consoleLines() {
        return consoleLines;
    }
}
