// Stand-in for Minecraft 1.20.1's SoundBufferLibrary (host stub): the host holds no sound buffers;
// sounds come from the streams their instances give.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
