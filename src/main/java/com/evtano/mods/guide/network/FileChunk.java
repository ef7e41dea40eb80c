package com.evtano.mods.guide.network;

/** Server -> client: chunk {@code index} of {@code count} of a served file. */
public record FileChunk(String path, int index, int count, byte[] data) {
}
