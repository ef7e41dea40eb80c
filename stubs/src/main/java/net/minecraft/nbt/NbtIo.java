// Stand-in for Minecraft 1.20.1's NbtIo (host stub): the NBT binary format; gzipped files are read.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class NbtIo {
    /** readCompressed */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        try (DataInputStream d = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return m_128928_(d);
        }
    }

    /** read: a named root compound. */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) payload(id, in);
    }

    /** write: a root compound named "". */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    /**
     * Nesting has no depth limit here, unlike the game, which throws once compounds or lists nest
     * deeper than 512.
     */
    private static Tag payload(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new NumericTag(id, in.readByte());
            case 2: return new NumericTag(id, in.readShort());
            case 3: return new NumericTag(id, in.readInt());
            case 4: return new NumericTag(id, in.readLong());
            case 5: return new NumericTag(id, in.readFloat());
            case 6: return new NumericTag(id, in.readDouble());
            case 7: case 11: case 12: {
                int n = in.readInt();
                byte[] b = new byte[n * (id == 7 ? 1 : id == 11 ? 4 : 8)];
                in.readFully(b);
                return new IntArrayTag(id, n, b);
            }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(payload(type, in));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.m_128365_(key, payload(t, in));
                }
                return c;
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
