// Stand-in for the Paper API: the object form of custom model data, floats, flags and strings.
package org.bukkit.inventory.meta.components;

import java.util.List;

public final class CustomModelDataComponent {
    private List<Float> floats = List.of();
    private List<Boolean> flags = List.of();
    private List<String> strings = List.of();

    /** A copy of another component, or an empty one for null. */
    public CustomModelDataComponent(CustomModelDataComponent other) {
        if (other != null) {
            floats = other.floats;
            flags = other.flags;
            strings = other.strings;
        }
    }

    public List<Float> getFloats() {
        return floats;
    }

    public void setFloats(List<Float> floats) {
        this.floats = List.copyOf(floats);
    }

    public List<Boolean> getFlags() {
        return flags;
    }

    public void setFlags(List<Boolean> flags) {
        this.flags = List.copyOf(flags);
    }

    public List<String> getStrings() {
        return strings;
    }

    public void setStrings(List<String> strings) {
        this.strings = List.copyOf(strings);
    }

    @Override
    public String toString() {
        return "{floats=" + floats + ", flags=" + flags + ", strings=" + strings + "}";
    }
}
