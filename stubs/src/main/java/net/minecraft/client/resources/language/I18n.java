// Stand-in for Minecraft 1.20.1's I18n (host stub): lookups in Language, args by String.format.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class I18n {
    /** get */
    public static String m_118938_(String key, Object... args) {
        String s = Language.m_128107_().m_6834_(key);
        try {
            return String.format(s, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + s;
        }
    }

    /** exists */
    public static boolean m_118936_(String key) { return Language.m_128107_().m_6722_(key); }
}
