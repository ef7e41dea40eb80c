package com.evtano.mods.guide.network;

import com.evtano.mods.guide.content.GuideContentServer;

import java.util.List;

/** Server -> client: the served books and every served file (path under config/guide, SHA-1, size). */
public record BookListResponse(List<GuideContentServer.BookMeta> books, List<FileEntry> files) {

    public record FileEntry(String path, String sha1, long size) {
    }
}
