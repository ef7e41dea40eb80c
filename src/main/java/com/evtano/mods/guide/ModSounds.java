/*
 * Declares two sound events in the "guide" namespace through a NeoForge deferred register, so they
 * are created during registry loading rather than at class load.
 */
package com.evtano.mods.guide;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "guide");

    /**
     * A variable-range event's audible distance grows with playback volume instead of being fixed.
     * Its registry name and location both resolve to guide:background_music.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BACKGROUND_MUSIC =
            SOUNDS.register("background_music", () ->
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("guide", "background_music")));

    public static final DeferredHolder<SoundEvent, SoundEvent> PAGE_SOUND =
            SOUNDS.register("page_sound", () ->
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("guide", "page_sound")));

    /**
     * Call this once with the mod event bus during setup; until then the holders stay unbound.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
