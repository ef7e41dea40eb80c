/*
 * Sets up one Forge network channel and registers nine message types on it, each with an id, a
 * direction, a decoder, an encoder and a handler deferred through enqueueWork. Quest toggles go
 * from client to server, where the sender's persistent data is changed and the quest compound is
 * sent back to that player alone. Unlock data goes from server to client and is turned into a tag
 * list for BookRegistry. Guide book listing, file transfer and hash checks use codecs and handlers
 * from the network package. register must run before either send method, since both use the
 * channel it stores.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideClientPacketHandler;
import com.evtano.mods.guide.network.BookListRequest;
import com.evtano.mods.guide.network.BookListResponse;
import com.evtano.mods.guide.network.ContentUpdatedNotify;
import com.evtano.mods.guide.network.FileChunk;
import com.evtano.mods.guide.network.FileRequest;
import com.evtano.mods.guide.network.GuideForgeCodecs;
import com.evtano.mods.guide.network.GuideNetworkHandlers;
import com.evtano.mods.guide.network.HashCheckRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.util.thread.EffectiveSide;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModMessages {
    /**
     * Null until register runs; sendToServer and sendToPlayer dereference it without a check.
     */
    private static SimpleChannel INSTANCE;
    /**
     * Next id to hand out; starts at 0 and grows by one per registered message.
     */
    private static int packetId = 0;

    /**
     * Post-increment returns the current value before bumping it, so the first message gets 0, the
     * second 1, and so on.
     */
    private static int id() {
        return packetId++;
    }

    public static void register() {
        // Both version predicates accept any string, so a peer reporting a protocol version other
        // than "1.0" is still accepted.
        SimpleChannel net = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("guide", "messages"))
                .networkProtocolVersion(() -> "1.0")
                .clientAcceptedVersions(s -> true)
                .serverAcceptedVersions(s -> true)
                .simpleChannel();
        INSTANCE = net;

        // Client -> Server
        net.messageBuilder(PacketToggleQuest.class, id(), NetworkDirection.PLAY_TO_SERVER)
            .decoder(PacketToggleQuest::new)
            .encoder(PacketToggleQuest::toBytes)
            .consumerMainThread(PacketToggleQuest::handle)
            .add();

        // Server -> Client
        net.messageBuilder(PacketSyncQuests.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(PacketSyncQuests::new)
            .encoder(PacketSyncQuests::toBytes)
            .consumerMainThread(PacketSyncQuests::handle)
            .add();

        // Ids follow registration order: PacketToggleQuest got 0, PacketSyncQuests 1, this message
        // 2, and the guide messages below 3 to 8, so both sides must register the same types in
        // the same order for ids to match.
        net.messageBuilder(PacketSyncUnlocks.class, id(), NetworkDirection.PLAY_TO_CLIENT)
            .decoder(PacketSyncUnlocks::new)
            .encoder(PacketSyncUnlocks::toBytes)
            .consumerMainThread(PacketSyncUnlocks::handle)
            .add();

        // These guide messages use GuideForgeCodecs for encoding and decoding and
        // GuideNetworkHandlers for handling, not methods on the message classes.
        net.messageBuilder(BookListRequest.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(GuideForgeCodecs::decodeBookListRequest)
                .encoder(GuideForgeCodecs::encodeBookListRequest)
                .consumerMainThread(GuideNetworkHandlers::handleBookListRequest)
                .add();

        net.messageBuilder(BookListResponse.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(GuideForgeCodecs::decodeBookListResponse)
                .encoder(GuideForgeCodecs::encodeBookListResponse)
                .consumerMainThread(GuideNetworkHandlers::handleBookListResponse)
                .add();

        net.messageBuilder(FileRequest.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(GuideForgeCodecs::decodeFileRequest)
                .encoder(GuideForgeCodecs::encodeFileRequest)
                .consumerMainThread(GuideNetworkHandlers::handleFileRequest)
                .add();

        net.messageBuilder(FileChunk.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(GuideForgeCodecs::decodeFileChunk)
                .encoder(GuideForgeCodecs::encodeFileChunk)
                .consumerMainThread(GuideNetworkHandlers::handleFileChunk)
                .add();

        net.messageBuilder(HashCheckRequest.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(GuideForgeCodecs::decodeHashCheckRequest)
                .encoder(GuideForgeCodecs::encodeHashCheckRequest)
                .consumerMainThread(GuideNetworkHandlers::handleHashCheckRequest)
                .add();

        net.messageBuilder(ContentUpdatedNotify.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(GuideForgeCodecs::decodeContentUpdatedNotify)
                .encoder(GuideForgeCodecs::encodeContentUpdatedNotify)
                .consumerMainThread(GuideNetworkHandlers::handleContentUpdatedNotify)
                .add();
    }

    /**
     * Sends from the client to the server; throws NullPointerException if register has not run.
     */
    public static <MSG> void sendToServer(MSG message) {
        INSTANCE.sendToServer(message);
    }

    /**
     * The destination comes from the player's f_8906_ then f_9742_ fields, so player must be
     * non-null; the direction is always play-to-client.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        INSTANCE.sendTo(message, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    // --- Packet Structures ---

    public static class PacketToggleQuest {
        /**
         * Key of this quest's entry inside the GuideQuests compound.
         */
        private final String questId;
        /**
         * Chooses which of the two branches in handle is applied to the quest entry.
         */
        private final boolean state;

        public PacketToggleQuest(String questId, boolean state) {
            this.questId = questId;
            this.state = state;
        }

        /**
         * Reads fields in the same order toBytes writes them, string then boolean; changing one
         * order without the other misaligns the stream.
         */
        public PacketToggleQuest(FriendlyByteBuf buf) {
            this.questId = buf.m_130277_();
            this.state = buf.readBoolean();
        }

        public void toBytes(FriendlyByteBuf buf) {
            buf.m_130070_(this.questId);
            buf.writeBoolean(this.state);
        }

        /**
         * The change runs on a deferred task; when context.getSender() is null nothing is changed
         * or sent.
         */
        public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) {
                    CompoundTag nbt = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
                    CompoundTag questData = nbt.m_128469_("GuideQuests");
                    if (this.state) {
                        questData.m_128379_(questId, true);
                    } else {
                        questData.m_128473_(questId);
                    }
                    // Stores questData back into nbt under "GuideQuests", then nbt back into the
                    // player's persistent data under the persisted-tag key, inner compound before
                    // outer.
                    nbt.m_128365_("GuideQuests", questData);
                    player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, nbt);

                    // Sync back to just this player
                    ModMessages.sendToPlayer(new PacketSyncQuests(questData), player);
                }
            });
            return true;
        }
    }

    /**
     * Carries a quest compound from server to client; PacketToggleQuest.handle builds one from the
     * sender's questData after each toggle.
     */
    public static class PacketSyncQuests {
        private final CompoundTag data;

        public PacketSyncQuests(CompoundTag data) {
            this.data = data;
        }

        /**
         * Decodes a single compound, matching the one compound toBytes writes.
         */
        public PacketSyncQuests(FriendlyByteBuf buf) {
            this.data = buf.m_130260_();
        }

        public void toBytes(FriendlyByteBuf buf) {
            buf.m_130079_(this.data);
        }

        public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // The received compound is handed as a whole to QuestHandler.updateClientQuests,
                // not split into single quests.
                QuestHandler.updateClientQuests(this.data);
            });
            return true;
        }
    }

    /**
     * Carries a compound whose keys are tag names; handle turns it into the list of unlocked tags.
     */
    public static class PacketSyncUnlocks {
        private final CompoundTag data;

        public PacketSyncUnlocks(CompoundTag data) {
            this.data = data;
        }

        public PacketSyncUnlocks(FriendlyByteBuf buf) {
            this.data = buf.m_130260_();
        }

        public void toBytes(FriendlyByteBuf buf) {
            buf.m_130079_(this.data);
        }

        public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                List<String> unlockedTags = new ArrayList<>();
                // With null data the loop is skipped and an empty list is still passed to
                // BookRegistry.
                if (this.data != null) {
                    for (String tag : this.data.m_128431_()) {
                        // Only keys for which m_128471_ returns true are kept; for keys a and b
                        // where it is true only for a, the list is [a].
                        if (this.data.m_128471_(tag)) {
                            unlockedTags.add(tag);
                        }
                    }
                }
                // The registry is updated on every message, whatever the effective side, before
                // the client-only notification below.
                BookRegistry.updateUnlockedTags(unlockedTags);

                // onUnlocksChanged is only called when the effective side is the client.
                if (EffectiveSide.get().isClient()) {
                   GuideClientPacketHandler.onUnlocksChanged();
                }
            });
            return true;
        }
    }
}
