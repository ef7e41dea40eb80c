// Stand-in for Minecraft 1.20.1's Axis (host stub): only the Z axis the mod turns about; a turn is a
// small own record in place of JOML's Quaternionf, applied by PoseStack.m_252781_.
package com.mojang.math;

public final class Axis {
    public static final Axis f_252403_ = new Axis();

    private Axis() {
    }

    public Turn m_252977_(float degrees) {
        return new Turn((float) Math.toRadians(degrees));
    }

    public record Turn(float radians) {}
}
