/*
 * Fills the guide's config folder with its bundled default content. init creates the books folder
 * and copies the default guide tree only if books/guide does not exist yet. It copies themes only
 * if the themes folder is empty, then creates the media subfolders and starts the native library
 * download. Files come from wherever this class was loaded: entries are read from the jar when the
 * path ends in ".jar", and the folder tree is walked otherwise. The first exception stops the
 * remaining steps and is logged, not rethrown.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.media.utils.NativeLibraryDownloader;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigInitializer {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Path BOOKS_DIR = FMLPaths.CONFIGDIR.get().resolve("guide").resolve("books");
    private static final Path THEMES_DIR = FMLPaths.CONFIGDIR.get().resolve("guide").resolve("themes");
    private static final String MOD_NAMESPACE = "guide";

    public static void init() {
        try {
            Files.createDirectories(BOOKS_DIR);
            copyDefaultGuide();
            copyDefaultThemes();
            // This must run after copyDefaultGuide, because it creates books/guide, and that
            // folder's existence makes the guide copy skip.
            createAdditionalDirectories();
            NativeLibraryDownloader.ensureLibrariesAsync();
            LOGGER.info("[Guide] Config initialized at {}", BOOKS_DIR.toAbsolutePath());
        } catch (Exception e) {
            // A failure here can leave a partly copied tree, and later runs will not complete it.
            LOGGER.error("[Guide] Config init failed", e);
        }
    }

    private static void createAdditionalDirectories() throws Exception {
        Path guideDir = BOOKS_DIR.resolve("guide");
        Files.createDirectories(guideDir.resolve("videos"));
        Files.createDirectories(guideDir.resolve("textures/gifs"));
        LOGGER.debug("[Guide] Additional media directories created.");
    }

    private static void copyDefaultGuide() throws Exception {
        Path targetDir = BOOKS_DIR.resolve(MOD_NAMESPACE);

        // Only the folder's existence is checked, so its contents are never compared with or
        // refreshed from the bundled files.
        if (Files.exists(targetDir)) {
            LOGGER.info("[Guide] Target directory exists, skipping copy.");
            return;
        }

        // This location is the mod jar when packaged, or a class-output folder when run unpacked,
        // and the branch below depends on which one it is.
        URL resource = ConfigInitializer.class.getProtectionDomain().getCodeSource().getLocation();
        Path resourcePath = Paths.get(resource.toURI());

        if (resourcePath.toString().endsWith(".jar")) {
            // The guide files go directly into targetDir, while the other groups get their own
            // subfolders, and structures are read from data/ rather than assets/.
            copyFromJar(resourcePath, "assets/" + MOD_NAMESPACE + "/guide/", targetDir);
            copyFromJar(resourcePath, "assets/" + MOD_NAMESPACE + "/lang/", targetDir.resolve("lang"));
            copyFromJar(resourcePath, "assets/" + MOD_NAMESPACE + "/models/", targetDir.resolve("models"));
            copyFromJar(resourcePath, "assets/" + MOD_NAMESPACE + "/textures/", targetDir.resolve("textures"));
            copyFromJar(resourcePath, "assets/" + MOD_NAMESPACE + "/sounds/", targetDir.resolve("sounds"));
            copyFromJar(resourcePath, "assets/" + MOD_NAMESPACE + "/videos/", targetDir.resolve("videos"));
            copyFromJar(resourcePath, "data/" + MOD_NAMESPACE + "/structures/", targetDir.resolve("structures"));
        } else {
            copyFromDirectory(resourcePath, "assets/" + MOD_NAMESPACE + "/guide/", targetDir);
            copyFromDirectory(resourcePath, "assets/" + MOD_NAMESPACE + "/lang/", targetDir.resolve("lang"));
            copyFromDirectory(resourcePath, "assets/" + MOD_NAMESPACE + "/models/", targetDir.resolve("models"));
            copyFromDirectory(resourcePath, "assets/" + MOD_NAMESPACE + "/textures/", targetDir.resolve("textures"));
            copyFromDirectory(resourcePath, "assets/" + MOD_NAMESPACE + "/sounds/", targetDir.resolve("sounds"));
            copyFromDirectory(resourcePath, "assets/" + MOD_NAMESPACE + "/videos/", targetDir.resolve("videos"));
            copyFromDirectory(resourcePath, "data/" + MOD_NAMESPACE + "/structures/", targetDir.resolve("structures"));
        }

        LOGGER.info("[Guide] Default guide with sounds and videos successfully copied!");
    }

    private static void copyDefaultThemes() throws Exception {
        Files.createDirectories(THEMES_DIR);
        // One entry of any kind counts as "not empty", so a single stray file blocks every default
        // theme.
        try (var stream = Files.list(THEMES_DIR)) {
            if (stream.findAny().isPresent()) {
                LOGGER.info("[Guide] Themes directory already contains files, skipping copy.");
                return;
            }
        } catch (Exception e) {
            // If listing fails, the code goes on and copies, and REPLACE_EXISTING may overwrite
            // files already there.
            LOGGER.warn("[Guide] Failed to list themes directory, will attempt copy anyway.", e);
        }

        URL resource = ConfigInitializer.class.getProtectionDomain().getCodeSource().getLocation();
        Path resourcePath = Paths.get(resource.toURI());
        String sourceThemeFolder = "assets/" + MOD_NAMESPACE + "/theme/";

        if (resourcePath.toString().endsWith(".jar")) {
            copyFromJar(resourcePath, sourceThemeFolder, THEMES_DIR);
        } else {
            copyFromDirectory(resourcePath, sourceThemeFolder, THEMES_DIR);
        }
        LOGGER.info("[Guide] Default themes copied to {}", THEMES_DIR.toAbsolutePath());
    }

    private static void copyFromJar(Path jarPath, String sourcePath, Path destPath) throws Exception {
        // Normalises the prefix so it matches jar entry names, e.g. "/assets/guide/theme" becomes
        // "assets/guide/theme/".
        String prefix = sourcePath.startsWith("/") ? sourcePath.substring(1) : sourcePath;
        if (!prefix.endsWith("/")) prefix += "/";

        try (JarFile jarFile = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // Jar entries form a flat list, so every entry is tested against the prefix,
                // including entries nested deeper below it.
                if (entryName.startsWith(prefix)) {
                    String relativePath = entryName.substring(prefix.length());
                    // The folder entry equal to the prefix itself leaves an empty relative path,
                    // so it is skipped.
                    if (relativePath.isEmpty()) continue;

                    Path targetFile = destPath.resolve(relativePath.replace("\\", "/"));

                    if (entry.isDirectory()) {
                        Files.createDirectories(targetFile);
                        LOGGER.debug("Created dir from JAR: {}", relativePath);
                    } else {
                        // A jar may list a file without its folder entries, so the parent folders
                        // are created here before the copy.
                        Files.createDirectories(targetFile.getParent());
                        try (InputStream in = jarFile.getInputStream(entry)) {
                            Files.copy(in, targetFile, StandardCopyOption.REPLACE_EXISTING);
                            LOGGER.debug("Copied file from JAR: {}", relativePath);
                        }
                    }
                }
            }
        }
    }

    private static void copyFromDirectory(Path basePath, String sourcePath, Path destPath) throws Exception {
        // sourcePath is resolved under the class-output folder, e.g. <out>/assets/guide/theme/.
        Path startPath = basePath.resolve(sourcePath);
        // A missing source folder only logs a warning, so the caller goes on with the next group.
        if (!Files.exists(startPath)) {
            LOGGER.warn("[Guide] Source path not found in IDE: {}", startPath);
            return;
        }

        try (Stream<Path> walk = Files.walk(startPath)) {
            // Errors are caught for each entry, so one failed copy is logged and the walk
            // continues.
            walk.forEach(p -> {
                try {
                    Path relative = startPath.relativize(p);
                    // Files.walk yields the start folder first, and it relativizes to an empty
                    // path.
                    if (relative.toString().isEmpty()) return;

                    // On Windows the relative path prints with '\', which is turned into '/'
                    // before it is resolved.
                    Path target = destPath.resolve(relative.toString().replace("\\", "/"));

                    if (Files.isDirectory(p)) {
                        Files.createDirectories(target);
                    } else {
                        Files.createDirectories(target.getParent());
                        Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (Exception e) {
                    LOGGER.warn("Failed to copy entry in IDE mode", e);
                }
            });
        }
    }
}
