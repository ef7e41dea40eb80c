// Stand-in for Minecraft 1.20.1's Util (host stub): the background executor, daemon worker threads.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main-" + WORKERS.getAndIncrement());
        t.setDaemon(true);
        return t;
    });

    /** backgroundExecutor */
    public static ExecutorService m_183991_() { return BACKGROUND; }
}
