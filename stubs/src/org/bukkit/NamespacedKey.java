// Stand-in for the Paper API: a namespaced key such as "minecraft:paper".
package org.bukkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record NamespacedKey(String namespace, String key) {
    private static final Pattern KEY = Pattern.compile("(?:([a-z0-9._-]*):)?([a-z0-9/._-]+)");

    /** Parses "ns:path"; no namespace means "minecraft", and an invalid key gives null. */
    public static NamespacedKey fromString(String raw) {
        Matcher matcher = KEY.matcher(raw);
        if (!matcher.matches()) {
            return null;
        }
        String namespace = matcher.group(1);
        return new NamespacedKey(namespace == null || namespace.isEmpty() ? "minecraft" : namespace, matcher.group(2));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
