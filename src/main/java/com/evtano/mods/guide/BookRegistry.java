package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideContentProvider;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.util.GuideRl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The books found under books/&lt;ns&gt;/book.json of the current content provider, and the unlock
 * tags the server sent to this client.
 */
public class BookRegistry {
    private static final Logger LOGGER = LogManager.getLogger();

    /** By index, books without one last, then by namespace. */
    public static final Comparator<BookEntry> ORDER = Comparator
            .comparing(BookEntry::index, Comparator.nullsLast(Comparator.naturalOrder()))
            .thenComparing(BookEntry::namespace);

    /** Every book's translations merged; filled by BookRegistryClient. */
    public static final Map<String, String> customTranslations = new HashMap<>();
    /** Each book's own translations by namespace; filled by BookRegistryClient. */
    public static final Map<String, Map<String, String>> customTranslationsByNamespace = new HashMap<>();

    private static volatile List<BookEntry> books = List.of();
    private static volatile Set<String> unlockedTags = Set.of();

    public record BookEntry(String namespace, Integer index, boolean devOnly, String unlockTag, String nameKey,
                            String defaultChapter, String bgMusic, String theme) {

        public boolean isDevOnly() { return devOnly; }

        /** The book's own translation of its name key, else the game's, else the key itself. */
        public Component getDisplayName() {
            Map<String, String> own;
            synchronized (customTranslationsByNamespace) {
                own = customTranslationsByNamespace.get(namespace);
            }
            String name = own == null ? null : own.get(nameKey);
            if (name != null) return Component.m_237113_(name);
            if (I18n.m_118936_(nameKey)) return Component.m_237115_(nameKey);
            return Component.m_237113_(nameKey);
        }
    }

    public static List<BookEntry> getAllBooks() {
        return books;
    }

    public static List<BookEntry> getVisibleBooks() {
        return books.stream().filter(b -> !b.isDevOnly()).toList();
    }

    public static boolean isBookUnlocked(BookEntry entry) {
        return entry.unlockTag() == null || unlockedTags.contains(entry.unlockTag());
    }

    public static void updateUnlockedTags(List<String> tags) {
        unlockedTags = Set.copyOf(tags);
    }

    /** Reads every book.json again; a broken one is logged and its book left out. */
    public static void refresh() {
        GuideContentProvider provider = GuideContentProviders.get();
        List<BookEntry> loaded = new ArrayList<>();
        for (String ns : provider.listNamespaces()) {
            Optional<String> content = provider.readString(GuideRl.of(ns, "book.json"));
            if (content.isEmpty()) continue;
            try {
                loaded.add(parse(ns, content.get()));
            } catch (Exception e) {
                LOGGER.error("[Guide] Skipping book '{}': broken book.json", ns, e);
            }
        }
        loaded.sort(ORDER);
        books = List.copyOf(loaded);
        LOGGER.info("[Guide] Loaded {} books", loaded.size());
        // Translations are client-side; a dedicated server never loads BookRegistryClient.
        if (FMLEnvironment.dist.isClient()) BookRegistryClient.loadTranslations();
    }

    /** The book of a book.json; throws when it is broken or has no name. */
    public static BookEntry parse(String ns, String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        return new BookEntry(ns,
                json.has("index") ? json.get("index").getAsInt() : null,
                json.has("dev_only") && json.get("dev_only").getAsBoolean(),
                json.has("unlock_tag") ? json.get("unlock_tag").getAsString() : null,
                json.get("name").getAsString(),
                string(json, "default_chapter"), string(json, "bg_music"), string(json, "theme"));
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }
}
