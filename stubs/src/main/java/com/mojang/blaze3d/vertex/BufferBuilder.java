// Stand-in for Minecraft 1.20.1's BufferBuilder (host stub): no GPU, so vertices are taken and dropped.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    public BufferBuilder m_5483_(double x, double y, double z) {
        return this;
    }

    public BufferBuilder m_7421_(float u, float v) {
        return this;
    }

    public void m_5752_() {
    }
}
