package com.evtano.mods.guide.media;

/**
 * The kinds of media a guide book embeds from a URL.
 */
public enum MediaType {
    VIDEO("mp4");

    /**
     * The extension a downloaded file gets when its URL names none.
     */
    public final String extension;

    MediaType(String extension) {
        this.extension = extension;
    }
}
