// Stand-in for Minecraft 1.20.1's ShaderInstance (host stub): no GPU, so a shader is only a type.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
