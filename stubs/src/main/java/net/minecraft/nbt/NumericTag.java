// Stand-in for Minecraft 1.20.1's NumericTag (host stub): one class for the byte, short, int,
// long, float and double tags (ids 1-6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    public NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public byte m_7060_() { return id; }

    /** getAsInt */
    public int m_7047_() { return value.intValue(); }

    /** getAsByte */
    public byte m_7063_() { return value.byteValue(); }
}
