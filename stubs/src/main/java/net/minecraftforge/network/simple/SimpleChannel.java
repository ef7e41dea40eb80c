// Stand-in for Forge 47's SimpleChannel (host stub): each message is encoded into a FriendlyByteBuf
// on the sending side and decoded and handled on the receiving side's main thread (the server
// thread, or the client's task queue).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /**
     * The id and direction are ignored, and messages are matched by class alone; Forge writes the
     * id into each packet as its discriminator.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type);
    }

    public <M> void sendToServer(M message) {
        send(message, Minecraft.m_91087_().m_91403_().m_6198_(), NetworkDirection.PLAY_TO_SERVER);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        send(message, connection, direction);
    }

    @SuppressWarnings("unchecked")
    private <M> void send(M message, Connection connection, NetworkDirection direction) {
        MessageBuilder<M> m = (MessageBuilder<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("[Host] " + name + ": unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        m.encoder.accept(message, buf);
        ServerPlayer sender = direction == NetworkDirection.PLAY_TO_SERVER ? connection.player() : null;
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        Runnable receive = () -> m.consumer.accept(m.decoder.apply(buf), () -> ctx);
        // Nothing crosses a network: the encoded buffer is handed straight to the receiving side's
        // main thread in this process.
        if (sender != null) sender.m_20194_().m_6937_(receive);
        else Minecraft.m_91087_().m_6937_(receive);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type) { this.type = type; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() { messages.put(type, this); }
    }
}
