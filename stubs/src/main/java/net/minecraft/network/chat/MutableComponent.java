// Stand-in for Minecraft 1.20.1's MutableComponent (host stub): a literal (args == null) or a
// translation key with args, formatted like TranslatableContents (%s, %1$s, %d, %%), plus siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }

    public MutableComponent m_6270_(Style s) { style = s; return this; }

    public MutableComponent m_130938_(UnaryOperator<Style> f) { return m_6270_(f.apply(style)); }

    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }

    @Override public Style m_7383_() { return style; }

    @Override public List<Component> m_7360_() { return siblings; }

    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, args).m_6270_(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style parent) {
        Style s = style.m_131146_(parent);
        Optional<T> r = consumer.m_7164_(s, contents());
        for (int i = 0; r.isEmpty() && i < siblings.size(); i++) r = siblings.get(i).m_7451_(consumer, s);
        return r;
    }

    private String contents() {
        if (args == null) return text;
        String f = Language.m_128107_().m_6834_(text);
        StringBuilder sb = new StringBuilder();
        Matcher m = ARG.matcher(f);
        int next = 0, end = 0;
        while (m.find()) {
            sb.append(f, end, m.start());
            end = m.end();
            if (m.group(2).equals("%")) { sb.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object a = i < args.length ? args[i] : "";
            // A Component argument is flattened to its plain string here, so its style is lost;
            // Minecraft's TranslatableContents keeps an argument component's style in the
            // translated text.
            sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return sb.append(f.substring(end)).toString();
    }

    @Override public String toString() { return getString(); }
}
