// Stand-in for Minecraft 1.20.1's SoundEvents (host stub): the two events the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** MUSIC_DISC_PIGSTEP */
    public static final SoundEvent f_12145_ = SoundEvent.m_262824_(new ResourceLocation("music_disc.pigstep"));
    /** UI_BUTTON_CLICK, a holder as in 1.20.1 (Forge's Holder is a Supplier, hence get()) */
    public static final Holder.Reference<SoundEvent> f_12490_ =
        new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("ui.button.click")));
}
