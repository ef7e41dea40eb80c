/*
 * Holds the client config spec that GuideMod registers; its one value, lockedTheme, has to be
 * defined on BUILDER before SPEC is built.
 */
package com.evtano.mods.guide;

import net.minecraftforge.common.ForgeConfigSpec;

public class GuideConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<String> LOCKED_THEME = BUILDER
            .comment("Theme id every book is shown in; players cannot switch themes. Empty = not locked.")
            .define("lockedTheme", "");

    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
