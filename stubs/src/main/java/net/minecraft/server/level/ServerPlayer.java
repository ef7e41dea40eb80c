// Stand-in for Minecraft 1.20.1's ServerPlayer (host stub): a player on the server, its Forge
// persistent data (kept by the host per player name) and its connection.
package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final CompoundTag persistentData;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(new Connection(this));

    public ServerPlayer(MinecraftServer server, String name, CompoundTag persistentData) {
        super(null, name);
        this.server = server;
        this.persistentData = persistentData;
    }

    /** Forge's getPersistentData */
    public CompoundTag getPersistentData() { return persistentData; }

    /** getServer */
    public MinecraftServer m_20194_() { return server; }
}
