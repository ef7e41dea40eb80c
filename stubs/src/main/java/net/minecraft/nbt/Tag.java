// Stand-in for Minecraft 1.20.1's Tag (host stub): an NBT value with its type id and binary payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** write: the payload only, as in the NBT format. */
    void m_6434_(DataOutput out) throws IOException;

    /** getId */
    byte m_7060_();
}
