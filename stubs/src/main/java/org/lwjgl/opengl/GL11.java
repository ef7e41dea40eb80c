// Stand-in for LWJGL's GL11 (host stub): the constants the mod passes; no GPU, so calls do nothing.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_TEXTURE_2D = 3553;
    public static final int GL_TEXTURE_MAG_FILTER = 10240;
    public static final int GL_TEXTURE_MIN_FILTER = 10241;
    public static final int GL_NEAREST = 9728;
    public static final int GL_LINEAR = 9729;

    public static void glTexParameteri(int target, int name, int param) {
    }
}
