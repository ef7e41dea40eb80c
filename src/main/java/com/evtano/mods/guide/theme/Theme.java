/*
 * Defines an immutable color and effect scheme for the guide GUI, which is either built from JSON
 * by fromJson or blended from two existing themes by lerp. fromJson reads each color as a
 * "0x"-prefixed hex string through parseInt, with a built-in default for each key. It also reads
 * six effect flags and an optional chapter background, then passes everything positionally to the
 * single constructor. lerp mixes two themes field by field with lerpColor, ORs the effect flags
 * and hands the background to ChapterBackground.lerp, so stepping t from 0 to 1 over frames
 * animates a theme change. Colors are handled as packed 32-bit ARGB ints, the layout lerpColor
 * splits apart.
 */
package com.evtano.mods.guide.theme;

import com.google.gson.JsonObject;

/**
 * Color scheme and decorative effect flags for the guide GUI.
 */
public class Theme {

    // === Chapter background (default, solid color or picture) ===
    public record ChapterBackground(Type type, int color, int alpha, String imagePath) {
        /**
         * DEFAULT leaves the background up to the renderer, COLOR uses the record's color and
         * alpha fields, and IMAGE uses imagePath; the fields that do not apply to a type hold
         * fixed filler values (0, 255, "").
         */
        public enum Type { DEFAULT, COLOR, IMAGE }

        /**
         * Shared fallback used by fromJson when no usable "chapterBackground" object is present,
         * and returned by lerp when both inputs are null.
         */
        public static final ChapterBackground DEFAULT_BG = new ChapterBackground(Type.DEFAULT, 0, 255, "");

        /**
         * Stores only the low 24 bits of rgb, so any alpha byte in the argument is dropped and
         * transparency comes only from the separate alpha, clamped to 0..255; for example
         * color(0xFF112233, 300) yields color 0x112233 with alpha 255.
         */
        public static ChapterBackground color(int rgb, int alpha) {
            return new ChapterBackground(Type.COLOR, rgb & 0xFFFFFF, Math.max(0, Math.min(255, alpha)), "");
        }
        /**
         * A null path becomes "" so that lerp can call imagePath.equals without a null check on
         * the receiver.
         */
        public static ChapterBackground image(String path) {
            return new ChapterBackground(Type.IMAGE, 0, 255, path == null ? "" : path);
        }

        /** Smooth lerp between two backgrounds. Non-continuous transitions (type change) switch at 50%. */
        public static ChapterBackground lerp(ChapterBackground a, ChapterBackground b, float t) {
            // Null handling comes first: a null side is replaced by the other side, and two nulls
            // give DEFAULT_BG, so the result is never null.
            if (a == null) { return b == null ? DEFAULT_BG : b; }
            if (b == null) { return a; }
            // Only matching types can blend or stay fixed; any type mismatch falls through to the
            // step switch at the end.
            if (a.type == b.type) {
                if (a.type == Type.COLOR) {
                    // Each 24-bit color is split into 8-bit red, green and blue channels; the
                    // alpha byte is not involved because color() already removed it and alpha
                    // lives in its own field.
                    int rA = (a.color >> 16) & 0xFF,  gA = (a.color >> 8) & 0xFF,  bA = a.color & 0xFF;
                    int rB = (b.color >> 16) & 0xFF,  gB = (b.color >> 8) & 0xFF,  bB = b.color & 0xFF;
                    // For t between 0 and 1 each result lies between its two endpoints, so every
                    // channel stays within 0..255; the int cast truncates toward zero, e.g. red 0
                    // to 255 at t = 0.5 gives (int)127.5 = 127.
                    int r = (int)(rA + (rB - rA) * t);
                    int g = (int)(gA + (gB - gA) * t);
                    int bl = (int)(bA + (bB - bA) * t);
                    // Alpha blends with the same formula, e.g. 255 to 0 at t = 0.5 gives 127;
                    // routing the result through color() then masks the packed RGB and clamps
                    // alpha again.
                    int al = (int)(a.alpha + (b.alpha - a.alpha) * t);
                    return color((r << 16) | (g << 8) | bl, al);
                }
                // Two DEFAULT backgrounds have nothing to blend, so the first is returned
                // unchanged for every t.
                if (a.type == Type.DEFAULT) { return a; }
                // Two images with the same path are treated as identical, so the picture does not
                // swap midway; images with different paths fall through to the step switch.
                if (a.type == Type.IMAGE && a.imagePath.equals(b.imagePath)) { return a; }
            }
            // For a type change or two different images, a is returned while t is below 0.5 and b
            // from 0.5 on, so at exactly t = 0.5 the target already shows.
            return t < 0.5f ? a : b;
        }
    }

    // === Panel ===
    public final int panelBackgroundColor;
    /**
     * Each color field holds a packed ARGB int exactly as given to the constructor; values parsed
     * from six-digit hex strings have a zero top byte.
     */
    public final int panelHeaderBackgroundColor;
    public final int borderColor;
    public final int borderFocusedColor;

    // === Text ===
    public final int textColor;
    /**
     * Set together with textColor; both are read straight from JSON or blended by lerpColor, with
     * no link between them.
     */
    public final int textSecondaryColor;

    // === Scroll ===
    public final int scrollbarTrackColor;
    /**
     * Track and thumb are independent colors; neither is derived from the other.
     */
    public final int scrollbarThumbColor;

    // === Buttons ===
    public final int buttonColor;
    /**
     * Hover and disabled colors are stored as given, not computed from buttonColor.
     */
    public final int buttonHoverColor;
    public final int buttonDisabledColor;

    // === Text field ===
    public final int editBoxBackgroundColor;
    /**
     * Focused and unfocused border colors are separate fields; nothing here picks between them.
     */
    public final int editBoxBorderColor;
    public final int editBoxBorderFocusedColor;
    public final int editBoxTextColor;

    // === Search ===
    public final int searchHighlightColor;
    /**
     * Paired with searchHighlightColor; their defaults in fromJson both carry a partial alpha
     * byte.
     */
    public final int searchHighlightCurrentColor;

    // === Media (video, audio) ===
    public final int mediaFrameOuterColor;
    /**
     * Outer and inner frame colors sit alongside the other media colors and are interpolated
     * independently in lerp.
     */
    public final int mediaFrameInnerColor;
    public final int mediaBackgroundColor;
    public final int mediaControlPanelColor;
    public final int mediaTextColor;
    public final int mediaErrorTextColor;
    public final int mediaTimeTextColor;

    // === Progress bar ===
    public final int progressBarTrackColor;
    /**
     * Fill, thumb and outline are stored separately, so a theme can change any one of them alone.
     */
    public final int progressBarFillColor;
    public final int progressBarThumbColor;
    public final int progressBarThumbOutlineColor;

    // === Spoiler ===
    public final int spoilerTitleColor;

    // === Inline elements ===
    public final int inlineItemBackgroundColor;
    /**
     * Border and text colors for inline elements are independent of their background color.
     */
    public final int inlineItemBorderColor;
    public final int inlineItemTextColor;

    // === Sound button ===
    public final int soundButtonBackgroundColor;
    /**
     * The sound button has its own border and text colors instead of reusing the general button
     * fields.
     */
    public final int soundButtonBorderColor;
    public final int soundButtonTextColor;

    // === Quests ===
    public final int questStrikethroughColor;

    // === Table ===
    public final int tableHeaderBackgroundColor;
    /**
     * Header text and background, row background, border and cell text are five independent table
     * colors.
     */
    public final int tableHeaderTextColor;
    public final int tableRowBackgroundColor;
    public final int tableBorderColor;
    public final int tableCellTextColor;

    // === Divider ===
    public final int dividerColor;

    // === Video title ===
    public final int videoTitleBackgroundColor;
    /**
     * Background, border and text for the video title are kept as three separate ARGB values.
     */
    public final int videoTitleBorderColor;
    public final int videoTitleTextColor;

    // === Warning / error ===
    public final int warningTextColor;
    /**
     * Secondary warning text is its own field, independent of textSecondaryColor.
     */
    public final int warningTextSecondaryColor;

    // === Toast ===
    public final int toastBackgroundColor;
    /**
     * Toast text color is kept apart from the general textColor.
     */
    public final int toastTextColor;

    // === Structure viewer ===
    public final int structureFrameColor;
    /**
     * Active and inactive tab colors are separate fields; choosing between them happens outside
     * this class.
     */
    public final int structureTabActiveBackgroundColor;
    public final int structureTabInactiveBackgroundColor;
    public final int structureTabActiveTextColor;
    public final int structureTabInactiveTextColor;
    public final int structureLayerTextColor;

    // === Structure projector HUD ===
    public final int projectorPanelBackgroundColor;
    /**
     * The projector HUD colors form their own group; none of them fall back to the panel or button
     * colors above.
     */
    public final int projectorPanelBorderColor;
    public final int projectorTitleTextColor;
    public final int projectorButtonBackgroundColor;
    public final int projectorButtonHoverBackgroundColor;
    public final int projectorButtonBorderColor;
    public final int projectorButtonHoverBorderColor;
    public final int projectorButtonTextColor;
    public final int projectorButtonHoverTextColor;
    /**
     * Done and Cancel buttons only override the hover background and hover border; their other
     * colors come from the shared projector button fields.
     */
    public final int projectorDoneButtonHoverBackgroundColor;
    public final int projectorDoneButtonHoverBorderColor;
    public final int projectorCancelButtonHoverBackgroundColor;
    public final int projectorCancelButtonHoverBorderColor;
    public final int projectorHudTextColor;

    // === Blood effects ===
    public final boolean bloodEffects;

    // === Forest effects ===
    public final boolean forestEffects;

    // === Cyber tech effects ===
    public final boolean cyberTechEffects;

    // === Matrix effects ===
    public final boolean matrixEffects;

    // === Sakura effects ===
    public final boolean sakuraEffects;

    // === Honey effects ===
    public final boolean honeyEffects;

    // === Chapter background ===
    public final ChapterBackground chapterBackground;

    /**
     * Every argument is copied to its field without validation, so any int is kept as a color and
     * chapterBackground may be null; because most parameters are plain ints, callers must pass
     * them in exactly this order, as fromJson and lerp do, or colors silently land in the wrong
     * fields.
     */
    public Theme(
            int panelBackgroundColor, int panelHeaderBackgroundColor, int borderColor, int borderFocusedColor,
            int textColor, int textSecondaryColor,
            int scrollbarTrackColor, int scrollbarThumbColor,
            int buttonColor, int buttonHoverColor, int buttonDisabledColor,
            int editBoxBackgroundColor, int editBoxBorderColor, int editBoxBorderFocusedColor, int editBoxTextColor,
            int searchHighlightColor, int searchHighlightCurrentColor,
            int mediaFrameOuterColor, int mediaFrameInnerColor, int mediaBackgroundColor,
            int mediaControlPanelColor, int mediaTextColor, int mediaErrorTextColor, int mediaTimeTextColor,
            int progressBarTrackColor, int progressBarFillColor, int progressBarThumbColor, int progressBarThumbOutlineColor,
            int spoilerTitleColor, int inlineItemBackgroundColor, int inlineItemBorderColor, int inlineItemTextColor,
            int soundButtonBackgroundColor, int soundButtonBorderColor, int soundButtonTextColor,
            int questStrikethroughColor,
            int tableHeaderBackgroundColor, int tableHeaderTextColor, int tableRowBackgroundColor,
            int tableBorderColor, int tableCellTextColor,
            int dividerColor,
            int videoTitleBackgroundColor, int videoTitleBorderColor, int videoTitleTextColor,
            int warningTextColor, int warningTextSecondaryColor,
            int toastBackgroundColor, int toastTextColor,
            int structureFrameColor, int structureTabActiveBackgroundColor, int structureTabInactiveBackgroundColor,
            int structureTabActiveTextColor, int structureTabInactiveTextColor, int structureLayerTextColor,
            int projectorPanelBackgroundColor, int projectorPanelBorderColor, int projectorTitleTextColor,
            int projectorButtonBackgroundColor, int projectorButtonHoverBackgroundColor,
            int projectorButtonBorderColor, int projectorButtonHoverBorderColor,
            int projectorButtonTextColor, int projectorButtonHoverTextColor,
            int projectorDoneButtonHoverBackgroundColor, int projectorDoneButtonHoverBorderColor,
            int projectorCancelButtonHoverBackgroundColor, int projectorCancelButtonHoverBorderColor,
            int projectorHudTextColor,
            boolean bloodEffects,
            boolean forestEffects,
            boolean cyberTechEffects,
            boolean matrixEffects,
            boolean sakuraEffects,
            boolean honeyEffects,
            ChapterBackground chapterBackground
    ) {
        // Assignments follow the parameter order one to one; adding a color means adding a
        // parameter, a field, an assignment, a lerpColor line in lerp and a parseInt line in
        // fromJson, all at the same position.
        this.panelBackgroundColor = panelBackgroundColor;
        this.panelHeaderBackgroundColor = panelHeaderBackgroundColor;
        this.borderColor = borderColor;
        this.borderFocusedColor = borderFocusedColor;
        this.textColor = textColor;
        this.textSecondaryColor = textSecondaryColor;
        this.scrollbarTrackColor = scrollbarTrackColor;
        this.scrollbarThumbColor = scrollbarThumbColor;
        this.buttonColor = buttonColor;
        this.buttonHoverColor = buttonHoverColor;
        this.buttonDisabledColor = buttonDisabledColor;
        this.editBoxBackgroundColor = editBoxBackgroundColor;
        this.editBoxBorderColor = editBoxBorderColor;
        this.editBoxBorderFocusedColor = editBoxBorderFocusedColor;
        this.editBoxTextColor = editBoxTextColor;
        this.searchHighlightColor = searchHighlightColor;
        this.searchHighlightCurrentColor = searchHighlightCurrentColor;
        this.mediaFrameOuterColor = mediaFrameOuterColor;
        this.mediaFrameInnerColor = mediaFrameInnerColor;
        this.mediaBackgroundColor = mediaBackgroundColor;
        this.mediaControlPanelColor = mediaControlPanelColor;
        this.mediaTextColor = mediaTextColor;
        this.mediaErrorTextColor = mediaErrorTextColor;
        this.mediaTimeTextColor = mediaTimeTextColor;
        this.progressBarTrackColor = progressBarTrackColor;
        this.progressBarFillColor = progressBarFillColor;
        this.progressBarThumbColor = progressBarThumbColor;
        this.progressBarThumbOutlineColor = progressBarThumbOutlineColor;
        this.spoilerTitleColor = spoilerTitleColor;
        this.inlineItemBackgroundColor = inlineItemBackgroundColor;
        this.inlineItemBorderColor = inlineItemBorderColor;
        this.inlineItemTextColor = inlineItemTextColor;
        this.soundButtonBackgroundColor = soundButtonBackgroundColor;
        this.soundButtonBorderColor = soundButtonBorderColor;
        this.soundButtonTextColor = soundButtonTextColor;
        this.questStrikethroughColor = questStrikethroughColor;
        this.tableHeaderBackgroundColor = tableHeaderBackgroundColor;
        this.tableHeaderTextColor = tableHeaderTextColor;
        this.tableRowBackgroundColor = tableRowBackgroundColor;
        this.tableBorderColor = tableBorderColor;
        this.tableCellTextColor = tableCellTextColor;
        this.dividerColor = dividerColor;
        this.videoTitleBackgroundColor = videoTitleBackgroundColor;
        this.videoTitleBorderColor = videoTitleBorderColor;
        this.videoTitleTextColor = videoTitleTextColor;
        this.warningTextColor = warningTextColor;
        this.warningTextSecondaryColor = warningTextSecondaryColor;
        this.toastBackgroundColor = toastBackgroundColor;
        this.toastTextColor = toastTextColor;
        this.structureFrameColor = structureFrameColor;
        this.structureTabActiveBackgroundColor = structureTabActiveBackgroundColor;
        this.structureTabInactiveBackgroundColor = structureTabInactiveBackgroundColor;
        this.structureTabActiveTextColor = structureTabActiveTextColor;
        this.structureTabInactiveTextColor = structureTabInactiveTextColor;
        this.structureLayerTextColor = structureLayerTextColor;
        this.projectorPanelBackgroundColor = projectorPanelBackgroundColor;
        this.projectorPanelBorderColor = projectorPanelBorderColor;
        this.projectorTitleTextColor = projectorTitleTextColor;
        this.projectorButtonBackgroundColor = projectorButtonBackgroundColor;
        this.projectorButtonHoverBackgroundColor = projectorButtonHoverBackgroundColor;
        this.projectorButtonBorderColor = projectorButtonBorderColor;
        this.projectorButtonHoverBorderColor = projectorButtonHoverBorderColor;
        this.projectorButtonTextColor = projectorButtonTextColor;
        this.projectorButtonHoverTextColor = projectorButtonHoverTextColor;
        this.projectorDoneButtonHoverBackgroundColor = projectorDoneButtonHoverBackgroundColor;
        this.projectorDoneButtonHoverBorderColor = projectorDoneButtonHoverBorderColor;
        this.projectorCancelButtonHoverBackgroundColor = projectorCancelButtonHoverBackgroundColor;
        this.projectorCancelButtonHoverBorderColor = projectorCancelButtonHoverBorderColor;
        this.projectorHudTextColor = projectorHudTextColor;
        this.bloodEffects = bloodEffects;
        this.forestEffects = forestEffects;
        this.cyberTechEffects = cyberTechEffects;
        this.matrixEffects = matrixEffects;
        this.sakuraEffects = sakuraEffects;
        this.honeyEffects = honeyEffects;
        // Stored as passed, possibly null; ChapterBackground.lerp copes with null on either side,
        // so blending such a theme still yields a non-null background.
        this.chapterBackground = chapterBackground;
    }

    /**
     * Creates a new temporary theme by linear interpolation of `from` and `to`.
     * t == 0 → fully `from`, t == 1 → fully `to`.
     */
    public static Theme lerp(Theme from, Theme to, float t) {
        // from and to are dereferenced directly, so both must be non-null; the result is a fresh
        // Theme and neither input is changed, so this can be called once per frame with a growing
        // t.
        return new Theme(
                lerpColor(from.panelBackgroundColor, to.panelBackgroundColor, t),
                lerpColor(from.panelHeaderBackgroundColor, to.panelHeaderBackgroundColor, t),
                lerpColor(from.borderColor, to.borderColor, t),
                lerpColor(from.borderFocusedColor, to.borderFocusedColor, t),
                lerpColor(from.textColor, to.textColor, t),
                lerpColor(from.textSecondaryColor, to.textSecondaryColor, t),
                lerpColor(from.scrollbarTrackColor, to.scrollbarTrackColor, t),
                lerpColor(from.scrollbarThumbColor, to.scrollbarThumbColor, t),
                lerpColor(from.buttonColor, to.buttonColor, t),
                lerpColor(from.buttonHoverColor, to.buttonHoverColor, t),
                lerpColor(from.buttonDisabledColor, to.buttonDisabledColor, t),
                lerpColor(from.editBoxBackgroundColor, to.editBoxBackgroundColor, t),
                lerpColor(from.editBoxBorderColor, to.editBoxBorderColor, t),
                lerpColor(from.editBoxBorderFocusedColor, to.editBoxBorderFocusedColor, t),
                lerpColor(from.editBoxTextColor, to.editBoxTextColor, t),
                lerpColor(from.searchHighlightColor, to.searchHighlightColor, t),
                lerpColor(from.searchHighlightCurrentColor, to.searchHighlightCurrentColor, t),
                lerpColor(from.mediaFrameOuterColor, to.mediaFrameOuterColor, t),
                lerpColor(from.mediaFrameInnerColor, to.mediaFrameInnerColor, t),
                lerpColor(from.mediaBackgroundColor, to.mediaBackgroundColor, t),
                lerpColor(from.mediaControlPanelColor, to.mediaControlPanelColor, t),
                lerpColor(from.mediaTextColor, to.mediaTextColor, t),
                lerpColor(from.mediaErrorTextColor, to.mediaErrorTextColor, t),
                lerpColor(from.mediaTimeTextColor, to.mediaTimeTextColor, t),
                lerpColor(from.progressBarTrackColor, to.progressBarTrackColor, t),
                lerpColor(from.progressBarFillColor, to.progressBarFillColor, t),
                lerpColor(from.progressBarThumbColor, to.progressBarThumbColor, t),
                lerpColor(from.progressBarThumbOutlineColor, to.progressBarThumbOutlineColor, t),
                lerpColor(from.spoilerTitleColor, to.spoilerTitleColor, t),
                lerpColor(from.inlineItemBackgroundColor, to.inlineItemBackgroundColor, t),
                lerpColor(from.inlineItemBorderColor, to.inlineItemBorderColor, t),
                lerpColor(from.inlineItemTextColor, to.inlineItemTextColor, t),
                lerpColor(from.soundButtonBackgroundColor, to.soundButtonBackgroundColor, t),
                lerpColor(from.soundButtonBorderColor, to.soundButtonBorderColor, t),
                lerpColor(from.soundButtonTextColor, to.soundButtonTextColor, t),
                lerpColor(from.questStrikethroughColor, to.questStrikethroughColor, t),
                lerpColor(from.tableHeaderBackgroundColor, to.tableHeaderBackgroundColor, t),
                lerpColor(from.tableHeaderTextColor, to.tableHeaderTextColor, t),
                lerpColor(from.tableRowBackgroundColor, to.tableRowBackgroundColor, t),
                lerpColor(from.tableBorderColor, to.tableBorderColor, t),
                lerpColor(from.tableCellTextColor, to.tableCellTextColor, t),
                lerpColor(from.dividerColor, to.dividerColor, t),
                lerpColor(from.videoTitleBackgroundColor, to.videoTitleBackgroundColor, t),
                lerpColor(from.videoTitleBorderColor, to.videoTitleBorderColor, t),
                lerpColor(from.videoTitleTextColor, to.videoTitleTextColor, t),
                lerpColor(from.warningTextColor, to.warningTextColor, t),
                lerpColor(from.warningTextSecondaryColor, to.warningTextSecondaryColor, t),
                lerpColor(from.toastBackgroundColor, to.toastBackgroundColor, t),
                lerpColor(from.toastTextColor, to.toastTextColor, t),
                lerpColor(from.structureFrameColor, to.structureFrameColor, t),
                lerpColor(from.structureTabActiveBackgroundColor, to.structureTabActiveBackgroundColor, t),
                lerpColor(from.structureTabInactiveBackgroundColor, to.structureTabInactiveBackgroundColor, t),
                lerpColor(from.structureTabActiveTextColor, to.structureTabActiveTextColor, t),
                lerpColor(from.structureTabInactiveTextColor, to.structureTabInactiveTextColor, t),
                lerpColor(from.structureLayerTextColor, to.structureLayerTextColor, t),
                lerpColor(from.projectorPanelBackgroundColor, to.projectorPanelBackgroundColor, t),
                lerpColor(from.projectorPanelBorderColor, to.projectorPanelBorderColor, t),
                lerpColor(from.projectorTitleTextColor, to.projectorTitleTextColor, t),
                lerpColor(from.projectorButtonBackgroundColor, to.projectorButtonBackgroundColor, t),
                lerpColor(from.projectorButtonHoverBackgroundColor, to.projectorButtonHoverBackgroundColor, t),
                lerpColor(from.projectorButtonBorderColor, to.projectorButtonBorderColor, t),
                lerpColor(from.projectorButtonHoverBorderColor, to.projectorButtonHoverBorderColor, t),
                lerpColor(from.projectorButtonTextColor, to.projectorButtonTextColor, t),
                lerpColor(from.projectorButtonHoverTextColor, to.projectorButtonHoverTextColor, t),
                lerpColor(from.projectorDoneButtonHoverBackgroundColor, to.projectorDoneButtonHoverBackgroundColor, t),
                lerpColor(from.projectorDoneButtonHoverBorderColor, to.projectorDoneButtonHoverBorderColor, t),
                lerpColor(from.projectorCancelButtonHoverBackgroundColor, to.projectorCancelButtonHoverBackgroundColor, t),
                lerpColor(from.projectorCancelButtonHoverBorderColor, to.projectorCancelButtonHoverBorderColor, t),
                lerpColor(from.projectorHudTextColor, to.projectorHudTextColor, t),
                // effects are not interpolated: enabled if either theme enables them
                from.bloodEffects || to.bloodEffects,
                from.forestEffects || to.forestEffects,
                from.cyberTechEffects || to.cyberTechEffects,
                from.matrixEffects || to.matrixEffects,
                from.sakuraEffects || to.sakuraEffects,
                from.honeyEffects || to.honeyEffects,
                ChapterBackground.lerp(from.chapterBackground, to.chapterBackground, t)
        );
    }

    /** Per-channel ARGB interpolation. */
    public static int lerpColor(int c1, int c2, float t) {
        // The & 0xFF after each shift removes the sign extension that >> adds for colors whose
        // alpha byte is 0x80 or more, because such ints are negative; for example 0xFF000000 gives
        // a1 = 255 rather than -1.
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        // Each of the four channels, alpha included, moves linearly from the first color toward
        // the second; the int cast truncates, so the result for t between 0 and 1 stays in 0..255
        // per channel.
        int a  = (int)(a1 + (a2 - a1) * t);
        int r  = (int)(r1 + (r2 - r1) * t);
        int g  = (int)(g1 + (g2 - g1) * t);
        int b  = (int)(b1 + (b2 - b1) * t);
        // Repacks the channels; an alpha of 128 or more shifted left by 24 gives a negative int,
        // the same packed form as the input. Example: c1 = 0xFF000000, c2 = 0x00FFFFFF, t = 0.5
        // gives alpha (int)127.5 = 127 and red, green and blue 127 each, which is 0x7F7F7F7F.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Creates a Theme from JSON. Colors are read as hex strings with a "0x" prefix ("0xFF1A0E05");
     * missing or otherwise formatted values fall back to the defaults.
     * Colors may be nested in a "colors" object; effect flags and "chapterBackground" are read at top level:
     *   "bloodEffects", "forestEffects", "cyberTechEffects", "matrixEffects", "sakuraEffects", "honeyEffects"
     * Example:
     * {
     *   "colors": { "panelBackgroundColor": "0xFF1A0E05", ... },
     *   "bloodEffects": false, "forestEffects": true,
     *   "cyberTechEffects": false, "matrixEffects": false,
     *   "sakuraEffects": false, "honeyEffects": true
     * }
     */
    public static Theme fromJson(JsonObject json) {
        // When a "colors" member exists every color key is looked up inside it; otherwise the
        // colors are read from the top-level object itself, so flat and nested layouts both load.
        JsonObject colors = json.has("colors") ? json.getAsJsonObject("colors") : json;
        // Each flag is true only when its key is present at top level and reads as true; a missing
        // key gives false, and flags placed inside "colors" are not seen.
        boolean bloodEffects       = json.has("bloodEffects")       && json.get("bloodEffects").getAsBoolean();
        boolean forestEffects      = json.has("forestEffects")      && json.get("forestEffects").getAsBoolean();
        boolean cyberTechEffects   = json.has("cyberTechEffects")   && json.get("cyberTechEffects").getAsBoolean();
        boolean matrixEffects      = json.has("matrixEffects")      && json.get("matrixEffects").getAsBoolean();
        boolean sakuraEffects      = json.has("sakuraEffects")      && json.get("sakuraEffects").getAsBoolean();
        boolean honeyEffects       = json.has("honeyEffects")       && json.get("honeyEffects").getAsBoolean();

        // Starts from DEFAULT_BG and is replaced only by a recognised type, so a missing,
        // non-object or unknown-type background leaves the default.
        ChapterBackground chapterBg = ChapterBackground.DEFAULT_BG;
        if (json.has("chapterBackground") && json.get("chapterBackground").isJsonObject()) {
            JsonObject bgJson = json.getAsJsonObject("chapterBackground");
            // A missing "type" becomes "default", and since the switch has no case for it, that
            // also keeps DEFAULT_BG; any other unmatched string does the same.
            String bgType = bgJson.has("type") ? bgJson.get("type").getAsString() : "default";
            switch (bgType) {
                case "color" -> {
                    // "value" goes through the same hex parsing as the theme colors, but color()
                    // then keeps only its low 24 bits, so transparency must come from the separate
                    // "alpha" key.
                    int value = parseInt(bgJson, "value", 0xFF000000);
                    // "alpha" is read as a plain JSON number, not a hex string, defaulting to 255
                    // and later clamped to 0..255 by color().
                    int alpha = bgJson.has("alpha") ? bgJson.get("alpha").getAsInt() : 255;
                    chapterBg = ChapterBackground.color(value, alpha);
                }
                case "image" -> {
                    String path = bgJson.has("path") ? bgJson.get("path").getAsString() : "";
                    // An empty or missing "path" keeps DEFAULT_BG instead of creating an IMAGE
                    // background with no picture.
                    if (!path.isEmpty()) {
                        chapterBg = ChapterBackground.image(path);
                    }
                }
            }
        }

        // Arguments are passed positionally in the constructor's order; each parseInt call pairs a
        // JSON key with its default, and these defaults are used exactly as written, so those with
        // only six hex digits have a zero alpha byte.
        return new Theme(
                parseInt(colors, "panelBackgroundColor", 0xCC1A1A1A),
                parseInt(colors, "panelHeaderBackgroundColor", 0xCC111111),
                parseInt(colors, "borderColor", 0xFF4A4A4A),
                parseInt(colors, "borderFocusedColor", 0xFF00D0FF),
                parseInt(colors, "textColor", 0xFFFFFF),
                parseInt(colors, "textSecondaryColor", 0x888888),
                parseInt(colors, "scrollbarTrackColor", 0x55111111),
                parseInt(colors, "scrollbarThumbColor", 0xFF8B8B8B),
                parseInt(colors, "buttonColor", 0xFF2A2A2A),
                parseInt(colors, "buttonHoverColor", 0xFF3A3A3A),
                parseInt(colors, "buttonDisabledColor", 0xFF1A1A1A),
                parseInt(colors, "editBoxBackgroundColor", 0xFF000000),
                parseInt(colors, "editBoxBorderColor", 0xFFA0A0A0),
                parseInt(colors, "editBoxBorderFocusedColor", 0xFFFFFFFF),
                parseInt(colors, "editBoxTextColor", 0xFFFFFFFF),
                parseInt(colors, "searchHighlightColor", 0x80FFEB3B),
                parseInt(colors, "searchHighlightCurrentColor", 0xC0FF9800),
                parseInt(colors, "mediaFrameOuterColor", 0xFF2D2D2D),
                parseInt(colors, "mediaFrameInnerColor", 0xFF4A4A4A),
                parseInt(colors, "mediaBackgroundColor", 0xFF000000),
                parseInt(colors, "mediaControlPanelColor", 0xCC000000),
                parseInt(colors, "mediaTextColor", 0xFFAAAAAA),
                parseInt(colors, "mediaErrorTextColor", 0xFFFF5555),
                parseInt(colors, "mediaTimeTextColor", 0xFFCCCCCC),
                parseInt(colors, "progressBarTrackColor", 0xFF555555),
                parseInt(colors, "progressBarFillColor", 0xFF00D0FF),
                parseInt(colors, "progressBarThumbColor", 0xFFFFFFFF),
                parseInt(colors, "progressBarThumbOutlineColor", 0xFF000000),
                parseInt(colors, "spoilerTitleColor", 0xFFAA00),
                parseInt(colors, "inlineItemBackgroundColor", 0x550A0A0A),
                parseInt(colors, "inlineItemBorderColor", 0x25FFFFFF),
                parseInt(colors, "inlineItemTextColor", 0xFFAAAAAA),
                parseInt(colors, "soundButtonBackgroundColor", 0xFF2E2E2E),
                parseInt(colors, "soundButtonBorderColor", 0xFF5A5A5A),
                parseInt(colors, "soundButtonTextColor", 0xFFFFFF),
                parseInt(colors, "questStrikethroughColor", 0x77777777),
                parseInt(colors, "tableHeaderBackgroundColor", 0xFF222222),
                parseInt(colors, "tableHeaderTextColor", 0xFFAA00),
                parseInt(colors, "tableRowBackgroundColor", 0x11000000),
                parseInt(colors, "tableBorderColor", 0xFF3A3A3A),
                parseInt(colors, "tableCellTextColor", 0xFFFFFF),
                parseInt(colors, "dividerColor", 0xFF3A3A3A),
                parseInt(colors, "videoTitleBackgroundColor", 0xCC2D2D2D),
                parseInt(colors, "videoTitleBorderColor", 0xFF5A5A5A),
                parseInt(colors, "videoTitleTextColor", 0xFFFFFF),
                parseInt(colors, "warningTextColor", 0xFF5555),
                parseInt(colors, "warningTextSecondaryColor", 0xFFAAAAAA),
                parseInt(colors, "toastBackgroundColor", 0xD0101215),
                parseInt(colors, "toastTextColor", 0xFFFFFF),
                parseInt(colors, "structureFrameColor", 0x4000FFFF),
                parseInt(colors, "structureTabActiveBackgroundColor", 0xFF555555),
                parseInt(colors, "structureTabInactiveBackgroundColor", 0xFF222222),
                parseInt(colors, "structureTabActiveTextColor", 0x00FFCC),
                parseInt(colors, "structureTabInactiveTextColor", 0x888888),
                parseInt(colors, "structureLayerTextColor", 0x55FF55),
                parseInt(colors, "projectorPanelBackgroundColor", 0xD0101215),
                parseInt(colors, "projectorPanelBorderColor", 0x4000D0FF),
                parseInt(colors, "projectorTitleTextColor", 0x00D0FF),
                parseInt(colors, "projectorButtonBackgroundColor", 0x15FFFFFF),
                parseInt(colors, "projectorButtonHoverBackgroundColor", 0x3000D0FF),
                parseInt(colors, "projectorButtonBorderColor", 0x25FFFFFF),
                parseInt(colors, "projectorButtonHoverBorderColor", 0xFF00D0FF),
                parseInt(colors, "projectorButtonTextColor", 0xBBBBBB),
                parseInt(colors, "projectorButtonHoverTextColor", 0xFFFFFF),
                parseInt(colors, "projectorDoneButtonHoverBackgroundColor", 0x3000FF55),
                parseInt(colors, "projectorDoneButtonHoverBorderColor", 0xFF00FF55),
                parseInt(colors, "projectorCancelButtonHoverBackgroundColor", 0x30FF2244),
                parseInt(colors, "projectorCancelButtonHoverBorderColor", 0xFFFF2244),
                parseInt(colors, "projectorHudTextColor", 0xFFFFFF),
                bloodEffects,
                forestEffects,
                cyberTechEffects,
                matrixEffects,
                sakuraEffects,
                honeyEffects,
                chapterBg
        );
    }

    /**
     * Reads a color as a string and converts it only when it starts with "0x" or "0X"; a missing
     * key or a string without that prefix returns defaultVal.
     */
    private static int parseInt(JsonObject json, String key, int defaultVal) {
        if (json.has(key)) {
            String s = json.get(key).getAsString();
            // Only "0x"-prefixed hex strings are parsed; anything else falls back to the default
            if (s.startsWith("0x") || s.startsWith("0X")) {
                // Parsing as a long lets eight-digit values with a high bit set, such as
                // "0xFF1A0E05" (4280946181), be accepted, and the int cast keeps the low 32 bits,
                // giving -15069691, the same bits as the literal 0xFF1A0E05; a prefix followed by
                // non-hex characters or nothing makes Long.parseLong throw NumberFormatException
                // instead of falling back.
                return (int) Long.parseLong(s.substring(2), 16);
            }
        }
        // Reached when the key is absent or the value lacks the hex prefix, so decimal strings
        // such as "16777215" also give the default.
        return defaultVal;
    }
}
