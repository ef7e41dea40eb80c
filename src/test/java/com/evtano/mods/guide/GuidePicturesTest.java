/*
 * Renders guide elements straight into an off-screen GuiGraphics, without a screen, and checks the
 * drawn text and textures. The test files are generated on the spot: a two-frame GIF written with
 * ImageIO's GIF writer, with its own position and delay per frame, and gzipped NBT structures
 * written tag by tag. draw renders an element at a fixed place and texts collects its strings.
 * clickOn clicks one pixel inside a drawn text and renders again. The host boots on a temporary
 * folder, and the "pics" book lives under it.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtano.mods.guide.media.gif.AnimatedGif;
import com.evtano.mods.guide.util.GuideRl;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Host;

class GuidePicturesTest {
    /**
     * The name of the GIF writer's native metadata format. Both getAsTree and setFromTree need it.
     */
    private static final String GIF_META = "javax_imageio_gif_image_1.0";
    private static Host host;
    private static Path book;

    @BeforeAll
    static void boot(@TempDir Path dir) throws Exception {
        host = Host.boot(dir, null);
        book = dir.resolve("config/guide/books/pics");
    }

    @AfterAll
    static void close() {
        host.close();
    }

    @Test
    void gifFramesAdvanceByTheirOwnDelays() throws Exception {
        Path file = book.resolve("textures/two.gif");
        Files.createDirectories(file.getParent());
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            w.setOutput(out);
            w.prepareWriteSequence(null);
            gifFrame(w, 0xFF0000, 2, 0, 10);   // 2 x 2 red, 100 ms
            gifFrame(w, 0x0000FF, 1, 1, 30);   // 1 x 1 blue at (1, 1), 300 ms
            w.endWriteSequence();
        }
        // The GIF is loaded by namespace and path inside the pics book.
        AnimatedGif gif = new AnimatedGif();
        gif.load(GuideRl.of("pics", "textures/two.gif"));
        assertEquals(2, gif.getFrameCount());
        // 250 ms have passed, which is more than frame 0's 100 ms delay, so the tick moves to
        // frame 1.
        gif.setLastTime(System.currentTimeMillis() - 250);
        gif.tick();
        assertEquals(1, gif.getCurrentFrame());
        // The second frame is drawn over the first on the full canvas
        BufferedImage tex = ((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(gif.getTextureLocation())).m_117991_().image();
        // The second frame covers only (1, 1), so (0, 0) keeps the first frame's red.
        assertEquals(0xFFFF0000, tex.getRGB(0, 0));
        assertEquals(0xFF0000FF, tex.getRGB(1, 1));
        // 250 ms is less than frame 1's 300 ms delay, so the frame stays.
        gif.setLastTime(System.currentTimeMillis() - 250);
        gif.tick();
        assertEquals(1, gif.getCurrentFrame());
        // 350 ms is more than 300 ms, so the animation wraps back to frame 0.
        gif.setLastTime(System.currentTimeMillis() - 350);
        gif.tick();
        assertEquals(0, gif.getCurrentFrame());
    }

    /**
     * Writes one size × size frame of a single color, placed at (at, at). delayTime is in
     * hundredths of a second, as GIF defines it, so 10 gives 100 ms.
     */
    private static void gifFrame(ImageWriter w, int rgb, int size, int at, int delay) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // i % size is the column and i / size is the row.
        for (int i = 0; i < size * size; i++) img.setRGB(i % size, i / size, rgb);
        IIOMetadata meta = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(GIF_META);
        IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
        desc.setAttribute("imageLeftPosition", "" + at);
        desc.setAttribute("imageTopPosition", "" + at);
        ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "" + delay);
        // The edited tree has to be written back, or the default position and delay would be kept.
        meta.setFromTree(GIF_META, root);
        w.writeToSequence(new IIOImage(img, null, meta), null);
    }

    @Test
    void structureLayersStepWithinTheActiveTab() throws Exception {
        // house: 2 layers; barn: 3 layers
        structure("house", new int[] {2, 2, 1}, new String[] {"minecraft:stone", "minecraft:oak_planks"}, new int[][] {{0, 0, 0, 0}, {1, 1, 0, 1}});
        structure("barn", new int[] {1, 3, 1}, new String[] {"minecraft:glass"}, new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 2, 0, 0}});
        // The "| House" part titles the first tab. The added barn tab has no title, so it shows
        // its file's stem, "barn".
        GuideStructureViewer viewer = (GuideStructureViewer) GuideElement.parse("pics", "@structure: structures/house.nbt | House");
        viewer.addTab("structures/barn.nbt");
        // The drawn order is the tab titles, then "<", the layer label and ">", which is why index
        // 3 is the label.
        assertEquals(List.of("House", "barn", "<", "Layer 1 / 2", ">"), texts(draw(viewer)));
        assertEquals("Layer 2 / 2", clickOn(viewer, ">").get(3));
        // Pressing ">" on the last layer leaves it at 2 / 2. It does not wrap.
        assertEquals("Layer 2 / 2", clickOn(viewer, ">").get(3));
        assertEquals("Layer 1 / 2", clickOn(viewer, "<").get(3));
        // Switching tabs starts the new tab at layer 1.
        assertEquals("Layer 1 / 3", clickOn(viewer, "barn").get(3));
        assertEquals("Layer 2 / 3", clickOn(viewer, ">").get(3));
    }

    /** Clicks where the text was drawn, and returns the texts drawn next. */
    private static List<String> clickOn(GuideElement e, String text) {
        GuiGraphics.DrawnText t = draw(e).drawnText().stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
        // Clicks one pixel inside the text with a no-op file callback. The click must report that
        // it was handled.
        assertTrue(e.click(t.x() + 1, t.y() + 1, file -> {}));
        return texts(draw(e));
    }

    /**
     * Writes a gzipped NBT root compound (tag 10, empty name) holding "size" as three ints, a
     * "palette" of compounds with a string (tag 8) "Name", and "blocks" whose compounds hold "pos"
     * and an int (tag 3) "state" that indexes the palette. Each compound ends with tag 0. For
     * example, house block {1, 1, 0, 1} is oak_planks at (1, 1, 0).
     */
    private static void structure(String name, int[] size, String[] palette, int[][] blocks) throws IOException {
        Path file = book.resolve("structures/" + name + ".nbt");
        Files.createDirectories(file.getParent());
        try (DataOutputStream o = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            o.writeByte(10);
            o.writeUTF("");
            ints(o, "size", size[0], size[1], size[2]);
            list(o, "palette", 10, palette.length);
            for (String p : palette) {
                o.writeByte(8);
                o.writeUTF("Name");
                o.writeUTF(p);
                o.writeByte(0);
            }
            list(o, "blocks", 10, blocks.length);
            for (int[] b : blocks) {
                ints(o, "pos", b[0], b[1], b[2]);
                o.writeByte(3);
                o.writeUTF("state");
                o.writeInt(b[3]);
                o.writeByte(0);
            }
            o.writeByte(0);
        }
    }

    /**
     * The NBT list header: tag 9, the name, the element tag type and the element count.
     */
    private static void list(DataOutputStream o, String name, int type, int size) throws IOException {
        o.writeByte(9);
        o.writeUTF(name);
        o.writeByte(type);
        o.writeInt(size);
    }

    /**
     * An NBT list of int tags (type 3) with the given values.
     */
    private static void ints(DataOutputStream o, String name, int... values) throws IOException {
        list(o, name, 3, values.length);
        for (int v : values) o.writeInt(v);
    }

    @Test
    void missingFilesItemsAndMobsGiveWarningLines() {
        // Each case pairs a markup line with the name that its warning must report as not found.
        String[][] cases = {{"@image: textures/nope.png 8 8", "textures/nope.png"}, {"@gif: textures/nope.gif", "textures/nope.gif"},
                {"@item: minecraft:nope 2", "minecraft:nope"}, {"@mob: minecraft:nope 20", "minecraft:nope"},
                {"@matrix_craft: minecraft:stick,minecraft:nope / , , / , , -> minecraft:torch", "minecraft:nope"}};
        for (String[] c : cases) {
            GuideElement e = GuideElement.parse("pics", c[0]);
            // A missing file, item or mob makes parse return a Warning element instead of the real
            // element.
            assertInstanceOf(GuideElement.Warning.class, e, c[0]);
            assertEquals(List.of("Not found: " + c[1]), texts(draw(e)));
        }
        // A structure tab whose file is missing shows the warning in its frame
        assertEquals(List.of("nope", "Not found: structures/nope.nbt"), texts(draw(GuideElement.parse("pics", "@structure: structures/nope.nbt"))));
    }

    private static GuiGraphics draw(GuideElement e) {
        // A 640 × 360 canvas. The element is drawn at (10, 10) with a width of 300.
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_(), 640, 360);
        e.render(g, 10, 10, 300, 0, 0);
        return g;
    }

    private static List<String> texts(GuiGraphics g) {
        return g.drawnText().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}
