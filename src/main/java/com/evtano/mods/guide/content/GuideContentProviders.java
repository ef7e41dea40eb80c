package com.evtano.mods.guide.content;

/**
 * Hands out the provider guide content is read through: the local config/guide folder, or the
 * server's cache while connected to a server that sends books.
 */
public final class GuideContentProviders {
    private static final GuideContentProvider LOCAL = new LocalGuideContentProvider();
    private static volatile GuideContentProvider current = LOCAL;

    private GuideContentProviders() {}

    public static GuideContentProvider get() {
        return current;
    }

    /** Switches to the given provider; null switches back to the local one. */
    public static void set(GuideContentProvider provider) {
        current = provider == null ? LOCAL : provider;
    }
}
