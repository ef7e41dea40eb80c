/*
 * Client-only text box that fixes its limits and colour when built, and frames the inherited
 * drawing with its own background and a focus-dependent border.
 */
package com.evtano.mods.guide;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class GuideEditBox extends EditBox {

    private static final int MAX_SEARCH_LENGTH = 64;
    private static final int TEXT_COLOR_WHITE = 0xFFFFFF;

    /**
     * The message goes to m_94167_ as a plain string, while the superclass gets the Component from
     * m_237119_ instead.
     */
    public GuideEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, Component.m_237119_());

        this.m_94167_(message.getString());
        this.m_94182_(true);
        this.m_94199_(MAX_SEARCH_LENGTH);
        this.m_94202_(TEXT_COLOR_WHITE);
    }

    @Override
    public void m_87963_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // When f_93624_ is false nothing is drawn, not even the background or the border.
        if (!this.f_93624_) return;

        boolean focused = this.m_93696_();
        int borderColor = focused ? 0xFFFFFFFF : 0xFFA0A0A0;
        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFF000000);
        guiGraphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, borderColor);
        // The region is inset one pixel on each side so the border stays outside it, and m_280618_
        // closes it once the superclass has drawn.
        guiGraphics.m_280588_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1);
        super.m_87963_(guiGraphics, mouseX, mouseY, partialTicks);
        guiGraphics.m_280618_();
    }
}
