// Stand-in for Forge 47's ModLoadingContext (host stub): the mod being loaded; a registered config
// is read at once from config/<modid>-<type>.toml, which is written with the defaults when missing.
package net.minecraftforge.fml;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String modId;

    public static ModLoadingContext get() { return INSTANCE; }

    public void setActiveModId(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
