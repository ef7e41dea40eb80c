// Stand-in for Minecraft 1.20.1's LanguageManager (host stub): the selected language, en_us until
// set.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    /** getSelected */
    public String m_264236_() { return selected; }

    /** setSelected */
    public void m_264110_(String code) { selected = code; }
}
