// Stand-in for Minecraft 1.20.1's AbstractButton (host stub): a grey box with its message centred;
// a click or Enter/Space while focused presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        // No click sound plays before the press here, unlike the game's button.
        m_5691_();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        // Flat fills stand in for the game's textured button.
        guiGraphics.m_280509_(x, y, x + f_93618_, y + f_93619_, !f_93623_ ? 0xFF333333 : f_93622_ || m_93696_() ? 0xFF8080A0 : 0xFF6F6F6F);
        guiGraphics.m_280637_(x, y, f_93618_, f_93619_, f_93622_ || m_93696_() ? 0xFFFFFFFF : 0xFF000000);
        guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
