/*
 * Lists every theme ThemeManager reports as a full-width button labelled with its display name and
 * lowercase source, marking the current theme with "> ". A click asks ThemeManager to switch, then
 * re-initialises the screen so the buttons are built again and the marker follows whichever theme
 * is current afterwards. Each frame draws a panel in the current theme's colours, the title and,
 * while the theme is locked, a warning, and then the buttons on top. Closing returns to the screen
 * that opened it.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The loaded themes with their names and sources; a click asks ThemeManager to switch (it refuses
 * while a theme is locked). Esc returns to the screen that opened it.
 */
@OnlyIn(Dist.CLIENT)
public class ThemeSelectScreen extends Screen {
    private final Screen parent;

    public ThemeSelectScreen(Screen parent) {
        super(Component.m_237115_("guide.theme.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        ThemeManager manager = ThemeManager.getInstance();
        // The 240-wide column is centred. On a 480-wide screen, for example, x is (480 - 240) / 2
        // = 120. It starts at y 44, below the title at 18 and the lock warning at 30.
        int w = 240, x = (this.f_96543_ - w) / 2, y = 44;
        for (String id : manager.getThemeIds()) {
            String mark = id.equals(manager.getCurrentThemeId()) ? "> " : "";
            Component label = Component.m_237113_(mark + manager.getThemeDisplayName(id)
                    + " [" + manager.getThemeSource(id).name().toLowerCase(Locale.ROOT) + "]");
            this.m_142416_(Button.m_253074_(label, b -> {
                manager.setTheme(id);
                // Re-initialising with the current size builds the labels again from the manager's
                // state, so a refused switch leaves the marker where it was.
                this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
            }).m_252987_(x, y, w, 20).m_253136_());
            // Each row is a 20-high button plus a 2-pixel gap.
            y += 22;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Theme theme = ThemeManager.getInstance().getCurrent();
        this.m_280273_(g);
        // The panel is 260 wide, 20 more than the buttons, which leaves 10 pixels on each side.
        int x = (this.f_96543_ - 260) / 2;
        g.m_280509_(x, 10, x + 260, this.f_96544_ - 10, theme.panelBackgroundColor);
        g.m_280637_(x, 10, 260, this.f_96544_ - 20, theme.borderColor);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, theme.textColor);
        if (ThemeManager.getInstance().isThemeLocked()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("guide.theme.locked"), this.f_96543_ / 2, 30, theme.warningTextColor);
        }
        // Drawn last, so the buttons sit above the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_86600_() {
        ThemeManager.getInstance().tick(0.05f);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }
}
