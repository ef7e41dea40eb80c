/*
 * Keeps the single registry of guide themes and the state of the displayed theme. Themes are read
 * from JSON files in the config folder, then from a remote content provider, and a built-in
 * 'standard' is added when neither supplies it. Because the first registration of an id wins,
 * local files take precedence. Switching starts a blend from a previous to a target id, which tick
 * advances and getCurrent interpolates. A book can push its own theme over the global choice and
 * pop it to restore the saved one, while a config-locked theme blocks user switching and book
 * themes.
 */
package com.evtano.mods.guide.theme;

import com.evtano.mods.guide.BookRegistry;
import com.evtano.mods.guide.GuideConfig;
import com.evtano.mods.guide.content.GuideContentProvider;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads themes from two sources and maintains lifecycle:
 * <ul>
 *   <li>LOCAL - config/guide/themes/*.json (filesystem)</li>
 *   <li>SERVER - themes/*.json from a remote content provider</li>
 * </ul>
 * Local themes override server themes with the same ID. A built-in 'standard' theme is added as fallback.
 */
public class ThemeManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final ThemeManager INSTANCE = new ThemeManager();
    /**
     * Sets the length of a blend in the units passed to tick: progress grows by deltaTime / 1.0
     * per tick, so four ticks of 0.25 finish a switch.
     */
    private static final float TRANSITION_DURATION = 1.0f;
    private static final String THEMES_NAMESPACE = "themes";

    /**
     * Records where each theme came from; BUILTIN is also reported for ids with no recorded
     * source.
     */
    public enum ThemeSource { LOCAL, SERVER, BUILTIN }

    /**
     * Insertion-ordered, so theme order follows loading: local files in directory-listing order,
     * then server files, then any fallback 'standard'. toggleNextTheme cycles in this order.
     */
    private final Map<String, Theme> themes = new LinkedHashMap<>();
    private final Map<String, String> themeDisplayNames = new LinkedHashMap<>();
    private final Map<String, ThemeSource> themeSources = new LinkedHashMap<>();

    /**
     * currentThemeId is the last theme fully reached. During a blend, previousThemeId and
     * targetThemeId are its two ends and transitionProgress runs from 0 to 1.
     */
    private String currentThemeId;
    private String previousThemeId;
    private String targetThemeId;
    private float transitionProgress = 1f;
    private boolean isTransitioning = false;
    /**
     * An empty string means no lock; otherwise it holds a config-locked id that exists in the
     * registry.
     */
    private String lockedThemeId = "";
    /**
     * Holds the global theme id saved by the first pushBookTheme and restored by popBookTheme; it
     * is null when no book theme is active.
     */
    private String globalThemeIdBeforeBook = null;
    private boolean bookThemeActive = false;

    /**
     * Names the namespace whose custom translations getThemeDisplayName checks first; null skips
     * that step.
     */
    private String activeBookNamespace = null;

    private ThemeManager() {
        currentThemeId = "standard";
        previousThemeId = currentThemeId;
        targetThemeId = currentThemeId;
        // Themes load during construction, when the class initializes INSTANCE, so the config
        // value and content provider are read on first use of ThemeManager.
        loadThemes();
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    private void loadThemes() {
        themes.clear();
        themeDisplayNames.clear();
        themeSources.clear();

        // The local-before-server order matters: loadThemeFromContent ignores ids already present,
        // so a local theme shadows a server theme with the same id.
        loadLocalThemes();
        loadServerThemes();

        if (!themes.containsKey("standard")) {
            LOGGER.warn("[Guide-Themes] 'standard' theme not found, adding fallback");
            // An empty JSON object yields a theme built purely from Theme.fromJson defaults, so
            // getCurrent always has a 'standard' fallback.
            themes.put("standard", Theme.fromJson(new JsonObject()));
            themeDisplayNames.put("standard", "Standard");
            themeSources.put("standard", ThemeSource.BUILTIN);
        }

        String locked = GuideConfig.LOCKED_THEME.get();
        // A locked id is honoured only if that theme loaded. The current, previous and target ids
        // are all set to it at once, so no blend plays. An unknown locked id leaves switching
        // unlocked.
        if (!locked.isEmpty() && themes.containsKey(locked)) {
            lockedThemeId = locked;
            currentThemeId = locked;
            previousThemeId = locked;
            targetThemeId = locked;
            transitionProgress = 1f;
            isTransitioning = false;
            LOGGER.info("[Guide-Themes] Theme locked to: {}", locked);
        } else {
            lockedThemeId = "";
        }
    }

    private void loadLocalThemes() {
        Path themesDir = FMLPaths.CONFIGDIR.get().resolve("guide").resolve("themes");
        // A missing directory is not an error; only server themes and the fallback will then
        // exist.
        if (!Files.isDirectory(themesDir)) {
            LOGGER.info("[Guide-Themes] Local themes directory not found: {}", themesDir);
            return;
        }
        try (Stream<Path> stream = Files.list(themesDir)) {
            // Each file is parsed in its own try block, so one bad file is logged and skipped
            // without stopping the rest.
            stream.filter(p -> p.toString().endsWith(".json"))
                .forEach(file -> {
                    try {
                        String content = Files.readString(file);
                        // The file name minus '.json' becomes the id only when the JSON has no
                        // 'id' field; for example, forest.json without one becomes 'forest'.
                        String fileName = file.getFileName().toString().replace(".json", "");
                        loadThemeFromContent(fileName, content, ThemeSource.LOCAL);
                    } catch (Exception e) {
                        LOGGER.error("[Guide-Themes] Failed to load theme from {}", file, e);
                    }
                });
        } catch (Exception e) {
            LOGGER.error("[Guide-Themes] Failed to scan themes directory", e);
        }
    }

    private void loadServerThemes() {
        GuideContentProvider provider = GuideContentProviders.get();
        // With a non-remote provider, no server themes are read at all.
        if (!provider.isRemote()) return;
        for (ResourceLocation rl : provider.listFiles(THEMES_NAMESPACE)) {
            String path = rl.m_135815_();
            // Only top-level .json entries are taken; anything in a subfolder is skipped.
            if (!path.endsWith(".json") || path.contains("/")) continue;
            // Drops the five characters of '.json'; for example, 'honey.json' becomes 'honey'.
            String fileName = path.substring(0, path.length() - 5);
            // This early check compares the file name only. A server file whose JSON declares a
            // different id that is already taken is still caught by the id check in
            // loadThemeFromContent.
            if (themes.containsKey(fileName)) {
                LOGGER.debug("[Guide-Themes] Server theme '{}' skipped (local wins)", fileName);
                continue;
            }
            // An empty result from readString skips the file without a log entry.
            provider.readString(rl).ifPresent(json -> loadThemeFromContent(fileName, json, ThemeSource.SERVER));
        }
    }

    private void loadThemeFromContent(String fileName, String content, ThemeSource source) {
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            // An explicit 'id' overrides the file name, and 'displayName' defaults to the id. The
            // display name is later passed through the translation lookups in getThemeDisplayName.
            String id = json.has("id") ? json.get("id").getAsString() : fileName;
            String displayName = json.has("displayName") ? json.get("displayName").getAsString() : id;
            // The first registration wins, and a duplicate id is dropped without a log entry.
            // Parse errors and non-object JSON land in the catch block and are logged instead.
            if (themes.containsKey(id)) return;
            themes.put(id, Theme.fromJson(json));
            themeDisplayNames.put(id, displayName);
            themeSources.put(id, source);
            LOGGER.info("[Guide-Themes] Loaded theme: {} ({}) [{}]", id, displayName, source);
        } catch (Exception e) {
            LOGGER.error("[Guide-Themes] Failed to parse theme '{}'", fileName, e);
        }
    }

    public Theme getCurrent() {
        // During a blend, the returned Theme is Theme.lerp of the two ends at the current
        // progress. A missing previous id falls back to the current one, and a missing target
        // blends toward the start theme itself.
        if (isTransitioning) {
            Theme from = themes.get(previousThemeId);
            Theme to = themes.get(targetThemeId);
            if (from == null) from = themes.get(currentThemeId);
            if (to == null) to = from;
            return Theme.lerp(from, to, transitionProgress);
        }
        // When settled, an unknown current id falls back to 'standard', which loadThemes always
        // registers.
        return themes.getOrDefault(currentThemeId, themes.get("standard"));
    }

    private void setThemeInternal(String id) {
        // Unknown ids are logged and ignored, leaving any running blend as it is.
        if (!themes.containsKey(id)) {
            LOGGER.warn("[Guide-Themes] Theme not found: {}", id);
            return;
        }
        // Re-selecting the settled theme is a no-op; mid-blend, the same id starts a new blend
        // instead.
        if (id.equals(currentThemeId) && !isTransitioning) return;
        // The blend starts from currentThemeId, the last theme fully reached, not the partly
        // blended look. For example, switching from A to B, then to C at progress 0.5, restarts
        // from A at progress 0.
        previousThemeId = currentThemeId;
        targetThemeId = id;
        transitionProgress = 0f;
        isTransitioning = true;
    }

    public void setTheme(String id) {
        // While a book theme is active, the user's choice is dropped silently so it does not
        // replace the book's theme.
        if (isThemeLocked()) { warnLocked(); return; }
        if (bookThemeActive) return;
        setThemeInternal(id);
    }

    public void tick(float deltaTime) {
        if (isTransitioning) {
            // For example, a deltaTime of 0.4 takes three ticks: progress goes 0.4, then 0.8, then
            // 1.2 clamped to 1, at which point the target becomes current.
            transitionProgress += deltaTime / TRANSITION_DURATION;
            if (transitionProgress >= 1f) {
                transitionProgress = 1f;
                currentThemeId = targetThemeId;
                isTransitioning = false;
            }
        }
    }

    public void toggleNextTheme() {
        if (isThemeLocked()) { warnLocked(); return; }
        if (bookThemeActive) return;
        List<String> ids = new ArrayList<>(themes.keySet());
        if (ids.size() < 2) return;
        // Mid-transition this is the target, so a second toggle moves on from it.
        int currentIndex = ids.indexOf(getCurrentThemeId());
        if (currentIndex == -1) currentIndex = 0;
        // Wraps to the first id: with ids [standard, forest, blood] and blood current, (2 + 1) % 3
        // = 0 selects standard. An id not in the list counts as index 0, so the next one is index
        // 1.
        int nextIndex = (currentIndex + 1) % ids.size();
        // Goes through setTheme, so the lock and book checks are applied again.
        setTheme(ids.get(nextIndex));
    }

    public void pushBookTheme(String themeId) {
        // A locked theme ignores book requests silently, unlike setTheme, which logs a warning.
        if (isThemeLocked()) return;
        if (themeId == null || themeId.isEmpty()) return;
        if (!themes.containsKey(themeId)) { LOGGER.warn("[Guide-Themes] Book theme not found: {}", themeId); return; }
        // Pushing the book theme already shown is a no-op.
        if (bookThemeActive && themeId.equals(getCurrentThemeId())) return;
        if (!bookThemeActive) {
            // Only the first push saves the global id, so switching between book themes still
            // restores the theme from before any book. Mid-blend, the target is saved, since that
            // is where the user was heading.
            globalThemeIdBeforeBook = isTransitioning ? targetThemeId : currentThemeId;
        }
        setThemeInternal(themeId);
        bookThemeActive = true;
        LOGGER.info("[Guide-Themes] Book theme applied: {}", themeId);
    }

    public void popBookTheme() {
        if (!bookThemeActive) return;
        // The flag is cleared first, so setTheme works again even when the saved id cannot be
        // restored; in that case the book theme stays shown.
        bookThemeActive = false;
        if (globalThemeIdBeforeBook != null && themes.containsKey(globalThemeIdBeforeBook)) {
            if (isThemeLocked()) { setThemeInternal(lockedThemeId); }
            else { setThemeInternal(globalThemeIdBeforeBook); }
        }
        globalThemeIdBeforeBook = null;
    }

    public void reloadThemes() {
        // Captured before loading, since mid-blend it is the target and the reload resets all
        // blend state.
        String currentId = getCurrentThemeId();
        // Book state is discarded, so a popBookTheme after a reload does nothing.
        bookThemeActive = false;
        globalThemeIdBeforeBook = null;
        loadThemes();
        if (isThemeLocked()) currentId = lockedThemeId;
        // A locked id takes precedence, and an id that vanished in the reload falls back to
        // 'standard'. All ids are then snapped to it with no blend.
        if (!themes.containsKey(currentId)) currentId = "standard";
        currentThemeId = currentId;
        previousThemeId = currentId;
        targetThemeId = currentId;
        transitionProgress = 1f;
        isTransitioning = false;
        LOGGER.info("[Guide-Themes] Themes reloaded.");
    }

    private void warnLocked() { LOGGER.warn("[Guide-Themes] Theme switching is locked."); }
    public boolean isThemeLocked() { return lockedThemeId != null && !lockedThemeId.isEmpty(); }
    /**
     * Mid-blend this reports the target, which toggleNextTheme and pushBookTheme rely on.
     */
    public String getCurrentThemeId() { return isTransitioning ? targetThemeId : currentThemeId; }

    public void setActiveBookNamespace(String namespace) { this.activeBookNamespace = namespace; }

    /**
     * The lookup is keyed by display name, not id. It checks the active book namespace's custom
     * translations, then the global custom translations, then I18n, and finally returns the raw
     * name. Ids without a stored name use the id itself.
     */
    public String getThemeDisplayName(String id) {
        String displayName = themeDisplayNames.getOrDefault(id, id);
        if (activeBookNamespace != null) {
            Map<String, String> bookTranslations = BookRegistry.customTranslationsByNamespace.get(activeBookNamespace);
            if (bookTranslations != null) {
                String translated = bookTranslations.get(displayName);
                if (translated != null) return translated;
            }
        }
        String customTranslation = BookRegistry.customTranslations.get(displayName);
        if (customTranslation != null) return customTranslation;
        if (I18n.m_118936_(displayName)) return I18n.m_118938_(displayName);
        return displayName;
    }

    /**
     * Returns a new list, so callers cannot alter the registry through it; the order matches
     * loading order.
     */
    public List<String> getThemeIds() { return new ArrayList<>(themes.keySet()); }
    public ThemeSource getThemeSource(String id) { return themeSources.getOrDefault(id, ThemeSource.BUILTIN); }
}
