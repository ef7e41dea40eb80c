// Stand-in for Minecraft 1.20.1's StringTag (host stub).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /**
     * A null value is accepted here, whereas the game's valueOf throws on it.
     */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public byte m_7060_() { return 8; }

    /** getAsString */
    public String m_7916_() { return value; }
}
