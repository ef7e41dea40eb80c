// Stand-in for Minecraft 1.20.1's MusicManager (host stub): the host plays no game music of its own.
package net.minecraft.client.sounds;

public class MusicManager {
    /** stopPlaying: nothing of the game's is playing here */
    public void m_120186_() {
    }
}
