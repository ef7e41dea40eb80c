/*
 * Routes guide-book audio requests to the game's sound system. A sound path containing a colon is
 * treated as a registered sound event; any other path names an OGG file under the config
 * guide/books/<namespace>/sounds folder. Background music and page effects each keep their current
 * instance in static fields, so starting a page effect stops the background music first, and
 * stopPageSound replays the remembered background pair. Disk files are decoded by an OGG stream
 * class looked up by reflection from two candidate names, and the background variant reopens its
 * file at end of stream to loop. The tickable instances check f_91080_ and m_120403_ on each tick
 * to release themselves and clear the shared state.
 */
package com.evtano.mods.guide.media.audio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plays background music and page sound effects, either as vanilla sound events or as OGG files
 * streamed from the guide book folders on disk.
 */
@OnlyIn(Dist.CLIENT)
public class GuideSoundManager {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Root of every book folder. Both play methods look in <namespace>/sounds under it, and
     * loadBgMusicFromConfig reads <namespace>/book.json; for example, namespace "demo" with path
     * "theme" resolves to config/guide/books/demo/sounds/theme.ogg.
     */
    private static final Path BOOKS_DIR = FMLPaths.CONFIGDIR.get()
        .resolve("guide")
        .resolve("books");

    /**
     * Static state shared by every call. At most one background track and one page effect of each
     * kind (disk or vanilla) are held at a time.
     */
    private static String lastNamespace = "";
    /**
     * This pair is replayed by toggleMusic, stopPageSound and RepeatingTrack's tick. It is stored
     * before the disk file is checked, so a request naming a missing file is still remembered.
     */
    private static String lastSoundPath = "";
    /**
     * Absolute path of the file behind currentTrack, used as its identity so a repeated request
     * for the same file keeps the running track; stopBackgroundMusic clears it together with
     * currentTrack.
     */
    private static String currentPlayingDiskPath = "";

    /**
     * Set only by the colon-style branch of playPageSound, and reset to empty by every
     * stopPageSoundDirect call.
     */
    private static String currentPageSoundPath = "";
    private static SoundInstance currentPageSound = null;
    private static RepeatingTrack currentTrack = null;
    private static SoundInstance currentVanillaTrack = null;
    private static SoundInstance currentVanillaPageTrack = null;

    /**
     * Public and mutable; changing it directly instead of through toggleMusic leaves a running
     * track playing and only affects later play and resume checks.
     */
    public static boolean isMusicEnabled = true;

    /**
     * An empty soundPath falls back to the book's bg_music entry, and the resolved value picks the
     * vanilla branch or the disk branch by whether it contains a colon.
     */
    public static void playBackgroundMusic(String namespace, String soundPath) {
        if (soundPath.isEmpty()) {
            // Returns an empty string when the book has no usable entry, so the check below ends
            // the call.
            soundPath = loadBgMusicFromConfig(namespace);
        }

        if (soundPath.isEmpty() || !isMusicEnabled) {
            return;
        }

        lastNamespace = namespace;
        lastSoundPath = soundPath;

        try {
            // ────────────────────────────────────────────────────────────────────────────────────
            // VANILLA RESOURCE PASS-THROUGH (e.g. "minecraft:music.creative").
            // Plays the sound event directly without checking the local guide disk folder.
            // ────────────────────────────────────────────────────────────────────────────────────
            if (soundPath.contains(":")) {
                // The vanilla branch has no same-track check, so repeating the same request stops
                // and restarts the event.
                stopBackgroundMusic();
                // When m_135820_ yields null, the earlier music has already been stopped and
                // nothing replaces it.
                ResourceLocation vanillaLoc = ResourceLocation.m_135820_(soundPath);
                if (vanillaLoc != null) {
                    SoundEvent soundEvent = SoundEvent.m_262824_(vanillaLoc);
                    currentVanillaTrack = SimpleSoundInstance.m_119755_(
                        soundEvent,
                        1.0f,
                        0.4f
                    );
                    // isBackgroundMusicPlaying looks only at currentTrack, so it reports false
                    // while this vanilla track is held.
                    Minecraft.m_91087_().m_91106_().m_120367_(currentVanillaTrack);
                }
                return;
            }

            // ────────────────────────────────────────────────────────────────────────────────────
            // PACKAGED DISK PATH MODE (e.g. "my_song_name.ogg" on disk).
            // ────────────────────────────────────────────────────────────────────────────────────
            String cleanName = soundPath.endsWith(".ogg") ? soundPath : soundPath + ".ogg";
            // The name gets ".ogg" appended unless it already ends with it: "theme" becomes
            // "theme.ogg", and "theme.ogg" stays unchanged.
            Path targetFile = BOOKS_DIR.resolve(namespace)
                .resolve("sounds")
                .resolve(cleanName);

            // The absolute string is what gets compared with currentPlayingDiskPath below.
            String targetFileString = targetFile.toAbsolutePath().toString();

            // This check comes before any stop call, so a missing file leaves whatever music is
            // already playing untouched.
            if (!Files.exists(targetFile)) {
                LOGGER.warn(
                    "[Guide-Audio] Background file not found on disk: {}",
                    targetFile.toAbsolutePath()
                );
                return;
            }

            // If the same file is already held, the call returns and the running track continues
            // without restarting.
            if (
                currentTrack != null && targetFileString.equals(currentPlayingDiskPath)
            ) return;

            stopBackgroundMusic();
            Minecraft.m_91087_().m_91397_().m_120186_();

            // Any registered event serves as carrier; the audio itself is streamed from the file.
            SoundEvent baseEvent = SoundEvents.f_12145_;
            // currentTrack is assigned before the instance is handed to m_120367_, so the
            // currentTrack == this checks in its tick hold from the first tick.
            currentTrack = new RepeatingTrack(baseEvent, targetFile);
            currentPlayingDiskPath = targetFileString;

            Minecraft.m_91087_().m_91106_().m_120367_(currentTrack);
            LOGGER.info(
                "[Guide-Audio] Successfully initialized track from disk: {}",
                targetFile.getFileName()
            );
        } catch (Exception e) {
            // Exceptions are logged, not rethrown, so callers never see a failure.
            LOGGER.error("[Guide-Audio] Critical failure initializing background stream", e);
        }
    }

    /**
     * Returns an empty string for a missing book.json, a missing bg_music key, or any parse or
     * conversion error. For example, {"bg_music": "minecraft:music.creative"} yields that string,
     * which then takes the vanilla branch.
     */
    private static String loadBgMusicFromConfig(String namespace) {
        try {
            Path bookJson = BOOKS_DIR.resolve(namespace).resolve("book.json");
            if (!Files.exists(bookJson)) return "";
            String content = Files.readString(bookJson);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            if (!json.has("bg_music")) {
                return "";
            }
            return json.get("bg_music").getAsString();
        } catch (Exception e) {
            LOGGER.warn(
                "[Guide-Audio] Failed to load bg_music from config for namespace: {}",
                namespace,
                e
            );
            return "";
        }
    }

    /**
     * Stops background music and any earlier effect before checking the new path, so a missing
     * file leaves silence until stopPageSound resumes the music.
     */
    public static void playPageSound(String bookNamespace, String soundPath) {
        if (soundPath.isEmpty()) return;

        try {
            stopBackgroundMusic();
            // Uses the direct variant so the background pair just stopped is not replayed
            // immediately.
            stopPageSoundDirect();

            // ────────────────────────────────────────────────────────────────────────────────────
            // VANILLA RESOURCE PASS-THROUGH.
            // ────────────────────────────────────────────────────────────────────────────────────
            if (soundPath.contains(":")) {
                ResourceLocation vanillaLoc = ResourceLocation.m_135820_(soundPath);
                if (vanillaLoc != null) {
                    SoundEvent soundEvent = SoundEvent.m_262824_(vanillaLoc);
                    currentVanillaPageTrack = SimpleSoundInstance.m_119752_(
                        soundEvent,
                        1.0f
                    );
                    // Only this branch records the path, so getCurrentPageSoundPath stays empty
                    // for disk effects.
                    currentPageSoundPath = soundPath;
                    Minecraft.m_91087_().m_91106_().m_120367_(
                        currentVanillaPageTrack
                    );
                    LOGGER.info(
                        "[Guide-Audio] Playing vanilla sound: {}",
                        soundPath
                    );
                }
                return;
            }

            // ────────────────────────────────────────────────────────────────────────────────────
            // PACKAGED DISK PATH PASS-THROUGH.
            // ────────────────────────────────────────────────────────────────────────────────────
            String cleanName = soundPath.endsWith(".ogg") ? soundPath : soundPath + ".ogg";
            Path targetFile = BOOKS_DIR.resolve(bookNamespace)
                .resolve("sounds")
                .resolve(cleanName);

            if (!Files.exists(targetFile)) {
                LOGGER.warn(
                    "[Guide-Audio] Page effect file not found on disk: {}",
                    targetFile.toAbsolutePath()
                );
                return;
            }

            // A random UUID gives each effect its own location, which m_6775_ uses for both the
            // event set and the Sound it builds.
            ResourceLocation effectLoc = new ResourceLocation(
                "guide",
                "effect_" + UUID.randomUUID()
            );

            SoundEvent baseEvent = SoundEvents.f_12145_;

            // The anonymous instance captures targetFile and effectLoc, and plays under
            // SoundSource.MASTER rather than MUSIC.
            currentPageSound = new AbstractTickableSoundInstance(
                baseEvent,
                SoundSource.MASTER,
                SoundInstance.m_235150_()
            ) {
                // Counts ticks since the instance started, for the grace period in m_7788_.
                private int activeTicks = 0;

                @Override
                public boolean m_7775_() {
                    return false;
                }

                @Override
                public boolean m_7796_() {
                    return true;
                }

                @Override
                public float m_7769_() {
                    return 0.7f;
                }

                @Override
                public CompletableFuture<AudioStream> getStream(
                    SoundBufferLibrary buffers,
                    Sound s,
                    boolean loop
                ) {
                    // Opens and decodes the file on the executor from Util.m_183991_; every
                    // failure is logged and completes the future with null.
                    return CompletableFuture.supplyAsync(
                        () -> {
                            try {
                                InputStream fileStream = Files.newInputStream(
                                    targetFile
                                );
                                // Tries the two class names in order, and the first one that loads
                                // is used.
                                Class<?> oggClass = null;
                                String[] oggClassNames = {
                                    "net.minecraft.client.sounds.OggAudioStream",
                                    "com.mojang.blaze3d.audio.OggAudioStream"
                                };
                                for (String className : oggClassNames) {
                                    try {
                                        oggClass = Class.forName(className);
                                        break;
                                    } catch (ClassNotFoundException ignored) {}
                                }
                                // With no decoder class available, the opened file stream is
                                // closed here because nothing else would own it.
                                if (oggClass == null) {
                                    fileStream.close();
                                    return null;
                                }
                                Constructor<?> constructor = oggClass.getConstructor(
                                    InputStream.class
                                );
                                // On success the decoder owns fileStream. On failure the stream is
                                // closed and the error rethrown to the outer catch, which logs it
                                // and yields null.
                                try {
                                    return (AudioStream) constructor.newInstance(
                                        fileStream
                                    );
                                } catch (Exception ex) {
                                    fileStream.close();
                                    throw ex;
                                }
                            } catch (Exception ex) {
                                LOGGER.error(
                                    "[Guide-Audio] Reflection error initializing page OGG stream",
                                    ex
                                );
                                return null;
                            }
                        },
                        Util.m_183991_()
                    );
                }

                @Override
                public WeighedSoundEvents m_6775_(SoundManager manager) {
                    // Stores a Sound named after effectLoc in f_119570_. getStream ignores its
                    // Sound argument and reads targetFile directly.
                    WeighedSoundEvents events = new WeighedSoundEvents(
                        effectLoc,
                        null
                    );
                    this.f_119570_ = new Sound(
                        effectLoc.toString(),
                        ConstantFloat.m_146458_(1.0f),
                        ConstantFloat.m_146458_(1.0f),
                        1,
                        Sound.Type.SOUND_EVENT,
                        true,
                        false,
                        16
                    );
                    return events;
                }

                @Override
                public void m_7788_() {
                    activeTicks++;
                    // Unlike RepeatingTrack's tick, this one never resumes background music; it
                    // only releases the effect and clears the page state.
                    if (Minecraft.m_91087_().f_91080_ == null) {
                        this.m_119609_();
                        GuideSoundManager.stopPageSoundDirect();
                        return;
                    }
                    // The 20-tick grace period keeps an effect that has not started yet from being
                    // taken as finished.
                    if (
                        activeTicks > 20 &&
                        !Minecraft.m_91087_()
                            .m_91106_()
                            .m_120403_(this)
                    ) {
                        this.m_119609_();
                        GuideSoundManager.stopPageSoundDirect();
                    }
                }
            };

            // The instance is handed over only after it is fully built and stored in
            // currentPageSound.
            Minecraft.m_91087_().m_91106_().m_120367_(currentPageSound);
        } catch (Exception e) {
            LOGGER.error(
                "[Guide-Audio] Failure playing page sound stream",
                e
            );
        }
    }

    /**
     * Reports whether a disk track is held, not whether anything is audible, and ignores
     * currentVanillaTrack.
     */
    public static boolean isBackgroundMusicPlaying() {
        return currentTrack != null;
    }

    /**
     * This is a no-op when no track is held. A failure in the stop call is ignored, and the
     * state is cleared anyway so the next play starts fresh.
     */
    public static void stopBackgroundMusic() {
        // Each held instance is passed to m_120399_, and the field is nulled even if that call
        // throws.
        if (currentTrack != null) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(currentTrack);
            } catch (Exception ignored) {}
            currentTrack = null;
            currentPlayingDiskPath = "";
        }
        if (currentVanillaTrack != null) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(currentVanillaTrack);
            } catch (Exception ignored) {}
            currentVanillaTrack = null;
        }
    }

    /**
     * Turning music back on replays the last remembered pair, if there is one. Turning it off
     * stops the background track.
     */
    public static void toggleMusic() {
        // Turning music on with nothing remembered only flips the flag.
        isMusicEnabled = !isMusicEnabled;
        if (isMusicEnabled) {
            if (!lastNamespace.isEmpty() && !lastSoundPath.isEmpty()) {
                playBackgroundMusic(lastNamespace, lastSoundPath);
            }
        } else {
            stopBackgroundMusic();
        }
    }

    /**
     * Unlike stopPageSoundDirect, this resumes music when it is enabled and a pair is remembered.
     * It goes through playBackgroundMusic, so a disk track for the same file that is still held is
     * kept rather than restarted.
     */
    public static void stopPageSound() {
        stopPageSoundDirect();
        if (isMusicEnabled && !lastNamespace.isEmpty() && !lastSoundPath.isEmpty()) {
            playBackgroundMusic(lastNamespace, lastSoundPath);
        }
    }

    /**
     * Called from both tick handlers as well as by callers; with nothing held it only resets
     * currentPageSoundPath.
     */
    public static void stopPageSoundDirect() {
        if (currentPageSound != null) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(currentPageSound);
            } catch (Exception ignored) {}
            currentPageSound = null;
        }
        if (currentVanillaPageTrack != null) {
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(currentVanillaPageTrack);
            } catch (Exception ignored) {}
            currentVanillaPageTrack = null;
        }
        currentPageSoundPath = "";
    }

    /**
     * Asks m_120403_ about each held effect and returns true if either answers true; with both
     * fields null it returns false without calling anything.
     */
    public static boolean isPageSoundPlaying() {
        if (currentPageSound != null && Minecraft.m_91087_().m_91106_().m_120403_(currentPageSound)) {
            return true;
        }
        if (currentVanillaPageTrack != null && Minecraft.m_91087_().m_91106_().m_120403_(currentVanillaPageTrack)) {
            return true;
        }
        return false;
    }

    /**
     * Empty unless a colon-style effect was the last one started and has not been stopped.
     */
    public static String getCurrentPageSoundPath() {
        return currentPageSoundPath;
    }

    /**
     * Disk-backed music instance; playBackgroundMusic keeps the active one in currentTrack.
     */
    private static class RepeatingTrack extends AbstractTickableSoundInstance {
        private final Path diskFilePath;

        protected RepeatingTrack(SoundEvent soundEvent, Path diskFilePath) {
            // Plays in the music category
            super(soundEvent, SoundSource.MUSIC, SoundInstance.m_235150_());
            this.diskFilePath = diskFilePath;

            this.f_119578_ = true; // Looping
            this.f_119579_ = 0; // No delay between loops
            this.f_119573_ = 0.4f; // Volume
            this.f_119574_ = 1.0f;
            this.f_119582_ = true; // Relative to the listener, not positional
        }

        @Override
        public boolean m_7775_() {
            return true;
        }

        @Override
        public boolean m_7796_() {
            return true;
        }

        /**
         * Returns the same 0.4f stored in f_119573_ by the constructor.
         */
        @Override
        public float m_7769_() {
            return 0.4f;
        }

        @Override
        public CompletableFuture<AudioStream> getStream(
            SoundBufferLibrary buffers,
            Sound sound,
            boolean loop
        ) {
            // Ignores its three arguments; the audio comes only from diskFilePath, opened on the
            // Util.m_183991_ executor.
            return CompletableFuture.supplyAsync(
                () -> {
                    try {
                        if (diskFilePath == null) return null;

                        // Audio stream wrapper that reopens the file on end of stream to loop
                        return new AudioStream() {
                            // Both fields are initialised when the anonymous stream is built
                            // inside the lambda, so an open or decoder failure here lands in the
                            // outer catch and the future completes with null.
                            private InputStream fileStream = Files.newInputStream(
                                diskFilePath
                            );
                            // Stays null when neither OGG class loads; m_6206_ then uses the
                            // fallback format and m_7118_ returns empty buffers.
                            private AudioStream decoder = createDecoder(
                                fileStream
                            );

                            // Uses the same two-name lookup as the page effect.
                            private AudioStream createDecoder(
                                InputStream is
                            ) throws Exception {
                                Class<?> oggClass = null;
                                String[] oggClassNames = {
                                    "net.minecraft.client.sounds.OggAudioStream",
                                    "com.mojang.blaze3d.audio.OggAudioStream"
                                };
                                for (String className : oggClassNames) {
                                    try {
                                        oggClass = Class.forName(className);
                                        break;
                                    } catch (ClassNotFoundException ignored) {}
                                }
                                // Here the stream is not closed; it stays in fileStream and is
                                // closed by close().
                                if (oggClass == null) return null;
                                Constructor<?> constructor =
                                    oggClass.getConstructor(InputStream.class);
                                try {
                                    return (AudioStream) constructor.newInstance(
                                        is
                                    );
                                } catch (Exception ex) {
                                    is.close();
                                    throw ex;
                                }
                            }

                            @Override
                            public AudioFormat m_6206_() {
                                if (decoder != null) return decoder.m_6206_();
                                // javax.sound fallback of 44100 Hz, 16-bit, 2 channels, signed,
                                // little-endian, used only when decoder is null.
                                return new AudioFormat(
                                    44100.0f,
                                    16,
                                    2,
                                    true,
                                    false
                                );
                            }

                            @Override
                            public ByteBuffer m_7118_(int size)
                                throws IOException {
                                // A zero-length buffer is returned in place of data while there is
                                // no decoder.
                                if (decoder == null) return ByteBuffer.allocate(
                                    0
                                );

                                ByteBuffer buf = decoder.m_7118_(size);

                                // At end of stream (null or empty buffer), close the decoder,
                                // reopen the file with a fresh one and start again from the
                                // beginning.
                                if (buf == null || !buf.hasRemaining()) {
                                    try {
                                        // decoder is nulled right after closing, so if reopening
                                        // throws, this read and every later one return empty
                                        // buffers instead of reading a closed decoder.
                                        decoder.close();
                                        decoder = null;
                                        fileStream.close();
                                        fileStream = Files.newInputStream(
                                            diskFilePath
                                        );
                                        decoder = createDecoder(fileStream);

                                        // Fill this buffer from the restarted stream
                                        if (decoder != null) {
                                            // Reading again at once lets the call that hit the end
                                            // return data from the restart. A file that decodes to
                                            // no bytes returns an empty buffer, and the next call
                                            // repeats the reopen.
                                            buf = decoder.m_7118_(size);
                                        }
                                    } catch (Exception e) {
                                        return ByteBuffer.allocate(0);
                                    }
                                }
                                return buf;
                            }

                            @Override
                            public void close() throws IOException {
                                // Closes the decoder first, then the file stream, guarding each
                                // against null.
                                if (decoder != null) decoder.close();
                                if (fileStream != null) fileStream.close();
                            }
                        };
                    } catch (Exception e) {
                        LOGGER.error(
                            "[Guide-Audio] Failed to initialize OGG stream handler",
                            e
                        );
                        return null;
                    }
                },
                Util.m_183991_()
            );
        }

        /**
         * Tick counter for the 20-tick grace period in m_7788_.
         */
        private int activeTicks = 0;

        @Override
        public void m_7788_() {
            activeTicks++;
            // When f_91080_ is null the track ends and is released, so the next play starts it
            // again; any page effect is cleared with it.
            if (Minecraft.m_91087_().f_91080_ == null) {
                this.m_119609_();
                // The identity check stops an older track's late tick from releasing a newer
                // currentTrack.
                if (currentTrack == this) stopBackgroundMusic();
                stopPageSoundDirect();
                return;
            }

            // Wait 20 ticks (1 second) before checking whether the track is still active,
            // so a track that has not started yet is not taken as stopped.
            if (
                activeTicks > 20 &&
                !Minecraft.m_91087_()
                    .m_91106_()
                    .m_120403_(this)
            ) {
                this.m_119609_();
                // Same guard as above, so only the held track clears the shared state.
                if (currentTrack == this) stopBackgroundMusic();
                stopPageSoundDirect();

                // Resume background music if it is enabled.
                if (
                    GuideSoundManager.isMusicEnabled &&
                    !GuideSoundManager.lastNamespace.isEmpty() &&
                    !GuideSoundManager.lastSoundPath.isEmpty()
                ) {
                    // currentTrack was just cleared, so the same-file check in playBackgroundMusic
                    // does not return early and a fresh RepeatingTrack starts.
                    GuideSoundManager.playBackgroundMusic(
                        GuideSoundManager.lastNamespace,
                        GuideSoundManager.lastSoundPath
                    );
                }
            }
        }
    }
}
