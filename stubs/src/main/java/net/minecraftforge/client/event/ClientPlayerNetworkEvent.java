// Stand-in for Forge 47's ClientPlayerNetworkEvent (host stub): the client joins or leaves a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent { }

    public static class LoggingOut extends ClientPlayerNetworkEvent { }
}
