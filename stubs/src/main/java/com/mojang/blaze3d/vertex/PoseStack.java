// Stand-in for Minecraft 1.20.1's PoseStack (host stub): a stack of 2D transforms (translate, scale,
// turns about Z) that GuiGraphics applies to what it paints; Z is dropped.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Axis;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new AffineTransform()));
    }

    public void m_85836_() {
        poses.addLast(new Pose(new AffineTransform(m_85850_().transform)));
    }

    public void m_85849_() {
        poses.removeLast();
    }

    public Pose m_85850_() {
        return poses.getLast();
    }

    public void m_85837_(double x, double y, double z) {
        m_85850_().transform.translate(x, y);
    }

    public void m_252880_(float x, float y, float z) {
        m_85850_().transform.translate(x, y);
    }

    public void m_85841_(float x, float y, float z) {
        m_85850_().transform.scale(x, y);
    }

    public void m_252781_(Axis.Turn turn) {
        m_85850_().transform.rotate(turn.radians());
    }

    public static final class Pose {
        private final AffineTransform transform;

        Pose(AffineTransform transform) {
            this.transform = transform;
        }

        /** The pose as a transform of GUI coordinates onto the screen image (a copy). */
        public AffineTransform transform() {
            return new AffineTransform(transform);
        }
    }
}
