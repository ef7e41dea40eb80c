/*
 * Loads the file of an @image: or @gif: line when the line is parsed and draws it centred in the
 * page. image() reads it through the content provider, registers it as a dynamic texture under a
 * guide:dynamic/image path built from the book and file, and keeps its pixel size; gif() leaves
 * loading to AnimatedGif, which render advances on each draw. Any failure is logged and gives a
 * Warning naming the file.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.media.gif.AnimatedGif;
import com.evtano.mods.guide.util.GuideRl;
import com.evtano.mods.guide.util.ImageUtils;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * "@image: textures/x.png [W H]" and "@gif: textures/gifs/x.gif [W H]": a picture from the book's
 * files at its own size or W x H, scaled down to the page width and centred.
 */
@OnlyIn(Dist.CLIENT)
public class GuidePicture implements GuideElement {
    private static final Logger LOGGER = LogManager.getLogger();

    private final ResourceLocation texture;
    private final AnimatedGif gif;
    private final int textureWidth, textureHeight, width, height;

    private GuidePicture(ResourceLocation texture, AnimatedGif gif, int textureWidth, int textureHeight, String[] args) {
        this.texture = texture;
        this.gif = gif;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        // Both W and H have to be digits; with one alone, or none, the picture keeps its own size.
        boolean sized = args.length >= 3 && args[1].matches("\\d+") && args[2].matches("\\d+");
        this.width = sized ? Integer.parseInt(args[1]) : textureWidth;
        this.height = sized ? Integer.parseInt(args[2]) : textureHeight;
    }

    static GuideElement image(String namespace, String arg) {
        String[] args = arg.split("\\s+");
        try {
            ResourceLocation file = GuideRl.of(namespace, args[0]);
            NativeImage image;
            try (InputStream in = GuideContentProviders.get().openStream(file)) {
                image = ImageUtils.readNativeImage(in);
            }
            // Keyed by book namespace and path, so two books with the same file name get separate
            // textures.
            ResourceLocation texture = GuideRl.of("guide", "dynamic/image/" + namespace + "/" + args[0]);
            int w = image.m_84982_(), h = image.m_85084_();
            Minecraft.m_91087_().m_91097_().m_118495_(texture, new DynamicTexture(image));
            return new GuidePicture(texture, null, w, h, args);
        } catch (Exception e) {
            LOGGER.warn("[Guide] Image {} of {} not loaded: {}", args[0], namespace, e.toString());
            return new Warning(args[0]);
        }
    }

    static GuideElement gif(String namespace, String arg) {
        String[] args = arg.split("\\s+");
        AnimatedGif gif = new AnimatedGif();
        try {
            gif.load(GuideRl.of(namespace, args[0]));
        } catch (Exception e) {
            LOGGER.warn("[Guide] GIF {} of {} not loaded: {}", args[0], namespace, e.toString());
        }
        // A load exception is only logged; isLoaded alone decides between the picture and a
        // Warning.
        return gif.isLoaded() ? new GuidePicture(null, gif, gif.getWidth(), gif.getHeight(), args) : new Warning(args[0]);
    }

    @Override
    public int height(int pageWidth) {
        // Only pictures wider than the page shrink, keeping their aspect: 300 x 150 on a page 200
        // wide gives 150 * 200 / 300 = 100 high.
        return width > pageWidth ? height * pageWidth / width : height;
    }

    @Override
    public void render(GuiGraphics gui, int x, int y, int pageWidth, int mouseX, int mouseY) {
        if (gif != null) gif.tick();
        // A narrower picture is centred by the x offset; the whole texture is fitted into w by the
        // scaled height.
        int w = Math.min(width, pageWidth);
        gui.m_280411_(gif != null ? gif.getTextureLocation() : texture, x + (pageWidth - w) / 2, y, w, height(pageWidth),
                0, 0, textureWidth, textureHeight, textureWidth, textureHeight);
    }
}
