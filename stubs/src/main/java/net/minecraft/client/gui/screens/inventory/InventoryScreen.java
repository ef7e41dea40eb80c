// Stand-in for Minecraft 1.20.1's InventoryScreen (host stub, for the guide's @mob lines): only its
// entity renderer, which paints the entity as a plain box SCALE x SCALE standing on (x, y), in a
// colour taken from the entity's name; it does not turn toward the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /** renderEntityInInventoryFollowsMouse */
    public static void m_274545_(GuiGraphics gui, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        int rgb = entity.m_7755_().getString().hashCode() & 0xFFFFFF;
        gui.m_280509_(x - scale / 2, y - scale, x + scale / 2, y, 0xFF000000 | rgb);
    }
}
