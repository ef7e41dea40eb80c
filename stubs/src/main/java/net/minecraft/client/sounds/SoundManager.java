// Stand-in for Minecraft 1.20.1's SoundManager (host stub): no speaker. A played sound's AudioStream is
// read through on a thread of its own at real-time pace; the sound is active until the stream is
// drained or the sound stopped. A sound with no stream (a vanilla event: the host has no sound files)
// is active for half a second. What played is remembered by location, for tests.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long NO_STREAM_MS = 500;
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();
    private final Map<SoundInstance, Playing> playing = new ConcurrentHashMap<>();
    private final List<String> played = new CopyOnWriteArrayList<>();
    private final AtomicLong streamedBytes = new AtomicLong();

    /** play */
    public void m_120367_(SoundInstance sound) {
        sound.m_6775_(this);
        Playing p = new Playing(sound.m_5891_().m_119787_().toString());
        playing.put(sound, p);
        played.add(p.name);
        sound.getStream(buffers, sound.m_5891_(), sound.m_7775_()).whenComplete((stream, error) -> p.start(stream));
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        Playing p = playing.remove(sound);
        if (p != null) p.stopped = true;
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        Playing p = playing.get(sound);
        return p != null && p.active();
    }

    /** tick: ticks the tickable sounds (not while paused), then drops those stopped or done */
    public void m_120389_(boolean paused) {
        if (!paused) {
            for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
                if (sound instanceof AbstractTickableSoundInstance t && playing.containsKey(t)) {
                    t.m_7788_();
                    if (t.m_7801_()) m_120399_(t);
                }
            }
        }
        playing.values().removeIf(p -> !p.active());
    }

    /** Stand-in only: the location of every sound played, oldest first. */
    public List<String> played() {
        return played;
    }

    /** Stand-in only: the locations of the sounds active now. */
    public List<String> active() {
        return playing.values().stream().filter(Playing::active).map(p -> p.name).toList();
    }

    /** Stand-in only: the PCM bytes read from streams so far. */
    public long streamedBytes() {
        return streamedBytes.get();
    }

    private final class Playing {
        private final String name;
        private final long startedAt = System.currentTimeMillis();
        private volatile boolean stopped, drained, noStream;

        private Playing(String name) {
            this.name = name;
        }

        private void start(AudioStream stream) {
            if (stream == null) {
                noStream = true;
                return;
            }
            Thread reader = new Thread(() -> readThrough(stream), "Sound stream " + name);
            reader.setDaemon(true);
            reader.start();
        }

        private void readThrough(AudioStream stream) {
            try (stream) {
                AudioFormat format = stream.m_6206_();
                double bytesPerMs = format.getFrameRate() * format.getFrameSize() / 1000.0;
                int chunk = Math.max(1, (int) (bytesPerMs * 100) / format.getFrameSize()) * format.getFrameSize();
                long begin = System.nanoTime(), read = 0;
                while (!stopped) {
                    ByteBuffer buf = stream.m_7118_(chunk);
                    if (buf == null || !buf.hasRemaining()) break;
                    read += buf.remaining();
                    streamedBytes.addAndGet(buf.remaining());
                    // The chunk "plays" until its end time.
                    long wait = begin + (long) (read / bytesPerMs * 1_000_000) - System.nanoTime();
                    if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            } catch (Exception e) {
                LOGGER.warn("Sound stream {} failed", name, e);
            } finally {
                drained = true;
            }
        }

        private boolean active() {
            return !stopped && !drained && !(noStream && System.currentTimeMillis() - startedAt > NO_STREAM_MS);
        }
    }
}
