// Stand-in for Minecraft 1.20.1's ListTag (host stub): a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public void add(int i, Tag t) {
        type = t.m_7060_();
        list.add(i, t);
    }

    @Override public Tag remove(int i) { return list.remove(i); }

    /** getCompound: an empty compound when the element is not one. */
    public CompoundTag m_128728_(int i) {
        return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt */
    public int m_128763_(int i) { return i < size() && get(i) instanceof NumericTag n ? n.m_7047_() : 0; }

    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    @Override public byte m_7060_() { return 9; }
}
