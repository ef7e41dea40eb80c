// Stand-in for Minecraft 1.20.1's Font (host stub): every character is 6 px wide, section-sign codes
// take none and restyle what follows, a line is 9 px; word wrap breaks at spaces and keeps styles.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    /** One drawn character and the style it is drawn in. */
    record Glyph(int cp, Style style) {}

    public int m_92895_(String text) {
        return text == null ? 0 : glyphs(text).size() * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return glyphs(text).size() * CHAR_WIDTH;
    }

    /** Splits into lines no wider than width, as the game's StringSplitter does: at the last space
     *  before the overflow (the space is dropped), else before the character that overflows; a
     *  newline always ends a line. Empty text gives no line. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<Glyph> all = glyphs(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        boolean afterNewline = false;
        while (true) {
            int w = 0, space = -1, cut = -1;
            boolean skip = false;
            for (int i = start; i < all.size(); i++) {
                int cp = all.get(i).cp();
                if (cp == '\n') { cut = i; skip = true; break; }
                if (cp == ' ') space = i;
                w += CHAR_WIDTH;
                if (i > start && w > width) {
                    skip = space != -1;
                    cut = skip ? space : i;
                    break;
                }
            }
            if (cut < 0) {
                if (start < all.size()) lines.add(sequence(all.subList(start, all.size())));
                else if (afterNewline) lines.add(FormattedCharSequence.f_13691_);
                return lines;
            }
            lines.add(sequence(all.subList(start, cut)));
            afterNewline = all.get(cut).cp() == '\n';
            start = cut + (skip ? 1 : 0);
        }
    }

    static FormattedCharSequence sequence(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!sink.m_6411_(i, copy.get(i).style(), copy.get(i).cp())) return false;
            }
            return true;
        };
    }

    static List<Glyph> glyphs(String text) {
        List<Glyph> out = new ArrayList<>();
        decode(text, Style.f_131099_, out);
        return out;
    }

    static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> out = new ArrayList<>();
        text.m_7451_((style, piece) -> {
            decode(piece, style, out);
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    static List<Glyph> glyphs(FormattedCharSequence text) {
        StringBuilder piece = new StringBuilder();
        Style[] pieceStyle = {null};
        List<Glyph> out = new ArrayList<>();
        text.m_13731_((index, style, cp) -> {
            if (style != pieceStyle[0]) {
                if (pieceStyle[0] != null) decode(piece.toString(), pieceStyle[0], out);
                piece.setLength(0);
                pieceStyle[0] = style;
            }
            piece.appendCodePoint(cp);
            return true;
        });
        if (pieceStyle[0] != null) decode(piece.toString(), pieceStyle[0], out);
        return out;
    }

    /** Section-sign codes restyle the rest of the piece (reset goes back to the piece's own style). */
    private static void decode(String text, Style base, List<Glyph> out) {
        Style style = base;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '\u00a7') {
                if (i + 1 >= text.length()) break;
                ChatFormatting format = ChatFormatting.m_126645_(text.charAt(i + 1));
                if (format != null) style = format == ChatFormatting.RESET ? base : style.m_131164_(format);
                i += 2;
                continue;
            }
            out.add(new Glyph(cp, style));
            i += Character.charCount(cp);
        }
    }
}
