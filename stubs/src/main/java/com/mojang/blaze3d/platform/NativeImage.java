// Stand-in for Minecraft 1.20.1's NativeImage (host stub): pixels in an ARGB BufferedImage, read from
// any image ImageIO knows; pixel get/set speak ABGR like the game's.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Could not load image: unknown format");
        NativeImage out = new NativeImage(read.getWidth(), read.getHeight(), false);
        out.image.createGraphics().drawImage(read, 0, 0, null);
        return out;
    }

    public static NativeImage read(InputStream in) throws IOException {
        return m_85058_(in);
    }

    public int m_84982_() {
        return image.getWidth();
    }

    public int m_85084_() {
        return image.getHeight();
    }

    public void m_84988_(int x, int y, int abgr) {
        image.setRGB(x, y, swapRedBlue(abgr));
    }

    private static int swapRedBlue(int c) {
        return c & 0xFF00FF00 | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
    }

    /** The pixels as the host paints them (GuiGraphics blits). */
    public BufferedImage image() {
        return image;
    }

    @Override
    public void close() {
    }
}
