package com.evtano.mods.guide.media.gif;

import com.evtano.mods.guide.content.GuideContentProvider;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.util.GuideRl;
import com.evtano.mods.guide.util.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

/**
 * An animated GIF drawn as a texture. Every frame is composited onto the full canvas when loaded;
 * tick() steps through the frames by each frame's own delay. Instances of one file share one
 * texture (the effects make a new instance per particle), so the last upload of that file shows.
 */
@OnlyIn(Dist.CLIENT)
public class AnimatedGif {
    private static final Logger LOGGER = LogManager.getLogger();
    /** Texture location -> its texture and the frame last uploaded to it. */
    private static final Map<ResourceLocation, Object[]> TEXTURES = new HashMap<>();

    private final List<int[]> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int width, height, current;
    private long lastTime;
    private ResourceLocation textureLocation;

    /**
     * Reads the GIF from the content provider (a book's files), else from the mod's assets
     * (assets/&lt;ns&gt;/&lt;path&gt; on the classpath). A GIF that cannot be read leaves this unloaded.
     */
    public void load(ResourceLocation location) {
        frames.clear();
        delays.clear();
        current = 0;
        try (InputStream in = open(location); ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(iis);
            Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            BufferedImage canvas = null;
            for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                BufferedImage img = reader.read(i);
                Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node desc = child(meta, "ImageDescriptor"), control = child(meta, "GraphicControlExtension");
                if (canvas == null) {
                    // A logical screen of 0 x 0 falls back to the first frame's size
                    int w = attr(screen, "logicalScreenWidth"), h = attr(screen, "logicalScreenHeight");
                    canvas = new BufferedImage(w > 0 ? w : img.getWidth(), h > 0 ? h : img.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    width = canvas.getWidth();
                    height = canvas.getHeight();
                }
                int left = attr(desc, "imageLeftPosition"), top = attr(desc, "imageTopPosition");
                String disposal = control == null ? "none" : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
                int[] before = disposal.equals("restoreToPrevious") ? pixels(canvas) : null;
                Graphics2D g = canvas.createGraphics();
                g.drawImage(img, left, top, null);
                frames.add(pixels(canvas));
                // Delays are in hundredths of a second; 0 (unset) plays at 10 frames a second
                int delay = attr(control, "delayTime");
                delays.add(delay > 0 ? delay * 10 : 100);
                if (before != null) {
                    canvas.setRGB(0, 0, width, height, before, 0, width);
                } else if (disposal.equals("restoreToBackgroundColor")) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(left, top, img.getWidth(), img.getHeight());
                }
                g.dispose();
            }
            reader.dispose();
        } catch (Exception e) {
            LOGGER.warn("[Guide] Failed to load GIF {}: {}", location, e.toString());
            frames.clear();
            delays.clear();
            return;
        }
        if (frames.isEmpty()) return;
        textureLocation = GuideRl.of("guide", "dynamic/gif/" + location.m_135827_() + "/" + location.m_135815_());
        lastTime = System.currentTimeMillis();
        uploadTexture();
    }

    private static InputStream open(ResourceLocation location) throws IOException {
        GuideContentProvider provider = GuideContentProviders.get();
        if (provider.exists(location)) return provider.openStream(location);
        InputStream in = AnimatedGif.class.getResourceAsStream("/assets/" + location.m_135827_() + "/" + location.m_135815_());
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    }

    private static Node child(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) return n;
        }
        return null;
    }

    private static int attr(Node node, String name) {
        Node a = node == null ? null : node.getAttributes().getNamedItem(name);
        return a == null ? 0 : Integer.parseInt(a.getNodeValue());
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    public boolean isLoaded() { return !frames.isEmpty(); }

    public int getFrameCount() { return frames.size(); }

    public int getCurrentFrame() { return current; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public ResourceLocation getTextureLocation() { return textureLocation; }

    /** Shows frame i now; its delay counts from the last advance (or setLastTime). */
    public void setFrame(int i) {
        if (frames.isEmpty()) return;
        current = Math.floorMod(i, frames.size());
        uploadTexture();
    }

    /** The time (System.currentTimeMillis) the current frame started; a later time holds it longer. */
    public void setLastTime(long time) { lastTime = time; }

    /** Moves on by as many frames as their delays fit into the real time passed since the last advance. */
    public void tick() {
        if (frames.size() < 2) return;
        long now = System.currentTimeMillis();
        int start = current;
        while (now - lastTime >= delays.get(current)) {
            lastTime += delays.get(current);
            current = (current + 1) % frames.size();
        }
        if (current != start) uploadTexture();
    }

    /** Puts the current frame into the texture (registered with the texture manager on first use). */
    public void uploadTexture() {
        if (frames.isEmpty()) return;
        int[] frame = frames.get(current);
        Object[] slot = TEXTURES.computeIfAbsent(textureLocation, k -> new Object[2]);
        if (slot[1] == frame) return;
        slot[0] = ImageUtils.uploadArgb((DynamicTexture) slot[0], textureLocation, frame, width, height);
        slot[1] = frame;
    }
}
