/*
 * Builds a ResourceLocation from separate namespace and path strings through one static factory.
 */
package com.evtano.mods.guide.util;

import net.minecraft.resources.ResourceLocation;

public final class GuideRl {
	private GuideRl() {}

	public static ResourceLocation of(final String namespace, final String path) {
		return new ResourceLocation(namespace, path);
	}
}
