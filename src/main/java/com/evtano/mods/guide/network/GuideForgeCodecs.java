/*
 * Converts each server content packet record to bytes and back. Every decode method reads fields
 * in exactly the order its encode method wrote them, so a field added or moved on one side must
 * change at the same place on the other. Book and file lists are sent as a count followed by that
 * many entries. The book list request has no fields, so it writes nothing and decodes to a new
 * empty record.
 */
package com.evtano.mods.guide.network;

import com.evtano.mods.guide.content.GuideContentServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Encoders and decoders of the server content packets (registered in ModMessages). */
public final class GuideForgeCodecs {

    private GuideForgeCodecs() { }

    /**
     * The body is empty because the record has no fields, so this packet carries no payload.
     */
    public static void encodeBookListRequest(BookListRequest msg, FriendlyByteBuf buf) { }

    public static BookListRequest decodeBookListRequest(FriendlyByteBuf buf) {
        return new BookListRequest();
    }

    public static void encodeBookListResponse(BookListResponse msg, FriendlyByteBuf buf) {
        // The book count comes first so the decoder knows how many book entries to read. The file
        // list below uses the same count-then-entries layout.
        buf.m_130130_(msg.books().size());
        for (GuideContentServer.BookMeta b : msg.books()) {
            buf.m_130070_(b.namespace());
            // An absent index is written as a false flag and nothing else.
            buf.writeBoolean(b.index() != null);
            if (b.index() != null) buf.m_130130_(b.index());
            // devOnly is written before nameKey, and the decoder reads them in that order.
            buf.writeBoolean(b.devOnly());
            buf.m_130070_(b.nameKey());
        }
        buf.m_130130_(msg.files().size());
        for (BookListResponse.FileEntry f : msg.files()) {
            buf.m_130070_(f.path());
            buf.m_130070_(f.sha1());
            buf.writeLong(f.size());
        }
    }

    public static BookListResponse decodeBookListResponse(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<GuideContentServer.BookMeta> books = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String ns = buf.m_130277_();
            // The flag written by the encoder decides whether an index value follows. False gives
            // a null index, not zero.
            Integer index = buf.readBoolean() ? buf.m_130242_() : null;
            boolean devOnly = buf.readBoolean();
            // nameKey is read inside the constructor call. Java evaluates arguments left to right,
            // so it must stay the last argument to match the order it was encoded in.
            books.add(new GuideContentServer.BookMeta(ns, index, devOnly, buf.m_130277_()));
        }
        int m = buf.m_130242_();
        List<BookListResponse.FileEntry> files = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            // This relies on left-to-right argument evaluation to read path, then sha1, then size,
            // the order the encoder wrote them.
            files.add(new BookListResponse.FileEntry(buf.m_130277_(), buf.m_130277_(), buf.readLong()));
        }
        return new BookListResponse(books, files);
    }

    public static void encodeFileRequest(FileRequest msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.path());
    }

    public static FileRequest decodeFileRequest(FriendlyByteBuf buf) {
        return new FileRequest(buf.m_130277_());
    }

    public static void encodeFileChunk(FileChunk msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.path());
        buf.m_130130_(msg.index());
        buf.m_130130_(msg.count());
        buf.m_130087_(msg.data());
    }

    public static FileChunk decodeFileChunk(FriendlyByteBuf buf) {
        // The arguments are read in encoding order: path, index, count, then the data bytes.
        return new FileChunk(buf.m_130277_(), buf.m_130242_(), buf.m_130242_(), buf.m_130052_());
    }

    public static void encodeHashCheckRequest(HashCheckRequest msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash());
    }

    public static HashCheckRequest decodeHashCheckRequest(FriendlyByteBuf buf) {
        return new HashCheckRequest(buf.m_130277_());
    }

    public static void encodeContentUpdatedNotify(ContentUpdatedNotify msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.hash());
    }

    public static ContentUpdatedNotify decodeContentUpdatedNotify(FriendlyByteBuf buf) {
        return new ContentUpdatedNotify(buf.m_130277_());
    }
}
