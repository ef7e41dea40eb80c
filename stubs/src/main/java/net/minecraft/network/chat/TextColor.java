// Stand-in for Minecraft 1.20.1's TextColor (host stub): an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor m_131270_(ChatFormatting format) {
        return new TextColor(format.m_126665_());
    }

    public int m_131265_() {
        return value;
    }
}
