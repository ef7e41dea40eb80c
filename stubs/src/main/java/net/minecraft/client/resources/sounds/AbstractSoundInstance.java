// Stand-in for Minecraft 1.20.1's AbstractSoundInstance (host stub): a sound event played with a
// volume, pitch and loop flag.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound f_119570_;
    protected final SoundSource f_119571_;
    protected final ResourceLocation f_119572_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected boolean f_119578_;
    protected int f_119579_;
    protected boolean f_119582_;
    protected final RandomSource f_235065_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.f_119572_ = event.m_11660_();
        this.f_119571_ = source;
        this.f_235065_ = random;
    }

    /** resolve: the host has no sounds.json, so an event is one sound of its own name */
    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        f_119570_ = new Sound(f_119572_.toString(), ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F),
            1, Sound.Type.SOUND_EVENT, false, false, 16);
        return new WeighedSoundEvents(f_119572_, null);
    }

    @Override
    public Sound m_5891_() {
        return f_119570_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public boolean m_7796_() {
        return f_119582_;
    }

    @Override
    public float m_7769_() {
        return f_119573_;
    }
}
