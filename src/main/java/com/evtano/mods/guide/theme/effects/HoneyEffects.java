/*
 * Runs decorative cursor effects that exist only while the current theme's honeyEffects flag is
 * set. updateMouseEffects advances shared static state at most once per 12 ms: one falling drop
 * spawned after a cooldown, bees added by left clicks, and at most one hologram added by a right
 * click, which follows the mouse. renderMouseEffects only draws what is alive, so it relies on
 * update having aged and pruned the lists. The same step counter also drives two helpers that make
 * the border and text colors oscillate.
 */
package com.evtano.mods.guide.theme.effects;

import com.evtano.mods.guide.media.gif.AnimatedGif;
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

public class HoneyEffects {

    private static final ResourceLocation BEE_GIF_TXT = new ResourceLocation("guide", "textures/gui/effects/gif/bee.gif");
    private static final ResourceLocation HONEY_DROP_GIF = new ResourceLocation("guide", "textures/gui/effects/gif/honey_drop.gif");
    private static final ResourceLocation HONEY_GIRL_GIF = new ResourceLocation("guide", "textures/gui/effects/gif/honey_girl.gif");

    /**
     * Every bee shares this one gif, so all bees show the same frame; it is ticked once per update
     * step, not once per bee.
     */
    private static final AnimatedGif singleBeeGif = new AnimatedGif();
    private static final AnimatedGif honeyGirlGif = new AnimatedGif();
    
    /**
     * Only one drop exists at a time; dropCooldown counts update steps until the next one spawns.
     */
    private static HoneyDropParticle activeHoneyDrop = null;
    private static int dropCooldown = 30;
    
    private static final List<ActiveBeeParticle> activeBees = new ArrayList<>();
    private static final List<HoneyGirlHologram> holograms = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * Counts accepted update steps, not renders, so the sine-based colors and the hologram bobbing
     * move at the throttled rate.
     */
    private static long globalFrameCount = 0;
    private static long lastUpdateTime = 0;
    /**
     * Blocks further right-click holograms until the list empties again.
     */
    private static boolean isHologramActive = false;

    static {
        honeyGirlGif.load(HONEY_GIRL_GIF);

        singleBeeGif.load(BEE_GIF_TXT);
        // The guard matters because Random.nextInt throws on a bound of 0 when the gif has no
        // frames.
        if (singleBeeGif.getFrameCount() > 0) {
            singleBeeGif.setFrame(random.nextInt(singleBeeGif.getFrameCount()));
            singleBeeGif.setLastTime(System.currentTimeMillis() + random.nextInt(200));
        }
    }

    public static void updateMouseEffects(int mouseX, int mouseY) {
        Theme currentTheme = ThemeManager.getInstance().getCurrent();
        // Disabling resets everything, so re-enabling starts with no particles and the initial
        // 30-step drop cooldown.
        if (!currentTheme.honeyEffects) {
            activeHoneyDrop = null;
            dropCooldown = 30;
            activeBees.clear();
            holograms.clear();
            isHologramActive = false;
            return;
        }

        // Limit effect updates to one step per 12 ms
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 12) return;
        lastUpdateTime = currentTime;
        globalFrameCount++;

        if (singleBeeGif.isLoaded()) singleBeeGif.tick();

        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();

        if (activeHoneyDrop != null) {
            activeHoneyDrop.update();
            if (activeHoneyDrop.isDead()) {
                activeHoneyDrop = null;
                // The next drop waits 20 to 49 steps, which is at least 240 ms given the 12 ms
                // throttle.
                dropCooldown = 20 + random.nextInt(30); 
            }
        } else {
            if (dropCooldown > 0) {
                dropCooldown--;
            } else if (screenWidth > 0) {
                int x = random.nextInt(screenWidth);
                activeHoneyDrop = new HoneyDropParticle(x, -1);
            }
        }

        // Removing through the iterator avoids a ConcurrentModificationException while pruning
        // dead bees.
        Iterator<ActiveBeeParticle> beeIt = activeBees.iterator();
        while (beeIt.hasNext()) {
            ActiveBeeParticle p = beeIt.next();
            p.update();
            if (p.isDead()) beeIt.remove();
        }

        Iterator<HoneyGirlHologram> holoIt = holograms.iterator();
        while (holoIt.hasNext()) {
            HoneyGirlHologram p = holoIt.next();
            p.update(mouseX, mouseY);
            if (p.isDead()) holoIt.remove();
        }

        // Releases the right-click lock once the hologram has aged out.
        if (isHologramActive && holograms.isEmpty()) {
            isHologramActive = false;
        }
    }

    public static void renderMouseEffects(GuiGraphics gui, int mouseX, int mouseY) {
        Theme currentTheme = ThemeManager.getInstance().getCurrent();
        if (!currentTheme.honeyEffects) return;

        // Sets shared blend and shader state once; each particle then sets its own alpha and
        // resets the color to opaque white afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.applyModelViewMatrix();

        if (activeHoneyDrop != null) activeHoneyDrop.render(gui);

        for (ActiveBeeParticle p : activeBees) p.render(gui);

        for (HoneyGirlHologram p : holograms) p.render(gui);

        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public static void onMouseClick(int mouseX, int mouseY, int button) {
        Theme currentTheme = ThemeManager.getInstance().getCurrent();
        if (!currentTheme.honeyEffects) return;

        if (button == 0) {
            activeBees.add(new ActiveBeeParticle(mouseX, mouseY));
        } else if (button == 1) {
            // A second right click is ignored while a hologram is alive.
            if (isHologramActive) return;
            isHologramActive = true;
            holograms.add(new HoneyGirlHologram(mouseX, mouseY));
        }
    }

    public static int getPulsingBorderColor(Theme theme) {
        if (!theme.honeyEffects) return theme.borderColor;
        // factor stays in [0,1] and is scaled by 0.3, so the border moves at most 30% toward the
        // focused color; one full cycle takes about 105 steps.
        float factor = (float) ((Math.sin(globalFrameCount * 0.06f) + 1.0) / 2.0);
        return lerpColor(theme.borderColor, theme.borderFocusedColor, factor * 0.3f);
    }

    public static int getFlickeringTextColor(Theme theme) {
        if (!theme.honeyEffects) return theme.textColor;
        float factor = (float) ((Math.sin(globalFrameCount * 0.04f) + 1.0) / 2.0);
        // The target keeps the text color's alpha and swaps in a fixed RGB value; at the sine peak
        // the color is 40% of the way there.
        return lerpColor(theme.textColor, (theme.textColor & 0xFF000000) | 0xFFCC44, factor * 0.4f);
    }

    /**
     * Interpolates each 8-bit channel separately and truncates; for example, c1 0xFF000000, c2
     * 0xFFFFFFFF and t 0.5 give 127 for each RGB channel, while alpha stays 255.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        return (((int)(a1 + (a2 - a1) * t)) << 24) | (((int)(r1 + (r2 - r1) * t)) << 16) | (((int)(g1 + (g2 - g1) * t)) << 8) | ((int)(b1 + (b2 - b1) * t));
    }

    /**
     * Plays the drop gif through once, then fades it out before it is discarded.
     */
    private static class HoneyDropParticle {
        private final int x, y;
        private final AnimatedGif gif;
        private final int totalFrames; 
        private int prevFrame;
        private boolean cycleCompleted = false;
        private int fadeTicks = 0;
        /**
         * The fade lasts 20 to 25 update steps.
         */
        private final int fadeDuration = 20 + random.nextInt(6);
        private float alpha = 1.0f;
        private boolean isFirstFrame = true;

        HoneyDropParticle(int startX, int startY) {
            this.x = startX; this.y = startY;
            this.gif = new AnimatedGif();
            this.gif.load(HONEY_DROP_GIF);
            this.totalFrames = gif.getFrameCount(); 
            if (totalFrames > 0) {
                this.gif.setFrame(0);
                this.gif.uploadTexture();
                this.prevFrame = 0;
            }
        }

        /**
         * Only the fade advances here; frames advance in render, so the drop animates at the
         * render rate while it fades at the update rate.
         */
        void update() {
            if (cycleCompleted) {
                fadeTicks++;
                // With fadeDuration 20, five fade steps give alpha 0.75.
                alpha = 1.0f - (float) fadeTicks / fadeDuration;
                if (alpha < 0.0f) alpha = 0.0f;
            }
        }

        void render(GuiGraphics gui) {
            if (!gif.isLoaded()) return;
            if (!cycleCompleted) {
                // The first render shows frame 0, which the constructor already uploaded, without
                // ticking past it.
                if (!isFirstFrame) {
                    gif.tick();
                    gif.uploadTexture();
                    int currFrame = gif.getCurrentFrame();
                    // Wrapping from the last frame back to the first ends the drop's single cycle
                    if (prevFrame == totalFrames - 1 && currFrame == 0) cycleCompleted = true;
                    prevFrame = currFrame;
                } else {
                    isFirstFrame = false;
                }
            }
            // A fully faded drop draws nothing but remains until isDead becomes true.
            if (alpha <= 0.0f) return;
            
            float scale = 0.18f;
            // Centers the 66-pixel-wide image horizontally after scaling: 66 × 0.18 / 2 = 5.94.
            float offsetX = (66 * scale) / 2.0f;
            
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(x - offsetX, y, 0);
            gui.m_280168_().m_85841_(scale, scale, 1.0f);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            RenderSystem.setShaderTexture(0, gif.getTextureLocation());
            gui.m_280163_(gif.getTextureLocation(), 0, 0, 0, 0, 66, 497, 66, 497);
            gui.m_280168_().m_85849_();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        /**
         * Death requires both the finished cycle and a complete fade, so a gif that never wraps
         * keeps the drop alive and blocks new spawns.
         */
        boolean isDead() { return cycleCompleted && fadeTicks >= fadeDuration; }
    }

    private static class ActiveBeeParticle {
        double x, y, angle, speed;
        float age = 0.0f;
        final float maxAge = 180.0f;
        float currentAngle = 0.0f;
        final AnimatedGif myGif;
        final double turnRate;

        ActiveBeeParticle(int mx, int my) {
            this.x = mx; this.y = my;
            this.angle = random.nextDouble() * Math.PI * 2;
            this.speed = 1.5 + random.nextDouble() * 2.0;
            // Turns 0.03 to 0.08 radians per step, with a random sign so bees curve either way.
            this.turnRate = (0.03 + random.nextDouble() * 0.05) * (random.nextBoolean() ? -1 : 1);
            this.myGif = singleBeeGif;
        }

        void update() {
            age += 1.0f;
            // noise lies within [-0.8, 0.8], so the turn multiplier stays between 0.2 and 1.8 and
            // never reverses the curve.
            double noise = Math.sin(age * 0.1) * 0.5 + Math.cos(age * 0.07) * 0.3;
            angle += turnRate * (1.0 + noise);
            double vx = Math.cos(angle) * speed;
            double vy = Math.sin(angle) * speed;
            this.x += vx; this.y += vy;
            
            // The heading plus 90 degrees orients the sprite; the difference passes through
            // Mth.m_14177_, and only 20% of it is applied each step, which smooths the rotation.
            float targetAngle = (float) Math.toDegrees(Math.atan2(vy, vx)) + 90.0f;
            float angleDiff = Mth.m_14177_(targetAngle - currentAngle);
            currentAngle += angleDiff * 0.2f; 
        }

        void render(GuiGraphics gui) {
            if (!myGif.isLoaded()) return;
            // Fades over the last 30 of the 180 steps; at age 165, alpha is 0.5.
            float alpha = age > 150.0f ? Math.max(0, (maxAge - age) / 30.0f) : 1.0f;
            
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85837_(x, y, 0);
            gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(currentAngle));
            gui.m_280168_().m_85841_(0.05f, 0.05f, 1f);
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            RenderSystem.setShaderTexture(0, myGif.getTextureLocation());
            // The 800×600 image is drawn centered on the bee's position and scaled by 0.05 to
            // 40×30.
            gui.m_280163_(myGif.getTextureLocation(), -400, -300, 0, 0, 800, 600, 800, 600);
            gui.m_280168_().m_85849_();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        boolean isDead() { return age >= maxAge; }
    }

    private static class HoneyGirlHologram {
        double currentX, currentY;
        float age = 0.0f;
        float maxAge = 300f;

        HoneyGirlHologram(int mx, int my) {
            // Starts 80 pixels below the click, so the first moves carry it upward toward the
            // cursor.
            currentX = mx; currentY = my + 80;
        }

        void update(int mouseX, int mouseY) {
            age += 1.0f;
            // The shared gif is ticked by the hologram's update; at most one hologram exists, so
            // it advances once per step.
            if (honeyGirlGif.isLoaded()) honeyGirlGif.tick();
            currentX = Mth.m_14139_(0.18, currentX, mouseX);
            // For the first 20 steps it tracks a point 30 pixels above the mouse with factor 0.22;
            // after that it tracks the mouse itself with factor 0.15.
            if (age < 20) currentY = Mth.m_14139_(0.22, currentY, mouseY - 30);
            else currentY = Mth.m_14139_(0.15, currentY, mouseY);
        }

        void render(GuiGraphics gui) {
            if (!honeyGirlGif.isLoaded()) return;
            
            float progress = age / maxAge;
            // The age check guards against drawing once age reaches maxAge, in case render runs
            // before the pruning step.
            if (progress >= 1.0f) return;

            // Fades in over 15 steps and out over the last 20; age 7.5 and age 290 both give alpha
            // 0.5.
            float alpha = age < 15 ? age / 15.0f : (age > maxAge - 20 ? (maxAge - age) / 20.0f : 1.0f);
            // Adds a vertical bob of up to 4 pixels, driven by the global step counter.
            float bobbing = (float) Math.sin(globalFrameCount * 0.05f) * 4.0f;

            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85837_(currentX, currentY - 90 + bobbing, 0);
            gui.m_280168_().m_85841_(0.45f, 0.45f, 1f); 
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            RenderSystem.setShaderTexture(0, honeyGirlGif.getTextureLocation());
            gui.m_280163_(honeyGirlGif.getTextureLocation(), -128, -140, 0, 0, 256, 278, 256, 280);
            gui.m_280168_().m_85849_();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        boolean isDead() { return age >= maxAge; }
    }
}
