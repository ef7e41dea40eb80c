/*
 * Drives the blood-themed GUI effects: a short screen shake, time-driven border and text color
 * animation, and four lists of cursor particles that are all gated on the current theme's
 * bloodEffects flag. The particle state is static and shared, so updateMouseEffects must run once
 * per frame to move, spawn and remove particles, renderMouseEffects draws whatever survives, and
 * onMouseClick only queues a splash burst. Each particle type owns its motion, fade and lifetime,
 * while the orbitals also read the shared ticksStatic counter to decide when they may be removed.
 */
package com.evtano.mods.guide.theme.effects;

import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Centralized class for all blood effects in the mod.
 * Provides animation methods for various GUI elements.
 */
public class BloodEffects {
    
    // Shake effect
    private static long shakeEndTime = 0;
    
    /**
     * Arms the shake for 250 ms from now; calling it again while a shake runs restarts the window
     * rather than extending it.
     */
    public static void startShake() {
        shakeEndTime = System.currentTimeMillis() + 250;
    }
    
    /**
     * Each axis offset is (int)(random * 5) - 2, so it falls between -2 and 2 inclusive; once the
     * deadline passes, the result is {0, 0}.
     */
    public static int[] getShakeOffset() {
        if (shakeEndTime > System.currentTimeMillis()) {
            return new int[]{(int)(Math.random() * 5) - 2, (int)(Math.random() * 5) - 2};
        }
        return new int[]{0, 0};
    }
    
    // Animation for hover effects
    public static int getPulsingBorderColor(Theme theme) {
        // With effects off the plain border color is returned, so callers can use this method
        // unconditionally.
        if (!theme.bloodEffects) return theme.borderColor;
        
        // Create a subtle pulsing effect for border
        float pulse = (float) ((Math.sin(System.currentTimeMillis() / 400.0) + 1) / 2.0); // 0.0 to 1.0
        // The blend factor stays between 0 and 0.3, so the border never moves more than 30% of the
        // way toward the focused color; the sine period is about 2.5 seconds.
        return lerpColor(theme.borderColor, theme.borderFocusedColor, pulse * 0.3f);
    }
    
    public static int getFlickeringTextColor(Theme theme) {
        if (!theme.bloodEffects) return theme.textColor;
        
        // Occasional flickering
        float flicker = (float) ((Math.sin(System.currentTimeMillis() / 200.0) + 1) / 2.0); // 0.0 to 1.0
        // The red target keeps the text's own alpha byte, and the factor reaches 0.8 at the sine
        // peak, cycling about every 1.26 seconds.
        return lerpColor(theme.textColor, (theme.textColor & 0xFF000000) | 0xFF2222, flicker * 0.8f);
    }
    
    /**
     * Blends each 8-bit ARGB channel separately and truncates the result; for example, blending
     * 0xFF000000 with 0xFFFF0000 at t = 0.5 gives red 127, i.e. 0xFF7F0000.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF;
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;
        
        int a2 = (c2 >> 24) & 0xFF;
        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;
        
        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Config
    private static final Random random = new Random();
    
    // Collections
    private static final List<OrbitParticle> orbitals = new ArrayList<>();
    private static final List<TrailParticle> trail = new ArrayList<>();
    private static final List<SplashParticle> splashes = new ArrayList<>();
    private static final List<SparkParticle> sparks = new ArrayList<>();
    
    // State
    private static int lastX = 0;
    private static int lastY = 0;
    /**
     * Counts consecutive frames without cursor movement; it drops back to 0 on any moving frame,
     * and OrbitParticle.isDead depends on that reset.
     */
    private static int ticksStatic = 0;
    
    /** Must be called once per frame in the Render Loop */
    public static void updateMouseEffects(int mouseX, int mouseY) {
        // Clears every list so that no stale particles reappear when the theme turns effects back
        // on.
        if (!ThemeManager.getInstance().getCurrent().bloodEffects) {
            orbitals.clear();
            trail.clear();
            splashes.clear();
            sparks.clear();
            return;
        }

        // --- 1. CINEMATIC TRAILING (Laminar Flow) ---
        boolean isMoving = mouseX != lastX || mouseY != lastY;
        
        if (isMoving) {
            ticksStatic = 0;
            
            // One trail particle per 4 pixels of movement
            int steps = Math.max(1, (int)Math.sqrt(Math.pow(mouseX - lastX, 2) + Math.pow(mouseY - lastY, 2)) / 4);
            
            // Steps are the movement distance in pixels divided by 4 with integer division, and at
            // least 1. A jump from (0,0) to (30,40) has distance 50, giving 12 particles at t =
            // 0/12 to 11/12, so the new cursor position itself gets none until the next frame.
            for (int i = 0; i < steps; i++) {
                float t = (float)i / steps;
                double interpX = Mth.m_14179_(t, lastX, mouseX);
                double interpY = Mth.m_14179_(t, lastY, mouseY);
                
                // Very slight random jitter for "imperfection", just 1 pixel
                trail.add(new TrailParticle(
                    interpX + (random.nextDouble() * 2 - 1),
                    interpY + (random.nextDouble() * 2 - 1)
                ));
            }
        } else {
            // A frame with an unchanged cursor position grows the count that the orbital spawn
            // test below reads.
            ticksStatic++;
        }

        // --- 2. ORGANIC ORBITALS (Ambient Life) ---
        // Only spawn if standing still for a moment (no jitter) and count is lower
        if (ticksStatic > 5 && orbitals.size() < 12 && random.nextFloat() < 0.30F) { // Max 12
            // New orbitals appear only after more than 5 still frames, with a 30% chance per frame
            // and at most 12 alive at a time.
            orbitals.add(new OrbitParticle());
        }

        Iterator<OrbitParticle> orbitIt = orbitals.iterator();
        while (orbitIt.hasNext()) {
            OrbitParticle p = orbitIt.next();
            // Orbitals fade while the cursor moves and can be removed only in such a frame,
            // because isDead also requires ticksStatic to be 0.
            p.update(isMoving);
            if (p.isDead()) orbitIt.remove();
        }

        // --- 3. TRAILING CLOTS (Flowing) ---
        Iterator<TrailParticle> trailIt = trail.iterator();
        while (trailIt.hasNext()) {
            TrailParticle p = trailIt.next();
            p.update();
            if (p.isDead()) trailIt.remove();
        }
        
        // --- 4. SPLASH PARTICLES (Chaos) ---
        Iterator<SplashParticle> splashIt = splashes.iterator();
        while (splashIt.hasNext()) {
            SplashParticle p = splashIt.next();
            p.update();
            if (p.isDead()) splashIt.remove();
        }

        // --- 5. CONSTANT EMBER SPARKS (Ambient) ---
        if (random.nextFloat() < 0.15F) { // 15% chance every frame to spawn a spark
             // Sparks start within 5 pixels of the cursor on each axis and then drift on their
             // own, regardless of later cursor motion.
             sparks.add(new SparkParticle(
                 mouseX + (random.nextFloat() * 10 - 5),
                 mouseY + (random.nextFloat() * 10 - 5)
             ));
        }
        Iterator<SparkParticle> sparkIt = sparks.iterator();
        while (sparkIt.hasNext()) {
            SparkParticle p = sparkIt.next();
            p.update();
            if (p.isDead()) sparkIt.remove();
        }
        
        // Store lastX/lastY for next frame
        lastX = mouseX;
        lastY = mouseY;
    }

    /** Must be called in the Render Method */
    public static void renderMouseEffects(GuiGraphics gui, int mouseX, int mouseY) {
        // Later draws go on top, so splashes cover orbitals, which cover sparks and the trail.
        if (!ThemeManager.getInstance().getCurrent().bloodEffects) return;

        // Render order: Trail -> Sparks -> Orbitals -> Splashes
        for (TrailParticle p : trail) p.render(gui);
        for (SparkParticle p : sparks) p.render(gui);
        for (OrbitParticle p : orbitals) p.render(gui, mouseX, mouseY);
        for (SplashParticle p : splashes) p.render(gui);
    }

    /** Must be called in MouseClick */
    public static void onMouseClick(int mouseX, int mouseY, int button) {
        if (!ThemeManager.getInstance().getCurrent().bloodEffects) return;

        // Inertial Splash Impact
        int count = 12 + random.nextInt(7); // 12-18
        // nextInt(7) yields 0 to 6, so each click adds 12 to 18 splash particles; the button value
        // is not used.
        for (int i = 0; i < count; i++) {
            splashes.add(new SplashParticle(mouseX, mouseY));
        }
    }
    
    // --- INNER CLASSES ---

    private static class OrbitParticle {
        /**
         * The angle is in radians and advances by speed each update; the radius eases toward
         * targetRadius from 0, so each orbital spirals outward after spawning.
         */
        double angle;
        double speed;
        double radius;
        double targetRadius;
        float size;
        int color;
        float alpha = 0; // Fade in/out

        public OrbitParticle() {
            this.angle = random.nextDouble() * Math.PI * 2;
            this.speed = 0.04 + random.nextDouble() * 0.05;
            if (random.nextBoolean()) this.speed *= -1; // Clockwise / Counter
            
            // Varied orbit rings
            int layer = random.nextInt(3);
            // The three layers put the target radius in the ranges 6 to 10, 12 to 17, or 19 to 25
            // pixels from the cursor.
            this.targetRadius = layer == 0 ? 6 + random.nextDouble()*4 : 
                                layer == 1 ? 12 + random.nextDouble()*5 : 
                                19 + random.nextDouble()*6;
            this.radius = 0;
            this.size = 1.0f + random.nextFloat() * 1.5f;
            
            // Deep Reds
            int r = 130 + random.nextInt(110); // 130-239
            int g = random.nextInt(20);
            int b = random.nextInt(20);
            this.color = (r << 16) | (g << 8) | b;
        }

        /**
         * The position is computed at render time from the current cursor, so orbitals follow the
         * mouse without storing coordinates.
         */
        public void update(boolean isMoving) {
            angle += speed;
            // Expands/Contracts smoothly
            radius = Mth.m_14139_(0.1, radius, targetRadius);
            
            // Fade out when moving, Fade back in when static
            if (isMoving) {
                // Alpha can go below zero here; render skips any non-positive alpha, and isDead
                // treats it as faded.
                alpha -= 0.08f;
            } else {
                // Breathing effect
                float pulse = 0.8f + (float)Math.sin(angle * 2) * 0.2f; // Breathe opacity
                // While still, alpha climbs by 0.05 per frame but is capped by a pulse between 0.6
                // and 1.0, so it fades in and then breathes.
                alpha = Math.min(pulse, alpha + 0.05f);
            }
        }

        public void render(GuiGraphics gui, int mouseX, int mouseY) {
            if (alpha <= 0) return;
            
            int renderX = (int)(mouseX + Math.cos(angle) * radius);
            int renderY = (int)(mouseY + Math.sin(angle) * radius);
            
            // The color holds only RGB bits, so OR-ing in the alpha byte (at most 255, since alpha
            // is capped at 1) gives a valid ARGB value.
            int argb = ((int)(alpha * 255) << 24) | color;
            
            // Draw a small square
            int s = Math.max(1, Math.round(size));
            gui.m_280509_(renderX, renderY, renderX + s, renderY + s, argb);
        }

        /**
         * Reads the outer ticksStatic, so a fully faded orbital stays in the list through still
         * frames and is dropped on the next moving frame.
         */
        public boolean isDead() {
            return alpha <= 0 && ticksStatic == 0; // Only die if moving/faded
        }
    }

    private static class TrailParticle {
        double x, y;
        float age = 0;
        float maxAge;
        float size;
        int color;

        public TrailParticle(double x, double y) {
            this.x = x;
            this.y = y;
            // Lifetimes range from 15 to 29 updates, and each update also moves the particle 0.1
            // pixel down.
            this.maxAge = 15 + random.nextInt(15);
            this.size = 1.5f + random.nextFloat() * 1.5f;
            
            // Lighter shade Trail Color (Visibility)
            int r = 160 + random.nextInt(85); // 160-244
            int g = random.nextInt(35);
            this.color = (r << 16) | (g << 8);
        }

        public void update() {
            age++;
            // Downward drift
            y += 0.1;
        }

        public void render(GuiGraphics gui) {
            float lifeRatio = age / maxAge;
            // Nothing is drawn for the first two ages, and after that opacity falls linearly from
            // 220 toward 0 as size shrinks to 40% of its start.
            if (lifeRatio >= 1.0f) return;
            
            // Short delay
            if (age < 2.0f) return;
            
            float alpha = 1.0f - lifeRatio; // Linear fade
            float currentSize = size * (1.0f - lifeRatio * 0.6f); // Shrink partially
            
            // For example, at age 10 of a maxAge of 20, alpha is 0.5, so the alpha byte is 110,
            // and a size of 3 shrinks to 2.1, which rounds to 2.
            int argb = ((int)(alpha * 220) << 24) | color;
            int s = Math.max(1, Math.round(currentSize));
            
            gui.m_280509_((int)x, (int)y, (int)x + s, (int)y + s, argb);
        }

        public boolean isDead() {
            return age >= maxAge;
        }
    }

    private static class SplashParticle {
        double x, y;
        double vx, vy;
        float age = 0;
        float maxAge;
        int size;
        int color;

        public SplashParticle(int mx, int my) {
            this.x = mx;
            this.y = my;
            
            // Explosive outward velocity
            double angle = random.nextDouble() * Math.PI * 2; // Any direction
            // Initial speed ranges from 1.5 to 5 pixels per update in a uniformly random
            // direction.
            double speed = 1.5 + random.nextDouble() * 3.5;   // Fast!
            this.vx = Math.cos(angle) * speed;
            this.vy = Math.sin(angle) * speed;
            
            this.maxAge = 10 + random.nextInt(12);
            // One particle in three is 2 pixels wide, and the rest are 1.
            this.size = random.nextInt(3) == 0 ? 2 : 1; // Chunks vs Mist
            
            // Constant Blood Pool Tint (Velvet Red)
            this.color = 0xBC0000; 
        }

        public void update() {
            x += vx;
            y += vy;
            // Gravity adds 0.2 per update to the downward speed while horizontal speed keeps 95%
            // each step, so bursts arc down and slow sideways.
            vy += 0.2; // Fast Gravity
            vx *= 0.95; // Significant Friction
            age++;
        }

        public void render(GuiGraphics gui) {
            float alpha = 1.0f - (age / maxAge);
            if (alpha <= 0) return;
            
            // Constant Color (No randomness per pixel rendering)
            int finalColor = this.color;
            
            // Flash effect on spawn (Impact)
            if (age < 3.0f) finalColor = 0xFF5555;

            // During the first three ages the lighter flash color replaces the base tint, and the
            // alpha byte falls linearly from 255 over the lifetime of 10 to 21 updates.
            int argb = ((int)(alpha * 255) << 24) | finalColor;
            gui.m_280509_((int)x, (int)y, (int)x + size, (int)y + size, argb);
        }

        public boolean isDead() {
            return age >= maxAge;
        }
    }
    
    // --- INNER CLASS ---
    private static class SparkParticle {
        double x, y;
        double vy;
        float age = 0;
        float maxAge;
        int color;

        /**
         * Sparks rise 0.3 to 0.8 pixel per update for 20 to 39 updates. Their red byte is 0x55 OR
         * a value from 0 to 29, which keeps it between 0x55 and 0x5F.
         */
        public SparkParticle(double x, double y) {
            this.x = x;
            this.y = y;
            // Slow upward drift (Heat Haze)
            this.vy = -(0.3 + random.nextDouble() * 0.5);
            this.maxAge = 20 + random.nextInt(20);
            
            // Dark Red Spark (Subtle)
            this.color = 0x550000 | random.nextInt(30) << 16; // Very subtle
        }

        public void update() {
            y += vy;
            // Sine wave wobble (Heat Haze)
            x += Math.sin(age * 0.2) * 0.2;
            // The horizontal sway uses the age before it is incremented, and each step moves at
            // most 0.2 pixel sideways.
            age++;
        }

        public void render(GuiGraphics gui) {
            float alpha = 1.0f - (age / maxAge);
            if (alpha <= 0) return;
            
            // Faintly visible (Ambient)
            int argb = ((int)(alpha * 120) << 24) | color; // Max opacity 120
            // The alpha byte is scaled from at most 120, so sparks stay faint, and each one is
            // drawn one pixel in size.
            gui.m_280509_((int)x, (int)y, (int)x + 1, (int)y + 1, argb);
        }

        public boolean isDead() {
            return age >= maxAge;
        }
    }
}
