package com.evtano.mods.guide.network;

/** Server -> client: the server's manifest hash, sent when it differs from the client's cache. */
public record ContentUpdatedNotify(String hash) {
}
