// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (host stub): a growable big-endian byte buffer
// with Minecraft's encodings (VarInt, UTF-8 strings with a VarInt length, NBT, byte arrays).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * Backed by a growable array rather than wrapping a Netty ByteBuf as the game's class does, so it
 * has only these few methods and no control over the reader or writer index.
 */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer, reader;

    public int readableBytes() { return writer - reader; }

    public void writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("[Host] read past the end of a packet");
        return data[reader++];
    }

    public void writeBytes(byte[] b) { for (byte x : b) writeByte(x); }

    public void readBytes(byte[] b) { for (int i = 0; i < b.length; i++) b[i] = readByte(); }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public void writeInt(int v) { for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s); }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public void writeLong(long v) { writeInt((int) (v >>> 32)); writeInt((int) v); }

    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        writeByte(v);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int s = 0; ; s += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << s;
            if ((b & 0x80) == 0) return v;
            if (s >= 28) throw new RuntimeException("VarInt too big");
        }
    }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] b) { m_130130_(b.length); writeBytes(b); return this; }

    /** readByteArray */
    public byte[] m_130052_() {
        int n = m_130242_();
        if (n > readableBytes()) throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed");
        byte[] b = new byte[n];
        readBytes(b);
        return b;
    }

    /** writeUtf (max 32767 characters) */
    public FriendlyByteBuf m_130070_(String s) {
        if (s.length() > 32767) throw new RuntimeException("String too big (was " + s.length() + " characters, max 32767)");
        return m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf */
    public String m_130277_() { return new String(m_130052_(), StandardCharsets.UTF_8); }

    /** writeNbt: a null tag is the single end byte. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) { writeByte(0); return this; }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            NbtIo.m_128941_(tag, new DataOutputStream(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        writeBytes(out.toByteArray());
        return this;
    }

    /** readNbt */
    public CompoundTag m_130260_() {
        // Unlike the game, whose readNbt caps a compound at 2097152 bytes through an accounter,
        // this reads a compound of any size.
        if (data[reader] == 0) { reader++; return null; }
        ByteArrayInputStream in = new ByteArrayInputStream(data, reader, writer - reader);
        try {
            CompoundTag tag = NbtIo.m_128928_(new DataInputStream(in));
            reader = writer - in.available();
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
