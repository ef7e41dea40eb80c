// Stand-in for Minecraft 1.20.1's Holder (host stub): holds a registry entry; Forge makes it a
// Supplier.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    /** value */
    T m_203334_();

    @Override default T get() { return m_203334_(); }

    /** direct */
    static <T> Holder<T> m_205709_(T value) { return new Reference<>(value); }

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        @Override public T m_203334_() { return value; }
    }
}
