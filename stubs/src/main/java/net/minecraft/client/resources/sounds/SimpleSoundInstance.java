// Stand-in for Minecraft 1.20.1's SimpleSoundInstance (host stub): a one-shot sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent event, float volume, float pitch) {
        super(event, SoundSource.MASTER, SoundInstance.m_235150_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        // Unlike Minecraft's UI sounds, this stub stores no attenuation or position; it only marks
        // the sound relative.
        this.f_119582_ = true;
    }

    /** forUI */
    public static SimpleSoundInstance m_119752_(SoundEvent event, float pitch) {
        return m_119755_(event, pitch, 0.25F);
    }

    /** forUI */
    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, volume, pitch);
    }
}
