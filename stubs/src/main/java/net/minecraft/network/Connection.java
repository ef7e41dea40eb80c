// Stand-in for Minecraft 1.20.1's Connection (host stub): the link between the one client and a
// server player; packets for the server go to that player's server, packets for the client to the
// client's task queue.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private final ServerPlayer player;

    public Connection(ServerPlayer player) { this.player = player; }

    public ServerPlayer player() { return player; }
}
