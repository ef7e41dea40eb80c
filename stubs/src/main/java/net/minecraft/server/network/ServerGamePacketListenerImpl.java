// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl (host stub): the server's end of a
// player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    /** connection */
    public final Connection f_9742_;

    public ServerGamePacketListenerImpl(Connection connection) { f_9742_ = connection; }
}
