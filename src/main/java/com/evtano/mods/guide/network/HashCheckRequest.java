package com.evtano.mods.guide.network;

/** Client -> server on login: the manifest hash of the client's cached server content. */
public record HashCheckRequest(String hash) {
}
