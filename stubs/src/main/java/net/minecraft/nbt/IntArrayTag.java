// Stand-in for Minecraft 1.20.1's IntArrayTag (host stub), also standing in for ByteArrayTag and
// LongArrayTag (ids 11, 7, 12): keeps the count and raw payload, so a file reads and writes back.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntArrayTag implements Tag {
    private final byte id;
    private final int count;
    private final byte[] payload;

    IntArrayTag(byte id, int count, byte[] payload) {
        this.id = id;
        this.count = count;
        this.payload = payload;
    }

    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(count);
        out.write(payload);
    }

    @Override public byte m_7060_() { return id; }
}
