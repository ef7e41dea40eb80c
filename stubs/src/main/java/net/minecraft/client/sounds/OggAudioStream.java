// Stand-in for Minecraft 1.20.1's OggAudioStream (host stub): decodes OGG Vorbis for real, through
// JOrbis (the game uses STBVorbis), to 16-bit signed little-endian PCM.
package net.minecraft.client.sounds;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

public class OggAudioStream implements AudioStream {
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final float[][][] pcm = new float[1][][];
    private final int[] offsets;
    private final AudioFormat format;
    private boolean streamStarted;

    public OggAudioStream(InputStream input) throws IOException {
        this.input = input;
        Comment comment = new Comment();
        info.init();
        comment.init();
        // Three header packets: identification, comment, setup.
        for (int i = 0; i < 3; i++) {
            if (!nextPacket() || info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("Not an OGG Vorbis stream");
            }
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        offsets = new int[info.channels];
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    /** The next packet of the stream into packet; false at the end of the input. */
    private boolean nextPacket() throws IOException {
        while (!streamStarted || stream.packetout(packet) != 1) {
            int result;
            while ((result = sync.pageout(page)) != 1) {
                if (result == 0) {
                    int at = sync.buffer(4096);
                    int read = input.read(sync.data, at, 4096);
                    if (read <= 0) return false;
                    sync.wrote(read);
                }
            }
            if (!streamStarted) stream.init(page.serialno());
            streamStarted = true;
            stream.pagein(page);
        }
        return true;
    }

    @Override
    public AudioFormat m_6206_() {
        return format;
    }

    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        // Fills at most size bytes, in whole frames only, and returns an empty buffer once the
        // stream ends. The game's stream instead keeps decoding until it holds at least size
        // bytes, so its buffers can run past size.
        ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        int frameBytes = 2 * info.channels;
        while (out.remaining() >= frameBytes) {
            int samples = dsp.synthesis_pcmout(pcm, offsets);
            if (samples > 0) {
                int n = Math.min(samples, out.remaining() / frameBytes);
                for (int i = 0; i < n; i++) {
                    for (int c = 0; c < info.channels; c++) {
                        float v = Math.max(-1.0F, Math.min(1.0F, pcm[0][c][offsets[c] + i]));
                        out.putShort((short) (v * 32767));
                    }
                }
                dsp.synthesis_read(n);
            } else if (nextPacket()) {
                if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
            } else {
                break;
            }
        }
        return out.flip();
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
