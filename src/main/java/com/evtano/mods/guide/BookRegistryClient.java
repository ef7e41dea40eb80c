/*
 * Loads the translation strings for each visible book in the client's language and stores them in
 * the shared tables on BookRegistry. For each book it reads lang/<code>.json from the book's
 * namespace through the content provider. If that file is missing it reads lang/en_us.json
 * instead. It flattens the JSON object into a string map and stores that map twice: once keyed by
 * namespace, and once merged into one combined table. Both shared maps are locked while they are
 * written.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideContentProvider;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.util.GuideRl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@OnlyIn(Dist.CLIENT)
public class BookRegistryClient {
    private static final Logger LOGGER = LogManager.getLogger();

    public static void loadTranslations() {
        GuideContentProvider provider = GuideContentProviders.get();
        // The code string is lowercased and '-' becomes '_', so "EN-us" turns into "en_us", the
        // form used in the lang file paths below.
        String currentLang = Minecraft.m_91087_().m_91102_().m_264236_().toLowerCase().replace("-", "_");

        for (BookRegistry.BookEntry entry : BookRegistry.getVisibleBooks()) {
            // The map is new for every book, so a book with no lang file or a parse error still
            // replaces its namespace entry with an empty or partial map.
            Map<String, String> nsTranslations = new HashMap<>();

            ResourceLocation localized = GuideRl.of(entry.namespace(), "lang/" + currentLang + ".json");
            ResourceLocation fallback = GuideRl.of(entry.namespace(), "lang/en_us.json");

            Optional<String> contentOpt = provider.readString(localized);
            if (contentOpt.isEmpty()) {
                contentOpt = provider.readString(fallback);
            }

            if (contentOpt.isPresent()) {
                try {
                    JsonObject langJson = JsonParser.parseString(contentOpt.get()).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : langJson.entrySet()) {
                        // getAsString throws for a nested object value, and the catch below then
                        // keeps only the keys put before it.
                        nsTranslations.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception ex) {
                    LOGGER.error("[Guide] Failed to load lang for {}", entry.namespace(), ex);
                }
            }

            synchronized (BookRegistry.customTranslationsByNamespace) {
                BookRegistry.customTranslationsByNamespace.put(entry.namespace(), nsTranslations);
            }

            synchronized (BookRegistry.customTranslations) {
                // Books later in getVisibleBooks overwrite earlier ones that use the same key in
                // the merged table.
                BookRegistry.customTranslations.putAll(nsTranslations);
            }
        }

        LOGGER.info("[Guide] Loaded translations for language: {}", currentLang);
    }
}
