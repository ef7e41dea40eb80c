package com.evtano.mods.guide.content;

import java.nio.file.Path;

/** The server's content cached on the client, under config/guide/server_cache (laid out like config/guide). */
public class RemoteGuideContentProvider extends LocalGuideContentProvider {

    @Override
    protected Path root() {
        return GuideClientPacketHandler.cacheDir();
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
