// Stand-in for Forge 47's NetworkEvent (host stub): the context a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a packet to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the receiving side's main thread: now when already on it, else queued. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            boolean toServer = direction == NetworkDirection.PLAY_TO_SERVER;
            if (toServer ? sender.m_20194_().m_18695_() : Minecraft.m_91087_().m_18695_()) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }
            CompletableFuture<Void> f = new CompletableFuture<>();
            Runnable r = () -> { work.run(); f.complete(null); };
            if (toServer) sender.m_20194_().m_6937_(r);
            else Minecraft.m_91087_().m_6937_(r);
            return f;
        }
    }
}
