/*
 * Shows one book. m_7856_ reads the chapter index, sizes a sidebar Area and a page Area and lays
 * both out; relayout rebuilds the page whenever the chapter, search text, spoilers or lock change.
 * Layout turns lines into Pieces (paint callbacks at a content y) plus click targets in page
 * coordinates: Actions, ClickableTextLines, tables and elements. m_88315_ paints only pieces in
 * view, and the mouse handlers add the scroll before hit-testing. lineElements and videos keep
 * state across relayouts until show clears them; a fullscreen video takes over drawing, clicks and
 * Esc.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.GuideModels.ClickableTextLine;
import com.evtano.mods.guide.media.audio.GuideSoundManager;
import com.evtano.mods.guide.media.video.MediaEmbed;
import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeEffects;
import com.evtano.mods.guide.theme.ThemeManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * One book: the chapter list with its submenus in a sidebar, and a page that shows a chapter with
 * its text markup, or search results. Each view is laid out once per change into pieces at content
 * heights; render paints the visible ones.
 */
@OnlyIn(Dist.CLIENT)
public class GuideScreen extends Screen {
    /**
     * Pixels: LINE_H is one text row, ROW_H one sidebar row, and QUEST_INDENT moves quest text
     * past its 7-pixel box.
     */
    private static final int MARGIN = 16, HEADER = 26, SIDE_W = 150, LINE_H = 10, ROW_H = 18, QUEST_INDENT = 10;
    /**
     * MAX_HITS_PER_CHAPTER caps the hits listed per chapter; VIDEO_H is the player's height under
     * its title.
     */
    private static final int MAX_HITS_PER_CHAPTER = 5, VIDEO_H = 150;
    /** A [label](file) link, else a run of other characters up to a space or a '['. */
    private static final Pattern WORD = Pattern.compile("\\[([^\\]]+)\\]\\(([^)]+)\\)|[^\\s\\[]+|\\[");
    /**
     * "[quest:mine] Dig here" gives quest id "mine" in group 1 and "Dig here" in group 2.
     */
    private static final Pattern QUEST = Pattern.compile("\\[quest:([^\\]]+)\\]\\s*(.*)");
    private static final String LINK_STYLE = "\u00a7b\u00a7n";

    private interface Paint { void paint(GuiGraphics g, int x, int y, int mouseX, int mouseY); }
    /** Something drawn at content height y, h tall. */
    private record Piece(int y, int h, Paint paint) {}
    /** A click zone in content coordinates. */
    private record Action(int x, int y, int w, int h, Runnable run) {
        /**
         * Left and top inside, right and bottom outside, in content coordinates with scroll
         * already added.
         */
        boolean hit(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    private record TableAt(GuideTable table, int y) {}
    private record ElementAt(GuideElement element, int y, int h) {}

    /** A clipped region scrolled on its own: what it draws and where it is clicked. */
    private final class Area {
        final List<Piece> pieces = new ArrayList<>();
        final List<Action> actions = new ArrayList<>();
        /**
         * x, y, w, h are the on-screen rectangle; height is the content height and scroll the
         * content y shown at the top edge.
         */
        int x, y, w, h, scroll, height;

        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }

        /**
         * Clamps to 0..height - h; when the content is shorter than the area that bound is
         * negative and the result is 0.
         */
        void scrollTo(int s) { scroll = Math.max(0, Math.min(s, height - h)); }

        void finish(int contentHeight) {
            // Four pixels of padding below the last row; re-clamping keeps an old scroll valid
            // when the content got shorter.
            height = contentHeight + 4;
            scrollTo(scroll);
        }

        void paint(GuiGraphics g, Theme th, int mouseX, int mouseY) {
            g.m_280588_(x, y, x + w, y + h);
            // The mouse in content coordinates, for comparing with Action rectangles.
            int mx = mouseX - x, my = mouseY - y + scroll;
            for (Action a : actions) {
                // The hovered action's rectangle gets buttonHoverColor before the pieces are
                // painted; the contains test stops a row under the mouse from lighting when the
                // mouse is outside the area.
                if (contains(mouseX, mouseY) && a.hit(mx, my)) {
                    g.m_280509_(x + a.x(), y + a.y() - scroll, x + a.x() + a.w(), y + a.y() + a.h() - scroll, th.buttonHoverColor);
                }
            }
            for (Piece p : pieces) {
                // Only pieces overlapping scroll..scroll + h are painted, each at its content y
                // moved up by scroll.
                if (p.y() + p.h() > scroll && p.y() < scroll + h) p.paint().paint(g, x, y + p.y() - scroll, mouseX, mouseY);
            }
            g.m_280618_();
            if (height > h) {
                // Thumb size follows the visible share, at least 10: h 100 and height 400 give 25,
                // and at scroll 150 the thumb top is y + 75 * 150 / 300 = y + 37.
                int thumbH = Math.max(10, h * h / height), thumbY = y + (h - thumbH) * scroll / (height - h);
                // The scrollbar sits 2 to 6 pixels right of the area.
                g.m_280509_(x + w + 2, y, x + w + 6, y + h, th.scrollbarTrackColor);
                g.m_280509_(x + w + 2, thumbY, x + w + 6, thumbY + thumbH, th.scrollbarThumbColor);
            }
        }

        boolean click(double mouseX, double mouseY) {
            // Unlike paint, click does not test contains; callers check that the point is in the
            // area first.
            int mx = (int) mouseX - x, my = (int) mouseY - y + scroll;
            for (Action a : actions) {
                if (a.hit(mx, my)) {
                    // The first action that holds the point runs and ends the search, so overlaps
                    // resolve in layout order.
                    a.run().run();
                    return true;
                }
            }
            return false;
        }
    }

    private final String namespace;
    private final String themeId;
    private final String bgMusic;
    private final GuideNavigatorClient navigator;
    private final GuideSearchIndex searchIndex;
    private final Area side = new Area(), page = new Area();
    private final List<ClickableTextLine> textLines = new ArrayList<>();
    private final List<TableAt> tables = new ArrayList<>();
    private final List<ElementAt> elements = new ArrayList<>();
    /** The open chapter's video players by line; they keep playing through a relayout. */
    private final Map<String, MediaEmbed> videos = new HashMap<>();
    /** The open chapter's picture and object elements by line index; a relayout reuses them (files read once, tab and layer kept). */
    private final Map<Integer, GuideElement> lineElements = new HashMap<>();
    /**
     * Files left by openChapter, newest first; goBack pops them.
     */
    private final Deque<String> history = new ArrayDeque<>();
    private final Set<Integer> openSpoilers = new HashSet<>();

    /**
     * The chapter shown, or null for the page that asks for a pick.
     */
    private String currentFile;
    private String title = "";
    /**
     * Content y of each line of the open chapter, used to scroll to and highlight a line.
     */
    private int[] lineY = new int[0];
    /**
     * A line index of currentFile to highlight, or -1 for none.
     */
    private int highlightLine = -1;
    /** The path of the @sound: line whose sound is playing, or null. */
    private String playingSound;
    /**
     * Set in m_7856_ from the book's unlock tag; while true the sidebar is empty, search is hidden
     * and the page shows only the lock message.
     */
    private boolean locked;
    /**
     * Kept across runs of m_7856_ so that its text carries into the rebuilt box.
     */
    private GuideEditBox searchBox;
    private Button backButton;

    public GuideScreen(String namespace, boolean openDefaultChapter, String bgMusic, String theme) {
        super(Component.m_237113_(namespace));
        this.namespace = namespace;
        this.themeId = theme;
        this.bgMusic = bgMusic;
        this.navigator = new GuideNavigatorClient(namespace);
        this.searchIndex = new GuideSearchIndex(navigator);
        BookRegistry.BookEntry entry = entry();
        // Only when asked and the entry has a non-empty default chapter; otherwise currentFile
        // stays null.
        if (openDefaultChapter && entry != null && !entry.defaultChapter().isEmpty()) currentFile = entry.defaultChapter();
        // Started here, not in m_7856_, so reruns of m_7856_ do not call it again.
        GuideSoundManager.playBackgroundMusic(namespace, bgMusic);
    }

    private BookRegistry.BookEntry entry() {
        // Scans the registry by namespace; null when no loaded book has it.
        for (BookRegistry.BookEntry b : BookRegistry.getAllBooks()) if (b.namespace().equals(namespace)) return b;
        return null;
    }

    private static Theme theme() { return ThemeManager.getInstance().getCurrent(); }

    private String lang() { return this.f_96541_.m_91102_().m_264236_(); }

    /** Runs on open, on resize and after /guide reload: chapters and the search index are read again. */
    @Override
    protected void m_7856_() {
        ThemeManager.getInstance().setActiveBookNamespace(namespace);
        // Pushed on each run of m_7856_ and popped in m_7861_.
        ThemeManager.getInstance().pushBookTheme(themeId);
        navigator.loadChaptersFromIndexFile();
        // Marks the index stale so the next search reads the chapters again.
        searchIndex.invalidate();
        // Elements are parsed anew from the reloaded files; videos are kept.
        lineElements.clear();
        BookRegistry.BookEntry entry = entry();
        locked = entry != null && !BookRegistry.isBookUnlocked(entry);

        // With a 480 x 270 screen: top = 48, h = 270 - 16 - 8 - 48 = 198, pageX = 16 + 150 + 18 =
        // 184, and page.w = 464 - 14 - 184 = 266.
        int px0 = MARGIN, py0 = MARGIN, px1 = this.f_96543_ - MARGIN, top = py0 + HEADER + 6;
        int h = this.f_96544_ - MARGIN - 8 - top, pageX = px0 + SIDE_W + 18;
        side.x = px0 + 6; side.y = top; side.w = SIDE_W; side.h = h;
        page.x = pageX; page.y = top; page.w = px1 - 14 - pageX; page.h = h;

        // Kept so relayout can set it by whether there is history or a query.
        backButton = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> goBack())
                .m_252987_(px0 + 4, py0 + 3, 20, 20).m_253136_());
        // Placed from the right: theme at px1 - 54, music 68 to its left, search box 124 left of
        // music.
        int themeX = px1 - 54, musicX = themeX - 68;
        this.m_142416_(Button.m_253074_(Component.m_237115_("guide.screen.theme"),
                b -> this.f_96541_.m_91152_(new ThemeSelectScreen(this))).m_252987_(themeX, py0 + 3, 50, 20).m_253136_());
        this.m_142416_(Button.m_253074_(musicLabel(), b -> {
            GuideSoundManager.toggleMusic();
            // The label is read again after the toggle so it shows the new state.
            b.m_93666_(musicLabel());
        }).m_252987_(musicX, py0 + 3, 64, 20).m_253136_());

        // The old query is carried into the new box before the callback below is attached.
        String query = searchBox == null ? "" : searchBox.m_94155_();
        searchBox = new GuideEditBox(this.f_96547_, musicX - 124, py0 + 5, 120, 16, Component.m_237115_("guide.screen.search"));
        searchBox.m_94144_(query);
        // Typing resets the page scroll and lays out again, so the page switches between results
        // and chapter.
        searchBox.m_94151_(text -> {
            page.scroll = 0;
            relayout();
        });
        searchBox.f_93624_ = !locked;
        this.m_142416_(searchBox);
        side.pieces.clear();
        side.actions.clear();
        // The sidebar is laid out only here; a locked book gets an empty sidebar of height 0.
        side.finish(locked ? 0 : layoutList());
        // relayout reads searchBox and backButton, so it runs after both exist.
        relayout();
    }

    private static Component musicLabel() {
        return Component.m_237115_(GuideSoundManager.isMusicEnabled ? "guide.screen.music_on" : "guide.screen.music_off");
    }

    // ================== LAYOUT ==================

    /** Lays out the page again (the sidebar is laid out on init). */
    private void relayout() {
        // Every list that painting and clicks read is emptied first, and lineY too, so nothing
        // from the old layout is hit or scrolled to.
        page.pieces.clear();
        page.actions.clear();
        textLines.clear();
        tables.clear();
        elements.clear();
        lineY = new int[0];
        BookRegistry.BookEntry entry = entry();
        // The namespace stands in as title when the book is not registered; layoutChapter may
        // replace it with the chapter heading.
        title = entry == null ? namespace : entry.getDisplayName().getString();
        String query = searchBox.m_94155_();
        int y = 0;
        // Order of choice: lock, then a non-empty query, then no chapter, then the chapter.
        if (locked) {
            y = textRow(page, Component.m_237115_("guide.screen.locked").getString(), y, k -> k.warningTextColor);
            y = textRow(page, Component.m_237115_("guide.screen.locked_hint").getString(), y, k -> k.warningTextSecondaryColor);
        } else if (!query.isEmpty()) {
            y = layoutSearch(query, y);
        } else if (currentFile == null) {
            y = textRow(page, Component.m_237115_("guide.screen.pick").getString(), y, k -> k.textSecondaryColor);
        } else {
            y = layoutChapter(y);
        }
        page.finish(y);
        // Back is offered only when goBack has something to do: a query to clear or a file in
        // history.
        backButton.f_93624_ = !locked && (!history.isEmpty() || !query.isEmpty());
    }

    private int layoutList() {
        int y = 0;
        // Each chapter row is followed by its @submenu: entries indented 10, so every chapter file
        // is read for them on each run of m_7856_.
        for (ChapterInfo c : navigator.getChapters()) {
            y = listRow(c, 0, y);
            for (ChapterInfo sub : navigator.loadSubmenus(lang(), c.file())) y = listRow(sub, 10, y);
        }
        // y stays 0 only when no row was added, that is when the index lists no chapters.
        return y == 0 ? textRow(side, Component.m_237115_("guide.screen.no_chapters").getString(), y, k -> k.textSecondaryColor) : y;
    }

    private int listRow(ChapterInfo c, int indent, int y) {
        side.pieces.add(new Piece(y, ROW_H, (g, x, py, mx, my) -> {
            Theme th = theme();
            // currentFile is read when painted, so the selected row follows navigation without a
            // new sidebar layout.
            if (c.file().equals(currentFile)) g.m_280509_(x + indent, py, x + side.w, py + ROW_H, th.buttonColor);
            if (!c.icon().m_41619_()) g.m_280480_(c.icon(), x + indent, py + 1);
            g.m_280056_(this.f_96547_, c.displayName(), x + indent + 18, py + 5, th.textColor, false);
        }));
        // The click zone starts at the row's indent and reaches the sidebar's right edge.
        side.actions.add(new Action(indent, y, side.w - indent, ROW_H, () -> openChapter(c.file(), -1)));
        return y + ROW_H;
    }

    private int layoutSearch(String query, int y) {
        // Hits are capped per chapter, while the summary counts every match and file.
        List<GuideSearchHit> hits = searchIndex.search(query, MAX_HITS_PER_CHAPTER);
        if (hits.isEmpty()) return textRow(page, Component.m_237115_("guide.search.none").getString(), y, k -> k.textSecondaryColor);
        y = textRow(page, Component.m_237110_("guide.search.summary", searchIndex.countTotalMatches(query),
                searchIndex.countDistinctFiles(query)).getString(), y, k -> k.textSecondaryColor);
        for (GuideSearchHit hit : hits) {
            // Added at the same y as the hit's text row, so a click clears the query and opens the
            // file at that line.
            page.actions.add(new Action(0, y, page.w, LINE_H, () -> {
                searchBox.m_94144_("");
                openChapter(hit.file(), hit.lineIndex());
            }));
            y = textRow(page, "\u00a7e" + hit.chapterTitle() + "\u00a7r  " + hit.rawLine().trim(), y, k -> k.textColor);
        }
        return y;
    }

    private int layoutChapter(int y) {
        // The file is read again on every relayout of a chapter, such as each spoiler toggle.
        List<String> lines = navigator.readChapter(lang(), currentFile);
        if (lines == null) {
            return textRow(page, Component.m_237110_("guide.screen.missing", currentFile).getString(), y, k -> k.warningTextColor);
        }
        String heading = GuideNavigator.heading(lines);
        if (heading != null) title = heading;
        // One entry per file line; lines skipped inside a closed spoiler keep 0.
        lineY = new int[lines.size()];
        boolean titleSeen = false;
        for (int i = 0; i < lines.size(); i++) {
            lineY[i] = y;
            String t = lines.get(i).trim();
            // Only the first "# " line is taken as the title and not drawn; later ones are drawn
            // as text.
            if (!titleSeen && t.startsWith("# ")) {
                titleSeen = true; // drawn in the header
            } else if (t.startsWith("@spoiler:")) {
                // The toggle is keyed by this line index, and relayout redraws with the spoiler
                // flipped.
                int at = i;
                boolean open = openSpoilers.contains(at);
                page.actions.add(new Action(0, y, page.w, LINE_H, () -> {
                    if (!openSpoilers.remove(at)) openSpoilers.add(at);
                    relayout();
                }));
                // A closed spoiler then skips up to, not including, its @endspoiler line, which
                // draws nothing; with no @endspoiler the rest of the chapter is hidden.
                y = textRow(page, (open ? "\u25bc " : "\u25b6 ") + t.substring(9).trim(), y, k -> k.spoilerTitleColor);
                while (!open && i + 1 < lines.size() && !lines.get(i + 1).trim().equals("@endspoiler")) i++;
            } else if (t.startsWith("@table:")) {
                GuideTable table = new GuideTable();
                for (String h : t.substring(7).split("\\|")) table.addHeader(h);
                // Rows run until the first blank line or the end; each is split on '|' and all map
                // to the table's top y.
                while (i + 1 < lines.size() && !lines.get(i + 1).isBlank()) {
                    lineY[++i] = y;
                    table.addRow(new ArrayList<>(Arrays.asList(lines.get(i).split("\\|"))));
                }
                y = layoutTable(table, y);
            } else if (t.startsWith("@structure:")) {
                // The viewer is kept across relayouts, so its tabs are added only on its first
                // layout, not again on each one.
                boolean fresh = !lineElements.containsKey(i);
                // GuideElement.parse gives a GuideStructureViewer for a @structure: line, so the
                // cast holds.
                GuideStructureViewer viewer = (GuideStructureViewer) lineElements.computeIfAbsent(i, k -> GuideElement.parse(namespace, t));
                // Each @tab: line directly after it belongs to this viewer.
                while (i + 1 < lines.size() && lines.get(i + 1).trim().startsWith("@tab:")) {
                    lineY[++i] = y;
                    if (fresh) viewer.addTab(lines.get(i).trim().substring(5).trim());
                }
                y = layoutElement(viewer, y);
            } else if (!t.equals("@endspoiler")) {
                y = layoutLine(t, i, y);
            }
        }
        if (highlightLine >= 0 && highlightLine < lineY.length) {
            int hy = lineY[highlightLine];
            // Inserted first among the pieces so the band is painted before the line's text.
            page.pieces.add(0, new Piece(hy, LINE_H, (g, x, py, mx, my) -> g.m_280509_(x, py - 1, x + page.w, py + LINE_H - 1, theme().searchHighlightColor)));
        }
        return y;
    }

    /**
     * Turns one chapter line into layout at page height y and returns the height below it: pieces
     * to draw, and textLines or actions to click. This is the one place a directive line becomes
     * layout; @bind: lines are not drawn, and a @tab: line adds to the viewer its @structure: line
     * made in layoutChapter.
     */
    private int layoutLine(String line, int index, int y) {
        // An empty line is a blank row.
        if (line.isEmpty()) return y + LINE_H;
        int colon = line.indexOf(':');
        // The directive keeps its colon, as "@sound:"; a line not starting with '@' gets "" and
        // goes to default.
        String directive = line.startsWith("@") && colon > 0 ? line.substring(0, colon + 1) : "";
        String arg = line.substring(colon + 1).trim();
        switch (directive) {
            case "@submenu:" -> {
                for (ChapterInfo c : navigator.submenus(arg, lang())) {
                    // Each submenu entry is a link the page wide that opens its file.
                    textLines.add(new ClickableTextLine(0, y, page.w, true, c.file()));
                    y = textRow(page, LINK_STYLE + c.displayName(), y, k -> k.textColor);
                }
                return y;
            }
            case "@divider:" -> {
                // A 1-pixel rule in the middle of a row.
                page.pieces.add(new Piece(y + LINE_H / 2, 1, (g, x, py, mx, my) -> g.m_280509_(x, py, x + page.w, py + 1, theme().dividerColor)));
                return y + LINE_H;
            }
            case "@sound:" -> {
                return layoutSound(arg, y);
            }
            case "@video:" -> {
                return layoutVideo(line, arg, y);
            }
            // A @tab: line here did not directly follow a @structure: line or its tabs; @bind:
            // lines only feed GuideNavigator's item index. None takes space.
            case "@tab:", "@bind:", "@bind_tag:" -> {
                return y;
            }
            default -> {
                // A null from parse is not stored, so a plain text line is parsed again on each
                // relayout while found elements are reused.
                GuideElement e = lineElements.computeIfAbsent(index, k -> GuideElement.parse(namespace, line));
                if (e != null) return layoutElement(e, y);
                Matcher quest = QUEST.matcher(line);
                // For a quest line only the text after the tag is wrapped.
                return quest.matches() ? layoutText(quest.group(2), y, quest.group(1)) : layoutText(line, y, null);
            }
        }
    }

    private int layoutElement(GuideElement e, int y) {
        // Height is asked for the page width, and 2 pixels of gap follow the element.
        int h = e.height(page.w);
        elements.add(new ElementAt(e, y, h));
        page.pieces.add(new Piece(y, h, (g, x, py, mx, my) -> e.render(g, x, py, page.w, mx, my)));
        return y + h + 2;
    }

    /** A button that plays the sound, or stops it when it is the one playing (the music comes back). */
    private int layoutSound(String arg, int y) {
        String[] parts = arg.split("\\|", 2);
        // A leading "sounds/" is dropped from the file given to playPageSound, while the full path
        // marks which button is playing.
        String path = parts[0].trim(), file = path.startsWith("sounds/") ? path.substring(7) : path;
        // Without a label the last path part is shown: "sounds/ui/click.ogg" shows "click.ogg".
        String label = parts.length > 1 ? parts[1].trim() : path.substring(path.lastIndexOf('/') + 1);
        // Text width plus 6 pixels each side.
        int w = this.f_96547_.m_92895_(label) + 12;
        page.pieces.add(new Piece(y, 16, (g, x, py, mx, my) -> {
            Theme th = theme();
            g.m_280509_(x, py, x + w, py + 16, th.soundButtonBackgroundColor);
            g.m_280637_(x, py, w, 16, th.soundButtonBorderColor);
            g.m_280056_(this.f_96547_, label, x + 6, py + 4, th.soundButtonTextColor, false);
        }));
        page.actions.add(new Action(0, y, w, 16, () -> {
            // A click on the button that is playing stops it; any other click starts this sound
            // and makes it the playing one.
            if (path.equals(playingSound) && GuideSoundManager.isPageSoundPlaying()) {
                GuideSoundManager.stopPageSound();
                playingSound = null;
            } else {
                GuideSoundManager.playPageSound(namespace, file);
                playingSound = path;
            }
        }));
        return y + 18;
    }

    /** A video player the page wide under its title; a click goes to its controls. */
    private int layoutVideo(String line, String arg, int y) {
        String[] parts = arg.split("\\|", 2);
        // Keyed by the whole line, so the player survives relayouts; two identical lines share one
        // player.
        MediaEmbed embed = videos.computeIfAbsent(line, k -> new MediaEmbed(namespace, bgMusic, parts[0].trim()));
        if (parts.length > 1) embed.setTitle(parts[1].trim());
        // A title takes 16 pixels (a 12-pixel strip and a gap); without one the player starts 2
        // down.
        int top = embed.getTitle() == null ? 2 : 16;
        return layoutElement(new GuideElement() {
            @Override
            public int height(int width) { return top + VIDEO_H + 2; }

            @Override
            public void render(GuiGraphics g, int x, int py, int width, int mouseX, int mouseY) {
                if (embed.getTitle() != null) {
                    Theme th = theme();
                    g.m_280509_(x, py, x + width, py + 12, th.videoTitleBackgroundColor);
                    g.m_280637_(x, py, width, 12, th.videoTitleBorderColor);
                    g.m_280056_(GuideScreen.this.f_96547_, embed.getTitle(), x + 4, py + 2, th.videoTitleTextColor, false);
                }
                // Bounds are set on each draw because the page y moves with scroll.
                embed.setBounds(x + 2, py + top, width - 4, VIDEO_H);
                embed.render(g, GuideScreen.this.f_96547_, mouseX, mouseY);
            }

            @Override
            public boolean click(double mouseX, double mouseY, Consumer<String> openChapter) {
                embed.onClick(mouseX, mouseY);
                // Any click inside the element is handled by the video.
                return true;
            }
        }, y);
    }

    /**
     * Wraps the text at spaces into rows of the page width; [label](file) links become
     * ClickableTextLines over their words, and a quest line is clickable over its whole rows.
     */
    private int layoutText(String text, int y, String questId) {
        // Quest rows leave room for the box, which also narrows the wrap width.
        int indent = questId == null ? 0 : QUEST_INDENT;
        StringBuilder row = new StringBuilder();
        // Format codes in effect, put again at the start of each wrapped row.
        String codes = "";
        int x = 0, firstY = y;
        Matcher m = WORD.matcher(text);
        // end is where the last match ended; a word starting there gets no space, so "a[b" stays
        // joined, and the first word's space goes unused because x is 0.
        for (int end = -1; m.find(); end = m.end()) {
            String word = m.group(1) != null ? m.group(1) : m.group(), target = m.group(2);
            int ww = this.f_96547_.m_92895_(word), space = m.start() == end ? 0 : this.f_96547_.m_92895_(" ");
            // Wraps only a non-empty row, so a word wider than the page gets a row to itself.
            if (x > 0 && indent + x + space + ww > page.w) {
                // Only the quest's first row gets the box.
                y = questRow(row.toString(), y, questId, y == firstY);
                row.setLength(0);
                row.append(codes);
                x = 0;
            } else if (x > 0 && space > 0) {
                row.append(' ');
                x += space;
            }
            if (target != null) {
                // The link's click area covers only the word, at the x it lands on after its
                // space.
                textLines.add(new ClickableTextLine(indent + x, y, ww, true, target.trim()));
                // After the link the style is reset and the carried codes are put back.
                row.append(LINK_STYLE).append(word).append("\u00a7r").append(codes);
            } else {
                row.append(word);
                // Section-sign codes carry on to the next rows; a reset drops them.
                for (int i = word.indexOf('\u00a7'); i >= 0 && i + 1 < word.length(); i = word.indexOf('\u00a7', i + 2)) {
                    // Each sign with its next character is appended to codes; a sign as the word's
                    // last character is skipped.
                    codes = word.charAt(i + 1) == 'r' ? "" : codes + word.substring(i, i + 2);
                }
            }
            x += ww;
        }
        return questRow(row.toString(), y, questId, y == firstY);
    }

    /** A quest row is indented past its box and drawn struck through once the quest is completed. */
    private int questRow(String text, int y, String questId, boolean first) {
        if (questId == null) return textRow(page, text, y, k -> k.textColor);
        // The whole row toggles the quest, not only the box.
        textLines.add(new ClickableTextLine(0, y, page.w, false, "", true, questId));
        page.pieces.add(new Piece(y, LINE_H, (g, x, py, mx, my) -> {
            Theme th = theme();
            // Completion is read when painted, so the mark and strike follow a toggle without a
            // relayout.
            boolean done = QuestHandler.isQuestCompleted(questId);
            if (first) {
                // ORing 0xFF000000 forces the theme colour fully opaque.
                g.m_280637_(x, py, 7, 7, th.textSecondaryColor | 0xFF000000);
                if (done) g.m_280509_(x + 2, py + 2, x + 5, py + 5, th.textColor | 0xFF000000);
            }
            g.m_280056_(this.f_96547_, done ? "\u00a7m" + text : text, x + QUEST_INDENT, py, done ? th.questStrikethroughColor : th.textColor, false);
        }));
        return y + LINE_H;
    }

    /** A row of text in a colour of the theme, read when drawn so that it follows a theme change. */
    private int textRow(Area area, String text, int y, ToIntFunction<Theme> color) {
        area.pieces.add(new Piece(y, LINE_H, (g, x, py, mx, my) -> g.m_280056_(this.f_96547_, text, x, py, color.applyAsInt(theme()), false)));
        return y + LINE_H;
    }

    private int layoutTable(GuideTable table, int y) {
        // Sizes must be computed before getTableHeight is read.
        table.calculateSizes(page.w);
        tables.add(new TableAt(table, y));
        page.pieces.add(new Piece(y, table.getTableHeight(), (g, x, py, mx, my) -> paintTable(g, table, x, py)));
        return y + table.getTableHeight();
    }

    private void paintTable(GuiGraphics g, GuideTable t, int x0, int y0) {
        Theme th = theme();
        // The scroll offset shifts the whole table left.
        int total = t.getTotalTableWidth(), x = x0 - t.horizontalScrollOffset;
        // The header is what remains of the height after 6 pixels of padding and all rows.
        int headerH = t.getTableHeight() - 6 - t.getRowHeights().stream().mapToInt(Integer::intValue).sum();
        g.m_280509_(x, y0, x + total, y0 + headerH, th.tableHeaderBackgroundColor);
        paintCells(g, t.getHeaders(), t, x, y0, th.tableHeaderTextColor);
        int y = y0 + headerH;
        for (int r = 0; r < t.getRows().size(); r++) {
            int h = t.getRowHeights().get(r);
            g.m_280509_(x, y, x + total, y + h, th.tableRowBackgroundColor);
            g.m_280509_(x, y, x + total, y + 1, th.tableBorderColor);
            paintCells(g, t.getRows().get(r), t, x, y, th.tableCellTextColor);
            y += h;
        }
        int colX = x;
        for (int w : t.getColumnWidths()) {
            g.m_280509_(colX, y0, colX + 1, y, th.tableBorderColor);
            colX += w;
        }
        g.m_280637_(x, y0, total, y - y0, th.tableBorderColor);
        if (total > page.w) {
            // Wider than the page: the wheel over the table scrolls it sideways.
            int thumbW = Math.max(10, page.w * page.w / total);
            // Page 200 wide and table 400 give a thumb 100 wide; at offset 100 it sits at x0 +
            // (200 - 100) * 100 / 200 = x0 + 50.
            int thumbX = x0 + (page.w - thumbW) * t.horizontalScrollOffset / (total - page.w);
            g.m_280509_(x0, y + 2, x0 + page.w, y + 4, th.scrollbarTrackColor);
            g.m_280509_(thumbX, y + 2, thumbX + thumbW, y + 4, th.scrollbarThumbColor);
        }
    }

    private void paintCells(GuiGraphics g, List<String> cells, GuideTable t, int x, int y, int color) {
        List<Integer> widths = t.getColumnWidths();
        // Cells beyond the column count are left out; a short row leaves its last columns blank.
        for (int i = 0; i < cells.size() && i < widths.size(); i++) {
            int ly = y + 4;
            // Text wraps to the column width less 8 pixels of padding, one row per wrapped part.
            for (FormattedCharSequence s : this.f_96547_.m_92923_(Component.m_237113_(cells.get(i)), widths.get(i) - 8)) {
                g.m_280649_(this.f_96547_, s, x + 4, ly, color, false);
                ly += LINE_H;
            }
            x += widths.get(i);
        }
    }

    // ================== NAVIGATION ==================

    /** Opens a chapter; line (or -1) is a line of its file to scroll to and highlight. */
    private void openChapter(String file, int line) {
        // Only leaving a shown chapter is recorded; opening from the pick page adds nothing.
        if (currentFile != null) history.push(currentFile);
        show(file, line);
    }

    private void show(String file, int line) {
        // Media stop and cached elements go before relayout, so the old chapter's players are
        // released and its elements are not reused for other lines.
        stopMedia();
        lineElements.clear();
        currentFile = file;
        openSpoilers.clear();
        highlightLine = line;
        page.scroll = 0;
        ThemeEffects.startShake();
        relayout();
        // The scroll comes after relayout has filled lineY for the new file; a line past the end
        // only skips it.
        if (line >= 0 && line < lineY.length) page.scrollTo(lineY[line]);
    }

    private void goBack() {
        // A query is cleared first; history is popped only when there is none, and through show,
        // so going back records nothing.
        if (!searchBox.m_94155_().isEmpty()) searchBox.m_94144_("");
        else if (!history.isEmpty()) show(history.pop(), -1);
    }

    /** Stops the chapter's videos and its page sound; both give the music back. */
    private void stopMedia() {
        // Each player is released before the map is emptied.
        videos.values().forEach(MediaEmbed::release);
        videos.clear();
        if (playingSound != null) GuideSoundManager.stopPageSound();
        playingSound = null;
    }

    private MediaEmbed fullscreenVideo() {
        for (MediaEmbed v : videos.values()) if (v.isFullscreen()) return v;
        return null;
    }

    // ================== RENDER AND INPUT ==================

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // While a video is fullscreen it alone is drawn.
        MediaEmbed fullscreen = fullscreenVideo();
        if (fullscreen != null) {
            fullscreen.render(g, this.f_96547_, mouseX, mouseY);
            return;
        }
        Theme th = theme();
        ThemeEffects.updateMouseEffects(mouseX, mouseY);
        this.m_280273_(g);
        int px0 = MARGIN, py0 = MARGIN, px1 = this.f_96543_ - MARGIN, py1 = this.f_96544_ - MARGIN;
        int[] shake = ThemeEffects.getShakeOffset();
        g.m_280168_().m_85836_();
        // Shake and wind offsets are passed here, before the panel and both areas, and m_85849_
        // comes after them; widgets and mouse effects are drawn after that call.
        g.m_280168_().m_252880_(shake[0] + ThemeEffects.getWindOffsetX(), shake[1] + ThemeEffects.getWindOffsetY(), 0f);
        g.m_280509_(px0, py0, px1, py1, th.panelBackgroundColor);
        g.m_280509_(px0, py0, px1, py0 + HEADER, th.panelHeaderBackgroundColor);
        g.m_280637_(px0, py0, px1 - px0, py1 - py0, ThemeEffects.getPulsingBorderColor(th));
        g.m_280509_(page.x - 6, page.y, page.x - 5, page.y + page.h, th.borderColor);
        g.m_280056_(this.f_96547_, title, px0 + 30, py0 + 9, ThemeEffects.getFlickeringTextColor(th), false);

        Theme.ChapterBackground bg = th.chapterBackground;
        if (bg.type() == Theme.ChapterBackground.Type.COLOR) {
            // Alpha goes into the top byte: alpha 128 with colour 0x202020 gives 0x80202020.
            g.m_280509_(page.x, page.y, page.x + page.w, page.y + page.h, bg.alpha() << 24 | bg.color());
        } else if (bg.type() == Theme.ChapterBackground.Type.IMAGE) {
            String path = bg.imagePath();
            // A path with no namespace is looked up under guide: "textures/bg.png" becomes
            // "guide:textures/bg.png".
            g.m_280163_(new ResourceLocation(path.contains(":") ? path : "guide:" + path),
                    page.x, page.y, 0f, 0f, page.w, page.h, page.w, page.h);
        }
        side.paint(g, th, mouseX, mouseY);
        page.paint(g, th, mouseX, mouseY);
        g.m_280168_().m_85849_();
        super.m_88315_(g, mouseX, mouseY, partialTick);
        ThemeEffects.renderMouseEffects(g, mouseX, mouseY);
        // Tooltips come last, and only elements whose rows hold the mouse in content y are asked.
        if (page.contains(mouseX, mouseY)) {
            int cy = mouseY - page.y + page.scroll;
            for (ElementAt e : elements) if (cy >= e.y() && cy < e.y() + e.h()) e.element().renderTooltip(g, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        MediaEmbed fullscreen = fullscreenVideo();
        if (fullscreen != null) {
            fullscreen.onFullscreenClick(mouseX, mouseY);
            return true;
        }
        ThemeEffects.onMouseClick((int) mouseX, (int) mouseY, button);
        // Widgets get the click first; only button 0 reaches the content after that.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        // A click in the sidebar returns what the sidebar did and never reaches the page.
        if (side.contains(mouseX, mouseY)) return side.click(mouseX, mouseY);
        if (!page.contains(mouseX, mouseY)) return false;
        int x = (int) mouseX - page.x, y = (int) mouseY - page.y + page.scroll;
        for (ClickableTextLine c : textLines) {
            // Text lines are hit-tested in page content coordinates, each one row tall.
            if (x < c.x() || x >= c.x() + c.width() || y < c.y() || y >= c.y() + LINE_H) continue;
            if (c.isQuest()) {
                // The quest is not toggled here; a packet asks the server for the opposite of its
                // current state.
                ModMessages.sendToServer(new ModMessages.PacketToggleQuest(c.questId(), !QuestHandler.isQuestCompleted(c.questId())));
            } else {
                openChapter(c.targetFile(), -1);
            }
            return true;
        }
        for (ElementAt e : elements) {
            // Elements get screen coordinates, since they test where they were last drawn; only
            // those whose rows hold the click are asked.
            if (y >= e.y() && y < e.y() + e.h() && e.element().click(mouseX, mouseY, f -> openChapter(f, -1))) return true;
        }
        // Actions (spoilers, sounds, search hits) are tried last.
        return page.click(mouseX, mouseY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A delta of 1 is three rows, 30 pixels; a positive delta lowers the scroll.
        int step = (int) (delta * LINE_H * 3);
        if (side.contains(mouseX, mouseY)) {
            side.scrollTo(side.scroll - step);
            return true;
        }
        int y = (int) mouseY - page.y + page.scroll;
        for (TableAt t : tables) {
            GuideTable table = t.table();
            int overflow = table.getTotalTableWidth() - page.w;
            // Over a table wider than the page the wheel scrolls the table 20 pixels a step
            // sideways, clamped to 0..overflow, instead of the page.
            if (overflow > 0 && page.contains(mouseX, mouseY) && y >= t.y() && y < t.y() + table.getTableHeight()) {
                table.horizontalScrollOffset = Math.max(0, Math.min(overflow, table.horizontalScrollOffset - (int) (delta * 20)));
                return true;
            }
        }
        // Anywhere else, even outside the page, the wheel scrolls the page.
        page.scrollTo(page.scroll - step);
        return true;
    }

    @Override
    public void m_86600_() {
        ThemeManager.getInstance().tick(0.05f);
        videos.values().forEach(MediaEmbed::update);
        // A page sound that ended on its own is cleared and stopPageSound is called, which gives
        // the music back as in stopMedia.
        if (playingSound != null && !GuideSoundManager.isPageSoundPlaying()) {
            playingSound = null;
            GuideSoundManager.stopPageSound();
        }
    }

    /** Esc leaves a fullscreen video before it closes the book. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        MediaEmbed fullscreen = fullscreenVideo();
        if (keyCode == 256 && fullscreen != null) {
            fullscreen.exitFullscreen();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** Leaving for another screen (the theme screen too) gives the global theme back. */
    @Override
    public void m_7861_() {
        // Pairs with pushBookTheme in m_7856_.
        ThemeManager.getInstance().popBookTheme();
    }

    @Override
    public void m_7379_() {
        // Videos and the page sound stop before the background music does.
        stopMedia();
        GuideSoundManager.stopBackgroundMusic();
        super.m_7379_();
    }
}
