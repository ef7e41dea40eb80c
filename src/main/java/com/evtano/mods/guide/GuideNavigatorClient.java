/*
 * Client-side GuideNavigator that looks up chapter markdown in the game's resource manager when
 * the base class finds nothing. It also adds no-argument overloads that read the language code
 * from the client and pass it to the base methods. forceReloadAllData clears the shared loaded
 * flag and rebuilds the "guide" index. It then refreshes the current screen if it is a
 * GuideScreen.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.util.GuideRl;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GuideNavigatorClient extends GuideNavigator {

    public GuideNavigatorClient(String namespace) {
        super(namespace);
    }

    @Override
    protected InputStream openFallbackStream(String normalizedLang, String fileName) {
        // A stream from the base lookup always wins, and resource lookups run only when it returns
        // null.
        InputStream s = super.openFallbackStream(normalizedLang, fileName);
        if (s != null) return s;

        Minecraft mc = Minecraft.m_91087_();

        // The localized path is tried first, e.g. lang "en_us" and file "intro" give
        // guide/chapters/en_us/intro.md, and then guide/chapters/intro.md.
        String localizedJarPath = "guide/chapters/" + normalizedLang + "/" + fileName + ".md";
        ResourceLocation loc = GuideRl.of("guide", localizedJarPath);
        Resource res = mc.m_91098_().m_213713_(loc).orElse(null);
        if (res != null) {
            // If opening fails here, the code falls through to the path without a language.
            try { return res.m_215507_(); } catch (Exception ignored) {}
        }

        String defaultJarPath = "guide/chapters/" + fileName + ".md";
        ResourceLocation defaultLoc = GuideRl.of("guide", defaultJarPath);
        Resource defaultRes = mc.m_91098_().m_213713_(defaultLoc).orElse(null);
        if (defaultRes != null) {
            // At this last step a failure to open returns null, the same as a missing resource.
            try { return defaultRes.m_215507_(); } catch (Exception ignored) { return null; }
        }

        return null;
    }

    public void loadChaptersFromIndexFile() {
        String lang = Minecraft.m_91087_().m_91102_().m_264236_();
        loadChaptersFromIndexFile(lang);
    }

    public String fetchChapterTitleFromMd(String fileName, boolean isSub) {
        String lang = Minecraft.m_91087_().m_91102_().m_264236_();
        return fetchChapterTitleFromMd(fileName, isSub, lang);
    }

    public static void forceReloadAllData() {
        synchronized(itemToChapterMap) {
            // The flag is cleared under the itemToChapterMap lock, so that map is the monitor
            // guarding the shared index state.
            isGlobalIndexLoaded = false;
        }

        new GuideNavigatorClient("guide").loadChaptersFromIndexFile();

        Minecraft mc = Minecraft.m_91087_();
        mc.m_6937_(() -> {
            Screen currentScreen = mc.f_91080_;
            // The refresh does nothing unless a GuideScreen is showing, and calls m_6575_ on it
            // with the client and two values from m_91268_.
            if (currentScreen instanceof GuideScreen screen) {
                screen.m_6575_(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            }
        });
    }
}
