// Stand-in for Minecraft 1.20.1's ItemStack (host stub): an item and a count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** isEmpty */
    public boolean m_41619_() { return item == Items.f_41852_ || count <= 0; }

    /** getHoverName */
    public Component m_41786_() { return item.m_41466_(); }
}
