/*
 * Exercises video through MediaEngine and MediaEmbed, and the media download cache, on the stub
 * host. Setup boots the host in a temporary folder. It then polls JavaCVBridge up to 600 times at
 * 100 ms, about a minute, because its libraries load on another thread. The helper until() stands
 * in for the embed's frame loop: it calls renderTick() every 20 ms until a condition holds or 250
 * rounds (5 s) pass. Only the first test carries an order, which makes it run before the unordered
 * ones, so it creates the first engine and the video_0 texture it checks.
 */
package com.evtano.mods.guide.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtano.mods.guide.media.MediaEngine.PlayerState;
import com.evtano.mods.guide.media.decoder.JavaCVBridge;
import com.evtano.mods.guide.media.source.VideoSource;
import com.evtano.mods.guide.media.utils.MediaDownloadManager;
import com.evtano.mods.guide.media.video.MediaEmbed;
import com.mojang.blaze3d.platform.NativeImage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubhost.Host;

/** Video on JavaCV: a local file plays, pauses, seeks and ends; a URL is downloaded once. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuideVideoTest {
    static Path game, video;
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        game = Files.createTempDirectory("guide-video");
        host = Host.boot(game, null);
        // intro.mp4 in the guide book; the first test expects it to be 64 × 48 and 1000 ms long.
        video = game.resolve("config/guide/books/guide/videos/intro.mp4");
        // The JavaCV jars unpack and load on a thread of their own.
        for (int i = 0; i < 600 && !JavaCVBridge.isInitialized(); i++) Thread.sleep(100);
        // Setup fails here if JavaCV did not load within the wait.
        assertTrue(JavaCVBridge.isInitialized());
    }

    @AfterAll
    static void quit() throws Exception {
        host.run("quit");
    }

    /** Renders (as the embed does every frame) until the condition holds, for at most 5 s. */
    static void until(MediaEngine engine, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            engine.renderTick();
            Thread.sleep(20);
        }
        // One last render before the check, which fails with the engine's state and time so a
        // timeout shows where playback stopped.
        engine.renderTick();
        assertTrue(done.getAsBoolean(), () -> engine.getState() + " at " + engine.getCurrentTimeMs() + " ms");
    }

    @Test
    @Order(1)
    void localVideoPlaysPausesSeeksAndEnds() throws Exception {
        MediaEngine engine = new MediaEngine();
        engine.play(new VideoSource(video.toFile()));
        assertEquals(PlayerState.PLAYING, engine.getState());
        // Waits for at least 300 ms of playback and a texture id other than -1, the value the
        // engine reports with no picture.
        until(engine, () -> engine.getCurrentTimeMs() >= 300 && engine.getVideoTextureId() != -1);
        // Width, height and duration go into one string, so a mismatch shows all three at once.
        assertEquals("64x48 1000", engine.getVideoWidth() + "x" + engine.getVideoHeight() + " " + engine.getDurationMs());
        // The first engine of the JVM draws into video_0.
        DynamicTexture texture = (DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(new ResourceLocation("guide", "dynamic/video_0"));
        // The registered texture holds a frame of the video's size, and its id is the one the
        // engine reports.
        NativeImage frame = texture.m_117991_();
        assertEquals("64x48", frame.m_84982_() + "x" + frame.m_85084_());
        assertEquals(engine.getVideoTextureId(), texture.m_117963_());

        engine.pause();
        // The short wait lets the pause take hold before the time is read; 300 ms later the time
        // must not have moved.
        Thread.sleep(100);
        long at = engine.getCurrentTimeMs();
        Thread.sleep(300);
        assertEquals(PlayerState.PAUSED, engine.getState());
        assertEquals(at, engine.getCurrentTimeMs(), "the clock stands while paused");
        // Seeking to 800 ms while paused must move the clock there through until()'s render ticks
        // and leave the state PAUSED.
        engine.seekTo(800);
        until(engine, () -> engine.getCurrentTimeMs() >= 800);
        assertEquals(PlayerState.PAUSED, engine.getState(), "a seek keeps the pause");

        // Resumed from 800 ms, the video runs to its end and the clock stops at the 1000 ms
        // duration.
        engine.resume();
        until(engine, () -> engine.getState() == PlayerState.ENDED);
        assertEquals(1000, engine.getCurrentTimeMs());
        // Stopping returns the engine to IDLE and drops its texture id back to -1.
        engine.stopCurrent();
        assertEquals(PlayerState.IDLE, engine.getState());
        assertEquals(-1, engine.getVideoTextureId());
    }

    @Test
    void missingFileEndsWithoutAPicture() throws Exception {
        // play() does not throw for a file that does not exist: the engine reaches ENDED and never
        // gets a texture.
        MediaEngine engine = new MediaEngine();
        engine.play(new VideoSource(new File(game.toFile(), "missing.mp4")));
        until(engine, () -> engine.getState() == PlayerState.ENDED);
        assertEquals(-1, engine.getVideoTextureId());
    }

    @Test
    void brokenVideoInFullscreenStillLeavesIt() throws Exception {
        MediaEmbed embed = new MediaEmbed("guide", "", "videos/missing.mp4");
        embed.enterFullscreen(); // play() finds no file and marks the video broken
        Minecraft mc = Minecraft.m_91087_();
        // One render on a 640 × 360 canvas comes before the click, which must still hit the exit
        // button at (610, 340) although the video is broken.
        embed.render(new GuiGraphics(mc, 640, 360), mc.f_91062_, 0, 0);
        embed.onClick(610, 340); // the exit-fullscreen button at the bar's right end
        assertFalse(embed.isFullscreen());
    }

    @Test
    void urlIsDownloadedOnceIntoTheCache() throws Exception {
        byte[] body = Files.readAllBytes(video);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; the handler counts requests and answers 200
        // with the whole video as its body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/intro.mp4", x -> {
            hits.incrementAndGet();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/intro.mp4";
            // Two fetches of the same URL give the same path from a single request, so the second
            // comes from the cache.
            Path first = MediaDownloadManager.getMediaAsync(url, MediaType.VIDEO).get(10, TimeUnit.SECONDS);
            Path again = MediaDownloadManager.getMediaAsync(url, MediaType.VIDEO).get(10, TimeUnit.SECONDS);
            assertEquals(first, again);
            assertEquals(1, hits.get());
            // toRealPath resolves links in the temp folder's path before the prefix comparison;
            // the cached file keeps the .mp4 ending.
            assertTrue(first.startsWith(game.toRealPath().resolve("config/guide/cache/media")) && first.toString().endsWith(".mp4"), first.toString());
            assertArrayEquals(body, Files.readAllBytes(first));
            // "/none.mp4" does not start with the one context path "/intro.mp4", so the server
            // answers 404 and get() throws ExecutionException from the failed future.
            assertThrows(ExecutionException.class, () -> MediaDownloadManager.getMediaAsync(url.replace("intro", "none"), MediaType.VIDEO).get(10, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, stopping the server at once and freeing the port.
            server.stop(0);
        }
    }
}
