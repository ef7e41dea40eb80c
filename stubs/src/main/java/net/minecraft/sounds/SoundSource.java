// Stand-in for Minecraft 1.20.1's SoundSource (host stub): the categories the mod plays in.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC
}
