// Stand-in for Minecraft 1.20.1's Item (host stub): an item known by its description id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final String descriptionId;

    public Item(String descriptionId) { this.descriptionId = descriptionId; }

    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(descriptionId); }
}
