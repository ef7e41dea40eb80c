/*
 * Writes two extra books whose namespaces start with g, one of them dev-only, before booting a
 * stub host so both exist at startup. It then checks what /guide open suggests for a typed prefix.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubhost.Host;

/** Completion of `/guide open` through its suggestion provider, and the player argument's lookup. */
class CommandsTest {
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        Path game = Files.createTempDirectory("guide-commands");
        Path books = game.resolve("config/guide/books");
        Files.createDirectories(books.resolve("garden"));
        Files.writeString(books.resolve("garden/book.json"), "{\"name\": \"Garden\"}");
        Files.createDirectories(books.resolve("grimoire"));
        Files.writeString(books.resolve("grimoire/book.json"), "{\"name\": \"Grimoire\", \"dev_only\": true}");
        host = Host.boot(game, null);
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    @Test
    void openCompletesVisibleBooksByLowercasedPrefix() throws Exception {
        // Even after op, the dev-only grimoire is not among the suggestions.
        host.run("op");
        assertEquals("garden\nguide\n", host.run("suggest /guide open g"));
        // An uppercase G gives the same list, because the prefix is lowercased before matching.
        assertEquals("garden\nguide\n", host.run("suggest /guide open G"));
        // A prefix no book matches gives empty output.
        assertEquals("", host.run("suggest /guide open x"));
    }
}
