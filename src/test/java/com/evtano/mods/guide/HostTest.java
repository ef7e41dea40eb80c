/*
 * Boots one host on a temporary game folder that starts with only a "vault" book gated by the tag
 * "gold". The tests send chat commands and packets through the host and read its printed replies.
 * All tests share the host and set operator status themselves with "op" or "deop", so each test
 * switches to the level it needs before checking.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubhost.Host;

/** The mod boots in the host on an empty game folder; commands and login sync through the channel. */
class HostTest {
    static Path game;
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        game = Files.createTempDirectory("guide-host");
        // A book gated by the tag "gold", beside the default book the mod seeds.
        Path vault = Files.createDirectories(game.resolve("config/guide/books/vault"));
        Files.writeString(vault.resolve("book.json"), "{\"name\": \"Vault\", \"index\": 2, \"unlock_tag\": \"gold\"}");
        host = Host.boot(game, null);
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    /**
     * Finds the vault book in the registry. orElseThrow fails the test if the book was not
     * registered.
     */
    static BookRegistry.BookEntry vault() {
        return BookRegistry.getAllBooks().stream().filter(b -> b.namespace().equals("vault")).findFirst().orElseThrow();
    }

    @Test
    void seedsBooksThemesAndConfig() {
        assertTrue(Files.isRegularFile(game.resolve("config/guide/books/guide/book.json")));
        assertTrue(Files.isRegularFile(game.resolve("config/guide/books/guide/chapters/index.md")));
        assertTrue(Files.isRegularFile(game.resolve("config/guide/themes/forest.json")));
    }

    @Test
    void unlockListLock() throws Exception {
        host.run("deop");
        assertFalse(host.run("/guide unlock secret").contains("granted"), "only an operator grants unlocks");
        host.run("op");
        // Dev is the host's player, and the reply names it.
        assertEquals("Unlock 'secret' granted to Dev\n", host.run("/guide unlock secret"));
        host.run("deop");
        // Listing one's own unlocks works without operator rights.
        assertTrue(host.run("/guide unlocks").contains(" - secret\n"));
        assertEquals("Unlock 'secret' revoked from Dev\n", host.run("/guide lock secret"));
        assertFalse(host.run("/guide unlocks").contains("secret"));
    }

    @Test
    void unlockForAPlayerNeedsOp() throws Exception {
        host.run("deop");
        assertFalse(host.run("/guide unlock gold Dev").contains("granted"));
        assertFalse(BookRegistry.isBookUnlocked(vault()));
        // A locked book is listed with a lock symbol after its namespace.
        assertTrue(host.run("/guide list").contains("vault \uD83D\uDD12"));
        host.run("op");
        assertEquals("Unlock 'gold' granted to Dev\n", host.run("/guide unlock gold Dev"));
        assertTrue(BookRegistry.isBookUnlocked(vault()));
        // At login the server sends the saved tags again; a death in between keeps them.
        BookRegistry.updateUnlockedTags(List.of());
        host.run("respawn");
        host.run("relog");
        assertTrue(BookRegistry.isBookUnlocked(vault()));
        host.run("/guide lock gold Dev");
        assertFalse(BookRegistry.isBookUnlocked(vault()));
        host.run("deop");
    }

    @Test
    void questToggleSyncsBackAndAtLoginAfterADeath() throws Exception {
        ModMessages.sendToServer(new ModMessages.PacketToggleQuest("q1", true));
        // The tick lets the server handle the packet and sync the result back.
        host.run("tick");
        assertTrue(QuestHandler.isQuestCompleted("q1"));
        // Passing null clears the client's quest state, so the relog must bring it back from the
        // server.
        QuestHandler.updateClientQuests(null);
        host.run("respawn");
        host.run("relog");
        assertTrue(QuestHandler.isQuestCompleted("q1"));
    }

    @Test
    void openUnknownBook() throws Exception {
        assertEquals("No guide book named 'nothing'.\n", host.run("/guide open nothing"));
    }

    @Test
    void suggestsClientAndServerSubcommands() throws Exception {
        host.run("op");
        // "unlock" is suggested only to an operator. "lock" and the other subcommands are
        // suggested either way.
        assertEquals("list\nlock\nopen\nreload\nunlock\nunlocks\n", host.run("suggest /guide "));
        host.run("deop");
        assertEquals("list\nlock\nopen\nreload\nunlocks\n", host.run("suggest /guide "));
    }
}
