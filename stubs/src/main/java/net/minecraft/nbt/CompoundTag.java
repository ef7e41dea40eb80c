// Stand-in for Minecraft 1.20.1's CompoundTag (host stub): named tags in insertion order, with the
// getters' real fallbacks (0, "", false, a new empty compound or list when missing).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** put */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    /** putBoolean */
    public void m_128379_(String key, boolean v) { tags.put(key, new NumericTag((byte) 1, v ? 1 : 0)); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** getBoolean */
    public boolean m_128471_(String key) { return tags.get(key) instanceof NumericTag n && n.m_7063_() != 0; }

    /** getInt */
    public int m_128451_(String key) { return tags.get(key) instanceof NumericTag n ? n.m_7047_() : 0; }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList(key, element type) */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == type) ? l : new ListTag();
    }

    @Override public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(0);
    }

    @Override public byte m_7060_() { return 10; }
}
