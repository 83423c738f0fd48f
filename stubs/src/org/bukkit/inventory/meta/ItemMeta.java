// Stand-in for the Paper API: name, lore, item model, custom model data and persistent data of a stack.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper's ItemMeta is an interface whose metas compare equal by content, but this class has no
 * equals method.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private NamespacedKey itemModel;
    private Integer customModelData;
    private CustomModelDataComponent customModelDataComponent;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * This hands out the stored unmodifiable list, so changing it throws, whereas Paper returns a
     * fresh mutable copy.
     */
    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public NamespacedKey getItemModel() {
        return itemModel;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    /** A copy, to be handed back through setCustomModelDataComponent. */
    public CustomModelDataComponent getCustomModelDataComponent() {
        return new CustomModelDataComponent(customModelDataComponent);
    }

    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        this.customModelDataComponent = new CustomModelDataComponent(component);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        if (displayName != null) {
            out.append(" name=").append(displayName);
        }
        if (lore != null) {
            out.append(" lore=").append(lore);
        }
        if (itemModel != null) {
            out.append(" model=").append(itemModel);
        }
        if (customModelData != null) {
            out.append(" cmd=").append(customModelData);
        }
        if (customModelDataComponent != null) {
            out.append(" cmd=").append(customModelDataComponent);
        }
        return data.isEmpty() ? out.toString() : out.append(" data=").append(data).toString();
    }
}
