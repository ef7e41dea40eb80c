// Stand-in for Minecraft 1.20.1's TextureManager (host stub): registered textures by location; an
// unknown location is loaded once from the classpath PNG assets/<namespace>/<path>, if there is one.
package net.minecraft.client.renderer.texture;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture old = textures.remove(location);
        if (old != null) old.close();
    }

    /** bindForSetup: no GPU, nothing to bind */
    public void m_174784_(ResourceLocation location) { }

    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.computeIfAbsent(location, loc -> {
            String path = "assets/" + loc.m_135827_() + "/" + loc.m_135815_();
            try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? null : new DynamicTexture(NativeImage.m_85058_(in));
            } catch (Exception e) {
                return null;
            }
        });
    }
}
