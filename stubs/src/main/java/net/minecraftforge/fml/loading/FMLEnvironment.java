// Stand-in for Forge 47's FMLEnvironment (host stub): the host is a client (with its integrated
// server).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
