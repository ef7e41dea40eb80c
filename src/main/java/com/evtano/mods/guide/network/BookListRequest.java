package com.evtano.mods.guide.network;

/** Client -> server: asks for the served books and the list of their files. */
public record BookListRequest() {
}
