/*
 * Walks the default "guide" book's screens in a fixed order set by @Order. Each test continues
 * from the screen the one before it left: test 2 leaves the guide chapter open for the search in
 * test 3, and test 3's screen holds the Theme button that test 4 clicks. open() reads the client's
 * current screen, which is null when none is shown. click finds a text in the "screen" dump,
 * ignoring "~~" strike marks, and clicks inside it.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.evtano.mods.guide.theme.ThemeManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubhost.Host;

/** The reading screens with the default book: selector, chapter markup, quests, search, themes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuideScreensTest {
    static Path game;
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        game = Files.createTempDirectory("guide-screens");
        host = Host.boot(game, null);
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    static Screen open() {
        return Minecraft.m_91087_().f_91080_;
    }

    static String screen() throws Exception {
        return host.run("screen");
    }

    /** Clicks dx px into the last drawn text equal to text, as a player reads it off the screen. */
    static void click(String text, int dx) throws Exception {
        String at = null;
        for (String line : screen().split("\n")) {
            // Removing "~~" lets a completed, struck-through quest be found by its plain text.
            if (line.matches("\\d+,\\d+ .*") && line.substring(line.indexOf(' ') + 1).replace("~~", "").equals(text)) at = line;
        }
        if (at == null) fail(text + " is not drawn");
        String[] xy = at.substring(0, at.indexOf(' ')).split(",");
        host.run("click " + (Integer.parseInt(xy[0]) + dx) + " " + (Integer.parseInt(xy[1]) + 4));
    }

    @Test
    @Order(1)
    void selectorOpensTheBookWhoseChaptersFollowTheMarkup() throws Exception {
        host.run("/guide");
        Screen selector = open();
        assertTrue(screen().contains(" [1] Guide\n"));
        host.run("/guide reload");
        // A reload replaces the open selector with a new instance, which is still a
        // BookSelectorScreen.
        assertNotSame(selector, open());
        assertInstanceOf(BookSelectorScreen.class, open());

        click("[1] Guide", 3);
        String s = screen();
        assertTrue(s.contains("Pick a chapter on the left.") && s.contains(" Media\n") && s.contains(" \u2022 Tips\n"), s);
        click("Welcome", 3);
        s = screen();
        // The collapsed "▶ A secret" block hides its text until it is clicked, as the check that
        // follows shows.
        assertTrue(s.contains(" Read about Crafting, the World and Media.\n") && s.contains(" \u25b6 A secret\n"), s);
        assertTrue(s.contains(" Item\n") && s.contains(" Use\n") && s.contains(" Torch\n") && s.contains(" Reading\n"), s);
        assertFalse(s.contains("type in the search box"), s);

        click("\u25b6 A secret", 3);
        assertTrue(screen().contains(" The book can find chapters for you: type in the search box.\n"));
        // At 6 px per character, 11 characters ("Read about ") plus 3 px land on "Crafting", and
        // that link opens the Crafting chapter.
        click("Read about Crafting, the World and Media.", 6 * 11 + 3);
        assertTrue(screen().contains(" Four planks make a crafting table:\n"));
        click("<", 3);
        click("\u2022 Tips", 3);
        assertTrue(screen().contains(" Hold Shift to scroll faster. Click an item to open its chapter.\n"));
    }

    @Test
    @Order(2)
    void openCommandShowsTheDefaultChapterWhoseQuestTogglesOnTheServer() throws Exception {
        // Closes the Tips chapter that test 1 left open.
        host.run("esc");
        assertNull(open());
        host.run("/guide open guide");
        String quest = "Open the guide for the first time";
        assertTrue(screen().contains(" " + quest + "\n"));

        click(quest, 3);
        assertTrue(QuestHandler.isQuestCompleted("open_guide"));
        // A completed quest is drawn between "~~" marks, and clicking it again clears both the
        // mark and the completion.
        assertTrue(screen().contains(" ~~" + quest + "~~\n"));
        click(quest, 3);
        assertFalse(QuestHandler.isQuestCompleted("open_guide"));
        assertFalse(screen().contains("~~"));
    }

    @Test
    @Order(3)
    void searchListsHitsWithCountsAndOpensTheirChapter() throws Exception {
        click("Search...", 3);
        host.run("type lantern");
        String s = screen();
        // "lantern" occurs once in Welcome and once in Media.
        assertTrue(s.contains(" 2 matches in 2 chapters\n") && s.contains(" Welcome  A lantern lights the way through these pages.\n"), s);
        click("Media  A torch flickers like a lantern:", 3);
        s = screen();
        // Opening a hit shows its chapter and clears the result list.
        assertTrue(s.contains(" A torch flickers like a lantern:\n") && s.contains(" Search...\n") && !s.contains("matches"), s);

        click("Search...", 3);
        host.run("type zzq");
        s = screen();
        assertTrue(s.contains(" No results.\n") && !s.contains("matches"), s);
    }

    @Test
    @Order(4)
    void themeScreenSwitchesUnlessTheConfigLocksIt() throws Exception {
        ThemeManager themes = ThemeManager.getInstance();
        click("Theme", 3);
        assertInstanceOf(ThemeSelectScreen.class, open());
        click("Forest [local]", 3);
        assertEquals("forest", themes.getCurrentThemeId());
        host.run("esc");
        assertInstanceOf(GuideScreen.class, open());
        // After 25 ticks, the current theme reports its forest effects.
        host.run("tick 25");
        assertTrue(themes.getCurrent().forestEffects);

        click("Theme", 3);
        host.run("/guide reload");
        // A reload while the theme screen is open leaves no screen at all.
        assertNull(open());

        Path config = game.resolve("config/guide-client.toml");
        // Locks the theme to blood. The click on Sakura that follows must leave it at blood.
        Files.writeString(config, "lockedTheme = \"blood\"\n");
        GuideConfig.SPEC.load(config); // as Forge's config watcher does when the file changes
        host.run("/guide reload");
        host.run("/guide open guide");
        click("Theme", 3);
        assertTrue(screen().contains("The theme is locked by the config"));
        click("Sakura [local]", 3);
        assertEquals("blood", themes.getCurrentThemeId());

        Files.writeString(config, "lockedTheme = \"\"\n");
        GuideConfig.SPEC.load(config);
        host.run("/guide reload");
        host.run("/guide open guide");
        click("Theme", 3);
        click("Sakura [local]", 3);
        assertEquals("sakura", themes.getCurrentThemeId(), "a lock taken out of the config ends at the reload");
    }

    @Test
    @Order(5)
    void lockedBookIsMarkedDoesNotOpenAndShowsItsWarning() throws Exception {
        Path book = Files.createDirectories(game.resolve("config/guide/books/secret")).resolve("book.json");
        Files.writeString(book, "{\"name\": \"Secret\", \"index\": 2, \"unlock_tag\": \"secret\"}");
        // Two escapes close the theme screen and then the guide screen left by test 4.
        host.run("esc");
        host.run("esc");
        host.run("/guide reload");
        host.run("/guide open secret");
        String s = screen();
        // A locked book opens to a warning without the search box.
        assertTrue(s.contains(" This book is locked.\n") && !s.contains("Search..."), s);

        host.run("esc");
        host.run("/guide");
        click("[2] Secret (locked)", 3);
        // Clicking a locked entry leaves the selector open.
        assertInstanceOf(BookSelectorScreen.class, open());
        host.run("op");
        // Once granted, the secret tag drops the "(locked)" mark from the open selector.
        host.run("/guide unlock secret");
        assertTrue(screen().contains(" [2] Secret\n"));
    }

    @Test
    @Order(6)
    void codeOpensTheSelectorWhenNoScreenIsOpen() throws Exception {
        host.run("esc");
        assertNull(open());
        GuideScreenOpener.openBookSelector(Minecraft.m_91087_().f_91074_);
        Screen selector = open();
        assertInstanceOf(BookSelectorScreen.class, selector);
        GuideScreenOpener.openBookSelector(Minecraft.m_91087_().f_91074_);
        // When a selector is already open, a second call keeps that same instance.
        assertSame(selector, open());
    }
}
