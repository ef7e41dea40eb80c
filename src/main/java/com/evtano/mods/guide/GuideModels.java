/*
 * Holds small immutable records for the guide screen: clickable text lines, item hit zones and
 * structure tab entries.
 */
package com.evtano.mods.guide;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuideModels {

    public record ClickableTextLine(int x, int y, int width, boolean isLink, String targetFile, boolean isQuest, String questId) {
        /**
         * This short form makes a non-quest line with an empty quest id.
         */
        public ClickableTextLine(int x, int y, int width, boolean isLink, String targetFile) {
            this(x, y, width, isLink, targetFile, false, "");
        }
    }

    public record ClickableItemZone(int x, int y, int width, int height, ItemStack stack) {}

    public record StructureTabEntry(ResourceLocation location, String tabName, boolean hasCustomName) {
        /**
         * A location is required, and a null tab name becomes "", so readers never see null.
         */
        public StructureTabEntry {
            Objects.requireNonNull(location, "Structure location cannot be null");
            if (tabName == null) tabName = "";
        }
    }
}
