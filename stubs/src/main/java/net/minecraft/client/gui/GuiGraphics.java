// Stand-in for Minecraft 1.20.1's GuiGraphics (host stub): paints fills, outlines, gradients, text,
// texture blits, item squares and tooltips into an ARGB image (black like an empty window), through
// the pose (translate, scale, Z turns), the scissor stack and the shader colour, and records each
// visible text with its place.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** A text the screen drew where it can be seen: plain text, its top-left on screen, its colour. */
    public record DrawnText(String text, int x, int y, int color, boolean strikethrough) {}

    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final Minecraft minecraft;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.setFont(AWT_FONT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** The texts drawn so far, in drawing order. */
    public List<DrawnText> drawnText() {
        return texts;
    }

    public void writePng(Path file) throws IOException {
        ImageIO.write(image, "PNG", file.toFile());
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /**
     * Empty here; the game's flush draws the buffered render batches at this point.
     */
    public void m_280262_() {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Graphics2D gr = prepare(color);
        gr.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Graphics2D gr = prepare(0);
        gr.setPaint(new GradientPaint(0, y1, tinted(colorFrom), 0, y2, tinted(colorTo)));
        gr.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        Rectangle top = scissors.peek();
        scissors.push(top == null ? r : top.intersection(r));
        applyClip();
    }

    public void m_280618_() {
        // An empty stack throws NoSuchElementException here, where the game's scissor stack throws
        // IllegalStateException.
        scissors.pop();
        applyClip();
    }

    // --- text ---

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : drawGlyphs(Font.glyphs(text), x, y, color, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawGlyphs(Font.glyphs(text), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawGlyphs(Font.glyphs(text), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        tooltip(List.of(Font.glyphs(text)), mouseX, mouseY);
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is shown; the game's method shows the item's full tooltip lines and
        // its tooltip image.
        tooltip(List.of(Font.glyphs(stack.m_41786_())), mouseX, mouseY);
    }

    // --- textures and items ---

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws the (u, v, regionWidth, regionHeight) part of a textureWidth x textureHeight texture
     *  into the rectangle; the texture's real pixel size may differ, so the region is scaled to it. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        AbstractTexture tex = minecraft.m_91097_().m_118506_(texture);
        // A texture that is not a DynamicTexture with pixels is skipped here, while the game draws
        // any texture it can bind.
        if (!(tex instanceof DynamicTexture dynamic) || dynamic.m_117991_() == null) return;
        BufferedImage src = dynamic.m_117991_().image();
        double sx = src.getWidth() / (double) textureWidth, sy = src.getHeight() / (double) textureHeight;
        Graphics2D gr = prepare(0);
        // Only the alpha of the shader colour applies to blits here; the game's shader also
        // multiplies the red, green and blue.
        gr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, RenderSystem.getShaderColor()[3]))));
        gr.drawImage(src, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + regionWidth) * sx), (int) Math.round((v + regionHeight) * sy), null);
        gr.setComposite(AlphaComposite.SrcOver);
    }

    /** An item is a 16 x 16 square in a colour taken from its registry id. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        int rgb = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).hashCode() & 0xFFFFFF;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        m_280637_(x, y, 16, 16, 0xFF000000);
    }

    /** The stack's count, when not 1, at the item's bottom right. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // No durability bar or cooldown overlay is drawn; the game's method draws those too.
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        m_280056_(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFF, true);
    }

    // --- painting ---

    private Graphics2D prepare(int color) {
        g.setTransform(pose.m_85850_().transform());
        g.setColor(tinted(color));
        return g;
    }

    private void applyClip() {
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setClip(scissors.peek());
    }

    private static Color tinted(int argb) {
        float[] c = RenderSystem.getShaderColor();
        int a = clamp((argb >>> 24) * c[3]), r = clamp((argb >> 16 & 255) * c[0]);
        int gr = clamp((argb >> 8 & 255) * c[1]), b = clamp((argb & 255) * c[2]);
        return new Color(r, gr, b, a);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    private int drawGlyphs(List<Font.Glyph> glyphs, int x, int y, int color, boolean shadow) {
        // Text colours with no alpha byte are opaque, as the game's Font treats them.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) paintGlyphs(glyphs, x + 1, y + 1, color, true);
        paintGlyphs(glyphs, x, y, color, false);
        record(glyphs, x, y, color);
        return x + glyphs.size() * Font.CHAR_WIDTH + (shadow ? 1 : 0);
    }

    private void paintGlyphs(List<Font.Glyph> glyphs, int x, int y, int color, boolean dim) {
        for (int i = 0; i < glyphs.size(); i++) {
            Font.Glyph glyph = glyphs.get(i);
            TextColor own = glyph.style().m_131135_();
            int rgb = own != null ? own.m_131265_() : color & 0xFFFFFF;
            if (dim) rgb = (rgb & 0xFCFCFC) >> 2;
            Graphics2D gr = prepare(color & 0xFF000000 | rgb);
            int cx = x + i * Font.CHAR_WIDTH;
            String ch = new String(Character.toChars(glyph.cp()));
            gr.drawString(ch, cx, y + 7);
            if (glyph.style().m_131154_()) gr.drawString(ch, cx + 1, y + 7);
            if (glyph.style().m_131168_()) gr.fillRect(cx - 1, y + 4, Font.CHAR_WIDTH + 1, 1);
            if (glyph.style().m_131171_()) gr.fillRect(cx - 1, y + 8, Font.CHAR_WIDTH + 1, 1);
        }
    }

    /** Keeps a text that can be seen: not blank, not fully faded, and inside the screen and scissor. */
    private void record(List<Font.Glyph> glyphs, int x, int y, int color) {
        StringBuilder plain = new StringBuilder();
        boolean struck = false;
        for (Font.Glyph glyph : glyphs) {
            plain.appendCodePoint(glyph.cp());
            struck |= glyph.cp() != ' ' && glyph.style().m_131168_();
        }
        if (plain.toString().isBlank() || tinted(color).getAlpha() == 0) return;
        Rectangle box = pose.m_85850_().transform()
                .createTransformedShape(new Rectangle(x, y, glyphs.size() * Font.CHAR_WIDTH, 8)).getBounds();
        Rectangle visible = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        if (!scissors.isEmpty()) visible = visible.intersection(scissors.peek());
        if (!box.intersects(visible)) return;
        Point2D at = pose.m_85850_().transform().transform(new Point2D.Double(x, y), null);
        texts.add(new DrawnText(plain.toString(), (int) Math.round(at.getX()), (int) Math.round(at.getY()), color, struck));
    }

    /** Placed like the game's default tooltip: right of and above the mouse, kept on screen. */
    private void tooltip(List<List<Font.Glyph>> lines, int mouseX, int mouseY) {
        int w = 0;
        for (List<Font.Glyph> line : lines) w = Math.max(w, line.size() * Font.CHAR_WIDTH);
        int h = lines.size() == 1 ? 8 : lines.size() * 10;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w > image.getWidth()) x = Math.max(mouseX - 24 - w, 4);
        if (y + h + 3 > image.getHeight()) y = image.getHeight() - h - 3;
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        // The outline has one flat colour here; the game's tooltip border fades from this colour
        // at the top to 0x5028007F at the bottom.
        m_280637_(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) drawGlyphs(lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
    }
}
