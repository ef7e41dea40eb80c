/*
 * Mod entry point: the constructor registers the client config and the network messages, runs
 * ConfigInitializer, then loads the books once. The static handlers on the Forge bus start
 * GuideContentServer with the server once it has started and stop it when the server is stopping.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideContentServer;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("guide")
@Mod.EventBusSubscriber(modid = "guide", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GuideMod {
    public static final Logger LOGGER = LogManager.getLogger();

    public GuideMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, GuideConfig.SPEC);
        ModMessages.register();
        ConfigInitializer.init();
        // On the client this also loads the books' translations (BookRegistryClient).
        BookRegistry.refresh();
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Runs only after the server has started, so the content server is given a running server.
        GuideContentServer.start(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        GuideContentServer.stop();
    }
}
