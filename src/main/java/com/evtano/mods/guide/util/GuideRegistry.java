package com.evtano.mods.guide.util;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Wrapper em torno do {@link BuiltInRegistries} para consultas de itens.
 */
public final class GuideRegistry {

	private GuideRegistry() {}

	/** Resolve um ResourceLocation em {@link Item}; devolve ar se o id for nulo. */
	public static Item itemOrAir(final ResourceLocation id) {
		// A null id never reaches the registry lookup, and every null gets the same fixed item.
		if (id == null) return Items.f_41852_;
		// Non-null ids go straight to the registry, so unknown ids are handled by the registry
		// itself.
		return BuiltInRegistries.f_257033_.m_7745_(id);
	}

	/** Chaves atualmente registradas no registro de itens. */
	public static Set<ResourceLocation> allItemKeys() {
		return BuiltInRegistries.f_257033_.m_6566_();
	}
}
