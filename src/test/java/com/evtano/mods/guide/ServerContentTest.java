/*
 * Boots a host whose client and server have separate game folders. The server's config/guide
 * folder is sent on login and cached under the client's config/guide/server_cache. The tests run
 * in order and share that cache: the first checks the initial download, the second ages the cache
 * and relogs to see that only changed files come again, and the rest test the packet codecs, hash
 * rejection and path refusal directly. cached() maps each relative path to its modification time,
 * and that time is how a download is detected.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtano.mods.guide.content.GuideClientPacketHandler;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.content.GuideContentServer;
import com.evtano.mods.guide.network.BookListRequest;
import com.evtano.mods.guide.network.BookListResponse;
import com.evtano.mods.guide.network.BookListResponse.FileEntry;
import com.evtano.mods.guide.network.ContentUpdatedNotify;
import com.evtano.mods.guide.network.FileChunk;
import com.evtano.mods.guide.network.FileRequest;
import com.evtano.mods.guide.network.GuideForgeCodecs;
import com.evtano.mods.guide.network.HashCheckRequest;
import com.evtano.mods.guide.theme.ThemeManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubhost.Host;

/** Books and themes sent by a server with a folder of its own, cached by the client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerContentTest {
    static Path served, cache;
    static Host host;
    /**
     * 70 000 bytes is more than two 32768-byte chunks, so the file needs a third.
     */
    static final byte[] BIG = new byte[70_000];

    @BeforeAll
    static void boot() throws Exception {
        Path game = Files.createTempDirectory("guide-client");
        Path server = Files.createTempDirectory("guide-server");
        served = server.resolve("config/guide");
        cache = game.resolve("config/guide/server_cache");
        // The book's name is a key that its own en_us.json translates to "Server Book".
        write("books/srv/book.json", "{\"name\": \"srv.name\", \"index\": 3, \"unlock_tag\": \"key\"}");
        write("books/srv/lang/en_us.json", "{\"srv.name\": \"Server Book\"}");
        write("books/srv/chapters/index.md", "welcome\n");
        write("books/srv/chapters/welcome.md", "# Welcome\nHello.\n");
        write("books/srvdev/book.json", "{\"name\": \"Server Notes\", \"dev_only\": true}");
        write("themes/ocean.json", "{\"displayName\": \"Ocean\"}");
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(BIG);
        Files.write(Files.createDirectories(served.resolve("books/srv/textures")).resolve("big.bin"), BIG);
        // Lies outside the served folder. It is the target of the escaping paths in test 5.
        Files.writeString(server.resolve("config/x"), "outside the served content");
        host = Host.boot(game, server);
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    static void write(String rel, String text) throws Exception {
        Files.createDirectories(served.resolve(rel).getParent());
        Files.writeString(served.resolve(rel), text);
    }

    /** Cached files by path, each with its modification time. */
    static Map<String, FileTime> cached() throws Exception {
        try (Stream<Path> w = Files.walk(cache)) {
            // The checked IOException is wrapped because the toMap lambda cannot throw it.
            return w.filter(Files::isRegularFile).collect(java.util.stream.Collectors.toMap(
                    p -> cache.relativize(p).toString(), p -> {
                        try {
                            return Files.getLastModifiedTime(p);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }));
        }
    }

    static void age() throws Exception {
        // Sets every cached file's time to 0, so any file written again afterwards shows a newer
        // time.
        for (String p : cached().keySet()) Files.setLastModifiedTime(cache.resolve(p), FileTime.fromMillis(0));
    }

    @Test
    @Order(1)
    void loginFetchesTheServersBooksAndThemes() throws Exception {
        assertTrue(GuideContentProviders.get().isRemote());
        String list = host.run("/guide list");
        assertTrue(list.contains("\n [3] srv \uD83D\uDD12 — Server Book\n"), list);
        assertEquals(ThemeManager.ThemeSource.SERVER, ThemeManager.getInstance().getThemeSource("ocean"));
        // All seven served files are cached.
        assertEquals(7, cached().size());
        // 70 000 bytes travel as three chunks and arrive whole.
        List<FileChunk> chunks = GuideContentServer.get().readChunks("books/srv/textures/big.bin");
        // 2 × 32768 + 4464 = 70000.
        assertEquals(List.of(32768, 32768, 4464), chunks.stream().map(c -> c.data().length).toList());
        assertArrayEquals(BIG, Files.readAllBytes(cache.resolve("books/srv/textures/big.bin")));

        host.run("op");
        String server = host.run("/guide list server");
        // The server translates with the game's language only, so a book's own name key shows as is.
        assertEquals("Books on the server (2):\n [3] srv \uD83D\uDD12 — srv.name\n"
                + "  hover: Namespace: srv, dev only: no. Open it with /guide open srv\n"
                + " [—] srvdev [DEV] — Server Notes\n"
                + "  hover: Namespace: srvdev, dev only: yes. Open it with /guide open srvdev\n", server);
    }

    @Test
    @Order(2)
    void relogSendsOnlyWhatChanged() throws Exception {
        age();
        host.run("relog");
        // Nothing changed on the server, so no cached file was rewritten.
        assertTrue(cached().values().stream().allMatch(t -> t.toMillis() == 0));
        assertTrue(host.run("/guide list").contains("Server Book"));

        write("books/srv/chapters/welcome.md", "# Welcome\nHello again.\n");
        host.run("relog");
        Map<String, FileTime> after = cached();
        // Only welcome.md, which changed, gets a new time.
        after.forEach((p, t) -> assertEquals(p.endsWith("welcome.md"), t.toMillis() != 0, p));
        assertEquals("# Welcome\nHello again.\n", Files.readString(cache.resolve("books/srv/chapters/welcome.md")));
    }

    @Test
    @Order(3)
    void everyPacketSurvivesItsCodec() throws Exception {
        List<Object> packets = List.of(new BookListRequest(),
                new BookListResponse(List.of(new GuideContentServer.BookMeta("a", 2, true, "k"),
                        new GuideContentServer.BookMeta("b", null, false, "")),
                        List.of(new FileEntry("books/a/book.json", "ab12", 5L), new FileEntry("themes/t.json", "", 0L))),
                new FileRequest("themes/t.json"), new FileChunk("books/a/x", 1, 3, new byte[]{1, 2, 3}),
                new HashCheckRequest("h1"), new ContentUpdatedNotify("h2"));
        for (Object p : packets) {
            String name = p.getClass().getSimpleName();
            FriendlyByteBuf buf = new FriendlyByteBuf();
            // The codec methods are looked up by name as "encode" or "decode" plus the packet's
            // simple class name.
            GuideForgeCodecs.class.getMethod("encode" + name, p.getClass(), FriendlyByteBuf.class).invoke(null, p, buf);
            Object back = GuideForgeCodecs.class.getMethod("decode" + name, FriendlyByteBuf.class).invoke(null, buf);
            // The decoder must consume every byte the encoder wrote.
            assertEquals(0, buf.readableBytes(), name);
            // A record compares an array field by reference, so FileChunk's fields and data are
            // compared one by one.
            if (p instanceof FileChunk c && back instanceof FileChunk d) {
                assertEquals(List.of(c.path(), c.index(), c.count()), List.of(d.path(), d.index(), d.count()));
                assertArrayEquals(c.data(), d.data());
            } else {
                assertEquals(p, back);
            }
        }
    }

    @Test
    @Order(4)
    void aFileWhoseHashDiffersIsRejected() throws Exception {
        Files.delete(cache.resolve("themes/ocean.json"));
        List<FileEntry> files = GuideContentServer.get().files().stream()
                .map(f -> f.path().equals("themes/ocean.json") ? new FileEntry(f.path(), "0".repeat(40), f.size()) : f)
                .toList();
        // The tampered list goes straight to the client handler, and the tick lets the download
        // run.
        GuideClientPacketHandler.onBookList(new BookListResponse(List.of(), files));
        host.run("tick");
        assertFalse(Files.exists(cache.resolve("themes/ocean.json")));
    }

    @Test
    @Order(5)
    void aPathOutsideTheContentIsRefused() {
        // served/../x resolves to the config/x file written at boot.
        assertTrue(Files.exists(served.resolve("../x")));
        // Paths that leave the served folder return no chunks.
        assertEquals(List.of(), GuideContentServer.get().readChunks("../x"));
        assertEquals(List.of(), GuideContentServer.get().readChunks("books/../../x"));
    }
}
