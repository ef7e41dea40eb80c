/*
 * Runs three screen-space effects held in static lists: drifting petals that are pushed away from
 * the cursor, short slash streaks added on left click, and one sword sprite that follows the
 * cursor after a right click. updateMouseEffects advances every effect at most once per 12 ms and
 * increments globalFrameCount. That counter also drives the petal sway, the sword bobbing, and the
 * pulsing border and flickering text colors. renderMouseEffects only draws the current state, so
 * update and render are expected to run side by side each frame, with onMouseClick adding new
 * effects. All three entry points return early when the theme's sakuraEffects flag is off, but
 * only the update path clears the lists.
 */
package com.evtano.mods.guide.theme.effects;

import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * SakuraEffects - silnik cząsteczek Guide Book: płatki sakury, cięcia katany i hologram miecza.
 */
public class SakuraEffects {

    private static final ResourceLocation PETAL_1_TXT = new ResourceLocation("guide", "textures/gui/effects/sakura_petal1.png");
    private static final ResourceLocation PETAL_2_TXT = new ResourceLocation("guide", "textures/gui/effects/sakura_petal2.png");
    private static final ResourceLocation KATANA_TXT = new ResourceLocation("guide", "textures/gui/effects/katana.png");

    /**
     * The lists are static, so effects persist across calls and screens until they die or effects
     * are disabled.
     */
    private static final List<SakuraPetal> petals = new ArrayList<>();
    private static final List<KatanaSlash> slashes = new ArrayList<>();
    private static final List<KatanaHologram> katanas = new ArrayList<>();

    private static final Random random = new Random();
    /**
     * Counts throttled update steps, not rendered frames, so every sine-based animation runs at
     * the 12 ms step rate whatever the frame rate.
     */
    private static long globalFrameCount = 0;
    private static long lastUpdateTime = 0;
    /**
     * Set when a hologram spawns and cleared only once the hologram list is empty or effects are
     * off, so right clicks can have at most one sword on screen.
     */
    private static boolean isHologramActive = false;

    /**
     * Advances all effects by one step, at most once every 12 ms.
     * Clears everything when the current theme has sakura effects disabled.
     */
    public static void updateMouseEffects(int mouseX, int mouseY) {
        // Clearing also resets isHologramActive, so a hologram can be spawned again once the theme
        // re-enables effects.
        if (!ThemeManager.getInstance().getCurrent().sakuraEffects) {
            petals.clear();
            slashes.clear();
            katanas.clear();
            isHologramActive = false;
            return;
        }

        long currentTime = System.currentTimeMillis();
        // At 144 fps (about 7 ms per call) roughly every other call is skipped here; the first
        // call always passes because lastUpdateTime starts at 0.
        if (currentTime - lastUpdateTime < 12) {
            return;
        }
        lastUpdateTime = currentTime;
        globalFrameCount++;

        // Read every step because the size is used both for spawn positions and for the petal
        // death bounds.
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

        // Automatical spawn of sakura petals
        if (petals.size() < 16 && random.nextFloat() < 0.04f) {
            // Half the petals start 40 px off the left edge in the upper half of the screen, the
            // rest 40 px above the top edge at any x.
            if (random.nextBoolean()) {
                petals.add(new SakuraPetal(-40, random.nextInt(screenHeight / 2)));
            } else {
                petals.add(new SakuraPetal(random.nextInt(screenWidth), -40));
            }
        }

        // Update petals
        Iterator<SakuraPetal> petalIt = petals.iterator();
        // Removal goes through the iterator so that dead entries can be dropped during the loop
        // without a ConcurrentModificationException.
        while (petalIt.hasNext()) {
            SakuraPetal petal = petalIt.next();
            petal.update(mouseX, mouseY);
            if (petal.isDead(screenWidth, screenHeight)) {
                petalIt.remove();
            }
        }

        // Update slashes
        Iterator<KatanaSlash> slashIt = slashes.iterator();
        while (slashIt.hasNext()) {
            KatanaSlash slash = slashIt.next();
            slash.update();
            if (slash.isDead()) {
                slashIt.remove();
            }
        }

        // Update holograms
        Iterator<KatanaHologram> katanaIt = katanas.iterator();
        while (katanaIt.hasNext()) {
            KatanaHologram katana = katanaIt.next();
            katana.update(mouseX, mouseY);
            if (katana.isDead()) {
                katanaIt.remove();
            }
        }

        // Clean up any lingering locked flags
        if (isHologramActive && katanas.isEmpty()) {
            isHologramActive = false;
        }
    }

    public static void renderMouseEffects(GuiGraphics gui, int mouseX, int mouseY) {
        if (!ThemeManager.getInstance().getCurrent().sakuraEffects) {
            return;
        }

        // Draw order sets layering: petals first, then swords, then slashes on top; the shader is
        // switched once before the slash loop.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        
        RenderSystem.applyModelViewMatrix();

        // Draw petals
        for (SakuraPetal petal : petals) {
            petal.render(gui);
        }

        // Draw katanas
        for (KatanaHologram katana : katanas) {
            katana.render(gui);
        }

        // Draw slashes
        RenderSystem.setShader(GameRenderer::m_172811_);
        for (KatanaSlash slash : slashes) {
            slash.render(gui);
        }

        RenderSystem.disableBlend();
    }

    public static void onMouseClick(int mouseX, int mouseY, int button) {
        if (!ThemeManager.getInstance().getCurrent().sakuraEffects) {
            return;
        }

        // Each left click adds a slash without limit; a right click spawns a sword only when none
        // is active; other buttons are ignored.
        if (button == 0) { // LMB
            slashes.add(new KatanaSlash(mouseX, mouseY));
        } else if (button == 1) { // RMB
            if (isHologramActive) return; // Jednoznacznie zablokuj spawn podwójnych miecz
            isHologramActive = true;
            katanas.add(new KatanaHologram(mouseX, mouseY));
        }
    }

    public static int getPulsingBorderColor(Theme theme) {
        if (!theme.sakuraEffects) return theme.borderColor;
        // The factor stays in 0..1 and is scaled by 0.3, so the border moves at most 30% toward
        // the focused color; one cycle is about 105 steps, roughly 1.26 s.
        float factor = (float) ((Math.sin(globalFrameCount * 0.06f) + 1.0) / 2.0);
        return lerpColor(theme.borderColor, theme.borderFocusedColor, factor * 0.3f);
    }

    public static int getFlickeringTextColor(Theme theme) {
        if (!theme.sakuraEffects) return theme.textColor;
        // The target keeps the text's own alpha byte and swaps only the RGB; the blend reaches at
        // most 40% and one cycle is about 157 steps, roughly 1.9 s.
        float factor = (float) ((Math.sin(globalFrameCount * 0.04f) + 1.0) / 2.0);
        return lerpColor(theme.textColor, (theme.textColor & 0xFF000000) | 0xFF66DD, factor * 0.4f);
    }

    /**
     * Interpolates each 8-bit channel separately and truncates; for example a channel going from 0
     * to 255 at t = 0.5 gives 127. A t between 0 and 1 keeps every channel within 0..255.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF; int r1 = (c1 >> 16) & 0xFF; int g1 = (c1 >> 8) & 0xFF; int b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF; int r2 = (c2 >> 16) & 0xFF; int g2 = (c2 >> 8) & 0xFF; int b2 = c2 & 0xFF;
        return (int) (a1 + (a2 - a1) * t) << 24 | (int) (r1 + (r2 - r1) * t) << 16 | (int) (g1 + (g2 - g1) * t) << 8 | (int) (b1 + (b2 - b1) * t);
    }

    private static class SakuraPetal {
        double x, y, speedX, speedY;
        float rotation, rotSpeed;
        float waveOffset;
        boolean useSecondTexture;

        SakuraPetal(int startX, int startY) {
            this.x = startX;
            this.y = startY;
            // speedX is 0.4–0.9 px and speedY 0.3–0.7 px per step, and the sway adds at most ±0.4
            // to x, so apart from the cursor push a petal never moves left or up.
            this.speedX = 0.4 + random.nextDouble() * 0.5;
            this.speedY = 0.3 + random.nextDouble() * 0.4;
            this.rotation = random.nextFloat() * 360.0f;
            this.rotSpeed = 0.3f + random.nextFloat() * 0.8f;
            // A random phase for the sway so that petals spawned together do not move in step.
            this.waveOffset = random.nextFloat() * 100.0f;
            this.useSecondTexture = random.nextBoolean();
        }

        void update(int mouseX, int mouseY) {
            double sinWave = Math.sin((globalFrameCount + waveOffset) * 0.03f) * 0.4;
            this.x += speedX + sinWave;
            this.y += speedY;
            this.rotation += rotSpeed;

            double dist = Math.sqrt(Math.pow(x - mouseX, 2) + Math.pow(y - mouseY, 2));
            // pushFactor pushes the petal away from the cursor and spins it
            // faster. At dist 27.5 the factor is 0.5, so the petal moves 6% of its offset outward.
            // Points within 1 px are skipped.
            if (dist < 55 && dist > 1) {
                // The push scales linearly from 1 at the cursor to 0 at 55 px.
                double pushFactor = (55 - dist) / 55.0;
                this.x += (x - mouseX) * pushFactor * 0.12;
                this.y += (y - mouseY) * pushFactor * 0.12;
                this.rotation += rotSpeed * 3.5f;
            }
        }

        void render(GuiGraphics gui) {
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85837_(this.x, this.y, 0);
            gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotation));
            
            ResourceLocation currentTexture = useSecondTexture ? PETAL_2_TXT : PETAL_1_TXT;
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            gui.m_280163_(currentTexture, -8, -8, 0, 0, 16, 16, 16, 16);
            
            gui.m_280168_().m_85850_();
            gui.m_280168_().m_85849_();
        }

        boolean isDead(int w, int h) {
            // Only the right and bottom edges are checked, matching the always-rightward, downward
            // drift; 40 px of margin lets the sprite leave the screen fully.
            return x > w + 40 || y > h + 40;
        }
    }

    private static class KatanaSlash {
        /**
         * Shared by all slashes and never reset, so successive clicks cycle through four angle and
         * color pairs: 45°, -45°, 90°, 0°, then back to 45°.
         */
        private static int totalSlashCount = 0;
        
        int centerX, centerY;
        float age = 0;
        float maxAge = 10.0f; 
        float length = 150.0f; 
        float angle; 
        int mainNeonColor; 

        KatanaSlash(int mx, int my) {
            this.centerX = mx;
            this.centerY = my;
            
            int comboPhase = totalSlashCount % 4;
            totalSlashCount++;
            
            // Cyklicznie dobieraj gęste i bogate barwy neonowe mangowe
            switch (comboPhase) {
                case 0 -> {
                    this.angle = 45.0f;
                    this.mainNeonColor = 0xF29EA3; // Gęsty Jasny Róż Neonowy
                }
                case 1 -> {
                    this.angle = -45.0f;
                    this.mainNeonColor = 0xEEA9AE;
                }
                case 2 -> {
                    this.angle = 90.0f;
                    this.mainNeonColor = 0xF9B7B8;
                }
                default -> {
                    this.angle = 0.0f;
                    this.mainNeonColor = 0xFFC2C9; // Solidna Biało-Różowa Iskra
                }
            }
        }

        void update() {
            age += 1.0f;
        }

        void render(GuiGraphics gui) {
            float progress = age / maxAge;
            // Guards a slash that has reached maxAge but has not yet been removed by the next
            // update step.
            if (progress >= 1.0f) return;

            float alpha = 1.0f - progress;
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(this.centerX, this.centerY, 0.0f);
            gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));

            // At age 5, progress is 0.5, so the length is 150 × 0.85 = 127.5, hLen is 63 and
            // thickness is round(3.0) = 3.
            float currentLength = length * (1.0f - progress * 0.3f);
            // Dynamiczna, mięsista grubość cienia ostrza
            int thickness = Math.max(1, Math.round(6.0f * (1.0f - progress)));

            // 1. Gęsty zewnętrzny neon
            int neonColor = ((int) (alpha * 0xD7)) << 24 | (mainNeonColor & 0x00FFFFFF);
            // Three bands are drawn centered on the rotated origin, each shorter than the last
            // (full, 90%, 70% of hLen). With thickness 3 the outer band spans y -1..2, because
            // integer division truncates toward zero, while the glow and core span 0..1.
            int hLen = (int) (currentLength / 2.0f);
            gui.m_280509_(-hLen, -thickness / 2, hLen, thickness / 2 + 1, neonColor);

            // 2. Gęsta warstwa poświaty wewnętrznej
            int glowColor = ((int) (alpha * 0x8C)) << 24 | (0xFFFDBDC0 & 0x00FFFFFF);
            gui.m_280509_((int) (-hLen * 0.9), -thickness / 4, (int) (hLen * 0.9), thickness / 4 + 1, glowColor);

            // 3. Intensywny Rdzeń Ostrza
            int coreColor = ((int) (alpha * 0xFF)) << 24 | 0x00FFFFFF;
            int coreThickness = Math.max(1, thickness / 3);
            gui.m_280509_((int) (-hLen * 0.7), -coreThickness / 2, (int) (hLen * 0.7), coreThickness / 2 + 1, coreColor);

            gui.m_280168_().m_85850_();
            gui.m_280168_().m_85849_();
        }

        boolean isDead() {
            return age >= maxAge;
        }
    }

    /**
     * Lives 260 steps, about 3.1 s at the 12 ms step rate.
     */
    private static class KatanaHologram {
        double currentX, currentY;
        float age = 0;
        float maxAge = 260.0f; 

        KatanaHologram(int mx, int my) {
            this.currentX = mx;
            // Starts 100 px below the click so the sword visibly rises into place during the first
            // phase.
            this.currentY = my + 100; 
        }

        void update(int mouseX, int mouseY) {
            age += 1.0f;
            // The phase depends on age: for the first 20 steps y is fed to Mth.m_14139_ with
            // factor 0.25 toward targetY, for the last 25 it rises 8 px per step regardless of the
            // cursor (200 px in all), and in between it uses factor 0.15 toward mouseY.
            this.currentX = Mth.m_14139_(0.18, currentX, mouseX);

            if (age < 20) {
                double targetY = mouseY - 30;
                this.currentY = Mth.m_14139_(0.25, currentY, targetY);
            } else if (age > maxAge - 25) {
                this.currentY -= 8.0; 
            } else {
                this.currentY = Mth.m_14139_(0.15, currentY, mouseY);
            }
        }

        void render(GuiGraphics gui) {
            float progress = age / maxAge;
            if (progress >= 1.0f) return;

            float alpha = 1.0f;
            // Fades in over the first 15 steps and out over the last 20; at age 250 alpha is (260
            // − 250) / 20 = 0.5.
            if (age < 15) {
                alpha = age / 15.0f;
            } else if (age > maxAge - 20) {
                alpha = (maxAge - age) / 20.0f;
            }

            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha); 

            float bobbing = (float) Math.sin(globalFrameCount * 0.05f) * 4.0f;
            float rotation = 0.0f;
            // The tilt eases from -15° at age 0 to 0° at age 20; on exit the sword makes one full
            // turn, e.g. at age 248 the exit progress is 13/25 = 0.52, giving 187.2°.
            if (age < 20) {
                rotation = -15.0f * (1.0f - age / 20.0f);
            } else if (age > maxAge - 25) {
                float exitProgress = (age - (maxAge - 25)) / 25.0f;
                rotation = exitProgress * 360.0f;
            }

            gui.m_280168_().m_85836_();
            // The sprite is drawn 80 px above currentY with ±4 px of bobbing, and the 64×128
            // texture is offset by half its size so it rotates about its center.
            gui.m_280168_().m_85837_(currentX, currentY - 80 + bobbing, 0);
            if (rotation != 0) {
                gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotation));
            }
            gui.m_280163_(KATANA_TXT, -32, -64, 0, 0, 64, 128, 64, 128);
            gui.m_280168_().m_85850_();
            gui.m_280168_().m_85849_();
            
            // Resets the shader color so the fade alpha does not carry over into draws that
            // follow.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        boolean isDead() {
            return age >= maxAge;
        }
    }
}
