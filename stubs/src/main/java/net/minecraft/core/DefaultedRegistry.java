// Stand-in for Minecraft 1.20.1's DefaultedRegistry (host stub): id -> entry in registration order;
// an unknown id gives the default entry; a tag names a list of entries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DefaultedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<Holder<T>>> tags = new HashMap<>();
    private final ResourceLocation defaultId;

    public DefaultedRegistry(String defaultId) { this.defaultId = new ResourceLocation(defaultId); }

    public void register(String id, T value) { byId.put(new ResourceLocation(id), value); }

    /**
     * Each id is looked up when the tag is built. An id not yet registered therefore adds the
     * default entry, and entries registered later never change the tag.
     */
    public void tag(String tag, String... ids) {
        List<Holder<T>> l = tags.computeIfAbsent(new ResourceLocation(tag), k -> new ArrayList<>());
        for (String id : ids) l.add(Holder.m_205709_(m_7745_(new ResourceLocation(id))));
    }

    /** get */
    public T m_7745_(ResourceLocation id) { return byId.getOrDefault(id, byId.get(defaultId)); }

    /** keySet */
    public Set<ResourceLocation> m_6566_() { return byId.keySet(); }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return defaultId;
    }

    /** getTagOrEmpty */
    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) { return tags.getOrDefault(tag.location(), List.of()); }
}
