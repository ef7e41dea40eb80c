// Stand-in for Minecraft 1.20.1's Level (host stub): a world with no blocks.
package net.minecraft.world.level;

public abstract class Level {
}
