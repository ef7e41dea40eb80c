// Host stand-in (not part of Minecraft): boots Minecraft's client, the integrated server and the
// mod in one process and runs the input verbs. The calling thread is the client thread.
package stubhost;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Host implements AutoCloseable {
    private static final StringBuffer OUT = new StringBuffer();
    private static final String NAME = "Dev";
    private final Path gameDir;
    private final Minecraft mc;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    /** The server's saved player data, by name. */
    private final Map<String, CompoundTag> playerData = new HashMap<>();
    private ServerPlayer player;
    private int permission, mouseX, mouseY;

    private Host(Path gameDir, Path serverDir) throws Exception {
        this.gameDir = gameDir;
        FMLPaths.loadAbsolutePaths(gameDir);
        mc = new Minecraft(gameDir.toFile());
        mc.f_91010_ = serverDir == null;
        server = new MinecraftServer((serverDir != null ? serverDir : gameDir).toFile());
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                ModLoadingContext.get().setActiveModId(c.getAnnotation(Mod.class).value());
                c.getConstructor().newInstance();
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            // The bus() and modid settings are ignored: every subscriber for the client dist goes
            // on the game event bus, whereas Forge puts Bus.MOD subscribers on the mod's own bus.
            if (s != null && Arrays.asList(s.value()).contains(FMLEnvironment.dist)) MinecraftForge.EVENT_BUS.register(c);
        }
        onServer(() -> {
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(serverCommands));
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        });
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        login();
    }

    /** Boots the host on a game folder; serverDir null = the server runs in the game folder. */
    public static Host boot(Path gameDir, Path serverDir) throws Exception {
        return new Host(gameDir, serverDir);
    }

    /** Runs one input verb, lets both sides settle, and returns what was printed. */
    public String run(String line) throws Exception {
        OUT.setLength(0);
        String[] a = line.trim().split("\\s+");
        Screen s = mc.f_91080_;
        switch (a[0]) {
            case "op", "deop" -> {
                // Real /op grants the server's configured op permission level, 4 by default; here
                // op always sets 4 and deop 0, on both the server player and the client player.
                permission = a[0].equals("op") ? 4 : 0;
                player.m_108648_(permission);
                mc.f_91074_.m_108648_(permission);
                print(a[0].equals("op") ? "Made " + NAME + " a server operator" : "Made " + NAME + " no longer a server operator");
            }
            case "relog" -> {
                MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                ServerPlayer old = player;
                onServer(() -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(old));
                    server.m_6846_().m_11314_().remove(old);
                });
                mc.m_91152_(null);
                login();
            }
            case "respawn" -> {
                // The player dies and comes back as a new player; as in Forge's ServerPlayer.restoreFrom,
                // only the PlayerPersisted part of its persistent data carries over.
                CompoundTag kept = new CompoundTag();
                kept.m_128365_(Player.PERSISTED_NBT_TAG, player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG));
                playerData.put(NAME, kept);
                ServerPlayer dead = player;
                player = new ServerPlayer(server, NAME, kept);
                player.m_108648_(permission);
                mc.f_91074_ = new LocalPlayer(mc.f_91073_, NAME, new ClientPacketListener(player.f_8906_.f_9742_));
                mc.f_91074_.m_108648_(permission);
                ServerPlayer p = player;
                onServer(() -> {
                    server.m_6846_().m_11314_().remove(dead);
                    server.m_6846_().m_11314_().add(p);
                });
            }
            case "suggest" -> {
                String cmd = line.stripLeading().substring(7).stripLeading().replaceFirst("^/", "");
                TreeSet<String> all = new TreeSet<>();
                clientCommands.getCompletionSuggestions(clientCommands.parse(cmd, clientSource())).join().getList()
                        .forEach(x -> all.add(x.getText()));
                CompletableFuture<Suggestions> f = new CompletableFuture<>();
                onServer(() -> serverCommands.getCompletionSuggestions(serverCommands.parse(cmd, serverSource())).thenAccept(f::complete));
                for (Suggestion x : f.join().getList()) all.add(x.getText());
                all.forEach(Host::print);
            }
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    Thread.sleep(50);
                    if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
                    mc.m_91106_().m_120389_(false);
                    settle();
                }
            }
            case "move", "click", "scroll" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                if (s == null) print("no screen is open");
                else if (a[0].equals("move")) s.m_94757_(mouseX, mouseY);
                else if (a[0].equals("scroll")) s.m_6050_(mouseX, mouseY, Double.parseDouble(a[3]));
                else {
                    int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                    s.m_6375_(mouseX, mouseY, button);
                    // Press and release come at once on the same spot, with no drag between; the
                    // release goes to whichever screen is open after the press, which may be a new
                    // one.
                    if (mc.f_91080_ != null) mc.f_91080_.m_6348_(mouseX, mouseY, button);
                }
            }
            case "key", "esc" -> {
                if (s == null) print("no screen is open");
                else s.m_7933_(a[0].equals("esc") ? 256 : Integer.parseInt(a[1]), 0, 0);
            }
            case "type" -> {
                if (s == null) print("no screen is open");
                else line.stripLeading().substring(4).stripLeading().chars().forEach(c -> s.m_5534_((char) c, 0));
            }
            case "screen" -> {
                if (s == null) print("no screen is open");
                else {
                    GuiGraphics g = new GuiGraphics(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
                    // Drawn with a partial tick of 0, where the game passes the fraction of the
                    // current tick.
                    s.m_88315_(g, mouseX, mouseY, 0f);
                    print(s.getClass().getSimpleName());
                    for (GuiGraphics.DrawnText t : g.drawnText())
                        print(t.x() + "," + t.y() + " " + (t.strikethrough() ? "~~" + t.text() + "~~" : t.text()));
                    if (a.length > 1) g.writePng(gameDir.resolve(a[1]));
                }
            }
            case "quit" -> close();
            default -> {
                if (line.startsWith("/")) command(line.trim().substring(1));
                else if (!a[0].isEmpty()) print("unknown input: " + a[0]);
            }
        }
        settle();
        return OUT.toString();
    }

    /** Stops the server (ServerStoppingEvent on its thread). */
    @Override public void close() {
        if (server.m_18695_() || player == null) return;
        onServer(() -> MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server)));
        settle();
        server.m_7570_(true);
        player = null;
    }

    /** Prints a chat line; a hover event in it prints its text on the next line. */
    public static void chat(Component c) {
        print(c.getString());
        List<Component> todo = new ArrayList<>(List.of(c));
        for (int i = 0; i < todo.size(); i++) {
            Component x = todo.get(i);
            HoverEvent h = x.m_7383_().m_131186_();
            Component text = h == null ? null : h.m_130823_(HoverEvent.Action.f_130831_);
            if (text != null) print("  hover: " + text.getString());
            todo.addAll(x.m_7360_());
        }
    }

    private static void print(String s) {
        OUT.append(s).append('\n');
    }

    /** Client commands first (as Forge does) when they parse the whole input, else the server's. */
    private void command(String cmd) {
        ParseResults<CommandSourceStack> p = clientCommands.parse(cmd, clientSource());
        if (!p.getReader().canRead() && p.getExceptions().isEmpty()) {
            try {
                clientCommands.execute(p);
            } catch (CommandSyntaxException e) {
                clientSource().m_81352_(Component.m_237113_(e.getMessage()));
            }
            return;
        }
        onServer(() -> {
            try {
                serverCommands.execute(cmd, serverSource());
            } catch (CommandSyntaxException e) {
                serverSource().m_81352_(Component.m_237113_(e.getMessage()));
            }
        });
    }

    private CommandSourceStack clientSource() {
        return new CommandSourceStack(mc.f_91074_, permission, mc.f_91074_, null);
    }

    private CommandSourceStack serverSource() {
        return new CommandSourceStack(player, permission, player, server);
    }

    /** The player joins: the server places it and fires the login event; the client logs in. */
    private void login() {
        // Player data lives only in this map, keyed by name, so it survives relog and respawn but
        // not the process; a real server stores it on disk.
        player = new ServerPlayer(server, NAME, playerData.computeIfAbsent(NAME, k -> new CompoundTag()));
        player.m_108648_(permission);
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, NAME, new ClientPacketListener(player.f_8906_.f_9742_));
        mc.f_91074_.m_108648_(permission);
        ServerPlayer p = player;
        onServer(() -> {
            server.m_6846_().m_11314_().add(p);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        });
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        settle();
    }

    private void onServer(Runnable r) {
        server.m_6937_(r);
    }

    /** Runs client work and waits for the server until neither side has work left. */
    private void settle() {
        while (true) {
            mc.m_18699_();
            if (server.m_18696_() == 0 && mc.m_18696_() == 0) return;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every class of the mod (com/evtano/**), from its folder or jar on the classpath. */
    private static List<Class<?>> modClasses() throws Exception {
        List<String> names = new ArrayList<>();
        ClassLoader cl = Host.class.getClassLoader();
        for (Enumeration<URL> e = cl.getResources("com/evtano"); e.hasMoreElements(); ) {
            URL u = e.nextElement();
            if (u.getProtocol().equals("jar")) {
                ((JarURLConnection) u.openConnection()).getJarFile().stream().map(j -> j.getName())
                        .filter(n -> n.startsWith("com/evtano/") && n.endsWith(".class")).forEach(names::add);
            } else {
                Path root = Paths.get(u.toURI()).getParent().getParent();
                try (Stream<Path> w = Files.walk(Paths.get(u.toURI()))) {
                    w.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(root.relativize(f).toString()));
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) classes.add(Class.forName(n.replace('\\', '/').replace('/', '.').replaceAll("\\.class$", ""), false, cl));
        return classes;
    }
}
