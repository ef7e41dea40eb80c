package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideContentProvider;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.util.GuideRegistry;
import com.evtano.mods.guide.util.GuideRl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One book's chapters: the list from chapters/[&lt;lang&gt;/]index.md, the chapter files, and the
 * shared item-to-chapter index built from the book's @bind: and @bind_tag: lines.
 */
public class GuideNavigator {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Item id -> chapter file, for the book indexed last; guarded by its own lock. */
    protected static final Map<ResourceLocation, String> itemToChapterMap = new HashMap<>();
    protected static boolean isGlobalIndexLoaded = false;
    private static String indexedNamespace = null;

    protected final String namespace;
    private final List<ChapterInfo> chapters = new ArrayList<>();

    public GuideNavigator(String namespace) {
        this.namespace = namespace;
    }

    public List<ChapterInfo> getChapters() { return chapters; }

    public List<String> getChapterFiles() {
        return chapters.stream().map(ChapterInfo::file).toList();
    }

    /**
     * Reads the index (one chapter a line: "file" or "file | item_id" for its icon), and builds the
     * item index when it is not loaded or belongs to another book.
     */
    public void loadChaptersFromIndexFile(String lang) {
        chapters.clear();
        for (String line : readLines(lang, "index")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;
            String[] parts = trimmed.split("\\|", 2);
            String file = parts[0].trim();
            ItemStack icon = parts.length > 1
                    ? new ItemStack(GuideRegistry.itemOrAir(ResourceLocation.m_135820_(parts[1].trim())))
                    : null;
            chapters.add(new ChapterInfo(file, fetchChapterTitleFromMd(file, false, lang), false, icon));
        }
        synchronized (itemToChapterMap) {
            if (!isGlobalIndexLoaded || !namespace.equals(indexedNamespace)) {
                itemToChapterMap.clear();
                Set<String> visited = new HashSet<>();
                for (String file : getChapterFiles()) indexBinds(lang, file, visited);
                indexedNamespace = namespace;
                isGlobalIndexLoaded = true;
                LOGGER.info("[Guide] Indexed {} item binds for {}", itemToChapterMap.size(), namespace);
            }
        }
    }

    /** The chapters named by the file's @submenu: lines. */
    public List<ChapterInfo> loadSubmenus(String lang, String fileName) {
        List<ChapterInfo> subs = new ArrayList<>();
        for (String line : readLines(lang, fileName)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("@submenu:")) subs.addAll(submenus(trimmed.substring(9), lang));
        }
        return subs;
    }

    /** The chapters of a @submenu: line's comma-separated names. */
    public List<ChapterInfo> submenus(String names, String lang) {
        List<ChapterInfo> subs = new ArrayList<>();
        for (String sub : names.split(",")) {
            String s = sub.trim();
            if (!s.isEmpty()) subs.add(new ChapterInfo(s, fetchChapterTitleFromMd(s, true, lang), true, null));
        }
        return subs;
    }

    private void indexBinds(String lang, String file, Set<String> visited) {
        if (!visited.add(file)) return;
        List<String> subs = new ArrayList<>();
        for (String line : readLines(lang, file)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("@bind:")) {
                ResourceLocation id = ResourceLocation.m_135820_(trimmed.substring(6).trim());
                if (id != null) itemToChapterMap.put(id, file);
            } else if (trimmed.startsWith("@bind_tag:")) {
                ResourceLocation tag = ResourceLocation.m_135820_(trimmed.substring(10).trim());
                if (tag == null) continue;
                for (Holder<Item> h : BuiltInRegistries.f_257033_.m_206058_(TagKey.m_203882_(Registries.f_256913_, tag))) {
                    itemToChapterMap.put(BuiltInRegistries.f_257033_.m_7981_(h.m_203334_()), file);
                }
            } else if (trimmed.startsWith("@submenu:")) {
                for (String s : trimmed.substring(9).split(",")) if (!s.isBlank()) subs.add(s.trim());
            }
        }
        for (String sub : subs) indexBinds(lang, sub, visited);
    }

    /** The first "# " heading, with a bullet for submenus; null when there is none. */
    public String fetchChapterTitleFromMd(String fileName, boolean isSub, String lang) {
        String title = heading(readLines(lang, fileName));
        return title != null && isSub ? "• " + title : title;
    }

    /** The first "# " heading of a chapter's lines, or null. */
    public static String heading(List<String> lines) {
        for (String line : lines) {
            if (line.startsWith("# ")) return line.substring(2).trim();
        }
        return null;
    }

    /**
     * Opens chapters/&lt;lang&gt;/&lt;file&gt;.md, else chapters/&lt;file&gt;.md, through the
     * content provider, else the fallback; null when none has it.
     */
    public InputStream openFileStream(String lang, String fileName) {
        String normalizedLang = lang.toLowerCase(Locale.ROOT).replace("-", "_");
        GuideContentProvider provider = GuideContentProviders.get();
        for (String path : new String[] {
                "chapters/" + normalizedLang + "/" + fileName + ".md", "chapters/" + fileName + ".md"}) {
            try {
                ResourceLocation rl = GuideRl.of(namespace, path);
                if (provider.exists(rl)) return provider.openStream(rl);
            } catch (Exception ignored) {}
        }
        return openFallbackStream(normalizedLang, fileName);
    }

    /** Where a chapter comes from when the provider has none; nothing in the base. */
    protected InputStream openFallbackStream(String normalizedLang, String fileName) {
        return null;
    }

    /** The file's lines, or null when it is missing or unreadable. */
    public List<String> readChapter(String lang, String fileName) {
        try (InputStream in = openFileStream(lang, fileName)) {
            return in == null ? null : new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().toList();
        } catch (Exception e) {
            LOGGER.warn("[Guide] Failed to read chapter {} of {}", fileName, namespace, e);
            return null;
        }
    }

    /** The file's lines, or none when it is missing or unreadable. */
    private List<String> readLines(String lang, String fileName) {
        List<String> lines = readChapter(lang, fileName);
        return lines == null ? List.of() : lines;
    }
}
