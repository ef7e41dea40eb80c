// Stand-in for Forge 47's EffectiveSide (host stub): the server side on the "Server thread", else
// the client side.
package net.minecraftforge.fml.util.thread;

import net.minecraftforge.fml.LogicalSide;

public class EffectiveSide {
    public static LogicalSide get() {
        return Thread.currentThread().getName().equals("Server thread") ? LogicalSide.SERVER : LogicalSide.CLIENT;
    }
}
