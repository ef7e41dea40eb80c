// Stand-in for Minecraft 1.20.1's DynamicTexture (host stub): a texture over a NativeImage that GuiGraphics blits from.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this(new NativeImage(width, height, useCalloc));
    }

    /** upload: no GPU; GuiGraphics reads the pixels as they are. */
    public void m_117985_() {
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
