package com.evtano.mods.guide.media.source;

import java.io.File;

/**
 * A video file on disk, local to the book or downloaded into the media cache.
 */
public class VideoSource {
    private final File file;

    public VideoSource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
