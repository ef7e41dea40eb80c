// Stand-in for Minecraft 1.20.1's VertexFormat (host stub): no GPU, so formats and modes are only names.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
