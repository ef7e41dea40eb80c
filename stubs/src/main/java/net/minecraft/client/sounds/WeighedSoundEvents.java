// Stand-in for Minecraft 1.20.1's WeighedSoundEvents (host stub): the host keeps no sound variants.
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
    }
}
