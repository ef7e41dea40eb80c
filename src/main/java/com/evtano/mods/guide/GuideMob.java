/*
 * Builds the entity of an @mob: line once, when the line is parsed, and draws that same entity on
 * every frame. parse takes a digit-only second word as the scale and creates the entity through
 * EntityType for the client level f_91073_; an unknown id, or an entity that is not a
 * LivingEntity, becomes a Warning naming the id. The element is two scales high for the model plus
 * 12 for the name.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.theme.ThemeManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * "@mob: minecraft:pig [SCALE]": the entity drawn by the game's inventory entity renderer, turning
 * to follow the mouse, with its name under it. SCALE is pixels a block (30 when not given).
 */
@OnlyIn(Dist.CLIENT)
public class GuideMob implements GuideElement {
    private final LivingEntity entity;
    private final int scale;

    private GuideMob(LivingEntity entity, int scale) {
        this.entity = entity;
        this.scale = scale;
    }

    static GuideElement parse(String arg) {
        String[] args = arg.split("\\s+");
        // A scale word with anything but digits falls back to 30; "minecraft:pig 50" makes the
        // element 50 * 2 + 12 = 112 high.
        int scale = args.length > 1 && args[1].matches("\\d+") ? Integer.parseInt(args[1]) : 30;
        Entity entity = EntityType.m_20632_(args[0]).map(type -> type.m_20615_(Minecraft.m_91087_().f_91073_)).orElse(null);
        return entity instanceof LivingEntity living ? new GuideMob(living, scale) : new Warning(args[0]);
    }

    @Override
    public int height(int width) { return scale * 2 + 12; }

    @Override
    public void render(GuiGraphics gui, int x, int y, int width, int mouseX, int mouseY) {
        // feet is the bottom of the model area; the mouse offsets are taken from the centre and
        // from one scale above the feet, and the name sits 2 pixels below the feet.
        int cx = x + width / 2, feet = y + scale * 2;
        InventoryScreen.m_274545_(gui, cx, feet, scale, cx - mouseX, feet - scale - mouseY, entity);
        Font font = Minecraft.m_91087_().f_91062_;
        String name = entity.m_7755_().getString();
        gui.m_280056_(font, name, cx - font.m_92895_(name) / 2, feet + 2, ThemeManager.getInstance().getCurrent().textSecondaryColor, false);
    }
}
