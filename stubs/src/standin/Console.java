// Console of a stand-in for the Paper server: loads the plug-in jar on top of the stand-in, enables it in a
// server folder with one world, then runs typed lines until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public final class Console {
    private static final String USAGE = "usage: join <name> [op] | /<command> [args] | <name> /<command> [args]"
            + " | <name> tab /<command> [args] | <name> click <raw slot> [shift] | <name> drag <raw slot>..."
            + " | <name> use <slot> [left] | <name> inv | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[1]));
        server.loadWorld();
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Unlike the Paper console, stop only ends this loop, and no plug-in is disabled.
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                if (!run(server, line)) {
                    System.out.println(USAGE);
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                System.out.println(USAGE);
            }
        }
    }

    private static boolean run(Server server, String line) {
        String[] words = line.split(" ");
        // Console commands need a leading slash here, which the Paper console does not require.
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return true;
        }
        if (words[0].equals("join") && words.length > 1) {
            server.join(words[1], words.length > 2 && words[2].equals("op"));
            return true;
        }
        Player player = server.getPlayer(words[0]);
        if (player == null || words.length < 2) {
            return false;
        }
        String rest = line.substring(words[0].length() + 1);
        String shown = switch (words[1]) {
            case "tab" -> rest.startsWith("tab /") ? server.tabComplete(player, rest.substring(5)).toString() : null;
            case "click" -> "cancelled: " + server.click(player, Integer.parseInt(words[2]),
                    words.length > 3 && words[3].equals("shift")).isCancelled();
            case "drag" -> "cancelled: " + server.drag(player,
                    Arrays.stream(words, 2, words.length).map(Integer::valueOf).collect(Collectors.toSet())).isCancelled();
            case "use" -> "cancelled: " + server.use(player,
                    words.length > 3 && words[3].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR,
                    EquipmentSlot.HAND, Integer.parseInt(words[2])).isCancelled();
            case "inv" -> player.getInventory().toString();
            default -> {
                if (!rest.startsWith("/")) {
                    yield null;
                }
                server.dispatchCommand(player, rest.substring(1));
                yield "";
            }
        };
        if (shown != null && !shown.isEmpty()) {
            System.out.println(shown);
        }
        return shown != null;
    }
}
