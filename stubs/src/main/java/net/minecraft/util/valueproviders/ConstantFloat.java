// Stand-in for Minecraft 1.20.1's ConstantFloat (host stub): one float value.
package net.minecraft.util.valueproviders;

public class ConstantFloat {
    private final float value;

    private ConstantFloat(float value) {
        this.value = value;
    }

    /** of */
    public static ConstantFloat m_146458_(float value) {
        return new ConstantFloat(value);
    }
}
