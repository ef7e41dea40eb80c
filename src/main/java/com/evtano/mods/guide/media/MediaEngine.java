package com.evtano.mods.guide.media;

import com.evtano.mods.guide.media.decoder.JavaCVBridge;
import com.evtano.mods.guide.media.source.VideoSource;
import com.evtano.mods.guide.util.GuideRl;
import com.evtano.mods.guide.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plays one video at a time. Each play() starts a decode thread that reads the file through
 * JavaCVBridge (FFmpegFrameGrabber and Java2DFrameConverter live in the bridge's class loader, so
 * they are reached by reflection), waits for each frame's timestamp, leaves the newest picture for
 * renderTick() and writes the sound to a javax.sound line when one opens. Without a line the picture
 * still plays.
 */
@OnlyIn(Dist.CLIENT)
public class MediaEngine {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** FFmpeg's AV_SAMPLE_FMT_S16: the grabber then hands out interleaved 16-bit samples. */
    private static final int AV_SAMPLE_FMT_S16 = 1;
    /** Sound is written this far ahead of the clock, so the line does not run dry between frames. */
    private static final long AUDIO_LEAD_MS = 200;

    public enum PlayerState { IDLE, PLAYING, PAUSED, ENDED }

    private final ResourceLocation textureLocation = GuideRl.of("guide", "dynamic/video_" + NEXT_ID.getAndIncrement());
    /** Null while idle. stopCurrent() detaches it, so a stopping decode thread changes nothing seen here. */
    private volatile Playback playback;
    private volatile float volume = 1.0f;
    /** Touched on the render thread only. */
    private DynamicTexture texture;

    public void play(VideoSource source) {
        stopCurrent();
        Playback p = new Playback(source.getFile());
        playback = p;
        Thread thread = new Thread(p, "Guide video decoder");
        thread.setDaemon(true);
        thread.start();
    }

    public void pause() {
        Playback p = playback;
        if (p != null && p.state == PlayerState.PLAYING) {
            p.pausedAtNs = System.nanoTime();
            p.state = PlayerState.PAUSED;
        }
    }

    public void resume() {
        Playback p = playback;
        if (p != null && p.state == PlayerState.PAUSED) {
            // The clock stood still while paused.
            p.clockStartNs += System.nanoTime() - p.pausedAtNs;
            p.state = PlayerState.PLAYING;
        }
    }

    /**
     * Ends the current run and drops its texture, so getVideoTextureId() is -1 again.
     */
    public void stopCurrent() {
        Playback p = playback;
        playback = null;
        if (p != null) p.stopped = true;
        if (texture != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(textureLocation);
            texture = null;
        }
    }

    /**
     * Taken up by the decode thread before its next frame; paused playback shows the frame found
     * there and stays paused.
     */
    public void seekTo(long ms) {
        Playback p = playback;
        if (p != null) p.seekMs = Math.max(0, ms);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlaying() {
        return getState() == PlayerState.PLAYING;
    }

    public PlayerState getState() {
        Playback p = playback;
        return p == null ? PlayerState.IDLE : p.state;
    }

    /**
     * Called while rendering: copies the newest decoded picture into the video texture, creating
     * and registering the texture on the first picture.
     */
    public void renderTick() {
        Playback p = playback;
        Picture picture = p == null ? null : p.picture.getAndSet(null);
        if (picture == null) return;
        texture = ImageUtils.uploadArgb(texture, textureLocation, picture.argb(), picture.width(), picture.height());
    }

    public int getVideoTextureId() {
        return texture == null ? -1 : texture.m_117963_();
    }

    public int getVideoWidth() {
        Playback p = playback;
        return p == null ? 0 : p.width;
    }

    public int getVideoHeight() {
        Playback p = playback;
        return p == null ? 0 : p.height;
    }

    public long getCurrentTimeMs() {
        Playback p = playback;
        return p == null ? 0 : p.currentMs;
    }

    public long getDurationMs() {
        Playback p = playback;
        return p == null ? 0 : p.durationMs;
    }

    private record Picture(int width, int height, int[] argb) {}

    /**
     * One run of one file, on its own thread.
     */
    private final class Playback implements Runnable {
        private final File file;
        private final AtomicReference<Picture> picture = new AtomicReference<>();
        private volatile PlayerState state = PlayerState.PLAYING;
        private volatile boolean stopped;
        private volatile long seekMs = -1;
        /** nanoTime at which media time 0 plays; moved on by pauses and seeks. */
        private volatile long clockStartNs, pausedAtNs;
        private volatile long currentMs, durationMs;
        private volatile int width, height;

        private Playback(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            Object grabber = null;
            SourceDataLine line = null;
            try {
                grabber = JavaCVBridge.createGrabber(file);
                Object converter = JavaCVBridge.createConverter();
                Class<?> g = grabber.getClass();
                g.getMethod("setSampleFormat", int.class).invoke(grabber, AV_SAMPLE_FMT_S16);
                g.getMethod("start").invoke(grabber);
                Method grab = g.getMethod("grab");
                Method setTimestamp = g.getMethod("setTimestamp", long.class);
                Class<?> frameClass = grab.getReturnType();
                Method convert = converter.getClass().getMethod("convert", frameClass);
                Field image = frameClass.getField("image");
                Field samples = frameClass.getField("samples");
                Field timestamp = frameClass.getField("timestamp");
                durationMs = (long) g.getMethod("getLengthInTime").invoke(grabber) / 1000;
                width = (int) g.getMethod("getImageWidth").invoke(grabber);
                height = (int) g.getMethod("getImageHeight").invoke(grabber);
                int channels = (int) g.getMethod("getAudioChannels").invoke(grabber);
                if (channels > 0) line = openLine((int) g.getMethod("getSampleRate").invoke(grabber), channels);
                clockStartNs = System.nanoTime();
                long seekPoint = -1;
                while (!stopped) {
                    long seek = seekMs;
                    if (seek >= 0) {
                        seekMs = -1;
                        setTimestamp.invoke(grabber, seek * 1000);
                        long now = System.nanoTime();
                        // While paused, resume() then counts the pause from here.
                        clockStartNs = now - seek * 1_000_000;
                        pausedAtNs = now;
                        currentMs = seek;
                        if (line != null) line.flush();
                        seekPoint = seek;
                    }
                    Object frame = grab.invoke(grabber);
                    if (frame == null) break;
                    long ts = timestamp.getLong(frame) / 1000;
                    boolean isPicture = image.get(frame) != null;
                    // After a seek, frames before the seek point are dropped, and so is the sound up
                    // to the first picture, which is shown at once, even while paused.
                    if (seekPoint >= 0 && (ts < seekPoint || !isPicture && width > 0)) continue;
                    if (isPicture) {
                        if (seekPoint < 0 && !waitUntil(ts)) continue;
                        seekPoint = -1;
                        BufferedImage img = (BufferedImage) convert.invoke(converter, frame);
                        int w = img.getWidth(), h = img.getHeight();
                        picture.set(new Picture(w, h, img.getRGB(0, 0, w, h, null, 0, w)));
                        currentMs = ts;
                    } else if (samples.get(frame) != null && line != null) {
                        if (!waitUntil(ts - AUDIO_LEAD_MS)) continue;
                        write(line, (ShortBuffer) ((Buffer[]) samples.get(frame))[0]);
                    }
                }
                if (!stopped) {
                    if (line != null) line.drain();
                    currentMs = durationMs;
                }
            } catch (Exception e) {
                LOGGER.error("[Guide-Video] Playback failed: {}", file.getAbsolutePath(), e);
            } finally {
                if (line != null) line.close();
                try {
                    if (grabber != null) grabber.getClass().getMethod("release").invoke(grabber);
                } catch (Exception ignored) {}
                state = PlayerState.ENDED;
            }
        }

        /**
         * Sleeps until the clock reaches ms and playback is not paused. False when a stop or seek
         * came meanwhile, which drops the frame.
         */
        private boolean waitUntil(long ms) throws InterruptedException {
            while (!stopped && seekMs < 0 && (state == PlayerState.PAUSED || (System.nanoTime() - clockStartNs) / 1_000_000 < ms)) {
                Thread.sleep(5);
            }
            return !stopped && seekMs < 0;
        }

        /** Interleaved 16-bit samples to the line as little-endian bytes, scaled by the volume. */
        private void write(SourceDataLine line, ShortBuffer samples) {
            float v = volume;
            byte[] bytes = new byte[samples.remaining() * 2];
            for (int i = 0; i < bytes.length; i += 2) {
                int s = (int) (samples.get(samples.position() + i / 2) * v);
                bytes[i] = (byte) s;
                bytes[i + 1] = (byte) (s >> 8);
            }
            line.write(bytes, 0, bytes.length);
        }
    }

    private static SourceDataLine openLine(int sampleRate, int channels) {
        try {
            SourceDataLine line = AudioSystem.getSourceDataLine(new AudioFormat(sampleRate, 16, channels, true, false));
            line.open();
            line.start();
            return line;
        } catch (Exception e) {
            LOGGER.info("[Guide-Video] No sound line ({}), playing the picture only", e.getMessage());
            return null;
        }
    }
}
