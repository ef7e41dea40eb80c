// Stand-in for Minecraft 1.20.1's SoundInstance (host stub), with Forge's getStream.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** resolve: picks the Sound this instance plays */
    WeighedSoundEvents m_6775_(SoundManager manager);

    /** getSound */
    Sound m_5891_();

    /** isLooping */
    boolean m_7775_();

    /** isRelative */
    boolean m_7796_();

    /** getVolume */
    float m_7769_();

    /** Forge's: the stream a sound plays from. The host ships no vanilla sound files, so none by default. */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
        return CompletableFuture.completedFuture(null);
    }
}
