// Stand-in for Minecraft 1.20.1's Style (host stub): color, the five format flags (null = not
// set, inherited from the parent), click and hover events.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null, new Boolean[5], null, null);
    private final TextColor color;
    /** OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, in ChatFormatting's order. */
    private final Boolean[] flags;
    private final ClickEvent click;
    private final HoverEvent hover;

    private Style(TextColor color, Boolean[] flags, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.flags = flags;
        this.click = click;
        this.hover = hover;
    }

    private boolean flag(ChatFormatting f) { return flags[f.ordinal() - ChatFormatting.OBFUSCATED.ordinal()] == Boolean.TRUE; }

    public TextColor m_131135_() { return color; }

    public boolean m_131154_() { return flag(ChatFormatting.BOLD); }

    public boolean m_131168_() { return flag(ChatFormatting.STRIKETHROUGH); }

    public boolean m_131171_() { return flag(ChatFormatting.UNDERLINE); }

    public HoverEvent m_131186_() { return hover; }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting f) { return new Style(f == null ? null : TextColor.m_131270_(f), flags, click, hover); }

    /** applyFormat */
    public Style m_131157_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.m_126664_()) return m_131140_(f);
        Boolean[] fl = flags.clone();
        fl[f.ordinal() - ChatFormatting.OBFUSCATED.ordinal()] = true;
        return new Style(color, fl, click, hover);
    }

    /** applyLegacyFormat: a colour code also clears the format flags */
    public Style m_131164_(ChatFormatting f) {
        return f.m_126664_() ? new Style(TextColor.m_131270_(f), new Boolean[5], click, hover) : m_131157_(f);
    }

    public Style m_131142_(ClickEvent e) { return new Style(color, flags, e, hover); }

    public Style m_131144_(HoverEvent e) { return new Style(color, flags, click, e); }

    /** applyTo: this style's set values over the parent's. */
    public Style m_131146_(Style parent) {
        if (this == f_131099_) return parent;
        Boolean[] fl = flags.clone();
        for (int i = 0; i < fl.length; i++) if (fl[i] == null) fl[i] = parent.flags[i];
        return new Style(color != null ? color : parent.color, fl, click != null ? click : parent.click,
                hover != null ? hover : parent.hover);
    }
}
