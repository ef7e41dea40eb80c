// Stand-in for Minecraft 1.20.1's AudioStream (host stub): PCM read in pieces.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    /** getFormat */
    AudioFormat m_6206_();

    /** read: about size bytes of PCM; none left at the end */
    ByteBuffer m_7118_(int size) throws IOException;
}
