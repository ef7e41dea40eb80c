// Stand-in for Minecraft 1.20.1's EditBox (host stub): a one-line text field; typed characters and
// Backspace edit the value at its end and tell the responder; draws the value and the grey suggestion.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private String suggestion;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        textColor = color;
    }

    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // The game's allowed chat characters: no section sign, no control characters.
        if (!canConsumeInput() || c == '\u00a7' || c < ' ' || c == 127) return false;
        if (value.length() < maxLength) {
            value += c;
            changed();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled here; the game's box also moves the cursor, selects, deletes
        // forward and uses the clipboard.
        if (!canConsumeInput() || keyCode != 259) return false;
        if (!value.isEmpty()) {
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            changed();
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            guiGraphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            guiGraphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x, textY = bordered ? y + (f_93619_ - 8) / 2 : y;
        // Counts six pixels per character rather than measuring with the font as the game does: a
        // bordered width of 200 fits 32 characters.
        int room = (bordered ? f_93618_ - 8 : f_93618_) / 6;
        // The cursor stays at the end, so the end of a long value is what shows.
        String shown = value.length() > room ? value.substring(value.length() - room) : value;
        int end = guiGraphics.m_280056_(font, shown, textX, textY, textColor, true);
        // A steady bar, where the game's cursor blinks.
        if (m_93696_()) guiGraphics.m_280509_(end, textY - 1, end + 1, textY + 9, 0xFFD0D0D0);
        if (suggestion != null && value.length() < maxLength) guiGraphics.m_280056_(font, suggestion, end - 1, textY, 0xFF808080, true);
    }
}
