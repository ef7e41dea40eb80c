/*
 * Copies the bundled JavaCV, JavaCPP and FFmpeg jars for the current OS and CPU from the mod's
 * resources into the game directory, then hands that directory to JavaCVBridge.init. Jars already
 * present with nonzero size are kept, so repeated calls copy only what is missing.
 */
package com.evtano.mods.guide.media.utils;

import com.evtano.mods.guide.media.decoder.JavaCVBridge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class JavaCvResourceExtractor {
    private static final String RESOURCE_DIR = "/assets/guide/javacv/";
    private static final String TARGET_DIR = "javacv_libs/";

    /**
     * The OS name "Windows 11" with arch "amd64" gives "windows-x86_64"; any non-Windows OS maps
     * to linux and any arch other than exactly aarch64 or arm64 maps to x86_64.
     */
    private static final String PLATFORM = (System.getProperty("os.name").startsWith("Windows") ? "windows-" : "linux-")
        + (System.getProperty("os.arch").matches("aarch64|arm64") ? "arm64" : "x86_64");
    private static final String[] REQUIRED_JARS = {
        "ffmpeg-8.1.2-1.5.14.jar",
        "ffmpeg-8.1.2-1.5.14-" + PLATFORM + ".jar",
        "javacpp-1.5.14.jar",
        "javacpp-1.5.14-" + PLATFORM + ".jar",
        "javacv-1.5.14.jar"
    };

    public static void extract(Path gameDir) {
        Path targetDir = gameDir.resolve(TARGET_DIR).toAbsolutePath().normalize();
        try {
            Files.createDirectories(targetDir);
            for (String jarName : REQUIRED_JARS) {
                Path targetFile = targetDir.resolve(jarName);
                // Missing or empty jars are (re)copied from the bundled resources
                if (!Files.exists(targetFile) || Files.size(targetFile) == 0) {
                    copyFromResources(jarName, targetFile);
                }
            }
            // Reached only once every jar exists, because any copy failure throws first.
            JavaCVBridge.init(targetDir.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Failed to extract JavaCV libraries from mod resources", e);
        }
    }

    private static void copyFromResources(String resourceName, Path target) throws IOException {
        String resourcePath = RESOURCE_DIR + resourceName;
        try (InputStream in = JavaCvResourceExtractor.class.getResourceAsStream(resourcePath)) {
            // A missing resource becomes an IOException, which extract rethrows as a
            // RuntimeException.
            if (in == null) throw new IOException("Resource not found: " + resourcePath);
            // Replacing is needed because an existing zero-byte file is copied over.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
