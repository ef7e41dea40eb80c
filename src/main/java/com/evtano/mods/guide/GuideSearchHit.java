package com.evtano.mods.guide;

/**
 * A single result from a global guide search.
 *
 * @param file         path of the file that matched
 * @param isSubmenu    {@code true} if this is an index (sub-menu) file
 * @param parentFile   the parent file of the match
 * @param chapterTitle title of the chapter the match belongs to
 * @param lineIndex    index of the line where the match was found
 * @param rawLine      content of the matching line
 */
public record GuideSearchHit(
        String file, boolean isSubmenu, String parentFile,
        String chapterTitle, int lineIndex, String rawLine) {}
