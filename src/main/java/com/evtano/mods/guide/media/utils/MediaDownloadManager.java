package com.evtano.mods.guide.media.utils;

import com.evtano.mods.guide.media.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Downloads media named by URL into config/guide/cache/media, one file per URL.
 */
public class MediaDownloadManager {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * One future per URL for the whole session, so every embed of the same URL shares one download.
     */
    private static final Map<String, CompletableFuture<Path>> DOWNLOADS = new ConcurrentHashMap<>();

    /**
     * Completes with the cached file, named by a hash of the URL and the URL's extension. A file
     * already in the cache from an earlier session is used as it is; a failed download completes the
     * future exceptionally.
     */
    public static CompletableFuture<Path> getMediaAsync(String url, MediaType type) {
        return DOWNLOADS.computeIfAbsent(url, key -> CompletableFuture.supplyAsync(() -> download(key, type), Util.m_183991_()));
    }

    private static Path download(String url, MediaType type) {
        try {
            String path = URI.create(url).getPath();
            String ext = path != null && path.matches(".*\\.[A-Za-z0-9]{1,5}") ? path.substring(path.lastIndexOf('.') + 1) : type.extension;
            Path dir = FMLPaths.CONFIGDIR.get().resolve("guide").resolve("cache").resolve("media");
            Path target = dir.resolve(UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + "." + ext);
            if (Files.exists(target)) return target;
            Files.createDirectories(dir);
            // Written beside the target first, so a broken download never looks like a cached file.
            Path part = dir.resolve(target.getFileName() + ".part");
            try (InputStream in = URI.create(url).toURL().openStream()) {
                Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("[Guide-Video] Downloaded {} to {}", url, target);
            return target;
        } catch (IOException e) {
            LOGGER.error("[Guide-Video] Failed to download {}", url, e);
            throw new UncheckedIOException(e);
        }
    }
}
