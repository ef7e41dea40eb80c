/*
 * Draws Matrix-style decorations over a GUI while the current theme's matrixEffects flag is on:
 * short binary-digit streams that spawn at random x near the top, longer columns that start where
 * the user left-clicks, and a hologram of one image flanked by two pill images that opens on a
 * right click and follows the mouse. All three kinds live in shared static lists;
 * updateMouseEffects advances and prunes them, renderMouseEffects draws them, and onMouseClick
 * adds to them. A shared frame counter, bumped only by accepted updates, also drives the pulsing
 * border and flickering text colours. Turning the flag off empties every list on the next update.
 */
package com.evtano.mods.guide.theme.effects;

import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class MatrixEffects {

    /**
     * Held to at most 14 entries by the spawn check in updateMouseEffects.
     */
    private static final List<MatrixRainDrop> rainDrops = new ArrayList<>();
    private static final List<MatrixClickColumn> clickColumns = new ArrayList<>();
    private static final List<MorpheusChoiceHologram> holograms = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * Incremented once per accepted update; the colour helpers and the every-sixth-frame digit
     * swaps read it, so they stand still if updates stop.
     */
    private static long globalFrameCount = 0;
    /**
     * Starts at 0, so the first call always passes the time gate.
     */
    private static long lastUpdateTime = 0;
    // Only one hologram may be active at a time
    private static boolean isHologramActive = false;

    private static final ResourceLocation MORPHEUS_TXT = new ResourceLocation("guide", "textures/gui/effects/morpheus.png");
    private static final ResourceLocation RED_PILL_TXT = new ResourceLocation("guide", "textures/gui/effects/red_pill.png");
    private static final ResourceLocation BLUE_PILL_TXT = new ResourceLocation("guide", "textures/gui/effects/blue_pill.png");

    /**
     * Meant to be called repeatedly. At 60 calls a second every call passes the 12 ms gate; at 200
     * a second only about every third call does. Effect speed therefore depends on elapsed time
     * rather than call rate.
     */
    public static void updateMouseEffects(int mouseX, int mouseY) {
        Theme theme = ThemeManager.getInstance().getCurrent();
        // Clearing also resets the hologram guard, so a right click works again once the flag is
        // turned back on.
        if (!theme.matrixEffects) {
            rainDrops.clear();
            clickColumns.clear();
            holograms.clear();
            isHologramActive = false;
            return;
        }

        // Advance effects at most once every 12 ms
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 12) return;
        lastUpdateTime = currentTime;
        globalFrameCount++;

        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();

        // A 2% chance per update, at up to about 83 updates a second, adds roughly 1.7 drops a
        // second until 14 exist.
        if (rainDrops.size() < 14 && random.nextFloat() < 0.02f) {
            // Spawning at y -25 lets the stream slide in from above the visible band.
            rainDrops.add(new MatrixRainDrop(random.nextInt(screenWidth), -25));
        }

        // Removal goes through the iterator so entries can be dropped while the list is being
        // walked.
        Iterator<MatrixRainDrop> rainIt = rainDrops.iterator();
        while (rainIt.hasNext()) {
            MatrixRainDrop drop = rainIt.next();
            drop.update();
            if (drop.isDead()) rainIt.remove();
        }

        Iterator<MatrixClickColumn> clickIt = clickColumns.iterator();
        while (clickIt.hasNext()) {
            MatrixClickColumn column = clickIt.next();
            column.update();
            if (column.isDead()) clickIt.remove();
        }

        Iterator<MorpheusChoiceHologram> holoIt = holograms.iterator();
        while (holoIt.hasNext()) {
            MorpheusChoiceHologram holo = holoIt.next();
            holo.update(mouseX, mouseY);
            if (holo.isDead()) holoIt.remove();
        }

        // Clears the single-hologram guard once the hologram has expired, so the next right click
        // can open another.
        if (isHologramActive && holograms.isEmpty()) {
            isHologramActive = false;
        }
    }

    /**
     * Only draws and never advances anything. Blending makes the per-effect shader alpha fade the
     * output, and the colour is reset to opaque white afterwards so later drawing is not tinted.
     */
    public static void renderMouseEffects(GuiGraphics gui) {
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (!theme.matrixEffects) return;

        Font font = Minecraft.m_91087_().f_91062_;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Each drop and column sets its own shader and alpha and restores opaque white when it
        // finishes.
        for (MatrixRainDrop drop : rainDrops) drop.render(gui, font);
        for (MatrixClickColumn column : clickColumns) column.render(gui, font);

        if (!holograms.isEmpty()) {
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            for (MorpheusChoiceHologram holo : holograms) {
                holo.render(gui);
            }
        }

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    /**
     * Button 0 adds a column at the click. Button 1 opens a hologram only while none is active.
     * Any other button is ignored.
     */
    public static void onMouseClick(int mouseX, int mouseY, int button) {
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (!theme.matrixEffects) return;

        if (button == 0) {
            clickColumns.add(new MatrixClickColumn(mouseX, mouseY));
        } else if (button == 1 && !isHologramActive) {
            isHologramActive = true;
            holograms.add(new MorpheusChoiceHologram(mouseX, mouseY));
        }
    }

    public static int getPulsingBorderColor(Theme theme) {
        if (!theme.matrixEffects) return theme.borderColor;
        // pulse runs from 0 to 1 over about 90 updates (2π / 0.07), and t never exceeds 0.2. At
        // frame 0, sin is 0, pulse is 0.5 and t is 0.1.
        float pulse = (float) ((Math.sin(globalFrameCount * 0.07f) + 1.0) / 2.0);
        return lerpColor(theme.borderColor, theme.borderFocusedColor, pulse * 0.2f);
    }

    public static int getFlickeringTextColor(Theme theme) {
        if (!theme.matrixEffects) return theme.textColor;
        float flicker = (float) ((Math.sin(globalFrameCount * 0.05f) + 1.0) / 2.0);
        // The target keeps the text colour's alpha but has pure green RGB, and t reaches at most
        // 0.5. One full cycle takes about 126 updates.
        return lerpColor(theme.textColor, (theme.textColor & 0xFF000000) | 0x00FF00, flicker * 0.5f);
    }

    /**
     * Interpolates each ARGB channel separately and truncates the result. Worked example: c1
     * 0xFF000000, c2 0xFF00FF00 and t 0.5 give green 127.5, truncated to 127, so the result is
     * 0xFF007F00.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        return ((int)(a1 + (a2 - a1) * t) << 24) | ((int)(r1 + (r2 - r1) * t) << 16) |
                ((int)(g1 + (g2 - g1) * t) << 8) | (int)(b1 + (b2 - b1) * t);
    }

    /**
     * A stream of 4 to 6 digits. Index 0 is the head at y, and each later digit sits 9 px higher.
     */
    private static class MatrixRainDrop {
        int x;
        double y, speed;
        List<String> streamChars = new ArrayList<>();
        float age = 0;
        float maxAge = 140;

        MatrixRainDrop(int startX, int startY) {
            this.x = startX;
            this.y = startY;
            // At 0.35 px per update, a drop starting at -25 has only reached y 24 when age hits
            // 140. Age therefore ends it before the y > 33 limit does.
            this.speed = 0.35;
            int length = 4 + random.nextInt(3);
            for (int i = 0; i < length; i++) {
                streamChars.add(random.nextBoolean() ? "0" : "1");
            }
        }

        void update() {
            y += speed;
            age++;
            // Because the counter is shared, every live drop swaps one random digit on the same
            // updates.
            if (globalFrameCount % 6 == 0 && !streamChars.isEmpty()) {
                streamChars.set(random.nextInt(streamChars.size()), random.nextBoolean() ? "0" : "1");
            }
        }

        void render(GuiGraphics gui, Font font) {
            float progress = age / maxAge;
            if (progress >= 1.0f) return;

            // Fade out as the drop falls below y = 15
            float yAlpha = 1.0f;
            if (y > 15) {
                // yAlpha reaches 0 at y 32, just before isDead's 33 limit. At y 24 it is about
                // 0.47.
                yAlpha = (float)(1.0 - ((y - 15) / 17.0));
                if (yAlpha < 0) yAlpha = 0;
            }

            float finalGlobalAlpha = Math.min(1.0f - progress, yAlpha);
            if (finalGlobalAlpha <= 0) return;

            RenderSystem.setShader(GameRenderer::m_172814_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, finalGlobalAlpha);

            for (int i = 0; i < streamChars.size(); i++) {
                int charY = (int) y - (i * 9);
                // Digits are drawn only inside the band from -10 to 33, which keeps the rain in a
                // strip at the top.
                if (charY < -10 || charY > 33) continue;
                // The head is bright green and the tail is darker.
                int finalColor = (i == 0) ? 0xFF00FF00 : 0xFF007700;
                gui.m_280056_(font, streamChars.get(i), x, charY, finalColor, false);
            }
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        boolean isDead() { return age >= maxAge || y > 33; }
    }

    /**
     * Nine digits fall from just below the click point, each one 9 px lower than the last.
     */
    private static class MatrixClickColumn {
        int x;
        double y, speed;
        List<String> columnChars = new ArrayList<>();
        float age = 0;
        float maxAge = 90;
        int screenHeight;

        MatrixClickColumn(int mx, int my) {
            this.x = mx - 3;
            this.y = my + 4;
            // At 1.4 px per update over 90 updates, a column falls about 126 px before age removes
            // it.
            this.speed = 1.4;
            // The height is read once at creation, so a later resize does not change the cutoff or
            // the death test for existing columns.
            this.screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
            for (int i = 0; i < 9; i++) {
                columnChars.add(random.nextBoolean() ? "0" : "1");
            }
        }

        void update() {
            y += speed;
            age++;
            if (globalFrameCount % 6 == 0) {
                columnChars.set(random.nextInt(columnChars.size()), random.nextBoolean() ? "0" : "1");
            }
        }

        void render(GuiGraphics gui, Font font) {
            float progress = age / maxAge;
            float alpha = 1.0f - progress;
            if (alpha <= 0) return;

            RenderSystem.setShader(GameRenderer::m_172814_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

            for (int i = 0; i < columnChars.size(); i++) {
                int charY = (int) y + (i * 9);
                // Digits within 10 px of the bottom are skipped.
                if (charY > screenHeight - 10) continue;
                gui.m_280056_(font, columnChars.get(i), x, charY, 0xFF00FF00, false);
            }
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        boolean isDead() { return age >= maxAge || y > screenHeight; }
    }

    /**
     * Lives for 300 updates, and its drawing position is recomputed from the mouse on each update.
     */
    private static class MorpheusChoiceHologram {
        double currentX, currentY;
        float age = 0;
        float maxAge = 300;

        MorpheusChoiceHologram(int mx, int my) {
            this.currentX = mx;
            this.currentY = my;
        }

        void update(int mouseX, int mouseY) {
            age++;
            currentX = Mth.m_14139_(0.2, currentX, mouseX);
            currentY = Mth.m_14139_(0.2, currentY, mouseY);
        }

        void render(GuiGraphics gui) {
            // Worked numbers: at age 30, progress is 0.1 and alpha is about 0.67. At progress 0.15
            // the second branch applies, so alpha becomes 0.85.
            float progress = age / maxAge;
            if (progress >= 1.0f) return;

            // Fade in over the first 15% of the lifetime, then fade out
            float alpha = progress < 0.15f ? progress / 0.15f : 1.0f - progress;

            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // The portrait bobs by up to ±3 px and the pills by up to ±2.5 px, on different
            // periods.
            float mHoloBob = (float) Math.sin(globalFrameCount * 0.05f) * 3.0f;
            float pillBob = (float) Math.cos(globalFrameCount * 0.07f) * 2.5f;

            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            gui.m_280168_().m_85836_();
            // Subtracting 32 from x centres the 64-wide portrait on the position, and it is placed
            // 75 px above it.
            gui.m_280168_().m_85837_(currentX - 32, currentY - 75 + mHoloBob, 100);
            gui.m_280163_(MORPHEUS_TXT, 0, 0, 0.0f, 0.0f, 64, 64, 64, 64);
            gui.m_280168_().m_85849_();

            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            gui.m_280168_().m_85836_();
            // The red pill spans x-52 to x-20 and the blue pill spans x+20 to x+52, so the pair is
            // symmetric about the position. Their third offset is 110, against 100 for the
            // portrait.
            gui.m_280168_().m_85837_(currentX - 52, currentY - 45 + pillBob, 110);
            gui.m_280163_(RED_PILL_TXT, 0, 0, 0.0f, 0.0f, 32, 32, 32, 32);
            gui.m_280168_().m_85849_();

            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85837_(currentX + 20, currentY - 45 + pillBob, 110);
            gui.m_280163_(BLUE_PILL_TXT, 0, 0, 0.0f, 0.0f, 32, 32, 32, 32);
            gui.m_280168_().m_85849_();

            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        /**
         * Only age ends a hologram; its position plays no part.
         */
        boolean isDead() { return age >= maxAge; }
    }
}
