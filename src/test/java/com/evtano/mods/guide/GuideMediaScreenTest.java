/*
 * Drives one booted stub host through the book screens with text commands and checks what is drawn
 * and which sounds are active. Setup adds a second book, "tunes", beside the seeded "guide" book,
 * copying that book's bell sound and intro video, and then reloads. The helpers read the "screen"
 * dump, whose lines look like "x,y text", to find where to click. All tests share the host and the
 * sound manager, so each test opens the book it needs itself.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.evtano.mods.guide.media.decoder.JavaCVBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubhost.Host;

/** Pictures, objects, sounds and videos of a chapter, as a player sees and clicks them on the book's screen. */
class GuideMediaScreenTest {
    /** The carrier event the book's music plays under. */
    static final List<String> MUSIC = List.of("minecraft:music_disc.pigstep");
    /**
     * Shared by every test: the temporary game folder, the running host and the client's sound
     * manager.
     */
    static Path game;
    static Host host;
    static SoundManager sounds;

    @BeforeAll
    static void boot() throws Exception {
        game = Files.createTempDirectory("guide-media-screen");
        host = Host.boot(game, null);
        // Files are copied out of the seeded default book, so the boot must already have written
        // its sounds/bell.ogg and videos/intro.mp4.
        Path guide = game.resolve("config/guide/books/guide"), book = game.resolve("config/guide/books/tunes");
        Files.createDirectories(book.resolve("chapters"));
        Files.createDirectories(book.resolve("sounds"));
        Files.createDirectories(book.resolve("videos"));
        Files.copy(guide.resolve("sounds/bell.ogg"), book.resolve("sounds/bell.ogg"));
        Files.copy(guide.resolve("videos/intro.mp4"), book.resolve("videos/intro.mp4"));
        // bg_music names the sound that plays while the book is open, and default_chapter makes
        // the book open on play.md, which holds the sound and video lines the later tests click.
        Files.writeString(book.resolve("book.json"), "{\"name\": \"Tunes\", \"index\": 2, \"bg_music\": \"bell.ogg\", \"default_chapter\": \"play\"}");
        Files.writeString(book.resolve("chapters/index.md"), "play\n");
        Files.writeString(book.resolve("chapters/play.md"), "# Play\n@sound: sounds/bell.ogg | Bell\n@video: videos/intro.mp4\n");
        // A pause icon of the book's own that does not decode: the player's default one stands in.
        Files.createDirectories(book.resolve("textures/gui/player"));
        Files.writeString(book.resolve("textures/gui/player/pause.png"), "not a picture");
        // The tunes files are written after the boot, so this reload is what brings the new book
        // into the registry.
        host.run("/guide reload");
        // Its active() lists the events now playing, and the tests compare that list against
        // MUSIC.
        sounds = Minecraft.m_91087_().m_91106_();
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    static String screen() throws Exception {
        return host.run("screen");
    }

    /** Where the last drawn text equal to text is, as a player reads it off the screen. */
    static int[] at(String text) throws Exception {
        // Keeps the last matching line, so when the same text is drawn twice (a line and its
        // tooltip), the later one wins.
        String found = null;
        for (String line : screen().split("\n")) {
            if (line.matches("\\d+,\\d+ .*") && line.substring(line.indexOf(' ') + 1).equals(text)) found = line;
        }
        if (found == null) fail(text + " is not drawn");
        String[] xy = found.substring(0, found.indexOf(' ')).split(",");
        // For example, "184,52 Apple" yields {184, 52}.
        return new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
    }

    static void click(String text, int dx) throws Exception {
        int[] xy = at(text);
        // Adding 4 to y puts the click inside the text's row rather than on its top edge, and dx
        // moves it right into the text.
        host.run("click " + (xy[0] + dx) + " " + (xy[1] + 4));
    }

    @Test
    void chapterShowsPicturesAndObjectsThatAnimateAndAnswerClicks() throws Exception {
        host.run("/guide open guide");
        click("Media", 3);
        String s = screen();
        assertTrue(s.contains(" A torch flickers like a lantern:\n") && s.contains(" Bell\n") && s.contains(" Intro\n"), s);
        assertFalse(s.contains("Not found"), s);
        // The GIF is drawn in the 32 rows under the text line; its two frames take turns
        int gifY = at("A torch flickers like a lantern:")[1] + 10;
        int[] first = null;
        boolean changed = false;
        for (int i = 0; i < 6; i++) {
            host.run("tick");
            host.run("screen gif.png");
            // Reads a band 420 px wide and 32 px tall starting at x = 184, with a scan size of
            // 420, so whole rows can be compared as flat arrays.
            int[] band = ImageIO.read(game.resolve("gif.png").toFile()).getRGB(184, gifY, 420, 32, null, 0, 420);
            if (first == null) first = band;
            // Once any tick's band differs from the first one, changed stays true.
            changed |= !Arrays.equals(first, band);
        }
        assertTrue(changed, "the GIF shows its other frame");

        click("Crafting", 3);
        int[] apple = at("Apple");
        // Hovers 12 px left of where the Apple text starts and 2 px below its top.
        host.run("move " + (apple[0] - 12) + " " + (apple[1] + 2));
        // Two "Apple" lines must be drawn: the line itself and the tooltip that the hover opens.
        assertTrue(screen().matches("(?s).*\\d+,\\d+ Apple\n.*\\d+,\\d+ Apple\n.*"), "the line and its tooltip");
        host.run("click " + (apple[0] - 12) + " " + (apple[1] + 2));
        assertTrue(screen().contains(" Hold Shift to scroll faster."), "@bind: minecraft:apple in tips");

        click("World", 3);
        // After the World click, the first tab is on layer 1 of 3. ">" steps one layer, and
        // picking the Barn tab starts that tab over at layer 1 of 2.
        assertTrue(screen().contains(" Pig\n") && screen().contains(" Layer 1 / 3\n"));
        click(">", 3);
        assertTrue(screen().contains(" Layer 2 / 3\n"));
        click("Barn", 3);
        assertTrue(screen().contains(" Layer 1 / 2\n"));
    }

    @Test
    void soundButtonStandsInForTheMusicUntilClickedAgain() throws Exception {
        host.run("/guide open tunes");
        // Opening tunes starts its music under the MUSIC carrier event.
        assertEquals(MUSIC, sounds.active(), "the book's music plays on open");
        click("Music: On", 3);
        assertEquals(List.of(), sounds.active());
        click("Music: Off", 3);
        assertEquals(MUSIC, sounds.active());

        click("Bell", 3);
        // While the bell plays, exactly one guide:effect_ event is active and the music is not.
        assertTrue(sounds.active().size() == 1 && sounds.active().get(0).startsWith("guide:effect_"), sounds.active().toString());
        click("Bell", 3);
        assertEquals(MUSIC, sounds.active(), "the music is back");
        host.run("esc");
        assertEquals(List.of(), sounds.active(), "closing the book stops it");
    }

    @Test
    void videoPlaysOnClickWhileTheMusicWaits() throws Exception {
        // Waits up to 600 × 100 ms, that is 60 s, for the video decoder bridge before opening the
        // book.
        for (int i = 0; i < 600 && !JavaCVBridge.isInitialized(); i++) Thread.sleep(100);
        host.run("/guide open tunes");
        click("Click to play", 3);
        host.run("tick 4");
        assertTrue(screen().contains(" 0:00 / 0:01\n"));
        assertFalse(sounds.active().containsAll(MUSIC), "the video pauses the music");
        // Ticks at most 60 more times until the clock reads the video's full length.
        for (int i = 0; i < 60 && !screen().contains(" 0:01 / 0:01\n"); i++) host.run("tick");
        assertTrue(screen().contains(" 0:01 / 0:01\n"), "the time reaches the end");
        // One more tick lets the end of the video be noticed, so the music resumes.
        host.run("tick");
        assertEquals(MUSIC, sounds.active(), "the music comes back when the video ends");
    }
}
