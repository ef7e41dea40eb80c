// Stand-in for Minecraft 1.20.1's ClientPacketListener (host stub): the client's end of its
// connection to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    /** getConnection */
    public Connection m_6198_() { return connection; }
}
