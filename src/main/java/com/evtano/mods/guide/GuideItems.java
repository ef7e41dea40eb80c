/*
 * Turns @item:, @inline_item: and @matrix_craft: arguments into elements that draw item stacks, or
 * into a Warning naming an id with no item. Each render clears zones and lets the subclass draw,
 * so zones hold only the icons of the last frame. click and renderTooltip hit-test those zones in
 * screen coordinates, and a click looks the item up in GuideNavigator's item-to-chapter map. Line
 * draws one stack beside text; CraftGrid draws nine slots and a result.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.GuideModels.ClickableItemZone;
import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;
import com.evtano.mods.guide.util.GuideRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * An element that draws item icons. Each icon drawn is a ClickableItemZone: hovering shows the
 * item's tooltip, and a click opens the chapter that @bind: / @bind_tag: bound to the item.
 */
@OnlyIn(Dist.CLIENT)
public abstract class GuideItems implements GuideElement {
    protected final List<ClickableItemZone> zones = new ArrayList<>();

    /** "@item: id [COUNT]", "@inline_item: id text", "@matrix_craft: a,b,c / d,e,f / g,h,i -> result". */
    static GuideElement parse(String directive, String arg) {
        if (directive.equals("matrix_craft")) {
            // Only the first "->" splits; with none, sides has a single part and the result id
            // below is empty.
            String[] sides = arg.split("->", 2);
            ItemStack[] grid = new ItemStack[9];
            String[] rows = sides[0].split("/");
            for (int r = 0; r < 3; r++) {
                // Missing rows or cells become empty ids, so a grid of two rows leaves its third
                // row empty instead of failing.
                String[] cells = r < rows.length ? rows[r].split(",") : new String[0];
                for (int c = 0; c < 3; c++) {
                    String id = c < cells.length ? cells[c].trim() : "";
                    // Empty cells are blank or air
                    grid[r * 3 + c] = id.isEmpty() || id.equals("air") || id.equals("minecraft:air") ? ItemStack.f_41583_ : stack(id, 1);
                    // The first unknown id ends parsing, and the whole line becomes one Warning
                    // naming that id.
                    if (grid[r * 3 + c] == null) return new Warning(id);
                }
            }
            // "a,b / c,d -> minecraft:stick 4" gives result ["minecraft:stick", "4"], so the
            // result stack has a count of 4.
            String[] result = sides.length > 1 ? sides[1].trim().split("\\s+") : new String[] {""};
            ItemStack out = stack(result[0], count(result));
            return out == null ? new Warning(result[0]) : new CraftGrid(grid, out);
        }
        // The id, then the rest: the count for @item:, the shown text for @inline_item:.
        String[] args = arg.split("\\s+", 2);
        boolean inline = directive.equals("inline_item");
        // An inline item is always a single stack, since its second word is text.
        ItemStack stack = stack(args[0], inline ? 1 : count(args));
        if (stack == null) return new Warning(args[0]);
        // With no text given, @inline_item: shows the same text as @item:.
        return new Line(stack, inline && args.length > 1 ? args[1] : stack.m_41786_().getString(), inline);
    }

    /** The stack of the item with that id, or null when there is no such item. */
    private static ItemStack stack(String id, int count) {
        // itemOrAir gives air for an unknown id, so air is read as not found; this is why the grid
        // parser turns air ids into empty cells itself.
        Item item = GuideRegistry.itemOrAir(ResourceLocation.m_135820_(id));
        return item == Items.f_41852_ ? null : new ItemStack(item, count);
    }

    private static int count(String[] args) {
        // Only a run of digits counts, so "x5" or "-1" give 1; a digit run too large for an int
        // makes parseInt throw.
        return args.length > 1 && args[1].trim().matches("\\d+") ? Integer.parseInt(args[1].trim()) : 1;
    }

    /** The chapter file bound to the stack's item, or null. */
    static String boundChapter(ItemStack stack) {
        // Same lock GuideNavigator holds while it clears and refills the map, so a lookup never
        // sees it half built.
        synchronized (GuideNavigator.itemToChapterMap) {
            return GuideNavigator.itemToChapterMap.get(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        }
    }

    @Override
    public final void render(GuiGraphics gui, int x, int y, int width, int mouseX, int mouseY) {
        // Zones are rebuilt on each draw so they follow scrolling; before the first draw there are
        // none and clicks do nothing.
        zones.clear();
        draw(gui, Minecraft.m_91087_().f_91062_, ThemeManager.getInstance().getCurrent(), x, y, width);
    }

    protected abstract void draw(GuiGraphics gui, Font font, Theme theme, int x, int y, int width);

    /** Draws the icon with its count, and keeps it as a zone width wide. */
    protected void drawItem(GuiGraphics gui, Font font, ItemStack stack, int x, int y, int width) {
        // An empty stack, such as a blank grid cell, gets no icon and no zone.
        if (stack.m_41619_()) return;
        gui.m_280480_(stack, x, y);
        gui.m_280370_(font, stack, x, y);
        zones.add(new ClickableItemZone(x, y, width, 16, stack));
    }

    private ItemStack stackAt(double mouseX, double mouseY) {
        for (ClickableItemZone z : zones) {
            // The first zone holding the point wins; left and top edges are inside, right and
            // bottom outside.
            if (mouseX >= z.x() && mouseX < z.x() + z.width() && mouseY >= z.y() && mouseY < z.y() + z.height()) return z.stack();
        }
        return null;
    }

    @Override
    public boolean click(double mouseX, double mouseY, Consumer<String> openChapter) {
        ItemStack stack = stackAt(mouseX, mouseY);
        String chapter = stack == null ? null : boundChapter(stack);
        // False when nothing is bound, so the page can still try its other click handlers.
        if (chapter == null) return false;
        openChapter.accept(chapter);
        return true;
    }

    @Override
    public void renderTooltip(GuiGraphics gui, int mouseX, int mouseY) {
        ItemStack stack = stackAt(mouseX, mouseY);
        if (stack != null) gui.m_280153_(Minecraft.m_91087_().f_91062_, stack, mouseX, mouseY);
    }

    /** "@item:" an icon with its count and the item's name; "@inline_item:" an icon and text in a box. */
    static class Line extends GuideItems {
        private final ItemStack stack;
        private final String text;
        private final boolean inline;

        Line(ItemStack stack, String text, boolean inline) {
            this.stack = stack;
            this.text = text;
            this.inline = inline;
        }

        @Override
        public int height(int width) { return 20; }

        @Override
        protected void draw(GuiGraphics gui, Font font, Theme theme, int x, int y, int width) {
            // Box width is 24 plus the text width; the zone is w - 2 wide, so hovering or clicking
            // the text counts as the item too.
            int w = 24 + font.m_92895_(text);
            if (inline) {
                gui.m_280509_(x, y, x + w, y + 20, theme.inlineItemBackgroundColor);
                gui.m_280637_(x, y, w, 20, theme.inlineItemBorderColor);
            }
            drawItem(gui, font, stack, x + 2, y + 2, w - 2);
            gui.m_280056_(font, text, x + 21, y + 6, inline ? theme.inlineItemTextColor : theme.textColor, false);
        }
    }

    /** "@matrix_craft:" a 3 x 3 crafting grid, an arrow and the result. */
    static class CraftGrid extends GuideItems {
        private final ItemStack[] grid;
        private final ItemStack result;

        CraftGrid(ItemStack[] grid, ItemStack result) {
            this.grid = grid;
            this.result = result;
        }

        @Override
        public int height(int width) { return 56; }

        @Override
        protected void draw(GuiGraphics gui, Font font, Theme theme, int x, int y, int width) {
            // Slots are 18 apart: the middle cell (4) lands at x + 19, y + 19, and the last ends
            // at x + 55, inside the height of 56.
            for (int i = 0; i < 9; i++) slot(gui, font, theme, grid[i], x + 1 + i % 3 * 18, y + 1 + i / 3 * 18);
            gui.m_280056_(font, "→", x + 62, y + 24, theme.textColor, false);
            // y + 19 puts the result level with the middle row.
            slot(gui, font, theme, result, x + 76, y + 19);
        }

        private void slot(GuiGraphics gui, Font font, Theme theme, ItemStack stack, int x, int y) {
            gui.m_280509_(x, y, x + 18, y + 18, theme.inlineItemBackgroundColor);
            gui.m_280637_(x, y, 18, 18, theme.inlineItemBorderColor);
            // Zones inside slots are only the 16-pixel icon.
            drawItem(gui, font, stack, x + 1, y + 1, 16);
        }
    }
}
