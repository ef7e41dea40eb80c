/*
 * Boots a stub game host on a temporary game folder and writes book folders under
 * config/guide/books. It then checks the text printed by the /guide commands together with the
 * state of BookRegistry, BookRegistryClient and GuideNavigator. The tests run in @Order order and
 * share one folder and host, so each builds on files the earlier ones wrote. The third and fourth
 * tests depend on the books written in the second, and the op granted there stays in effect
 * afterward.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubhost.Host;

/** Books from book.json: listing, order, dev-only, locks, names; the navigator's chapters and binds. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BookRegistryTest {
    /**
     * This temporary game folder is created once and shared by every test in the class.
     */
    static Path game;
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        game = Files.createTempDirectory("guide-books");
        host = Host.boot(game, null);
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    /**
     * rel is relative to the books folder, so its first path part is the book's namespace. Parent
     * folders are created as needed, and an existing file is overwritten.
     */
    static void write(String rel, String text) throws Exception {
        Path p = game.resolve("config/guide/books").resolve(rel);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    @Test
    @Order(1)
    void freshFolderListsTheDefaultBook() throws Exception {
        // Even with no book.json written, one book is listed: the default guide book, with index
        // 1.
        String out = host.run("/guide list");
        assertTrue(out.startsWith("Guide books (1):\n [1] guide — Guide\n"), out);
    }

    @Test
    @Order(2)
    void addedBooksFollowDevOnlyLocksAndOwnNames() throws Exception {
        // These files cover four cases. secret has an index and an unlock tag, devbook is
        // dev-only, named's name is a lang key resolved through its en_us file, and broken's
        // book.json stops mid-JSON.
        write("secret/book.json", "{\"name\": \"Secret\", \"index\": 2, \"unlock_tag\": \"secret\"}");
        write("devbook/book.json", "{\"name\": \"Dev notes\", \"dev_only\": true}");
        write("named/book.json", "{\"name\": \"book.named\"}");
        write("named/lang/en_us.json", "{\"book.named\": \"Named Book\"}");
        write("broken/book.json", "{\"name\": ");
        assertEquals("Guide books, chapters and themes reloaded.\n", host.run("/guide reload"));

        String list = host.run("/guide list");
        // A locked book shows a padlock after its namespace. A book without an index shows a dash
        // where the number would be.
        assertTrue(list.contains("\n [2] secret \uD83D\uDD12 — Secret\n"), list);
        assertTrue(list.contains("\n [—] named — Named Book\n"), list);
        // Before op, the dev-only book is hidden, and the book with invalid JSON is not listed at
        // all.
        assertFalse(list.contains("devbook") || list.contains("broken"), list);

        // After op, the dev-only book is listed with a [DEV] tag.
        host.run("op");
        list = host.run("/guide list");
        assertTrue(list.contains("\n [—] devbook [DEV] — Dev notes\n"), list);
        // By index, books without one last, then by namespace.
        assertEquals(List.of("guide", "secret", "devbook", "named"),
                BookRegistry.getAllBooks().stream().map(BookRegistry.BookEntry::namespace).toList());

        // Unlocking removes the padlock from secret's line, and locking it again brings the
        // padlock back.
        host.run("/guide unlock secret");
        assertTrue(host.run("/guide list").contains("\n [2] secret — Secret\n"));
        host.run("/guide lock secret");
        assertTrue(host.run("/guide list").contains("\n [2] secret \uD83D\uDD12 — Secret\n"));
    }

    @Test
    @Order(3)
    void translationsFallBackToEnUsOnlyWhenTheLocalizedFileIsMissing() throws Exception {
        // named gets a valid German file. secret gets a valid en_us file but a de_de file that is
        // not valid JSON. guide gets no file here.
        write("named/lang/de_de.json", "{\"book.named\": \"Benanntes Buch\"}");
        write("secret/lang/en_us.json", "{\"Secret\": \"Geheim (en)\"}");
        write("secret/lang/de_de.json", "{broken");
        host.run("/guide reload");
        // The client language is switched to de_de before translations are reloaded. The finally
        // block switches it back to en_us so later tests see English names.
        Minecraft.m_91087_().m_91102_().m_264110_("de_de");
        try {
            BookRegistryClient.loadTranslations();
            assertEquals("Benanntes Buch", BookRegistry.getAllBooks().get(3).getDisplayName().getString());
            // A localized file that fails to parse is not replaced by en_us: the key shows.
            assertEquals("Secret", BookRegistry.getAllBooks().get(1).getDisplayName().getString());
            // The stored map for secret is an empty map, not an absent entry.
            assertEquals(Map.of(), BookRegistry.customTranslationsByNamespace.get("secret"));
            // No de_de file at all: the en_us one is read.
            assertEquals("Guide", BookRegistry.getAllBooks().get(0).getDisplayName().getString());
        } finally {
            Minecraft.m_91087_().m_91102_().m_264110_("en_us");
        }
    }

    @Test
    @Order(4)
    void navigatorReadsIndexTitlesSubmenusAndBinds() throws Exception {
        // Each index line names a chapter file, optionally followed by | and an item id used as
        // that chapter's icon.
        write("named/chapters/index.md", "intro\n\nplain | minecraft:apple\n");
        // intro's heading is not on the first line, and its submenu list ends with a comma and a
        // space. The single submenu expected below shows that the empty entry is dropped.
        write("named/chapters/intro.md", "Some text\n# Intro\n@submenu: deeper, \n");
        write("named/chapters/de_de/intro.md", "# Einleitung\n@submenu: deeper\n");
        write("named/chapters/deeper.md", "# Deeper\n@bind: minecraft:stick\n");
        // plain has no heading and binds items by tag instead of by single item.
        write("named/chapters/plain.md", "no heading here\n@bind_tag: minecraft:logs\n");

        GuideNavigator nav = new GuideNavigator("named");
        nav.loadChaptersFromIndexFile("en_us");
        assertEquals(List.of("intro", "plain"), nav.getChapterFiles());
        assertEquals("Intro", nav.getChapters().get(0).displayName());
        // No heading: the title is null and the file name shows.
        assertNull(nav.fetchChapterTitleFromMd("plain", false, "en_us"));
        assertEquals("plain", nav.getChapters().get(1).displayName());
        assertEquals(new ResourceLocation("apple"), BuiltInRegistries.f_257033_.m_7981_(nav.getChapters().get(1).icon().m_41720_()));
        // A submenu's name comes from the target chapter's heading with a bullet prefix, so
        // deeper.md's "# Deeper" becomes "• Deeper".
        assertEquals(List.of("• Deeper"), nav.loadSubmenus("en_us", "intro").stream().map(ChapterInfo::name).toList());

        // @bind maps one item to its chapter. @bind_tag maps items of the tag, checked here with
        // two members of minecraft:logs.
        assertEquals("deeper", GuideNavigator.itemToChapterMap.get(new ResourceLocation("minecraft", "stick")));
        assertEquals("plain", GuideNavigator.itemToChapterMap.get(new ResourceLocation("minecraft", "birch_log")));
        assertEquals("plain", GuideNavigator.itemToChapterMap.get(new ResourceLocation("minecraft", "oak_log")));

        // A localized chapter wins; a missing localized index falls back to chapters/index.md.
        nav.loadChaptersFromIndexFile("DE-de");
        // The code is given as "DE-de", and the test expects it to find the de_de chapter folder.
        assertEquals("Einleitung", nav.getChapters().get(0).name());
        // plain has no German file and is still listed, so the chapter count stays at two.
        assertEquals(2, nav.getChapters().size());
    }
}
