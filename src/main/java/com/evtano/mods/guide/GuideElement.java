package com.evtano.mods.guide;

import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A picture or object line of a chapter (@image, @gif, @item, @inline_item, @matrix_craft, @mob,
 * @structure), laid out by the page: its height for a width, drawn at screen coordinates, and
 * clicked where it was last drawn.
 */
@OnlyIn(Dist.CLIENT)
public interface GuideElement {

    int height(int width);

    void render(GuiGraphics gui, int x, int y, int width, int mouseX, int mouseY);

    /** A click where the element was last drawn; true when it did something (tab, layer, chapter). */
    default boolean click(double mouseX, double mouseY, Consumer<String> openChapter) { return false; }

    /** The tooltip of what the mouse is over, drawn after the whole page. */
    default void renderTooltip(GuiGraphics gui, int mouseX, int mouseY) {}

    /**
     * The element for a directive line of the book, or null when the line is none of these.
     * @tab: lines are not elements: they go to {@link GuideStructureViewer#addTab} of the viewer
     * made by the @structure: line above them.
     */
    static GuideElement parse(String bookNamespace, String line) {
        String trimmed = line.trim();
        int colon = trimmed.indexOf(':');
        if (!trimmed.startsWith("@") || colon < 0) return null;
        String arg = trimmed.substring(colon + 1).trim();
        return switch (trimmed.substring(1, colon)) {
            case "image" -> GuidePicture.image(bookNamespace, arg);
            case "gif" -> GuidePicture.gif(bookNamespace, arg);
            case "item", "inline_item", "matrix_craft" -> GuideItems.parse(trimmed.substring(1, colon), arg);
            case "mob" -> GuideMob.parse(arg);
            case "structure" -> new GuideStructureViewer(bookNamespace, arg);
            default -> null;
        };
    }

    /** Stands for a line whose file, item or entity was not found, and names it. */
    record Warning(String missing) implements GuideElement {
        @Override
        public int height(int width) { return 12; }

        @Override
        public void render(GuiGraphics gui, int x, int y, int width, int mouseX, int mouseY) {
            Theme theme = ThemeManager.getInstance().getCurrent();
            gui.m_280509_(x, y, x + 2, y + 10, theme.warningTextSecondaryColor);
            gui.m_280056_(Minecraft.m_91087_().f_91062_, I18n.m_118938_("guide.warning.not_found", missing), x + 6, y + 1, theme.warningTextColor, false);
        }
    }
}
