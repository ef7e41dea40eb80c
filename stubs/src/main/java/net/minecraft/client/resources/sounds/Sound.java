// Stand-in for Minecraft 1.20.1's Sound (host stub): one sound of a sound event, named by location.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;

public class Sound {
    private final ResourceLocation location;

    public Sound(String location, ConstantFloat volume, ConstantFloat pitch, int weight, Type type, boolean stream,
                 boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
    }

    /** getLocation */
    public ResourceLocation m_119787_() {
        return location;
    }

    public enum Type {
        SOUND_EVENT
    }
}
