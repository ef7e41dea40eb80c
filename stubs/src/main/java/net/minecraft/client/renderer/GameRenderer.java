// Stand-in for Minecraft 1.20.1's GameRenderer (host stub): the shader getters passed to RenderSystem.setShader; no GPU, so no shader.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172811_() {
        return null;
    }

    public static ShaderInstance m_172814_() {
        return null;
    }

    public static ShaderInstance m_172817_() {
        return null;
    }
}
