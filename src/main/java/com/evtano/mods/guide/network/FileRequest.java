package com.evtano.mods.guide.network;

/** Client -> server: asks for one served file by its path under config/guide. */
public record FileRequest(String path) {
}
