/*
 * Opens the book selector and plays a sound for the player, but only while mc.f_91080_ is null;
 * otherwise the call does nothing.
 */
package com.evtano.mods.guide;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GuideScreenOpener {
    public static void openBookSelector(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null) {
            mc.m_91152_(new BookSelectorScreen());
            player.m_5496_(SoundEvents.f_12490_.get(), 0.4f, 1.5f);
        }
    }
}
