/*
 * Plays a video embedded in a guide page, drawn either inside bounds given by setBounds or across
 * the whole window, with a control bar, a progress bar and a volume slider that fades in on hover.
 * The constructor either starts an asynchronous download for http and https URLs or resolves a
 * local file. play() turns that into a VideoSource and hands it to a MediaEngine, stopping guide
 * and vanilla music first. Each render stores the position of every control in fields, and onClick
 * tests the mouse against the positions from the last render, so clicks only work once a render
 * has laid the controls out. restoreBackgroundMusic brings guide music back only if play() found
 * it enabled. Icons are loaded once per location into a static cache shared by all instances.
 */
package com.evtano.mods.guide.media.video;

import com.evtano.mods.guide.GuideMod;
import com.evtano.mods.guide.content.GuideContentProvider;
import com.evtano.mods.guide.content.GuideContentProviders;
import com.evtano.mods.guide.media.MediaEngine;
import com.evtano.mods.guide.media.audio.GuideSoundManager;
import com.evtano.mods.guide.media.decoder.JavaCVBridge;
import com.evtano.mods.guide.media.source.VideoSource;
import com.evtano.mods.guide.media.utils.MediaDownloadManager;
import com.evtano.mods.guide.theme.Theme;
import com.evtano.mods.guide.theme.ThemeManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL11;

/**
 * Handles video playback inside the guide book.
 *
 * <p>Uses the modular {@link MediaEngine} for decoding and
 * {@link com.evtano.mods.guide.media.decoder.JavaCVBridge} for backend.</p>
 *
 * <p>URL-based videos are downloaded asynchronously before playback.</p>
 */
@OnlyIn(Dist.CLIENT)
public class MediaEmbed {

    // ---- Media source ----
    private final MediaEngine engine;
    /**
     * Null for URL media until play() sees a finished download; for local media the constructor
     * sets it. Everything after play()'s download block treats it as non-null.
     */
    private VideoSource source;
    private final String videoUrl;              // from markdown
    private final boolean isUrlMedia;           // true if downloaded from URL
    /**
     * Set only for URL media. play() sets it to null after reading the result, and render checks
     * isDone on it to choose the loading placeholder.
     */
    private CompletableFuture<Path> urlDownloadFuture; // async download for URL media

    /**
     * Each icon location comes from getIcon in the constructor: either a dynamic texture location
     * or the fixed fallback location.
     */
    private final ResourceLocation iconPlay;
    private final ResourceLocation iconPause;
    private final ResourceLocation iconStop;
    private final ResourceLocation iconVolumeOn;
    private final ResourceLocation iconVolumeOff;
    private final ResourceLocation iconFullscreen;
    private final ResourceLocation iconReplay;

    /**
     * Only stored and returned; no drawing code reads it.
     */
    private String title = null;

    private final String bookNamespace;
    private final String bgMusicPath;

    /**
     * Captured by play() and cleared by restoreBackgroundMusic, so guide music is restarted at
     * most once per play.
     */
    private boolean wasGuideMusicEnabled = false;
    /**
     * True from play() until restoreBackgroundMusic. While it is true, update repeats the vanilla
     * music call every tick the engine is PLAYING or PAUSED.
     */
    private boolean suppressMinecraftMusic = false;

    // ---- Cache for icons loaded via the content provider ----
    private static final Map<String, ResourceLocation> ICON_CACHE = new HashMap<>();

    // ---- Layout bounds (embedded) ----
    private int drawX, drawY, drawWidth, drawHeight;
    /**
     * Rectangle of the last embedded draw, whether placeholder or video. onClick uses it for the
     * click-anywhere play/pause, so a click before the first render hits a zero-size box.
     */
    private int actualX, actualY, actualWidth, actualHeight;

    // ---- State ----
    private boolean started = false;
    /**
     * Set when native libraries are missing, the download fails or the file does not exist. It
     * blocks play(), update() and embedded clicks until reset() clears it.
     */
    private boolean broken = false;
    /**
     * Selects which layout render draws and which set of control bounds onClick tests.
     */
    private boolean fullscreen = false;
    /**
     * Kept in 0..1. Slider clicks set it in steps of 0.05, the volume icon toggles it between 0
     * and 1, and play() sets it back to 1.
     */
    private float volume = 1.0f;

    /**
     * Last valid texture id, so a tick where the engine reports -1 during playback still draws the
     * previous frame instead of the placeholder.
     */
    private int lastTextureId = -1;

    // ---- Control bar bounds (embedded) ----
    private int playPauseX, playPauseY, playPauseW = 18, playPauseH = 18;
    private int resetX, resetY, resetW = 18, resetH = 18;
    private int volumeX, volumeY, volumeW = 18, volumeH = 18;
    private int fullscreenX, fullscreenY, fullscreenW = 18, fullscreenH = 18;

    // ---- Progress bar (embedded) ----
    private int progressBarX, progressBarY, progressBarWidth, progressBarHeight = 5;

    // ---- Volume slider (embedded) ----
    private int volumeSliderX, volumeSliderY;
    /**
     * Render sets these to the same 70 and 5 each time the slider is shown.
     */
    private int volumeSliderWidth = 70;
    private int volumeSliderHeight = 5;
    private boolean volumeSliderHover = false;
    /**
     * Set to 100 while the icon or slider is hovered and lowered by one per render otherwise. The
     * slider shows while it is above 0 and stays fully opaque until it drops below 60.
     */
    private int volumeSliderFadeTimer = 0;

    // ---- Fullscreen control bar bounds (absolute) ----
    private int fsPlayX, fsPlayY, fsPlayW = 24, fsPlayH = 24;
    private int fsResetX, fsResetY, fsResetW = 24, fsResetH = 24;
    private int fsVolumeX, fsVolumeY, fsVolumeW = 24, fsVolumeH = 24;
    private int fsFullscreenX, fsFullscreenY, fsFullscreenW = 24, fsFullscreenH = 24;

    // ---- Fullscreen progress bar ----
    private int fsProgressX, fsProgressY, fsProgressW, fsProgressH = 6;

    // ---- Fullscreen volume slider ----
    private int fsVolumeSliderX, fsVolumeSliderY;
    /**
     * Reset to 90 and 6 on every fullscreen render that shows the slider.
     */
    private int fsVolumeSliderW = 90;
    private int fsVolumeSliderH = 6;
    private boolean fsVolumeSliderHover = false;
    /**
     * Same fade scheme as the embedded timer, kept separately so each mode fades on its own.
     */
    private int fsVolumeSliderFadeTimer = 0;

    // ===== Constructors =====

    public MediaEmbed(String bookNamespace, String bgMusicPath, String url) {
        this.bookNamespace = bookNamespace;
        this.bgMusicPath = bgMusicPath;
        this.videoUrl = url;

        // Only these two prefixes count as remote; any other string is treated as a local path.
        // url must be non-null, since startsWith would throw otherwise.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // URL‑based video: start async download immediately
            this.isUrlMedia = true;
            this.urlDownloadFuture = MediaDownloadManager.getMediaAsync(url, com.evtano.mods.guide.media.MediaType.VIDEO);
            this.source = null; // will be set after download completes
        } else {
            // Local resource
            this.isUrlMedia = false;
            // Always returns a File, even one that does not exist. Existence is checked later in
            // play(), where a missing file marks the embed broken.
            File videoFile = resolveVideoFile(bookNamespace, url);
            this.source = new VideoSource(videoFile);
        }

        // Each embed owns its own engine, so several videos on a page keep separate playback
        // state.
        this.engine = new MediaEngine();

        // Load icons (lazy caching)
        iconPlay = getIcon(bookNamespace, "play.png");
        iconPause = getIcon(bookNamespace, "pause.png");
        iconStop = getIcon(bookNamespace, "stop.png");
        iconVolumeOn = getIcon(bookNamespace, "volume_on.png");
        iconVolumeOff = getIcon(bookNamespace, "volume_off.png");
        iconFullscreen = getIcon(bookNamespace, "fullscreen.png");
        iconReplay = getIcon(bookNamespace, "replay.png");
    }

    /**
     * Looks for textures/gui/player/<name> in the book's namespace through the content provider.
     * If it exists, it is loaded once into a DynamicTexture stored under
     * guide:dynamic/player/<namespace>/<name>, and that location is returned. If it is missing,
     * cannot be loaded or anything throws, guide:textures/gui/player/<name> is returned instead.
     * For example, namespace mybook and play.png yield guide:dynamic/player/mybook/play.png when
     * the book provides the icon.
     */
    private ResourceLocation getIcon(String namespace, String name) {
        // Try to load through content provider, falling back to default namespace
        try {
            ResourceLocation rl = com.evtano.mods.guide.util.GuideRl.of(namespace, "textures/gui/player/" + name);
            GuideContentProvider provider = GuideContentProviders.get();
            if (provider.exists(rl)) {
                // A null from the loader leaves no cache entry, so a later call for the same icon
                // tries the provider again. In that case this method returns the fallback location.
                ResourceLocation loaded = ICON_CACHE.computeIfAbsent(rl.toString(), key -> {
                    // try-with-resources closes the provider stream even when building the image
                    // or texture throws.
                    try (InputStream in = provider.openStream(rl)) {
                        NativeImage image = NativeImage.m_85058_(in);
                        DynamicTexture texture = new DynamicTexture(image);
                        // The key includes the namespace, so two books with an icon of the same
                        // name get separate textures instead of sharing the first one loaded.
                        ResourceLocation loc = com.evtano.mods.guide.util.GuideRl.of("guide", "dynamic/player/" + namespace + "/" + name);
                        Minecraft.m_91087_().m_91097_().m_118495_(loc, texture);
                        return loc;
                    } catch (Exception ex) {
                        GuideMod.LOGGER.warn("Failed to load icon via provider: {}", rl, ex);
                        return null;
                    }
                });
                if (loaded != null) return loaded;
            }
        } catch (Exception e) {
            // ignore
        }
        // Fallback to standard location
        return com.evtano.mods.guide.util.GuideRl.of("guide", "textures/gui/player/" + name);
    }

    /**
     * Resolves a local video file path using the provider system.
     * Falls back to a game‑directory path if needed.
     */
    private File resolveVideoFile(String namespace, String url) {
        // Try via content provider
        try {
            // The url may be a relative path like "videos/intro.mp4" or a bare file name
            String rel = url.startsWith("videos/") ? url : "videos/" + url;
            // With url intro.mp4, rel becomes videos/intro.mp4; a url already starting with
            // videos/ is used unchanged, so the prefix is never doubled on this path.
            ResourceLocation rl = com.evtano.mods.guide.util.GuideRl.of(namespace, rel);
            GuideContentProvider provider = GuideContentProviders.get();
            // An empty Optional falls through to the game-directory path below instead of failing.
            Optional<Path> found = provider.resolveToFile(rl);
            if (found.isPresent()) {
                return found.get().toFile();
            }
        } catch (Exception e) {
            // ignore, will fallback
        }
        // Fallback to the book's videos folder under the game directory
        File gameDir = Minecraft.m_91087_().f_91069_;
        // Uses the raw url, not rel. For namespace mybook and url intro.mp4 this gives
        // config/guide/books/mybook/videos/intro.mp4 under the game directory.
        String subPath = "config/guide/books/" + namespace + "/videos/" + url;
        return new File(gameDir, subPath);
    }

    // ===== Public API =====

    public void setBounds(int x, int y, int w, int h) {
        // Stored only; the next embedded render reads these values. Fullscreen ignores them.
        this.drawX = x;
        this.drawY = y;
        this.drawWidth = w;
        this.drawHeight = h;
    }

    public void play() {
        // Order matters. A broken embed stays inert, missing native libraries are caught before
        // any download wait, and the file check runs only once a source exists.
        if (broken) return;

        if (!JavaCVBridge.isInitialized()) {
            broken = true;
            GuideMod.LOGGER.warn("Video playback unavailable: native libraries not loaded.");
            return;
        }

        // Wait for URL download if necessary
        if (isUrlMedia && source == null) {
            if (urlDownloadFuture == null) {
                broken = true;
                GuideMod.LOGGER.error("[Guide-Video] Download future is null for URL: {}", videoUrl);
                return;
            }
            // Returns without setting started, so a later click calls play() again and picks up
            // the finished download.
            if (!urlDownloadFuture.isDone()) {
                return; // still downloading
            }
            try {
                // The future is already done here, so get() returns at once. A download that
                // failed completes exceptionally, get() throws, and the catch marks the embed
                // broken.
                Path downloadedPath = urlDownloadFuture.get();
                source = new VideoSource(downloadedPath.toFile());
                urlDownloadFuture = null; // release reference
            } catch (Exception e) {
                broken = true;
                GuideMod.LOGGER.error("[Guide-Video] Failed to get downloaded video: {}", videoUrl, e);
                return;
            }
        }

        // At this point source is non-null for both local and downloaded media.
        if (!source.getFile().exists()) {
            broken = true;
            GuideMod.LOGGER.error("[Guide-Video] Video file not found: {}", source.getFile().getAbsolutePath());
            return;
        }

        // Reset volume to 100% on every play
        volume = 1.0f;
        // Set before and after engine.play, so the level is in place both before the engine starts
        // and once it is running.
        engine.setVolume(volume);

        // Suspend background music
        wasGuideMusicEnabled = GuideSoundManager.isMusicEnabled;
        // The flag is read before stopping music, because stopBackgroundMusic may change it and
        // restoreBackgroundMusic needs the earlier value.
        if (wasGuideMusicEnabled) GuideSoundManager.stopBackgroundMusic();

        suppressMinecraftMusic = true;

        // Stop vanilla background music immediately
        Minecraft.m_91087_().m_91397_().m_120186_();

        // Clearing lastTextureId stops a frame from a previous run being drawn while the new
        // stream has no texture yet.
        started = true;
        lastTextureId = -1;

        // Stopping first lets a replay from ENDED, or a repeated play(), restart from the
        // beginning instead of adding a second stream.
        engine.stopCurrent();
        engine.play(source);
        engine.setVolume(volume); // ensure engine applies it
    }

    /**
     * Unlike the fullscreen stop button, this also clears broken and leaves fullscreen, so a
     * failed embed can be tried again with a later play().
     */
    public void reset() {
        restoreBackgroundMusic();
        engine.stopCurrent();
        started = false;
        broken = false;
        fullscreen = false;
        lastTextureId = -1;
        // Volume is NOT reset here – it'll be reset in play()
    }

    /**
     * Does nothing while broken, so music suppression and end-of-video restore only apply to an
     * embed that started normally.
     */
    public void update() {
        if (broken) return;

        // Pause video when window loses focus
        if (engine.isPlaying() && !Minecraft.m_91087_().m_91302_()) {
            // Only pauses; nothing here resumes playback when focus comes back, so the user must
            // press play.
            engine.pause();
        }

        // Continuously suppress vanilla music while video is active
        if (suppressMinecraftMusic && (engine.getState() == MediaEngine.PlayerState.PLAYING || engine.getState() == MediaEngine.PlayerState.PAUSED)) {
            // Repeated every tick rather than once, because the music call in play() is a one-off
            // and music may start again during playback.
            Minecraft.m_91087_().m_91397_().m_120186_();
        }

        // Runs once per ending: restoreBackgroundMusic sets suppressMinecraftMusic to false, so
        // later ENDED ticks skip this branch.
        if (suppressMinecraftMusic && engine.getState() == MediaEngine.PlayerState.ENDED) {
            restoreBackgroundMusic();
        }
    }

    /**
     * Called from reset, release, the fullscreen stop button and update's ENDED branch. Clearing
     * both flags makes any repeat call a no-op until the next play().
     */
    private void restoreBackgroundMusic() {
        if (wasGuideMusicEnabled) {
            GuideSoundManager.playBackgroundMusic(bookNamespace, bgMusicPath);
        }
        wasGuideMusicEnabled = false;
        suppressMinecraftMusic = false;
    }

    public void render(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
        // The engine is only advanced after play() has set started; before that, render only draws
        // the placeholder.
        if (started) engine.renderTick();

        // Hands the whole frame to renderFullscreen and returns, so embedded control bounds keep
        // the values from the last embedded render.
        if (fullscreen) {
            renderFullscreen(guiGraphics, font, mouseX, mouseY,
                    Minecraft.m_91087_().m_91268_().m_85445_(),
                    Minecraft.m_91087_().m_91268_().m_85446_());
            return;
        }

        Theme theme = ThemeManager.getInstance().getCurrent();

        // Example: while started, if the engine reports -1 for one tick and lastTextureId is 7,
        // texture 7 is drawn again. Before the first play, texId stays -1 and the click-to-play
        // placeholder is shown.
        int texId = engine.getVideoTextureId();
        if (texId == -1 && started) texId = lastTextureId;
        if (texId != -1) lastTextureId = texId;

        // If not ready, draw placeholder
        if (broken || (isUrlMedia && source == null && urlDownloadFuture != null && !urlDownloadFuture.isDone()) || texId == -1) {
            int stubX = drawX, stubY = drawY, stubW = drawWidth, stubH = drawHeight;
            String text;
            int color;
            // Placeholder text is chosen by priority: broken, then still downloading, then started
            // but waiting for a frame, then idle.
            if (broken) {
                text = Component.m_237115_("guide.video.unavailable").getString();
                color = theme.mediaErrorTextColor;
            } else if (isUrlMedia && source == null && urlDownloadFuture != null && !urlDownloadFuture.isDone()) {
                text = Component.m_237115_("guide.video.loading").getString();
                color = theme.mediaTextColor;
            } else if (started) {
                text = Component.m_237115_("guide.video.loading").getString();
                color = theme.mediaTextColor;
            } else {
                text = Component.m_237115_("guide.video.click_to_play").getString();
                color = theme.mediaTextColor;
            }
            guiGraphics.m_280509_(stubX, stubY, stubX + stubW, stubY + stubH, theme.mediaBackgroundColor);
            int tw = font.m_92895_(text);
            // The text is centred horizontally and set 4 pixels above the vertical middle of the
            // box.
            guiGraphics.m_280056_(font, text, stubX + (stubW - tw) / 2, stubY + stubH / 2 - 4, color, false);
            // Recording the placeholder box as the video area lets a click anywhere on it start
            // playback through onClick's final branch.
            actualX = stubX; actualY = stubY; actualWidth = stubW; actualHeight = stubH;
            drawFrame(guiGraphics, actualX, actualY, actualWidth, actualHeight, theme);
            return;
        }

        // Video is playing – draw frame
        actualX = drawX; actualY = drawY; actualWidth = drawWidth; actualHeight = drawHeight;

        // The frame is drawn outside the rectangle, so the video quad drawn next does not cover
        // it.
        drawFrame(guiGraphics, actualX, actualY, actualWidth, actualHeight, theme);

        // Draws one textured quad with texture corners (0,0) to (1,1) stretched over the draw
        // bounds. Unlike fullscreen, the embedded view does not keep the aspect ratio.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texId);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Vertices go bottom-left, bottom-right, top-right, top-left, with v=1 at the bottom so
        // the frame appears upright.
        buf.m_5483_(actualX, actualY + actualHeight, 0).m_7421_(0, 1).m_5752_();
        buf.m_5483_(actualX + actualWidth, actualY + actualHeight, 0).m_7421_(1, 1).m_5752_();
        buf.m_5483_(actualX + actualWidth, actualY, 0).m_7421_(1, 0).m_5752_();
        buf.m_5483_(actualX, actualY, 0).m_7421_(0, 0).m_5752_();
        tess.m_85914_();

        int panelHeight = 36;
        // The 36-pixel panel sits over the bottom of the video, not below it.
        int panelY = actualY + actualHeight - panelHeight;
        int panelX = actualX;
        int panelWidth = actualWidth;
        guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, theme.mediaControlPanelColor);

        int iconSize = 18;
        // Buttons sit 3 pixels above the panel's bottom edge: panelY + 36 - 18 - 3 = panelY + 15,
        // which leaves the progress bar room at panelY + 5.
        int btnY = panelY + panelHeight - iconSize - 3;
        MediaEngine.PlayerState state = engine.getState();
        long currentMs = engine.getCurrentTimeMs();
        long durationMs = engine.getDurationMs();

        // The bar is hidden when the duration is unknown (0 or less) or playback has ended. This
        // also avoids dividing by a zero duration below.
        if (durationMs > 0 && state != MediaEngine.PlayerState.ENDED) {
            progressBarHeight = 5;
            progressBarX = panelX + 5;
            progressBarY = panelY + 5;
            progressBarWidth = panelWidth - 10;
            guiGraphics.m_280509_(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight, theme.progressBarTrackColor);
            // Example: 30000 ms of 120000 on a 190-pixel bar gives progress 0.25 and 47 filled
            // pixels.
            float progress = (float) currentMs / durationMs;
            int filled = (int) (progressBarWidth * progress);
            guiGraphics.m_280509_(progressBarX, progressBarY, progressBarX + filled, progressBarY + progressBarHeight, theme.progressBarFillColor);
            // The 6-pixel thumb is centred on the end of the fill and extends 2 pixels above and
            // below the bar.
            int thumbX = progressBarX + filled - 3, thumbY = progressBarY - 2, thumbW = 6, thumbH = progressBarHeight + 4;
            guiGraphics.m_280509_(thumbX, thumbY, thumbX + thumbW, thumbY + thumbH, theme.progressBarThumbColor);
            guiGraphics.m_280637_(thumbX, thumbY, thumbW, thumbH, theme.progressBarThumbOutlineColor);
        }

        playPauseX = panelX + 6; playPauseY = btnY; playPauseW = iconSize; playPauseH = iconSize;
        // One button serves three roles: pause while playing, replay after the end, play
        // otherwise. handlePlayPause follows the same state split.
        ResourceLocation playIcon = (state == MediaEngine.PlayerState.PLAYING) ? iconPause :
                (state == MediaEngine.PlayerState.ENDED) ? iconReplay : iconPlay;
        drawIcon(guiGraphics, playIcon, playPauseX, playPauseY, iconSize);

        // Buttons are laid out left to right with 8-pixel gaps; only the fullscreen button is
        // anchored to the right edge.
        resetX = playPauseX + iconSize + 8; resetY = btnY; resetW = iconSize; resetH = iconSize;
        drawIcon(guiGraphics, iconStop, resetX, resetY, iconSize);

        volumeX = resetX + iconSize + 8; volumeY = btnY; volumeW = iconSize; volumeH = iconSize;
        drawIcon(guiGraphics, volume > 0.01 ? iconVolumeOn : iconVolumeOff, volumeX, volumeY, iconSize);

        fullscreenX = panelX + panelWidth - iconSize - 6; fullscreenY = btnY; fullscreenW = iconSize; fullscreenH = iconSize;
        drawIcon(guiGraphics, iconFullscreen, fullscreenX, fullscreenY, iconSize);

        String timeStr = formatTime(currentMs) + " / " + formatTime(durationMs);
        int timeWidth = font.m_92895_(timeStr);
        // The time text is right-aligned just left of the fullscreen button: panel right edge
        // minus text width minus 18 minus 10.
        guiGraphics.m_280056_(font, timeStr, panelX + panelWidth - timeWidth - fullscreenW - 10, btnY + (iconSize - 8) / 2, theme.mediaTimeTextColor, false);

        boolean hoverVolumeIcon = isInside(mouseX, mouseY, volumeX, volumeY, volumeW, volumeH);
        // volumeSliderX > 0 skips the slider hit test before the slider has been placed once,
        // while its position is still 0.
        boolean hoverVolumeSlider = volumeSliderX > 0 && isInside(mouseX, mouseY, volumeSliderX, volumeSliderY, volumeSliderWidth, volumeSliderHeight);
        if (hoverVolumeIcon || hoverVolumeSlider) volumeSliderFadeTimer = 100; else if (volumeSliderFadeTimer > 0) volumeSliderFadeTimer--;
        volumeSliderHover = volumeSliderFadeTimer > 0;

        // Example: a timer of 100 gives alpha 1.0, and 30 gives 0.5, so the slider fades over its
        // last 60 renders.
        float volumeSliderAlpha = Math.min(1.0f, volumeSliderFadeTimer / 60.0f);
        if (volumeSliderHover) {
            // The slider starts 5 pixels right of the volume icon and is centred on it vertically:
            // volumeY + (18 - 5) / 2 = volumeY + 6.
            volumeSliderX = volumeX + volumeW + 5; volumeSliderY = volumeY + (volumeH - volumeSliderHeight) / 2;
            volumeSliderWidth = 70; volumeSliderHeight = 5;
            RenderSystem.setShaderColor(1f, 1f, 1f, volumeSliderAlpha);
            guiGraphics.m_280509_(volumeSliderX, volumeSliderY, volumeSliderX + volumeSliderWidth, volumeSliderY + volumeSliderHeight, theme.progressBarTrackColor);
            // Example: volume 0.5 fills 35 of the 70 pixels.
            int filledVolume = (int)(volumeSliderWidth * volume);
            guiGraphics.m_280509_(volumeSliderX, volumeSliderY, volumeSliderX + filledVolume, volumeSliderY + volumeSliderHeight, theme.progressBarFillColor);
            int volThumbX = volumeSliderX + filledVolume - 2, volThumbY = volumeSliderY - 2;
            guiGraphics.m_280509_(volThumbX, volThumbY, volThumbX + 4, volThumbY + volumeSliderHeight + 4, theme.progressBarThumbColor);
            guiGraphics.m_280637_(volThumbX, volThumbY, 4, volumeSliderHeight + 4, theme.progressBarThumbOutlineColor);
            // Shader colour is reset so the slider's alpha does not carry over into later drawing.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }

        // At most one tooltip is drawn, checked in the order play, stop, volume, fullscreen. The
        // volume tooltip shows the level as a whole percentage.
        if (isInside(mouseX, mouseY, playPauseX, playPauseY, playPauseW, playPauseH))
            guiGraphics.m_280557_(font, Component.m_237115_(state == MediaEngine.PlayerState.ENDED ? "guide.video.replay" : state == MediaEngine.PlayerState.PLAYING ? "guide.video.pause" : "guide.video.play"), mouseX, mouseY);
        else if (isInside(mouseX, mouseY, resetX, resetY, resetW, resetH)) guiGraphics.m_280557_(font, Component.m_237115_("guide.video.stop"), mouseX, mouseY);
        else if (isInside(mouseX, mouseY, volumeX, volumeY, volumeW, volumeH)) guiGraphics.m_280557_(font, Component.m_237110_("guide.video.volume", (int)(volume*100)), mouseX, mouseY);
        else if (isInside(mouseX, mouseY, fullscreenX, fullscreenY, fullscreenW, fullscreenH)) guiGraphics.m_280557_(font, Component.m_237115_("guide.video.fullscreen"), mouseX, mouseY);
    }

    /**
     * Fills the whole window and draws the video letterboxed in it, with a larger 24-pixel control
     * bar anchored to the window bottom. Unlike the embedded view it does not fall back to
     * lastTextureId, so a -1 texture leaves only the background.
     */
    public void renderFullscreen(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY, int screenWidth, int screenHeight) {
        if (started) engine.renderTick();

        Theme theme = ThemeManager.getInstance().getCurrent();
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, theme.mediaBackgroundColor);

        int texId = engine.getVideoTextureId();
        if (texId != -1) {
            int vw = engine.getVideoWidth();
            int vh = engine.getVideoHeight();
            // Zero video dimensions would make the scale infinite, so the quad is skipped until
            // the engine reports a size.
            if (vw > 0 && vh > 0) {
                // Example: a 1280x720 video on a 640x480 screen gives min(0.5, 0.667) = 0.5, a
                // 640x360 image, dx 0 and dy 60.
                float scale = Math.min((float) screenWidth / vw, (float) screenHeight / vh);
                int dw = (int) (vw * scale);
                int dh = (int) (vh * scale);
                int dx = (screenWidth - dw) / 2;
                int dy = (screenHeight - dh) / 2;
                RenderSystem.setShader(GameRenderer::m_172817_);
                RenderSystem.setShaderTexture(0, texId);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                Tesselator tess = Tesselator.m_85913_();
                BufferBuilder buf = tess.m_85915_();
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
                buf.m_5483_(dx, dy + dh, 0).m_7421_(0, 1).m_5752_();
                buf.m_5483_(dx + dw, dy + dh, 0).m_7421_(1, 1).m_5752_();
                buf.m_5483_(dx + dw, dy, 0).m_7421_(1, 0).m_5752_();
                buf.m_5483_(dx, dy, 0).m_7421_(0, 0).m_5752_();
                tess.m_85914_();
            }
        }

        // The 48-pixel bar covers the bottom of the letterboxed image.
        int barHeight = 48;
        int barY = screenHeight - barHeight;
        guiGraphics.m_280509_(0, barY, screenWidth, barY + barHeight, theme.mediaControlPanelColor);

        int iconSize = 24;
        // fsBtnY = barY + 48 - 24 - 5 = barY + 19, leaving the progress bar at barY + 8.
        int fsBtnY = barY + barHeight - iconSize - 5;
        MediaEngine.PlayerState state = engine.getState();
        long currentMs = engine.getCurrentTimeMs();
        long durationMs = engine.getDurationMs();

        if (durationMs > 0 && state != MediaEngine.PlayerState.ENDED) {
            fsProgressH = 6;
            fsProgressX = 15;
            fsProgressY = barY + 8;
            // A 15-pixel margin on each side; the bar spans screenWidth - 30.
            fsProgressW = screenWidth - 30;
            guiGraphics.m_280509_(fsProgressX, fsProgressY, fsProgressX + fsProgressW, fsProgressY + fsProgressH, theme.progressBarTrackColor);
            float progress = (float) currentMs / durationMs;
            int filled = (int)(fsProgressW * progress);
            guiGraphics.m_280509_(fsProgressX, fsProgressY, fsProgressX + filled, fsProgressY + fsProgressH, theme.progressBarFillColor);
            int thumbX = fsProgressX + filled - 3, thumbY = fsProgressY - 2, thumbW=6, thumbH=fsProgressH+4;
            guiGraphics.m_280509_(thumbX, thumbY, thumbX + thumbW, thumbY + thumbH, theme.progressBarThumbColor);
            guiGraphics.m_280637_(thumbX, thumbY, thumbW, thumbH, theme.progressBarThumbOutlineColor);
        }

        fsPlayX = 15; fsPlayY = fsBtnY; fsPlayW = iconSize; fsPlayH = iconSize;
        ResourceLocation playIcon = (state == MediaEngine.PlayerState.PLAYING) ? iconPause :
                (state == MediaEngine.PlayerState.ENDED) ? iconReplay : iconPlay;
        drawIcon(guiGraphics, playIcon, fsPlayX, fsPlayY, iconSize);

        // Fullscreen buttons use 12-pixel gaps instead of the embedded 8.
        fsResetX = fsPlayX + iconSize + 12; fsResetY = fsBtnY; fsResetW = iconSize; fsResetH = iconSize;
        drawIcon(guiGraphics, iconStop, fsResetX, fsResetY, iconSize);

        fsVolumeX = fsResetX + iconSize + 12; fsVolumeY = fsBtnY; fsVolumeW = iconSize; fsVolumeH = iconSize;
        drawIcon(guiGraphics, volume > 0.01 ? iconVolumeOn : iconVolumeOff, fsVolumeX, fsVolumeY, iconSize);

        // The fullscreen button keeps its place and exits fullscreen in this mode, as the tooltip
        // and onClick show.
        fsFullscreenX = screenWidth - iconSize - 15; fsFullscreenY = fsBtnY; fsFullscreenW = iconSize; fsFullscreenH = iconSize;
        drawIcon(guiGraphics, iconFullscreen, fsFullscreenX, fsFullscreenY, iconSize);

        String timeStr = formatTime(currentMs) + " / " + formatTime(durationMs);
        int timeWidth = font.m_92895_(timeStr);
        // Right-aligned left of the fullscreen button: screenWidth minus text width minus 24 minus
        // 20.
        guiGraphics.m_280056_(font, timeStr, screenWidth - timeWidth - iconSize - 20, fsBtnY + (iconSize - 8) / 2, theme.mediaTimeTextColor, false);

        boolean hoverFsVolumeIcon = isInside(mouseX, mouseY, fsVolumeX, fsVolumeY, fsVolumeW, fsVolumeH);
        // Same guard as the embedded slider: the hit test is skipped until the slider has been
        // placed once.
        boolean hoverFsVolumeSlider = fsVolumeSliderX > 0 && isInside(mouseX, mouseY, fsVolumeSliderX, fsVolumeSliderY, fsVolumeSliderW, fsVolumeSliderH);
        if (hoverFsVolumeIcon || hoverFsVolumeSlider) fsVolumeSliderFadeTimer = 100; else if (fsVolumeSliderFadeTimer > 0) fsVolumeSliderFadeTimer--;
        fsVolumeSliderHover = fsVolumeSliderFadeTimer > 0;

        float fsVolumeSliderAlpha = Math.min(1.0f, fsVolumeSliderFadeTimer / 60.0f);
        if (fsVolumeSliderHover) {
            // Placed 8 pixels right of the icon and centred: fsVolumeY + (24 - 6) / 2 = fsVolumeY
            // + 9.
            fsVolumeSliderX = fsVolumeX + fsVolumeW + 8; fsVolumeSliderY = fsVolumeY + (fsVolumeH - fsVolumeSliderH) / 2;
            fsVolumeSliderW = 90; fsVolumeSliderH = 6;
            RenderSystem.setShaderColor(1f, 1f, 1f, fsVolumeSliderAlpha);
            guiGraphics.m_280509_(fsVolumeSliderX, fsVolumeSliderY, fsVolumeSliderX + fsVolumeSliderW, fsVolumeSliderY + fsVolumeSliderH, theme.progressBarTrackColor);
            int filledVolume = (int)(fsVolumeSliderW * volume);
            guiGraphics.m_280509_(fsVolumeSliderX, fsVolumeSliderY, fsVolumeSliderX + filledVolume, fsVolumeSliderY + fsVolumeSliderH, theme.progressBarFillColor);
            int volThumbX = fsVolumeSliderX + filledVolume - 2, volThumbY = fsVolumeSliderY - 2;
            guiGraphics.m_280509_(volThumbX, volThumbY, volThumbX + 4, volThumbY + fsVolumeSliderH + 4, theme.progressBarThumbColor);
            guiGraphics.m_280637_(volThumbX, volThumbY, 4, fsVolumeSliderH + 4, theme.progressBarThumbOutlineColor);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }

        // Same priority as the embedded tooltips, except the last one offers exiting fullscreen.
        if (isInside(mouseX, mouseY, fsPlayX, fsPlayY, fsPlayW, fsPlayH))
            guiGraphics.m_280557_(font, Component.m_237115_(state == MediaEngine.PlayerState.ENDED ? "guide.video.replay" : state == MediaEngine.PlayerState.PLAYING ? "guide.video.pause" : "guide.video.play"), mouseX, mouseY);
        else if (isInside(mouseX, mouseY, fsResetX, fsResetY, fsResetW, fsResetH))
            guiGraphics.m_280557_(font, Component.m_237115_("guide.video.stop"), mouseX, mouseY);
        else if (isInside(mouseX, mouseY, fsVolumeX, fsVolumeY, fsVolumeW, fsVolumeH))
            guiGraphics.m_280557_(font, Component.m_237110_("guide.video.volume", (int)(volume*100)), mouseX, mouseY);
        else if (isInside(mouseX, mouseY, fsFullscreenX, fsFullscreenY, fsFullscreenW, fsFullscreenH))
            guiGraphics.m_280557_(font, Component.m_237115_("guide.video.exit_fullscreen"), mouseX, mouseY);
    }

    /**
     * Tests run in a fixed order: volume slider, progress bar, buttons, then the whole video area.
     * The first match returns, so a click on a control never also toggles play/pause. Every bound
     * used is the one stored by the last render in the current mode.
     */
    public void onClick(double mouseX, double mouseY) {
        // A broken video still answers its fullscreen controls, so fullscreen can be left.
        if (broken && !fullscreen) return;

        // The slider only accepts clicks while the last render showed it, because
        // volumeSliderHover comes from the fade timer.
        if (!fullscreen && volumeSliderHover && isInside(mouseX, mouseY, volumeSliderX, volumeSliderY, volumeSliderWidth, volumeSliderHeight)) {
            float ratio = (float)(mouseX - volumeSliderX) / volumeSliderWidth;
            ratio = Math.max(0, Math.min(1, ratio));
            // Snaps to steps of 0.05. Example: ratio 0.43 gives round(8.6) = 9 and volume 0.45.
            volume = Math.round(ratio * 20) / 20.0f;
            engine.setVolume(volume);
            return;
        }
        if (fullscreen && fsVolumeSliderHover && isInside(mouseX, mouseY, fsVolumeSliderX, fsVolumeSliderY, fsVolumeSliderW, fsVolumeSliderH)) {
            float ratio = (float)(mouseX - fsVolumeSliderX) / fsVolumeSliderW;
            ratio = Math.max(0, Math.min(1, ratio));
            volume = Math.round(ratio * 20) / 20.0f;
            engine.setVolume(volume);
            return;
        }

        // Uses the same conditions render used to draw the bar, so bounds from an earlier layout
        // are ignored while the bar is hidden.
        if (!fullscreen && engine.getDurationMs() > 0 && engine.getState() != MediaEngine.PlayerState.ENDED &&
                isInside(mouseX, mouseY, progressBarX, progressBarY, progressBarWidth, progressBarHeight)) {
            // isInside keeps mouseX within the bar, edges included, so ratio stays in 0..1.
            // Example: 95 pixels into a 190-pixel bar seeks to half the duration.
            float ratio = (float)(mouseX - progressBarX)/progressBarWidth;
            long targetMs = (long)(ratio * engine.getDurationMs());
            engine.seekTo(targetMs);
            return;
        }

        if (fullscreen && engine.getDurationMs() > 0 && engine.getState() != MediaEngine.PlayerState.ENDED &&
                isInside(mouseX, mouseY, fsProgressX, fsProgressY, fsProgressW, fsProgressH)) {
            float ratio = (float)(mouseX - fsProgressX)/fsProgressW;
            long targetMs = (long)(ratio * engine.getDurationMs());
            engine.seekTo(targetMs);
            return;
        }

        if (!fullscreen && isInside(mouseX, mouseY, playPauseX, playPauseY, playPauseW, playPauseH)) { handlePlayPause(); return; }
        if (!fullscreen && isInside(mouseX, mouseY, resetX, resetY, resetW, resetH)) { reset(); return; }
        // Mute toggle: any level above 0.01 becomes 0, anything else becomes 1.0, so a previous
        // partial level is not kept.
        if (!fullscreen && isInside(mouseX, mouseY, volumeX, volumeY, volumeW, volumeH)) { volume = (volume > 0.01) ? 0.0f : 1.0f; engine.setVolume(volume); return; }
        if (!fullscreen && isInside(mouseX, mouseY, fullscreenX, fullscreenY, fullscreenW, fullscreenH)) { enterFullscreen(); return; }
        if (fullscreen && isInside(mouseX, mouseY, fsPlayX, fsPlayY, fsPlayW, fsPlayH)) { handlePlayPause(); return; }
        // Unlike reset(), this stops playback but stays in fullscreen and leaves broken and
        // lastTextureId unchanged.
        if (fullscreen && isInside(mouseX, mouseY, fsResetX, fsResetY, fsResetW, fsResetH)) { restoreBackgroundMusic(); engine.stopCurrent(); started = false; return; }
        if (fullscreen && isInside(mouseX, mouseY, fsVolumeX, fsVolumeY, fsVolumeW, fsVolumeH)) { volume = (volume > 0.01) ? 0.0f : 1.0f; engine.setVolume(volume); return; }
        if (fullscreen && isInside(mouseX, mouseY, fsFullscreenX, fsFullscreenY, fsFullscreenW, fsFullscreenH)) { exitFullscreen(); return; }

        // Click anywhere on video area to play/pause
        if (!fullscreen && mouseX >= actualX && mouseX <= actualX + actualWidth && mouseY >= actualY && mouseY <= actualY + actualHeight) {
            // Embedded buttons lie inside this rectangle, which is why they are tested first.
            handlePlayPause();
        }
    }

    /**
     * Before the first play, or after reset or stop cleared started, this starts playback.
     * Otherwise it pauses while playing, replays after the end, and resumes in any other state.
     */
    private void handlePlayPause() {
        if (!started) {
            play();
        } else {
            MediaEngine.PlayerState state = engine.getState();
            // A replay goes through play(), which sets the volume back to 100%.
            if (state == MediaEngine.PlayerState.PLAYING) engine.pause();
            else if (state == MediaEngine.PlayerState.ENDED) play(); // restart from beginning
            else engine.resume();
        }
    }

    /**
     * Same routing as onClick; the fullscreen flag, not this entry point, decides which controls
     * are tested.
     */
    public void onFullscreenClick(double mouseX, double mouseY) {
        onClick(mouseX, mouseY);
    }

    /**
     * Both edges are inclusive, so width w covers w + 1 columns. Example: x = 10 and w = 18 accept
     * 10 through 28.
     */
    private boolean isInside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private void drawIcon(GuiGraphics guiGraphics, ResourceLocation icon, int x, int y, int size) {
        // Blending is enabled so transparent icon pixels show the panel behind them; it is not
        // turned off afterwards.
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, icon);
        // Linear filtering smooths icons drawn at 18 or 24 px; the icon is bound first so the filter
        // is set on it. Nearest is set again afterwards.
        Minecraft.m_91087_().m_91097_().m_174784_(icon);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        guiGraphics.m_280163_(icon, x, y, 0, 0, size, size, size, size);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
    }

    /**
     * These forward straight to the engine and do not change started or the music flags.
     */
    public void pause() { engine.pause(); }
    public void resume() { engine.resume(); }

    /**
     * Stops playback and restores music but leaves started, broken and fullscreen as they are,
     * unlike reset().
     */
    public void release() {
        restoreBackgroundMusic();
        engine.stopCurrent();
    }

    /**
     * Whole seconds are split into minutes and seconds, with no hours field. Example: 125000 ms
     * gives 2:05 and 3725000 ms gives 62:05.
     */
    private String formatTime(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d", s/60, s%60);
    }

    public String getVideoUrl() { return videoUrl; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }

    // ===== Frame drawing helpers =====
    private void drawFrame(GuiGraphics guiGraphics, int x, int y, int width, int height, Theme theme) {
        // Draws two 1-pixel rings outside the content: the outer one 2 pixels out, the inner one 1
        // pixel out. Example: x = 10 and width 100 put the outer ring from 8 to 114.
        int outerX = x - 2, outerY = y - 2, outerW = width + 4, outerH = height + 4;
        guiGraphics.m_280509_(outerX, outerY, outerX + outerW, outerY + 1, theme.mediaFrameOuterColor);
        guiGraphics.m_280509_(outerX, outerY + outerH - 1, outerX + outerW, outerY + outerH, theme.mediaFrameOuterColor);
        guiGraphics.m_280509_(outerX, outerY, outerX + 1, outerY + outerH, theme.mediaFrameOuterColor);
        guiGraphics.m_280509_(outerX + outerW - 1, outerY, outerX + outerW, outerY + outerH, theme.mediaFrameOuterColor);
        int innerX = x - 1, innerY = y - 1, innerW = width + 2, innerH = height + 2;
        guiGraphics.m_280509_(innerX, innerY, innerX + innerW, innerY + 1, theme.mediaFrameInnerColor);
        guiGraphics.m_280509_(innerX, innerY + innerH - 1, innerX + innerW, innerY + innerH, theme.mediaFrameInnerColor);
        guiGraphics.m_280509_(innerX, innerY, innerX + 1, innerY + innerH, theme.mediaFrameInnerColor);
        guiGraphics.m_280509_(innerX + innerW - 1, innerY, innerX + innerW, innerY + innerH, theme.mediaFrameInnerColor);
    }

    public void enterFullscreen() {
        // Starts playback when nothing has started, so opening fullscreen from an idle embed also
        // plays it. If play() fails, fullscreen stays on and onClick still accepts the exit
        // button.
        if (fullscreen) return;
        fullscreen = true;
        if (!started) play();
    }

    /**
     * Only switches layout. Playback keeps running, and the next render draws the embedded view
     * again.
     */
    public void exitFullscreen() {
        fullscreen = false;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
