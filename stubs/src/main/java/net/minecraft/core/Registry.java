// Stand-in for Minecraft 1.20.1's Registry (host stub): the type a registry's key names; the
// registry itself is DefaultedRegistry.
package net.minecraft.core;

public interface Registry<T> {
}
