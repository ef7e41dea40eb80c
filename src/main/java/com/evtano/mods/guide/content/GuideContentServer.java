package com.evtano.mods.guide.content;

import com.evtano.mods.guide.BookRegistry;
import com.evtano.mods.guide.network.BookListResponse.FileEntry;
import com.evtano.mods.guide.network.FileChunk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves the books and themes under the server folder's config/guide to its players: indexes
 * every file under books/ and themes/ with its SHA-1, hashes that manifest, and cuts requested
 * files into chunks. Only indexed files are served.
 */
public final class GuideContentServer {
    private static final Logger LOGGER = LogManager.getLogger();
    public static final int CHUNK_SIZE = 32 * 1024;
    private static volatile GuideContentServer instance;

    public record BookMeta(String namespace, Integer index, boolean devOnly, String nameKey) { }

    private final Path root;
    private Map<String, FileEntry> files = Map.of();
    private List<BookMeta> books = List.of();
    private String manifestHash = "";

    GuideContentServer(Path root) {
        this.root = root;
        rescan();
    }

    public static void start(MinecraftServer server) {
        instance = new GuideContentServer(server.m_6237_().toPath().resolve("config").resolve("guide"));
        LOGGER.info("[Guide] Serving {} books, {} files from {}", instance.books.size(), instance.files.size(), instance.root);
    }

    public static void stop() {
        instance = null;
    }

    /** The running instance, or null when no server runs. */
    public static GuideContentServer get() {
        return instance;
    }

    public List<BookMeta> getBookMeta() {
        return books;
    }

    public List<FileEntry> files() {
        return new ArrayList<>(files.values());
    }

    public String manifestHash() {
        return manifestHash;
    }

    /** Re-reads the served files and the books' book.json, so changes on disk are picked up. */
    public void rescan() {
        files = index(root);
        manifestHash = manifestHash(files.values());
        List<BookRegistry.BookEntry> found = new ArrayList<>();
        for (FileEntry e : files.values()) {
            String[] parts = e.path().split("/");
            if (parts.length != 3 || !parts[0].equals("books") || !parts[2].equals("book.json")) continue;
            try {
                found.add(BookRegistry.parse(parts[1], Files.readString(root.resolve(e.path()))));
            } catch (Exception ex) {
                // As in BookRegistry, a broken book.json (or one without a name) leaves the book out.
                LOGGER.error("[Guide] Skipping book '{}': broken book.json", parts[1], ex);
            }
        }
        found.sort(BookRegistry.ORDER);
        books = found.stream().map(b -> new BookMeta(b.namespace(), b.index(), b.devOnly(), b.nameKey())).toList();
    }

    /** The file's chunks; none (and a warning) when the path is not a served file. */
    public List<FileChunk> readChunks(String path) {
        if (!files.containsKey(path)) {
            LOGGER.warn("[Guide] Refused request for {}: not served content", path);
            return List.of();
        }
        byte[] data;
        try {
            data = Files.readAllBytes(root.resolve(path));
        } catch (IOException e) {
            LOGGER.error("[Guide] Failed to read {}", path, e);
            return List.of();
        }
        // An empty file still travels as one empty chunk.
        int count = Math.max(1, (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
        List<FileChunk> chunks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            chunks.add(new FileChunk(path, i, count,
                    Arrays.copyOfRange(data, i * CHUNK_SIZE, Math.min(data.length, (i + 1) * CHUNK_SIZE))));
        }
        return chunks;
    }

    /** Every file under root's books/ and themes/, by its path relative to root ('/' separated). */
    public static Map<String, FileEntry> index(Path root) {
        Map<String, FileEntry> out = new TreeMap<>();
        for (String dir : new String[]{"books", "themes"}) {
            if (!Files.isDirectory(root.resolve(dir))) continue;
            try (Stream<Path> walk = Files.walk(root.resolve(dir))) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    byte[] data = Files.readAllBytes(p);
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    out.put(rel, new FileEntry(rel, sha1(data), data.length));
                }
            } catch (IOException e) {
                LOGGER.error("[Guide] Failed to index {}", root.resolve(dir), e);
            }
        }
        return out;
    }

    /** SHA-1 of the sorted "path sha1" lines; equal content gives equal hashes on both sides. */
    public static String manifestHash(Collection<FileEntry> entries) {
        StringBuilder sb = new StringBuilder();
        entries.stream().sorted(Comparator.comparing(FileEntry::path))
                .forEach(e -> sb.append(e.path()).append(' ').append(e.sha1()).append('\n'));
        return sha1(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
