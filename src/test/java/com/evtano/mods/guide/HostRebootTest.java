/*
 * Boots a host on a folder that already holds an edited default book, an edited forest theme and a
 * client config locking the theme to forest. It checks that the boot leaves those files unchanged,
 * seeds no sakura theme, lists the edited book's name and applies the lock.
 */
package com.evtano.mods.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtano.mods.guide.theme.ThemeManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stubhost.Host;

/** A start on a game folder the player already edited: nothing is overwritten, the config is read. */
class HostRebootTest {
    @Test
    void keepsEditedFilesAndReadsConfig() throws Exception {
        Path game = Files.createTempDirectory("guide-reboot");
        Path book = Files.createDirectories(game.resolve("config/guide/books/guide")).resolve("book.json");
        Path theme = Files.createDirectories(game.resolve("config/guide/themes")).resolve("forest.json");
        Files.writeString(book, "{\"name\": \"My Own Guide\"}");
        Files.writeString(theme, "{\"name\": \"edited\"}");
        Files.writeString(game.resolve("config/guide-client.toml"), "lockedTheme = \"forest\"\n");
        Host host = Host.boot(game, null);
        assertEquals("{\"name\": \"My Own Guide\"}", Files.readString(book));
        assertEquals("{\"name\": \"edited\"}", Files.readString(theme));
        // The themes folder already exists, so no other theme file is seeded into it.
        assertFalse(Files.exists(game.resolve("config/guide/themes/sakura.json")));
        assertTrue(host.run("/guide list").contains("My Own Guide"));
        assertTrue(ThemeManager.getInstance().isThemeLocked());
        // The lock from the existing config also becomes the current theme at boot.
        assertEquals("forest", ThemeManager.getInstance().getCurrentThemeId());
        host.run("quit");
    }
}
