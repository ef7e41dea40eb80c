/*
 * Draws particle effects that follow the cursor in a GUI and supplies pulsing border and text
 * colours, but only while the current theme's cyberTechEffects flag is on. All state is static and
 * shared: four particle lists, a tick counter, the last mouse position, and a flag that blocks a
 * new right-click burst while one is still running. updateMouseEffects advances the ticks, spawns
 * trail blocks, and ages or removes each particle. renderMouseEffects only reads that state and
 * draws it, and onMouseClick spawns sparks or vortex rings. When a ring expires, the update turns
 * it into a burst of debris particles at the cursor.
 */
package com.evtano.mods.guide.theme.effects;

import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public class CyberTechEffects {
    private static final Random random = new Random();

    private static final List<LaserSpark> laserSparks = new ArrayList<>();
    private static final List<DataBlock> dataTrail = new ArrayList<>();
    private static final List<NeonVortexRing> vortexRings = new ArrayList<>();
    private static final List<VectorLaserParticle> laserDebris = new ArrayList<>();

    /**
     * Set by a right click and cleared by updateMouseEffects once every ring and debris particle
     * is gone. While it is true, further right clicks are ignored.
     */
    private static boolean isAnimationActive = false;
    private static int lastX = 0;
    private static int lastY = 0;
    /**
     * Advanced only by updateMouseEffects. It drives the trail spawn rate, the reticle pulse and
     * both colour pulses, so those animate only while updates are running.
     */
    private static long ticks = 0;

    // --- CICLO DE VIDA ---

    public static void updateMouseEffects(int mouseX, int mouseY) {
        // Turning the effect off empties every list and resets the flag, so re-enabling it never
        // resumes a half-finished burst.
        if (!ThemeManager.getInstance().getCurrent().cyberTechEffects) {
            laserSparks.clear(); dataTrail.clear(); vortexRings.clear(); laserDebris.clear();
            isAnimationActive = false;
            return;
        }
        ticks++;

        // Compares against the position stored at the end of the previous update, so the first
        // call after startup counts as moving unless the cursor is at 0,0.
        boolean isMoving = mouseX != lastX || mouseY != lastY;

        // Geração de blocos de dados
        if (isMoving && ticks % 2 == 0) {
            // A random offset of -2 to 2 on each axis scatters the trail around the cursor. On
            // even ticks only, so at most one block is spawned every two updates.
            int spawnX = mouseX + random.nextInt(5) - 2;
            int spawnY = mouseY + random.nextInt(5) - 2;
            dataTrail.add(new DataBlock(spawnX, spawnY));
        }

        Iterator<DataBlock> trailIt = dataTrail.iterator();
        while (trailIt.hasNext()) {
            DataBlock p = trailIt.next();
            p.age++;
            if (p.age >= p.maxAge) trailIt.remove();
        }

        Iterator<LaserSpark> sparkIt = laserSparks.iterator();
        while (sparkIt.hasNext()) {
            LaserSpark p = sparkIt.next();
            p.age++;
            // Speed decays geometrically, and rendering uses age × speed rather than a running
            // sum. At age 5 the speed is 4 × 0.88^5 ≈ 2.11, so the spark sits about 10.6 px out.
            p.speed *= 0.88f;
            if (p.age >= p.maxAge) sparkIt.remove();
        }

        Iterator<NeonVortexRing> ringIt = vortexRings.iterator();
        while (ringIt.hasNext()) {
            NeonVortexRing ring = ringIt.next();
            // Rings re-centre on the current cursor every tick. Both rings from one click share
            // the same age, so they die in the same update and fire two bursts.
            ring.update(mouseX, mouseY);
            if (ring.isDead()) {
                // New debris is added before the debris loop below runs, so it moves once before
                // it is first drawn.
                triggerBigBang(ring.lastX, ring.lastY);
                ringIt.remove();
            }
        }

        Iterator<VectorLaserParticle> debrisIt = laserDebris.iterator();
        while (debrisIt.hasNext()) {
            VectorLaserParticle p = debrisIt.next();
            p.update();
            if (p.isDead()) debrisIt.remove();
        }

        if (isAnimationActive && vortexRings.isEmpty() && laserDebris.isEmpty()) {
            isAnimationActive = false;
        }

        lastX = mouseX; lastY = mouseY;
    }

    public static void renderMouseEffects(GuiGraphics gui, int mouseX, int mouseY) {
        if (!ThemeManager.getInstance().getCurrent().cyberTechEffects) return;

        // Blocos de dados (Trail)
        for (DataBlock p : dataTrail) {
            float progress = (float)p.age / p.maxAge;
            if (progress >= 1.0f) continue;
            int alpha = (int)((1.0f - progress) * 180.0f);
            int argb = (alpha << 24) | p.color;

            // Trail blocks shrink as they fade, with a minimum of 1 px. A 3-wide block at progress
            // 0.5 rounds to 2.
            int w = Math.max(1, Math.round(p.w * (1.0f - progress)));
            int h = Math.max(1, Math.round(p.h * (1.0f - progress)));
            gui.m_280509_(p.x, p.y, p.x + w, p.y + h, argb);
        }

        // Faíscas de clique esquerdo
        for (LaserSpark p : laserSparks) {
            float progress = (float)p.age / p.maxAge;
            if (progress >= 1.0f) continue;
            int alpha = (int)((1.0f - progress) * 255.0f);
            int argb = (alpha << 24) | 0xFFCC;
            double dist = p.age * p.speed;
            double len = 5.0f * (1.0f - progress); // Comprimento encolhe com a idade

            int x1 = (int)(p.startX + Math.cos(p.angle) * dist);
            int y1 = (int)(p.startY + Math.sin(p.angle) * dist);
            int x2 = (int)(p.startX + Math.cos(p.angle) * (dist + len));
            int y2 = (int)(p.startY + Math.sin(p.angle) * (dist + len));

            // Each spark is drawn as a 1-px horizontal or vertical bar along its dominant axis.
            // When the two deltas are equal, as on the diagonal angles, the vertical branch is
            // taken.
            if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                int minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
                gui.m_280509_(minX, y1, maxX + 1, y1 + 1, argb);
            } else {
                int minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
                gui.m_280509_(x1, minY, x1 + 1, maxY + 1, argb);
            }
        }

        // Destroços vetoriais (explosão ao fim dos anéis)
        for (VectorLaserParticle p : laserDebris) p.render(gui);

        // Anéis de vórtice duplo (Clique direito)
        for (NeonVortexRing ring : vortexRings) ring.render(gui);

        // Mira centralizada (Reticle)
        float pulse = (float) Math.sin(ticks * 0.06f);
        // pulse stays within -1..1, and Math.round turns pulse × 1.5 into -1..2, so the gap around
        // the cursor varies from 6 to 9 px. With a step of 0.06, one cycle takes about 105 ticks.
        int radius = 7 + Math.round(pulse * 1.5f);
        int neon = 0xAA00D2FF;

        // Four 1-px ticks, each 3 px long, sit just beyond the radius above, below, left and right
        // of the cursor.
        gui.m_280509_(mouseX, mouseY - radius - 3, mouseX + 1, mouseY - radius, neon);
        gui.m_280509_(mouseX, mouseY + radius + 1, mouseX + 1, mouseY + radius + 4, neon);
        gui.m_280509_(mouseX - radius - 3, mouseY, mouseX - radius, mouseY + 1, neon);
        gui.m_280509_(mouseX + radius + 1, mouseY, mouseX + radius + 4, mouseY + 1, neon);
    }

    // --- AÇÕES DE INTERAÇÃO ---

    public static void onMouseClick(int mouseX, int mouseY, int button) {
        if (!ThemeManager.getInstance().getCurrent().cyberTechEffects) return;

        if (button == 0) {
            // Esquerda: Centelhas Elétricas radiais
            for (int i = 0; i < 8; i++) {
                // Eight sparks spaced π/4 apart form a full star. Left clicks are not
                // rate-limited, so rapid clicking stacks sparks.
                double angle = i * Math.PI / 4.0;
                laserSparks.add(new LaserSpark(mouseX, mouseY, angle));
            }
        } else if (button == 1) {
            // Direita: Anéis de Vórtice Duplo
            if (isAnimationActive) return;
            isAnimationActive = true;
            // Clearing here only removes leftovers, because the flag guard above already requires
            // both lists to have drained.
            vortexRings.clear();
            laserDebris.clear();

            int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
            // Half the window diagonal. For an 854×480 size this is about 489.8, so the 0.45 ring
            // starts at a radius of about 220 px.
            double maxScreenRadius = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) * 0.50;

            // Dois anéis com raios relativos 0.45 e 0.38
            vortexRings.add(new NeonVortexRing(mouseX, mouseY, 0.45, maxScreenRadius));
            vortexRings.add(new NeonVortexRing(mouseX, mouseY, 0.38, maxScreenRadius));
        }
    }

    private static void triggerBigBang(double mx, double my) {
        // Each expiring ring adds 180 to 239 particles, so one right click yields 360 to 478 in
        // total.
        int debrisCount = 180 + random.nextInt(60);
        for (int i = 0; i < debrisCount; i++) {
            laserDebris.add(new VectorLaserParticle(mx, my));
        }
    }

    // --- CORES PULSANTES ---

    public static int getPulsingBorderColor(Theme theme) {
        if (!theme.cyberTechEffects) return theme.borderColor;
        // The sine is remapped to 0..1 and scaled by 0.20, so the border never moves more than 20%
        // of the way toward the focused colour. One cycle takes about 90 ticks.
        float factor = (float) ((Math.sin(ticks * 0.07f) + 1.0) / 2.0);
        return lerpColor(theme.borderColor, theme.borderFocusedColor, factor * 0.20f);
    }

    public static int getFlickeringTextColor(Theme theme) {
        if (!theme.cyberTechEffects) return theme.textColor;
        // With 0.05 per tick, one cycle takes about 126 ticks, and the text reaches at most
        // halfway to the tint.
        float factor = (float) ((Math.sin(ticks * 0.05f) + 1.0) / 2.0);
        // The tint takes the text's own alpha, so only the colour changes.
        return lerpColor(theme.textColor, (theme.textColor & 0xFF000000) | 0xFFCC, factor * 0.50f);
    }

    /**
     * Interpolates each 8-bit ARGB channel separately and truncates toward zero. Alpha 0x00 to
     * 0xFF at t = 0.5 gives 127. For t in 0..1, each channel stays within 0..255, so the shifts
     * cannot spill into a neighbouring channel.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF; int r1 = (c1 >> 16) & 0xFF; int g1 = (c1 >> 8) & 0xFF; int b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF; int r2 = (c2 >> 16) & 0xFF; int g2 = (c2 >> 8) & 0xFF; int b2 = c2 & 0xFF;
        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // --- PARTÍCULAS ---

    private static class DataBlock {
        final int x, y, w, h, color;
        int age = 0;
        final int maxAge = 12;

        DataBlock(int x, int y) {
            this.x = x; this.y = y;
            // Randomly a 1×3 or 3×1 sliver, in one of the two colours, which have no alpha byte;
            // rendering ORs in the alpha.
            boolean vert = random.nextBoolean();
            this.w = vert ? 1 : 3;
            this.h = vert ? 3 : 1;
            this.color = random.nextBoolean() ? 0xD2FF : 0xFFCC;
        }
    }

    private static class LaserSpark {
        final double startX, startY, angle;
        double speed = 4.0D;
        int age = 0;
        final int maxAge = 10;

        LaserSpark(double x, double y, double angle) {
            this.startX = x; this.startY = y; this.angle = angle;
        }
    }

    private static class NeonVortexRing {
        double lastX, lastY;
        double radiusPercentage;
        double maxScreenRadius;
        float age = 0.0F;
        float maxAge = 90.0F;
        float rotationOffset;
        int color1 = 0xD2FF; // Azul-ciano néon
        int color2 = 0xFFCC; // Verde-água néon

        NeonVortexRing(int mx, int my, double radiusPercentage, double maxScreenRadius) {
            this.lastX = mx; this.lastY = my;
            this.radiusPercentage = radiusPercentage;
            this.maxScreenRadius = maxScreenRadius;
            this.rotationOffset = random.nextFloat() * 360.0F;
        }

        void update(int targetMouseX, int targetMouseY) {
            // Os anéis acompanham a posição atual do mouse
            this.age += 1.0F;
            this.lastX = targetMouseX; this.lastY = targetMouseY;
        }

        void render(GuiGraphics gui) {
            // Age grows by one per update, so a ring lasts 90 updates.
            float progress = this.age / this.maxAge;
            if (progress >= 1.0F) return;

            // Redução suave do raio até zero ao longo do ciclo
            double radiusFactor = 1.0D - Math.pow(progress, 3.0D); // Desaceleração cúbica
            double currentRadius = maxScreenRadius * radiusPercentage * radiusFactor;

            // Rings smaller than about a pixel are skipped instead of drawn as noise.
            if (currentRadius <= 1.0D) return;

            float alpha = 1.0F - progress;
            int argb1 = ((int)(alpha * 240.0F) << 24) | color1;
            int argb2 = ((int)(alpha * 240.0F) << 24) | color2;

            // The random start angle plus 720 degrees over the ring's life gives two full turns.
            float currentRotation = this.rotationOffset + (progress * 720.0F);

            gui.m_280168_().m_85836_(); // Salva a pilha de transformações de pose

            // Translada para o centro do anel e realiza rotação no eixo Z
            gui.m_280168_().m_85837_(this.lastX, this.lastY, 0.0);
            gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(currentRotation));

            // Desenha arcos espaçados (linha tracejada)
            int segments = 180;
            double step = (Math.PI * 2.0D) / segments;

            for (int i = 0; i < segments; i++) {
                // Indices 36 to 44 of each group of 45 are skipped, leaving four gaps and 144
                // drawn segments of 2 degrees each.
                if (i % 45 > 35) continue; // Cria um intervalo a cada 45 segmentos

                double angle1 = i * step;
                double angle2 = (i + 1) * step;

                int x1 = (int)(Math.cos(angle1) * currentRadius);
                int y1 = (int)(Math.sin(angle1) * currentRadius);
                int x2 = (int)(Math.cos(angle2) * currentRadius);
                int y2 = (int)(Math.sin(angle2) * currentRadius);

                // Colours alternate by segment parity, so neighbouring 2-degree segments swap
                // between the two tones.
                int drawColor = (i % 2 == 0) ? argb1 : argb2;

                // Desenha o arco
                if (x1 == x2) {
                    gui.m_280509_(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, drawColor);
                } else if (y1 == y2) {
                    gui.m_280509_(Math.min(x1, x2), y1, Math.max(x1, x2) + 1, y1 + 1, drawColor);
                } else {
                    // Used only when both axes differ, so steps is at least 1 and the division by
                    // steps is safe. It walks j from 0 to steps, passing j/steps with the
                    // endpoints to the Mth call.
                    int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
                    for (int j = 0; j <= steps; j++) {
                        float t = (float)j / steps;
                        int px = (int) Mth.m_14179_(t, x1, x2);
                        int py = (int) Mth.m_14179_(t, y1, y2);
                        gui.m_280509_(px, py, px + 2, py + 2, drawColor); // Bloco de 2x2 para preencher linhas
                    }
                }
            }

            gui.m_280168_().m_85849_(); // Restaura a pilha de transformações
        }

        boolean isDead() { return this.age >= this.maxAge; }
    }

    private static class VectorLaserParticle {
        double x, y, vx, vy;
        float age = 0.0F;
        float maxAge, length, angle;
        int color;

        VectorLaserParticle(double startX, double startY) {
            this.x = startX; this.y = startY;
            this.angle = (float)(random.nextDouble() * Math.PI * 2.0D);
            // Speed of 7 to 18 decays by 0.86 per update, so total travel approaches speed / 0.14,
            // for example about 50 px at speed 7.
            double speed = 7.0D + random.nextDouble() * 11.0D;
            this.vx = Math.cos(angle) * speed; this.vy = Math.sin(angle) * speed;
            this.maxAge = 12 + random.nextInt(10);
            this.length = 8 + random.nextInt(12);
            // About 15% of particles take the third colour; the rest are split evenly between the
            // two theme tones.
            this.color = (random.nextFloat() < 0.15f) ? 0xFF3366 : (random.nextBoolean() ? 0xD2FF : 0xFFCC);
        }

        void update() { this.age += 1.0F; this.x += this.vx; this.y += this.vy; this.vx *= 0.86D; this.vy *= 0.86D; }

        void render(GuiGraphics gui) {
            float progress = this.age / this.maxAge;
            float alpha = 1.0F - progress;
            if (alpha <= 0.0F) return;

            int argb = ((int)(alpha * 240.0F) << 24) | color;
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85837_(this.x, this.y, 0.0);
            // Rotating by the launch angle, converted to degrees, lines the bar up with the
            // particle's velocity. The bar is drawn from the local origin along the x axis.
            gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(this.angle)));

            // The bar shortens as the particle fades but keeps at least 2 px, so it stays visible
            // until it dies.
            int currentLength = Math.max(2, Math.round(this.length * (1.0F - progress)));
            gui.m_280509_(0, 0, currentLength, 1, argb);
            gui.m_280168_().m_85849_();
        }

        boolean isDead() { return this.age >= this.maxAge; }
    }
}
