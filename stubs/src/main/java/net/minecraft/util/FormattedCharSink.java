// Stand-in for Minecraft 1.20.1's FormattedCharSink (host stub): takes one styled code point at a time.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean m_6411_(int index, Style style, int codePoint);
}
