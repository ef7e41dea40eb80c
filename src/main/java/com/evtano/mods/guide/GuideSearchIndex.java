/*
 * Builds and queries an in-memory list of searchable text lines taken from the guide's chapter
 * files for the current language. buildIfNeeded walks every chapter the navigator reports. For
 * each one, indexFile records the plain text lines that sit outside spoiler blocks and directives,
 * then recurses into the files named by @submenu lines. The index is rebuilt lazily when the
 * language string changes or after invalidate, and each public query calls buildIfNeeded first.
 * The three queries share one case-insensitive substring test on formatting-stripped lines, and
 * they key files by a sub: or main: prefix plus the file name.
 */
package com.evtano.mods.guide;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

public class GuideSearchIndex {

    private final GuideNavigatorClient navigator;
    /**
     * This is set before indexing starts, so an index left partial by failing files still counts
     * as built until the language changes or invalidate runs.
     */
    private boolean built = false;
    private String currentLang = null;
    /**
     * Every indexed line in reading order: each chapter in getChapterFiles order, followed
     * depth-first by its submenus.
     */
    private final List<GuideSearchHit> allLines = new ArrayList<>();
    /**
     * Keys carry a sub: or main: prefix, so a file can be indexed once as a chapter and once as a
     * submenu, but never twice in the same role.
     */
    private final Set<String> visitedFiles = new HashSet<>();

    public GuideSearchIndex(GuideNavigatorClient navigator) {
        this.navigator = navigator;
    }

    public void invalidate() {
        this.built = false;
        this.currentLang = null;
        this.allLines.clear();
        this.visitedFiles.clear();
    }

    public void buildIfNeeded() {
        String lang = Minecraft.m_91087_().m_91102_().m_264236_();
        // Work is skipped only when an index already exists for the same language; a language
        // switch discards and rebuilds everything.
        if (built && lang.equals(currentLang)) return;

        currentLang = lang;
        built = true;
        allLines.clear();
        visitedFiles.clear();

        // Rozpoczynamy rekurencyjne skanowanie od rozdziałów głównych książki
        List<String> chapterFiles = navigator.getChapterFiles();
        for (String file : chapterFiles) {
            indexFile(file, false, null);
        }
    }

    private void indexFile(String file, boolean isSubmenu, String parentFile) {
        if (file == null || file.isEmpty()) return;
        
        String key = (isSubmenu ? "sub:" : "main:") + file;
        if (visitedFiles.contains(key)) return; // Zapobiega pętlom, jeśli rozdziały się powtarzają
        visitedFiles.add(key);

        // A null stream ends this file silently, and its key stays marked as visited.
        try (InputStream stream = navigator.openFileStream(currentLang, file)) {
            if (stream == null) return;

            // Every hit carries this title for display; when none is found, the file name is used
            // instead.
            String chapterTitle = navigator.fetchChapterTitleFromMd(file, isSubmenu);
            if (chapterTitle == null || chapterTitle.isEmpty()) {
                chapterTitle = file;
            } else {
                // Zabezpieczenie nazwy rozdziału przed bullet pointami i resetami
                chapterTitle = chapterTitle.replace("•", "").replace("§r", "").trim();
            }

            // Lines are buffered first so that each hit can record its zero-based line index i.
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }

            List<String> submenuItems = new ArrayList<>();
            boolean insideSpoiler = false;

            // Submenu lines are collected rather than indexed, so recursion runs only after this
            // file's own lines; for example, "@submenu: a, b," yields [a, b] because empty pieces
            // are dropped.
            for (int i = 0; i < lines.size(); ++i) {
                String raw = lines.get(i);
                if (raw == null) continue;
                String trimmed = raw.trim();

                // Detekcja systemu submenu (Zapisujemy je do rekurencji)
                if (trimmed.startsWith("@submenu:")) {
                    String subs = trimmed.substring(9).trim();
                    for (String sub : subs.split(",")) {
                        String s = sub.trim();
                        if (!s.isEmpty()) submenuItems.add(s);
                    }
                    continue;
                }

                // Zabezpieczenie przed indeksowaniem tajnych wiadomości (spoilery)
                if (trimmed.startsWith("@spoiler:")) {
                    insideSpoiler = true; continue;
                }
                if (trimmed.equals("@endspoiler")) {
                    insideSpoiler = false; continue;
                }
                // A spoiler opened without @endspoiler hides the rest of the file, and nested
                // @spoiler: markers do not stack, so the first @endspoiler ends them all.
                if (insideSpoiler) continue;

                // Ignorujemy samotne tagi, skupiając się WYŁĄCZNIE na czystym tekście
                if (trimmed.isEmpty() || isDirective(trimmed)) continue;

                // raw keeps the untrimmed line with its formatting codes; stripping happens at
                // query time.
                allLines.add(new GuideSearchHit(file, isSubmenu, parentFile, chapterTitle, i, raw));
            }

            // Rekurencja w głąb po zindeksowaniu bieżącego rozdziału
            for (String sub : submenuItems) {
                indexFile(sub, true, file);
            }

        } catch (Exception e) {
            // Any read error is logged and skips the rest of this file, including its submenus,
            // while other chapters still get indexed.
            GuideMod.LOGGER.warn("[Guide] Failed to index chapter: {}", file, e);
        }
    }

    /**
     * Only the tags listed here are dropped; a line starting with any other @-tag is indexed as
     * text.
     */
    private boolean isDirective(String line) {
        return line.startsWith("@image:") || line.startsWith("@gif:") ||
               line.startsWith("@mob:") || line.startsWith("@item:") ||
               line.startsWith("@inline_item:") || line.startsWith("@matrix_craft:") ||
               line.startsWith("@divider:") || line.startsWith("@tab:") ||
               line.startsWith("@structure:") || line.startsWith("@sound:") ||
               line.startsWith("@video:") || line.startsWith("@bind:") ||
               line.startsWith("@bind_tag:") || line.startsWith("@table:");
    }

    public List<GuideSearchHit> search(String query, int maxPerChapter) {
        buildIfNeeded();
        if (query == null || query.isEmpty()) return Collections.emptyList();

        // The query and each line are both lowercased with the default locale before the substring
        // test.
        String lower = query.toLowerCase();
        List<GuideSearchHit> results = new ArrayList<>();
        Map<String, Integer> perFileCount = new HashMap<>();

        for (GuideSearchHit hit : allLines) {
            String plain = stripFormatting(hit.rawLine());
            if (!plain.toLowerCase().contains(lower)) continue;

            String fileKey = (hit.isSubmenu() ? "sub:" : "main:") + hit.file();
            int count = perFileCount.getOrDefault(fileKey, 0);
            // Hits are capped per file key, so with maxPerChapter 2 and five matching lines in one
            // file, only the first two in reading order are kept; a cap of zero or less returns
            // nothing.
            if (count >= maxPerChapter) continue;

            perFileCount.put(fileKey, count + 1);
            results.add(hit);
        }
        return results;
    }

    /**
     * Counts every matching line without the per-file cap, so the result can exceed the size of
     * search's result.
     */
    public int countTotalMatches(String query) {
        buildIfNeeded();
        if (query == null || query.isEmpty()) return 0;
        String lower = query.toLowerCase();
        int n = 0;
        for (GuideSearchHit hit : allLines) {
            if (stripFormatting(hit.rawLine()).toLowerCase().contains(lower)) n++;
        }
        return n;
    }

    /**
     * Submenu and chapter copies of the same file count separately, because the key includes the
     * prefix.
     */
    public int countDistinctFiles(String query) {
        buildIfNeeded();
        if (query == null || query.isEmpty()) return 0;
        String lower = query.toLowerCase();
        Set<String> files = new HashSet<>();
        for (GuideSearchHit hit : allLines) {
            if (stripFormatting(hit.rawLine()).toLowerCase().contains(lower)) {
                files.add((hit.isSubmenu() ? "sub:" : "main:") + hit.file());
            }
        }
        return files.size();
    }

    private String stripFormatting(String input) {
        if (input == null) return "";
        // Removes each section sign along with the one character after it; for example, "§6Gold§r
        // bar" becomes "Gold bar".
        return input.replaceAll("§.", "");
    }
}
