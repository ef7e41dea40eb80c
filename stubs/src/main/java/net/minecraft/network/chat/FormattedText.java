// Stand-in for Minecraft 1.20.1's FormattedText (host stub): text that hands its styled pieces to a
// consumer in order; getString joins the pieces.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    interface StyledContentConsumer<T> {
        Optional<T> m_7164_(Style style, String text);
    }

    /** visit: pieces with their styles applied over the given one; stops at the first result. */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        m_7451_((style, text) -> { sb.append(text); return Optional.empty(); }, Style.f_131099_);
        return sb.toString();
    }
}
