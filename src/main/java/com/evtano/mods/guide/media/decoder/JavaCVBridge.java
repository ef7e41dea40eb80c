/*
 * Loads JavaCV classes from the JAR files in one directory into a separate class loader and
 * creates FFmpeg frame grabbers and Java2D frame converters from them by reflection. The
 * one-argument init runs once: it builds the loader, initializes JavaCPP's Loader class, quiets
 * FFmpeg logging, and caches the grabber and converter classes in static fields. The factory
 * methods and the loader getter call the no-argument init first, which uses the relative
 * "javacv_libs" directory. Results are typed as Object, so callers reach their methods through
 * reflection.
 */
package com.evtano.mods.guide.media.decoder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavaCVBridge {

    private static final Logger LOGGER = LogManager.getLogger();
    private static URLClassLoader classLoader;
    /**
     * Set only after both JavaCV classes have loaded, so a failed attempt leaves it false and a
     * later call tries again.
     */
    private static boolean initialized = false;

    private static Class<?> classGrabber;
    private static Class<?> classConverter;

    public static void init(File libDir) {
        if (initialized) return;

        try {
            if (!libDir.exists()) {
                if (!libDir.mkdirs()) throw new IllegalStateException("Failed to create directory: " + libDir.getAbsolutePath());
            }

            // Only top-level files whose names end in ".jar" are picked up; listFiles returns null
            // if the path is not a readable directory.
            File[] files = libDir.listFiles((dir, name) -> name.endsWith(".jar"));

            if (files == null || files.length == 0) {
                throw new IllegalStateException(
                        "Critical Error: JAR files not found in " + libDir.getAbsolutePath() + " folder!"
                );
            }

            URL[] urls = new URL[files.length];
            for (int i = 0; i < files.length; i++) {
                urls[i] = files[i].toURI().toURL();
            }

            // Parent is the platform loader so the JavaCV classes are not resolved through the mod loader
            classLoader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());

            // Passing true runs the class's static initializer now, so any failure there is caught
            // below instead of appearing on first grabber use.
            Class.forName("org.bytedeco.javacpp.Loader", true, classLoader);

            // A logging setup failure is only warned about, and initialization continues.
            try {
                Class<?> logCallbackClass = Class.forName("org.bytedeco.javacv.FFmpegLogCallback", true, classLoader);

                Method setMethod = logCallbackClass.getMethod("set");
                setMethod.invoke(null);

                // -8 is FFmpeg's quiet log level
                Method setLevelMethod = logCallbackClass.getMethod("setLevel", int.class);
                setLevelMethod.invoke(null, -8);
            } catch (Exception e) {
                LOGGER.warn("[JavaCVBridge] Failed to configure FFmpeg logging", e);
            }

            classGrabber = Class.forName("org.bytedeco.javacv.FFmpegFrameGrabber", true, classLoader);
            classConverter = Class.forName("org.bytedeco.javacv.Java2DFrameConverter", true, classLoader);

            initialized = true;
            LOGGER.info("[JavaCVBridge] Successfully initialized from {}", libDir.getAbsolutePath());

        } catch (Exception e) {
            // The next call retries with a new class loader, so this one releases its JAR files.
            if (classLoader != null) {
                try { classLoader.close(); } catch (Exception ignored) { }
            }
            LOGGER.error("[JavaCVBridge] Initialization failed", e);
            // Every failure, including the missing-JAR case, reaches callers as this
            // RuntimeException.
            throw new RuntimeException("Failed to bypass ModLauncher isolation layer", e);
        }
    }

    public static void init() {
        if (!initialized) {
            // Resolved against the process working directory.
            init(new File("javacv_libs"));
        }
    }

    public static Object createGrabber(File file) throws Exception {
        if (!initialized) init();
        // Uses the grabber's single-File constructor; it is looked up again on each call.
        Constructor<?> ctor = classGrabber.getConstructor(File.class);
        return ctor.newInstance(file);
    }

    public static Object createConverter() throws Exception {
        if (!initialized) init();
        return classConverter.getDeclaredConstructor().newInstance();
    }

    public static ClassLoader getBridgeClassLoader() {
        if (!initialized) init();
        return classLoader;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
