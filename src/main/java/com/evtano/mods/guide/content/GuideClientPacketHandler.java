package com.evtano.mods.guide.content;

import com.evtano.mods.guide.BookRegistry;
import com.evtano.mods.guide.BookSelectorScreen;
import com.evtano.mods.guide.GuideNavigatorClient;
import com.evtano.mods.guide.ModMessages;
import com.evtano.mods.guide.network.BookListRequest;
import com.evtano.mods.guide.network.BookListResponse;
import com.evtano.mods.guide.network.BookListResponse.FileEntry;
import com.evtano.mods.guide.network.ContentUpdatedNotify;
import com.evtano.mods.guide.network.FileChunk;
import com.evtano.mods.guide.network.FileRequest;
import com.evtano.mods.guide.network.HashCheckRequest;
import com.evtano.mods.guide.theme.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client's side of the server content flow: on login to a server other than the integrated
 * one it sends the hash of its cache, fetches what the server lists as missing or changed into
 * config/guide/server_cache, checks each file against its SHA-1, then reads guide content from
 * that cache until the player leaves.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "guide", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GuideClientPacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /** Requested files not yet complete, with what the server listed for them. */
    private static final Map<String, FileEntry> pending = new HashMap<>();
    private static final Map<String, byte[][]> chunks = new HashMap<>();

    private GuideClientPacketHandler() { }

    public static Path cacheDir() {
        return FMLPaths.CONFIGDIR.get().resolve("guide").resolve("server_cache");
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // The integrated server serves this game's own config/guide, which the local provider reads.
        if (Minecraft.m_91087_().m_91090_()) return;
        Map<String, FileEntry> cached = GuideContentServer.index(cacheDir());
        // The cache is used at once; a server with other content answers ContentUpdatedNotify.
        if (!cached.isEmpty()) useProvider(new RemoteGuideContentProvider());
        ModMessages.sendToServer(new HashCheckRequest(GuideContentServer.manifestHash(cached.values())));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        pending.clear();
        chunks.clear();
        if (GuideContentProviders.get().isRemote()) useProvider(null);
    }

    public static void onContentUpdated(ContentUpdatedNotify msg) {
        LOGGER.info("[Guide] Server content differs from the cache ({}), requesting the book list", msg.hash());
        ModMessages.sendToServer(new BookListRequest());
    }

    public static void onBookList(BookListResponse msg) {
        Path cache = cacheDir();
        Map<String, FileEntry> cached = GuideContentServer.index(cache);
        pending.clear();
        chunks.clear();
        for (FileEntry f : msg.files()) {
            FileEntry have = cached.remove(f.path());
            if (have == null || !have.sha1().equals(f.sha1())) pending.put(f.path(), f);
        }
        // What is left in the cache is no longer served.
        for (String stale : cached.keySet()) {
            try {
                Files.deleteIfExists(cache.resolve(stale));
            } catch (IOException e) {
                LOGGER.error("[Guide] Failed to delete {}", stale, e);
            }
        }
        LOGGER.info("[Guide] Server has {} books, {} files; requesting {}", msg.books().size(), msg.files().size(), pending.size());
        if (pending.isEmpty()) {
            useProvider(new RemoteGuideContentProvider());
            return;
        }
        for (String path : new ArrayList<>(pending.keySet())) {
            ModMessages.sendToServer(new FileRequest(path));
        }
    }

    public static void onFileChunk(FileChunk chunk) {
        FileEntry expected = pending.get(chunk.path());
        if (expected == null) {
            LOGGER.warn("[Guide] Ignored a chunk of {}: not requested", chunk.path());
            return;
        }
        byte[][] parts = chunks.computeIfAbsent(chunk.path(), p -> new byte[chunk.count()][]);
        parts[chunk.index()] = chunk.data();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part == null) return;
            out.writeBytes(part);
        }
        chunks.remove(chunk.path());
        pending.remove(chunk.path());
        byte[] data = out.toByteArray();
        if (!GuideContentServer.sha1(data).equals(expected.sha1())) {
            LOGGER.error("[Guide] Rejected {}: SHA-1 does not match the server's list", chunk.path());
        } else {
            try {
                Path file = cacheDir().resolve(chunk.path());
                Files.createDirectories(file.getParent());
                Files.write(file, data);
                LOGGER.info("[Guide] Received {} ({} bytes)", chunk.path(), data.length);
            } catch (IOException e) {
                LOGGER.error("[Guide] Failed to write {}", chunk.path(), e);
            }
        }
        if (pending.isEmpty()) useProvider(new RemoteGuideContentProvider());
    }

    /** Re-opens the book selector when it is the open screen, so locks follow the new tags. */
    public static void onUnlocksChanged() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof BookSelectorScreen) {
            mc.m_91152_(new BookSelectorScreen());
        }
    }

    /** Switches the content provider (null: the local one) and reloads books, translations, themes and chapters. */
    private static void useProvider(GuideContentProvider provider) {
        GuideContentProviders.set(provider);
        // refresh() also reloads the books' translations (BookRegistryClient.loadTranslations).
        BookRegistry.refresh();
        ThemeManager.getInstance().reloadThemes();
        GuideNavigatorClient.forceReloadAllData();
        LOGGER.info("[Guide] Reading guide content from the {} provider", GuideContentProviders.get().isRemote() ? "server's" : "local");
    }
}
