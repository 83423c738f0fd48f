// Stand-in for the Paper API: the server console, which holds every permission.
package org.bukkit.command;

public final class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender() {
        super("CONSOLE");
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
