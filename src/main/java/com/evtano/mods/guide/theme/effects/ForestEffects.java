/*
 * Runs the cursor-driven particle effects for the forest theme: fireflies circling the cursor,
 * falling leaves, click sparks and one fox animation that follows the cursor. The update method
 * advances all particles, spawns new ones and drops finished ones. The render method draws what
 * update left, and the click handler adds sparks or a fox. All four particle lists and the frame
 * counter are static state shared by these methods and the color and wind helpers. When the
 * current theme has forestEffects off, update clears every list and the other entry points return
 * at once or fall back to plain theme values.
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

public class ForestEffects {
    private static final ResourceLocation LEAF_TEXTURE = new ResourceLocation("guide", "textures/gui/effects/leaf.png");
    private static final ResourceLocation SPARK_TEXTURE = new ResourceLocation("guide", "textures/gui/effects/spark.png");
    private static final ResourceLocation FOX_GIF = new ResourceLocation("guide", "textures/gui/effects/gif/fox_run.gif");

    private static final List<FireflyParticle> fireflies = new ArrayList<>();
    private static final List<LeafParticle> leaves = new ArrayList<>();
    private static final List<SparkParticle> sparks = new ArrayList<>();
    private static final List<FoxHologram> foxes = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * Cursor position from the previous update, compared against the new one to decide whether the
     * cursor is moving.
     */
    private static int lastX = 0, lastY = 0;
    /**
     * Counts update calls while the effect is on; every sine-based animation (wind, pulsing,
     * flicker, firefly glow, fox bob) is driven by it, so animation speed follows how often update
     * runs.
     */
    private static long globalFrameCount = 0;
    // Set while a fox hologram is on screen, so only one can be spawned at a time
    private static boolean isHologramActive = false;

    public static void updateMouseEffects(int mouseX, int mouseY) {
        // Turning the theme effect off discards every live particle and releases the fox lock, so
        // nothing reappears mid-flight when the effect is turned back on.
        if (!ThemeManager.getInstance().getCurrent().forestEffects) { fireflies.clear(); leaves.clear(); sparks.clear(); foxes.clear(); isHologramActive = false; return; }
        globalFrameCount++;
        boolean moving = (mouseX != lastX || mouseY != lastY);

        // About 3% of updates spawn a leaf. x is a random value in 0..n+39 shifted by -20, so for
        // n = 320 it falls in -20..339 and leaves can enter slightly past either edge; y starts 10
        // to 29 pixels above the top.
        if (random.nextFloat() < 0.03f) leaves.add(new LeafParticle(random.nextInt(Minecraft.m_91087_().m_91268_().m_85445_() + 40) - 20, -10 - random.nextInt(20)));
        // At most 12 fireflies ever exist, because fireflies are never removed except by turning
        // the effect off.
        if (fireflies.size() < 12 && random.nextFloat() < 0.05f) fireflies.add(new FireflyParticle(mouseX, mouseY));

        // Removal goes through each iterator so dead particles can be dropped while looping
        // without a ConcurrentModificationException.
        Iterator<FireflyParticle> fi = fireflies.iterator(); while (fi.hasNext()) { FireflyParticle p = fi.next(); p.update(mouseX, mouseY, moving); if (p.isDead()) fi.remove(); }
        Iterator<LeafParticle> li = leaves.iterator(); while (li.hasNext()) { LeafParticle p = li.next(); p.update(); if (p.isDead()) li.remove(); }
        Iterator<SparkParticle> si = sparks.iterator(); while (si.hasNext()) { SparkParticle p = si.next(); p.update(); if (p.isDead()) si.remove(); }
        Iterator<FoxHologram> xi = foxes.iterator(); while (xi.hasNext()) { FoxHologram p = xi.next(); p.update(mouseX, mouseY); if (p.isDead()) xi.remove(); }

        // The lock set on right-click is released only after the fox has been removed, which makes
        // room for the next one.
        if (isHologramActive && foxes.isEmpty()) {
            isHologramActive = false;
        }

        lastX = mouseX; lastY = mouseY;
    }

    /**
     * Draw order is leaves, sparks, fireflies, then the fox, so each later group appears on top of
     * the earlier ones. Blend and depth state is set here and restored at the end.
     */
    public static void renderMouseEffects(GuiGraphics gui) {
        if (!ThemeManager.getInstance().getCurrent().forestEffects) return;
        gui.m_280262_();

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.applyModelViewMatrix();

        for (LeafParticle p : leaves) {
            p.render(gui);
        }
        for (SparkParticle p : sparks) {
            p.render(gui);
        }
        for (FireflyParticle p : fireflies) {
            p.render(gui);
        }
        for (FoxHologram p : foxes) {
            p.renderOverlay(gui);
        }

        gui.m_280262_();

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    public static void onMouseClick(int mouseX, int mouseY, int button) {
        if (!ThemeManager.getInstance().getCurrent().forestEffects) return;
        if (button == 0) {
            for (FireflyParticle p : fireflies) p.scatter(mouseX, mouseY);
            // A left-click pushes all fireflies away and bursts 10 to 15 sparks from the cursor.
            int count = 10 + random.nextInt(6);
            for (int i = 0; i < count; i++) sparks.add(new SparkParticle(mouseX, mouseY));
        } else if (button == 1) {
            // Right-clicks are ignored while a fox is still showing, so at most one fox exists at
            // a time.
            if (isHologramActive) return;
            isHologramActive = true;
            foxes.add(new FoxHologram(mouseX, mouseY));
        }
    }

    /**
     * Small sinusoidal sway, up to ±0.7 horizontally and ±0.3 vertically; it is zero when the
     * effect is off.
     */
    public static float getWindOffsetX() { return ThemeManager.getInstance().getCurrent().forestEffects ? (float)Math.sin(globalFrameCount * 0.04f) * 0.7f : 0.0f; }
    public static float getWindOffsetY() { return ThemeManager.getInstance().getCurrent().forestEffects ? (float)Math.cos(globalFrameCount * 0.02f) * 0.3f : 0.0f; }
    /**
     * f runs 0..1, and the scale of 0.20 keeps the border within 20% of the way toward the focused
     * color. At the peak, a red channel going from 0 to 255 reaches 51.
     */
    public static int getPulsingBorderColor(Theme t) { if (!t.forestEffects) return t.borderColor; float f = (float)(Math.sin(globalFrameCount * 0.07f) + 1.0)/2.0f; return lerpColor(t.borderColor, t.borderFocusedColor, f * 0.20f); }
    /**
     * Keeps the text color's alpha byte and blends its RGB up to 60% toward the fixed RGB value
     * 0xD9A05B.
     */
    public static int getFlickeringTextColor(Theme t) { if (!t.forestEffects) return t.textColor; float f = (float)(Math.sin(globalFrameCount * 0.03f) + 1.0)/2.0f; return lerpColor(t.textColor, (t.textColor & 0xFF000000) | 0xD9A05B, f * 0.60f); }
    /**
     * Interpolates each 8-bit channel separately and truncates toward zero. For example, alpha 255
     * to 255 stays 255, and green 100 to 200 at t 0.5 gives 150.
     */
    private static int lerpColor(int c1, int c2, float t) { int a1=(c1>>24)&0xFF, r1=(c1>>16)&0xFF, g1=(c1>>8)&0xFF, b1=c1&0xFF; int a2=(c2>>24)&0xFF, r2=(c2>>16)&0xFF, g2=(c2>>8)&0xFF, b2=c2&0xFF; int a=(int)(a1+(a2-a1)*t), r=(int)(r1+(r2-r1)*t), g=(int)(g1+(g2-g1)*t), b=(int)(b1+(b2-b1)*t); return (a<<24)|(r<<16)|(g<<8)|b; }

    /**
     * Orbits the cursor on one of three radii (6, 12 or 18), in a random direction, with an offset
     * added by scatter that fades away.
     */
    private static class FireflyParticle {
        double currentX, currentY, orbitAngle = random.nextDouble() * Math.PI * 2;
        double orbitSpeed = 0.015 + random.nextDouble() * 0.02, radius, scatterX, scatterY;
        float scatterFactor, size, phaseOffset;
        int color;
        FireflyParticle(int mx, int my) {
            if (random.nextBoolean()) orbitSpeed *= -1;
            int layer = random.nextInt(3); radius = (layer == 0) ? 6.0 : (layer == 1) ? 12.0 : 18.0;
            size = random.nextBoolean() ? 1.0f : 2.0f; phaseOffset = random.nextFloat() * 100f; color = random.nextBoolean() ? 0xD9A05B : 0xB3CFA3;
            currentX = mx + Math.cos(orbitAngle) * radius; currentY = my + Math.sin(orbitAngle) * radius;
        }
        /**
         * The distance is floored at 1 so a firefly sitting on the click point does not divide by
         * zero. The outward push is 20 to 50 pixels with a little random spread, and it starts at
         * full strength.
         */
        void scatter(int mx, int my) { double dx = currentX - mx, dy = currentY - my, d = Math.max(1, Math.sqrt(dx*dx+dy*dy)); double dirX = (dx/d) + (random.nextDouble()-0.5)*0.3, dirY = (dy/d) + (random.nextDouble()-0.5)*0.3; double len = 20 + random.nextDouble()*30; scatterX = dirX*len; scatterY = dirY*len; scatterFactor = 1.0f; }
        void update(int mx, int my, boolean moving) {
            orbitAngle += orbitSpeed; double tx = mx + Math.cos(orbitAngle)*radius + (scatterX*scatterFactor), ty = my + Math.sin(orbitAngle)*radius + (scatterY*scatterFactor);
            // The firefly steps toward its target by a fraction per update: 0.06 while the cursor
            // moves and 0.12 when it is still, so it trails more loosely during motion.
            double speed = moving ? 0.06 : 0.12; currentX = Mth.m_14139_(speed, currentX, tx); currentY = Mth.m_14139_(speed, currentY, ty);
            // The scatter offset decays by 0.02 per update, so a push fades out over 50 updates. A
            // small random jitter is then added so the firefly never sits perfectly still.
            if(scatterFactor > 0) scatterFactor = Math.max(0, scatterFactor - 0.02f); currentX += (random.nextDouble()-0.5)*0.2; currentY += (random.nextDouble()-0.5)*0.2;
        }
        /**
         * Alpha swings between 0.3 and 0.9, giving 76 to 229 in the top byte. The color constants
         * carry no alpha bits, so OR-ing them in is enough.
         */
        void render(GuiGraphics gui) { float sin = (float)Math.sin((globalFrameCount + phaseOffset) * 0.08f); float alpha = 0.3f + (sin + 1.0f) * 0.3f; int argb = ((int)(alpha * 255) << 24) | color; int s = Math.max(1, Math.round(size)); gui.m_280509_((int)currentX, (int)currentY, (int)currentX+s, (int)currentY+s, argb); }
        boolean isDead() { return false; }
    }

    private static class LeafParticle {
        double x, y, vx, vy; float age, maxAge, swingSpeed, swingOffset, rotation, rotationSpeed;
        /**
         * Leaves drift down at 0.3 to 0.7 pixels per update and live for 120 to 199 updates.
         */
        LeafParticle(double x, double y) { this.x = x; this.y = y; this.vx = (random.nextDouble()*2-1)*0.5; this.vy = 0.3+random.nextDouble()*0.4; this.maxAge = 120 + random.nextInt(80); this.swingSpeed = 0.02f + random.nextFloat()*0.03f; this.swingOffset = random.nextFloat()*50f; this.rotation = random.nextFloat()*360; this.rotationSpeed = (random.nextFloat()-0.5f)*2; }
        void update() { age++; y += vy; x += vx + Math.sin((age+swingOffset)*swingSpeed)*0.4; rotation += rotationSpeed; }

        void render(GuiGraphics gui) {
            // Opacity falls linearly with age. At age 60 of 120, alpha is 0.5.
            float alpha = 1.0f - (age / maxAge); if (alpha <= 0) return;
            // The final -8 shift centers the 16x16 texture on (x, y), so the rotation turns the
            // leaf about its middle.
            gui.m_280168_().m_85836_(); gui.m_280168_().m_85837_(x, y, 0.0); gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotation)); gui.m_280168_().m_252880_(-8.0f, -8.0f, 0.0f);
            RenderSystem.disableDepthTest(); RenderSystem.depthMask(false); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            gui.m_280163_(LEAF_TEXTURE, 0, 0, 0.0f, 0.0f, 16, 16, 16, 16);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend(); RenderSystem.depthMask(true); RenderSystem.enableDepthTest();
            gui.m_280168_().m_85849_();
        }
        boolean isDead() { return age >= maxAge; }
    }

    private static class SparkParticle {
        double x, y, vx, vy; float age, maxAge, rotation, rotationSpeed, startScale;
        /**
         * Sparks fly outward at 2.5 to 5.5 pixels per update in a random direction and live for 20
         * to 34 updates.
         */
        SparkParticle(int mx, int my) { this.x = mx; this.y = my; double angle = random.nextDouble() * Math.PI * 2; double speed = 2.5 + random.nextDouble() * 3.0; this.vx = Math.cos(angle) * speed; this.vy = Math.sin(angle) * speed; this.maxAge = 20 + random.nextInt(15); this.rotation = random.nextFloat() * 360; this.rotationSpeed = (random.nextFloat() - 0.5f) * 10; this.startScale = 0.8f + random.nextFloat() * 0.6f; }
        /**
         * Multiplying by 0.92 each update makes sparks slow down quickly; after 20 updates their
         * speed is about 19% of the start.
         */
        void update() { age++; x += vx; y += vy; vx *= 0.92; vy *= 0.92; rotation += rotationSpeed; }

        void render(GuiGraphics gui) {
            float progress = age / maxAge; if (progress >= 1.0f) return;
            // Sparks fade out completely and shrink to 30% of their starting scale by the end of
            // their life.
            float alpha = 1.0f - progress, scale = startScale * (1.0f - (progress * 0.7f));
            gui.m_280168_().m_85836_(); gui.m_280168_().m_85837_(x, y, 0.0); gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotation));
            gui.m_280168_().m_85841_(scale, scale, 1.0f); gui.m_280168_().m_252880_(-8.0f, -8.0f, 0.0f);
            RenderSystem.disableDepthTest(); RenderSystem.depthMask(false); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            gui.m_280163_(SPARK_TEXTURE, 0, 0, 0.0f, 0.0f, 16, 16, 16, 16);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend(); RenderSystem.depthMask(true); RenderSystem.enableDepthTest();
            gui.m_280168_().m_85849_();
        }
        boolean isDead() { return age >= maxAge; }
    }

    /**
     * An animated image that eases toward the cursor for exactly 300 updates, fading in and out at
     * the ends.
     */
    private static class FoxHologram {
        private final AnimatedGif gif;
        private double currentX, currentY;
        private float age = 0;
        private final float maxAge = 300.0f;

        FoxHologram(int mx, int my) {
            this.gif = new AnimatedGif();
            this.gif.load(FOX_GIF);
            this.currentX = mx;
            // Starts 80 pixels below the cursor. The draw offset of -80 cancels that, so the image
            // first appears with its top edge at the cursor.
            this.currentY = my + 80;
        }

        void update(int mouseX, int mouseY) {
            age++;
            // Eases 18% of the remaining distance per update, which follows the cursor faster than
            // the fireflies do.
            currentX = Mth.m_14139_(0.18, currentX, mouseX);
            currentY = Mth.m_14139_(0.18, currentY, mouseY);

            gif.tick();
        }

        void renderOverlay(GuiGraphics gui) {
            if (!gif.isLoaded()) return;
            // Fades in over the first 20 updates and out over the last 25. At age 10, alpha is
            // 0.5; at age 290, alpha is 10/25 = 0.4.
            float alpha = (age < 20) ? age/20.0f : ((age > 275) ? (maxAge-age)/25.0f : 1.0f);
            float bob = (float)Math.sin(globalFrameCount * 0.05f) * 4.0f;
            gui.m_280168_().m_85836_();
            // The -32 centers the 64-pixel-wide image horizontally on its position. The bob adds
            // up to ±4 pixels of vertical motion.
            gui.m_280168_().m_85837_(currentX - 32.0, currentY - 80.0 + bob, 0.0);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            gui.m_280163_(gif.getTextureLocation(), 0, 0, 0.0f, 0.0f, 64, 64, 64, 64);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            gui.m_280168_().m_85849_();
        }
        boolean isDead() { return age >= maxAge; }
    }
}
