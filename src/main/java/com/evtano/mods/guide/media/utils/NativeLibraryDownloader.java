package com.evtano.mods.guide.media.utils;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Unpacks the bundled JavaCV jars into the game folder and loads them, off the calling thread. */
public class NativeLibraryDownloader {
    private static final Logger LOGGER = LogManager.getLogger();

    public static void ensureLibrariesAsync() {
        Thread t = new Thread(() -> {
            try {
                JavaCvResourceExtractor.extract(FMLPaths.GAMEDIR.get());
            } catch (Exception e) {
                LOGGER.error("[Guide] JavaCV libraries could not be prepared", e);
            }
        }, "Guide JavaCV setup");
        t.setDaemon(true);
        t.start();
    }
}
