// Stand-in for Minecraft 1.20.1's FormattedCharSequence (host stub): styled code points handed to a sink in order.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = sink -> true;

    boolean m_13731_(FormattedCharSink sink);
}
