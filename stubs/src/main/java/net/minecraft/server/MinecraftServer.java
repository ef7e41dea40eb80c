// Stand-in for Minecraft 1.20.1's MinecraftServer (host stub): the integrated server. Its work runs
// on its own "Server thread", which takes queued tasks (m_6937_) one at a time.
package net.minecraft.server;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.players.PlayerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final AtomicInteger pending = new AtomicInteger();
    private final PlayerList playerList = new PlayerList();
    private final File directory;
    private final Thread thread;

    public MinecraftServer(File directory) {
        this.directory = directory;
        thread = new Thread(() -> {
            while (true) {
                try {
                    tasks.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable t) {
                    LOGGER.error("[Host] server task failed", t);
                }
                pending.decrementAndGet();
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    /** getServerDirectory */
    public File m_6237_() { return directory; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** execute: queued for the server thread. */
    public void m_6937_(Runnable task) {
        pending.incrementAndGet();
        tasks.add(task);
    }

    /** getPendingTasksCount: queued tasks plus the one running. */
    public int m_18696_() { return pending.get(); }

    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == thread; }

    /** halt: the server thread ends after the tasks queued so far. */
    public void m_7570_(boolean wait) {
        m_6937_(thread::interrupt);
        if (wait) try { thread.join(); } catch (InterruptedException ignored) { }
    }
}
