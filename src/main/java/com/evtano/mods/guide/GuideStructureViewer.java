package com.evtano.mods.guide;

import com.evtano.mods.guide.GuideModels.StructureTabEntry;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.util.GuideRegistry;
import com.evtano.mods.guide.util.GuideRl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * "@structure: structures/house.nbt [| Name]" with the "@tab: file [| Name]" lines after it: a tab
 * per structure file (a StructureTabEntry each), the blocks of one layer of the active one drawn as
 * item icons seen from above, and buttons that step through the layers. Every tab is read when
 * added, so the height (that of the deepest one) stays the same when the tab changes.
 */
@OnlyIn(Dist.CLIENT)
public class GuideStructureViewer extends GuideItems {
    private static final Logger LOGGER = LogManager.getLogger();

    private record Block(int x, int y, int z, ItemStack stack) {}

    private record Structure(int sizeX, int sizeY, int sizeZ, List<Block> blocks) {}

    private record Hit(int x, int y, int width, int height, Runnable action) {}

    private final String namespace;
    private final List<StructureTabEntry> tabs = new ArrayList<>();
    /** The structure of each tab; null where its file could not be read. */
    private final List<Structure> structures = new ArrayList<>();
    private final List<Hit> hits = new ArrayList<>();
    private int activeTab, layer;

    GuideStructureViewer(String namespace, String arg) {
        this.namespace = namespace;
        addTab(arg);
    }

    /** Adds the tab of a "@tab: structures/barn.nbt [| Name]" line (arg is what follows "@tab:"). */
    public void addTab(String arg) {
        String[] parts = arg.split("\\|", 2);
        String name = parts.length > 1 ? parts[1].trim() : "";
        StructureTabEntry tab = new StructureTabEntry(GuideRl.of(namespace, parts[0].trim()), name, !name.isEmpty());
        tabs.add(tab);
        structures.add(read(tab.location()));
    }

    /** The structure's size and blocks from its .nbt file, or null when it cannot be read. */
    private static Structure read(ResourceLocation file) {
        try (InputStream in = GuideContentProviders.get().openStream(file)) {
            CompoundTag nbt = NbtIo.m_128939_(in);
            ListTag size = nbt.m_128437_("size", 3), palette = nbt.m_128437_("palette", 10), list = nbt.m_128437_("blocks", 10);
            List<Block> blocks = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag block = list.m_128728_(i);
                ListTag pos = block.m_128437_("pos", 3);
                // Air and blocks that have no item of their own are left out
                Item item = GuideRegistry.itemOrAir(ResourceLocation.m_135820_(palette.m_128728_(block.m_128451_("state")).m_128461_("Name")));
                if (item != Items.f_41852_) blocks.add(new Block(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2), new ItemStack(item)));
            }
            return new Structure(size.m_128763_(0), size.m_128763_(1), size.m_128763_(2), blocks);
        } catch (Exception e) {
            LOGGER.warn("[Guide] Structure {} not loaded: {}", file, e.toString());
            return null;
        }
    }

    private void selectTab(int tab) {
        activeTab = tab;
        layer = 0;
    }

    private void stepLayer(int step) {
        layer = Math.max(0, Math.min(structures.get(activeTab).sizeY() - 1, layer + step));
    }

    private static String tabName(StructureTabEntry tab) {
        if (tab.hasCustomName()) return tab.tabName();
        String path = tab.location().m_135815_();
        String file = path.substring(path.lastIndexOf('/') + 1);
        return file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
    }

    /** The frame's height: the deepest tab's rows, or a warning line. */
    private int boxHeight() {
        int h = 14;
        for (Structure s : structures) if (s != null) h = Math.max(h, s.sizeZ() * 16 + 4);
        return h;
    }

    @Override
    public int height(int width) {
        return 13 + boxHeight() + 14;
    }

    @Override
    protected void draw(GuiGraphics gui, Font font, Theme theme, int x, int y, int width) {
        hits.clear();
        int tx = x;
        for (int i = 0; i < tabs.size(); i++) {
            String name = tabName(tabs.get(i));
            int w = font.m_92895_(name) + 8, tab = i;
            boolean active = i == activeTab;
            gui.m_280509_(tx, y, tx + w, y + 12, active ? theme.structureTabActiveBackgroundColor : theme.structureTabInactiveBackgroundColor);
            gui.m_280056_(font, name, tx + 4, y + 2, active ? theme.structureTabActiveTextColor : theme.structureTabInactiveTextColor, false);
            hits.add(new Hit(tx, y, w, 12, () -> selectTab(tab)));
            tx += w + 1;
        }
        int boxY = y + 13, boxHeight = boxHeight();
        gui.m_280637_(x, boxY, width, boxHeight, theme.structureFrameColor);
        Structure s = structures.get(activeTab);
        if (s == null) {
            new Warning(tabs.get(activeTab).location().m_135815_()).render(gui, x + 2, boxY + 1, width - 4, 0, 0);
            return;
        }
        int gridX = x + (width - s.sizeX() * 16) / 2;
        for (Block b : s.blocks()) {
            if (b.y() == layer) drawItem(gui, font, b.stack(), gridX + b.x() * 16, boxY + 2 + b.z() * 16, 16);
        }
        int lineY = boxY + boxHeight + 2;
        String text = I18n.m_118938_("guide.structure.layer", layer + 1, s.sizeY());
        button(gui, font, theme, "<", x, lineY, -1);
        gui.m_280056_(font, text, x + 16, lineY + 2, theme.structureLayerTextColor, false);
        button(gui, font, theme, ">", x + 20 + font.m_92895_(text), lineY, 1);
    }

    private void button(GuiGraphics gui, Font font, Theme theme, String label, int x, int y, int step) {
        gui.m_280509_(x, y, x + 12, y + 12, theme.buttonColor);
        gui.m_280056_(font, label, x + 3, y + 2, theme.textColor, false);
        hits.add(new Hit(x, y, 12, 12, () -> stepLayer(step)));
    }

    @Override
    public boolean click(double mouseX, double mouseY, Consumer<String> openChapter) {
        for (Hit h : hits) {
            if (mouseX >= h.x() && mouseX < h.x() + h.width() && mouseY >= h.y() && mouseY < h.y() + h.height()) {
                h.action().run();
                return true;
            }
        }
        return super.click(mouseX, mouseY, openChapter);
    }
}
