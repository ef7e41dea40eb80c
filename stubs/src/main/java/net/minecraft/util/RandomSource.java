// Stand-in for Minecraft 1.20.1's RandomSource (host stub): nothing in the host draws from it.
package net.minecraft.util;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() {
        return new RandomSource() {};
    }
}
