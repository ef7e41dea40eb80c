/*
 * Routes theme effect calls to one of six per-theme effect classes, choosing by boolean flags on a
 * Theme. The lifecycle, mouse and wind methods read the active theme from ThemeManager on every
 * call. The two color methods use whatever Theme the caller passes, which may differ from the
 * active one. Flags are tested in a fixed order (blood, forest, cyber-tech, matrix, sakura,
 * honey), and only the first set flag is acted on. A theme with none set gets its plain base
 * color, zero offsets and no mouse behavior.
 */
package com.evtano.mods.guide.theme;

import com.evtano.mods.guide.theme.effects.BloodEffects;
import com.evtano.mods.guide.theme.effects.CyberTechEffects;
import com.evtano.mods.guide.theme.effects.ForestEffects;
import com.evtano.mods.guide.theme.effects.HoneyEffects;
import com.evtano.mods.guide.theme.effects.MatrixEffects;
import com.evtano.mods.guide.theme.effects.SakuraEffects;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Central dispatcher for all theme-specific effects.
 * Delegates to individual effect classes based on the active theme.
 */
public class ThemeEffects {

    // ========================================================================
    // Global effect lifecycle
    // ========================================================================

    /** Start screen shake (Blood theme only). */
    public static void startShake() {
        // Only the blood effect class has a shake, so for every other theme this call does nothing
        // and no shake is started.
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (theme.bloodEffects) {
            BloodEffects.startShake();
        }
    }

    /** Get shake offset during animation (Blood theme only). */
    public static int[] getShakeOffset() {
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (theme.bloodEffects) {
            return BloodEffects.getShakeOffset();
        }
        // Non-blood themes get a new two-element array of zeros, so callers can apply the offset
        // unconditionally without a null check.
        return new int[]{0, 0};
    }

    // ========================================================================
    // Pulsing border interception
    // ========================================================================

    public static int getPulsingBorderColor(Theme theme) {
        // The Theme is a parameter rather than read from ThemeManager, so a caller can color a
        // border for a theme other than the active one. If several flags are set, the earliest
        // check here wins; for example, a theme with both blood and forest flags gets the blood
        // color.
        if (theme.bloodEffects) return BloodEffects.getPulsingBorderColor(theme);
        if (theme.forestEffects) return ForestEffects.getPulsingBorderColor(theme);
        if (theme.cyberTechEffects) return CyberTechEffects.getPulsingBorderColor(theme);
        if (theme.matrixEffects) return MatrixEffects.getPulsingBorderColor(theme);
        if (theme.sakuraEffects) return SakuraEffects.getPulsingBorderColor(theme);
        if (theme.honeyEffects) return HoneyEffects.getPulsingBorderColor(theme);
        // With no effect flag, the theme's static border color is returned unchanged.
        return theme.borderColor;
    }

    // ========================================================================
    // Flickering text interception
    // ========================================================================

    public static int getFlickeringTextColor(Theme theme) {
        // Uses the same flag priority as the border color; without a flag, the theme's plain text
        // color is returned.
        if (theme.bloodEffects) return BloodEffects.getFlickeringTextColor(theme);
        if (theme.forestEffects) return ForestEffects.getFlickeringTextColor(theme);
        if (theme.cyberTechEffects) return CyberTechEffects.getFlickeringTextColor(theme);
        if (theme.matrixEffects) return MatrixEffects.getFlickeringTextColor(theme);
        if (theme.sakuraEffects) return SakuraEffects.getFlickeringTextColor(theme);
        if (theme.honeyEffects) return HoneyEffects.getFlickeringTextColor(theme);
        return theme.textColor;
    }

    // ========================================================================
    // Mouse effect tracking
    // ========================================================================

    public static void updateMouseEffects(int mouseX, int mouseY) {
        // The mouse position is forwarded only to the first matching effect class on each call, so
        // the other effect classes receive no updates while their theme is inactive.
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (theme.bloodEffects) {
            BloodEffects.updateMouseEffects(mouseX, mouseY);
        } else if (theme.forestEffects) {
            ForestEffects.updateMouseEffects(mouseX, mouseY);
        } else if (theme.cyberTechEffects) {
            CyberTechEffects.updateMouseEffects(mouseX, mouseY);
        } else if (theme.matrixEffects) {
            MatrixEffects.updateMouseEffects(mouseX, mouseY);
        } else if (theme.sakuraEffects) {
            SakuraEffects.updateMouseEffects(mouseX, mouseY);
        } else if (theme.honeyEffects) {
            HoneyEffects.updateMouseEffects(mouseX, mouseY);
        }
    }

    // ========================================================================
    // Ambient effect rendering
    // ========================================================================

    /** Render theme-specific ambient/mouse effects. */
    public static void renderMouseEffects(GuiGraphics gui, int mouseX, int mouseY) {
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (theme.bloodEffects) {
            BloodEffects.renderMouseEffects(gui, mouseX, mouseY);
        } else if (theme.forestEffects) {
            // Forest and matrix rendering take only the graphics context, so the mouse position is
            // not passed to them here.
            ForestEffects.renderMouseEffects(gui);
        } else if (theme.cyberTechEffects) {
            CyberTechEffects.renderMouseEffects(gui, mouseX, mouseY);
        } else if (theme.matrixEffects) {
            MatrixEffects.renderMouseEffects(gui);
        } else if (theme.sakuraEffects) {
            SakuraEffects.renderMouseEffects(gui, mouseX, mouseY);
        } else if (theme.honeyEffects) {
            HoneyEffects.renderMouseEffects(gui, mouseX, mouseY);
        }
    }

    // ========================================================================
    // Mouse click effects
    // ========================================================================

    public static void onMouseClick(int mouseX, int mouseY, int button) {
        // The button code is passed through unchanged to whichever single effect class matches.
        Theme theme = ThemeManager.getInstance().getCurrent();
        if (theme.bloodEffects) {
            BloodEffects.onMouseClick(mouseX, mouseY, button);
        } else if (theme.forestEffects) {
            ForestEffects.onMouseClick(mouseX, mouseY, button);
        } else if (theme.cyberTechEffects) {
            CyberTechEffects.onMouseClick(mouseX, mouseY, button);
        } else if (theme.matrixEffects) {
            MatrixEffects.onMouseClick(mouseX, mouseY, button);
        } else if (theme.sakuraEffects) {
            SakuraEffects.onMouseClick(mouseX, mouseY, button);
        } else if (theme.honeyEffects) {
            HoneyEffects.onMouseClick(mouseX, mouseY, button);
        }
    }

    // ========================================================================
    // Shared getters
    // ========================================================================

    public static float getWindOffsetX() {
        // Wind drift exists only for forest; other themes report 0, so callers can add the offset
        // to positions regardless of theme.
        Theme theme = ThemeManager.getInstance().getCurrent();
        return theme.forestEffects ? ForestEffects.getWindOffsetX() : 0f;
    }

    public static float getWindOffsetY() {
        // The vertical counterpart of the X offset, with the same zero fallback for non-forest
        // themes.
        Theme theme = ThemeManager.getInstance().getCurrent();
        return theme.forestEffects ? ForestEffects.getWindOffsetY() : 0f;
    }
}
