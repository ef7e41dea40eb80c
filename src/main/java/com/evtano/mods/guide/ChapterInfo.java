package com.evtano.mods.guide;

import net.minecraft.world.item.ItemStack;

public record ChapterInfo(String file, String name, boolean isSub, ItemStack icon) {

    // Compact invariant: file must be non-blank after construction.
    public ChapterInfo {
        // A blank file is rejected because displayName falls back to it.
        if (file == null || file.isBlank()) {
            throw new IllegalArgumentException("Chapter file cannot be null or empty");
        }
        // A null icon becomes ItemStack.f_41583_, so icon is never null after construction.
        if (icon == null) icon = ItemStack.f_41583_;
    }

    /** Returns {@code name} if non-blank, otherwise falls back to the raw {@code file} path. */
    public String displayName() {
        return (name != null && !name.isBlank()) ? name : file;
    }
}
