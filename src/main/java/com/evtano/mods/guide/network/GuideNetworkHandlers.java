package com.evtano.mods.guide.network;

import com.evtano.mods.guide.ModMessages;
import com.evtano.mods.guide.content.GuideClientPacketHandler;
import com.evtano.mods.guide.content.GuideContentServer;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Handlers of the server content packets (ModMessages registers them with consumerMainThread, so
 * each runs on its side's main thread). Server side: answer the hash check, the book list and
 * file requests. Client side: handed to GuideClientPacketHandler.
 */
public final class GuideNetworkHandlers {

    private GuideNetworkHandlers() { }

    public static void handleHashCheckRequest(HashCheckRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        GuideContentServer server = GuideContentServer.get();
        if (player == null || server == null) return;
        server.rescan();
        // Equal hashes get no answer: the client keeps using its cache.
        if (!server.manifestHash().equals(msg.hash())) {
            ModMessages.sendToPlayer(new ContentUpdatedNotify(server.manifestHash()), player);
        }
    }

    public static void handleBookListRequest(BookListRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        GuideContentServer server = GuideContentServer.get();
        if (player == null || server == null) return;
        ModMessages.sendToPlayer(new BookListResponse(server.getBookMeta(), server.files()), player);
    }

    public static void handleFileRequest(FileRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        GuideContentServer server = GuideContentServer.get();
        if (player == null || server == null) return;
        for (FileChunk chunk : server.readChunks(msg.path())) {
            ModMessages.sendToPlayer(chunk, player);
        }
    }

    public static void handleContentUpdatedNotify(ContentUpdatedNotify msg, Supplier<NetworkEvent.Context> ctx) {
        GuideClientPacketHandler.onContentUpdated(msg);
    }

    public static void handleBookListResponse(BookListResponse msg, Supplier<NetworkEvent.Context> ctx) {
        GuideClientPacketHandler.onBookList(msg);
    }

    public static void handleFileChunk(FileChunk msg, Supplier<NetworkEvent.Context> ctx) {
        GuideClientPacketHandler.onFileChunk(msg);
    }
}
