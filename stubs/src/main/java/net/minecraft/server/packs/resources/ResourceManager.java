// Stand-in for Minecraft 1.20.1's ResourceManager (host stub): resources are the classpath's
// assets/<namespace>/<path> files.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /** getResource */
    public Optional<Resource> m_213713_(ResourceLocation loc) {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + loc.m_135827_() + "/" + loc.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
