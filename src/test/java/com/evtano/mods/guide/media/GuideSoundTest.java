/*
 * Checks the guide's book music and page sounds through the host's sound manager, with the host
 * driven by run() strings and ticks. Setup boots the host in a temporary game folder and makes a
 * "music" book whose book.json names bell.ogg as its background music. It copies the guide book's
 * bell file into that book and runs /guide so a screen is open. The tests share the host, the
 * sound manager and whatever is playing. They run in @Order sequence because each starts from the
 * state the one before left: the page-sound test expects the track the music test started, and the
 * reopen test follows the screen being closed.
 */
package com.evtano.mods.guide.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtano.mods.guide.media.audio.GuideSoundManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubhost.Host;

/** Book music and page sounds from OGG files, through the host's sound manager. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuideSoundTest {
    /** The carrier event the disk track plays under. */
    static final List<String> TRACK = List.of("minecraft:music_disc.pigstep");
    static Path game, bell;
    static Host host;
    static SoundManager sounds;

    @BeforeAll
    static void boot() throws Exception {
        game = Files.createTempDirectory("guide-sound");
        host = Host.boot(game, null);
        bell = game.resolve("config/guide/books/guide/sounds/bell.ogg");
        Path book = game.resolve("config/guide/books/music");
        Files.createDirectories(book.resolve("sounds"));
        Files.writeString(book.resolve("book.json"), "{\"name\": \"Music\", \"bg_music\": \"bell.ogg\"}");
        // Files.copy throws if the boot left no bell.ogg under the guide book, so setup fails
        // before any test runs.
        Files.copy(bell, book.resolve("sounds/bell.ogg"));
        // Opens the guide so a screen is up; the later checks show music stops once no screen is
        // left.
        host.run("/guide");
        sounds = Minecraft.m_91087_().m_91106_();
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    @Test
    @Order(2)
    void bookMusicLoopsAndKeepsTheSameFile() throws Exception {
        assertTrue(Minecraft.m_91087_().f_91080_ != null, "a screen is open while reading");
        GuideSoundManager.playBackgroundMusic("music", "");
        assertEquals(TRACK, sounds.active());
        // After 30 ticks the track must still be active and the stream must have read more than
        // 44100 bytes, which the assertion message reads as past the file's end, so the file
        // looped.
        host.run("tick 30");
        assertEquals(TRACK, sounds.active(), "the one-second file loops");
        assertTrue(sounds.streamedBytes() > 44100, "read past the file's end: " + sounds.streamedBytes());
        // Naming the book's own file again must not restart it: played() still holds one entry.
        GuideSoundManager.playBackgroundMusic("music", "bell.ogg");
        assertEquals(TRACK, sounds.active(), "the same file keeps playing");
        assertEquals(1, sounds.played().size());
    }

    @Test
    @Order(3)
    void pageSoundStandsInForTheMusicUntilItEnds() throws Exception {
        // The page sound pauses the music and plays as a guide:effect_ event at the front of
        // active().
        GuideSoundManager.playPageSound("music", "bell");
        assertFalse(GuideSoundManager.isBackgroundMusicPlaying());
        assertTrue(GuideSoundManager.isPageSoundPlaying());
        assertTrue(sounds.active().get(0).startsWith("guide:effect_"), sounds.active().toString());
        // Once the one-second effect is over nothing plays, yet the music does not come back on
        // its own; stopPageSound() restores TRACK.
        host.run("tick 30");
        assertFalse(GuideSoundManager.isPageSoundPlaying(), "a one-second effect is over");
        assertEquals(List.of(), sounds.active());
        GuideSoundManager.stopPageSound();
        assertEquals(TRACK, sounds.active(), "the music is back");
        // A file the book lacks changes nothing: the current track keeps playing.
        GuideSoundManager.playBackgroundMusic("music", "missing.ogg");
        assertEquals(TRACK, sounds.active(), "a missing file leaves the track playing");
        host.run("esc");
        host.run("tick");
        assertEquals(List.of(), sounds.active(), "no screen, no music");
    }

    @Test
    @Order(4)
    void musicPlaysAgainWhenTheBookIsOpenedAgainAfterItsScreenWentAway() throws Exception {
        // The screen is gone after the previous test, so the book is reloaded and opened again by
        // command, which starts TRACK.
        host.run("/guide reload");
        host.run("/guide open music");
        assertEquals(TRACK, sounds.active());
        // relog leaves no screen, so one tick silences everything; opening the book again must
        // then bring its music back.
        host.run("relog");
        host.run("tick");
        assertEquals(List.of(), sounds.active(), "no screen, no music");
        host.run("/guide open music");
        assertEquals(TRACK, sounds.active(), "the book's music plays again");
    }

    @Test
    @Order(5)
    void vanillaMusicStopsWhenTheMusicIsTurnedOff() throws Exception {
        // A vanilla event name plays as itself, not under the carrier TRACK.
        GuideSoundManager.playBackgroundMusic("music", "minecraft:music.creative");
        assertEquals(List.of("minecraft:music.creative"), sounds.active());
        // Toggling off empties active(); toggling on must leave exactly one copy, so a doubled
        // start would show as a longer list.
        GuideSoundManager.toggleMusic();
        assertEquals(List.of(), sounds.active());
        GuideSoundManager.toggleMusic();
        assertEquals(List.of("minecraft:music.creative"), sounds.active(), "one copy plays again");
    }
}
